package com.ralnoro.metadata.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The three programs' help and invalid-option paths, run through their main in a child JVM. */
public class DriverHelpTest {

  /** Runs main in a child JVM; returns the exit code followed by the output. */
  static String[] run(Class program, String... args) throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    String[] command = new String[args.length + 4];
    command[0] = java;
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = program.getName();
    System.arraycopy(args, 0, command, 4, args.length);
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return new String[] { String.valueOf(process.waitFor()), output };
  }

  @Test
  public void exporterPrintsHelpWithoutHiddenOptions() throws Exception {
    String[] noArgs = run(BatchExporter.class);
    assertEquals("0", noArgs[0]);
    assertTrue(noArgs[1], noArgs[1].contains("-objects"));
    assertTrue(noArgs[1], noArgs[1].contains("-includeDep"));
    assertFalse(noArgs[1], noArgs[1].contains("-locprop"));
    assertFalse(noArgs[1], noArgs[1].contains("-install"));
    assertEquals(noArgs[1], run(BatchExporter.class, "-help")[1]);
  }

  @Test
  public void importerPrintsHelpWithoutHiddenOptions() throws Exception {
    String[] help = run(BatchImporter.class, "-help");
    assertEquals("0", help[0]);
    assertTrue(help[1], help[1].contains("-target"));
    assertTrue(help[1], help[1].contains("-preservePaths"));
    assertFalse(help[1], help[1].contains("-configProductID"));
    assertFalse(help[1], help[1].contains("-multiLocale"));
    assertEquals(help[1], run(BatchImporter.class)[1]);
  }

  @Test
  public void copierPrintsHelpWithoutArgumentsOrWithOneOfObjectsAndTarget() throws Exception {
    String[] help = run(BatchCopier.class);
    assertEquals("0", help[0]);
    assertTrue(help[1], help[1].contains("-target"));
    assertFalse(help[1], help[1].contains("-debug"));
    assertEquals(help[1], run(BatchCopier.class, "-help")[1]);
    assertEquals(help[1], run(BatchCopier.class, "/One/Object")[1]);
  }

  @Test
  public void unknownOptionGivesInvalidOptionsAndExitCode8() throws Exception {
    String message = RB.getStringResource("BatchExporter.InvalidOptions.log");
    String[] exporter = run(BatchExporter.class, "-bogus", "-package", "p", "-objects", "/A");
    assertEquals("8", exporter[0]);
    assertTrue(exporter[1], exporter[1].contains(message));
    assertTrue(exporter[1], exporter[1].contains("bogus"));
    assertEquals("8", run(BatchImporter.class, "-bogus")[0]);
    assertEquals("8", run(BatchCopier.class, "-bogus", "/A", "/B")[0]);
  }
}
