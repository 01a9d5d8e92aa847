package com.peltalia.ocr.tables;

/**
 * One-slot cache that OcrTextReader.loadImage clears.
 */
public class TemplateTables {
  public static Object[] cache = new Object[1];
}
