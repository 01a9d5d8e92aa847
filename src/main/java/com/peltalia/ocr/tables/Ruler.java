/*
 * Ruler strip, horizontal or vertical, that draws tick marks and numbers in centimetres or inches
 * from the screen's reported dots per inch. updateUnits derives pixels per unit and tick spacing
 * from the metric flag, and the constructor and setMetric both call it. Changing the public metric
 * field directly leaves those values unchanged. paintComponent fills only the clip area and draws
 * only the ticks that fall inside it. setRulerWidth and setRulerHeight fix the thickness at 35
 * pixels.
 */
package com.peltalia.ocr.tables;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;

/**
 * A class to encapsulate the ruler's state.
 *
 */
public class Ruler extends JComponent {
  public final static int SCREEN_RESOLUTION =
      Toolkit.getDefaultToolkit().getScreenResolution();

  public final static int HORIZONTAL = 0;
  public final static int VERTICAL = 1;
  public final static int RULER_THICKNESS = 35;
  public int orientation;
  public boolean metric;

  private int majorTick;
  private int unitPixels;

  public Ruler(int _orientation, boolean _metric) {
    super();
    orientation = _orientation;
    metric = _metric;
    updateUnits();
  }

  public void setMetric(boolean _metric) {
    metric = _metric;
    updateUnits();
    repaint();
  }

  private void updateUnits() {
    if (metric) {
      // Example: at 96 dpi a centimetre is (int)(96 / 2.54) = 37 pixels, and every tick is a
      // labelled centimetre.
      unitPixels = (int) (SCREEN_RESOLUTION / 2.54);
      majorTick = unitPixels;
    }
    else {
      // At 96 dpi an inch is 96 pixels with a tick every 48, so labelled inch marks alternate with
      // shorter half-inch marks.
      unitPixels = SCREEN_RESOLUTION;
      majorTick = unitPixels / 2;
    }
  }

  public boolean isMetric() {
    return metric;
  }

  public int getMajorTick() {
    return majorTick;
  }

  public void setRulerHeight(int height) {
    setPreferredSize(new Dimension(RULER_THICKNESS, height));
  }

  public void setRulerWidth(int width) {
    setPreferredSize(new Dimension(width, RULER_THICKNESS));
  }

  public void paintComponent(Graphics g) {
    Rectangle box = g.getClipBounds();

    g.setColor(new Color(231, 164, 150));
    g.fillRect(box.x, box.y, box.width, box.height);

    int low, high;
    int tickLength;
    String text;

    g.setFont(new Font("Courier", Font.BOLD, 10));

    g.setColor(Color.black);
    boolean zero = false;

    text = null;
    high = 0;

    if (orientation == HORIZONTAL) {
      // Rounds the clip start down to a tick multiple and goes one tick past the end; e.g.
      // majorTick 37 with x 50 and width 100 gives low 37 and high (150 / 37 + 1) * 37 = 185.
      low = box.x / majorTick * majorTick;
      high = ( (box.x + box.width) / majorTick + 1) * majorTick;

    }
    else {
      low = box.y / majorTick * majorTick;
      high = ( (box.y + box.height) / majorTick + 1) * majorTick;
    }
    // The origin tick shows the unit name instead of a bare number; low then moves one tick on so
    // that zero is not drawn twice.
    if (low == 0) {
      text = "0" + (metric ? " cm" : " in");
      tickLength = 10;
      if (orientation == HORIZONTAL) {
        g.drawLine(0, RULER_THICKNESS - 1, 0, RULER_THICKNESS - tickLength - 1);
        g.drawString(text, 2, 21);
      }
      else {
        g.drawLine(RULER_THICKNESS - 1, 0, RULER_THICKNESS - tickLength - 1, 0);
        g.drawString(text, 9, 10);
      }
      text = null;
      low += majorTick;
    }
    // Tick marks
    for (int i = low; i < high; i += majorTick) {
      // In metric mode majorTick equals unitPixels, so every tick is long and labelled; in inches
      // only every second tick is.
      if ( (i % unitPixels) == 0) {
        tickLength = 10;
        text = Integer.toString(i / unitPixels);
      }
      else {
        tickLength = 7;
        text = null;
      }

      if (tickLength != 0) {
        if (orientation == HORIZONTAL) {
          g.drawLine(i, RULER_THICKNESS - 1, i,
                     RULER_THICKNESS - tickLength - 1);
          if (text != null) {
            g.drawString(text, i - 3, 21);
          }
        }
        else {
          g.drawLine(RULER_THICKNESS - 1, i,
                     RULER_THICKNESS - tickLength - 1, i);
          if (text != null) {
            g.drawString(text, 9, i + 3);
          }
        }

      }

    }
  } //paint()
}
