/*
 * Drives the Visual OCR windows with synthetic mouse and window events on the event thread and
 * reads what they show: the frame title as the mouse moves, the result dialog after a drag or a
 * right click, and ConfirmDialog's result. Helpers search the live window tree, so every window is
 * disposed after each test.
 */
package com.peltalia.ocr.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs on a real display: the README's command starts one with xvfb-run. */
public class VisualOcrTest {

  /**
   * MouseEvent's class initializer takes the toolkit lock. Run here, before any window, it cannot
   * deadlock with the toolkit thread that makes the first crossing event of a new window.
   */
  @BeforeClass
  public static void initializeMouseEvent() {
    MouseEvent.getMouseModifiersText(0);
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void disposeWindows() throws Exception {
    // invokeAndWait runs the disposal on the event thread and returns only once it has finished.
    SwingUtilities.invokeAndWait(() -> {
      for (Window window : Window.getWindows()) {
        window.dispose();
      }
    });
  }

  private ImageSource source(BufferedImage image, int dpi) throws Exception {
    return new ImageSource(Drawings.png(folder.newFile(), image, dpi).getPath());
  }

  private static MainFrame shownFrame() {
    for (Frame frame : Frame.getFrames()) {
      // Only a showing frame counts, since getFrames may still list disposed frames from earlier
      // tests.
      if (frame instanceof MainFrame && frame.isShowing()) {
        return (MainFrame) frame;
      }
    }
    throw new AssertionError("no Visual OCR frame is showing");
  }

  private static <T extends Component> T find(Container root, Class<T> type) {
    return find(root, type, "");
  }

  /** The first component of the type under root, a button only with the given text. */
  private static <T extends Component> T find(Container root, Class<T> type, String text) {
    // Depth-first: a child is tested before its own subtree, and null comes back when nothing
    // under root matches.
    for (Component child : root.getComponents()) {
      // With the empty text of the two-argument find, a button type matches only a button with an
      // empty label; other components ignore text.
      if (type.isInstance(child)
          && (!(child instanceof AbstractButton) || ((AbstractButton) child).getText().equals(text))) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        T found = find((Container) child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void mouse(Component target, int id, int x, int y, int button) throws Exception {
    // Events go straight to the target through dispatchEvent, with click count 1 and no modifiers,
    // so no real pointer is needed; invokeAndWait finishes each before the next.
    SwingUtilities.invokeAndWait(() -> target.dispatchEvent(
        new MouseEvent(target, id, System.currentTimeMillis(), 0, x, y, 1, false, button)));
  }

  /** Presses at the top left corner, drags to the bottom right one and releases. */
  private static String select(Component label, int x, int y, int x2, int y2) throws Exception {
    mouse(label, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1);
    mouse(label, MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.NOBUTTON);
    mouse(label, MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1);
    return shownResult();
  }

  private static String shownResult() throws Exception {
    // Polls up to 100 times at 100 ms, about ten seconds, because the dialog need not be showing
    // yet when the release event returns.
    for (int i = 0; i < 100; i++) {
      for (Window window : Window.getWindows()) {
        if (window instanceof ResultDialog && window.isShowing()) {
          assertEquals("Result of recognition", ((ResultDialog) window).getTitle());
          String text = find((ResultDialog) window, JLabel.class).getText();
          // Disposing the dialog here keeps the next lookup from finding it again.
          SwingUtilities.invokeAndWait(window::dispose);
          return text;
        }
      }
      Thread.sleep(100);
    }
    fail("no result dialog");
    return null;
  }

  @Test
  public void visualOcrReadsTheSelectionAndShowsTheImageProperties() throws Exception {
    new JOCR().visiOCR(source(Drawings.text(56, "Hello World", "ABC 123 jump"), 300), true);
    MainFrame frame = shownFrame();
    ImageSelectionLabel label = find(frame, ImageSelectionLabel.class);

    mouse(label, MouseEvent.MOUSE_MOVED, 5, 7, MouseEvent.NOBUTTON);
    // The title shows the pointer position and the pixel under it; (5, 7) lies in white
    // background.
    assertEquals("Visual OCR   X=5, Y=7    R= 255  G= 255  B=255", frame.getTitle());

    // The drag from (0,100) to (699,199) covers the second text band, and the dialog reports width
    // 699 and height 99, the differences of the corners.
    String text = select(label, 0, Drawings.LINE, Drawings.WIDTH - 1, 2 * Drawings.LINE - 1);
    assertTrue(text, text.contains("Width:699<li>Height:99"));
    assertTrue(text, text.endsWith("<font size = +1>ABC 123 jump<br>"));
    // Dragging past the image's edge gives the same text.
    text = select(label, 0, Drawings.LINE, Drawings.WIDTH + 50, 2 * Drawings.LINE + 50);
    assertTrue(text, text.endsWith("<font size = +1>ABC 123 jump<br>"));

    // A right-button press and release without a drag opens the image properties.
    mouse(label, MouseEvent.MOUSE_PRESSED, 10, 10, MouseEvent.BUTTON3);
    mouse(label, MouseEvent.MOUSE_RELEASED, 10, 10, MouseEvent.BUTTON3);
    String properties = shownResult();
    assertTrue(properties, properties.contains("Width in pixels:   700"));
    assertTrue(properties, properties.contains("Height in pixels:  200"));
    assertTrue(properties, properties.contains("Bits per pixel:     24"));
    // Drawings uses TYPE_INT_RGB, hence 24 bits per pixel, and the file states 300 dpi.
    assertTrue(properties, properties.contains("Resoluton:         300x300dpi"));

    SwingUtilities.invokeAndWait(
        () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    assertFalse(frame.isDisplayable());
  }

  @Test
  public void barcodeFinderReadsTheSelectionAsCode39() throws Exception {
    ImageSource source = source(Drawings.barcode("*CODE-39*"), 0);
    // The selection is read as Code 39, with BARCODE_RIGT_LEFT passed as well.
    new JOCR().visiFindBarcode(source, true, JOCR.CODE_39, JOCR.BARCODE_RIGT_LEFT);
    ImageSelectionLabel label = find(shownFrame(), ImageSelectionLabel.class);
    String text = select(label, 0, Drawings.LINE, Drawings.WIDTH - 1, 2 * Drawings.LINE - 1);
    assertTrue(text, text.endsWith("*CODE-39*<br>"));
  }

  @Test
  public void confirmDialogGivesOkOnlyAfterOk() throws Exception {
    for (String button : new String[] {"OK", "Cancel"}) {
      ConfirmDialog dialog = new ConfirmDialog(new JFrame(), false);
      // Showing the dialog and clicking its button in one event-thread task lets the checks after
      // it see the finished state.
      SwingUtilities.invokeAndWait(() -> {
        dialog.setVisible(true);
        find(dialog, AbstractButton.class, button).doClick();
      });
      assertFalse(dialog.isVisible());
      assertEquals(button.equals("OK") ? ConfirmDialog.RESULT_OK : ConfirmDialog.RESULT_CANCEL,
          dialog.getResult());
    }
    ConfirmDialog closed = new ConfirmDialog(new JFrame(), false);
    SwingUtilities.invokeAndWait(() -> {
      closed.setVisible(true);
      // Closing the window without either button counts as Cancel.
      closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
    });
    assertEquals(ConfirmDialog.RESULT_CANCEL, closed.getResult());
  }
}
