package com.peltalia.ocr.tables;

import com.peltalia.ocr.Ocr;

import java.awt.image.BufferedImage;

/**
 * Every call builds a fresh OcrTextReader, so no recognition state carries over between calls.
 */
public class JOCR implements Ocr {

    public JOCR() {
    }

    public String recognize(ImageSource source) {
        OcrTextReader reader = new OcrTextReader(source);
        return reader.readText();
    }

    /**
     * Barcode type values passed as barcodeType to setOrigin.
     */
    public static final int CODE_11 = 10,
            CODE_32 = 11, CODE_39 = 12, CODE_128 = 13,
            EAN_13 = 14, EAN_8 = 15;

    /**
     * Direction values for the dir arguments; overloads without dir use BARCODE_RIGT_LEFT.
     */
    public static final int BARCODE_RIGT_LEFT = 0;
    public static final int BARCODE_UP_DOWN = 1;

    /**
     * 识别条形码。
     *
     * @param source
     * @param barcodeType 条形码类型
     * @return 条形码中的字符
     */
    public String recognizeBarcode(ImageSource source, int barcodeType) {
        OcrTextReader reader = new OcrTextReader(source);
        reader.setOrigin(barcodeType, BARCODE_RIGT_LEFT);
        return reader.readText();
    }

    /**
     * Argument order here is dir then barcodeType. visiFindBarcode takes them the other way round,
     * so swapping the two ints compiles silently.
     */
    public String recognizeBarcode(ImageSource source, int dir, int barcodeType) {
        OcrTextReader reader = new OcrTextReader(source);
        reader.setOrigin(barcodeType, dir);
        return reader.readText();
    }

    /**
     * 识别给出区域中的字符；
     *
     * @param source
     * @param offsetX 起始x坐标
     * @param offsetY 起始点y坐标
     * @param width 区域宽度
     * @param height 区域高度
     * @return 指定区域的字符
     */
    public String recognizeArea(ImageSource source, int offsetX, int offsetY, int width, int height) {
        OcrTextReader reader = new OcrTextReader(source);
        return reader.readRegion(offsetX, offsetY, width, height);
    }

    /**
     * 识别给出区域中的条形码；
     *
     * @param source
     * @param offsetX 起始x坐标
     * @param offsetY 起始点y坐标
     * @param width 区域宽度
     * @param height 区域高度
     * @return 条形码中的字符
     */
    public String recognizeBarcodeOnArea(ImageSource source, int offsetX, int offsetY, int width, int height, int barcodeType) {
        OcrTextReader reader = new OcrTextReader(source);
        reader.setOrigin(barcodeType, BARCODE_RIGT_LEFT);
        return reader.readRegion(offsetX, offsetY, width, height);
    }

    /**
     * 识别给出区域中的条形码；
     *
     * @param source
     * @param offsetX 起始x坐标
     * @param offsetY 起始点y坐标
     * @param width 区域宽度
     * @param height 区域高度
     * @return 条形码中的字符
     */
    public String recognizeBarcodeOnArea(ImageSource source, int offsetX, int offsetY, int width, int height, int dir, int barcodeType) {
        OcrTextReader reader = new OcrTextReader(source);
        reader.setOrigin(barcodeType, dir);
        return reader.readRegion(offsetX, offsetY, width, height);
    }

    /*
     * 可视化识别过程；
     */
    public void visiOCR(ImageSource source) {
        new MainFrame(source);
    }

    public void visiOCR(ImageSource source, boolean clear) {
        new MainFrame(source, clear);
    }

    public void visiFindBarcode(ImageSource source, boolean clear, int barcodeType) {
        new MainFrame(source, clear, true, barcodeType);
    }

    /**
     * barcodeType comes before dir here, unlike recognizeBarcode and recognizeBarcodeOnArea.
     */
    public void visiFindBarcode(ImageSource source, boolean clear, int barcodeType, int dir) {
        new MainFrame(source, clear, true, dir, barcodeType);
    }

    /**
     * Opens the Visual OCR window on the image file named by the first argument.
     */
    public static void main(String[] args) {
        new JOCR().visiOCR(new ImageSource(args[0]));
    }

    @Override
    public String recognize(BufferedImage image) throws Exception {
        // Wraps the image with no URL, so the source is read from the image itself.
        return recognize(new ImageSource(image));
    }
}
