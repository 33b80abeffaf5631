/*
 * Drives the Swing import wizard against a target server started by Gui.console, using packages
 * exported and partly imported by the batch programs beforehand. The wizard is built and shown on
 * the event thread through invokeLater and is stored in _wizard, which the tests read after the
 * run. Tests find components by type or label, click through the pages, then check the target
 * repository's XML file. open() must run before the page helpers, because it creates p and the
 * packages they use.
 */
package com.ralnoro.metadata.promotion.visuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.promotion.BatchExporter;
import com.ralnoro.metadata.promotion.BatchImporter;
import com.ralnoro.metadata.promotion.ProgramsAccess;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.Workspace;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** The Import wizard with its connection pages, opened on a folder of the target server as the console opens it. */
public class ImportWizardTest {
  private ProgramsAccess p;
  /**
   * Assigned on the event thread inside invokeLater; the tests read it only after windowWith has
   * seen the wizard's first page.
   */
  private ImportWizard _wizard;

  /**
   * Exports /Projects/Orion from the source, puts the libraries of the top-level folder /Shared Data in
   * the target's /Projects, and opens the wizard on /Projects.
   */
  private Window open() throws Exception {
    p = new ProgramsAccess();
    assertEquals(0, p.run(BatchExporter.class, "-package", "orion.spk", "-objects", "/Projects/Orion"));
    assertEquals(0, p.run(BatchExporter.class, "-package", "libraries.spk", "-objects", "/Shared Data", "-types", "Library"));
    // Importing the libraries into /Projects gives the target a Warehouse library that the
    // connection page can map to.
    assertEquals(0, p.runOnTarget(BatchImporter.class, "-package", "libraries.spk", "-target", "/Projects"));
    return openOnProjects();
  }

  /** Starts the console on the target and opens the wizard on /Projects. */
  private Window openOnProjects() throws Exception {
    Gui.console(p.dir(), 8562);
    Tree projects = (Tree)Workspace.getMdFactory().createObjectStore(null, "test").getObject("A5TGT001.AC000002");
    SwingUtilities.invokeLater(() -> {
      _wizard = new ImportWizard(projects, Factory.getInstance().getTypesSupported(), null);
      _wizard.show();
    });
    // Blocks until a window showing that option exists, which is the wizard's first page.
    return Gui.windowWith("Include access controls");
  }

  private void choosePackage(Window wizard, String name) throws Exception {
    JTextComponent file = Gui.find(wizard, JTextComponent.class);
    // The text is set on the event thread and the call waits for it, so the following click sees
    // the new path.
    SwingUtilities.invokeAndWait(() -> file.setText(new File(p.dir(), name).getPath()));
  }

  /** Chooses the package with access controls, and goes past the objects and overview pages. */
  private void toFirstConnectionPage(Window wizard, String name) throws Exception {
    choosePackage(wizard, name);
    Gui.click(wizard, "Include access controls");
    Gui.click(wizard, "Next >");
    Gui.click(wizard, "Next >");
    // Waits until no Clear All button is found before going on to the first connection page.
    Gui.waitFor(() -> Gui.button(wizard, "Clear All") == null);
    Gui.click(wizard, "Next >");
  }

  @Test
  public void importsWithTheLibraryMappedThroughTheSelectorAndTheAccessControls() throws Exception {
    Window wizard = open();
    toFirstConnectionPage(wizard, "orion.spk");

    // Maps the package's library onto the target's Warehouse library.
    Gui.chooseTarget(wizard, "Warehouse");
    Gui.runToFinish(wizard);

    assertTrue(_wizard.objectsWereImported());
    String report = _wizard.getTargetObjectIDs().keySet().stream()
        .filter(id -> "Document".equals(_wizard.getTargetObjectIDs().get(id))).findFirst().get().toString();
    String target = p.read("repositories/localhost_8562.xml");
    // The text is cut from the report's Id attribute to its closing tag, so both checks that
    // follow look only at that report.
    String element = target.substring(target.indexOf("Id=\"" + report + "\""), target.indexOf("</Document>", target.indexOf("Id=\"" + report + "\"")));
    // The prefix is the target's, so the library reference was redirected to Warehouse.
    assertTrue(element, element.contains("<DataLibrary ObjRef=\"A5TGT001.B0000"));
    assertTrue(element, element.contains("<AccessControlEntry ObjRef="));
    assertTrue(target.contains("Name=\"Orion Forecast ACE\""));
  }

  @Test
  public void theSecurityPageShowsWhatUsesTheRowSelectedInItsSortedTable() throws Exception {
    p = new ProgramsAccess();
    assertEquals(0, p.run(BatchExporter.class, "-package", "pkg.spk", "-objects",
        "/Shared Data/Reports/Sales Summary(Report)", "/Projects/Orion/Orion Forecast(Report)"));
    // Without the target's Analysts group, its row comes after the template's row, which sorts first.
    String target = p.read("repositories/localhost_8562.xml").replaceAll("<IdentityGroup Id=\"A5TGT001.AH000003\"[^>]*/>", "");
    Files.write(new File(p.dir(), "repositories/localhost_8562.xml").toPath(), target.getBytes(StandardCharsets.UTF_8));
    Window wizard = openOnProjects();
    toFirstConnectionPage(wizard, "pkg.spk");

    JTable table = Gui.find(wizard, JTable.class);
    // Polls until row 0 is selected, then reads its second column.
    assertEquals("Secure Reports", Gui.waitFor(() -> table.getSelectedRow() == 0 ? table.getValueAt(0, 1) : null));
    JTree usedBy = Gui.find(wizard, JTree.class);
    // Row 1 is the first child under the tree's root.
    assertEquals("Sales Summary", Gui.waitFor(() -> usedBy.getPathForRow(1).getLastPathComponent().toString()));
  }

  @Test
  public void backKeepsTheOptionsANonPackageIsRefusedAndCancelChangesNothing() throws Exception {
    Window wizard = open();
    String before = p.read("repositories/localhost_8562.xml");
    // A substitution file is not a package, so Next raises a dialog that is dismissed with OK.
    choosePackage(wizard, "orion.subprop");
    Gui.click(wizard, "Next >");
    Gui.click(Gui.windowWith("OK"), "OK");
    choosePackage(wizard, "orion.spk");
    Gui.click(wizard, "Include access controls");
    Gui.click(wizard, "Next >");
    // Going back must keep both the checkbox state and the chosen path.
    Gui.click(wizard, "< Back");
    assertTrue(Gui.button(wizard, "Include access controls").isSelected());
    assertTrue(Gui.find(wizard, JTextComponent.class).getText().endsWith("orion.spk"));
    Gui.click(wizard, "Cancel");
    Gui.waitFor(() -> !wizard.isShowing());
    assertFalse(_wizard.objectsWereImported());
    // Cancel must leave the repository text exactly as it was before.
    assertEquals(before, p.read("repositories/localhost_8562.xml"));
  }
}
