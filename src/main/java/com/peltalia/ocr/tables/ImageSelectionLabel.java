/*
 * Shows an image in a scrollable label and runs text recognition on a rectangle the user drags
 * over it. The two mouse handlers write this label's shared fields (start corner, drag corner,
 * recognizePending) and call repaint. paintComponent reads those fields, draws the selection, and
 * after a release has set the flag asks the OcrTextReader for the region's text, showing it in a
 * non-modal ResultDialog. The expected order is press, then drag, then release. A press whose
 * modifiers are exactly the third-button mask shows the loader's image properties instead, and
 * scrolling snaps to multiples of the unit increment.
 */
package com.peltalia.ocr.tables;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
	* This class displays image and implements its
	* visual presentation capabilities: selecting rectangles
	* and recognizing the text in the image
	*/
	public class ImageSelectionLabel extends JLabel implements Scrollable
	{
		/**
		 * Both handlers get this label as parent and change its package-private fields directly.
		 * icon_image is only checked for null when painting.
		 */
		public ImageSelectionLabel(ImageSource image, int scroll_unit, MainFrame frame)
		{
			super(image.toIcon());
			icon_image = image.toIcon().getImage();
			scrollUnitIncrement = scroll_unit;
			this.frame = frame;
			loader = image.toLoader();
			ocrImage = new OcrTextReader(image);

			this.addMouseMotionListener(new PointerMotionHandler(this));
			this.addMouseListener(new PointerClickHandler(this));
		}

		/**
		* Displays image and handles selection/recognition events
		*/
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			if (icon_image != null)
			{
				int  width   = ocrImage.imageWidth;
				int  height  = ocrImage.imageHeight;
				int x = 0;
				int y = 0;

				// A selection is drawn only when the drag corner is right of and below the start
				// corner. Otherwise x and y stay 0 and width and height stay at the full image
				// size, so recognition covers the whole image. For example, start (10,20), drag
				// (400,300) and image 300x500 give width 290 and height 280.
				if (dragX-startX>0 && dragY-startY>0)
				{
					x = startX; y = startY;
					// A drag past the image's edge selects up to that edge.
					width = Math.min(dragX, ocrImage.imageWidth)-startX;
					height = Math.min(dragY, ocrImage.imageHeight)-startY;
					 //Rectangle selection
					g.drawRect(startX, startY, width, height);
					//text coordinate
					g.drawString("T (" + startX + ", " + startY + ")", startX-10, startY-10);
					g.drawArc(startX, startY, 5, 5, 0, 0);

					// Clears the reader's earlier result while a valid selection is shown.
					ocrImage.result = "";
				}

				// A negative image size skips recognition.
				if (ocrImage.imageWidth<0 || ocrImage.imageHeight<0)
					return;

				// recognizePending is cleared only when a result comes back non-null. With a null
				// result the flag stays set, so recognition runs again on the next repaint.
				if (recognizePending)
				{
					if (frame.isDebug())
					{
						// In debug mode the frame's threshold and page count are passed to the
						// reader before the region is read.
						ocrImage.setOrigin(frame.getThreshold(),
											frame.getPageCount());
					}

					// RECOGNIZE TEXT IN A SELECTED RECTANGLE
					String rec_result  = ocrImage.readRegionHtml(x, y, width, height);

					String res =
                        "<html>\n"
  							+ "Rectangle:" 
  							+ "<li>Point: ("
  							+ startX
  							+ ", "
  							+ startY
  							+ ")" 
							+ "<li>Width:" + width
							+ "<li>Height:" + height
							+ "<li>----------------------"
  	    						+ "<li><i>Result of recognizing:</i>"
   	   							+ "<br><font color = blue>"
			    					+ "<font size = +1>"
				    				+ rec_result;
		
					
					// A new dialog replaces the reference on each successful read. The next press
					// disposes it.
					if (rec_result!=null)
					{
						resultDialog = new ResultDialog(frame, false); // Non modal
						resultDialog.setResult(res);
						Dimension screenSize =  getToolkit().getScreenSize();

						// Puts the dialog's top-left corner 60 pixels up and left of the screen
						// centre, e.g. (900, 480) on a 1920x1080 screen.
						resultDialog.setLocation((int)(screenSize.getWidth()/2)-60, (int)(screenSize.getHeight()/2)-60);
						resultDialog.show();
						recognizePending = false;
					}
				}
				
				g.setFont(new Font("ARIAL", Font.ITALIC, 24));
			}
		}

		/**
		* Required by Scrollable interface
		*/
		public Dimension getPreferredScrollableViewportSize()
		{
			return getPreferredSize();
		}

		/**
		* Required by Scrollable interface
		*/
		public int getScrollableUnitIncrement(Rectangle visibleRect,
											          int orientation,
											          int direction)
		{
			// scrollUnitIncrement is a divisor here, so it must be non-zero. With a unit of 16 at
			// position 40, scrolling back returns 8 and scrolling forward returns 8. At position
			// 32, scrolling back gives 0 and returns a full 16 instead.
			int currentPosition = 0;
			if (orientation == SwingConstants.HORIZONTAL)
				currentPosition = visibleRect.x;
			else
				currentPosition = visibleRect.y;

			// Return the number of pixels between currentPosition
			// and the nearest tick mark in the indicated direction.
			if (direction < 0)
			{
				int newPosition = currentPosition -
				(currentPosition / scrollUnitIncrement)
				* scrollUnitIncrement;
				return (newPosition == 0) ? scrollUnitIncrement : newPosition;
			}
			else
			{
				return ((currentPosition / scrollUnitIncrement) + 1)
				* scrollUnitIncrement
				- currentPosition;
			}
		}

		/**
		* Required by Scrollable interface
		*/
		public int getScrollableBlockIncrement(Rectangle visibleRect,
											   int orientation, int direction)
		{
			// One unit less than the visible extent, so one unit of the old view stays on screen
			// after a block scroll.
			return orientation == SwingConstants.HORIZONTAL ?
			visibleRect.width - scrollUnitIncrement : visibleRect.height - scrollUnitIncrement;
		}

		/**
		* Required by Scrollable interface
		*/
		public boolean getScrollableTracksViewportWidth()
		{
			// Returning false keeps the label at its preferred size, so the viewport scrolls
			// instead of stretching it.
			return false;
		}

		/**
		* Required by Scrollable interface
		*/
		public boolean getScrollableTracksViewportHeight()
		{
			return false;
		}

		/**
		* Sets the scrolling unit increment
		*/
		public void setScrollUnitIncrement(int unit)
		{
			scrollUnitIncrement = unit;
		}

		/**
		* Mouse motion handler
		*/
		static class PointerMotionHandler extends MouseMotionAdapter
		{
			public void mouseDragged( MouseEvent event)
			{
				// Moves the opposite corner and clears the pending flag, so no recognition runs
				// while dragging.
				parent.dragX = event.getX();
				parent.dragY = event.getY();
				parent. pointX = (int)event.getPoint().getX();
				parent. pointY = (int)event.getPoint().getY();

				parent.recognizePending = false;
				parent.repaint();
			}

			public void mouseMoved( MouseEvent event)
			{
				int  X,Y;
				X=event.getX();Y = event.getY();

				// Puts the pointer position and its RGB values in the frame title. The pixel index
				// is row-major, e.g. X=5, Y=2 on a 100-wide image gives 205.
				if (parent.ocrImage.pixels!=null)
				{
					parent.frame.setTitle("Visual OCR" +
					"   X="+X +
					", Y="+Y	+
					"    R= " +  (parent.ocrImage.redAt(X + Y *parent.ocrImage.image.getWidth(parent.ocrImage))) +
					"  G= " +  parent.ocrImage.greenAt(X + Y *parent.ocrImage.image.getWidth(parent.ocrImage)) +
					"  B="  +  parent.ocrImage.blueAt(X + Y *parent.ocrImage.image.getWidth(parent.ocrImage))
					);
				}
			}

			/**
			* Constructor
			*/
			PointerMotionHandler(ImageSelectionLabel l)
			{
				parent = l;
			}

			ImageSelectionLabel parent = null;
		}

		/**
		* Mouse clic handler
		*/
		static class PointerClickHandler extends MouseAdapter
		{
			public void mousePressed(MouseEvent event)
			{
				// An exact equality test, so this branch is skipped if a modifier key is held as
				// well.
				if ((event.getModifiers()==InputEvent.BUTTON3_MASK))
				{
					String msg =
					   "<html>\n"
							+ "<b>Image properities:</b>" 
							+ "<li>Width in pixels:   " + parent.loader.getPixelWidth() 
							+ "<li>Height in pixels:  " + parent.loader.getPixelHeight() 
							+ "<li>Bits per pixel:     " + parent.loader.getBitsPerPixel() 
							+ "<li>Resoluton:         " + parent.loader.getResolutionX() 
							+ "x" + parent.loader.getResolutionY() 
							+ "dpi      ...  ";
							
							
					
					parent.resultDialog = new ResultDialog(parent.frame, false); //Non modal;
					parent.resultDialog.setResult(msg);
					Dimension screenSize =  parent.getToolkit().getScreenSize();
					parent.resultDialog.setLocation((int)(screenSize.getWidth()/2)-60, (int)(screenSize.getHeight()/2)-60);
					parent.resultDialog.show();
					return;
				}

				int x = event.getX();
				int y = event.getY();

				// A press outside the image, or before pixels exist, is ignored and the old
				// corners are kept.
				if  (parent.ocrImage.pixels!=null && x < parent.ocrImage.image.getWidth(parent.ocrImage) && y < parent.ocrImage.image.getHeight(parent.ocrImage))
				{
					parent.recognizePending = false;

					parent. startX = x;
					parent. startY = y;

					// setting coordinates to the defaults
					parent. dragX = x;
					// With the drag corner equal to the start corner, the differences are zero, so
					// no rectangle is drawn until the mouse moves.
					parent. dragY = y;

					if (parent.resultDialog != null)
						parent.resultDialog.dispose();

					parent.repaint();
				}
			}

			public void mouseReleased(MouseEvent event)
			{
				// Skips recognition after a properties press. Any other release sets the flag,
				// even after an ignored press, and then the stored corners are used.
				if ((event.getModifiers()==InputEvent.BUTTON3_MASK))
					return;

				parent.recognizePending = true;
				parent.repaint();
			}

			/**
			* Constructor
			*/
			PointerClickHandler(ImageSelectionLabel l)
			{
				parent = l;
			}

			ImageSelectionLabel parent = null;
		}

		private Image    icon_image;
		/**
		 * Starts at 1 so the scroll arithmetic never divides by zero unless it is set to 0.
		 */
		private int      scrollUnitIncrement = 1;
		ResultDialog resultDialog;

		int dragX = 0;
		int dragY = 0;
		int startX = 0;
		int startY = 0;
		int pointX = 0;
		int pointY = 0;

		/**
		 * Set by a release and read and cleared in paintComponent.
		 */
		boolean recognizePending;
		private OcrTextReader ocrImage;
		private MainFrame frame;
		private ImageLoader loader;

	}
