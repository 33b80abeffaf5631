/*
 * Drives Copy, Paste and Paste Special in the console, signed in to the source server, and checks
 * each result by counting text in the source repository file that the console rewrites.
 */
package com.ralnoro.metadata.promotion.visuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.promotion.ProgramsAccess;
import com.ralnoro.workspace.Workspace;

import java.awt.Window;


import org.junit.Test;

/** Copy, Paste and Paste Special from the console, on the source server. */
public class PasteTest {
  private ProgramsAccess p;

  private int count(String text) throws Exception {
    // Counts with split and limit -1, pieces minus one, as BatchCopierTest does.
    return p.read("repositories/localhost_8561.xml").split(text, -1).length - 1;
  }

  private void openConsole() throws Exception {
    p = new ProgramsAccess();
    Gui.console(p.dir(), 8561);
  }

  @Test
  public void pastesCopiesWithTheirContentRenamesASecondPasteAndRefusesADeniedFolder() throws Exception {
    openConsole();
    // Console rows show the name followed by the type in parentheses.
    Gui.selectInConsole("Sales Summary (Report)", "Warehouse (Library)");
    Gui.click(Workspace.getWorkspace(), "Copy");
    Gui.selectInConsole("Empty");
    Gui.click(Workspace.getWorkspace(), "Paste");
    // The paste may end after the click returns, so the count is polled until it reaches 2.
    Gui.waitFor(() -> count("Name=\"Sales Summary\"") == 2);
    assertEquals(2, count("sum amount by region month"));
    assertEquals(2, count("Name=\"Warehouse\""));

    Gui.selectInConsole("Empty");
    Gui.click(Workspace.getWorkspace(), "Paste");
    // The name is taken in Empty by now, so this second paste is stored as "Copy of Sales
    // Summary".
    Gui.waitFor(() -> count("Name=\"Copy of Sales Summary\"") == 1);

    Gui.selectInConsole("Archive");
    Gui.click(Workspace.getWorkspace(), "Paste");
    // Archive refuses the paste with a message; once it is dismissed, the count of copies is
    // unchanged.
    Window refused = Gui.windowWith("OK");
    Gui.click(refused, "OK");
    assertEquals(1, count("Name=\"Copy of Sales Summary\""));
  }

  @Test
  public void pasteSpecialRemapsTheLibraryAndRefusesAnEmptySelection() throws Exception {
    openConsole();
    Gui.selectInConsole("Sales Summary (Report)");
    Gui.click(Workspace.getWorkspace(), "Copy");
    Gui.selectInConsole("Orion");
    Gui.click(Workspace.getWorkspace(), "Paste Special...");
    Window wizard = Gui.windowWith("Clear All");
    // Clear All and then Next is refused with a message, so everything is selected again before
    // going on.
    Gui.click(wizard, "Clear All");
    Gui.click(wizard, "Next >");
    Gui.click(Gui.windowWith("OK"), "OK");
    Gui.click(wizard, "Select All");
    Gui.click(wizard, "Next >");
    Gui.waitFor(() -> Gui.button(wizard, "Clear All") == null);
    Gui.click(wizard, "Next >");

    // On the connection page the first row's target is changed to the Warehouse library.
    Gui.chooseTarget(wizard, "Warehouse");
    Gui.runToFinish(wizard);

    String repository = p.read("repositories/localhost_8561.xml");
    // The pasted copy is expected to be the last Sales Summary in the file, and its text runs to
    // the next </Document>.
    int pasted = repository.lastIndexOf("Name=\"Sales Summary\"");
    String copy = repository.substring(pasted, repository.indexOf("</Document>", pasted));
    // These ids are the Orion folder's, as BatchCopierTest uses it, and WAREHOUSE's in
    // BatchExporterTest, so the copy sits in Orion and reads Warehouse.
    assertTrue(copy, copy.contains("<Tree ObjRef=\"A5SRC001.AC000005\"/>"));
    assertTrue(copy, copy.contains("<DataLibrary ObjRef=\"A5SRC001.AD000002\"/>"));
  }
}
