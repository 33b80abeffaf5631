/*
 * Runs BatchExporter's main in a child JVM against the source server and inspects the package it
 * writes, a zip read back through Programs.entries. Most checks look for object ids in the
 * DeployMap, the text between the last <Objects> and the last </Objects> of MetadataExport.xml.
 * Within one test a single Programs serves every export, so each export overwrites pkg.spk in the
 * same work folder.
 */
package com.ralnoro.metadata.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** BatchExporter's jobs, run through its main against the shipped source repository. */
public class BatchExporterTest {
  /**
   * Ids of objects in the shipped source repository, looked for in an export's object list.
   */
  private static final String SALES_SUMMARY = "A5SRC001.AE000001";
  private static final String INVENTORY = "A5SRC001.AE000002";
  private static final String ORION_FORECAST = "A5SRC001.AE000003";
  private static final String SALES_DATA = "A5SRC001.AD000001";
  private static final String WAREHOUSE = "A5SRC001.AD000002";
  private static final String EMPTY_FOLDER = "A5SRC001.AC000006";

  private Programs p;

  /** Exports into pkg.spk and returns the objects that its MetadataExport.xml lists in the DeployMap. */
  private String export(String... args) throws Exception {
    // JUnit builds a new instance for each test method, so p starts null in every test and is then
    // reused by that test's later exports.
    p = p == null ? new Programs() : p;
    // Puts -package pkg.spk ahead of the caller's options: export("-objects", "/") runs with
    // -package pkg.spk -objects /, after the connection options that source adds.
    String[] all = new String[args.length + 2];
    all[0] = "-package";
    all[1] = "pkg.spk";
    System.arraycopy(args, 0, all, 2, args.length);
    assertEquals(p.output, 0, p.run(BatchExporter.class, Programs.source(all)).exitCode);
    return objects(p.entries("pkg.spk").get("MetadataExport.xml"));
  }

  private static String objects(String metadataExport) {
    // Both tags must be present, or lastIndexOf gives -1 and substring throws; the text kept runs
    // from the opening tag up to the closing one.
    return metadataExport.substring(metadataExport.lastIndexOf("<Objects>"), metadataExport.lastIndexOf("</Objects>"));
  }

  @Test
  public void exportsObjectsByPathWithTheirContentConnectionsAndSettings() throws Exception {
    String metadata = export("-objects", "/Shared Data/Reports/Sales Summary(Report)", "/Projects/Orion");
    Map<String, String> entries = p.entries("pkg.spk");
    assertTrue(metadata.contains(SALES_SUMMARY));
    assertTrue(metadata.contains(ORION_FORECAST));
    assertFalse(metadata.contains(INVENTORY));
    // Content entries sit under a folder named by the object's id; the first of them is read and
    // must hold the report's query text.
    assertTrue(entries.get(SALES_SUMMARY + "/" + entries.keySet().stream()
        .filter(k -> k.startsWith(SALES_SUMMARY + "/")).findFirst().get().substring(SALES_SUMMARY.length() + 1))
        .contains("sum amount by region month"));
    // Besides the objects, the package carries its connection mapping, settings and substitution
    // properties.
    assertTrue(entries.get("ConnectionMapping.xml").contains("Name=\"Sales Data\""));
    assertTrue(entries.get("PromotionSettings.properties").contains("PackageFile="));
    assertTrue(entries.get("SubstitutionProperties.subprop").contains("Server=ReportServer1"));
    // p.log picks the newest Export_*.log in the work folder.
    assertTrue(p.log("Export_").contains("/Shared Data/Reports/Sales Summary"));
  }

  @Test
  public void exportsTheWholeRepositoryFromTheRoot() throws Exception {
    String metadata = export("-objects", "/");
    for (String id : new String[] { SALES_SUMMARY, INVENTORY, ORION_FORECAST, SALES_DATA, WAREHOUSE })
      assertTrue(id, metadata.contains(id));
    // The folder holds nothing, so the export leaves it out unless -includeEmptyFolders is given,
    // as the last filter check shows.
    assertFalse("empty folders are pruned", metadata.contains(EMPTY_FOLDER));
  }

  @Test
  public void includeDependenciesAddsTheLibrariesThatReportsRead() throws Exception {
    // Without -includeDep the library that Orion's report reads stays out of the package.
    assertFalse(export("-objects", "/Projects/Orion").contains(SALES_DATA));
    assertTrue(export("-objects", "/Projects/Orion", "-includeDep").contains(SALES_DATA));
  }

  @Test
  public void filtersChangeWhichObjectsGoIn() throws Exception {
    String libraries = export("-objects", "/", "-types", "Library");
    assertTrue(libraries.contains(WAREHOUSE));
    assertFalse(libraries.contains(SALES_SUMMARY));

    // By default a name filter matches within the name, and -includeDesc extends it to
    // descriptions, as the search strings in PromotionRulesTest show.
    String orion = export("-objects", "/", "-name", "orion", "-includeDesc");
    assertTrue(orion.contains(ORION_FORECAST));
    assertFalse(orion.contains(SALES_SUMMARY));
    String startsWithS = export("-objects", "/", "-name", "S", "-nameMatchType", "StartsWith");
    assertTrue(startsWithS.contains(SALES_SUMMARY));
    assertFalse(startsWithS.contains(INVENTORY));

    // With -created the dates test creation time; without it, as in the next export, they test
    // modification time, and -before bounds the range from above.
    String created2024 = export("-objects", "/", "-created", "-since", "01Jan2024");
    assertTrue(created2024.contains(INVENTORY));
    assertFalse(created2024.contains(SALES_SUMMARY));
    String modifiedIn2024 = export("-objects", "/", "-since", "01Jan2024", "-before", "01Jan2025");
    assertTrue(modifiedIn2024.contains(SALES_SUMMARY));
    assertFalse(modifiedIn2024.contains(ORION_FORECAST));

    assertTrue(export("-objects", "/", "-types", "Library", "-includeEmptyFolders").contains(EMPTY_FOLDER));
  }

  @Test
  public void subpropAndLocpropWriteTheExternalFiles() throws Exception {
    // The two external files take the package's base name, pkg, with their own extensions.
    export("-objects", "/Shared Data/Reports/Sales Summary(Report)", "-subprop", "-locprop");
    assertTrue(p.read("pkg.subprop").contains("[/Shared Data/Reports/Sales Summary(Report)]"));
    assertTrue(p.read("pkg.locprop").contains("Desc=Monthly sales by region"));
    assertNotNull(p.entries("pkg.spk").get("LocalizedProperties.locprop"));
  }

  @Test
  public void noExecuteListsTheObjectsAndWritesNoPackage() throws Exception {
    // The log lists what would go in, but no package file is written.
    p = new Programs().run(BatchExporter.class, Programs.source("-package", "pkg.spk", "-objects", "/Projects", "-noexecute"));
    assertEquals(0, p.exitCode);
    assertTrue(p.log("Export_").contains("/Projects/Orion/Orion Forecast"));
    assertFalse(p.file("pkg.spk").exists());
  }

  @Test
  public void aMissingPathWarnsAndAMissingPackageIsAnError() throws Exception {
    // One missing path among found ones gives exit code 4 and a log warning, and the package still
    // holds the objects that were found.
    p = new Programs().run(BatchExporter.class, Programs.source("-package", "pkg.spk", "-objects", "/Nowhere", "/Projects"));
    assertEquals(4, p.exitCode);
    assertTrue(p.log("Export_").contains("/Nowhere"));
    assertTrue(objects(p.entries("pkg.spk").get("MetadataExport.xml")).contains(ORION_FORECAST));

    // Without -package the run fails with exit code 8.
    p.run(BatchExporter.class, Programs.source("-objects", "/Projects"));
    assertEquals(8, p.exitCode);
    assertTrue(p.output, p.output.contains("package"));
  }
}
