/*
 * Puts the image label in a scroll pane whose column and row headers are rulers sized to the
 * label's preferred size, with plain panels in three of its corners.
 */
package com.peltalia.ocr.tables;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The image in a scroll pane, with a ruler along its top and left edges and plain corners.
 */
public class ImagePanel extends JPanel {

  public ImagePanel(ImageSource source, MainFrame frame) {
    super(new BorderLayout());
    Ruler columnView = new Ruler(Ruler.HORIZONTAL, true);
    Ruler rowView = new Ruler(Ruler.VERTICAL, true);
    // The label takes the horizontal ruler's major tick spacing, so it is built after that ruler.
    ImageSelectionLabel label = new ImageSelectionLabel(source, columnView.getMajorTick(), frame);
    Dimension size = label.getPreferredSize();
    // Sizing the rulers from the label's preferred size makes them as long as the image they
    // scroll with.
    columnView.setRulerWidth(size.width);
    rowView.setRulerHeight(size.height);

    JScrollPane scrollPane = new JScrollPane(label);
    scrollPane.setColumnHeaderView(columnView);
    scrollPane.setRowHeaderView(rowView);
    scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new ColoredPanel());
    scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new ColoredPanel());
    scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new ColoredPanel());
    add(scrollPane, BorderLayout.CENTER);
  }
}
