/*
 * Opens the console in this JVM on a fresh work folder, signed in to the source server, then shows
 * ExportWizard on a folder and drives it from the test thread with the Gui helpers. One test
 * finishes the wizard and compares its package's object list with a batch export of the same
 * folder; the other checks that Back keeps the file name, that an empty selection is refused, and
 * that Cancel writes nothing.
 */
package com.ralnoro.metadata.promotion.visuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.promotion.BatchExporter;
import com.ralnoro.metadata.promotion.ProgramsAccess;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.Workspace;

import java.awt.Window;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** The Export wizard, opened on a folder as the console opens it, driven page by page under a display. */
public class ExportWizardTest {
  private ProgramsAccess p;

  private Window open(String folderId) throws Exception {
    p = new ProgramsAccess();
    Gui.console(p.dir(), 8561);
    Tree folder = (Tree)Workspace.getMdFactory().createObjectStore(null, "test").getObject(folderId);
    // invokeLater shows the wizard on the event thread without holding up the test thread;
    // windowWith then waits for the first page, the one with a Filter... button.
    SwingUtilities.invokeLater(() -> new ExportWizard(folder, Factory.getInstance().getTypesSupported(), null).show());
    return Gui.windowWith("Filter...");
  }

  @Test
  public void runsFromTheFilePageToFinishAndWritesTheSamePackageAsTheBatchExport() throws Exception {
    Window wizard = open("A5SRC001.AC000004");
    JTextComponent file = Gui.find(wizard, JTextComponent.class);
    SwingUtilities.invokeAndWait(() -> file.setText(new File(p.dir(), "wizard.spk").getPath()));
    // The first showing check box is ticked; the batch export it is compared with runs with
    // -includeDep.
    Gui.click(wizard, Gui.find(wizard, JCheckBox.class).getText());
    Gui.click(wizard, "Next >");
    Gui.click(wizard, "Next >");
    // The selection page is left once its Clear All button no longer shows.
    Gui.waitFor(() -> Gui.button(wizard, "Clear All") == null);
    Gui.click(wizard, "Next >");
    Gui.click(wizard, "Finish");
    Gui.waitFor(() -> !wizard.isShowing());

    p.run(BatchExporter.class, "-package", "batch.spk", "-objects", "/Projects", "-includeDep");
    String fromWizard = p.objects("wizard.spk");
    assertTrue(fromWizard.contains("Orion Forecast"));
    assertTrue("a dependency", fromWizard.contains("Sales Data"));
    // TLObjN values are stripped from both lists, so only those numbers may differ between the two
    // exports.
    assertEquals(p.objects("batch.spk").replaceAll("TLObjN=\"\\d+\"", ""), fromWizard.replaceAll("TLObjN=\"\\d+\"", ""));
  }

  @Test
  public void backKeepsTheFileNothingCheckedIsRefusedAndCancelWritesNothing() throws Exception {
    Window wizard = open("A5SRC001.AC000001");
    JTextComponent file = Gui.find(wizard, JTextComponent.class);
    String path = new File(p.dir(), "cancelled.spk").getPath();
    SwingUtilities.invokeAndWait(() -> file.setText(path));
    Gui.click(wizard, "Next >");
    Gui.click(wizard, "< Back");
    assertEquals(path, Gui.find(wizard, JTextComponent.class).getText());
    Gui.click(wizard, "Next >");
    Gui.click(wizard, "Clear All");
    Gui.click(wizard, "Next >");
    // Going on with nothing checked opens a separate message window instead of the next page.
    Window message = Gui.windowWith("OK");
    assertFalse(message == wizard);
    Gui.click(message, "OK");
    Gui.click(wizard, "Cancel");
    Gui.waitFor(() -> !wizard.isShowing());
    // The file name was set, yet Cancel left no package behind.
    assertFalse(new File(path).exists());
  }
}
