/*
 * Stand-in for the metadata server that the outside client classes talk to, written from this
 * project's calls. One in-memory server per host and port; its repository is the XML file
 * <host>_<port>.xml in the folder named by the system property metadata.repository.dir (default
 * stubs/repositories). It is loaded at the first connection and written back after each change.
 *
 * The file holds one element per object, named by its metadata type, with its attributes; an
 * association is a child element holding <Type ObjRef="id"/> references. Associations are stored
 * in one direction only (see INVERSES) and read in both.
 */
package com.ralnoro.metadata.remote;

import java.io.File;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MdServer {
  /** Stored association name -> the name it is read under from the other side. */
  static final String[][] INVERSES = {
    { "ParentTree", "SubTrees" }, { "Trees", "Members" }, { "SoftwareComponents", "SoftwareTrees" },
    { "AccessControls", "Objects" }, { "Identities", "AccessControlEntries" },
    { "Permissions", "PermissionEntries" }, { "UsingLibraries", "UsedByReports" } };

  /** Abstract types that the queries name, and the metadata types they stand for. */
  static final String[][] SUPERTYPES = { { "Identity", "Person", "IdentityGroup" } };

  static final String DATE_FORMAT = "ddMMMyyyy:HH:mm:ss";

  private static final Map _servers = new HashMap();

  private final String _host;
  private final int _port;
  private final File _file;
  private final Document _doc;
  private final Element _objects;
  private final Map _byId = new HashMap();
  private int _nextId;

  private MdServer(String host, int port, File file) throws Exception {
    _host = host;
    _port = port;
    _file = file;
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setIgnoringElementContentWhitespace(true);
    _doc = dbf.newDocumentBuilder().parse(file);
    removeBlankText(_doc.getDocumentElement());
    _objects = firstChild(_doc.getDocumentElement(), "Objects");
    for (Iterator iter = children(_objects).iterator(); iter.hasNext();) {
      Element e = (Element)iter.next();
      _byId.put(e.getAttribute("Id"), e);
    }
    _nextId = _byId.size() + 1;
  }

  /** The server at host and port; it exists when its repository file does. */
  public static synchronized MdServer get(String host, int port) throws MdException {
    File dir = new File(System.getProperty("metadata.repository.dir", "stubs/repositories"));
    File file = new File(dir, host + "_" + port + ".xml").getAbsoluteFile();
    MdServer server = (MdServer)_servers.get(file);
    if (server == null) {
      if (!file.isFile())
        throw new MdException("No metadata server is listening on " + host + ":" + port + " (no repository " + file + ").");
      try {
        server = new MdServer(host, port, file);
      }
      catch (Exception e) {
        throw new MdException(e);
      }
      _servers.put(file, server);
    }
    return server;
  }

  public String getHost() {
    return _host;
  }

  public int getPort() {
    return _port;
  }

  /** The repository attribute of the root element, e.g. Foundation, PlatformVersion. */
  public String getSetting(String name) {
    return _doc.getDocumentElement().getAttribute(name);
  }

  /** The foundation repository's id, "A0000001." and the 8-character prefix of its object ids. */
  public String getFoundationReposId() {
    return "A0000001." + getSetting("Foundation");
  }

  public Element find(String id) {
    return id == null ? null : (Element)_byId.get(id);
  }

  public static String getType(Element obj) {
    return obj.getTagName();
  }

  /** The objects of a metadata type, or of the types an abstract type stands for ("Root": all). */
  public List objectsOfType(String type) {
    List result = new ArrayList();
    for (Iterator iter = children(_objects).iterator(); iter.hasNext();) {
      Element e = (Element)iter.next();
      if (isOfType(e, type))
        result.add(e);
    }
    return result;
  }

  static boolean isOfType(Element obj, String type) {
    if (type == null || type.equals("Root") || type.equals("*") || type.equals(getType(obj)))
      return true;
    for (int i = 0; i < SUPERTYPES.length; i++) {
      if (SUPERTYPES[i][0].equals(type)) {
        for (int j = 1; j < SUPERTYPES[i].length; j++) {
          if (SUPERTYPES[i][j].equals(getType(obj)))
            return true;
        }
      }
    }
    return false;
  }

  /** The objects associated with obj under the association name, read in either direction. */
  public List related(Element obj, String assoc) {
    List result = new ArrayList();
    Element holder = firstChild(obj, assoc);
    if (holder != null) {
      for (Iterator iter = children(holder).iterator(); iter.hasNext();) {
        Element target = find(((Element)iter.next()).getAttribute("ObjRef"));
        if (target != null)
          result.add(target);
      }
    }
    String stored = inverse(assoc);
    if (stored != null) {
      String id = obj.getAttribute("Id");
      for (Iterator iter = children(_objects).iterator(); iter.hasNext();) {
        Element e = (Element)iter.next();
        Element refs = firstChild(e, stored);
        if (refs != null && hasRef(refs, id))
          result.add(e);
      }
    }
    return result;
  }

  /** The name stored on the other side for an association read from this side, or null. */
  static String inverse(String assoc) {
    for (int i = 0; i < INVERSES.length; i++) {
      if (INVERSES[i][1].equals(assoc))
        return INVERSES[i][0];
    }
    return null;
  }

  /** Adds target to obj's association, storing it on the side that holds the name. */
  public void addRelated(Element obj, String assoc, Element target) {
    String stored = inverse(assoc);
    if (stored != null) {
      addRef(target, stored, obj);
      return;
    }
    addRef(obj, assoc, target);
  }

  public void removeRelated(Element obj, String assoc, Element target) {
    String stored = inverse(assoc);
    if (stored != null) {
      removeRef(target, stored, obj);
      return;
    }
    removeRef(obj, assoc, target);
  }

  private void addRef(Element from, String assoc, Element to) {
    Element holder = firstChild(from, assoc);
    if (holder == null)
      holder = (Element)from.appendChild(_doc.createElement(assoc));
    if (hasRef(holder, to.getAttribute("Id")))
      return;
    Element ref = (Element)holder.appendChild(_doc.createElement(getType(to)));
    ref.setAttribute("ObjRef", to.getAttribute("Id"));
  }

  private void removeRef(Element from, String assoc, Element to) {
    Element holder = firstChild(from, assoc);
    if (holder == null)
      return;
    for (Iterator iter = children(holder).iterator(); iter.hasNext();) {
      Element ref = (Element)iter.next();
      if (ref.getAttribute("ObjRef").equals(to.getAttribute("Id")))
        holder.removeChild(ref);
    }
  }

  private static boolean hasRef(Element holder, String id) {
    for (Iterator iter = children(holder).iterator(); iter.hasNext();) {
      if (((Element)iter.next()).getAttribute("ObjRef").equals(id))
        return true;
    }
    return false;
  }

  /** Creates an object with a new id in the repository whose id prefix is given. */
  public Element create(String type, String name, String reposPrefix) {
    String id;
    do {
      id = reposPrefix + "." + String.format("B%07d", Integer.valueOf(_nextId++));
    } while (_byId.containsKey(id));
    Element e = (Element)_objects.appendChild(_doc.createElement(type));
    e.setAttribute("Id", id);
    if (name != null)
      e.setAttribute("Name", name);
    String now = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new java.util.Date());
    e.setAttribute("MetadataCreated", now);
    e.setAttribute("MetadataUpdated", now);
    _byId.put(id, e);
    return e;
  }

  /** Removes an object and every reference to it. */
  public void delete(Element obj) {
    String id = obj.getAttribute("Id");
    _objects.removeChild(obj);
    _byId.remove(id);
    NodeList refs = _objects.getElementsByTagName("*");
    for (int i = refs.getLength() - 1; i >= 0; i--) {
      Element ref = (Element)refs.item(i);
      if (ref.getAttribute("ObjRef").equals(id))
        ref.getParentNode().removeChild(ref);
    }
  }

  public static void touch(Element obj) {
    obj.setAttribute("MetadataUpdated", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new java.util.Date()));
  }

  /** Writes the repository back to its file. */
  public synchronized void save() throws MdException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      t.transform(new DOMSource(_doc), new StreamResult(_file));
    }
    catch (Exception e) {
      throw new MdException(e);
    }
  }

  // ---------------------------------------------------------------- queries

  /** The objects of a type in the repository that match the XMLSelect of the options. */
  public List select(String type, String reposId, String options) throws MdException {
    String search = null;
    Element opts = parseOptions(options);
    Element xmlSelect = firstChild(opts, "XMLSelect");
    if (xmlSelect != null)
      search = xmlSelect.getAttribute("search");
    String prefix = reposId == null || reposId.indexOf('.') < 0 ? reposId : reposId.substring(reposId.indexOf('.') + 1);
    List result = new ArrayList();
    for (Iterator iter = objectsOfType(type).iterator(); iter.hasNext();) {
      Element e = (Element)iter.next();
      if (prefix != null && prefix.length() > 0 && !e.getAttribute("Id").startsWith(prefix))
        continue;
      if (search == null || search.length() == 0 || new Search(search).matches(e))
        result.add(e);
    }
    return result;
  }

  /** The templates of the options, keyed by type. */
  public Map templates(String options) throws MdException {
    Map result = new LinkedHashMap();
    Element templates = firstChild(parseOptions(options), "Templates");
    if (templates != null) {
      for (Iterator iter = children(templates).iterator(); iter.hasNext();) {
        Element t = (Element)iter.next();
        result.put(t.getTagName(), t);
      }
    }
    return result;
  }

  /**
   * The object as a map by the template for its type (or the "Root" template): Id, the template's
   * attributes, and each association the template names, as a list of maps, filtered by its search.
   */
  public Map toMap(Element obj, Map templates) throws MdException {
    Map map = new LinkedHashMap();
    map.put("Id", obj.getAttribute("Id"));
    Element template = (Element)templates.get(getType(obj));
    if (template == null && isOfType(obj, "Identity"))
      template = (Element)templates.get("Identity");
    if (template == null)
      template = (Element)templates.get("Root");
    if (template == null)
      return map;
    for (int i = 0; i < template.getAttributes().getLength(); i++) {
      String name = template.getAttributes().item(i).getNodeName();
      map.put(name, obj.getAttribute(name));
    }
    for (Iterator iter = children(template).iterator(); iter.hasNext();) {
      Element assoc = (Element)iter.next();
      String search = assoc.getAttribute("search");
      List list = new ArrayList();
      for (Iterator r = related(obj, assoc.getTagName()).iterator(); r.hasNext();) {
        Element target = (Element)r.next();
        if (search.length() == 0 || new Search(search).matches(target))
          list.add(toMap(target, templates));
      }
      map.put(assoc.getTagName(), list);
    }
    return map;
  }

  Element parseOptions(String options) throws MdException {
    return parse("<Options>" + (options == null ? "" : options) + "</Options>");
  }

  public static Element parse(String xml) throws MdException {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }
    catch (Exception e) {
      throw new MdException(e);
    }
  }

  /**
   * An XMLSelect search: "*[cond][cond]" or a bare condition. A condition is @Attr op 'value' (op:
   * =, =: for a prefix, CONTAINS, GT, LT), a path Assoc/Type[cond]/Assoc/Type[cond] that some
   * associated object satisfies, and AND, OR and parentheses over them.
   */
  class Search {
    private final String _s;
    private int _pos;
    private final Cond _cond;

    Search(String s) throws MdException {
      _s = s;
      skip();
      if (peek('*'))
        _pos++;
      skip();
      _cond = peek('[') ? brackets() : or();
      skip();
      if (_pos != _s.length())
        throw new MdException("Invalid search at " + _pos + ": " + _s);
    }

    boolean matches(Element obj) throws MdException {
      return _cond.test(obj);
    }

    /** Any number of [cond]; all must hold. */
    private Cond brackets() throws MdException {
      final List conds = new ArrayList();
      skip();
      while (peek('[')) {
        _pos++;
        conds.add(or());
        expect(']');
        skip();
      }
      return new Cond() {
        public boolean test(Element e) throws MdException {
          for (Iterator iter = conds.iterator(); iter.hasNext();) {
            if (!((Cond)iter.next()).test(e))
              return false;
          }
          return true;
        }
      };
    }

    private Cond or() throws MdException {
      Cond result = and();
      while (word("or")) {
        final Cond a = result, b = and();
        result = new Cond() {
          public boolean test(Element e) throws MdException {
            return a.test(e) || b.test(e);
          }
        };
      }
      return result;
    }

    private Cond and() throws MdException {
      Cond result = primary();
      while (word("and")) {
        final Cond a = result, b = primary();
        result = new Cond() {
          public boolean test(Element e) throws MdException {
            return a.test(e) && b.test(e);
          }
        };
      }
      return result;
    }

    private Cond primary() throws MdException {
      skip();
      if (peek('(')) {
        _pos++;
        Cond result = or();
        expect(')');
        return result;
      }
      if (!peek('@'))
        return path();
      _pos++;
      final String attr = name();
      skip();
      final String op;
      if (_s.startsWith("=:", _pos))
        op = "=:";
      else if (peek('=') || peek('>') || peek('<'))
        op = _s.substring(_pos, _pos + 1);
      else
        op = name().toUpperCase();
      if (op.equals("=:") || op.length() == 1)
        _pos += op.length();
      final String value = value();
      return new Cond() {
        public boolean test(Element e) throws MdException {
          return compare(e.getAttribute(attr), op, value);
        }
      };
    }

    /** Assoc/Type[cond].../Assoc/Type[cond]...: true if an object down the path matches. */
    private Cond path() throws MdException {
      final String assoc = name();
      expect('/');
      final String type = name();
      final Cond here = brackets();
      Cond next = null;
      if (peek('/')) {
        _pos++;
        next = path();
      }
      final Cond rest = next;
      if (assoc.length() == 0 || type.length() == 0)
        throw new MdException("Invalid search at " + _pos + ": " + _s);
      return new Cond() {
        public boolean test(Element e) throws MdException {
          for (Iterator iter = related(e, assoc).iterator(); iter.hasNext();) {
            Element t = (Element)iter.next();
            if (isOfType(t, type) && here.test(t) && (rest == null || rest.test(t)))
              return true;
          }
          return false;
        }
      };
    }

    private boolean compare(String actual, String op, String value) throws MdException {
      if (op.equals("="))
        return actual.equals(value);
      if (op.equals("=:"))
        return actual.startsWith(value);
      if (op.equals("CONTAINS"))
        return actual.toLowerCase().contains(value.toLowerCase());
      int c = compareValues(actual, value);
      if (op.equals("GT") || op.equals(">"))
        return c > 0;
      if (op.equals("LT") || op.equals("<"))
        return c < 0;
      throw new MdException("Unknown operator " + op + " in search: " + _s);
    }

    private int compareValues(String a, String b) {
      SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
      try {
        return f.parse(a).compareTo(f.parse(b));
      }
      catch (ParseException e) {
        return a.compareTo(b);
      }
    }

    private String value() throws MdException {
      skip();
      char quote = _pos < _s.length() ? _s.charAt(_pos) : 0;
      if (quote != '\'' && quote != '"')
        throw new MdException("Expected a quoted value at " + _pos + ": " + _s);
      int end = _s.indexOf(quote, _pos + 1);
      if (end < 0)
        throw new MdException("Unterminated value in search: " + _s);
      String v = _s.substring(_pos + 1, end);
      _pos = end + 1;
      return v;
    }

    private String name() {
      skip();
      int start = _pos;
      while (_pos < _s.length() && (Character.isLetterOrDigit(_s.charAt(_pos)) || _s.charAt(_pos) == '_'))
        _pos++;
      return _s.substring(start, _pos);
    }

    private boolean word(String w) {
      skip();
      int end = _pos + w.length();
      if (end < _s.length() && _s.substring(_pos, end).equalsIgnoreCase(w) && !Character.isLetterOrDigit(_s.charAt(end))) {
        _pos = end;
        return true;
      }
      return false;
    }

    private boolean peek(char c) {
      return _pos < _s.length() && _s.charAt(_pos) == c;
    }

    private void expect(char c) throws MdException {
      skip();
      if (!peek(c))
        throw new MdException("Expected '" + c + "' at " + _pos + ": " + _s);
      _pos++;
    }

    private void skip() {
      while (_pos < _s.length() && Character.isWhitespace(_s.charAt(_pos)))
        _pos++;
    }
  }

  interface Cond {
    boolean test(Element e) throws MdException;
  }

  // ---------------------------------------------------------------- XML helpers

  public static Element firstChild(Element parent, String name) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && ((Element)n).getTagName().equals(name))
        return (Element)n;
    }
    return null;
  }

  public static List children(Element parent) {
    List result = new ArrayList();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element)
        result.add(n);
    }
    return result;
  }

  private static void removeBlankText(Node node) {
    for (Node n = node.getFirstChild(); n != null;) {
      Node next = n.getNextSibling();
      if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
        node.removeChild(n);
      else
        removeBlankText(n);
      n = next;
    }
  }
}
