package com.peltalia.ocr.tables;

/**
 * One-slot table that OcrTextReader.loadImage checks or clears.
 */
public class KeyboardTables {
  public static Object[] entries = new Object[1];
}
