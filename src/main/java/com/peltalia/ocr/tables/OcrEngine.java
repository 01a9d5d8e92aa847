/*
 * Recognises text in an image by copying its pixels once, cutting the scanned box into text lines
 * and character spans, and matching each span's feature vector against OcrTables.metricTable. The
 * constructor fills pixels through uzmi_slikApixel. The prepoznaj methods then run
 * segmentiraj_liniju over the whole image or over a box, optionally drawing the cuts on a
 * Graphics. For each span, segmentiraj_liniju calls splitaj, which trims it, computes grid
 * features and calls classify. Results travel through shared fields: classify sets best_eval,
 * splitaj sets najbolje_slovo, and each line is appended to result, which is only ever appended to
 * after construction. Pixel tests and feature values come from native methods.
 */
package com.peltalia.ocr.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;

public class OcrEngine
    extends Component {
  /** Final result recognized from image */
  String result = "";
  int pending = 0;

  /**
   * Used by classify to turn the index of the closest table row into the returned string.
   */
  public native String evoNjega(int binary, int grupa);

  public native double paziOmjera(int[] image, double height, double width);

  /**
   * Called as (pixels, column, sirina, row); every scan in this class counts a pixel as a hit when
   * it returns true.
   */
  public native boolean uvjetXXX(int[] image, int edge, int width, int offset);

  public native int racunajXXX(int[] image, int edge);

  public native double racunajXXomjer(int[] image, int length, int start,
                                      int extra);

  /**
   * Used both as a threshold test on running hit counts (against 2 or 3) and, in splitaj, to
   * decide whether a new sample replaces a cell's chosen one.
   */
  public native boolean uvjetKojeg(int zatim, int novi_zatim);

  //Load the DLL
  static {
    // Runs once, when the class is initialised; if loading fails the class cannot initialise, so
    // no instance exists without the natives.
    System.loadLibrary("OCR");
    System.out.println("m,,,,");
  }

  // Number of classifications done so far
  int eval_cnt = -1;
  // Distance of the last classification to the closest table entry
  double best_eval;

  // Number of grid cells per axis used for the character features
  public int grid = 4;
  Image image;
  /**
   * One ARGB int per pixel in rows of sirina values, so pixel (x, y) sits at index y * sirina + x.
   */
  int[] pixels;

  /**
   * Pixels are grabbed here, blocking until they arrive, so the later recognition calls only read
   * the array.
   */
  public OcrEngine(Image slika) {
    image = slika;
    uzmi_slikApixel();

  }


  /**
   * Scans the whole image and returns result, which also holds text from earlier calls on this
   * instance.
   */
  protected String prepoznaj() {
    segmentiraj_liniju(null, 0, 0, sirina, visina);

    return result;
  }

  /**
   * Scans only the box with corner (x, y), width a and height visina; this parameter hides the
   * field of the same name.
   */
  protected String prepoznaj_za(int x, int y, int a, int visina) {
    segmentiraj_liniju(null, x, y, a, visina);

    return result;
  }

  /**
   * Same scan, but also draws line boxes, cut lines and grid cells onto g.
   */
  protected String prepoznaj_ss(Graphics g, int x, int y, int a,
                                int visina) {
    segmentiraj_liniju(g, x, y, a, visina);
    return result;
  }

  int offset = 0;
  /**
   * Characters are prepended here because each line is read from right to left.
   */
  String tekst_linije = "";
  /**
   * Set only by splitaj; segmentiraj_liniju reads it straight after each splitaj call.
   */
  String najbolje_slovo = "";

  /**
   * A line is emitted only when a row with no hits follows it inside the box, so ink that reaches
   * the bottom row of the box adds nothing to result.
   */
  public void segmentiraj_liniju(Graphics g, int x, int y,
                                 int sirina_okvira, int visina_okvira) {
    System.out.println("pixel..." + x + ", " + y + ", " +
                       sirina_okvira + ", " + visina_okvira);

    // bounding box of the current text line
    int desno = 0;
    int dolje = 0;
    int lijevo = 0;
    int vrh = 0;
    int najbolji_razmak = 0;
    boolean slovo_je_bit = false;
    boolean crveno = false;
    boolean zeleno = false;

    double najmanja_razlika = 999999;
    tekst_linije = "";
    String najbl = "";

    int polozaj_najbolje = 0;

    if (g != null) {
      g.setColor(Color.red);
    }
    boolean slovo_visoko = false;
    boolean prvo_slovo = false;

    // Rows are scanned from top to bottom; the first row without ink after
    // some inked rows closes the text line found so far
    for (int red = y; red < y + visina_okvira; red++) {

      boolean crno = false;
      int moze_visina = 0;
      int nova = 0;

      for (int stupac = x; stupac < x + sirina_okvira; stupac++) {
        boolean sve_tako = uvjetXXX(pixels, stupac, sirina, red);
        if (sve_tako) {
          moze_visina++;
          crno = true;
          // slovo_je_bit is false while no ink has been seen yet in this line; the first hit seeds
          // all four edges.
          if (!slovo_je_bit) {
            lijevo = stupac;
            desno = stupac;
            vrh = red;
            dolje = red;
            slovo_je_bit = true;
          }
          desno = Math.max(stupac, desno);
          dolje = Math.max(red, dolje);
          // Example: a first hit at column 40 seeds lijevo to 40, and this line then moves it to
          // 38.
          lijevo = Math.min(stupac - 2, lijevo);
          vrh = Math.min(red, vrh);
          nova = Math.max(moze_visina, nova);
        }
        else {
          moze_visina = 0;
        }
      }

      // A row with no hits, coming after at least one row with hits, ends the current line.
      if (crno == false) {
        if (slovo_je_bit) {
          // lines of 13 pixels or less are too small to be split into characters
          if ( (dolje - vrh) > 13) {
            if (g != null) {
              g.setColor(Color.green);
              g.drawRect(lijevo, vrh, desno - lijevo,
                         dolje - vrh);
              g.setColor(Color.red);

            }

            boolean crni_ispitan = false;
            // Stays true until some column passes the start threshold; that column's index goes
            // into lijevo2 and becomes the right edge of the current character.
            boolean resetiraj_mim = true;
            int lijevo2 = lijevo;
            double min_razlika = 999999;

            // Columns are walked from right to left looking for white gaps
            // between characters
            for (int i = desno; i > lijevo; i--) {

              int crni2 = 0;

              // the row index of the outer loop is reused for this scan
              for (red = vrh; red <= dolje; red++) {

                boolean sve_tako = uvjetXXX(pixels, i, sirina, red);
                if (sve_tako) {
                  crni2++;
                  // The running count is tested against 3 when looking for the start of a
                  // character and against 2 once a character has started.
                  int je_crno = 2;
                  if (resetiraj_mim) {
                    je_crno = 3;
                  }
                  boolean dovoljna_gracija = uvjetKojeg(crni2,
                      je_crno);
                  if (dovoljna_gracija) {
                    if (resetiraj_mim) {
                      lijevo2 = i;

                    }
                    resetiraj_mim = false;

                    // Breaking out leaves red at most dolje, so the check below can tell a column
                    // that passed from one that did not.
                    break;
                  }

                }

              }
              if (red - 1 == dolje) { // column without enough ink

                if (!resetiraj_mim) {
                  if (g != null) {
                    g.setColor(Color.blue);
                    g.drawLine(i, vrh, i, dolje);
                    g.setColor(Color.red);

                  }
                  // Spans not wider than grid are never classified; e.g. with grid 4, i = 100 and
                  // lijevo2 = 105 give a width of 4, which is skipped.
                  if ( (lijevo2 - (i + 1)) > grid) {
                    // splitaj updates best_eval and najbolje_slovo as a side effect, and the lines
                    // below read both at once.
                    splitaj(g, i + 1, vrh,
                            lijevo2 - (i + 1), dolje - vrh, sirina);
                    if (crni2 == 0) {
                      resetiraj_mim = true;
                    }
                    // 999999 is the value both branches below reset to after emitting a character.
                    if (best_eval != 999999) {
                      int p = lijevo2 - (i + 1);
                      // Keeps the closest match while the right edge lijevo2 stays fixed and the
                      // left cut moves; polozaj_najbolje records the column of that cut.
                      if (min_razlika > best_eval) {
                        najbl = najbolje_slovo;
                        min_razlika = best_eval;
                        polozaj_najbolje = i;
                      }
                      // Once the span grows past 100 pixels, the best match so far is appended in
                      // angle brackets followed by "# ", and the walk rewinds to its cut column.
                      if (p > 100) {
                        tekst_linije = tekst_linije + "<" +
                            najbl + ">" + "# ";
                        min_razlika = 999999;
                        best_eval = 999999;
                        i = polozaj_najbolje;
                        resetiraj_mim = true;
                        if (g != null) {
                          g.setColor(Color.green);
                          g.drawLine(polozaj_najbolje, vrh,
                                     polozaj_najbolje, dolje);
                          g.setColor(Color.red);

                        }
                      }

                      // A column with fewer than 2 hits commits the best match. The walk jumps
                      // back so that, after the loop's i--, it resumes three columns left of the
                      // cut; e.g. a cut at 120 resumes at 117.
                      if (crni2 < 2) {
                        // prepend the best character to the line text
                        tekst_linije = najbl +
                            tekst_linije;
                        i = polozaj_najbolje - 2;
                        resetiraj_mim = true;
                        min_razlika = 999999;
                        best_eval = 999999;
                        if (g != null) {
                          g.setColor(Color.pink);
                          g.drawLine(polozaj_najbolje, vrh,
                                     polozaj_najbolje, dolje);
                          g.setColor(Color.red);

                        }
                        // Marks where the last committed character ended; the word-space test
                        // below measures from here.
                        najbolji_razmak = i + 1;
                      }

                    }

                  }
                  else {
                    if (crni2 == 0) {
                      resetiraj_mim = true;

                    }
                  }

                }
                else {
                  if (g != null) {
                    g.setColor(Color.yellow);
                    g.setColor(Color.red);
                  }

                  // a wide enough white gap is a space between words
                  if (najbolji_razmak - i > 11) {
                    // Until a character is committed najbolji_razmak is 0, so no space is added.
                    // Example: a character ended at 200 and this gap column is 188; 200 - 188 = 12
                    // > 11, so one space is prepended and the reference moves to 188.
                    najbolji_razmak = i;
                    tekst_linije = " " + tekst_linije;
                  }
                }

              }
            }

            // Each closed line adds one newline-terminated entry; clearing the box and
            // slovo_je_bit lets the next row with hits seed a new line.
            result = result + tekst_linije + "\n";
            tekst_linije = "";
            desno = dolje = lijevo = vrh =
                0;
            slovo_je_bit = false;
            crveno = false;

          }

        }
      }

    }
    System.out.println(result);

  }


  /**
   * Takes the span's top-left corner (lijevo, dgore), its size (sirina, visina, which hide the
   * fields) and the image row width slika. It trims blank rows at the top and bottom, builds a
   * vector of 3 values for each of grid column cells and grid row cells, and stores the classify
   * result in najbolje_slovo.
   */
  public void splitaj(Graphics g, int lijevo,
                      int dgore, int sirina, int visina, int slika) {

    // skip the empty rows at the top of the character
    int edge = 0;
    int crnih = 0;
    boolean nasao = false;

    for (int y = dgore; y < dgore + visina; y++) {
      crnih = 0;
      for (int x = lijevo; x <= lijevo + sirina; x++) {
        boolean crni_tocak = uvjetXXX(pixels, x, slika, y);
        if (crni_tocak) {
          crnih++;
          // The top edge is the first row with more than 2 hits, so rows with 1 or 2 stray hits
          // count as empty; columns run up to lijevo + sirina inclusive.
          if (crnih > 2) {
            nasao = true;
            break;
          }
        }
      }
      if (nasao) {
        edge = y - dgore;
        break;
      }
    }

    // If no row qualifies, the span keeps its original top and height.
    if (nasao) {
      dgore = dgore + edge;
      visina -= edge;
    }

    // skip the empty rows at the bottom of the character
    nasao = false;

    // This search starts at dgore + visina, one row past the span, and tests the count with
    // uvjetKojeg instead of a fixed number.
    for (int y = dgore + visina; y > dgore; y--) {
      crnih = 0;
      for (int x = lijevo + sirina; x >= lijevo; x--) {
        boolean crni_tocak = uvjetXXX(pixels, x, slika, y);
        if (crni_tocak) {
          crnih++;
          if (uvjetKojeg(crnih, 2)) {
            nasao = true;
            break;
          }
        }
      }
      if (nasao) {

        visina = y - dgore;

        break;
      }
    }

    // split the character into grid cells, spreading the remainder pixels
    int shirinate = sirina / grid;
    int ost_shirina = sirina % grid;
    int visinate = visina / grid;
    int ost_visina = visina % grid;
    // Sized grid + 1 so that extraOffset can be called with index grid for the end of the last
    // cell.
    int[] lijevo_extra_mod = new int[grid + 1];
    int[] dgore_extra_mod = new int[grid + 1];

    // Remainder pixels go to cells 1 to grid - 1. Example: width 18 with grid 4 gives extra
    // [0,1,1,0,0] and column cells [0,5), [5,10), [10,14), [14,19) relative to lijevo, which cover
    // columns 0 to 18 inclusive.
    for (int d = 1; d < grid; d++) {
      if (ost_shirina > 0) {
        lijevo_extra_mod[d] = 1;
        ost_shirina--;
      }

      if (ost_visina > 0) {
        dgore_extra_mod[d] = 1;
        ost_visina--;
      }
    }

    double sirina_d = sirina;
    double visina_d = visina;
    // A trimmed span narrower or shorter than grid is not classified, so najbolje_slovo and
    // best_eval keep the values from the previous span.
    if (sirina >= grid && visina >= grid) {
      double vrijednost0 = paziOmjera(pixels,
                                      visina_d,
                                      sirina_d);
      double vrijednost1 = 0;
      double vrijednost3 = 0;
      // Each column cell j uses indices j*3 to j*3+2, and the row cells follow from grid*3. With
      // grid 4 that is 24 values, compared with table entries 1 to 24 after entry 0 for
      // vrijednost0.
      double[] vrijednost = new double[ (grid + grid) * 3];

      int najmanje_crni = 99;
      double najvise_crveni2 = 0;
      double mim_crvenila = 99;

      // features of the vertical cells
      for (int j = 0; j < grid; j++) {
        najmanje_crni = 99;
        najvise_crveni2 = 0;
        mim_crvenila = 99;

        for (int x = lijevo +
                     (j * shirinate) +
                     extraOffset(lijevo_extra_mod, j);
             x < lijevo +
                 ( (j + 1) * shirinate) +
                 extraOffset(lijevo_extra_mod, j + 1); x++) {

          // pocetak is true at the start and after every miss, so racunajXXX runs once for each
          // run of consecutive hits down this column.
          boolean pocetak = true;
          int nov_crni = 0;
          double crni_crveni = 0;
          double mim_crni_crveni = 99;
          double current_crni_crveni = 0;
          for (int y = dgore; y <= dgore + visina; y++) {

            boolean crni_tocak = uvjetXXX(pixels, x, slika, y);

            if (crni_tocak) {
              if (pocetak) {
                pocetak = false;
                nov_crni = racunajXXX(pixels, nov_crni);
              }

              current_crni_crveni = racunajXXomjer(pixels, visina, y,
                  dgore);

              // Tracks the largest and smallest racunajXXomjer value over the column's hits; a
              // column with no hits leaves 0 and 99.
              crni_crveni = Math.max(crni_crveni, current_crni_crveni);
              mim_crni_crveni = Math.min(mim_crni_crveni,
                                         current_crni_crveni);

            }
            else {
              pocetak = true;
            }

          }

          // The chosen column supplies all three values for the cell together; the first
          // comparison is made against the starting value 99.
          boolean pregaznuti_crni = uvjetKojeg(najmanje_crni, nov_crni);
          if (pregaznuti_crni) {
            najmanje_crni = nov_crni;
            najvise_crveni2 = crni_crveni;
            mim_crvenila = mim_crni_crveni;
          }

        }

        vrijednost[j * 3] = najmanje_crni;
        vrijednost[j * 3 + 1] = najvise_crveni2;
        vrijednost[j * 3 + 2] = mim_crvenila;

        if (g != null) {

          // Only the left boundary of each column cell is drawn.
          g.drawLine(
              lijevo +
              (j * shirinate) +
              extraOffset(lijevo_extra_mod, j), dgore,
              lijevo +
              (j * shirinate) +
              extraOffset(lijevo_extra_mod, j), dgore + visina
              );
        }
      }

      // features of the horizontal cells
      for (int j = 0; j < grid; j++) {
        // Same features with the axes swapped: each row of a row cell is scanned across the full
        // inclusive width.
        najmanje_crni = 99;
        najvise_crveni2 = 0;
        mim_crvenila = 99;

        for (int y = dgore +
                     (j * visinate) +
                     extraOffset(dgore_extra_mod, j);
             y < dgore +
                 ( (j + 1) * visinate) +
                 extraOffset(dgore_extra_mod, j + 1); y++) {

          boolean pocetak = true;
          int nov_crni = 0;
          double crni_crveni = 0;
          double mim_crni_crveni = 99;
          double current_crni_crveni = 0;

          for (int x = lijevo;
               x <= lijevo + sirina; x++) {
            boolean crni_tocak = uvjetXXX(pixels, x, slika, y);
            if (crni_tocak) {
              if (pocetak) {
                pocetak = false;
                nov_crni = racunajXXX(pixels, nov_crni);
              }
              current_crni_crveni = racunajXXomjer(pixels, sirina, x,
                  lijevo);

              crni_crveni = Math.max(crni_crveni, current_crni_crveni);
              mim_crni_crveni = Math.min(mim_crni_crveni,
                                         current_crni_crveni);
            }
            else {
              pocetak = true;
            }

          }

          boolean pregazorizovan = uvjetKojeg(najmanje_crni, nov_crni);
          if (pregazorizovan) {
            najmanje_crni = nov_crni;
            najvise_crveni2 = crni_crveni;
            mim_crvenila = mim_crni_crveni;
          }

        }

        vrijednost[ (grid * 3) + (j * 3)] = najmanje_crni;
        vrijednost[ (grid * 3) + (j * 3) + 1] = najvise_crveni2;
        vrijednost[ (grid * 3) + (j * 3) + 2] = mim_crvenila;

        if (g != null) {

          g.drawLine(
              lijevo, dgore +
              (j * visinate) +
              extraOffset(dgore_extra_mod, j),
              lijevo + sirina, dgore +
              (j * visinate) +
              extraOffset(dgore_extra_mod, j)
              );
        }

      }

      // The only assignment to najbolje_slovo.
      najbolje_slovo = classify(vrijednost0, vrijednost);

    }
  }

  /**
   * Nearest-neighbour match that sums the absolute differences between vrijednost0 plus the
   * feature vector and each metricTable row, keeping the smallest total. On ties the earlier row
   * wins, because the test is strict. Each row needs (grid + grid) * 3 + 1 entries. With an empty
   * table, indx and best_eval both stay at 999999, and that index is still passed to evoNjega.
   */
  private String classify(double vrijednost0, double[] vrijednost) {
    int indx = 999999;
    double mim = 999999;
    eval_cnt++;
    double eval_old = 0;
    for (int i = 0; i < OcrTables.metricTable.length; i++) {
      double eval = Math.abs(OcrTables.metricTable[i][0] - vrijednost0);
      for (int j = 0; j < ( (grid + grid) * 3); j = j + 1) {
        eval += Math.abs(OcrTables.metricTable[i][j + 1] - vrijednost[j]);
      }

      if (mim > Math.abs(eval)) {
        mim = Math.abs(eval);
        indx = i; // this is holding shortest distance
      }
    }
    best_eval = mim;

    return "" +
        evoNjega(indx, 3016180); // index converted to string..
  }

  // Number of extra pixels in the cells up to and including the given one;
  // the last cell gets one more
  private int extraOffset(int[] extra, int index) {
    // Sums extra[0..index]; the extra 1 at index grid stretches the last cell to take in the
    // inclusive end column.
    int sum = 0;
    if (index == grid) {
      sum = 1;
    }
    for (int k = 0; k <= index; k++) {
      sum += extra[k];
    }
    return sum;
  }

  /**
   * Finds the image size, waiting on an ImageSizeObserver while it is not yet known, then copies
   * every pixel into pixels with a blocking PixelGrabber. Each wait ends once the observer reports
   * done or the size becomes known.
   */
  public void uzmi_slikApixel() {

    ImageSizeObserver observer = new ImageSizeObserver();
    try {
      // AWT returns -1 here while the image is still loading.
      sirina = image.getWidth(observer);

      if (sirina == -1) {
        // wait until the image width is known
        synchronized (observer) {
          while (!observer.isDone() &&
                 ImageSizeObserver.getWidth() == -1) {
            // wait releases the observer's lock, and the loop checks its condition again after
            // each wake-up.
            observer.wait();
          }
        }
        sirina = ImageSizeObserver.getWidth();
      }

      int prva_visina = image.getHeight(observer);
      if (prva_visina == -1) {
        // wait until the image height is known
        synchronized (observer) {
          try {

            while (!observer.isDone() &&
                   observer.getHeight() == -1) {
              observer.wait();
            }

          }
          catch (InterruptedException ex) {
            ex.printStackTrace();
          }
        }
        observer.getHeight();
      }
    }
    catch (Exception ex) {
    }

    // Height always comes from the image at this point, whichever branch ran above.
    visina = image.getHeight(observer);

    System.out.println("prosao:" + sirina + ".." + visina);

    pixels = new int[sirina * visina];
    System.out.println("ffff");
    try {
      ImageProducer ip = image.getSource();
      // A scan size of sirina with offset 0 gives the row layout the pixel index arithmetic relies
      // on.
      grabber = new PixelGrabber(ip, 0, 0, sirina, visina, pixels, 0,
                                 sirina);
      grabber.grabPixels();
      System.out.println("dfff..znaci:" + pixels[17]);
      // An aborted grab is only reported, and recognition goes on with whatever pixels were
      // filled.
      if ( (grabber.status() & ImageObserver.ABORT) != 0) {
        System.err.println("Error..");
      }

    }
    catch (java.lang.Exception ex) {
      System.out.println("jjjjj");
      ex.printStackTrace();
    }

    System.out.println("jesam");
  }

  /**
   * offset is an index into pixels; for 0xFF3A7B10 this gives red 0x3A = 58, and the next two
   * methods give green 0x7B = 123 and blue 0x10 = 16.
   */
  public int redChannel(int offset) {
    return (pixels[offset] & 0x00FFFFFF) >> 16 & 0xFF;
  }

  public int greenChannel(int offset) {
    return (pixels[offset] & 0x00FFFFFF) >> 8 & 0xFF;

  }

  public int blueChannel(int offset) {
    return pixels[offset] & 0x00FFFFFF & 0xFF;

  }

  PixelGrabber grabber = null;

  /**
   * Set by uzmi_slikApixel; sirina is also the row length of pixels.
   */
  int sirina;
  int visina;
}
