/*
 * Runs each program's main with no arguments, with -help, or with an unknown option, and checks
 * the printed text and the exit codes. Help has to list the public options and leave the hidden
 * ones out, and every route to it has to print exactly the same text.
 */
package com.ralnoro.metadata.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The three programs' help and invalid-option paths, run through their main. */
public class DriverHelpTest {

  @Test
  public void exporterPrintsHelpWithoutHiddenOptions() throws Exception {
    Programs p = new Programs().run(BatchExporter.class);
    assertEquals(0, p.exitCode);
    assertTrue(p.output, p.output.contains("-objects"));
    assertTrue(p.output, p.output.contains("-includeDep"));
    assertFalse(p.output, p.output.contains("-locprop"));
    assertFalse(p.output, p.output.contains("-install"));
    String help = p.output;
    // -help prints the same text as a run with no arguments.
    assertEquals(help, p.run(BatchExporter.class, "-help").output);
  }

  @Test
  public void importerPrintsHelpWithoutHiddenOptions() throws Exception {
    Programs p = new Programs().run(BatchImporter.class, "-help");
    assertEquals(0, p.exitCode);
    assertTrue(p.output, p.output.contains("-target"));
    assertTrue(p.output, p.output.contains("-preservePaths"));
    assertFalse(p.output, p.output.contains("-configProductID"));
    assertFalse(p.output, p.output.contains("-multiLocale"));
    String help = p.output;
    assertEquals(help, p.run(BatchImporter.class).output);
  }

  @Test
  public void copierPrintsHelpWithoutArgumentsOrWithOnePath() throws Exception {
    Programs p = new Programs().run(BatchCopier.class);
    assertEquals(0, p.exitCode);
    assertTrue(p.output, p.output.contains("-target"));
    assertFalse(p.output, p.output.contains("-debug"));
    String help = p.output;
    assertEquals(help, p.run(BatchCopier.class, "-help").output);
    // One path is not enough for a copy, which needs a source and a target, so the copier prints
    // its help instead.
    assertEquals(help, p.run(BatchCopier.class, "/One/Object").output);
  }

  @Test
  public void unknownOptionGivesInvalidOptionsAndExitCode8() throws Exception {
    Programs p = new Programs().run(BatchExporter.class, "-bogus", "-package", "p", "-objects", "/A");
    assertEquals(8, p.exitCode);
    // The expected message comes from the same resource bundle key the program uses, so the check
    // does not hang on its wording.
    assertTrue(p.output, p.output.contains(RB.getStringResource("BatchExporter.InvalidOptions.log")));
    assertTrue(p.output, p.output.contains("bogus"));
    assertEquals(8, p.run(BatchImporter.class, "-bogus").exitCode);
    // Two paths would be a valid copy, yet the unknown option alone gives exit code 8.
    assertEquals(8, p.run(BatchCopier.class, "-bogus", "/A", "/B").exitCode);
  }
}
