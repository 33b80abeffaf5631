package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.remote.MdFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.StringHolder;
import org.xml.sax.SAXException;

/**
 * Static helpers that run promotion export and import requests against the metadata server through
 * the operation's MdFactory connection.
 */
class PersistenceUtil {

	/**
	 * The method that executes the export operation.
	 * 
	 * @param operation
	 *            The export operation object that has been filled prior to this
	 *            call.
	 * @return The formatted xml returned by the metadata server for the
	 *         export request.
	 * @throws MetadataPromotionException
	 *             Thrown if there is a problem executing the export.
	 */
	public static String exportMetadata(ExportOperationInterface operation)
			throws MetadataPromotionException {

            String inputRequest = createExportRequest(operation);

		String outputRequest = doRequest(operation.getMetadataFactory(),
				inputRequest);

		return XMLUtil.formatXML(outputRequest);

	}

	/**
	 * Sends the import request of the operation's metadata manager to the
	 * metadata server and records the target ids of the imported objects on
	 * the import items, the import summary and the matching connection
	 * points.
	 * 
	 * @param operation
	 *            The import operation whose import request is executed.
	 * 
	 * @throws MetadataPromotionException
	 *             Thrown if the import cannot be executed.
	 */
	public static void importMetadata(ImportOperationInterface operation)
			throws MetadataPromotionException {
		// first get the output xml
		String inputRequest = null;
		String outputRequest = null;
		try {
                    ImportMetadataManager manager = (ImportMetadataManager)operation.getMetadataManager();
                    inputRequest = manager.getImportRequest();

		  outputRequest = doRequest(operation.getMetadataFactory(),
				inputRequest);

		// A parse error in the server reply is swallowed, so this map may hold only the ids read
		// before the error; items missing from it are skipped below.
		Map idMap = getTargetObjectIds(outputRequest);

		ImportSummaryInterface summary = operation.getImportSummary();
		ConnectionManagerInterface connManager = operation.getConnectionManager();
		List importItems = getAllImportItems(operation.getImportItems());
		Iterator iter = importItems.iterator();

		while (iter.hasNext()) {
			ImportItemInterface importItem = (ImportItemInterface) iter.next();
			// Items are matched by their source id; an item with no entry in the map gets no
			// target id, summary entry or connection point update.
			String targetID = (String) idMap.get(importItem.getID());
			if (targetID != null) {

				importItem.setTargetID(targetID);
				String publicType = importItem.getTypeInterface().getPublicType();
				String objectPath = null;
				if (importItem.getTargetPath() != null) {
					objectPath = BIPTreeUtil.pathToString(importItem
							.getTargetPath(), importItem.getName(), publicType);

				}
				ImportSummaryItem summaryItem = new ImportSummaryItem(targetID,
						importItem.getName(), objectPath, publicType);
				// Only import state 1 marks the summary item as imported as new.
				summaryItem.setImportedAsNew(importItem.getImportState() == ImportItemInterface.STATE_ADD);
				summary.addSummaryItem(summaryItem);
				ConnectionPointInterface pt = connManager.getMatchingConnectionPoint(importItem);
				if (pt != null) {
					// A connection point that already has a target id or path keeps it; only empty
					// values are filled.
					if (pt.getTargetID() == null) {
						pt.setTargetID(targetID);
					}
					if (pt.getTargetPath() == null && objectPath != null) {
						pt.setTargetPath(objectPath);
					}
				}
			}
		}

		} finally {
                    inputRequest = null;
                    outputRequest = null;
		}
	}



        /**
         * Builds one ExtractMetadata request listing every export item as an empty element of its
         * metadata type. For type "T" and id "A1" the body holds <T Id="A1"/>.
         */
        private static String createExportRequest(ExportOperationInterface operation) {

           Map exportMap  = operation.getExportItems();
               
            StringBuffer sb = new StringBuffer();
            sb.append("<ExtractMetadata><Metadata>");
        
            Iterator iter  = exportMap.keySet().iterator();
            while(iter.hasNext()) {
               String publicType = (String)iter.next();
               // Public types with no transportable type are left out of the request without
               // error.
               TypeInterface typeInterface = operation.getTransportableType(publicType);
               if(typeInterface != null) {
                   String metadataType  =  typeInterface.getMetadataType();
                   List objects = (List)exportMap.get(publicType);
                   int size = objects.size();
                   for(int i = 0; i < size;i++) {
                       ExportItemInterface exportItem = (ExportItemInterface)objects.get(i);
                       sb.append("<");
                       sb.append(metadataType);
                       sb.append(" Id=\"");
                       // Ids and the repository id are appended without XML escaping, so they must
                       // not contain quotes or markup characters.
                       sb.append(exportItem.getID());
                       sb.append("\"/>");
                   }

               }
            }
        
           sb.append("</Metadata><ReposId>");
           sb.append(operation.getRepositoryID());
           sb.append("</ReposId><ns>SAS</ns><Flags/><Options/></ExtractMetadata>");

           return sb.toString();

        }

	/**
	 * An internal method that will return a list of all the items that may be
	 * imported. This method takes the map of objects stored by root type and
	 * returns one list.
	 * 
	 * @param importMap
	 *            The map that contains the items to be imported.
	 * @return All the items that may be imported. It will be a list containing
	 *         all the items in the import map not organized by type.
	 */
	private static List getAllImportItems(Map importMap) {
		// Returns an empty list for a null map, so callers can iterate without a null check.
		List allObjects = new ArrayList();
		if (importMap != null) {
			Collection coll = importMap.values();
			Iterator iter = coll.iterator();
			while (iter.hasNext()) {
				// Each map value must be a Collection; any other value type fails with a
				// ClassCastException.
				allObjects.addAll((Collection) iter.next());
			}
		}
		return allObjects;
	}

	private static Map getTargetObjectIds(String outputXML) {
		ImportOutputParser parser = new ImportOutputParser();
		try {
			XMLUtil.parseXML(outputXML, parser);
		} catch (SAXException sxe) {
			// parse errors are ignored; whatever was parsed so far is returned
		}
		return parser.getDeployedObjectsMap();
	}

	private static String doRequest(MdFactory factory, String inXML)
			throws MetadataPromotionException {
		StringHolder outXML = new StringHolder();
		try {
			if (factory.getLoggingEnabled()) {
				factory.getUtil().printLoglnClient(inXML);
			}
			// The reply arrives through the CORBA StringHolder out-parameter rather than as a
			// return value.
			factory.getConnection().getCMRHandle().DoRequest(inXML, outXML);
                        String outXMLString = (String)outXML.value;
			if (factory.getLoggingEnabled()) {
				factory.getUtil().printLoglnServer(outXMLString);
			}
			return outXMLString;
		} catch (Exception e) {
			throw new MetadataPromotionException(e);
		}

	}
}
