/*
 * Stand-in for the outside class com.ralnoro.workspace.Workspace (the desktop console), written
 * from this project's calls. Its main is the example that does the host's part and no more: it
 * signs in to a metadata server, shows the server's folders and objects in a tree, and offers
 * Export..., Import..., Copy, Paste and Paste Special... on the selection, each creating the
 * project's own wizard or calling CopyPasteUtil as the project expects of its host.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.FolderInterface;
import com.ralnoro.metadata.logical.LogicalFolder;
import com.ralnoro.metadata.logical.SimpleLogicalObject;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.promotion.visuals.CopyListListener;
import com.ralnoro.metadata.promotion.visuals.CopyPasteUtil;
import com.ralnoro.metadata.promotion.visuals.ExportWizard;
import com.ralnoro.metadata.promotion.visuals.ImportWizard;
import com.ralnoro.metadata.remote.MdConnection;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdServer;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.session.SessionContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

public class Workspace extends JFrame implements CopyListListener {
  private static Workspace _workspace;
  private static MdFactory _mdFactory;
  private static boolean _debug;

  private final WorkspaceFile _appDefaults = new WorkspaceFile();
  private WorkspaceFile _workspaceFile;
  private SessionContextInterface _sessionContext;
  private UserContextInterface _userContext;

  /** The running console, or null in a batch run. */
  public static Workspace getWorkspace() {
    return _workspace;
  }

  public WorkspaceFile getAppDefaultsFile() {
    return _appDefaults;
  }

  /** The factory of the connection to the metadata server the console is signed in to. */
  public static MdFactory getMdFactory() {
    return _mdFactory;
  }


  /** Whether the console runs with debugging output. */
  public static boolean isDebug() {
    return _debug;
  }


  /** The profile the console was started with, or null. */
  public WorkspaceFile getWorkspaceFile() {
    return _workspaceFile;
  }


  public SessionContextInterface getSessionContext() {
    return _sessionContext;
  }


  public UserContextInterface getUserContext() {
    return _userContext;
  }


  // ------------------------------------------------------------------ the console

  private MetadataServer _server;
  private final JTree _tree = new JTree();
  private final JButton _paste = new JButton("Paste");

  /** Starts the console: java com.ralnoro.workspace.Workspace host port user password */
  public static void main(String[] args) throws Exception {
    if (args.length != 4) {
      System.err.println("usage: Workspace host port user password");
      System.exit(2);
    }
    final SessionContext session = new SessionContext(args[0], Integer.parseInt(args[1]), args[2], args[3]);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          new Workspace(session).setVisible(true);
        }
        catch (Exception e) {
          System.err.println(e.getMessage());
          System.exit(8);
        }
      }
    });
  }

  public Workspace(SessionContext session) throws java.rmi.RemoteException, com.ralnoro.services.ServiceException {
    super("Metadata console");
    _workspace = this;
    _sessionContext = session;
    _userContext = session.getUserContext();
    _server = (MetadataServer)_userContext.getAuthServer();
    _mdFactory = _server.getMdFactory();
    setTitle("Metadata console - " + _server.getHost() + ":" + _server.getPort());
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(button("Export...", "export"));
    buttons.add(button("Import...", "import"));
    buttons.add(button("Copy", "copy"));
    _paste.addActionListener(e -> run("paste"));
    buttons.add(_paste);
    buttons.add(button("Paste Special...", "pasteSpecial"));
    getContentPane().add(buttons, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(_tree), BorderLayout.CENTER);
    CopyPasteUtil.addCopyListListener(this);
    copyListChanged();
    refresh();
    setSize(520, 480);
  }

  private JButton button(String label, final String action) {
    JButton button = new JButton(label);
    button.addActionListener(e -> run(action));
    return button;
  }

  /** A node of the tree: one repository object. */
  private static class Entry {
    final String _id;
    final String _name;
    final String _publicType;

    Entry(Element e, String name) {
      _id = e.getAttribute("Id");
      _name = name;
      _publicType = e.getAttribute("PublicType");
    }

    public String toString() {
      return "Folder".equals(_publicType) || "/".equals(_name) ? _name : _name + " (" + _publicType + ")";
    }
  }

  /** Reloads the tree of folders and objects from the server. */
  void refresh() {
    try {
      MdServer server = ((MdConnection)_mdFactory).getServer();
      Element root = server.find(_server.getFolderService().getId());
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Entry(root, "/"));
      for (Iterator iter = server.related(root, "SoftwareTrees").iterator(); iter.hasNext();)
        node.add(load(server, (Element)iter.next()));
      _tree.setModel(new DefaultTreeModel(node));
      for (int i = 0; i < _tree.getRowCount(); i++)
        _tree.expandRow(i);
    }
    catch (Exception e) {
      MessageUtil.displayMessage(e.getMessage(), getTitle(), 0);
    }
  }

  private DefaultMutableTreeNode load(MdServer server, Element folder) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Entry(folder, folder.getAttribute("Name")));
    for (Iterator iter = server.related(folder, "SubTrees").iterator(); iter.hasNext();)
      node.add(load(server, (Element)iter.next()));
    for (Iterator iter = server.related(folder, "Members").iterator(); iter.hasNext();) {
      Element member = (Element)iter.next();
      node.add(new DefaultMutableTreeNode(new Entry(member, member.getAttribute("Name"))));
    }
    return node;
  }

  private List selection() {
    List entries = new ArrayList();
    TreePath[] paths = _tree.getSelectionPaths();
    for (int i = 0; paths != null && i < paths.length; i++)
      entries.add(((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject());
    return entries;
  }

  private SimpleLogicalObjectInterface logical(Entry entry) {
    Factory factory = Factory.getInstance();
    if ("/".equals(entry._name))
      return new LogicalFolder("/", entry._id, factory.getTypeInterface("RootFolder"), true);
    if ("Folder".equals(entry._publicType))
      return new LogicalFolder(entry._name, entry._id, factory.getTypeInterface("Folder"), false);
    return new SimpleLogicalObject(entry._name, entry._id, factory.getTypeInterface(entry._publicType));
  }

  /** Runs a command on the selection, as the host does. */
  private void run(String action) {
    List entries = selection();
    if (entries.isEmpty()) {
      MessageUtil.displayMessage("Select a folder or objects first.", getTitle(), 1);
      return;
    }
    Entry first = (Entry)entries.get(0);
    TypeInterface[] types = Factory.getInstance().getTypesSupported();
    MdObjectStore store = null;
    try {
      store = _mdFactory.createObjectStore(null, "Console");
      boolean root = "/".equals(first._name);
      boolean folder = root || "Folder".equals(first._publicType);
      if (action.equals("export")) {
        ExportWizard wizard;
        if (entries.size() == 1 && root)
          wizard = new ExportWizard((SoftwareComponent)store.getObject(first._id), types, null);
        else if (entries.size() == 1 && folder)
          wizard = new ExportWizard((Tree)store.getObject(first._id), types, null);
        else {
          SimpleLogicalObjectInterface[] objects = new SimpleLogicalObjectInterface[entries.size()];
          for (int i = 0; i < objects.length; i++)
            objects[i] = logical((Entry)entries.get(i));
          wizard = new ExportWizard(objects, types, null);
        }
        wizard.show();
      }
      else if (action.equals("copy")) {
        SimpleLogicalObjectInterface[] objects = new SimpleLogicalObjectInterface[entries.size()];
        for (int i = 0; i < objects.length; i++)
          objects[i] = logical((Entry)entries.get(i));
        CopyPasteUtil.copy(objects);
      }
      else if (!folder || entries.size() != 1)
        MessageUtil.displayMessage("Select one folder first.", getTitle(), 1);
      else if (action.equals("import")) {
        ImportWizard wizard = root ? new ImportWizard((SoftwareComponent)store.getObject(first._id), types, null)
            : new ImportWizard((Tree)store.getObject(first._id), types, null);
        wizard.show();
        if (wizard.objectsWereImported() && !wizard.getTargetObjectIDs().isEmpty())
          refresh();
      }
      else {
        if (action.equals("paste"))
          CopyPasteUtil.paste((FolderInterface)logical(first), types);
        else
          CopyPasteUtil.pasteSpecial((FolderInterface)logical(first), types);
        if (CopyPasteUtil.objectsWerePasted() && !CopyPasteUtil.getObjectsPasted().isEmpty())
          refresh();
      }
    }
    catch (Exception e) {
      MessageUtil.displayMessage(e.getMessage(), getTitle(), 0);
    }
    finally {
      try {
        if (store != null)
          store.dispose();
      }
      catch (java.rmi.RemoteException e) {
        // the store holds nothing to release
      }
    }
  }

  /** Paste is offered while the copy list holds something to paste. */
  public void copyListChanged() {
    _paste.setEnabled(CopyPasteUtil.isPasteAllowed());
  }
}
