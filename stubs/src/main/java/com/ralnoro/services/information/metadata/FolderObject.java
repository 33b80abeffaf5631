/* Stand-in for the outside smart folders (FolderInterface, RootFolderInterface), written from this project's calls. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.RepositoryInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderObject extends MetadataObject implements FolderInterface {
  public FolderObject(MetadataServer server, CMetadata object) {
    super(server, object);
  }

  /** The foundation repository: the only repository of the server. */
  public RepositoryInterface getRepository() {
    return new OMIRepositoryInterface() {
      public String getDefaultRepositoryId() {
        return getReposId();
      }

      public String getRepositoryType() {
        return "FOUNDATION";
      }
    };
  }

  /** The root of the folders: the folders' SoftwareComponent. */
  public static class Root extends FolderObject implements RootFolderInterface {
    public Root(MetadataServer server, CMetadata object) {
      super(server, object);
    }

    public String getName() {
      return "/";
    }

    /** The top folders. */
    public List getSASFolders() throws RemoteException, ServiceException {
      List folders = new ArrayList();
      try {
        for (Iterator iter = ((SoftwareComponent)_object).getSoftwareTrees().iterator(); iter.hasNext();)
          folders.add(_server.wrap((CMetadata)iter.next()));
      }
      catch (com.ralnoro.metadata.remote.MdException e) {
        throw new ServiceException(e);
      }
      return folders;
    }
  }
}
