/* Stand-in for the outside interface com.ralnoro.metadata.remote.MdOMIUtil, written from this project's calls. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public interface MdOMIUtil {
  CMetadata getMetadataAllDepths(MdObjectStore store, String metadataType, String id, List attributes, List associations, String template, int flags) throws RemoteException, MdException;
  CMetadata getMetadataAllDepths(CMetadata object, List attributes, List associations, String template, int flags) throws RemoteException, MdException;
  String getObjectPath(MdObjectStore store, PrimaryType object, boolean includeName) throws RemoteException, MdException;
  List getMetadataObjectsSubset(MdObjectStore store, String reposId, String metadataType, int flags, String options) throws RemoteException, MdException;
  List getMetadataObjectsSubset(MdObjectStore store, String reposId, String metadataType, int flags, String options, boolean cache) throws RemoteException, MdException;
  String getFoundationReposID() throws RemoteException, MdException;
  List getMetadataObjectsNoCache(String reposId, String metadataType, String options, int flags) throws RemoteException, MdException;
  Map getMetadataNoCache(String metadataType, String id, String options, int flags) throws RemoteException, MdException;
  ResponsibleParty getResponsibleParty(MdObjectStore store, String reposId, String identityId, String role, int flags) throws RemoteException, MdException;
  Document parseXML(String xml) throws MdException;
}
