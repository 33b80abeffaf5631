package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.TransportException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The ExportListener works with the logical objects of one type to export
 *   their definitions, their content and their connections.
 */
public interface ExportListener extends PromotionListener
{
	/**
	 * Creates the item for one object of this listener's type; the handler then attaches itself as
	 * the item's export operation.
	 */
	public ExportItemInterface createExportItem(String name, String id, TransportableTypeInterface type);
			
	/**
	 * Analyze the objects of this type being exported and return a
	 * status code.
	 */
	public int analyzeObjectsToExport(ExportOperationInterface handler, List objList) throws MdException;

	/**
	 * Add the content of the objects to the package and return a
	 * status code.
	 */	
	public int exportContent(ExportOperationInterface handler, List objList) 
		throws TransportException, IOException, MdException;
			
	/** 
	 * Add the connections for the objects being exported and return a
	 * status code.
	 */
	public int analyzeConnections(ExportOperationInterface handler, List objList) 
		throws MdException, RemoteException;

}
