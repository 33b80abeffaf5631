/* Stand-in for the outside class com.ralnoro.metadata.logical.Factory, written from this project's calls. */
package com.ralnoro.metadata.logical;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.rmi.RemoteException;

public class Factory {
  private static final Factory _instance = new Factory();

  public static Factory getInstance() {
    return _instance;
  }

  public TypeInterface getTypeInterface(String publicType) throws LogicalTypeException {
    throw new UnsupportedOperationException("stand-in: Factory.getTypeInterface");
  }

  public TypeInterface[] getTypesSupported() throws RemoteException, ServiceException, LogicalTypeException {
    throw new UnsupportedOperationException("stand-in: Factory.getTypesSupported");
  }

  public TypeDescriptorInterface getTypeDescriptorFromTypeDictionary(String publicType) throws RemoteException, ServiceException {
    throw new UnsupportedOperationException("stand-in: Factory.getTypeDescriptorFromTypeDictionary");
  }

  public FolderInterface getRootFolder() throws RemoteException, ServiceException, LogicalTypeException {
    throw new UnsupportedOperationException("stand-in: Factory.getRootFolder");
  }

  public SimpleLogicalObjectInterface getObject(CMetadata object) throws RemoteException, LogicalTypeException {
    throw new UnsupportedOperationException("stand-in: Factory.getObject");
  }
}
