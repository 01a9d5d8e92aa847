/*
 * Reads text out of an image by marking pixels dark or light and scanning rows for blocks of dark
 * pixels that form text lines. Each finished line is decoded in one of two ways. By default it is
 * cut into glyphs from right to left. Each glyph box is measured into section features and matched
 * against OcrTables in three narrowing stages, with extra checks for f and j pairs, S and Z
 * shapes, and periods. After setOrigin, a line is instead read as bars and gaps across its five
 * middle rows and decoded nine elements at a time through BitPatternTable. The constructor loads
 * all pixels before any read method runs, and the read methods share mutable fields such as line,
 * glyph, bestScore and the bar tallies, so calls on one instance are not independent.
 */
package com.peltalia.ocr.tables;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;

/**
 * Holds the pixel buffer and all scan state in fields; each read call rebuilds result from empty,
 * while the line separator, fixed-width mode and resolution-tuned thresholds persist across calls.
 */
public class OcrTextReader extends Component
{

   /**
    * Supplies both the image, through toIcon, and the horizontal resolution that loadImage uses to
    * tune the stroke thresholds.
    */
   ImageSource source;

  /**
   * Appended after every text line in result; readRegionHtml switches it to <br>, and it keeps
   * that value for later calls on the same reader.
   */
  String lineSeparator = "\n";
  /**
   * Read only as the starting value of originY.
   */
  int     startOffset= 0;
  int     gapScale   = 1;

  /**
   * Set by setOrigin; when true, each text line is decoded as bars and gaps by readColumns instead
   * of being cut into glyphs, and a short block is dropped at the next blank row.
   */
  boolean fixedWidth;
   
  int     originY   = startOffset;
  int     originX   = 12;

  /**
   * Text of the latest scan, reset to empty at the start of each scanLines call.
   */
  String result = "";

  int     lastIndex = 0;

  /**
   * Counts calls to matchTemplate; starting at -1 makes the first call leave it at 0.
   */
  int     matchCount = -1;

  /**
   * Score of the latest glyph match, lower being better; 999999 marks no usable match, and
   * scanLines ignores a candidate that leaves this value.
   */
  double  bestScore  = 999999;

  /**
   * Column offset of the partner pixel in stroke tests: a column counts a dark pair only where it
   * and the pixel probeOffset columns to its right are both dark; with 0 a single dark pixel
   * suffices.
   */
  private int probeOffset=1;

  /**
   * A column holding fewer dark pairs than this ends the current glyph and commits the best
   * candidate found so far.
   */
  private int minCount=2;

  /**
   * Once a glyph's right edge is found, a column needs more dark pairs than this to count as a
   * stroke that is skipped rather than tried as a left edge.
   */
  private int maxRunLength=5;

  /**
   * Lower bound for the space unit returned by longestGap; loadImage raises it to 29 below a
   * resolution of 100.
   */
  private int initialRun=13;
   
  /**
   * AWT image taken from the source's icon; loadImage copies its pixels into pixels.
   */
  Image          image;
  /**
   * ARGB pixels of the whole image in row-major order; pixel (x, y) is at index y*imageWidth + x.
   */
  int[]          pixels;
  /**
   * Number of sections per axis in decodeGlyph; the feature vector has 2*gridSize*featureCount
   * entries, 24 at the default of 3, and metricTable rows must hold at least one more entry than
   * that.
   */
  public int              gridSize     = 3;
  /**
   * Measures per section; the list of the four is in decodeGlyph.
   */
  private int              featureCount = 4;
  int            extraCount   = 0;
  
  /**
   * Text line in progress: the glyph path prepends each committed glyph because columns are walked
   * right to left, while readColumns appends.
   */
  String line = "";
  /**
   * Last glyph decoded by decodeGlyph through matchTemplate; scanLines, matchF and matchJ read it
   * straight after each call.
   */
  String glyph = "";
  
  /**
   * Set by loadImage; imageWidth is also the row stride used to index pixels.
   */
  int imageWidth;
  int imageHeight;
  PixelGrabber grabber = null;
  
  /**
   * Tallies built by encodeBit for the character being decoded: wide elements, bars and gaps;
   * decodeRun checks them with BitPatternTable.matchesCounts.
   */
  int bitTotal=0, oneCount=0, zeroCount=0;

  /**
   * Takes the image from the source's icon and loads its pixels right away, so the reader is ready
   * to scan when construction returns; loading blocks until the image size is known.
   */
  public OcrTextReader(ImageSource source)
  {
	  this.image = source.toIcon().getImage();
	  this.source = source;
	  loadImage();
  }

  /**
   * Scans the whole image and returns one line of text per detected text line, each followed by
   * lineSeparator.
   */
  protected String readText()
  {
		scanLines(0,0,imageWidth,imageHeight);
		
     return result;
  }


  /**
   * Switches this reader to the bar-and-gap decoding path for every later scan.
   */
  public void setOrigin(int x, int y)
  {
    fixedWidth = true;
    originY = y;
    originX = x;
  }

  /**
   * Same as readText but limited to the rectangle whose top-left corner is (x, y); pixels are
   * indexed directly, so the rectangle has to lie inside the image.
   */
  protected String readRegion(int x, int y, int width, int height)
  {
		scanLines(x,y,width,height);
     return result;
  }

  /**
   * Like readRegion but separates lines with <br>; the separator stays <br> for later plain reads
   * on this instance.
   */
  protected String readRegionHtml(int x, int y, int width, int height)
  {
     lineSeparator = "<br>";
		
		scanLines(x,y,width,height);
		return result;
  }

  /**
   * Walks the region row by row, growing a bounding box over dark pixels; a blank row under a box
   * more than 13 rows tall closes a text line, which is decoded and appended to result. In the
   * glyph path a box 13 rows or shorter stays open across blank rows and merges with the block
   * below it.
   */
  public void scanLines(int x, int y, int width, int height)
  {

     System.out.println("pixel..." + x + ", " + y + ", " + width + ", " + height);
	 int x1 = 0, x2 = 0, y1 = 0, y2 = 0, oldBound = 0;
	 boolean calc = false;
    
    double bgRatio = 0d;
	boolean print= false, spaceBefore = false, metNull = false;
	double max=999999;

     // Reset on each call so text from an earlier scan does not carry into this one.
     bestScore = 999999;
     line = "";
     result = "";
     
     // Best candidate for the glyph being cut: its text and the column just left of the box it was
     // decoded from.
     String bestGlyph = "";
     int bestx = 0;
     
     boolean reset = false;
     boolean fill=false;

	 for(int i=y; i < y+height; i++)
	 {
         boolean print2 = false;
         // c is the current run of dark pixels in the row and m the longest run; print2 marks a
         // row holding any dark pixel, so a row without one has m at 0.
         int c = 0, m = 0;
		 
         for(int j=x; j < x+width; j++)
		 {
			if(isDarkAt(pixels, j, imageWidth, i))
			{
				c++;
                print2 = true;
                
                // A box opens only on the third dark pixel in a row. j is moved back so those
                // pixels are scanned again. Example: dark at 10, 11 and 12 sets j to 9, and the
                // minimum below moves x1 to 7. calc is false while no box is open.
                if(!calc && c > 2) {
                    j-=3;
                    x1 = j;
                    x2 = j;
                    y1 = i;
                    y2 = i;
                    calc = true;
                }
                
                // Every dark pixel widens the box; x1 is kept at least two columns left of the
                // current dark pixel.
                x2 = Math.max(j, x2);
                y2 = Math.max(i, y2);
                
                x1 = Math.min(j-2, x1);
                y1 = Math.min(i, y1);
                
                m = Math.max(c, m);

			}else{
				c=0;
			}
		 }
         
         // a blank row below a tall enough block ends a text line
         if(!print2 && m < 2 && calc && (y2-y1)>13) {
             
             // In fixed-width mode the left edge moves two columns right, closer to the first dark
             // column, before readColumns reads the line.
             if(fixedWidth) {
                 x1+=2;
             }
		     
             
            if(!fixedWidth) {
                    
                    boolean spaceAfter = false;
                    boolean seekingRightEdge = true;
               
                    // Right edge of the glyph being cut; each candidate box spans columns j+1 to
                    // rightEdge.
                    int rightEdge = x1;
                    
                    // Lowest score among the left-edge candidates tried for the current glyph.
                    double l = 999999;
                    
                    // Widest run of near-blank columns in the box, used as the width of one space.
                    int thirdLargest = longestGap(x1, x2, y1, y2);
                    
                    // columns are walked from right to left
                    for(int j=x2; j > x1; j--) {
                        
                        int c2 = 0;
                        
                        // the rows are walked with the row counter of the enclosing loop
                        for(i = y1; i <= y2; i++) {
                            
                            if(isDarkAt(pixels, j, imageWidth, i)
                                    && isDarkAt(pixels, j+probeOffset, imageWidth, i)) {
                                
                                c2++;
                                
                                // Before a right edge is found, more than 2 dark pairs in a column
                                // mark it; after that, a column needs more than maxRunLength to
                                // count as a stroke inside the glyph.
                                int strokeLimit = maxRunLength;
                                
                                if(seekingRightEdge) {
                                    strokeLimit = 2;
                                }
                                
                                if(isGreater(c2, strokeLimit)) {
                                    
                                    if(seekingRightEdge) {
                                        rightEdge = j;
                                        
                                        // Spaces come from the gap between this right edge and the
                                        // left bound of the glyph committed just before, which
                                        // lies to the right, in units of thirdLargest. Example:
                                        // oldBound 100, j 70 and thirdLargest 15 give 31/15 =
                                        // 2.07; minus 0.09 this rounds to 2 spaces. When oldBound
                                        // lies left of j the count is negative and none are added.
                                        bgRatio = (oldBound-j+1)*1.0/thirdLargest;
                                        
                                        int spaces = (int)Math.round(bgRatio-0.09);
                                        
                                        for(int tt=0; tt<spaces; tt++) {
                                            line = " " + line;
                                        }
                                    }
                                    // The break leaves i at or below y2, which tells the check
                                    // below that this column held a stroke.
                                    seekingRightEdge = false;
                                    break;
                                }
						   			
                            }
                            
                        }
                        
                        // The row loop ran to y2 without a break, so this column is not a heavy
                        // stroke. With seekingRightEdge false it is a candidate left edge of the
                        // current glyph.
                        if(i-1 == y2 && !seekingRightEdge) {
                            
                            // Only a box wider than two columns is decoded; a narrower span only
                            // goes through the blank-column test below.
                            if(rightEdge - (j+1) > 2) {
                                
                                // matchF looks for an f followed by another glyph and matchJ for a
                                // glyph followed by j; a non-empty answer replaces the grid match
                                // and brings its own low bestScore.
                                String bestF = matchF(j, rightEdge, y1, y2, imageWidth);
                                String bestJ = matchJ(j, rightEdge, y1, y2, imageWidth);
                                
                                if(bestF.length() != 0 || bestJ.length() != 0)  {
                                    glyph = bestF + bestJ;
                                }else {
                                    decodeGlyph(j+1, y1, rightEdge-(j+1), y2-y1, imageWidth);
                                }
                                
                                // A fully blank column means the next dark column found is a new
                                // right edge.
                                if(c2 == 0) {
                                    seekingRightEdge = true;
                                }
                                
                                double score = bestScore;
                                
                                
                                // A score still at 999999 means matchTemplate found no candidate
                                // passing its filters, so this left edge is not considered.
                                if(score != 999999) {
                                    // keep the lowest score; an "m" may also replace an "n" scoring less than twice as high
                                    if((l >= score) || (bestGlyph.equals("n") && glyph.equals("m") && ((l*2.0) > score))) {
                                        
                                        // Example of the n rule: an n kept at score 0.8 is
                                        // replaced by an m scoring 1.2, since 0.8*2 = 1.6 exceeds
                                        // 1.2.
                                        l = bestScore;
                                        bestGlyph = glyph;
                                        bestx = j;
                                    }
                                    
                                    // A column with fewer than minCount dark pairs ends the glyph:
                                    // the best candidate is refined and put at the front of line,
                                    // and the walk continues left of that candidate's box.
                                    if(c2 < minCount) {
                                        
                                        bestGlyph = refineGlyph(bestx+1, y1, (rightEdge-(bestx+1)), (y2-y1), bestGlyph);
                                        
                                        // A trailing f followed by a gap of more than 0.3 space
                                        // units gets a space; because line grows leftward, the
                                        // space lands between the f and the glyph to its right.
                                        if(bestGlyph.endsWith("f") && bgRatio > 0.3) {
                                            bestGlyph += " ";
                                        }
                                        
                                        line = bestGlyph + line;
                                        
                                        j = bestx;
                                        
                                        
                                        seekingRightEdge = true;
                                        l = 999999;
                                        bestScore = 999999;
                                        
                                        // Left bound of the committed glyph, used to size the gap
                                        // before the next glyph to its left.
                                        oldBound=j+1;
                                    }
                                }
                            }else if(c2 == 0) {
                                seekingRightEdge = true;
                            }
                            
                        }
                        
                    }
                    // The line goes into result even when no glyph was committed, so an empty line
                    // still gets its separator.
                    result += line + lineSeparator;
				    line = "";
                    x1 = 0;
                    x2 = 0;    
                    y1 = 0;
                    y2 = 0;     
                    calc = false; 
                    reset = false;
                    print2 = false;
                    
                    // The row counter was moved by the last column walk; when that walk reached
                    // the box bottom, i is y2+1 and the scan resumes at row y2+2.
                    continue;
                } else {
                    // readColumns appends the decoded bars to line; on this path an empty line
                    // adds no separator.
                    readColumns(x1, y1, x2, y2, imageWidth);
                    if(line.length() > 0) {
                        result += line + lineSeparator;
                        line = "";
                    }
                    x1 = 0;    
                    x2 = 0;    
                    y1 = 0;
                    y2 = 0;     
                    calc = false; 
                    reset = false;
                    print2 = false;
                    continue;
                }
		 }else if(!print2 && calc && fixedWidth){
             x1 = 0;
             x2 = 0;    
             y1 = 0;
             y2 = 0;     
             calc = false;  
             reset = false;
		 }
	 }
   
  }
  
  // longest run of columns without a vertical stroke, at least initialRun
  private int longestGap(int x1, int x2, int y1, int y2) {
            
            // Columns are walked from x2 down to x1+1 and rows from y1 to y2-1; a column counts as
            // blank when its walk finishes, which happens when it holds at most one dark pair.
            // Example: with initialRun 13, blank runs of 5 and 20 columns return 20, while runs
            // all shorter than 13 return 13.
            int l=initialRun;
            
            int blankRun = 0;
            for(int j=x2; j > x1; j--) {
                
                int c2 = 0;
                int i2;
                
                for(i2 = y1; i2 < y2; i2++) {
                    
                    if(isDarkAt(pixels, j, imageWidth, i2)
                            && isDarkAt(pixels, j+probeOffset, imageWidth, i2)) {
                        
                        c2++;
                        
                        if(c2 > 1) {
                            break;
                        }
                    }
                    
                }
                
                if(i2 == y2) {
                    blankRun++;
                    l = Math.max(l, blankRun);
                } else {
                    blankRun=0;
                }
                
            }
            return l;
    }

   /**
    * Checks only a single-character S, Z, s or z; any other glyph comes back unchanged. The box is
    * trimmed to its first and last rows with more than two dark pixels. Then the widest light run
    * from the left (rows 15% to 42% of the height) and from the right (rows 15% to 45%) are taken
    * as fractions of the width. Example: width 20 with runs 4 and 10 gives 0.2 and 0.5, which
    * yields S or s.
    */
   private String refineGlyph(int x1, int y1, int width, int height, String str) {
        
        String glyph = str;
        
        if(str.length() == 1) {
            char sc = str.charAt(0);
        switch(sc) {
            
            case 'S':
            case 'Z':
            case 's':
            case 'z': 
            {
                int delta = measureTopGap(x1, y1, width, height, imageWidth);
                
                height-=delta;
                y1+=delta;
                
                delta = measureBottomGap(x1, y1, width, height, imageWidth);
                
                height-=delta;
                
                double l0 = measureRun((int)(y1+height*0.15), (int)(y1+height*0.42), 1, x1, x1+width, 1, false)*1.0/width;
                double l1 = measureRun((int)(y1+height*0.15), (int)(y1+height*0.45), 1, x1+width, x1, -1, false)*1.0/width;
                
                // Short on the left and long on the right reads as S, long on the left and short
                // on the right as Z, and both under 0.22 as e for either case; the first matching
                // test wins, and the case of S and Z follows the input.
                if(l0 < 0.28 && l1 > 0.45) {
                	if(Character.isUpperCase(sc)) {
                        glyph = "S";
                    } else {
                        glyph = "s";
                    }
                } else if(l0 > 0.40 && l1 < 0.45) {
                    if(Character.isUpperCase(sc)) {
                        glyph = "Z";
                    } else {
                        glyph = "z";
                    }
                } else if(l0 < 0.22 && l1 < 0.22) {
                    if(Character.isUpperCase(sc)) {
                        glyph = "e";
                    } else {
                        glyph = "e";
                    }
                } 
             }
        }
        }
        return glyph;
}

/**
 * For each p from startIndex toward endIndex, counts pixels from lineStartIndex in steps of
 * lineAuxInc up to the first dark one and returns the longest count. With vertical false, p is a
 * row and i a column, scanned left to right with step 1 or right to left with step -1.
 */
private int measureRun(int startIndex, int endIndex, int stdInc, 
        int lineStartIndex, int lineEndIndex, int lineAuxInc, boolean vertical) {
    
    int maxCount = 0;
    
    for(int p=startIndex; inBounds(p, endIndex, stdInc); p+=stdInc) {
        
        int count = 0;
        
        for(int i = lineStartIndex; inBounds(i, lineEndIndex, lineAuxInc); i+=lineAuxInc) {
                
            if(vertical) {
                if(isDarkAt(pixels, p, imageWidth, p)) {
                    break;
                }
            } else {
                if(isDarkAt(pixels, i, imageWidth, p)) {
                    break;
                }
            }
                
            count++;
        }
        maxCount = Math.max(maxCount, count);
    }
    
    return maxCount;
    
}

/**
 * Loop test for measureRun: index below endIndex for a positive step and above it otherwise, so a
 * zero step is treated like a decreasing walk.
 */
private boolean inBounds(int index, int endIndex, int stdStep) {
    
    if(stdStep > 0) {
        if(index < endIndex)
            return true;
    }else {
        if(endIndex < index)
            return true;
    }
    
    return false;
}

/**
 * xr is the column left of the box and xl its right edge, as passed from scanLines. After the
 * bottom gap is trimmed, each column is scanned upward. A dark pixel within six rows of the bottom
 * marks a foot. A column further right whose fourth dark pixel sits above 70% of the box height
 * becomes the f stem at maxx. The glyph right of the stem is then decoded, and f plus that glyph
 * is returned with bestScore 0.14; an empty string means no match.
 */
private String matchF(int xr, int xl, int yt, int yb, int imageWidth) {
    
    String glyph = "";
        
    int delta = measureBottomGap(xr+1, yt, xl-(xr+1), yb-yt, imageWidth);
    
    yb-=delta;
    
    int maxx = 0, maxy = 0;
    
    boolean trExists = false;
    
    for(int i=xr+1; i <= xl; i++) {
        
        int count = 0;
        double ratio = 0d;
        
        for(int j=yb; j > yt; j--) {
            
            if(isDarkAt(pixels, i, imageWidth, j)) {
                
                if(yb - j  < 6) {
                    trExists = true;
                    break;
                }
                count++;
                
                if(count > 3) {
                    
                    if(trExists) {
                        
                        ratio =  (yb-j)*1.0/(yb-yt);
                        
                        if(ratio > 0.7) {
                            maxx = i;
                            maxy = j;
                        }
                        break;
                    }
                }
                
            }
        }
        
        // The crossbar search runs for the current column once a stem exists and this column's own
        // ratio stayed below 0.7, which includes columns where no ratio was computed.
        if(maxx > 0 && ratio < 0.7) {
            
            boolean crossbar = false;
            
            // Rows are scanned upward from the bottom to 12% of the stem height above its top. A
            // row with two dark pixels between xl and maxx sets crossbar, and a later row with
            // fewer sets check. Because j starts below the middle, the scan stops after the first
            // row unless that row already holds two such pixels.
            int scanLimit = (int)((yb-maxy)*0.12);
            
            for(int j = yb; j > maxy + scanLimit; j--) {
                
                int testx = 0;
                boolean check = false;
                
                for(int i2 = xl; i2 >= maxx; i2--) {
                    
                    if(isDarkAt(pixels, i2, imageWidth, j)) {
                        testx++;
                        
                        if(testx > 1) {
                            crossbar = true;
                            break;
                        }
                    }
                    
                    if(i2 == maxx && crossbar) {
                        check = true;
                    }
                    
                }
                
                if(check) {
                    decodeGlyph(maxx+1, j, xl-(maxx+1), yb-j, imageWidth);
                    
                    crossbar = true;
                    
                    glyph = "f" + this.glyph.replace('l', 'i').replace('t', 'i').replace('I', 'i').replace('1', 'i').toLowerCase();
                    bestScore = 0.14;
                    break;
                }
                
                if(j > (yb+yt)/2 && !crossbar) {
                    break;
                }
                
            }
        }
            
    }
    
    return glyph;
}

/**
 * Top-down counterpart of matchF. After the top gap is trimmed, columns are scanned from the right
 * edge leftward, each walked downward. A dark pixel within six rows of the top marks a hook. A
 * column further left whose second consecutive dark pixel lies deeper than 75% of the height
 * becomes the j stem at maxx. The glyph left of the stem, from the top to the row where the
 * crossbar scan stops, is decoded and returned followed by j, with bestScore 0.1.
 */
private String matchJ(int xr, int xl, int yt, int yb, int imageWidth) {
    
    String glyph = "";
        
    int delta = measureTopGap(xr+1, yt, xl-(xr+1), yb-yt, imageWidth);
    
    yt+=delta;
    
    int maxx = 0, maxy = 0;
    
    boolean trExists = false;
    
    for(int i=xl; i > xr+1; i--) {
        
        int count = 0;
        double ratio = 0d;
        
        for(int j=yt; j < yb; j++) {
            
            if(isDarkAt(pixels, i, imageWidth, j)) {
                
                if(j - yt  < 6) {
                    trExists = true;
                    break;
                }
                count++;
                
                if(count > 1) {
                    
                    if(trExists) {
                        
                        ratio =  (j-yt)*1.0/(yb-yt);
                        
                        if(ratio > 0.75) {
                            maxx = i;
                            maxy = j;
                        }
                        break;
                    }
                }
                
            } else {
                count=0;
            }
        }
        
        // Needs a stem and a ratio strictly between 0 and 0.75 for the current column, so columns
        // where no ratio was computed are skipped here.
        if(maxx > 0 && ratio < 0.75 && ratio>0) {
            
            boolean crossbar = false;
            
            int scanLimit = (int)((maxy-yt)*0.11);
            
            for(int j = yt; j <= maxy - scanLimit; j++) {
                
                int testx = 0;
                boolean check = false;
                
                for(int i2 = xr+1; i2 <= maxx; i2++) {
                    
                    if(isDarkAt(pixels, i2, imageWidth, j)) {
                        testx++;
                        
                        if(testx > 1) {
                            crossbar = true;
                            break;
                        }
                    }
                    
                    if(i2 == maxx && crossbar) {
                        check = true;
                    }
                    
                }
                
                if(check) {
                    decodeGlyph(xr+1, yt, maxx-(xr+1), j-yt, imageWidth);
                    
                    crossbar = true;
                    
                    glyph = this.glyph + "j";
                    bestScore = 0.1;
                    break;
                }
                
            }
        }
            
    }
    
    return glyph;
}

//xr is left boundary
	private int measureBottomGap(int xr, int yt, int wd, int ht, int imageWidth) {
		
		// Walks rows upward from yt+ht and returns how many rows lie below the first one holding
		// more than two dark pixels between xr and xr+wd; 0 when the bottom row qualifies or no
		// row does. Example: bottom at 50 and first such row at 46 give 4.
		int l=0;
		
		boolean trGap = false;
		
		for(int j=yt+ht; j>yt; j--) {
				
			int count = 0;
			
			for(int i=xr+wd; i >= xr; i--) {
				
				if(isDarkAt(pixels, i, imageWidth, j)) {
					count++;
					
					if(isGreater(count, 2)) {
						trGap = true;
						break;
					}
					
				}
			
			}
			
			if(trGap) {
				l = yt+ht - j;
				break;
			}
		
		}
		return l;
	}
	
	private int measureTopGap(int xr, int yt, int wd, int ht, int imageWidth) {
		
		// Walks rows down from yt, stopping before yt+ht, and returns the offset of the first row
		// with more than two dark pixels between xr and xr+wd, or 0 when none has.
		int l=0;
		
		boolean trGap = false;
		
		for(int j=yt; j < yt+ht; j++) {
			
			int count = 0;
			
			for(int i=xr; i <= xr+wd; i++) {
				
				if(isDarkAt(pixels, i, imageWidth, j)) {
					count++;
					
					if(count > 2) {
						trGap = true;
						break;
					}
					
				}
			
			}
			
			if(trGap) {
				l = j - yt;
				break;
			}
		
		}
		return l;
	}


//xr,yt region
public void decodeGlyph(int xr, int yt, int wd, int ht, int imageWidth) {
    
	// Decodes the box at (xr, yt), wd by ht, into glyph and bestScore: after trimming empty top
	// and bottom rows it either reports a period or comma or builds the section features and calls
	// matchTemplate; initHt keeps the untrimmed height for the punctuation test.
	int initHt = ht;
	int tgap=0;
    
	tgap = measureTopGap(xr, yt, wd, ht, imageWidth);
	
	ht-=tgap;
	yt+=tgap;
	
	int bgap=0;

	bgap = measureBottomGap(xr, yt, wd, ht, imageWidth);
	
	ht-=bgap;
    
    // a small mark low in the box is a period or a comma
    boolean isPeriod = (tgap*1.0/(ht+tgap) > 0.65 && bgap*1.0/initHt < 0.5);
	
	// Example: initHt 30, top gap 24 and bottom gap 1 leave ht 5; 24/29 is above 0.65 and 1/30
	// below 0.5, so the mark is punctuation.
	if(isPeriod) {
		
		double density = 0;
		
		for(int j=yt+ht; j >= yt; j--) {
			
			for(int i=xr+wd; i >= xr; i--) {
				if(isDarkAt(pixels, i, imageWidth, j)) {
					density++;
				}
			}
		
		}
		
		// Dark share of the trimmed box, counting its last row and column; below 0.75 gives a
		// comma, otherwise a period, both with score 99.
		density = density/((ht+1)*(wd+1));
		
		if(density < 0.75) {
			glyph = ",";
			bestScore = 99;
			return;
		} else {
			glyph = ".";
			bestScore = 99;
			return;
		}
		
	}
	
	
    // Each axis is cut into gridSize sections; the remainder goes one pixel each to sections 1 to
    // gridSize-1, and sumOffsets adds one more at the last boundary so the sections cover all wd+1
    // columns. Example: wd 11 and gridSize 3 give boxWd 3 and remainder 2, so column sections
    // start at xr, xr+4 and xr+8 and the last ends before xr+12.
    int boxWd = wd/gridSize;
    int rem = wd % gridSize;
    
    int boxHt = ht/gridSize;
    int rem2 = ht % gridSize;
    
    int xl[] = new int[gridSize+1];
    int yl[] = new int[gridSize+1];
    
    for(int i=1; i < gridSize; i++) {
        if(rem > 0) {
            xl[i]=1; 
            rem--;
        }
        
        if(rem2 > 0) {
            yl[i]=1; 
            rem2--;
        }
    }
    
    
    
    // A box narrower or shorter than gridSize is treated as gridSize in both directions for the
    // position ratios and scan extents, while realWidth and realHeight keep the measured size.
    boolean thinChar = (wd < gridSize || ht < gridSize);
    
    double realWidth = wd;
    double realHeight = ht;
    
    if(thinChar) {
    	wd = gridSize;
    	ht = gridSize;
    }
    
    // Aspect value 10*height/width of the trimmed box, compared in matchTemplate with column 0 of
    // the table; example: 20 rows by 10 columns gives 20.
    double initialRatio = scaledQuotient(pixels, realHeight, realWidth);

		   double cachedPixelRatio = 0d;
		   double cachedPixelRatio2 = 0d;
		   
		   // Column-section features fill the first gridSize*featureCount slots and row-section
		   // features the rest, four per section.
		   double features[] = new double[(gridSize+gridSize)*featureCount];
		   
	/* *********************************
		Features, for each column section and then for each row section:
		
		0 - runs of dark pixels per line of the section
		1 - dark pixels with dark neighbours on both sides per pixel of the section
		2 - minimum stroke value
		3 - weighted sum of the positions where runs start and end
		    
	   ********************************* */
		  double avgRuns = 99;
		  double darkCount = 0;
		  double minStroke = 0;
		  double cr = 0;
		  double r = 5;
		  double corners = 0;
		  
		  for(int i=0; i < gridSize; i++) {
			  
			  avgRuns = 99;
			  darkCount = 0;
			  minStroke = 97;
			  cr = 0;
			  r = 0;
			  corners = 0;
			  double area = 0;
			  
			  // For each column of a section, runs of dark pixels with dark left and right
			  // neighbours are found walking down the rows; area counts run starts and corners
			  // adds a position term at each run start and end.
			  for(int j=((xr+(i*boxWd)+sumOffsets(xl, i))); j < xr+((i+1)*boxWd)+sumOffsets(xl, i+1); j++) {
		  
				double stroke = 0;
				boolean charExists = false;
				
				// tempRatio is the column's position across the box and tempRatio2 the row's
				// position down it; the small offset keeps both above zero at the first column and
				// row.
				double tempRatio = j - xr + 0.000001;
				tempRatio/=wd;
				
						for(int i2=yt; i2 <= yt + ht; i2++) {
							
							double tempRatio2 = i2 - yt + 0.000001;
							tempRatio2/=ht;
							
							if(isDarkAt(pixels, j, imageWidth, i2)) {
								if(isDarkAt(pixels, j+1, imageWidth, i2) && isDarkAt(pixels, j-1, imageWidth, i2)) {
									darkCount++;
									
									if(!charExists) {
										charExists = true;
										
										area = increment(pixels, (int)area);
										
										corners += Math.pow(tempRatio, tempRatio2)
												* Math.pow(tempRatio2, tempRatio);
									}
								}
							} else {
								
								if(charExists) {
									corners += Math.pow(tempRatio, tempRatio2)  * Math.pow(tempRatio2, tempRatio);
								}
								
								charExists = false;
								
							}
								
						}
				
				if(charExists) {
					corners += Math.pow(tempRatio, 1.0) * Math.pow(1.0, tempRatio);
				}
				
				minStroke = Math.min(stroke, minStroke);
				
				// At the section's last column the run count is averaged over the section width
				// and the dark count over width times ht; a section with no columns keeps avgRuns
				// 99 and darkCount 0.
				if(j+1 == xr+((i+1)*boxWd)+sumOffsets(xl, i+1)) {
					avgRuns = area/(xr+((i+1)*boxWd)+sumOffsets(xl, i+1) - (xr+(i*boxWd)+sumOffsets(xl, i)));
					darkCount = darkCount/((xr+((i+1)*boxWd)+sumOffsets(xl, i+1) - (xr+(i*boxWd)+sumOffsets(xl, i)))*ht);
				}
			 		   
			  }
			  
			  features[i*featureCount] = avgRuns;
			  features[i*featureCount+1] = darkCount;
			  features[i*featureCount+2] = minStroke;
			  features[i*featureCount+3] = corners;
			   
		   }
		  
		  // Same measures per row section, with runs taken along each row and neighbours checked
		  // above and below.
		  for(int i=0; i < gridSize; i++) {
			  
			  avgRuns = 99;
			  darkCount = 0;
			  minStroke = 97;
			  cr = 0;
			  r = 0;
			  corners = 0;
			  double area = 0;
			  
			  for(int i2=((yt+(i*boxHt)+sumOffsets(yl, i))); i2 < yt+((i+1)*boxHt)+sumOffsets(yl, i+1); i2++) {
				  
				double stroke = 0;
				boolean charExists = false;
				
				double tempRatio = i2 - yt + 0.000001;
				tempRatio/=ht;
				  
				  for(int j=xr; j <= xr + wd; j++) {
					  
							double tempRatio2 = j - xr + 0.000001;
							tempRatio2/=wd;
							
						if(isDarkAt(pixels, j, imageWidth, i2)) {
							
							if(isDarkAt(pixels, j, imageWidth, i2-1) && isDarkAt(pixels, j, imageWidth, i2+1)) {
								darkCount++;
							
								if(!charExists) {
									charExists = true;
									area = increment(pixels, (int)area);
									corners += Math.pow(tempRatio2, tempRatio) * Math.pow(tempRatio, tempRatio2);
								}
							}
						}
						else {
							
							if(charExists) {
								corners += Math.pow(tempRatio2, tempRatio) * Math.pow(tempRatio, tempRatio2);
							}
							
							charExists = false;
						}
					
				  }
				  
				  if(charExists) {
					  corners += Math.pow(1.0, tempRatio) * Math.pow(tempRatio, 1.0);
				  }
				  
				  minStroke = Math.min(stroke, minStroke);
				  
				  if(i2+1 == yt+((i+1)*boxHt)+sumOffsets(yl, i+1)) {
					 avgRuns = area/(yt+((i+1)*boxHt)+sumOffsets(yl, i+1) - (yt+(i*boxHt)+sumOffsets(yl, i)));
					 darkCount = darkCount/((yt+((i+1)*boxHt)+sumOffsets(yl, i+1) - (yt+(i*boxHt)+sumOffsets(yl, i)))*wd);
				  }
				
			  }
			  
			  features[gridSize*featureCount+(i*featureCount)] = avgRuns;
			  features[gridSize*featureCount+(i*featureCount)+1] = darkCount;
			  features[gridSize*featureCount+(i*featureCount)+2] = minStroke;
			  features[gridSize*featureCount+(i*featureCount)+3] = corners;
			  
		  }
		  
		  
		   // Both glyph and bestScore are set by matchTemplate.
		   glyph = matchTemplate(initialRatio, features);
		   
   }
  
/**
 * Picks the label of the closest OcrTables.metricTable row in three stages; column 0 of a row
 * holds the aspect value and column n+1 the feature at index n. Every row is first scored on
 * rounded average runs, and the 12 best are kept in order. Those within 6 of initialRatio are then
 * scored on corners, and the 5 best kept. Those with a corner sum up to 100 are finally scored as
 * 6 times the runs difference plus 9 times the dark-share difference, and the lowest wins.
 */
private String matchTemplate(double initialRatio, double features[]) {
      
    // If no candidate survives the later stages, the first-stage winner is returned and bestScore
    // stays 999999.
    int bestIndex = 999999;
   	
   	boolean isNumber = false;
   	
   	double theScore[][] = new double[5][2];
   	
   	
   	for(int k=0; k < 5; k++) {
   		
   		theScore[k][0] = 100000;
   		theScore[k][1] = 100000;
   	}
   	
   	// The 12 lowest first-stage sums with their table rows, ascending; unfilled slots hold 100000.
   	double proxy[][] = new double[12][2];
	
   	
   	for(int k=0; k < 12; k++) {
   		
    proxy[k][0] = 100000;
    proxy[k][1] = 100000;
    }
    
    bestScore = 999999.0;
	
	matchCount++;
	
	double failure = 0;
    
    // keep the twelve templates closest in rounded average runs
    for(int i=0; i < OcrTables.labels.length; i++) {
        
        double sum = 0;
        
        for(int j=0; j < (gridSize+gridSize)*featureCount; j+=featureCount) {
            
            // Values are rounded to tenths before comparing. Example: table 0.43 and feature 0.37
            // both round to 4, adding 0.
            sum+= Math.abs( (Math.round(OcrTables.metricTable[i][(j+1)]*10)) - (Math.round(features[j]*10)) );
        }
        
        int k = 0;
        
        
        // The new sum takes the first slot it beats strictly and later entries shift down one,
        // dropping the last; example: 2, 5, 9 with a new 4 become 2, 4, 5, 9, and an equal sum
        // goes after the existing ones.
        while(k < 12) {
			
            if(sum < proxy[k][0]) {
                
                double tempVal = proxy[k][0];
                double tempInd = proxy[k][1];
                
                proxy[k][0] = sum;
                proxy[k][1] = i;
                
                for(int x = k+1; x < 12; x++) {
                    
                    double nextT = proxy[x][0];
                    double nextI = proxy[x][1];
                    
                    proxy[x][0] = tempVal;
                    proxy[x][1] = tempInd;
                    
                    tempVal = nextT;
                    tempInd = nextI;
                }
                
                break;
            }
            
            k++;
        }
        
        if(bestScore > Math.abs(sum)) {
            bestScore = Math.abs(sum);
            bestIndex = i;
        }
    }
    
    bestScore = 999999;
    
    // of those with a similar aspect ratio, keep the five closest in corners
    for(int q=0; q < 12; q++) {
        
        double sum = 0;
        int e = (int) proxy[q][1];
        
        // A candidate whose aspect value is more than 6 away from initialRatio is dropped at this
        // stage.
        if(Math.abs(OcrTables.metricTable[e][0] - initialRatio) > 6) {
            continue;
        }
            
        
        // j starts at 3, so only the corners feature of each section is compared here.
        for(int j=3; j<(gridSize+gridSize)*featureCount; j+=featureCount) {
            
            sum += Math.abs( OcrTables.metricTable[e][(j+1)]- features[j] );
            
        }
        
        int k = 0;
        
        while(k < 5) {
            
            if(sum < theScore[k][0]) {
                double temp = theScore[k][0];
                double tempInd = theScore[k][1];
                
                theScore[k][0] = sum;
                theScore[k][1] = e;
                
                for(int x = k+1; x < 5; x++) {
                    
                    double ntemp = theScore[x][0];
                    double ntempInd = theScore[x][1];
                    
                    theScore[x][0] = temp;
                    theScore[x][1] = tempInd;
                    
                    temp = ntemp;
                    tempInd = ntempInd;
                }
                
                
                break;
                
            }
            
            k++;
            
        }
        
    }
    
        bestScore = 999999;
        
        // the final pick weighs average runs and dark pixel ratio
        for(int z=0; z < 5; z++) {
            
            double sum = 0;
            int ind = (int)theScore[z][1];
            
            // Slots never filled keep 100000 and fail this test, as does any candidate whose
            // corner sum exceeds 100.
            if((int)theScore[z][0] > 100) {
            	continue;
            }
            
            for(int n=0; n < (gridSize+gridSize)*featureCount; n+=featureCount) {
                
                sum += Math.abs(OcrTables.metricTable[ind][(n+1)] - features[n])*6;
                sum += Math.abs(OcrTables.metricTable[ind][(n+2)] - features[n+1])*9;
                
            }
            
            if(bestScore > Math.abs(sum)) {
                bestScore = Math.abs(sum);
                bestIndex = ind;
            }
        }
    
    return OcrTables.labels[bestIndex];
    
}
  
  
  /**
   * Returns the extra pixels before section boundary sector: the sum of list[0..sector], plus 1
   * when sector equals gridSize so the last section reaches the far edge inclusive; the gridSize+1
   * arrays in decodeGlyph cover every sector asked for.
   */
  private int sumOffsets(int[] list, int sector) {
    
    int offset = 0;
    
    if(sector == gridSize)
        offset = 1;
    
    for(int f=0; f <= sector; f++) {
        offset+=list[f];
    }
    
    return offset;
}

  /**
   * Blocks until the image size is known, grabs every pixel into pixels, then tunes the stroke
   * thresholds to the source's horizontal resolution.
   */
  public void loadImage()
  {
      if(SpecialTables.entries[0] != null &&
		 KeyboardTables.entries[0] != null &&
		 CharacterTables.entries[0] != null) {
		  
	  TemplateTables.cache[0] = null;
	  OcrTables2.entries[0]= null;
	  FeatureTables.cache[0] = null;
     }
	  
		ImageSizeObserver io = new ImageSizeObserver();
        
		try {
			
			// A width of -1 means the size is not known yet; the thread then waits on the
			// observer, which has to notify it once the size arrives or loading ends.
			imageWidth = image.getWidth(io);
			
			if(imageWidth == -1) {
				synchronized(io) {
					while(!io.isDone() && ImageSizeObserver.getWidth() == -1) {
						io.wait();
					}
				}
				
				imageWidth = ImageSizeObserver.getWidth();
			}
			
			
			// The height is awaited the same way, then read again into imageHeight after the wait.
			int imgHt = image.getHeight(io);
			
			if(imgHt == -1) {
				synchronized(io) {
					try {
						while(!io.isDone() && io.getHeight() == -1) {
							io.wait();
						}
					} catch(InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				
				imgHt = io.getHeight();
			}
		} catch(Exception e) {
		}
		
		imageHeight = image.getHeight(io);
        
        // One int per pixel; PixelGrabber fills it in the default ARGB model, row by row with scan
        // width imageWidth.
        pixels = new int[imageWidth * imageHeight];

		try {
                	 ImageProducer ip = image.getSource();

		    grabber = new PixelGrabber(ip,0, 0, imageWidth, imageHeight, 
					       pixels, 0, imageWidth);
		    grabber.grabPixels();
					       
			  // An aborted grab only prints a message, and loading carries on.
			  if ((grabber.status() & ImageObserver.ABORT) != 0) {
			      System.err.println("Error..");
		    }
			  
         } catch(Exception exception) {
            exception.printStackTrace();
         }
		
		 int resolution = source.toLoader().getResolutionX();
         System.out.println("REEEEESS:" + resolution);
         // Below 300 a single dark pixel counts for a column, a glyph ends only at a fully blank
         // column, and more than 2 dark pixels mark a stroke; below 100 the minimum space unit
         // also grows to 29 columns.
         if(resolution < 300) {
        	 probeOffset=0;
        	 minCount = 1;
        	 maxRunLength=2;
         }
         if(resolution < 100)
        	 initialRun=29;
		
	  
	  }

  
  
  /**
   * Channels of the pixel at linear index x, taken from the low 24 bits of its ARGB value.
   */
  public int redAt(int x) {
      int rgb = (pixels[x]&0xFFFFFF);
    return (rgb >> 16) & 0xFF;
  }
  
  public int greenAt(int x) {
      int rgb = (pixels[x]&0xFFFFFF);
    return (rgb >> 8) & 0xFF;
  }


  public int blueAt(int x) {
      int rgb = (pixels[x]&0xFFFFFF);
    return rgb & 0xFF;
  }
  
  
  /**
   * Returns 5*(imageWidth-(userLeft-i))/imageWidth; example: width 100, userLeft 30 and i 10 give
   * 4.0.
   */
  public double scaledRatio(int[] pixels, int imageWidth, int userLeft, int i) {
	  
		return ((double)(imageWidth-((userLeft-i))))/imageWidth *5;
	}
  
  
  /**
   * Counts run starts in decodeGlyph by returning area plus one.
   */
  public int increment(int[] pixels, int area) {
	  area++;
	  return area;
	}
	
	/**
	 * Strict comparison, so a count equal to the limit does not pass.
	 */
	public boolean isGreater(int num1, int num2) {
		if(num1 > num2)
			return true;
		else
			return false;
	}
  
  /**
   * Reads the pixel at (x, y) and calls it dark when red, green and blue are all below 127,
   * ignoring alpha; example: 0x7E7E7E is dark, 0x7F7F7F is not.
   */
  public boolean isDarkAt(int[] pixels, int x, int imageWidth, int y) {
	  
	  int iR, iG, iB;
	  
	  int rgb = (pixels[y*imageWidth + x]&0xFFFFFF);
	  
	  iB = rgb & 0xFF;
	  iG = (rgb >> 8) & 0xFF;
	  iR = (rgb >> 16) & 0xFF;
	  
	  
	  if(iR < 127 && iG < 127 && iB < 127)
		  return true;
	  else
		  return false;
	  
	}
  
  
	/**
	 * Ten times height over width; with doubles, a zero width gives infinity or NaN instead of
	 * throwing.
	 */
	public double scaledQuotient(int[] pixels, double imageHeight, double imageWidth) {
		return (imageHeight/imageWidth)*10;
	}

  /**
   * Returns the table entry at indx; an index outside the table throws
   * ArrayIndexOutOfBoundsException.
   */
  public char charForIndex(int indx) {
    char[] cs = {
      '?', '?', 'g', '?',
      '?', '?', 'd', '?',
      '?', 'o', 'i', '?',
      '?', '?', '?', 'e',
      '?', '?', '?', '?',
      '?', '?', '?', '?',
      'x', '?', '?', '?',
      '?', '?', 'k', '?',
      '?', 'F', '?', '?',
      'A', '?', '?', '?',
      '?', '?', '?', '?',
      'T', '?', '?', 'W',
      '?', '?', '?', '?',
      '?', '?', '?', '?',
      '?', '?', '?', '?',
      '?', '3', '?', '?',
      'M', '?', '0', '?',
      '8', '7', '?', '?',
      '?', '?', '?', '?',
      '?', '?', '?', '?',
      '?', '?', '?', '?',
      '?', '?', '?', '?',
      '?', '?', '?', '?',
      '?', '?', 'g', 'k',
      'R', 'M', 'A', 'i',
      'T', 'd', 'w', ')',
      '(', ':', ';', '.',
      '*', 'x', 'F', '9',
      '7', '0', '3', 'g',
      'k', 'R', 'M', 'A',
      'i', 'T', 'd', 'w',
      ')', '(', ':', ';',
      '.', '*', 'x', 'F',
      '9', '7', '0', '3'
    };
    return cs[indx];
  }
  
  // reads the line as bars and gaps along the five rows around its middle
  private void readColumns(int x1, int y1, int x2, int y2, int imageWidth) {

    // Tallies are cleared before the line is read; decodeRun clears them again for each segment.
    bitTotal=0;
    oneCount=0;
    zeroCount=0;
    
    // Five rows, middle-2 to middle+2, are sampled; each row's pattern is stored from its own
    // first dark pixel, so the rows are aligned on their left edges rather than on x1.
    int middle = y1+((y2-y1)/2);
    
    int charWd = x2 - x1 + 1;
    
    byte[][] pattern = new byte[charWd][middle-(middle-2)+3];
    
    int bound = 0;
    
    for(int j=middle-2; j <= middle+2; j++) {
        
        int column = 0;
        int counter = 0;
        boolean isEdge = false;
        
        for(int i=x1; i <=x2; i++) {
            
            
            if(isDarkAt(pixels, i, imageWidth, j)) {
                pattern[column][j-(middle-2)] = 1;
                isEdge = true;
                counter=0;
            } else
            {
                pattern[column][j-(middle-2)] = 0;
                counter++;
            }
            
            if(isEdge) {
                column++;
            }
            
            
        }
        
        // column counts pixels from the row's first dark one to x2 and counter the light ones
        // after its last, so delta is the span from first to last dark pixel inclusive; bound
        // averages the five spans, rounded, for example 100, 101, 100, 99 and 100 give 100.
        int delta = column - counter;
        
        bound += delta;
        
    }
    
    
    bound = (int)Math.round(bound/5.0);
    
    
    byte[] counts = new byte[bound];
    
    for(int j=x1; j < x1+bound; j++) {
    
        
        byte darkRows = 0;
        
        for(int i=middle-2; i <= middle+2; i++) {
            
            darkRows+=pattern[j-x1][i-(middle-2)];
            
        }
        
        // A column becomes 1 when at least three of the five rows are dark there: 3/5 = 0.6 rounds
        // to 1 and 2/5 = 0.4 to 0.
        double avg = darkRows/5.0;
        
        darkRows = (byte)Math.round(avg);
        
        counts[j-x1] = darkRows;
        
    }
    
    int min = 999;
    int max = 0;
    int count = 0;
    
    // min and max are the narrowest and widest bars over the whole line; a bar reaching the end of
    // counts is not measured, since only a following 0 closes a run.
    for(int i=0; i < counts.length; i++) {
        
        if(counts[i] == 1) {
            count++;
        } 
        else if(count > 0) {
            min = Math.min(count, min);
            max = Math.max(count, max);
            count=0;
        }
        
    }
    
    count = 0;
    
    boolean isPossibleSpace = false;
    int lastVisit = 0;
    boolean crossHierarchy = false;
    
    // a gap wider than five narrow bars separates two words
    for(int i=0; i < counts.length; i++) {
        
        if(counts[i] == 0) {
            count++;
        }else 
        {
            if(count > 0) {
                // Example: with min 2, a gap of 11 or more zeros ends a segment; the segment is
                // decoded only when its own narrowest bar equals min, using its own widest bar as
                // the wide width.
                if(count > 5 * min  ) {
                    int segmentEnd = i-1;
                    
                    max = matchingRunLength(lastVisit, segmentEnd, counts, min);
                    
                    if(max > 0) {
                        line += decodeRun(min, max, lastVisit, segmentEnd, counts);
                    }
                    
                    lastVisit = i;
                }
                    
                count=0;    
            }
        }
    }
    
     // With no wide gap the whole line is one segment, decoded with the line's min and max.
     if(lastVisit==0) {
         line += decodeRun(min, max, 0, counts.length-1, counts);
     } else {
         // the segment after the last wide gap
         max = matchingRunLength(lastVisit, counts.length-1, counts, min);
         if(max > 0) {
             line += decodeRun(min, max, lastVisit, counts.length-1, counts);
         }
     }
    
}

/**
 * Turns counts[startIndex..endIndex] into characters nine elements at a time: idx is the width of
 * the element being measured and line the number already encoded for the current character; the
 * gap after a ninth element is not encoded, and a gap wider than 5*minSirina discards the partial
 * character.
 */
private String decodeRun(int minSirina, int maxSirina, int startIndex, int endIndex, byte[] counts) {
    
    System.out.println("minSirina = " + minSirina + " maxSirina=" + maxSirina);
    
    String finalString = "";
    // A segment's last character leaves its counts set, so each segment starts them from zero.
    bitTotal = oneCount = zeroCount = 0;
    
    int line = 0;
    int idx = 0;
               
    int lastBar = endIndex;
    
    // Trailing gaps are skipped, so lastBar is the last bar column and the walk ends on a bar.
    while(counts[lastBar] == 0) {
        lastBar--;
    }
    
    String buffer = "";
    
    boolean inBar = false;
    
    for(int i=startIndex; i <= lastBar; i++) {
            
       	// idx 0 means waiting: with no element yet a light column is ignored, and the next dark
       	// column starts the first bar.
       	if(idx == 0) {
            if(counts[i] == 1) {

                inBar = true;
				idx++;
            } else {
				if(line > 0) {
                    inBar=false;
					idx++;
				}
			}

        } else {
            if(counts[i] == 1) {
       
                if(inBar) {
	                idx++;
                } else {
                    buffer += encodeBit(maxSirina, minSirina, false, idx);
                    idx=1;
                    inBar = true;
					line++;
            }
            } else {
            
                if(inBar) {
                    buffer += encodeBit(maxSirina, minSirina, true, idx);
                    inBar = false;
                    line++;
					// After the ninth element idx goes to 0, so the gap between characters is not
					// measured.
					if(line == 9) 
						idx=0;
					else
						idx=1;
					
                } else {
                    idx++;
					
					if(idx > 5 * minSirina) {
						line = 0;
						idx = 0;
					}
                }
                
            }

        }

		// nine bars and gaps form one character
		if(line == 9 || i == lastBar) {

				// The last bar ends at lastBar with no gap after it, so a character with eight
				// elements encoded gets its ninth here.
				if(line == 8 && i == lastBar) {
	                buffer += encodeBit(maxSirina, minSirina, true, idx);
            }

			// The buffer is looked up only when BitPatternTable.matchesCounts accepts the tallies;
			// glyphFor gives a space for an unknown pattern.
			if(BitPatternTable.matchesCounts(bitTotal, oneCount, zeroCount)) {
				finalString += glyphFor(buffer);
            } else {
                this.line = "";
            }
			
			if(line == 8 && i == lastBar) {
				this.line += finalString;
			} else {
				// Counters and buffer start over for the next character.
				bitTotal = oneCount = zeroCount = 0;
                buffer = "";
                line = 0;
			}

			}

    }
    
    return finalString;
}

    // wide elements give two digits, narrow ones a single digit
    private String encodeBit(int maxSirina, int minSirina, boolean isBar, int idx) {
        String code = null;
		// An element is wide when its width is at least as close to maxSirina as to minSirina;
		// example: min 2 and max 6 make 4 wide on the tie and 3 narrow. Wide elements add to
		// bitTotal, bars to oneCount and gaps to zeroCount.
		int maxDelta = Math.abs(maxSirina-idx);
        int minDelta = Math.abs(minSirina-idx);
        if(maxDelta <= minDelta) {
            if(isBar) {
                    code = "11";
				bitTotal++;
				oneCount++;
            } else {
                    code = "00";
				bitTotal++;
                zeroCount++;
            }
        } else {
            if(isBar) {
                    code = "1";
				oneCount++;
            } else {
                    code = "0";
                zeroCount++;
            }
        }
		
        return code;
    }
	
	
	/**
	 * Linear search of BitPatternTable.patterns; a later equal pattern overrides an earlier one,
	 * and no match gives a space.
	 */
	private char glyphFor(String pattern) {
		char c = ' ';
		
    for(int u=0; u < BitPatternTable.patterns.length; u++) {
		    if(BitPatternTable.patterns[u].equals(pattern))
			c = BitPatternTable.glyphs[u];
    }
		
		return c;
	}
/**
 * Measures bar runs closed by a 0 within startIndex..endIndex and returns the widest when the
 * narrowest equals minSirina, else 0; example: bars 2, 2 and 6 with minSirina 2 give 6, while bars
 * 3 and 6 give 0 and the segment is skipped.
 */
private int matchingRunLength(int startIndex, int endIndex, byte[] counts, int minSirina) {
    
    int min = 999;
    int max = 0;
    int count = 0;
    
    for(int i=startIndex; i <= endIndex; i++) {
        
        if(counts[i] == 1) {
            count++;
        } 
        else if(count > 0) {
            min = Math.min(count, min);
            max = Math.max(count, max);
            count=0;
        }
        
    }
    
    if(minSirina == min) 
        return max;
    else
        return 0;
}

}
