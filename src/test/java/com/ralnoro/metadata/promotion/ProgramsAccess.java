package com.ralnoro.metadata.promotion;

import java.io.File;

/** The Programs helper for the tests of other packages, on the source server. */
public class ProgramsAccess {
  private final Programs _programs;

  public ProgramsAccess() throws Exception {
    _programs = new Programs();
  }

  public File dir() {
    return _programs.dir;
  }

  public int run(Class program, String... args) throws Exception {
    return _programs.run(program, Programs.source(args)).exitCode;
  }

  /** The objects that a package's DeployMap lists. */
  public String objects(String packageName) throws Exception {
    String xml = _programs.entries(packageName).get("MetadataExport.xml");
    return xml.substring(xml.lastIndexOf("<Objects>"), xml.lastIndexOf("</Objects>"));
  }
}
