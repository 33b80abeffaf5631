/* Stand-in for the outside class com.ralnoro.workspace.OpRequestUI, written from this project's calls. */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs a long operation on a worker thread while the caller waits. Called on the event dispatch
 * thread, the caller waits in a secondary event loop, so the user interface keeps painting; when
 * the operation takes longer than the delay, a progress dialog with the message (and, for
 * executeWithCancel, a Cancel button that interrupts the worker) blocks the owner window until it
 * ends. Called on another thread, the operation simply runs there. The message may be changed from
 * any thread.
 */
public class OpRequestUI {
  private final Window _owner;
  private final String _title;
  private final JLabel _message;
  private int _delay = 500;

  public OpRequestUI(Window owner, String message, String title) {
    _owner = owner;
    _title = title;
    _message = new JLabel(message);
  }

  public void setMessage(final String message) {
    SwingUtilities.invokeLater(() -> _message.setText(message));
  }

  /** The time in milliseconds before the progress dialog appears. */
  public void setDelayBeforeProgressCancelDialog(int delay) {
    _delay = delay;
  }

  /** The progress is shown in a dialog; there is no status bar to show it on, so true throws. */
  public void setProgressShownOnStatusBar(boolean onStatusBar) {
    if (onStatusBar) {
      throw new UnsupportedOperationException("stand-in: the console has no status bar");
    }
  }

  public void setMessagePreferredSize(Dimension size) {
    _message.setPreferredSize(size);
  }

  public void execute(Runnable operation) {
    run(operation, false);
  }

  /** Like execute, with a Cancel button; throws InterruptedException when the user cancelled. */
  public void executeWithCancel(Runnable operation) throws InterruptedException {
    if (run(operation, true)) {
      throw new InterruptedException("cancelled");
    }
  }

  /** Runs the operation and returns whether it was cancelled; its runtime exceptions are rethrown. */
  private boolean run(final Runnable operation, boolean cancellable) {
    if (!EventQueue.isDispatchThread()) {
      operation.run();
      return false;
    }
    final Throwable[] failure = new Throwable[1];
    final boolean[] cancelled = new boolean[1];
    final boolean[] done = new boolean[1];
    final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    JButton cancel = new JButton("Cancel");
    cancel.setVisible(cancellable);
    final JDialog dialog = createDialog(cancel);
    final Thread worker = new Thread(() -> {
      try {
        operation.run();
      }
      catch (Throwable t) {
        failure[0] = t;
      }
      // Posted as an event, so the loop is left only after it has been entered.
      SwingUtilities.invokeLater(() -> {
        done[0] = true;
        dialog.dispose();
        loop.exit();
      });
    }, "OpRequestUI");
    cancel.addActionListener(e -> {
      cancelled[0] = true;
      worker.interrupt();
    });
    Timer timer = new Timer(_delay, e -> {
      if (!done[0]) {
        dialog.setVisible(true);
      }
    });
    timer.setRepeats(false);
    worker.start();
    timer.start();
    loop.enter();
    timer.stop();
    if (failure[0] instanceof RuntimeException) {
      throw (RuntimeException) failure[0];
    }
    if (failure[0] instanceof Error) {
      throw (Error) failure[0];
    }
    return cancelled[0];
  }

  private JDialog createDialog(JButton cancel) {
    JDialog dialog = new JDialog(_owner, _title, Dialog.ModalityType.DOCUMENT_MODAL);
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    JProgressBar bar = new JProgressBar();
    bar.setIndeterminate(true);
    JPanel content = (JPanel) dialog.getContentPane();
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    content.setLayout(new BorderLayout(0, 10));
    content.add(_message, BorderLayout.NORTH);
    content.add(bar, BorderLayout.CENTER);
    if (cancel.isVisible()) {
      JPanel buttons = new JPanel();
      buttons.add(cancel);
      content.add(buttons, BorderLayout.SOUTH);
    }
    dialog.pack();
    dialog.setLocationRelativeTo(_owner);
    return dialog;
  }
}
