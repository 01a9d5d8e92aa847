/*
 * Top-level window that fills the screen with an ImagePanel built from the given image source,
 * with an empty AWT label above it. The single-argument constructor does all the setup and makes
 * the frame visible. The other constructors call it first and only then store standalone, debug,
 * page count and threshold, so those fields still hold their defaults while the frame is first
 * shown.
 */
package com.peltalia.ocr.tables;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class MainFrame extends JFrame {

  boolean standalone = false;

  /**Construct the frame*/
  public MainFrame(ImageSource imgSrc) {
    super("Visual OCR");
    setIconImage(getToolkit().getImage(getClass().getResource(
        "/ico/logo.jpg")));
    Label label1 = new Label();
  this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // With standalone true only this frame goes away; otherwise closing it ends the whole JVM.
        if (standalone) {
          dispose();
        }
        else { //close the application
          System.exit(0);
         }
      } //win closing
    } //win adapt
  ); //window listn
  getContentPane().add(label1, BorderLayout.NORTH);
  getContentPane().add(new ImagePanel(imgSrc, this), BorderLayout.CENTER);
  Dimension dim = getToolkit().getScreenSize();
  // Sizes the window to the screen's full pixel dimensions.
  this.setSize( (int) dim.getWidth(), (int) dim.getHeight());
  this.show();
}

public MainFrame(ImageSource imgSrc, boolean standalone) {
  this(imgSrc);
  this.standalone = standalone;
}

private int pageCount;
private boolean debug;
private int threshold;

public MainFrame(ImageSource imgSrc,
                 boolean standalone,
                 boolean debug,
                 int threshold) {
  this(imgSrc);
  this.standalone = standalone;
  this.debug = debug;
  this.threshold = threshold;
}

public MainFrame(ImageSource imgSrc, boolean standalone, boolean debug,
                 int nrPages, int threshold) {
  this(imgSrc);
  this.standalone = standalone;
  this.pageCount = nrPages;
  this.debug = debug;
  this.threshold = threshold;
}

public int getPageCount() {
  return pageCount;
}

public int getThreshold() {
  return threshold;
}

public boolean isDebug() {
  return debug;
}
}
