/*
 * Checks OcrPattern's colour test and code lookup on a pattern with codes "a" to "k" and black as
 * its one glyph colour.
 */
package com.peltalia.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

public class OcrPatternTest {

  private final OcrPattern pattern = new OcrPattern(new String[] {"a", "b", "c", "d", "e", "f",
      "g", "h", "i", "j", "k"}, new Color[] {Color.BLACK}, 11, 8, 12, 2, 0, 0);

  @Test
  public void acceptsOnlyTheGlyphColoursWhateverTheAlpha() {
    assertTrue(pattern.accept(Color.BLACK));
    assertFalse(pattern.accept(Color.WHITE));
    // Black with zero alpha is accepted, while 0xFF010101, one off black in each channel, is not.
    assertTrue(pattern.accept(0x00000000));
    assertFalse(pattern.accept(0xFF010101));
    assertFalse(new OcrPattern().accept(Color.BLACK));
  }

  @Test
  public void looksUpTheDigitOfAKnownCode() {
    // "d", the fourth code, maps to '3'; the eleventh, "k", gives '\0' just like an unknown code
    // or null.
    assertEquals('3', pattern.lookup("d"));
    assertEquals('\0', pattern.lookup("z"));
    assertEquals('\0', pattern.lookup("k"));
    assertEquals('\0', pattern.lookup(null));
  }
}
