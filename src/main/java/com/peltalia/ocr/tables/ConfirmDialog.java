/*
 * Dialog with OK and Cancel in a right-aligned row along the bottom that records which action
 * ended it. The constructor builds the buttons and sizes the window to fit. Both buttons and the
 * window close box go through closeWithResult, which stores a result code and then hides and
 * disposes the dialog. Closing the window counts as Cancel. Callers read getResult once the dialog
 * has closed.
 */
package com.peltalia.ocr.tables;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Modal dialog with an OK and a Cancel button.
 *
 */
public class ConfirmDialog
    extends JDialog {

  public static final int RESULT_OK = 0;
  public static final int RESULT_CANCEL = 1;

  public ConfirmDialog(Frame parent, boolean modal) {
    super(parent, modal);
    this.initComponents();
    this.pack();
  }

  /**
   * Returns RESULT_OK until a handler stores another code, so read it only after the dialog has
   * closed.
   */
  public int getResult() {
    return this.result;
  }

  private void initComponents() {
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        onWindowClosing(evt);
      }
    });

    buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));

    okButton = new JButton();
    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onOk(evt);
      }
    });

    buttonPanel.add(okButton);

    cancelButton = new JButton();
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onCancel(evt);
      }
    });

    buttonPanel.add(cancelButton);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  }

  private void onOk(ActionEvent evt) {
    this.closeWithResult(RESULT_OK);
  }

  private void onCancel(ActionEvent evt) {
    this.closeWithResult(RESULT_CANCEL);
  }

  private void onWindowClosing(WindowEvent evt) {
    this.closeWithResult(RESULT_CANCEL);
  }

  /**
   * The code is stored before hiding, so a caller blocked in a modal show sees the final value as
   * soon as that call returns.
   */
  private void closeWithResult(int result) {
    this.result = result;
    this.setVisible(false);
    this.dispose();
  }

  private JPanel buttonPanel;
  private JButton okButton;
  private JButton cancelButton;

  private int result = RESULT_OK;

  public static void main(String[] args) {
    // Shows the dialog on its own, parented to a new frame that is never made visible.
    new ConfirmDialog(new JFrame(), true).show();
  }

}
