/*
 * Stand-in for the outside class com.ralnoro.workspace.visuals.objectselector.ObjectSelectorPanel,
 * written from this project's calls: it shows the server's folders with the objects of the
 * visible public types, and gives the chosen object of a selectable type.
 */
package com.ralnoro.workspace.visuals.objectselector;

import com.ralnoro.metadata.remote.MdConnection;
import com.ralnoro.metadata.remote.MdServer;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleObjectImpl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

public class ObjectSelectorPanel extends WAPanel {
  private final MetadataServer _server;
  private final JTree _tree = new JTree(new DefaultMutableTreeNode());
  private List _selectable = Arrays.asList(new String[0]);
  private List _visible;

  public ObjectSelectorPanel(UserContextInterface userContext, int mode, Object initialFolder, boolean showFolders) {
    try {
      _server = (MetadataServer)userContext.getAuthServer();
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
    setLayout(new BorderLayout());
    add(new JScrollPane(_tree), BorderLayout.CENTER);
    setPreferredSize(new Dimension(360, 320));
  }

  public void setSelectionOptional(boolean optional) {
  }

  public void setSelectableTypes(String[] publicTypes) {
    _selectable = Arrays.asList(publicTypes);
  }

  /** Shows the folders with the objects of these types. */
  public void setVisibleTypes(String[] publicTypes) {
    _visible = Arrays.asList(publicTypes);
    try {
      MdServer server = ((MdConnection)_server.getMdFactory()).getServer();
      Element root = server.find(_server.getFolderService().getId());
      DefaultMutableTreeNode top = new DefaultMutableTreeNode("/");
      for (Iterator iter = server.related(root, "SoftwareTrees").iterator(); iter.hasNext();)
        top.add(load(server, (Element)iter.next()));
      _tree.setModel(new DefaultTreeModel(top));
      for (int i = 0; i < _tree.getRowCount(); i++)
        _tree.expandRow(i);
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private DefaultMutableTreeNode load(MdServer server, Element folder) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Item(folder));
    for (Iterator iter = server.related(folder, "SubTrees").iterator(); iter.hasNext();)
      node.add(load(server, (Element)iter.next()));
    for (Iterator iter = server.related(folder, "Members").iterator(); iter.hasNext();) {
      Element member = (Element)iter.next();
      if (_visible.contains(member.getAttribute("PublicType")))
        node.add(new DefaultMutableTreeNode(new Item(member)));
    }
    return node;
  }

  /** The inventory is what the visible types show. */
  public void setInventoryTypes(String[] publicTypes) {
  }

  public void setAdditionalHierarchyModel(TreeModel model) {
  }

  public void setSelectedObject(Object object) {
    String id = ((SimpleObject)object).getID();
    for (Enumeration e = ((DefaultMutableTreeNode)_tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      if (node.getUserObject() instanceof Item && ((Item)node.getUserObject()).getID().equals(id))
        _tree.setSelectionPath(new TreePath(node.getPath()));
    }
  }

  /** The chosen object, when it is of a selectable type; otherwise null. */
  public Object getSelectedObject() {
    TreePath path = _tree.getSelectionPath();
    Object chosen = path == null ? null : ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
    return chosen instanceof Item && _selectable.contains(((Item)chosen)._publicType) ? chosen : null;
  }

  private static class Item extends SimpleObjectImpl {
    final String _publicType;

    Item(Element e) {
      super(e.getAttribute("Name"), e.getAttribute("Id"), MdServer.getType(e), e.getAttribute("PublicType"));
      _publicType = e.getAttribute("PublicType");
    }

    public String toString() {
      return getName();
    }
  }
}
