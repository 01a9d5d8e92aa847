package com.peltalia.ocr.tables;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Runs through the stand-in for the native library in stubs/, on the OcrTables rows made in
 * OcrEngine's own layout.
 */
public class OcrEngineTest {

  @Test
  public void readsEveryLineAndOnlyTheLinesInsideARectangle() {
    BufferedImage image = Drawings.text(40, "ABC XYZ", "ABC 123 jump");
    assertEquals("ABC XYZ\nABC 123 jump\n", new OcrEngine(image).prepoznaj());
    int line = Drawings.LINE;
    assertEquals("ABC 123 jump\n",
        new OcrEngine(image).prepoznaj_za(0, line, Drawings.WIDTH, line));
  }
}
