/*
 * Gives each test a private temporary work folder holding a copy of every file in
 * stubs/repositories, found relative to the test JVM's working directory. run starts a program's
 * main in a child JVM built from the current java.home and class path, stores its combined output
 * and exit code on the instance, and returns the instance so calls can chain. The file helpers
 * then read what the child left in the folder, and source and target put a server's connection
 * options ahead of a program's own arguments.
 */
package com.ralnoro.metadata.promotion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Runs the programs' main in a child JVM, in a work folder with its own copy of the shipped repositories. */
class Programs {
  /**
   * The work folder is also the child's working directory, so relative names such as pkg.spk and
   * the logs resolve into it.
   */
  final File dir;
  /**
   * Both hold the last run's results and are overwritten by the next run.
   */
  int exitCode;
  String output;

  Programs() throws IOException {
    dir = Files.createTempDirectory("promotion").toFile();
    Path repositories = new File(dir, "repositories").toPath();
    Files.createDirectories(repositories);
    // The folder is new, so Files.copy never meets an existing file; try-with-resources closes the
    // directory stream.
    try (Stream<Path> files = Files.list(new File("stubs/repositories").toPath())) {
      for (Path file : (Iterable<Path>)files::iterator)
        Files.copy(file, repositories.resolve(file.getFileName()));
    }
  }

  /** Runs the program with the arguments; the source server's connection comes first unless noConnection. */
  Programs run(Class program, String... args) throws Exception {
    // The -D option points the child at this folder's copy of the repositories, never at the
    // shared stubs.
    List<String> command = new ArrayList<>(List.of(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"),
        "-Dmetadata.repository.dir=" + new File(dir, "repositories"), program.getName()));
    command.addAll(List.of(args));
    // redirectErrorStream merges stderr into the output the tests search.
    Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
    // The output is read to its end before waitFor, so a child with much output does not block on
    // a full pipe.
    output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    exitCode = process.waitFor();
    return this;
  }

  static String[] source(String... args) {
    return connection("8561", args);
  }

  static String[] target(String... args) {
    return connection("8562", args);
  }

  private static String[] connection(String port, String... args) {
    // Source uses port 8561 and target 8562; the connection options always come first.
    List<String> all = new ArrayList<>(List.of("-host", "localhost", "-port", port, "-user", "alice", "-password", "secret"));
    all.addAll(List.of(args));
    return all.toArray(new String[0]);
  }

  File file(String name) {
    return new File(dir, name);
  }

  String read(String name) throws IOException {
    return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
  }

  /** The newest log file whose name starts with the prefix. */
  String log(String prefix) throws IOException {
    File newest = null;
    // With >=, a tie in modification time goes to the file listed later.
    for (File f : dir.listFiles())
      if (f.getName().startsWith(prefix) && f.getName().endsWith(".log") && (newest == null || f.lastModified() >= newest.lastModified()))
        newest = f;
    return newest == null ? null : read(newest.getName());
  }

  /** The entries of a package, by path, as text. */
  Map<String, String> entries(String packageName) throws IOException {
    Map<String, String> entries = new LinkedHashMap<>();
    // Entries keep zip order in the LinkedHashMap, and each is decoded as UTF-8 text.
    try (ZipFile zip = new ZipFile(file(packageName))) {
      for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
        ZipEntry entry = e.nextElement();
        try (InputStream in = zip.getInputStream(entry)) {
          entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
      }
    }
    return entries;
  }
}
