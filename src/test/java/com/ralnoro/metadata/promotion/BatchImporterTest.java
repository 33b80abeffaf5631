/*
 * Tests the batch importer end to end: each test starts from a package exported from the source
 * repository by BatchExporter, runs BatchImporter or the ImportHandler API against the target, and
 * then reads the target repository's XML file directly to check ids, folders and attributes. The
 * objects, object and folder helpers do all the checking by parsing that file again on each call,
 * so they always see the state after the last run. The field p is shared across a test, which
 * keeps the exported files, the logs and the output of the most recent run together in one
 * directory.
 */
package com.ralnoro.metadata.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.session.SessionContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** BatchImporter's jobs, run through its main with packages exported from the shipped source repository. */
public class BatchImporterTest {
  private static final String SALES_SUMMARY = "/Shared Data/Reports/Sales Summary(Report)";
  private static final String ORION_FORECAST = "/Projects/Orion/Orion Forecast(Report)";

  /**
   * Created fresh before every test, so each test starts with its own directory and repository
   * files and the export from exportPackage.
   */
  private Programs p;

  @Before
  public void exportPackage() throws Exception {
    p = new Programs();
    // The -subprop and -locprop flags are asked for here because a later test reads pkg.subprop
    // and pkg.locprop back from the same directory; a non-zero exit code fails setup and prints
    // p.output as the message.
    assertEquals(p.output, 0, p.run(BatchExporter.class, Programs.source("-package", "pkg.spk", "-objects", SALES_SUMMARY,
        "/Projects/Orion", "-includeDep", "-subprop", "-locprop")).exitCode);
  }

  private Programs importPackage(String... args) throws Exception {
    return p.run(BatchImporter.class, Programs.target(args));
  }

  /** The target repository's objects of a name. */
  private List<Element> objects(String name) throws Exception {
    // The file is parsed again on every call, so the result reflects every import run before it.
    NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new File(p.dir, "repositories/localhost_8562.xml")).getDocumentElement().getElementsByTagName("*");
    List<Element> found = new ArrayList<>();
    // Only elements carrying both a matching Name and an Id attribute count, which leaves out
    // elements that have a Name but no Id.
    for (int i = 0; i < all.getLength(); i++)
      if (name.equals(((Element)all.item(i)).getAttribute("Name")) && ((Element)all.item(i)).hasAttribute("Id"))
        found.add((Element)all.item(i));
    return found;
  }

  private Element object(String name) throws Exception {
    List<Element> found = objects(name);
    // Demands exactly one match, so an import that duplicates an object instead of replacing it
    // fails here with the name as the message.
    assertEquals(name, 1, found.size());
    return found.get(0);
  }

  /** The folder path of a target object, "/A/B". */
  private String folder(Element e) throws Exception {
    // The first Tree descendant in document order is taken as the reference to the parent folder;
    // an element without one is a root and contributes the empty prefix.
    NodeList refs = e.getElementsByTagName("Tree");
    if (refs.getLength() == 0)
      return "";
    String parentId = ((Element)refs.item(0)).getAttribute("ObjRef");
    NodeList all = e.getOwnerDocument().getDocumentElement().getElementsByTagName("Tree");
    // Only Tree elements whose Id equals the reference match. The method then recurses upward:
    // Orion Forecast refers to the Orion folder, Orion refers to Shared Data, and Shared Data has
    // no reference, so the result is "" + "/Shared Data" + "/Orion".
    for (int i = 0; i < all.getLength(); i++)
      if (((Element)all.item(i)).getAttribute("Id").equals(parentId))
        return folder((Element)all.item(i)) + "/" + ((Element)all.item(i)).getAttribute("Name");
    // Returned when the parent id is not found, so a dangling reference shows up as a mismatching
    // path rather than an exception.
    return "?";
  }

  @Test
  public void importsIntoAFolderWithNewIdsAndContentThenUpdatesOnASecondRun() throws Exception {
    assertEquals(p.output, 0, importPackage("-package", "pkg.spk", "-target", "/Shared Data").exitCode);
    Element report = object("Orion Forecast");
    // The prefix shows that the target assigned a new id rather than keeping the source's id.
    assertTrue(report.getAttribute("Id").startsWith("A5TGT001."));
    assertEquals("/Shared Data/Orion", folder(report));
    assertEquals("/Shared Data", folder(object("Sales Summary")));
    assertTrue(report.getAttribute("Content").contains("forecast amount by month"));
    assertTrue(p.log("Import_").contains("/Shared Data/Orion/Orion Forecast"));

    assertEquals(p.output, 0, importPackage("-package", "pkg.spk", "-target", "/Shared Data").exitCode);
    // An unchanged id after the second run shows the report was updated in place rather than
    // created again.
    assertEquals(report.getAttribute("Id"), object("Orion Forecast").getAttribute("Id"));

    // A top-level folder lands in the target folder, and a second run replaces it.
    assertEquals(p.output, 0, p.run(BatchExporter.class, Programs.source("-package", "top.spk", "-objects", "/Shared Data", "-types", "Library")).exitCode);
    // Importing twice, together with object()'s single-match check, shows the replaced folder is
    // not duplicated.
    for (int run = 0; run < 2; run++)
      assertEquals(p.output, 0, importPackage("-package", "top.spk", "-target", "/Projects").exitCode);
    assertEquals("/Projects/Shared Data/Libraries", folder(object("Warehouse")));
  }

  @Test
  public void preservePathsIntoTheRootCreatesTheMissingFolders() throws Exception {
    assertEquals(p.output, 0, importPackage("-package", "pkg.spk", "-target", "/", "-preservePaths").exitCode);
    assertEquals("/Shared Data/Reports", folder(object("Sales Summary")));
    assertEquals("/Projects/Orion", folder(object("Orion Forecast")));
    assertEquals("/Shared Data/Libraries", folder(object("Sales Data")));
  }

  @Test
  public void newOnlySkipsExistingObjectsAndIncludeAclDeploysAccessControls() throws Exception {
    assertEquals(p.output, 0, importPackage("-package", "pkg.spk", "-target", "/Projects", "-includeACL").exitCode);
    Element ace = object("Orion Forecast ACE");
    // The access control entry must point at the target's own identity group id.
    assertEquals("A5TGT001.AH000003", ((Element)ace.getElementsByTagName("IdentityGroup").item(0)).getAttribute("ObjRef"));
    String updated = object("Sales Summary").getAttribute("MetadataUpdated");
    assertEquals(p.output, 0, importPackage("-package", "pkg.spk", "-target", "/Projects", "-newOnly").exitCode);
    assertTrue(p.log("Import_").contains(RB.getStringResource("MetadataImportTree.NoNewObjects.txt")));
    // An unchanged MetadataUpdated value proves that -newOnly left the existing object untouched.
    assertEquals(updated, object("Sales Summary").getAttribute("MetadataUpdated"));
  }

  @Test
  public void anEditedSubstitutionFileAndALocalizationFileAreApplied() throws Exception {
    String subprop = p.read("pkg.subprop").replace("Server=ReportServer1", "Server=ReportServer9");
    Files.write(p.file("edited.subprop").toPath(), subprop.getBytes(StandardCharsets.ISO_8859_1));
    assertEquals(p.output, 0, importPackage("-package", "pkg.spk", "-target", "/Projects", "-subprop", "edited.subprop").exitCode);
    assertEquals("ReportServer9", object("Sales Summary").getAttribute("Server"));

    String locprop = p.read("pkg.locprop").replace("Name=Orion Forecast", "Name=Prevision Orion");
    Files.write(p.file("pkg.locprop").toPath(), locprop.getBytes(StandardCharsets.US_ASCII));
    // The "-localize ." option points at the working directory, where pkg.locprop was just
    // overwritten in place.
    assertEquals(p.output, 0, importPackage("-package", "pkg.spk", "-target", "/Shared Data", "-localize", ".").exitCode);
    assertEquals("/Shared Data/Orion", folder(object("Prevision Orion")));
  }

  @Test
  public void noExecuteChangesNothingAndTypesAndConfigurationPropertiesApply() throws Exception {
    String before = p.read("repositories/localhost_8562.xml");
    assertEquals(p.output, 0, importPackage("-package", "pkg.spk", "-target", "/Projects", "-noexecute").exitCode);
    // The whole file text is compared, so any write at all, even one that changes no values, fails
    // the check.
    assertEquals(before, p.read("repositories/localhost_8562.xml"));

    assertEquals(p.output, 0, importPackage("-package", "pkg.spk", "-target", "/Projects", "-types", "Library",
        "-configProductID", "SalesKit", "-configProductKey", "K1").exitCode);
    // With -types Library, the report must not reach the target.
    assertTrue(objects("Orion Forecast").isEmpty());
    Element library = object("Sales Data");
    assertEquals(2, library.getElementsByTagName("Property").getLength());
    assertEquals("K1", objects("ConfigProductKey").get(0).getAttribute("DefaultValue"));
  }

  @Test
  public void aPackageOlderThan9200ImportsThroughTheUpgradeRules() throws Exception {
    File old = p.file("old.spk");
    // Every entry is copied as UTF-8 text with the version attribute and UsageVersion lowered,
    // producing an older-looking package for the upgrade path.
    try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(p.file("pkg.spk"));
        java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(old))) {
      for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = in.entries(); e.hasMoreElements();) {
        java.util.zip.ZipEntry entry = e.nextElement();
        String text = new String(in.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8)
            .replace("Name=\"version\" Value=\"9400\"", "Name=\"version\" Value=\"9100\"")
            .replace("UsageVersion=\"1000000.0\"", "UsageVersion=\"900000.0\"");
        out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
        out.write(text.getBytes(StandardCharsets.UTF_8));
      }
    }
    assertEquals(p.output, 0, importPackage("-package", "old.spk", "-target", "/Projects").exitCode);
    assertTrue(p.log("Import_").contains("9100"));
    // The upgrade must bring UsageVersion back to the current value.
    assertEquals("1000000.0", object("Orion Forecast").getAttribute("UsageVersion"));
  }

  @Test
  public void namesAnApiCallerChangesAreImportedAndStayInItsList() throws Exception {
    // These properties point the in-process API at the same repository directory and log directory
    // that the batch runs use.
    System.setProperty("metadata.repository.dir", p.file("repositories").getPath());
    System.setProperty("promotion.log.dir", p.dir.getPath());
    SessionContext session = new SessionContext("localhost", 8562, "alice", "secret");
    MdFactory factory = ((OMIServer)session.getUserContext().getAuthServer()).getMdFactory();
    ImportHandler importer = new ImportHandler(factory, (Tree)factory.createObjectStore(null, "test").getObject("A5TGT001.AC000002"), 1, null);
    importer.setSessionContext(session, true);
    // The calls run in order: load the package, load its items, rename, register the substitution,
    // analyse, then import.
    importer.loadExportPackage(p.file("pkg.spk"));
    importer.loadObjectsToImport(false);
    List renamed = new ArrayList();
    for (Object items : importer.getImportItems().values())
      for (Object item : (List)items)
        if ("Sales Summary".equals(((ImportItemInterface)item).getName()))
          renamed.add(item);
    ((ImportItemInterface)renamed.get(0)).rename("Sales Overview");
    // Only the renamed item is passed, so only Sales Summary gets the new name.
    importer.addNameSubstitutions(renamed);
    importer.fireAnalyzeObjects();
    // The test requires bit 8 of the value returned by runImport to be clear.
    assertEquals(0, importer.runImport(1) & 8);
    importer.dispose();
    assertEquals(1, renamed.size());
    assertEquals("/Projects", folder(object("Sales Overview")));
  }

  @Test
  public void aMissingPackageOrTargetFolderIsAnError() throws Exception {
    // A package that does not exist must give exit code 8 and be named in the output.
    assertEquals(8, importPackage("-package", "nothing.spk", "-target", "/Projects").exitCode);
    assertTrue(p.output, p.output.contains("nothing.spk"));
    assertEquals(8, importPackage("-package", "pkg.spk", "-target", "/Nowhere").exitCode);
    assertTrue(p.output, p.output.contains("/Nowhere"));
    // A failed run against an unknown folder must leave the target without the report.
    assertTrue(objects("Orion Forecast").isEmpty());
  }
}
