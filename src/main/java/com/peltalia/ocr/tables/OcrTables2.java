package com.peltalia.ocr.tables;

/**
 * One-slot table that OcrTextReader.loadImage checks or clears.
 */
public class OcrTables2 {
  public static Object[] entries = new Object[1];
}
