/*
 * Stand-in for the outside client connection to a metadata server, written from this project's
 * calls: the factory, the OMI query helper, the OMR connection with its CMR handle (DoRequest),
 * the ISecurity and IServer handles and the repository helper are all this one object, talking to
 * the in-memory MdServer of its host and port as the signed-in user.
 */
package com.ralnoro.metadata.remote;

import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.IServer;

import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MdConnection implements MdFactory, MdOMIUtil, MdOMRConnection, MdRepositoryUtil, MdUtil,
    IOMI, ISecurity, IServer {

  private final MdServer _server;
  private final String _user;

  public MdConnection(MdServer server, String user) {
    _server = server;
    _user = user;
  }

  public MdServer getServer() {
    return _server;
  }

  // ---------------------------------------------------------------- MdFactory

  public MdObjectStore createObjectStore(Object parent, String name) {
    return new MdStore(this);
  }

  public MdOMIUtil getOMIUtil() {
    return this;
  }

  public MdOMRConnection getConnection() {
    return this;
  }

  public MdRepositoryUtil getRepositoryUtil() {
    return this;
  }

  /** The existing object with that id, or a new object of the type in the foundation repository. */
  public CMetadata createComplexMetadataObject(MdObjectStore store, String name, String metadataType, String id) {
    Element e = _server.find(id);
    if (e == null)
      e = _server.create(metadataType, name, _server.getSetting("Foundation"));
    return MdObject.wrap((MdStore)store, e);
  }

  public void dumpDetailHashMap() {
  }

  public boolean getLoggingEnabled() {
    return Boolean.getBoolean("metadata.log.requests");
  }

  public MdUtil getUtil() {
    return this;
  }

  public void printLoglnClient(String line) {
    System.out.println("client> " + line);
  }

  public void printLoglnServer(String line) {
    System.out.println("server> " + line);
  }

  // ---------------------------------------------------------------- MdOMIUtil

  public CMetadata getMetadataAllDepths(MdObjectStore store, String metadataType, String id, List attributes,
      List associations, String template, int flags) throws RemoteException, MdException {
    return store.getObject(id);
  }

  public CMetadata getMetadataAllDepths(CMetadata object, List attributes, List associations, String template, int flags) {
    return object;
  }

  /** "/A/B/name(PublicType)", or without the name. */
  public String getObjectPath(MdObjectStore store, PrimaryType object, boolean includeName) throws MdException {
    Element e = MdObject.element(object);
    String path = folderPath(e);
    if (!includeName)
      return path;
    return (path.equals("/") ? "" : path) + "/" + e.getAttribute("Name") + "(" + e.getAttribute("PublicType") + ")";
  }

  public List getMetadataObjectsSubset(MdObjectStore store, String reposId, String metadataType, int flags, String options)
      throws MdException {
    List result = new ArrayList();
    for (Iterator iter = _server.select(metadataType, reposId, options).iterator(); iter.hasNext();)
      result.add(MdObject.wrap((MdStore)store, (Element)iter.next()));
    return result;
  }

  public List getMetadataObjectsSubset(MdObjectStore store, String reposId, String metadataType, int flags, String options,
      boolean cache) throws MdException {
    return getMetadataObjectsSubset(store, reposId, metadataType, flags, options);
  }

  public String getFoundationReposID() {
    return _server.getFoundationReposId();
  }

  public List getMetadataObjectsNoCache(String metadataType, String reposId, String options, int flags) throws MdException {
    Map templates = _server.templates(options);
    List result = new ArrayList();
    for (Iterator iter = _server.select(metadataType, reposId, options).iterator(); iter.hasNext();)
      result.add(_server.toMap((Element)iter.next(), templates));
    return result;
  }

  public Map getMetadataNoCache(String metadataType, String id, String options, int flags) throws MdException {
    Element e = _server.find(id);
    if (e == null)
      throw new MdException("No " + metadataType + " object has the id " + id + ".");
    return _server.toMap(e, _server.templates(options));
  }

  public ResponsibleParty getResponsibleParty(MdObjectStore store, String reposId, String identityId, String role, int flags) {
    throw new UnsupportedOperationException("stand-in: MdOMIUtil.getResponsibleParty");
  }

  public Document parseXML(String xml) throws MdException {
    return MdServer.parse(xml).getOwnerDocument();
  }

  // ---------------------------------------------------------------- MdOMRConnection

  public IOMI getCMRHandle() {
    return this;
  }

  public IServer MakeIServerConnection(IOMI handle) {
    return this;
  }

  public int getPlatformVersion(IServer server) {
    return Integer.parseInt(_server.getSetting("PlatformVersion"));
  }

  public ISecurity MakeISecurityConnection() {
    return this;
  }

  public ISecurity MakeISecurityConnection(IOMI handle) {
    return this;
  }

  public void closeISecurityConnection(ISecurity security) {
  }

  // ---------------------------------------------------------------- MdRepositoryUtil

  public String getRepositoryType(String reposId) throws MdException {
    checkRepository(reposId);
    return "FOUNDATION";
  }

  public String getRepositoryName(String reposId) throws MdException {
    checkRepository(reposId);
    return _server.getSetting("Name");
  }

  private void checkRepository(String reposId) throws MdException {
    if (!_server.getFoundationReposId().equals(reposId))
      throw new MdException("No repository has the id " + reposId + ".");
  }

  // ---------------------------------------------------------------- IOMI

  public int DoRequest(String in, StringHolder out) throws MdException {
    Element request = MdServer.parse(in);
    if (request.getTagName().equals("ExtractMetadata"))
      out.value = extract(request);
    else if (request.getTagName().equals("DeployMetadata"))
      out.value = deploy(request);
    else
      throw new MdException("Request not supported: " + request.getTagName());
    return 0;
  }

  /** Lists the repository itself: the only repository of the server. */
  public int GetMetadataObjects(String reposId, String type, StringHolder objects, String ns, int flags, String options)
      throws MdException {
    checkRepository(reposId);
    objects.value = "<Objects><RepositoryBase Id=\"" + reposId + "\" Name=\"" + _server.getSetting("Name") + "\"/></Objects>";
    return 0;
  }

  /**
   * ExtractMetadata: the named objects as they stand in the repository, followed by the DeployMap
   * that lists them (Objects), the repository (ReposMap) and the objects outside the request that
   * they reference (Connections).
   */
  private String extract(Element request) throws MdException {
    Document doc = MdServer.parse("<ExtractMetadata/>").getOwnerDocument();
    Element root = doc.getDocumentElement();
    Element metadata = (Element)root.appendChild(doc.createElement("Metadata"));
    Element reposId = (Element)root.appendChild(doc.createElement("ReposId"));
    reposId.setTextContent(text(request, "ReposId"));
    root.appendChild(doc.createElement("ns")).setTextContent(text(request, "ns"));
    root.appendChild(doc.createElement("Flags"));
    root.appendChild(doc.createElement("Options"));
    Element map = (Element)root.appendChild(doc.createElement("DeployMap"));
    Element repos = (Element)map.appendChild(doc.createElement("ReposMap")).appendChild(doc.createElement("Repository"));
    repos.setAttribute("Id", _server.getFoundationReposId());
    repos.setAttribute("Name", _server.getSetting("Name"));
    Element objects = (Element)map.appendChild(doc.createElement("Objects"));
    Element connections = (Element)map.appendChild(doc.createElement("Connections"));
    map.appendChild(doc.createElement("Substitutions"));

    List requested = new ArrayList();
    for (Iterator iter = MdServer.children(MdServer.firstChild(request, "Metadata")).iterator(); iter.hasNext();) {
      String id = ((Element)iter.next()).getAttribute("Id");
      Element e = _server.find(id);
      if (e == null)
        throw new MdException("No object has the id " + id + ".");
      requested.add(e);
    }
    List connected = new ArrayList();
    List users = new ArrayList();
    for (int i = 0; i < requested.size(); i++) {
      Element e = (Element)requested.get(i);
      Element copy = (Element)metadata.appendChild(doc.importNode(e, true));
      copy.removeAttribute("Content");
      for (Iterator aces = _server.related(e, "AccessControls").iterator(); aces.hasNext();) {
        Element ace = (Element)aces.next();
        if (MdServer.getType(ace).equals("AccessControlEntry"))
          metadata.appendChild(doc.importNode(ace, true));
      }
      Element item = describe(doc, objects, e);
      item.setAttribute("TLObjN", String.valueOf(i + 1));
      for (Iterator refs = references(e).iterator(); refs.hasNext();) {
        Element target = (Element)refs.next();
        if (requested.contains(target))
          continue;
        int n = connected.indexOf(target);
        if (n < 0) {
          connected.add(target);
          users.add(new ArrayList());
          n = connected.size() - 1;
        }
        ((List)users.get(n)).add(String.valueOf(i + 1));
      }
    }
    for (int i = 0; i < connected.size(); i++) {
      Element c = describe(doc, connections, (Element)connected.get(i));
      String tl = "[" + String.join(" ", (List)users.get(i)) + "]";
      c.setAttribute("TLObjN", tl);
      c.setAttribute("DirTLObjN", tl);
    }
    return serialize(root);
  }

  /**
   * DeployMetadata: creates the objects of the Metadata section in the repository named by
   * ToReposId, or updates the target objects that their Deploy_Id names (Deploy_Action Update or
   * Merge; No skips them, and references to them go to the target object their Search finds). References are re-pointed to the deployed objects and to the
   * connections' Deploy_Ids; references to anything else are left out. Substitutions rename, nested
   * Delete actions delete, and access controls are deployed unless Flags holds 0x80000. The reply
   * maps each Source_Id to its deployed Id.
   */
  private String deploy(Element request) throws MdException {
    String toRepos = text(request, "ToReposId");
    checkRepository(toRepos);
    String prefix = toRepos.substring(toRepos.indexOf('.') + 1);
    String flags = text(request, "Flags").trim();
    boolean withAccessControls = flags.length() == 0 || (Long.parseLong(flags) & 0x80000) == 0;
    Element map = MdServer.firstChild(request, "DeployMap");
    java.util.Map ids = new java.util.LinkedHashMap();
    java.util.Map actions = new java.util.HashMap();
    for (Iterator iter = MdServer.children(MdServer.firstChild(map, "Objects")).iterator(); iter.hasNext();)
      collectActions((Element)iter.next(), actions);
    for (Iterator iter = MdServer.children(MdServer.firstChild(map, "Connections")).iterator(); iter.hasNext();) {
      Element c = (Element)iter.next();
      if (c.getAttribute("Deploy_Id").length() > 0 && !c.getAttribute("Deploy_Action").equalsIgnoreCase("Ignore")
          && _server.find(c.getAttribute("Deploy_Id")) != null)
        ids.put(c.getAttribute("Id"), c.getAttribute("Deploy_Id"));
    }
    List deployed = new ArrayList();
    for (Iterator iter = MdServer.children(MdServer.firstChild(request, "Metadata")).iterator(); iter.hasNext();) {
      Element source = (Element)iter.next();
      String id = source.getAttribute("Id");
      Element action = (Element)actions.get(id);
      boolean ace = MdServer.getType(source).equals("AccessControlEntry");
      if (!ace && action != null && "No".equalsIgnoreCase(action.getAttribute("Deploy_Action"))) {
        List existing = _server.select(MdServer.getType(source), toRepos, "<XMLSelect search=\"" + action.getAttribute("Search").replace("\"", "&quot;") + "\"/>");
        if (existing.size() == 1)
          ids.put(id, ((Element)existing.get(0)).getAttribute("Id"));
      }
      if (ace ? !withAccessControls : action == null || "No".equalsIgnoreCase(action.getAttribute("Deploy_Action")))
        continue;
      Element target = _server.find(action == null ? null : action.getAttribute("Deploy_Id"));
      if (target == null)
        target = _server.create(MdServer.getType(source), source.getAttribute("Name"), prefix);
      ids.put(id, target.getAttribute("Id"));
      deployed.add(source);
    }
    Document reply = MdServer.parse("<DeployMetadata><Metadata><Objects/></Metadata></DeployMetadata>").getOwnerDocument();
    Element objects = (Element)reply.getElementsByTagName("Objects").item(0);
    for (Iterator iter = deployed.iterator(); iter.hasNext();) {
      Element source = (Element)iter.next();
      Element target = _server.find((String)ids.get(source.getAttribute("Id")));
      copy(source, target, ids, withAccessControls);
      Element item = (Element)objects.appendChild(reply.createElement(MdServer.getType(source)));
      item.setAttribute("Source_Id", source.getAttribute("Id"));
      item.setAttribute("Id", target.getAttribute("Id"));
    }
    for (Iterator iter = MdServer.children(MdServer.firstChild(map, "Substitutions")).iterator(); iter.hasNext();) {
      Element sub = (Element)iter.next();
      Element target = _server.find((String)ids.get(sub.getAttribute("Id")));
      if (target != null && sub.hasAttribute("Name"))
        target.setAttribute("Name", sub.getAttribute("Name"));
    }
    for (Iterator iter = actions.values().iterator(); iter.hasNext();) {
      Element action = (Element)iter.next();
      Element target = _server.find(action.getAttribute("Deploy_Id"));
      if ("Delete".equalsIgnoreCase(action.getAttribute("Deploy_Action")) && target != null)
        _server.delete(target);
    }
    _server.save();
    return serialize(reply.getDocumentElement());
  }

  /** The DeployMap entries of the objects and of the objects nested in them, by source id. */
  private static void collectActions(Element entry, java.util.Map actions) {
    if (entry.getTagName().equals("Nested")) {
      for (Iterator iter = MdServer.children(entry).iterator(); iter.hasNext();)
        collectActions((Element)iter.next(), actions);
      return;
    }
    actions.put(entry.getAttribute("Id"), entry);
    for (Iterator iter = MdServer.children(entry).iterator(); iter.hasNext();)
      collectActions((Element)iter.next(), actions);
  }

  /**
   * Gives the target the source's attributes and the associations that the source holds, each
   * reference re-pointed through ids; an existing target keeps its folder when the source's folder
   * is not deployed, and its associations that the source does not name.
   */
  private void copy(Element source, Element target, java.util.Map ids, boolean withAccessControls) {
    for (int i = 0; i < source.getAttributes().getLength(); i++) {
      org.w3c.dom.Node attr = source.getAttributes().item(i);
      String name = attr.getNodeName();
      if (!name.equals("Id") && !name.startsWith("Metadata"))
        target.setAttribute(name, attr.getNodeValue());
    }
    MdServer.touch(target);
    for (Iterator iter = MdServer.children(source).iterator(); iter.hasNext();) {
      Element assoc = (Element)iter.next();
      String name = assoc.getTagName();
      if (name.equals("AccessControls") && !withAccessControls)
        continue;
      List targets = new ArrayList();
      for (Iterator refs = MdServer.children(assoc).iterator(); refs.hasNext();) {
        Element to = _server.find((String)ids.get(((Element)refs.next()).getAttribute("ObjRef")));
        if (to != null)
          targets.add(to);
      }
      boolean folder = name.equals("Trees") || name.equals("ParentTree");
      if (folder && targets.isEmpty())
        continue;
      for (Iterator old = _server.related(target, name).iterator(); old.hasNext();)
        _server.removeRelated(target, name, (Element)old.next());
      for (Iterator t = targets.iterator(); t.hasNext();)
        _server.addRelated(target, name, (Element)t.next());
    }
  }

  /** An entry of the DeployMap for an object: Id, Name, PublicType, UsageVersion, Desc, Search. */
  private Element describe(Document doc, Element parent, Element e) {
    Element item = (Element)parent.appendChild(doc.createElement(MdServer.getType(e)));
    item.setAttribute("Id", e.getAttribute("Id"));
    item.setAttribute("Name", e.getAttribute("Name"));
    String[] optional = { "PublicType", "UsageVersion", "Desc" };
    for (int i = 0; i < optional.length; i++) {
      if (e.hasAttribute(optional[i]))
        item.setAttribute(optional[i], e.getAttribute(optional[i]));
    }
    item.setAttribute("Search", search(e));
    return item;
  }

  /**
   * The objects e refers to through the associations it holds (its folder among them) and through
   * those of the access control entries it owns.
   */
  private List references(Element e) {
    List result = new ArrayList();
    for (Iterator iter = MdServer.children(e).iterator(); iter.hasNext();) {
      Element assoc = (Element)iter.next();
      for (Iterator targets = _server.related(e, assoc.getTagName()).iterator(); targets.hasNext();) {
        Element target = (Element)targets.next();
        if (MdServer.getType(target).equals("AccessControlEntry"))
          result.addAll(references(target));
        else if (!result.contains(target))
          result.add(target);
      }
    }
    return result;
  }

  /**
   * The search that finds the object by name and folder path: *[@Name='o'][Trees/Tree[@Name='B']
   * [ParentTree/Tree[@Name='A']]] for a folder member, *[@Name='B'][ParentTree/Tree[@Name='A']] for
   * a folder, and name, public type and class identifier (the BIP Service's) for an object outside
   * the folders.
   */
  private String search(Element e) {
    StringBuilder sb = new StringBuilder("*[@Name='").append(e.getAttribute("Name")).append("'");
    String assoc = "Trees";
    Element tree = first(_server.related(e, assoc));
    if (MdServer.getType(e).equals("Tree")) {
      assoc = "ParentTree";
      tree = first(_server.related(e, assoc));
    }
    if (tree == null) {
      String[] keys = { "PublicType", "ClassIdentifier" };
      for (int i = 0; i < keys.length; i++) {
        if (e.hasAttribute(keys[i]))
          sb.append(" and @").append(keys[i]).append("='").append(e.getAttribute(keys[i])).append("'");
      }
      return sb.append("]").toString();
    }
    sb.append("]");
    int depth = 0;
    for (; tree != null; tree = first(_server.related(tree, "ParentTree")), assoc = "ParentTree", depth++)
      sb.append("[").append(assoc).append("/Tree[@Name='").append(tree.getAttribute("Name")).append("']");
    for (int i = 0; i < depth; i++)
      sb.append("]");
    return sb.toString();
  }

  /** "/A/B" for an object in folder B of folder A, "/" for one outside the folders. */
  String folderPath(Element e) {
    Element tree = first(_server.related(e, MdServer.getType(e).equals("Tree") ? "ParentTree" : "Trees"));
    String path = "";
    for (; tree != null; tree = first(_server.related(tree, "ParentTree")))
      path = "/" + tree.getAttribute("Name") + path;
    return path.length() == 0 ? "/" : path;
  }

  private static Element first(List list) {
    return list.isEmpty() ? null : (Element)list.get(0);
  }

  private static String text(Element parent, String name) {
    Element e = MdServer.firstChild(parent, name);
    return e == null ? "" : e.getTextContent();
  }

  static String serialize(Element e) throws MdException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter out = new StringWriter();
      t.transform(new DOMSource(e), new StreamResult(out));
      return out.toString();
    }
    catch (Exception x) {
      throw new MdException(x);
    }
  }

  // ---------------------------------------------------------------- ISecurity

  /**
   * Authorized unless an access control entry on the object (or, for member permissions, on a
   * folder above it) denies the permission to the user or to PUBLIC.
   */
  public void IsAuthorized(String identity, String resource, String permission, StringHolder condition,
      BooleanHolder authorized) throws MdException {
    String id = resource.substring(resource.indexOf('/') + 1);
    Element e = _server.find(id);
    if (e == null)
      throw new MdException("No object has the id " + id + ".");
    authorized.value = !denied(e, permission);
    condition.value = "";
  }

  private boolean denied(Element e, String permission) {
    for (Iterator aces = _server.related(e, "AccessControls").iterator(); aces.hasNext();) {
      Element ace = (Element)aces.next();
      boolean denies = false;
      for (Iterator perms = _server.related(ace, "Permissions").iterator(); perms.hasNext();) {
        Element p = (Element)perms.next();
        denies |= p.getAttribute("Name").equals(permission) && p.getAttribute("Type").equals("Deny");
      }
      for (Iterator ids = _server.related(ace, "Identities").iterator(); denies && ids.hasNext();) {
        String name = ((Element)ids.next()).getAttribute("Name");
        if (name.equals(_user) || name.equals("PUBLIC"))
          return true;
      }
    }
    Element parent = first(_server.related(e, MdServer.getType(e).equals("Tree") ? "ParentTree" : "Trees"));
    return parent != null && permission.equals("WriteMemberMetadata") && denied(parent, permission);
  }

  /** getCountNoSecurity: the number of objects the GetMetadataObjects request selects. */
  public void GetAuthorizations(String type, String identity, String resource, String permissions,
      VariableArray2dOfStringHolder result) throws MdException {
    if (!type.equals("getCountNoSecurity"))
      throw new MdException("Authorization request not supported: " + type);
    Element request = MdServer.parse(resource);
    Element options = MdServer.firstChild(request, "options");
    String search = "";
    for (Iterator iter = MdServer.children(options).iterator(); iter.hasNext();)
      search += serialize((Element)iter.next());
    int count = _server.select(text(request, "Type"), text(request, "Reposid"), search).size();
    result.value = new String[][] { { type, String.valueOf(count) } };
  }
}
