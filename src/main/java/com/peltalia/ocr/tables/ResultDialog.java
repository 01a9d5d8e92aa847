/*
 * Dialog titled as a recognition result that shows one text in a label above a single OK button.
 * setResult replaces the label text and repacks, so the window resizes to fit it. Before that the
 * label holds a single space. Releasing a key or the mouse on OK, or closing the window, disposes
 * the dialog, and nothing records how it was closed.
 */
package com.peltalia.ocr.tables;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ResultDialog
    extends JDialog {

  public ResultDialog(Frame parent, boolean modal) {
    super(parent, modal);
    setTitle("Result of recognition");
    initComponents();
    pack();
  }

  /** This method is called from within the constructor to initialize the form. */
  private void initComponents() {
    buttonPanel = new JPanel();
    okButton = new JButton();
    resultLabel = new JLabel();

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeOnWindow(evt);
      }
    });

    okButton.setToolTipText("<li>jj\\nhg");
    okButton.setText("OK");
    // Any key released while the button has focus closes the dialog, including Tab or Shift, since
    // the key is never checked.
    okButton.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        closeOnKey(evt);
      }
    });

    // Closes on mouse release rather than on a button action, so the press is not needed to
    // complete a click.
    okButton.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent evt) {
        closeOnMouse(evt);
      }
    });

    buttonPanel.add(okButton);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    resultLabel.setText(" ");
    getContentPane().add(resultLabel, BorderLayout.CENTER);

  }

  private void closeOnWindow(WindowEvent evt) {
    dispose();
  }

/**
 * Closes the dialog when a key is released on the OK button
 */
  private void closeOnKey(KeyEvent evt) {
    dispose();
  }

  /**
   * Closes the dialog when the mouse is released on the OK button
   */
  private void closeOnMouse(MouseEvent evt) {
    dispose();
  }

  /**
   * Call after construction; pack grows or shrinks the dialog to the new text.
   */
  public void setResult(String result) {
    resultLabel.setText(result);
    pack();
  }

  private JPanel buttonPanel;
  private JButton okButton;
  private JLabel resultLabel;


}
