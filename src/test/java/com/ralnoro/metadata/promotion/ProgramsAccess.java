package com.ralnoro.metadata.promotion;

import java.io.File;

/** The Programs helper for the tests of other packages. */
public class ProgramsAccess {
  /**
   * Lets tests in other packages reach the package-private helper.
   */
  private final Programs _programs;

  public ProgramsAccess() throws Exception {
    _programs = new Programs();
  }

  public File dir() {
    return _programs.dir;
  }

  /** Runs the program on the source server. */
  public int run(Class program, String... args) throws Exception {
    // The source connection goes in front of the arguments; only the exit code is returned.
    return _programs.run(program, Programs.source(args)).exitCode;
  }

  /** Runs the program on the target server. */
  public int runOnTarget(Class program, String... args) throws Exception {
    return _programs.run(program, Programs.target(args)).exitCode;
  }

  public String read(String name) throws Exception {
    return _programs.read(name);
  }

  /** The objects that a package's DeployMap lists. */
  public String objects(String packageName) throws Exception {
    String xml = _programs.entries(packageName).get("MetadataExport.xml");
    // Same rule as BatchExporterTest: the last <Objects> block, without its closing tag.
    return xml.substring(xml.lastIndexOf("<Objects>"), xml.lastIndexOf("</Objects>"));
  }
}
