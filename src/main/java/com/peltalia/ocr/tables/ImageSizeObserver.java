package com.peltalia.ocr.tables;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Records the size an image reports while it loads and wakes the threads waiting on this
 * observer. Callers wait in synchronized(observer); the width is kept for the class, so it is
 * read statically.
 */
public class ImageSizeObserver implements ImageObserver {

  private static volatile int width = -1;
  private int height = -1;
  private boolean done;

  public ImageSizeObserver() {
    width = -1;
  }

  public synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
    if ((infoflags & WIDTH) != 0) {
      width = w;
    }
    if ((infoflags & HEIGHT) != 0) {
      height = h;
    }
    if ((infoflags & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0) {
      done = true;
    }
    notifyAll();
    return !done;
  }

  public synchronized boolean isDone() {
    return done;
  }

  public static int getWidth() {
    return width;
  }

  public synchronized int getHeight() {
    return height;
  }
}
