package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.services.session.SessionContext;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.text.JTextComponent;

/** Starts the console on a work folder's repositories and works the open windows from the test thread. */
class Gui {
  /** Signs the console in to the server at port, on the repositories of dir. */
  static void console(File dir, int port) throws Exception {
    // Set before the console is built, so it sees the repository and log folders of this work
    // folder.
    System.setProperty("metadata.repository.dir", new File(dir, "repositories").getPath());
    System.setProperty("promotion.log.dir", dir.getPath());
    SessionContext session = new SessionContext("localhost", port, "alice", "secret");
    SwingUtilities.invokeAndWait(() -> {
      try {
        new Workspace(session).setVisible(true);
      }
      catch (Exception e) {
        // Runnable cannot throw a checked exception; invokeAndWait passes this on wrapped in an
        // InvocationTargetException.
        throw new IllegalStateException(e);
      }
    });
  }

  /** Selects the rows of the console's tree that show these labels. */
  static void selectInConsole(String... labels) throws Exception {
    // Only rows that are currently visible count, and the whole label must match; a label with no
    // matching row is skipped without failing.
    JTree tree = find(Workspace.getWorkspace(), JTree.class);
    SwingUtilities.invokeAndWait(() -> {
      List<TreePath> paths = new ArrayList<>();
      for (int row = 0; row < tree.getRowCount(); row++)
        for (String label : labels)
          if (tree.getPathForRow(row).getLastPathComponent().toString().equals(label))
            paths.add(tree.getPathForRow(row));
      tree.setSelectionPaths(paths.toArray(new TreePath[0]));
    });
  }

  /** On a connection page, picks the named target of the first row through the object selector. */
  static void chooseTarget(Window wizard, String name) throws Exception {
    JTable table = find(wizard, JTable.class);
    // Starts editing the second column of the first row, which shows the ... button; the wait
    // covers the editor appearing later.
    SwingUtilities.invokeAndWait(() -> table.editCellAt(0, 1));
    AbstractButton choose = waitFor(() -> button(table, "..."));
    // Clicked later on the event thread, so the test thread is not held if the selector stays open
    // inside the click.
    SwingUtilities.invokeLater(choose::doClick);
    Window selector = windowWith("OK");
    JTree folders = find(selector, JTree.class);
    SwingUtilities.invokeAndWait(() -> {
      // If several rows match, the last one stays selected; if none matches, OK is still clicked
      // with whatever is selected.
      for (int row = 0; row < folders.getRowCount(); row++)
        if (folders.getPathForRow(row).getLastPathComponent().toString().equals(name))
          folders.setSelectionRow(row);
    });
    click(selector, "OK");
  }

  /** From the last connection page: Next to the summary, Next to run, then Finish, and waits for the wizard to close. */
  static void runToFinish(Window wizard) throws Exception {
    click(wizard, "Next >");
    click(wizard, "Next >");
    click(wizard, "Finish");
    waitFor(() -> !wizard.isShowing());
  }

  /** Waits until the call, run on the event thread, gives something other than null or false. */
  static <T> T waitFor(Callable<T> call) throws Exception {
    // Polls every 100 ms for up to 20 s. Each poll runs on the event thread, and an exception from
    // the call counts as not yet.
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      List<Object> result = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        try {
          result.add(call.call());
        }
        catch (Exception e) {
          result.add(null);
        }
      });
      if (result.get(0) != null && !Boolean.FALSE.equals(result.get(0)))
        return (T)result.get(0);
      Thread.sleep(100);
    }
    throw new AssertionError("timed out waiting");
  }

  /**
   * Depth first, each parent before its children; button and find return the first match in this
   * order.
   */
  static List<Component> all(Container container) {
    List<Component> list = new ArrayList<>();
    for (Component c : container.getComponents()) {
      list.add(c);
      if (c instanceof Container)
        list.addAll(all((Container)c));
    }
    return list;
  }

  /** The showing window that holds a showing button with the text. */
  static Window windowWith(String buttonText) throws Exception {
    return waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && button(w, buttonText) != null)
          return w;
      return null;
    });
  }

  /**
   * Looks once without waiting; null when no showing button has exactly this text.
   */
  static AbstractButton button(Container container, String text) {
    for (Component c : all(container))
      if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton)c).getText()))
        return (AbstractButton)c;
    return null;
  }

  /** Clicks the button once it shows and is enabled. */
  static void click(Container container, String text) throws Exception {
    AbstractButton button = waitFor(() -> {
      AbstractButton b = button(container, text);
      return b != null && b.isEnabled() ? b : null;
    });
    // The click runs later, so a dialog it opens cannot block the test; the 200 ms pause only
    // gives it time and does not prove it has run.
    SwingUtilities.invokeLater(button::doClick);
    Thread.sleep(200);
  }

  /**
   * Editable text components only, so labels and read-only text are skipped.
   */
  static <T extends Component> T find(Container container, Class<T> type) throws Exception {
    return waitFor(() -> {
      for (Component c : all(container))
        if (type.isInstance(c) && c.isShowing() && (!(c instanceof JTextComponent) || ((JTextComponent)c).isEditable()))
          return type.cast(c);
      return null;
    });
  }
}
