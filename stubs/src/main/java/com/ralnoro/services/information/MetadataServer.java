/*
 * Stand-in for the outside metadata server service (an OMIServer), written from this project's
 * calls. It serves the in-memory MdServer through one signed-in connection: paths, fetches, the
 * type dictionary, and child transactions that share the connection.
 */
package com.ralnoro.services.information;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdConnection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdServer;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderObject;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.MetadataObject;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.RootFolderInterface;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class MetadataServer extends OMIServer implements ChildServerInterface {
  /** The folders' SoftwareComponent is found by this class identifier. */
  public static final String BIP_SERVICE_SEARCH =
      "<XMLSelect search=\"*[@Name='BIP Service' and @ClassIdentifier='E5F27790-2149-11D6-8828-AA0004006D06']\"/>";

  private final MdConnection _connection;
  private final MdObjectStore _store;

  public MetadataServer(MdConnection connection) {
    _connection = connection;
    _store = connection.createObjectStore(null, "ServerStore");
  }

  public ChildServerInterface newChild(boolean privateStore) {
    return new MetadataServer(_connection);
  }

  public MdObjectStore getObjectStore() {
    return _store;
  }

  public MdFactory getMdFactory() {
    return _connection;
  }

  public void destroy() {
  }

  public String getHost() {
    return _connection.getServer().getHost();
  }

  public int getPort() {
    return _connection.getServer().getPort();
  }

  public String getDomain() {
    return "DefaultAuth";
  }

  public Map getTypeDictionaryMap() {
    return Factory.getInstance().getTypeDictionary();
  }

  /** The SoftwareComponent that holds the top folders. */
  public SoftwareComponent getFolderService() throws ServiceException {
    try {
      List found = _connection.getMetadataObjectsSubset(_store, _connection.getFoundationReposID(), "SoftwareComponent", 0,
          BIP_SERVICE_SEARCH);
      if (found.isEmpty())
        throw new ServiceException("The server has no folders.");
      return (SoftwareComponent)found.get(0);
    }
    catch (MdException e) {
      throw new ServiceException(e);
    }
  }

  public RootFolderInterface getRootFolder() throws ServiceException {
    return (RootFolderInterface)wrap(getFolderService());
  }

  /** The object at the path, of the path's public type (a folder when none is given), or null. */
  public MetadataInterface getObjectByPath(PathUrl path) throws RemoteException, ServiceException {
    SoftwareComponent root = getFolderService();
    if (path.getPath() == null)
      return wrap(root);
    MdServer server = _connection.getServer();
    List candidates = server.related(server.find(root.getId()), "SoftwareTrees");
    String folders = path.getPath().equals("/") ? "" : path.getPath().substring(1);
    if (folders.length() == 0 && !"Folder".equals(path.getType()))
      return null;
    if (folders.length() > 0) {
      String[] names = folders.split("/");
      Element tree = null;
      for (int i = 0; i < names.length; i++) {
        tree = named(candidates, names[i], "Folder");
        if (tree == null)
          return null;
        candidates = server.related(tree, "SubTrees");
      }
      if (!"Folder".equals(path.getType()))
        candidates = server.related(tree, "Members");
    }
    Element found = named(candidates, path.getName(), path.getType());
    return found == null ? null : fetch(found.getAttribute("Id"), true);
  }

  private static Element named(List objects, String name, String publicType) {
    for (Iterator iter = objects.iterator(); iter.hasNext();) {
      Element o = (Element)iter.next();
      if (o.getAttribute("Name").equals(name) && (publicType == null || publicType.equals(o.getAttribute("PublicType"))))
        return o;
    }
    return null;
  }

  /** The object of an identifier "id/Type" or "id". */
  public MetadataInterface fetch(String identifier, boolean load) throws ServiceException {
    String id = identifier.indexOf('/') < 0 ? identifier : identifier.substring(0, identifier.indexOf('/'));
    try {
      CMetadata object = _store.getObject(id);
      if (object == null)
        throw new ServiceException("No object has the identifier " + identifier + ".");
      return wrap(object);
    }
    catch (RemoteException | MdException e) {
      throw new ServiceException(e);
    }
  }

  /** The smart object for a repository object: the root folder, a folder, or another object. */
  public MetadataInterface wrap(CMetadata object) {
    if (object == null)
      return null;
    if (object instanceof SoftwareComponent)
      return new FolderObject.Root(this, object);
    if (object instanceof Tree)
      return new FolderObject(this, object);
    return MetadataObject.create(this, object);
  }
}
