/*
 * Tests the copy job by running BatchCopier's main in a child JVM over a fresh copy of the shipped
 * repositories, then counts names in the source repository file the child rewrote. Another test
 * drives BatchExporter, BatchImporter and BatchCopier as objects in this JVM, after pointing the
 * repository and log folder properties at the work folder. A third builds command lines from an
 * export handler and an import handler and runs each back through its program's main. Every test
 * makes its own Programs, so one test's copies never reach another's repository.
 */
package com.ralnoro.metadata.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.FolderInterface;
import com.ralnoro.metadata.logical.LogicalFolder;
import com.ralnoro.metadata.logical.SimpleLogicalObject;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** BatchCopier's jobs through its main, and the three drivers as a Java API. */
public class BatchCopierTest {
  /**
   * The source path carries the type in parentheses, while the repository stores the plain name,
   * as the Name="Sales Summary" checks show.
   */
  private static final String SALES_SUMMARY = "/Shared Data/Reports/Sales Summary(Report)";

  /**
   * Each test sets this, so source() reads the repository of that test's own work folder.
   */
  private Programs p;

  private String source() throws Exception {
    // Programs.run passes -Dmetadata.repository.dir to the child, so the copy it makes is written
    // to this file in the work folder.
    return p.read("repositories/localhost_8561.xml");
  }

  /**
   * Copies an object with -objects and -target, then a folder with bare paths, where the last path
   * is the target, then the object again into a folder that already holds it.
   */
  @Test
  public void copiesAnObjectAndAFolderInBothFormsAndRenamesASecondCopy() throws Exception {
    p = new Programs();
    assertEquals(p.output, 0, p.run(BatchCopier.class, Programs.source("-objects", SALES_SUMMARY, "-target", "/Projects")).exitCode);
    assertEquals(p.output, 0, p.run(BatchCopier.class, Programs.source("/Shared Data/Libraries", "/Projects")).exitCode);
    String repository = source();
    // With limit -1 the trailing empty piece is kept, so pieces minus one counts the occurrences:
    // "a X b X" split on X gives 3 pieces, so 2 hits, here the original and its copy.
    assertEquals(2, repository.split("Name=\"Sales Summary\"", -1).length - 1);
    assertTrue(repository.contains("Name=\"Libraries\""));
    // The library and the report's text each count twice, the original plus the copy that one of
    // the two runs made.
    assertEquals(2, repository.split("Name=\"Warehouse\"", -1).length - 1);
    assertEquals(2, repository.split("sum amount by region month", -1).length - 1);
    // The child runs with the work folder as its directory, so CopyPaste.log lands there.
    assertTrue(p.read("CopyPaste.log").contains("Libraries"));

    // The name is taken in /Projects by now, so this third copy is stored under a "Copy of "
    // prefix rather than as a third "Sales Summary".
    assertEquals(p.output, 0, p.run(BatchCopier.class, Programs.source(SALES_SUMMARY, "/Projects")).exitCode);
    assertTrue(source().contains("Name=\"Copy of Sales Summary\""));
  }

  /**
   * Exit code 8 marks a refused copy, and the message names what was wrong.
   */
  @Test
  public void copyingWithoutATargetOrIntoAMissingOrClosedFolderFails() throws Exception {
    p = new Programs().run(BatchCopier.class, Programs.source("-objects", SALES_SUMMARY));
    assertEquals(8, p.exitCode);
    assertTrue(p.output, p.output.contains("target"));
    assertEquals(8, p.run(BatchCopier.class, Programs.source(SALES_SUMMARY, "/Nowhere")).exitCode);
    assertTrue(p.output, p.output.contains("/Nowhere"));
    // Archive exists but refuses the copy; the Java API test below shows
    // hasTargetFolderPermissions returning false for it.
    assertEquals(8, p.run(BatchCopier.class, Programs.source(SALES_SUMMARY, "/Archive")).exitCode);
    assertTrue(p.output, p.output.contains("Archive"));
    // None of the three failed runs added a copy.
    assertEquals(1, source().split("Name=\"Sales Summary\"", -1).length - 1);
  }

  @Test
  public void theDriversWorkAsAJavaApi() throws Exception {
    p = new Programs();
    // The drivers run in this JVM here, so these properties, rather than a child's -D options,
    // send them to this test's repositories and log folder.
    System.setProperty("metadata.repository.dir", p.file("repositories").getPath());
    System.setProperty("promotion.log.dir", p.dir.getPath());
    String pkg = p.file("orion.spk").getPath();

    BatchExporter exporter = new BatchExporter("localhost", "8561", "alice", "secret");
    exporter.setObjectPaths(new String[] { "/Projects/Orion" });
    exporter.setPackageFileName(pkg);
    exporter.setIncludeDependencies(true);
    // Only Reports pass the filter, yet setIncludeDependencies(true) still brings in the library a
    // report reads, as the DataLibrary check below shows.
    exporter.addFilter(new ObjectTypeFilter(new TypeInterface[] { Factory.getInstance().getTypeInterface("Report") }));
    // exportPackage returns the same codes as the program's exit code, 0 on success.
    assertEquals(0, exporter.exportPackage());

    BatchImporter importer = new BatchImporter("localhost", "8562", "alice", "secret");
    // Imports into the target server, whose repository is the 8562 file, as the last test reads
    // it.
    assertEquals(0, importer.importPackage(pkg, "/Projects"));
    // getObjectsImported maps each object to a type name, so the checks look at its values.
    assertTrue(importer.getObjectsImported().containsValue("Document"));
    assertTrue("a dependency", importer.getObjectsImported().containsValue("DataLibrary"));
    // Three items arrive: the Report types under /Projects/Orion and the library they depend on.
    assertEquals(3, importer.getImportSummary().getTotalImportedItemsCount());
    BatchImporter again = new BatchImporter("localhost", "8562", "alice", "secret");
    // The same package goes into another folder, given this time as a PathUrl instead of a string,
    // and brings the same three objects.
    assertEquals(0, again.importPackage(pkg, PathUrl.newPathUrlFromAbsolutePath(null, "/Shared Data")));
    assertEquals(3, again.getObjectsImported().size());

    SessionContext session = new SessionContext("localhost", 8561, "alice", "secret");
    BatchCopier copier = new BatchCopier(session);
    // copy() takes the objects; nothing reaches the repository until paste() is called with a
    // folder.
    copier.copy(new SimpleLogicalObjectInterface[] {
      new SimpleLogicalObject("Sales Summary", "A5SRC001.AE000001", Factory.getInstance().getTypeInterface("Report")) });
    FolderInterface projects = new LogicalFolder("Projects", "A5SRC001.AC000004", Factory.getInstance().getTypeInterface("Folder"), false);
    // Projects allows the paste and Archive refuses it, the same rule behind the exit code 8 in
    // the test above.
    assertTrue(copier.hasTargetFolderPermissions(projects));
    assertFalse(copier.hasTargetFolderPermissions(
        new LogicalFolder("Archive", "A5SRC001.AC000007", Factory.getInstance().getTypeInterface("Folder"), false)));
    assertEquals(0, copier.paste(projects));
    // The object copied as a "Report" is reported back under the type name "Document".
    assertEquals("Document", copier.getObjectsPasted().values().iterator().next());
  }

  /**
   * Exports and imports through the handlers and profile files, takes the generated command line
   * of each, and checks that main accepts it and does the same job.
   */
  @Test
  public void generatedBatchCommandsRunThroughMain() throws Exception {
    p = new Programs();
    System.setProperty("metadata.repository.dir", p.file("repositories").getPath());
    System.setProperty("promotion.log.dir", p.dir.getPath());
    // Each profile file holds host, port, user and password lines; one serves the source, the
    // other the target, matching Programs.source and Programs.target.
    Files.write(p.file("src.swa").toPath(), "host=localhost\nport=8561\nuser=alice\npassword=secret\n".getBytes(StandardCharsets.US_ASCII));
    Files.write(p.file("tgt.swa").toPath(), "host=localhost\nport=8562\nuser=alice\npassword=secret\n".getBytes(StandardCharsets.US_ASCII));

    SessionContext session = new SessionContext("localhost", 8561, "alice", "secret");
    // The handlers need the MdFactory behind the session, reached through its auth server cast to
    // OMIServer.
    MdFactory factory = ((OMIServer)session.getUserContext().getAuthServer()).getMdFactory();
    SimpleLogicalObjectInterface[] orion = {
      new LogicalFolder("Orion", "A5SRC001.AC000005", Factory.getInstance().getTypeInterface("Folder"), false) };
    ExportHandler export = new ExportHandler(factory, orion, 0, null);
    // Profile, session, export file and the loaded objects are all set before
    // generateBatchCommand, since the command is built from the handler's state.
    export.setProfileName(p.file("src.swa").getPath());
    export.setSessionContext(session, true);
    export.setExportFile(p.file("gui.spk"));
    export.loadObjectsToExport(orion, null);
    String exportCommand = BatchExporter.generateBatchCommand(export);
    // The handler is disposed once its command is taken; from here on only the command line does
    // the export.
    export.dispose();
    assertTrue(exportCommand, exportCommand.startsWith("ExportPackage "));
    assertEquals(p.output, 0, p.run(BatchExporter.class, arguments(exportCommand)).exitCode);
    // The object list in the package's MetadataExport.xml must name the report under Orion.
    assertTrue(p.entries("gui.spk").get("MetadataExport.xml").contains("Name=\"Orion Forecast\""));

    SessionContext target = new SessionContext("localhost", 8562, "alice", "secret");
    MdFactory targetFactory = ((OMIServer)target.getUserContext().getAuthServer()).getMdFactory();
    // The target folder is looked up by id in the target repository, through an object store
    // opened on the target factory.
    Tree projects = (Tree)targetFactory.createObjectStore(null, "test").getObject("A5TGT001.AC000002");
    ImportHandler importer = new ImportHandler(targetFactory, projects, 1, null);
    importer.setProfileName(p.file("tgt.swa").getPath());
    importer.setSessionContext(target, true);
    importer.loadExportPackage(p.file("gui.spk"));
    importer.loadObjectsToImport(false);
    String importCommand = BatchImporter.generateBatchCommand(importer);
    importer.dispose();
    assertTrue(importCommand, importCommand.startsWith("ImportPackage "));
    assertEquals(p.output, 0, p.run(BatchImporter.class, arguments(importCommand)).exitCode);
    // The child wrote its import to the target repository file, so the object shows up there.
    assertTrue(p.read("repositories/localhost_8562.xml").contains("Name=\"Orion Forecast\""));
  }

  /** The arguments of a generated command line, after the program name. */
  private static String[] arguments(String command) {
    // Splits the command the way a shell would split simple quoting, without the quotes.
    List<String> args = new ArrayList<>();
    // A token is either a double-quoted run, group 1, or a run of non-spaces, group 2; for
    // ExportPackage -profile "a b.swa" this gives ExportPackage, -profile and a b.swa.
    Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(command);
    while (m.find())
      args.add(m.group(1) != null ? m.group(1) : m.group(2));
    // subList(1, ...) drops the first token, the program name, which the child's main does not
    // take.
    return args.subList(1, args.size()).toArray(new String[0]);
  }
}
