/*
 * Stand-in for the outside class com.ralnoro.metadata.logical.Factory, written from this
 * project's calls. It holds the type dictionary: folders, the object types of the report plug-in
 * (com.ralnoro.metadata.report), and the identity and access-control types that the project's
 * connection types handle.
 */
package com.ralnoro.metadata.logical;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Factory {
  private static final String[] REPORT_PLUGIN = { "com.ralnoro.metadata.report.ReportExportListener",
    "com.ralnoro.metadata.report.ReportImportListener" };

  private static final Factory _instance = new Factory();

  private final Map _types = new LinkedHashMap();
  private final LogicalType _rootFolder = new LogicalType("RootFolder", "SoftwareComponent", "Root Folder", null, null);

  private Factory() {
    add(new LogicalType("Folder", "Tree", "Folder", "Folder", null));
    add(new LogicalType("Report", "Document", "Report", "Folder", REPORT_PLUGIN));
    add(new LogicalType("Library", "DataLibrary", "Library", "Folder", REPORT_PLUGIN));
    add(new LogicalType("User", "Person", "User", null, null));
    add(new LogicalType("UserGroup", "IdentityGroup", "User Group", null, null));
    add(new LogicalType("Role", "IdentityGroup", "Role", null, null));
    add(new LogicalType("ACT", "AccessControlTemplate", "Access Control Template", null, null));
  }

  private void add(LogicalType type) {
    _types.put(type.getPublicType(), type);
  }

  public static Factory getInstance() {
    return _instance;
  }

  /** The type of a public type name, the same instance each time; null for a name it does not know. */
  public TypeInterface getTypeInterface(String publicType) {
    return "RootFolder".equals(publicType) ? _rootFolder : (TypeInterface)_types.get(publicType);
  }

  public TypeInterface[] getTypesSupported() {
    return (TypeInterface[])_types.values().toArray(new TypeInterface[_types.size()]);
  }

  public TypeDescriptorInterface getTypeDescriptorFromTypeDictionary(String publicType) {
    return (TypeDescriptorInterface)_types.get(publicType);
  }

  /** The dictionary: public type name -> its descriptor. */
  public Map getTypeDictionary() {
    return new LinkedHashMap(_types);
  }

  /** The root of the folders, on the server that the workspace or a batch driver signed in to. */
  public FolderInterface getRootFolder() {
    throw new UnsupportedOperationException("stand-in: Factory.getRootFolder");
  }

  /** The logical object for a folder (Tree), the root folder (the folders' SoftwareComponent) or an object. */
  public SimpleLogicalObjectInterface getObject(CMetadata object) throws RemoteException, LogicalTypeException {
    if (object instanceof SoftwareComponent)
      return new LogicalFolder(object.getName(), object.getId(), _rootFolder, true);
    if (object instanceof Tree)
      return new LogicalFolder(object.getName(), object.getId(), getTypeInterface("Folder"), false);
    TypeInterface type;
    try {
      type = getTypeInterface(((PrimaryType)object).getPublicType());
    }
    catch (MdException e) {
      throw new LogicalTypeException(e.getMessage());
    }
    return type == null ? null : new SimpleLogicalObject(object.getName(), object.getId(), type);
  }
}
