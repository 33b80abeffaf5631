/* Stand-in for the outside class com.ralnoro.metadata.logical.batch.BatchDriverOptions, written from this project's calls. */
package com.ralnoro.metadata.logical.batch;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/** The options every batch driver has: help, the connection (or a profile) and debug. */
public class BatchDriverOptions extends Options {
  public BatchDriverOptions() {
    addOption(new Option("help", "Print this help and exit."));
    Option profile = new Option("profile", true, "Connection profile: a properties file NAME.swa with host, port, user and password.");
    profile.setArgName("name");
    addOption(profile);
    addValueOption("host", "Host name of the metadata server.");
    addValueOption("port", "Port of the metadata server.");
    addValueOption("user", "User name for the metadata server.");
    addValueOption("password", "Password for the metadata server.");
    addOption(new Option("debug", "Write debug messages to the log."));
  }

  private void addValueOption(String name, String description) {
    Option option = new Option(name, true, description);
    option.setArgName(name);
    addOption(option);
  }
}
