/*
 * Runs JOCR end to end on PNGs that Drawings writes into a temporary folder, covering whole-image
 * and area text reading, Code 39 reading in both directions, and the resolution read back from the
 * file. Each line read ends with a newline, and an area holding no text or barcode gives an empty
 * string.
 */
package com.peltalia.ocr.tables;

import static org.junit.Assert.assertEquals;

import com.peltalia.ocr.Ocr;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JOCRTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final JOCR ocr = new JOCR();

  /**
   * Writes the image as a PNG that states dpi in its metadata, or no resolution when dpi is 0, and
   * opens it as an ImageSource by its path.
   */
  private ImageSource file(String name, BufferedImage image, int dpi)
      throws Exception {
    File file = Drawings.png(folder.newFile(name), image, dpi);
    return new ImageSource(file.getPath());
  }

  @Test
  public void readsEveryLineOfAnImageFile() throws Exception {
    ImageSource source = file("text.png", Drawings.text(40, "Hello World", "ABC 123 jump"), 0);
    assertEquals("Hello World\nABC 123 jump\n", ocr.recognize(source));
  }

  @Test
  public void readsAnImageInMemory() throws Exception {
    Ocr reader = new JOCR();
    assertEquals("quick brown fox\n", reader.recognize(Drawings.text(56, "quick brown fox")));
  }

  @Test
  public void readsOnlyTheLinesInsideARectangle() throws Exception {
    ImageSource source = file("text.png", Drawings.text(40, "Hello World", "ABC 123 jump"), 0);
    int line = Drawings.LINE;
    // Drawings puts line i at baseline LINE*i+70, so the rectangle from (0, LINE) that is WIDTH by
    // LINE holds only the second line, and the one from (0, 0) only the first.
    assertEquals("ABC 123 jump\n", ocr.recognizeArea(source, 0, line, Drawings.WIDTH, line));
    assertEquals("Hello World\n", ocr.recognizeArea(source, 0, 0, Drawings.WIDTH, line));
  }

  @Test
  public void anImageWithoutTextGivesNothing() throws Exception {
    assertEquals("", ocr.recognize(file("blank.png", Drawings.text(40, ""), 0)));
  }

  @Test
  public void readsACode39Barcode() throws Exception {
    ImageSource source = file("barcode.png", Drawings.barcode("*CODE-39*"), 0);
    assertEquals("*CODE-39*\n", ocr.recognizeBarcode(source, JOCR.CODE_39));
    assertEquals("*CODE-39*\n",
        ocr.recognizeBarcode(source, JOCR.BARCODE_RIGT_LEFT, JOCR.CODE_39));
    ImageSource words = file("words.png", Drawings.barcode("*CODE* *39* *DE*"), 0);
    // Drawings leaves a 30-pixel gap for each space; the reader drops the spaces and joins the
    // words.
    assertEquals("*CODE**39**DE*\n", ocr.recognizeBarcode(words, JOCR.CODE_39));
  }

  @Test
  public void readsABarcodeInsideARectangleAndNothingWhereThereIsNone() throws Exception {
    ImageSource source = file("barcode.png", Drawings.barcode("*CODE-39*"), 0);
    int line = Drawings.LINE;
    assertEquals("*CODE-39*\n",
        ocr.recognizeBarcodeOnArea(source, 0, line, Drawings.WIDTH, line, JOCR.CODE_39));
    assertEquals("*CODE-39*\n", ocr.recognizeBarcodeOnArea(source, 0, line, Drawings.WIDTH, line,
        JOCR.BARCODE_RIGT_LEFT, JOCR.CODE_39));
    // Drawings draws bars only in the lower band, from y=120 to 180, so the top band gives an
    // empty string.
    assertEquals("", ocr.recognizeBarcodeOnArea(source, 0, 0, Drawings.WIDTH, line, JOCR.CODE_39));
  }

  @Test
  public void takesTheResolutionTheFileStatesOr72() throws Exception {
    ImageSource stated =
        file("300.png", Drawings.text(56, "Hello little World", "ABC 123 jump"), 300);
    ImageSource unstated = file("none.png", Drawings.text(56, "ABC 123 jump"), 0);
    // 300 dpi is stored as round(300/0.0254) = 11811 pixels per metre, read back as millimetres
    // per pixel, and ImageLoader turns 25.4 / 0.08467 back into 300.
    assertEquals(300, stated.toLoader().getResolutionY());
    assertEquals(72, unstated.toLoader().getResolutionX());
    assertEquals("Hello little World\nABC 123 jump\n", ocr.recognize(stated));
  }
}
