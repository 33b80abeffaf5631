/*
 * Stand-in for the outside class com.ralnoro.workspace.visuals.objectselector.ObjectSelectorPanel,
 * written from this project's calls. The object selector browses the server's folders for objects
 * of given public types; the stand-in server offers no such browsing to the console, so it is not
 * rebuilt and creating one throws.
 */
package com.ralnoro.workspace.visuals.objectselector;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.WAPanel;

import javax.swing.tree.TreeModel;

public class ObjectSelectorPanel extends WAPanel {
  public ObjectSelectorPanel(UserContextInterface userContext, int mode, Object initialFolder, boolean showFolders) {
    throw new UnsupportedOperationException("stand-in: the object selector is not rebuilt");
  }

  public void setSelectionOptional(boolean optional) {
    throw new UnsupportedOperationException("stand-in: the object selector is not rebuilt");
  }

  public void setSelectableTypes(String[] publicTypes) {
    throw new UnsupportedOperationException("stand-in: the object selector is not rebuilt");
  }

  public void setVisibleTypes(String[] publicTypes) {
    throw new UnsupportedOperationException("stand-in: the object selector is not rebuilt");
  }

  public void setInventoryTypes(String[] publicTypes) {
    throw new UnsupportedOperationException("stand-in: the object selector is not rebuilt");
  }

  public void setAdditionalHierarchyModel(TreeModel model) {
    throw new UnsupportedOperationException("stand-in: the object selector is not rebuilt");
  }

  public void setSelectedObject(Object object) {
    throw new UnsupportedOperationException("stand-in: the object selector is not rebuilt");
  }

  public Object getSelectedObject() {
    throw new UnsupportedOperationException("stand-in: the object selector is not rebuilt");
  }
}
