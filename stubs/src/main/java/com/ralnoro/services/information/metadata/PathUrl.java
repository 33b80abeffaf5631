/* Stand-in for the outside class com.ralnoro.services.information.metadata.PathUrl, written from this project's calls. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;

import java.rmi.RemoteException;

/**
 * An absolute path such as "/A/B/name(Type)": the folders, the name and the optional public type.
 * "/" alone is the root: no path, name "/".
 */
public class PathUrl {
  private final String _path;
  private final String _name;
  private String _type;

  private PathUrl(String path, String name, String type) {
    _path = path;
    _name = name;
    _type = type;
  }

  public static PathUrl newPathUrlFromAbsolutePath(ServerInterface server, String absolutePath) throws RemoteException, ServiceException {
    String s = absolutePath.trim();
    String type = null;
    if (s.endsWith(")") && s.lastIndexOf('(') > s.lastIndexOf('/')) {
      type = s.substring(s.lastIndexOf('(') + 1, s.length() - 1);
      s = s.substring(0, s.lastIndexOf('('));
    }
    while (s.length() > 1 && s.endsWith("/"))
      s = s.substring(0, s.length() - 1);
    if (s.length() == 0 || s.equals("/"))
      return new PathUrl(null, "/", type);
    if (!s.startsWith("/"))
      s = "/" + s;
    int slash = s.lastIndexOf('/');
    return new PathUrl(slash == 0 ? "/" : s.substring(0, slash), s.substring(slash + 1), type);
  }

  public String getType() {
    return _type;
  }

  public void setType(String type) throws RemoteException, ServiceException {
    _type = type;
  }

  public String getName() {
    return _name;
  }

  public String getPath() {
    return _path;
  }

  /** The first folder of the path, or the name itself for a top-level folder. */
  public String getRootTree() {
    if (_path == null || _path.equals("/"))
      return "/".equals(_name) ? null : _name;
    int next = _path.indexOf('/', 1);
    return next < 0 ? _path.substring(1) : _path.substring(1, next);
  }

  public String getAbsolutePath() {
    if (_path == null)
      return "/";
    String s = (_path.equals("/") ? "" : _path) + "/" + _name;
    return _type == null ? s : s + "(" + _type + ")";
  }

  /** The path without its type. */
  public String getDisplayPath() throws RemoteException, ServiceException, LogicalTypeException {
    return _path == null ? "/" : (_path.equals("/") ? "" : _path) + "/" + _name;
  }

  public String toString() {
    return getAbsolutePath();
  }
}
