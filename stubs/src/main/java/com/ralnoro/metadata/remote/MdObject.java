/*
 * Stand-in for the metadata objects (CMetadata and its subtypes) of the outside client, written
 * from this project's calls. Each is a proxy over one object of the MdServer's repository:
 * get<Attr>() reads an attribute, get<Assoc>() an association (a live AssociationList),
 * set<Attr>(value) writes an attribute, setParentTree(tree) the association.
 */
package com.ralnoro.metadata.remote;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

class MdObject implements InvocationHandler {
  private final MdStore _store;
  private final Element _element;

  private MdObject(MdStore store, Element element) {
    _store = store;
    _element = element;
  }

  /** The proxy for an object, with the interface its metadata type calls for. */
  static CMetadata wrap(MdStore store, Element element) {
    if (element == null)
      return null;
    String type = MdServer.getType(element);
    Class face = PrimaryType.class;
    if (type.equals("Tree"))
      face = Tree.class;
    else if (type.equals("SoftwareComponent"))
      face = SoftwareComponent.class;
    else if (type.equals("ServerContext"))
      face = ServerContext.class;
    else if (type.equals("ResponsibleParty"))
      face = ResponsibleParty.class;
    else if (MdServer.isOfType(element, "Identity"))
      face = Identity.class;
    return (CMetadata)Proxy.newProxyInstance(MdObject.class.getClassLoader(), new Class[] { face },
        new MdObject(store, element));
  }

  static Element element(Object proxy) {
    return ((MdObject)Proxy.getInvocationHandler(proxy))._element;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    String id = _element.getAttribute("Id");
    if (name.equals("equals"))
      return Boolean.valueOf(args[0] instanceof CMetadata && Proxy.isProxyClass(args[0].getClass())
          && element(args[0]) == _element);
    if (name.equals("hashCode"))
      return Integer.valueOf(id.hashCode());
    if (name.equals("toString"))
      return MdServer.getType(_element) + "[" + id + " " + _element.getAttribute("Name") + "]";
    if (name.equals("getCMetadataType"))
      return MdServer.getType(_element);
    if (name.equals("getRepositoryID"))
      return id.substring(0, 8);
    if (name.equals("getObjectStore"))
      return _store;
    if (name.equals("isNewObject"))
      return Boolean.FALSE;
    if (name.equals("updateMetadataAll")) {
      MdServer.touch(_element);
      _store.getServer().save();
      return null;
    }
    if (name.equals("getParentTree")) {
      Iterator iter = _store.getServer().related(_element, "ParentTree").iterator();
      return iter.hasNext() ? wrap(_store, (Element)iter.next()) : null;
    }
    if (name.equals("setParentTree")) {
      MdServer server = _store.getServer();
      for (Iterator iter = server.related(_element, "ParentTree").iterator(); iter.hasNext();)
        server.removeRelated(_element, "ParentTree", (Element)iter.next());
      if (args[0] != null)
        server.addRelated(_element, "ParentTree", element(args[0]));
      return null;
    }
    if (method.getReturnType() == AssociationList.class)
      return new List(name.substring(3));
    if (name.startsWith("get") && method.getReturnType() == String.class) {
      String attr = name.equals("getId") ? "Id" : name.substring(3);
      return _element.hasAttribute(attr) ? _element.getAttribute(attr) : null;
    }
    if (name.startsWith("set") && args != null && args[0] instanceof String) {
      _element.setAttribute(name.substring(3), (String)args[0]);
      return null;
    }
    throw new UnsupportedOperationException("stand-in: " + name + " on " + MdServer.getType(_element));
  }

  /** An association of this object; adding or removing writes to the repository. */
  private class List extends ArrayList implements AssociationList {
    private final String _assoc;

    List(String assoc) {
      _assoc = assoc;
      for (Iterator iter = _store.getServer().related(_element, assoc).iterator(); iter.hasNext();)
        super.add(wrap(_store, (Element)iter.next()));
    }

    public boolean add(Object o) {
      _store.getServer().addRelated(_element, _assoc, element(o));
      return super.add(o);
    }

    public void clear() {
      while (!isEmpty())
        remove(get(0));
    }

    public boolean remove(Object o) {
      _store.getServer().removeRelated(_element, _assoc, element(o));
      return super.remove(o);
    }
  }
}
