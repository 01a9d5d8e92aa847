/*
 * Swing component that paints its whole area in one fixed colour, RGB 231, 164, 150.
 */
package com.peltalia.ocr.tables;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class ColoredPanel
    extends JComponent {
  public void paintComponent(Graphics g) {
    g.setColor(new Color(231, 164, 150));
    g.fillRect(0, 0, getWidth(), getHeight());
  }
}
