package com.ralnoro.metadata.promotion;

import java.util.List;

/**
 * This is part of a framework which is used to group together
 * related source connection points.  In a typical implementation,
 * this interface is the parent of all other interfaces in a 
 * connection list.  One SourceConnectionInterface object represents
 * one object being analyzed. Connections related to that object
 * may be stored as connections inside of that object.
 * 
 * <br><br>
 * This interface is used by the {@link ConnectionAnalyzerInterface} and 
 * must be implemented if custom logic is needed in the analysis of 
 * connections. If using the {@link XPCClient}, the method 
 * {@link ConnectionAnalyzerInterface#getSourceConnections} returns a set of
 * SourceConnectionInterface objects which may then be manipulated by the client.
 */
public interface SourceConnectionInterface
  {
    /**
     * Returns a name for this source connection, typically the display name of the 
     * source object being analyzed.
     * @return a name for this source connection, typically the name of the 
     * source object being analyzed.
     */
    public String getDisplayName();
    
    /**
     * Returns the connections for this object. If this object is implemented as a 
     * one-to-one object, then there will be only one element in this list.
     * @return the connections for this object.
     */
    public List getConnectionPoints();
    
    /**
     * Returns a primary connection from the list of connections. If this object
     * is implemented as a one-to-one object, then this method returns the
     * single element of {@link #getConnectionPoints}. If this object is implemented
     * as a one-to-many object, this method should return the most appropriate
     * connection for use within the API.
     * @return a primary connection from the list of connections.
     */
    public ConnectionPointInterface getConnectionPoint();
    
    /**
     * Stores the connection inside of this object.
     * @param connectionPoint
     */
    public void addConnectionPoint(ConnectionPointInterface connectionPoint);
    
    /**
     * Returns <code>true</code> if this object has one-to-many relationships.
     * @return <code>true</code> if this object has one-to-many relationships, <code>false</code>
     * if it contains only one connection per object.
     */
    public boolean containsMultipleConnectionPoints();
    
    /**
     * Returns the type of connections for this object.
     * @return the type of connections for this object.
     */
    public ConnectionTypeInterface getConnectionType();
    
    /**
     * Returns the path of the object that defines this connection point object.
     * @return the path of the object that defines this connection point.
     */
    public String getSourcePath();
  }
