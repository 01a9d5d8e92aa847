package com.peltalia.ocr.tables;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Each constructor fills one of path/url or image. Paths become file URLs, and a bad path is
 * only logged.
 */
public class ImageSource {

    String path;
    URL url;
    BufferedImage image;

    public ImageSource(String path) {
        this.path = path;
        try {
            url = new File(path).toURI().toURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageSource(URL url) {
        this.url = url;
    }

    public ImageSource(BufferedImage image) {
        this.image = image;
    }

    /**
     * A URL wins over an in-memory image when both are set.
     */
    protected ImageIcon toIcon() {
        ImageIcon icon;
        if (url == null) {
            icon = new ImageIcon(image);
        } else {
            icon = new ImageIcon(url);
        }
        return icon;
    }

    protected ImageLoader toLoader() {
        return new ImageLoader(url);
    }
}
