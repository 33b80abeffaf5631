/*
 * Stand-in for the outside smart objects (MetadataInterface) of the metadata server service,
 * written from this project's calls. Every object's name and description are its localizable
 * properties; its own attributes besides the standard ones are its substitution properties.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdServer;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.publicobject.ContentImportStatusInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.storage.editableproperties.LocalizableProperties;
import com.ralnoro.storage.editableproperties.PropertyList;
import com.ralnoro.storage.editableproperties.PropertyMap;
import com.ralnoro.storage.editableproperties.SubstitutionProperties;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MetadataObject implements MetadataInterface, LocalizableProperties, SubstitutionProperties,
    ContentImportStatusInterface {
  private static final List STANDARD_ATTRIBUTES = Arrays.asList(new String[] { "Id", "Name", "Desc", "PublicType",
    "UsageVersion", "MetadataCreated", "MetadataUpdated", "Content", "TreeType", "ClassIdentifier", "ContentAvailable" });

  protected final MetadataServer _server;
  protected final CMetadata _object;

  protected MetadataObject(MetadataServer server, CMetadata object) {
    _server = server;
    _object = object;
  }

  public static MetadataInterface create(MetadataServer server, CMetadata object) {
    return new MetadataObject(server, object);
  }

  protected Element element() {
    try {
      return ((com.ralnoro.metadata.remote.MdConnection)_server.getMdFactory()).getServer().find(_object.getId());
    }
    catch (RemoteException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Writes the object back to the repository. */
  public void update() throws ServiceException {
    try {
      MdServer.touch(element());
      ((com.ralnoro.metadata.remote.MdConnection)_server.getMdFactory()).getServer().save();
    }
    catch (MdException e) {
      throw new ServiceException(e);
    }
  }

  public Object getRepositoryEntity() {
    return _object;
  }

  public TypeDescriptorInterface getTypeDescriptor() {
    return Factory.getInstance().getTypeDescriptorFromTypeDictionary(getPublicType());
  }

  protected String getPublicType() {
    return element().getAttribute("PublicType");
  }

  public String getName() {
    return element().getAttribute("Name");
  }

  public String getIdentifier() {
    return element().getAttribute("Id");
  }

  public String getReposId() {
    return "A0000001." + getIdentifier().substring(0, 8);
  }

  public String getDescription() {
    return element().getAttribute("Desc");
  }

  public PathUrl getPathUrl() throws RemoteException, ServiceException {
    try {
      String path = ((com.ralnoro.metadata.remote.MdConnection)_server.getMdFactory()).getObjectPath(null,
          (PrimaryType)_object, true);
      return PathUrl.newPathUrlFromAbsolutePath(_server, path);
    }
    catch (MdException e) {
      throw new ServiceException(e);
    }
  }

  public PropertyList getLocalizableProperties() {
    PropertyList list = new PropertyList();
    list.addProperty("Name", getName());
    list.addProperty("Desc", getDescription());
    return list;
  }

  public void setLocalizableProperties(PropertyMap map) {
    if (map.containsProperty("Name") && map.getProperty("Name").length() > 0)
      element().setAttribute("Name", map.getProperty("Name"));
    if (map.containsProperty("Desc"))
      element().setAttribute("Desc", map.getProperty("Desc"));
  }

  public PropertyList getSubstitutionProperties() {
    PropertyList list = new PropertyList();
    Element e = element();
    for (int i = 0; i < e.getAttributes().getLength(); i++) {
      Node attr = e.getAttributes().item(i);
      if (!STANDARD_ATTRIBUTES.contains(attr.getNodeName()))
        list.addProperty(attr.getNodeName(), attr.getNodeValue());
    }
    return list;
  }

  public void setSubstitutionProperties(PropertyMap map) {
    Element e = element();
    for (int i = 0; i < e.getAttributes().getLength(); i++) {
      String name = e.getAttributes().item(i).getNodeName();
      if (!STANDARD_ATTRIBUTES.contains(name) && map.containsProperty(name))
        e.setAttribute(name, map.getProperty(name));
    }
  }

  public void setContentAvailable(boolean available) {
    element().setAttribute("ContentAvailable", String.valueOf(available));
  }
}
