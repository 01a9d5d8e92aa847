package com.peltalia.ocr.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Runs through the stand-in for the native library in stubs/. OcrEngine's features are not those
 * the OcrTables rows were made for, so its letters differ from the drawn ones: only the lines and
 * the gaps between words are checked.
 */
public class OcrEngineTest {

  @Test
  public void findsTheLinesAndTheGapBetweenWords() {
    BufferedImage image = Drawings.text(40, "ABC XYZ", "ABC 123 jump");
    String[] lines = new OcrEngine(image).prepoznaj().split("\n");
    assertEquals(2, lines.length);
    assertTrue(lines[0], lines[0].matches("\\S+ \\S+"));
    int line = Drawings.LINE;
    assertEquals(lines[1] + "\n",
        new OcrEngine(image).prepoznaj_za(0, line, Drawings.WIDTH, line));
  }
}
