package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Interface for the object that handles a type of connection.
 */
public interface ConnectionTypeInterface extends PromptingTypeInterface {
		
	/**
	 * Name of the connection type; ConnectionTypeSorter matches it, ignoring case, against its
	 * fixed order list.
	 */
	public String getConnectionTypeName();
	public boolean isConnectionRequired(SourceConnectionInterface source);
	/**
	 * Determines the appropriate ID on the target for a connection point.
	 * @param cp the connection point that we are talking about.
	 * @param possibleConnection the proposed connection.
	 * @return The MetadataObject id of the target metadata object that the source points to.
	 */
	public String getTargetConnectionID(ConnectionPointInterface cp, TargetConnectionInterface possibleConnection) throws MdException, RemoteException;
	
	/**
	 * Examines the source connections, then the target connections, and determines what connection should be used
	 * @throws MdException
	 * @throws RemoteException
	 */
	public void analyzeConnections() throws MdException, RemoteException;
	/**
	 * Checks one source connection point for this import operation and adds its findings to the
	 * given ValidationResponse.
	 */
	public void validate(ValidationResponse validate, ImportOperationInterface operationInfo, SourceConnectionInterface connPt) throws MdException, RemoteException;
	/**
	 * Gets the label for the type attribute.
	 */
	public String getTypeAttributeLabel();
	/**
	 * Gets the source connections.
	 */
	public List getSourceConnections();
	/**
	 * Unlike the source list, building the target list may query the metadata server, so it can
	 * fail with MdException or RemoteException.
	 */
	public List getTargetConnections() throws MdException, RemoteException;
	/**
	 * Returns the target paired with this source connection point, as recorded through
	 * addConnectionMapping.
	 */
	public TargetConnectionInterface getTargetConnection(SourceConnectionInterface cp);
	/**
	 * Records that source connection cp should be satisfied by target connection tc on the target
	 * side.
	 */
	public void addConnectionMapping(SourceConnectionInterface cp, TargetConnectionInterface tc);
	public Map getConnectionMapping();
}
