package com.peltalia.ocr.tables;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Draws the images the tests read, black on white: lines of DejaVu Sans text, one every LINE
 * rows, and Code 39 barcodes in the lower of two LINE-high bands.
 */
final class Drawings {

  static final int WIDTH = 700;
  static final int LINE = 100;

  /** Wide (1) or narrow (0) for each of the nine elements, bar first, as Code 39 defines them. */
  private static final Map<Character, String> CODE_39 = Map.of(
      '*', "010010100", 'C', "101001000", 'O', "100010010", 'D', "000011001",
      'E', "100011000", '-', "010000101", '3', "101100000", '9', "001100100");

  static BufferedImage text(int size, String... lines) {
    BufferedImage image = blank(LINE * lines.length);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.BLACK);
    g.setFont(new Font("DejaVu Sans", Font.PLAIN, size));
    for (int i = 0; i < lines.length; i++) {
      g.drawString(lines[i], 20, LINE * i + 70);
    }
    g.dispose();
    return image;
  }

  /** A space leaves a gap wider than five narrow bars, which parts two words. */
  static BufferedImage barcode(String text) {
    BufferedImage image = blank(2 * LINE);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.BLACK);
    int x = 40;
    for (char c : text.toCharArray()) {
      if (c == ' ') {
        x += 30;
        continue;
      }
      String elements = CODE_39.get(c);
      for (int i = 0; i < elements.length(); i++) {
        int width = elements.charAt(i) == '1' ? 7 : 3;
        if (i % 2 == 0) {
          g.fillRect(x, LINE + 20, width, 60);
        }
        x += width;
      }
      x += 3;
    }
    g.dispose();
    return image;
  }

  private static BufferedImage blank(int height) {
    BufferedImage image = new BufferedImage(WIDTH, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, WIDTH, height);
    g.dispose();
    return image;
  }

  /** Writes a PNG that states dpi as its resolution, or no resolution when dpi is 0. */
  static File png(File file, BufferedImage image, int dpi) throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
    IIOMetadata metadata = writer.getDefaultImageMetadata(
        ImageTypeSpecifier.createFromRenderedImage(image), null);
    if (dpi > 0) {
      IIOMetadataNode physical = new IIOMetadataNode("pHYs");
      String perMetre = Integer.toString(Math.round(dpi / 0.0254f));
      physical.setAttribute("pixelsPerUnitXAxis", perMetre);
      physical.setAttribute("pixelsPerUnitYAxis", perMetre);
      physical.setAttribute("unitSpecifier", "meter");
      IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
      root.appendChild(physical);
      metadata.mergeTree("javax_imageio_png_1.0", root);
    }
    try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
      writer.setOutput(out);
      writer.write(new IIOImage(image, null, metadata));
    }
    writer.dispose();
    return file;
  }
}
