/* Stand-in for the outside class com.ralnoro.metadata.logical.batch.ConfigPropertiesInstaller, written from this project's calls. */
package com.ralnoro.metadata.logical.batch;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.logging.LoggerInterface;

import java.util.List;

import org.apache.commons.cli.Option;

/** Adds a product's configuration properties to imported objects. */
public class ConfigPropertiesInstaller {
  private final String _productID;
  private final MdFactory _factory;
  private final LoggerInterface _logger;

  public ConfigPropertiesInstaller(String productID, MdFactory factory, LoggerInterface logger) {
    _productID = productID;
    _factory = factory;
    _logger = logger;
  }

  public static Option getProductIDOption() {
    Option option = new Option("configProductID", true, "Configuration product ID whose properties are added to the imported objects.");
    option.setArgName("id");
    return option;
  }

  public static Option getProductKeyOption() {
    Option option = new Option("configProductKey", true, "Configuration product key used with -configProductID.");
    option.setArgName("key");
    return option;
  }

  public int addProperties(List paths, String productKey) {
    throw new UnsupportedOperationException("stand-in: ConfigPropertiesInstaller.addProperties");
  }
}
