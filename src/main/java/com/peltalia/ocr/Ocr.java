/*
 * Declares one contract: recognize the text in a BufferedImage, possibly throwing.
 */
package com.peltalia.ocr;

import java.awt.image.BufferedImage;

public interface Ocr {
    String recognize(BufferedImage image) throws Exception;
}
