/* Stand-in for the outside interface com.ralnoro.metadata.remote.Tree, written from this project's calls. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Tree extends PrimaryType {
  Tree getParentTree() throws RemoteException, MdException;
  void setParentTree(Tree parent) throws RemoteException, MdException;
  AssociationList getParentTrees(boolean load) throws RemoteException, MdException;
  AssociationList getSoftwareComponents() throws RemoteException, MdException;
  AssociationList getSoftwareComponents(boolean load) throws RemoteException, MdException;
  void setTreeType(String treeType) throws RemoteException;
}
