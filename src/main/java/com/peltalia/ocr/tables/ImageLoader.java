package com.peltalia.ocr.tables;

import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the pixel size, bits per pixel and resolution of the image at a URL. Without a URL, or
 * when the file can't be read, sizes and bits are 0; a resolution the file doesn't state is 72
 * dpi.
 */
public class ImageLoader {

  private int pixelWidth;
  private int pixelHeight;
  private int bitsPerPixel;
  private int resolutionX = 72;
  private int resolutionY = 72;

  public ImageLoader(URL url) {
    if (url == null) {
      return;
    }
    try (InputStream in = url.openStream();
         ImageInputStream stream = ImageIO.createImageInputStream(in)) {
      ImageReader reader = ImageIO.getImageReaders(stream).next();
      reader.setInput(stream);
      pixelWidth = reader.getWidth(0);
      pixelHeight = reader.getHeight(0);
      bitsPerPixel = reader.getImageTypes(0).next().getColorModel().getPixelSize();
      IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0)
          .getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
      resolutionX = dpi(root, "HorizontalPixelSize");
      resolutionY = dpi(root, "VerticalPixelSize");
      reader.dispose();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The standard metadata gives millimetres per pixel.
   */
  private static int dpi(IIOMetadataNode root, String name) {
    IIOMetadataNode node = (IIOMetadataNode) root.getElementsByTagName(name).item(0);
    if (node == null) {
      return 72;
    }
    return Math.round(25.4f / Float.parseFloat(node.getAttribute("value")));
  }

  public int getPixelWidth() {
    return pixelWidth;
  }

  public int getPixelHeight() {
    return pixelHeight;
  }

  public int getBitsPerPixel() {
    return bitsPerPixel;
  }

  public int getResolutionX() {
    return resolutionX;
  }

  public int getResolutionY() {
    return resolutionY;
  }
}
