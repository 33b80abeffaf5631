package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * ConnectionPropertiesInterface specifies the methods used to map
 * source connection property values to target connection property values.
 *
 * @see ImportOperationInterface
 */
public interface ConnectionPropertiesInterface extends DefaultConnectionPropertiesInterface {
   
   /**
    * Returns the property names that are compared.
    * 
    * @return a map of the property names
    */
   Map getPropertyNames();

   /**
    * Returns the property values of the source connection.
    * 
    * @param source the source connection
    * @return a mapping of the property values for the source connection
    * @throws MdException if a repository error occurs
    * @throws RemoteException if a communication error occurs
    */
   Map getSourcePropertyValues(SourceConnectionInterface source) throws MdException, RemoteException;

   /**
    * Returns the property values of the target connection.
    * 
    * @param target the target connection
    * @return a mapping of the property values for the target connection
    * @throws MdException if a repository error occurs
    * @throws RemoteException if a communication error occurs
    */
   Map getTargetPropertyValues(TargetConnectionInterface target) throws MdException, RemoteException;
   
}
