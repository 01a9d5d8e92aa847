package com.peltalia.ocr.tables;

/**
 * Code 39: the bar pattern of each character, as encodeBit writes its nine elements (wide bar 11,
 * narrow bar 1, wide space 00, narrow space 0), and the character at the same index.
 */
public class BitPatternTable {

  public static final String[] patterns = {
    "101001101101", "110100101011", "101100101011", "110110010101",
    "101001101011", "110100110101", "101100110101", "101001011011",
    "110100101101", "101100101101", "110101001011", "101101001011",
    "110110100101", "101011001011", "110101100101", "101101100101",
    "101010011011", "110101001101", "101101001101", "101011001101",
    "110101010011", "101101010011", "110110101001", "101011010011",
    "110101101001", "101101101001", "101010110011", "110101011001",
    "101101011001", "101011011001", "110010101011", "100110101011",
    "110011010101", "100101101011", "110010110101", "100110110101",
    "100101011011", "110010101101", "100110101101", "100100100101",
    "100100101001", "100101001001", "101001001001", "100101101101"
  };

  public static final char[] glyphs = {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
    'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
    'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
    'X', 'Y', 'Z', '-', '.', ' ', '$', '/', '+', '%', '*'
  };

  /**
   * A Code 39 character has 3 wide elements among its 5 bars and 4 spaces.
   */
  public static boolean matchesCounts(int wide, int bars, int spaces) {
    return wide == 3 && bars == 5 && spaces == 4;
  }
}
