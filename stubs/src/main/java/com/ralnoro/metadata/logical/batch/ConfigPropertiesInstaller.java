/* Stand-in for the outside class com.ralnoro.metadata.logical.batch.ConfigPropertiesInstaller, written from this project's calls. */
package com.ralnoro.metadata.logical.batch;

import com.ralnoro.metadata.remote.MdConnection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdServer;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.logging.LoggerInterface;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.Option;

import org.w3c.dom.Element;

/**
 * Adds a product's configuration properties to objects: each object at the paths gets Property
 * objects (in its Properties association) naming the product ID and, when given, the product key.
 */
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

  /** Returns 0, or 4 when an object was not found. */
  public int addProperties(List paths, String productKey) throws Exception {
    int rc = 0;
    MdConnection connection = (MdConnection)_factory;
    MdServer server = connection.getServer();
    MetadataServer metadataServer = new MetadataServer(connection);
    for (Iterator iter = paths.iterator(); iter.hasNext();) {
      String path = (String)iter.next();
      MetadataInterface object = metadataServer.getObjectByPath(PathUrl.newPathUrlFromAbsolutePath(metadataServer, path));
      if (object == null) {
        _logger.log(30000, "Configuration properties: the object " + path + " was not found.", null);
        rc |= 4;
        continue;
      }
      Element e = server.find(object.getIdentifier());
      addProperty(server, e, "ConfigProductID", _productID);
      if (productKey != null)
        addProperty(server, e, "ConfigProductKey", productKey);
      _logger.log(20000, "Configuration properties of " + _productID + " were added to " + path + ".", null);
    }
    server.save();
    return rc;
  }

  private static void addProperty(MdServer server, Element object, String name, String value) throws MdException {
    Element property = server.create("Property", name, object.getAttribute("Id").substring(0, 8));
    property.setAttribute("DefaultValue", value);
    server.addRelated(object, "Properties", property);
  }
}
