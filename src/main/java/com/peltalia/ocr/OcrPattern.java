/*
 * Holds one recognition pattern: a table of glyph codes, the pixel colors counted as ink, and font
 * geometry (count, glyph size, spacing, x/y offset). accept filters pixels by exact color match,
 * and lookup turns a matching code into the decimal digit of its index.
 */
package com.peltalia.ocr;

import java.awt.Color;

public class OcrPattern {

    /**
     * Position in this array is the recognized value: the code at index i reads back as digit i.
     */
    private String codes[];
    private int count;
    private int fontWidth;
    private int fontHeight;
    private int fontSpace;
    private int offsetX;
    private int offsetY;

    private Color colors[];

    public OcrPattern() {
    }

    /**
     * Arrays are kept by reference, so later changes to the caller's arrays show through here.
     */
    public OcrPattern(String codes[], Color colors[], int count, int fontWidth, int fontHeight, int fontSpace, int offsetX, int offsetY) {
        this.codes = codes;
        this.colors = colors;
        this.count = count;
        this.fontWidth = fontWidth;
        this.fontHeight = fontHeight;
        this.fontSpace = fontSpace;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public String[] getCodes() {
        return codes;
    }

    public void setCodes(String codes[]) {
        this.codes = codes;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int value) {
        count = value;
    }

    public int getFontWidth() {
        return fontWidth;
    }

    public void setFontWidth(int value) {
        fontWidth = value;
    }

    public int getFontHeight() {
        return fontHeight;
    }

    public void setFontHeight(int value) {
        fontHeight = value;
    }

    public int getFontSpace() {
        return fontSpace;
    }

    public void setFontSpace(int value) {
        fontSpace = value;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int value) {
        offsetX = value;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int value) {
        offsetY = value;
    }

    public Color[] getColors() {
        return colors;
    }

    public void setColors(Color colors[]) {
        this.colors = colors;
    }

    /**
     * Matches by Color.equals, so RGB and alpha must both agree; a null color or an unset list
     * never matches.
     */
    public boolean accept(Color c) {
        if (c == null || colors == null) {
            return false;
        }
        for (int i = 0; i < colors.length; i++) {
            if (c.equals(colors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * new Color(int) builds an opaque color, so a list entry with alpha below 255 can never match
     * through this overload.
     */
    public boolean accept(int rgb) {
        return accept(new Color(rgb));
    }

    /**
     * 在当前识别库中查找给定的代码，如果找到，返回相应的字符；否则，返回'\0'；
     *
     * @param code
     * @return
     */
    public char lookup(String code) {
        if (code == null || codes == null) {
            return '\0';
        }
        for (int i = 0; i < codes.length; i++) {
            if (code.equals(codes[i])) {
                // forDigit returns '\0' for indices 10 and above, the same as a miss; a match at
                // index 3 returns '3'.
                return Character.forDigit(i, 10);
            }
        }
        return '\0';
    }
}
