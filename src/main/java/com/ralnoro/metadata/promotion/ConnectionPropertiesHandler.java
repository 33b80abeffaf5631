package com.ralnoro.metadata.promotion;

import com.ralnoro.storage.editableproperties.PropertyList;
import com.ralnoro.storage.editableproperties.PropertyMap;
import com.ralnoro.storage.editableproperties.SectionedPropertyList;
import com.ralnoro.storage.editableproperties.SectionedPropertyMap;
import com.ralnoro.text.Message;
import com.ralnoro.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads or writes connections with values for a configuration file.
 */
class ConnectionPropertiesHandler {
   private static final char SPACE = ' ';

   /**
    * Cache key for the whole target list of a type; dependent types key the same map by parent
    * source connection instead, so one map can hold both kinds of entry.
    */
   private static final String VALUES_KEY = "#VALUES#";

   /**
    * The trailing space is part of the prefix: a section name is this string plus the raw type
    * name, and getConnectionSections strips exactly this length back off.
    */
   protected static final String CONNECTIONS_SECTION = "Connections: ";
   protected static final String SOURCE_PATH = "SourcePath";
   protected static final String TARGET_PATH = "TargetPath";
   protected static final String SOURCE_NAME = "SourceName";
   protected static final String TARGET_NAME = "TargetName";
   protected static final String TARGET_DIRECTORY = "TargetDirectory";
   protected static final String SOURCE = "Source";
   protected static final String TARGET = "Target";
   protected static final String CREATE_IF_NEEDED = "CreateIfNeeded";

   /**
    * Written as the default CreateIfNeeded value, so a freshly written file never creates target
    * connections until a user edits it to "true".
    */
   private static final String FALSE = Boolean.toString(false);
   private static final String TRUE  = Boolean.toString(true);


   private Log _log;
   private PromotionInterface _operation;
   private ConnectionManagerInterface _connectionManager;



   /**
    * Creates a connection property handler.
    */
   public ConnectionPropertiesHandler(PropertiesManager propManager) {
      // All three fields come from the same promotion operation; the read path later casts that
      // operation to ImportOperationInterface, so reading requires an import operation.
      _operation         = propManager.getPromotionOperation();
      _log               = propManager.getPromotionOperation().getLogger();
      _connectionManager = propManager.getPromotionOperation().getConnectionManager();
   }



   // ================================================================================================
   // WRITING THE CONNECTION PROPERTIES
   // 
   // For each type of connection, a properties section is created.  Each source connection
   // is written as a numbered nested property list.
   //
   // If the connection has a source path, the source and target paths are written.
   // Otherwise the source and target names (display names) are written.
   //
   // If the connection type is dependent, the key of the parent connection property
   // (or the parent's path or name if no key is found) is included as well.
   //
   // The property section name is "Connections: " followed by the connection type name.
   // ================================================================================================

   /**
    * Writes connection properties to the existing list of property values.
    *
    * @param substitutionPropList the list containing the section property values
    *
    * @throws MetadataPromotionException if an error occurs during extraction
    */
   @SuppressWarnings("unchecked")
   public void writeConnectionsToPropertyList(SectionedPropertyList substitutionPropList)
      throws MetadataPromotionException {

      List<ConnectionTypeInterface> connectionTypes = _operation.getConnectionTypes();

      for (Iterator<ConnectionTypeInterface> connectionIter = connectionTypes.iterator(); connectionIter.hasNext(); ) {
         ConnectionTypeInterface type = connectionIter.next();
         
         // Nested property names use the type name without whitespace, while section names keep
         // the raw type name with spaces.
         String formattedTypeName = getFormattedConnectionName(type);
         
         PropertyList propList = new PropertyList();
         // Numbering starts at 1 and runs across all parents of a dependent type, so child entries
         // stay uniquely indexed within the section, e.g. 1 and 2 under the first parent and 3
         // under the next.
         int count = 1;
         
         try {
            if (type instanceof DependentConnectionTypeInterface) {
               DependentConnectionTypeInterface childType = (DependentConnectionTypeInterface) type;

               ConnectionTypeInterface parentType = childType.getDependentType();
               String parentTypeName = parentType.getConnectionTypeName();
               // The child's nested list refers to its parent under the parent's whitespace-free
               // type name; the read path looks the parent up under the same formatted name.
               String parentFormattedName = getFormattedConnectionName(parentTypeName);  // without whitespace
   
               DependentConnectionMapping mapping = childType.getDependentConnectionMapping();
               List<DependentConnectionInterface> connections = mapping.getDependentConnections();
               
               for (Iterator<DependentConnectionInterface> parentIter = connections.iterator(); parentIter.hasNext(); ) {
                  DependentConnectionInterface dependentConnection = parentIter.next();
   
                  SourceConnectionInterface parentConnection = dependentConnection.getDependentConnection();
   
                  // A parent with a path is identified by that path, otherwise by its display
                  // name, mirroring how addConnectionToPropertyList wrote the parent.
                  String parentValue = parentConnection.getSourcePath();
                  if (parentValue == null) {
                     parentValue = parentConnection.getDisplayName();
                  }
   
                  List<SourceConnectionInterface> childConnections = dependentConnection.getChildConnections();
                  for (Iterator<SourceConnectionInterface> childIter = childConnections.iterator(); childIter.hasNext(); ) {
                     // A blank line separates entries but is never written before the first one.
                     if (count > 1) {
                        propList.addBlankLine();
                     }
   
                     SourceConnectionInterface childConnection = childIter.next();
                     PropertyList nestedList = new PropertyList();
                     
                     // Resolves to an indexed key such as "<ParentType>(2)" when the parent
                     // section was already written to this list, otherwise falls back to the raw
                     // parent value. This only finds the key if the parent type's section was
                     // added earlier, so the order of getConnectionTypes matters.
                     String parentKey = getParentPropertyKey(substitutionPropList, parentType, parentTypeName, parentValue);
                     
                     // add the parent property
                     nestedList.addProperty(parentFormattedName, parentKey);
                     
                     // add the child properties
                     addConnectionToPropertyList(childConnection, nestedList);
                     
                     propList.addProperty(formattedTypeName, count++, nestedList);
                  }
               }
            }
            else {            
               List<SourceConnectionInterface> sourceConnections = type.getSourceConnections();
   
               for (Iterator<SourceConnectionInterface> iter = sourceConnections.iterator(); iter.hasNext(); ) {
                  if (count > 1) {
                     propList.addBlankLine();
                  }
                  
                  SourceConnectionInterface conn = iter.next();
                  PropertyList nestedList = new PropertyList();
                  addConnectionToPropertyList(conn, nestedList);
   
                  propList.addProperty(formattedTypeName, count++, nestedList);
               }
            }

            // A type with no connections gets no section at all; the read path then treats its
            // connections as missing.
            if (!propList.isEmpty()) {
               String typeName = type.getConnectionTypeName();
               substitutionPropList.addSection(getSectionName(typeName), propList);
            }
         } 
         catch (Exception e) {
            // Any failure for one type is logged with the type's name and aborts the whole write;
            // sections already added for earlier types stay in the list.
            _log.error( Message.format(
               RB.getResources(), 
               "ConnectionPropertiesHandler.WriteError.fmt.txt", 
               type.getLocalizedTypeName() )
            );
            throw new MetadataPromotionException(e);
         }
      }
   }



   // ================================================================================================
   // READING THE CONNECTION PROPERTIES
   //
   // Connections with a source path are matched by path.  Otherwise the source name
   // is matched with the display name of the source connection.  If the connection type
   // is dependent, the parent property is examined as well to find the matching
   // source connection.
   //
   // Source connections that are not found in the properties are mapped by their display name.
   // ================================================================================================

   /**
    * Reads properties into connections.  For each connection to import, properties for
    * the destination values may exist in the properties file.  Each connection will be evaluated.
    * 
    * @see ImportOperationInterface#getConnectionTypes()
    *
    * @param propertyMap a map containing the connection properties
    *
    * @throws IllegalArgumentException if null is passed in as the map
    * @throws MetadataPromotionException if an error occurs in reading properties or mapping the values
    */
   @SuppressWarnings("unchecked")
   public void readConnectionsFromPropertyList(SectionedPropertyMap propertyMap)
      throws MetadataPromotionException {
      
      if (propertyMap == null) {
        throw new IllegalArgumentException( RB.getStringResource("ConnectionPropertiesHandler.NoConnections.txt") );
      }

      _log.info( RB.getStringResource("ConnectionPropertiesHandler.MappingConnections.txt") );
      List<ConnectionTypeInterface> connectionTypes = _operation.getConnectionTypes();

      for (Iterator<ConnectionTypeInterface> iter = connectionTypes.iterator(); iter.hasNext(); ) {
         ConnectionTypeInterface connectionType = iter.next();
         String connectionTypeName = connectionType.getConnectionTypeName();
         boolean isDependentType = (connectionType instanceof DependentConnectionTypeInterface);

         // connections left in this list are missing from the properties
         List<Object> connectionList = new ArrayList<Object>();
         List<SourceConnectionInterface> sourceConnections = 
                  (List<SourceConnectionInterface>) connectionType.getSourceConnections();

         // Types with no source connections are skipped entirely, even if the file has a section
         // for them.
         if ( sourceConnections != null && sourceConnections.size() != 0 ) {
            // Every source connection starts out as missing; each one matched below is removed,
            // and whatever remains is mapped by display name at the end.
            connectionList.addAll(sourceConnections);

            if (_log.isInfoEnabled()) {
               _log.info( Message.format(
                  RB.getResources(), 
                  "ConnectionPropertiesHandler.Processing.fmt.txt", 
                  connectionType.getLocalizedTypeName() )
               );
            }
            
            String sectionName = getSectionName(connectionTypeName);
            PropertyMap props  = propertyMap.getSection(sectionName);
            if (props != null) {
               // this map caches the target values.  Some connections may be dependent on a single source connection
               Map<Object, ? extends Object> targetValuesMap = null;

               String formattedName = getFormattedConnectionName(connectionTypeName);
               // A null result means the section has no numbered entries; all connections of the
               // type then count as missing.
               int [] indexes = props.getNestedPropertyIndexes( formattedName );
               if (indexes != null) {
                  for (int i=0, length=indexes.length; i < length; i++) {
                     PropertyMap nestedMap = props.getNestedProperties(formattedName, indexes[i]);
                     
                     // A path match takes precedence over name matching, and the target is mapped
                     // directly by the given target path without a target lookup.
                     if (nestedMap.containsProperty(SOURCE_PATH)) {
                        // the best match is by path - get the source connection
                        String sourcePathValue = nestedMap.getProperty(SOURCE_PATH);
                        SourceConnectionInterface sourceConnection = getSourceConnectionByPath(sourceConnections, sourcePathValue);

                        if (sourceConnection != null) {
                           // Remove is by equality, so one source connection matched by two
                           // entries is mapped twice, and the later mapping is applied last.
                           connectionList.remove(sourceConnection);

                           // map using the target path
                           String targetPathValue = nestedMap.getProperty(TARGET_PATH);
                           _connectionManager.mapConnectionByPath(
                              (ImportOperationInterface) _operation, connectionType, sourceConnection, targetPathValue
                           );
                           
                           // validate the connection and print warnings or throw an exception if errors exist
                           validateConnection(sourceConnection);
                        }
                        else {
                           // no source connection was found with the given path
                           handleInvalidSourceProperty(sourcePathValue, connectionType);
                        }
                     }
                     else {
                        // map by name at this point
                        String sourceAttr = getSourceAttribute(connectionType);
   
                        // Entries with neither a source path nor the type's source attribute are
                        // silently ignored.
                        if (nestedMap.containsProperty(sourceAttr)) {
                           if (targetValuesMap == null) {
                              targetValuesMap = new HashMap<Object, Object>();
                           }
         
                           if (isDependentType) {
                              DependentConnectionTypeInterface type = (DependentConnectionTypeInterface) connectionType;
         
                              String parentName = type.getDependentType().getConnectionTypeName();
                              // The parent value is the key written by getParentPropertyKey,
                              // either an indexed property name or a raw path or name; it is
                              // looked up as a nested property name in the parent type's section.
                              String parentValue = (String) nestedMap.getProperty( getFormattedConnectionName(parentName) );
                              
                              boolean parentFound = false;
                              if (parentValue != null) {
                                 // get the property map for the parentValue
                                 PropertyMap parentMap = getNestedPropertyMap(propertyMap, parentName, parentValue);
                                 
                                 // attempt to locate the parent property by name or path
                                 if (parentMap != null) {
                                    // This only means the parent entry exists in the file; whether
                                    // a matching source parent exists is decided by
                                    // getSourceConnection.
                                    parentFound = true;  // parent found (does not indicate the source parent exists)
                                    
                                    // does the value to look for consist of a name or a path?
                                    boolean isPath = false;
                                    String parentSourceAttr = getSourceAttribute( type.getDependentType() );
                                    String parentSourceValue = parentMap.getProperty(parentSourceAttr);
                                    // The parent entry holds either the parent's source name
                                    // attribute or its SourcePath; when the name is absent the
                                    // path is used, and children are then matched through their
                                    // connection points.
                                    if (parentSourceValue == null) {
                                       isPath = true;
                                       parentSourceValue = parentMap.getProperty(SOURCE_PATH);
                                    }
   
                                    String childSourceValue = (String) nestedMap.getProperty(sourceAttr);
   
                                    // compare the item with the existing source connections
                                    SourceConnectionInterface sourceConnection = getSourceConnection(type, sourceConnections, childSourceValue, parentSourceValue, isPath);
            
                                    if (sourceConnection != null) {
                                       connectionList.remove(sourceConnection);
                                       mapConnection(connectionType, sourceConnection, nestedMap, targetValuesMap);
                                    }
                                    else {
                                       // no matching source connection was found; report an invalid child connection
                                       handleInvalidSourceProperty(childSourceValue, connectionType);
                                    }
                                 }
                              }
         
                              // Reached when the parent key is absent or names no parent entry; a
                              // parent that is found but matches nothing is reported above
                              // instead, so each entry is reported at most once.
                              if (parentFound == false) {
                                 // report an invalid source connection (could not find the necessary parent)
                                 handleInvalidSourceProperty(nestedMap.getProperty(sourceAttr), parentValue, connectionType);
                              }
                           }
                           else {
                              // non-dependent connections
                              String sourceValue = (String) nestedMap.getProperty(sourceAttr);
                              SourceConnectionInterface sourceConnection = getSourceConnection(sourceConnections, sourceValue);
      
                              if (sourceConnection != null) {
                                 connectionList.remove(sourceConnection);
                                 mapConnection(connectionType, sourceConnection, nestedMap, targetValuesMap);
                              }
                              else {
                                 handleInvalidSourceProperty(sourceValue, connectionType);
                              }
                           }
                        }
                     }
                  }
               }   
            }
            else {
               // A missing section is not an error; all connections of the type fall through to
               // processMissingConnections.
               if (_log.isDebugEnabled()) {
                  _log.debug("Missing section in properties file for type: " + connectionType.getLocalizedTypeName());
               }
            }
   
            // process any connections missing from the config file
            if (connectionList.size() > 0) {
               // Runs even when the section was present, to cover connections no entry matched.
               processMissingConnections(connectionList, connectionType);
            }
         }
      }
   }

   /**
    * Maps a connection using the target value from the property map.
    */
   private void mapConnection(ConnectionTypeInterface connectionType,
         SourceConnectionInterface sourceConnection, PropertyMap propMap, Map<Object, ? extends Object> targetValuesMap)
      throws MetadataPromotionException {

      // map the connection by name
      String targetAttr  = getTargetAttribute(connectionType);
      // The target attribute is TargetName, or "Target" plus the type's attribute label, matching
      // what the write path used.
      String targetValue = (String) propMap.getProperty(targetAttr);
      if (targetValue == null || targetValue.length() == 0) {
         _connectionManager.mapConnectionByTargetValue(
            (ImportOperationInterface) _operation,
            connectionType,
            sourceConnection,
            null
         );  // no target value given
      }
      else {
         // try to find the target connection
         TargetConnectionInterface target = 
            findTargetConnection(sourceConnection, targetValue, targetValuesMap);
         
         if (target == null) {
            // check to see if the new connection should be created
            if (propMap.containsProperty(CREATE_IF_NEEDED)) {
               String flag = (String) propMap.getProperty(CREATE_IF_NEEDED);
               // Creation needs both the flag set to "true" (case-insensitive) and a type that
               // supports creation; any other flag value means not found.
               if (TRUE.equalsIgnoreCase(flag) && (connectionType instanceof ConnectionCreationInterface)) {
                  String msg = Message.format(
                     RB.getResources(), "ConnectionPropertiesHandler.CreateNew.fmt.txt",
                     connectionType.getLocalizedTypeName(), targetValue
                  );
                  _operation.getLogger().info(msg);
                  
                  target = ((ConnectionCreationInterface) connectionType).createTargetConnection(sourceConnection, targetValue);
               }
            }
         }
         
         if (target == null) {
            _connectionManager.mapConnectionTargetNotFound(connectionType, sourceConnection, targetValue);
         }
         else {
            _connectionManager.mapConnectionByTargetValue(
               (ImportOperationInterface) _operation,
               connectionType,
               sourceConnection,
               target
            );
         }
      }
      
      // validate the connection
      validateConnection(sourceConnection);
   }   
   
   /**
    * Maps any connection that is missing from the configuration file.
    * Each missing source connection is reported as a warning and mapped to
    * the target connection found by its display name.  If no target connection
    * is found, the connection is mapped as not found.
    * 
    * @see ImportOperationInterface#getConnectionTypes()
    * 
    * @param missingConnectionsList the list of missing connections (source connections)
    * @param type the type of connection
    * 
    * @throws MetadataPromotionException if an error occurs in mapping the connection
    */
   private void processMissingConnections(List<Object> missingConnectionsList,
         ConnectionTypeInterface type) 
      throws MetadataPromotionException {
      
      // A fresh cache per type, so targets fetched here are separate from those cached during the
      // section pass.
      Map<Object, List<? extends Object>> targetValuesMap = new HashMap<Object, List<? extends Object>>(5);
      
      for (Iterator<Object> iter = missingConnectionsList.iterator(); iter.hasNext(); ) {
         Object obj = iter.next();
         
         // The list holds only source connections; the type check skips anything else.
         if (obj instanceof SourceConnectionInterface) {
            SourceConnectionInterface sourceConnection = (SourceConnectionInterface) obj;
            
            String msg = Message.format(
               RB.getResources(), "ConnectionPropertiesHandler.MissingConnection.fmt.txt",
               type.getLocalizedTypeName(), sourceConnection.getDisplayName()
            );
            _log.warn(msg);

            String targetValue = sourceConnection.getDisplayName();
            TargetConnectionInterface targetConnection = 
               findTargetConnection(sourceConnection, targetValue, targetValuesMap);
            
            if (targetConnection == null) {
               _connectionManager.mapConnectionTargetNotFound(type, sourceConnection, targetValue);
            }
            else {
               // map the connection
               _connectionManager.mapConnectionByTargetValue(
                  (ImportOperationInterface) _operation,
                  type, 
                  sourceConnection,
                  targetConnection
               );
            }
            
            // validate the connection
            validateConnection(sourceConnection);
         }
      }
   }
   
   /**
    * Handles a source name that is invalid.  
    */
   private void handleInvalidSourceProperty(String sourceValue, ConnectionTypeInterface connectionType) {       
      // Unmatched entries are reported only at debug level and are otherwise ignored; their source
      // connections still get mapped by name as missing connections.
      if (_log.isDebugEnabled()) {
         String msg = Message.format(
            RB.getResources(), "ConnectionPropertiesHandler.InvalidSource.fmt.txt", 
            connectionType.getLocalizedTypeName(), sourceValue
         );
         _log.debug(msg);
      }
   }
   
   /**
    * Handles a source child whose parent could not be found.
    */
   private void handleInvalidSourceProperty(String childValue, String parentValue, 
      ConnectionTypeInterface connectionType) {
      
      if (_log.isDebugEnabled()) {
         String msg = Message.format(
            RB.getResources(), "ConnectionPropertiesHandler.MissingParent.fmt.txt", 
            parentValue, connectionType.getLocalizedTypeName(), childValue
         );
         _log.debug(msg);
      }
   }

   /**
    * Uses various methods to search for the target connection which corresponds
    * to the given source connection.
    *
    * @param connection the source connection
    * @param value the target value to search against
    * @param targetValues the cache of target values
    * 
    * @return the matching target connection (or null if nothing found)
    * 
    * @throws MetadataPromotionException if an error during the search operation occurs
    */
   private TargetConnectionInterface findTargetConnection(SourceConnectionInterface connection, 
         String value, Map<Object, ? extends Object> targetValues) 
      throws MetadataPromotionException {

      /*
      The following algorithm is used to find a target value:

      1.  If the connection type is capable of searching target connections, use that method
      2.  If the connection requires parent information to retrieve a target value, match
          by using the parent matching.
      3.  Try to match by name.
      */
      
      // step 1:  search for a connection if possible
      ConnectionTypeInterface type = connection.getConnectionType();

      if (type instanceof ConnectionSearchInterface) {
         // use the criteria to search the database
         ConnectionSearchInterface search = (ConnectionSearchInterface) type;
         SearchCriteria criteria = search.generateSearchCriteria(connection, value);

         return _connectionManager.searchForTargetConnection(
            (ImportOperationInterface) _operation, criteria
         );
      }
      else if (type instanceof DependentConnectionTypeInterface) {
         // get the dependent connection mappings required
         DependentConnectionTypeInterface dependentType = (DependentConnectionTypeInterface) type;

         DependentConnectionMapping mapping = dependentType.getDependentConnectionMapping();
         // Dependent targets are fetched and cached per parent source connection, so children of
         // different parents are matched against different target lists.
         SourceConnectionInterface parentConnection = mapping.getDependentConnection(connection);

         // retrieve a list of child values, specific to the parent connection
         List<Object> targetValuesList = getTargetValues(dependentType, targetValues, parentConnection);

         return findTargetConnection(connection, value, targetValuesList);
      }

      // retrieve a list of values corresponding to this connection type
      List<Object> targetValuesList = getTargetValues(type, targetValues);

      // match by name as a last ditch effort
      return findTargetConnection(connection, value, targetValuesList);
   }
   
   /**
    * Returns the target connection that was located by searching by its target name using the
    * connection comparator if there is a match.
    *
    * @param source the connection to resolve the target value
    * @param targetName the display name of the target connection
    * @param targetValues the target values to search against
    *
    * @return the matching target connection (or null if nothing found)
    */
   private TargetConnectionInterface findTargetConnection(SourceConnectionInterface source,
         String targetName, List<Object> targetValues) {

      // A null list from the connection type means no match rather than an error.
      if (targetValues == null) {
         return null;
      }
      
      for (Iterator<Object> iter = targetValues.iterator(); iter.hasNext(); ) {
         TargetConnectionInterface target = (TargetConnectionInterface) iter.next();
         
         // Display names must match exactly and are case-sensitive. When the type has a
         // comparator, a rejected candidate does not end the search; later targets with the same
         // name are still tried.
         if ( (target.getDisplayName()).equals(targetName) ) {
            
            // check to see if there is a comparator
            ConnectionTypeInterface type = source.getConnectionType();
            if (type instanceof ConnectionComparatorInterface) {
               
               if ( ((ConnectionComparatorInterface) type).compareConnection(source, target) ) {
                  return target;
               }
            }
            else {  // next best match is the name
               return target;
            }
         }
      }
      
      return null;
   }   

   /**
    * Retrieves a list of values for the given connection type and 
    * uses the cache to retrieve the values.
    * 
    * @param connectionType the connection type to lookup
    * @param targetValuesMap the current map of target values for a connection type
    * 
    * @return a list of possible target values
    * 
    * @throws MetadataPromotionException if the target values cannot be retrieved
    */
   private List<Object> getTargetValues(ConnectionTypeInterface connectionType, 
      Map<Object, ? extends Object> targetValuesMap) 
      throws MetadataPromotionException {

      // containsKey rather than a null check, so a null list returned by the type is cached too
      // and not fetched again.
      if ( targetValuesMap.containsKey(VALUES_KEY) ) {
         return (List<Object>) targetValuesMap.get(VALUES_KEY);
      }

      try {
         List<Object> values = (List<Object>) connectionType.getTargetConnections();
         ((Map<Object, Object>) targetValuesMap).put(VALUES_KEY, values);
         return values;
      }
      catch (Exception e) {
         String msg = Message.format(
            RB.getResources(), "ConnectionPropertiesHandler.TargetValueError.fmt.txt", 
             connectionType.getLocalizedTypeName(), e.getLocalizedMessage() 
         );
         throw new MetadataPromotionException(e, msg); 
      }
   }   

   /**
    * Retrieves a list of values for the given connection and 
    * uses the cache to retrieve the values.
    * 
    * @param connectionType the connection type to lookup
    * @param targetValuesMap the current map of target values for a connection type
    * @param parentConnection the parent connection
    * 
    * @return a list of possible target values
    * 
    * @throws MetadataPromotionException if the target values cannot be retrieved
    */
   private List<Object> getTargetValues(DependentConnectionTypeInterface connectionType, 
      Map<Object, ? extends Object> targetValuesMap, SourceConnectionInterface parentConnection) 
      throws MetadataPromotionException {

      if ( targetValuesMap.containsKey(parentConnection) ) {
         return (List<Object>) targetValuesMap.get(parentConnection);
      }

      try {
         // Any failure, including a runtime exception, becomes a MetadataPromotionException whose
         // message names the type.
         List<Object> values = (List<Object>) connectionType.getTargetValues(parentConnection);
         ((Map<Object, Object>) targetValuesMap).put(parentConnection, values);
         return values;
      }
      catch (Exception e) {
         String msg = Message.format(
            RB.getResources(), "ConnectionPropertiesHandler.TargetValueError.fmt.txt", 
             connectionType.getLocalizedTypeName(), e.getLocalizedMessage() 
         );
         throw new MetadataPromotionException(e, msg); 
      }
   }

   
   /**
    * Validates a single connection and throws exceptions based on the results of the call.
    * 
    * @param sourceConnection the connection to validate
    * 
    * @throws MetadataPromotionException if errors occur while validating the connection
    * @throws ConnectionValidationException if a validation exception occurs
    */
   private void validateConnection(SourceConnectionInterface sourceConnection)
      throws MetadataPromotionException, ConnectionValidationException {

      ValidationResponse response = null;
      
      try {
         response = _connectionManager.validateConnection(
            (ImportOperationInterface) _operation, sourceConnection
         );
      }
      catch (Exception e) {
         String msg = Message.format(
            RB.getResources(), "ConnectionPropertiesHandler.ValidateFailure.fmt.txt", 
            sourceConnection.getDisplayName()
         );
         throw new MetadataPromotionException(e, msg);
      }

      // Return code 1 only logs a warning, 2 aborts with a ConnectionValidationException, and any
      // other code counts as success.
      switch ( response.getReturnCode() ) {
         case 1:  // warning
            String warning = Message.format(
               RB.getResources(), "ConnectionPropertiesHandler.ValidationWarning.fmt.txt", 
               response.getMessage()
            );
            _log.warn(warning);
            break;

         case 2:  // failure
            String error = Message.format(
               RB.getResources(), "ConnectionPropertiesHandler.ValidationError.fmt.txt", 
               response.getMessage()
            );
            throw new ConnectionValidationException(error);

         default:
            break;
      }
   }   

   /**
    * Returns the source connection with the given source name (if possible).
    * 
    * @param connections the list of possible connections
    * @param sourceValue the value to locate 
    * 
    * @return the matching source connection (or null if not found)
    */
   private SourceConnectionInterface getSourceConnection(List<SourceConnectionInterface> connections,
         String sourceValue) {

      if (sourceValue == null) {
         return null;
      }

      // The first connection with an exactly equal display name wins; duplicates later in the list
      // are never matched by name.
      for (int i=0, length=connections.size(); i < length; i++) {
         SourceConnectionInterface sourceConnection = connections.get(i);
         String displayName = sourceConnection.getDisplayName();
         
         if ( displayName.equals(sourceValue) ) {
            return sourceConnection;
         }
      }
      
      return null;
   }   

   /**
    * Returns the source connection with the given parent source name (if possible).
    * 
    * @param type the connection type
    * @param connections the list of possible connections
    * @param childSourceValue the value to locate (for a child)
    * @param parentSourceValue the parent value to locate (for a parent)
    * @param isPath true if the parentSourceValue is a valid path
    * 
    * @return the matching source connection (or null if not found)
    */
   private SourceConnectionInterface getSourceConnection(DependentConnectionTypeInterface type, List<SourceConnectionInterface> connections,
         String childSourceValue, String parentSourceValue, boolean isPath) {

      // Returns null when either value is absent, so the caller reports the entry as invalid.
      if (childSourceValue == null || parentSourceValue == null) {
         return null;
      }
      
      DependentConnectionMapping mapping = type.getDependentConnectionMapping();

      for (int i=0, length=connections.size(); i < length; i++) {
         SourceConnectionInterface sourceConnection = connections.get(i);
         String displayName = sourceConnection.getDisplayName();
         
         if ( displayName.equals(childSourceValue) ) {
            // have to compare the parent's name
            SourceConnectionInterface parentConnection = mapping.getDependentConnection(sourceConnection);

            // compare by the connection points' paths or by the parent's name
            if (isPath) {
               // In path mode the parent path is compared with the child's own connection points,
               // not with the parent connection.
               List<ConnectionPointInterface> connPoints = sourceConnection.getConnectionPoints();
               for (int j=0, len=connPoints.size(); j < len; j++) {
                  ConnectionPointInterface pt = connPoints.get(j);
                  if (pt.getSourcePath() != null && parentSourceValue.equals( pt.getSourcePath() ) ) {
                     return sourceConnection;
                  }
               }
            }
            else {
               // The parent from the dependent mapping is assumed to be non-null for every child
               // listed for this type.
               String parentDisplayName = parentConnection.getDisplayName();
               if ( parentDisplayName.equals(parentSourceValue) ) {
                  return sourceConnection;
               }
            }
         }
      }
      
      return null;
   }

   /**
    * Returns the source connection with the given source path (if possible).
    * 
    * @param connections the list of possible connections
    * @param sourcePath the value to locate 
    * 
    * @return the matching source connection (or null if not found)
    */
   private SourceConnectionInterface getSourceConnectionByPath(List<SourceConnectionInterface> connections,
           String sourcePath) {

      if (sourcePath == null) {
         return null;
      }

      for (int i=0, length=connections.size(); i < length; i++) {
         SourceConnectionInterface sourceConnection = connections.get(i);
         List<ConnectionPointInterface> connPoints = sourceConnection.getConnectionPoints();

         for (int j=0, len=connPoints.size(); j < len; j++) {
            ConnectionPointInterface pt = connPoints.get(j);
            // Matches any connection point of a connection, not just the first; the first
            // connection in list order wins.
            if (pt.getSourcePath() != null && sourcePath.equals( pt.getSourcePath() ) ) {
               return sourceConnection;
            }
         }
      }
      
      return null;
   }

   /**
    * Returns the section name associated with the connection type.
    */
   private String getSectionName(String connectionTypeName) {
      return CONNECTIONS_SECTION + connectionTypeName;
   }
   
   /**
    * Returns the formatted name of the connection type.
    */
   private String getFormattedConnectionName(ConnectionTypeInterface type) {
      String typeName = type.getConnectionTypeName();
      return getFormattedConnectionName(typeName);
   }

   /**
    * Returns the type name with any whitespace removed.
    */
   private String getFormattedConnectionName(String typeName) {
      // Strings without a plain space are returned unchanged, so tabs alone are not removed; null
      // passes through.
      if (typeName != null && typeName.indexOf(SPACE) > -1) {
         return Strings.removeWhitespace(typeName);
      }

      return typeName;
   }

   /**
    * Returns the property map for the parent connection type.
    */
   private PropertyMap getNestedPropertyMap(SectionedPropertyMap sectionedMap, String connectionTypeName, String value) {
      String sectionName = getSectionName(connectionTypeName);
      PropertyMap propMap = sectionedMap.getSection(sectionName);

      if (propMap != null) {
         // The value is used as the nested property name itself, e.g. an indexed key such as
         // "Server(2)".
         PropertyMap nestedMap = propMap.getNestedProperties(value);
         return nestedMap;
      }
      
      return null;
   }
   
   /**
    * Returns the property key for the parent connection corresponding to the 
    * given typeName and its matching connection source.
    */
   private String getParentPropertyKey(SectionedPropertyList sectionPropList,
         ConnectionTypeInterface type, String typeName, String sourceValue) {

      String sectionName = getSectionName(typeName);
      PropertyList propList = sectionPropList.getSection(sectionName);
      
      if (propList != null) {
         PropertyMap map = (PropertyMap) propList.getMap();

         String formattedName = getFormattedConnectionName(typeName);
         int [] indexes = map.getNestedPropertyIndexes( formattedName );

         // Compares against each entry's source attribute, falling back to its SourcePath, and
         // returns the first entry's indexed name that matches.
         for (int i=0; i < indexes.length; i++) {
            PropertyMap nestedMap = map.getNestedProperties(formattedName, indexes[i]);

            // get the source value and compare
            String attr = getSourceAttribute(type);
            String value = (String) nestedMap.getProperty(attr);
            if (value == null) {
               value = (String) nestedMap.getProperty(SOURCE_PATH);
            }
            
            if ( sourceValue.equals(value) ) {
               return PropertyMap.makeIndexedPropertyName( formattedName, indexes[i] );
            }
         }
      }
      
      // Falls back to the raw path or name; the read path then looks this value up as a nested
      // property name.
      return sourceValue;
   }
   
   /**
    * Adds the source and target connections values to the property list.
    * If the connection type is a ConnectionCreationInterface, the
    * CreateIfNeeded flag is also added.  The connection path is used if available,
    * otherwise the connection name is used.
    */
   private void addConnectionToPropertyList(SourceConnectionInterface connection, 
         PropertyList propList) {

      // get the source and target path (if null, use the name)
      String path = connection.getSourcePath();
      // With a path, source and target paths start out identical, and the name attributes are not
      // written at all.
      if (path != null) {
         propList.addProperty(SOURCE_PATH, path);
         propList.addProperty(TARGET_PATH, path);
      }
      else {
         String sourceAttr = getSourceAttribute( connection.getConnectionType() );
         String targetAttr = getTargetAttribute( connection.getConnectionType() );

         propList.addProperty(sourceAttr, connection.getDisplayName());
         propList.addProperty(targetAttr, connection.getDisplayName());
      }

      // if the connection is a creation type, write the boolean value
      ConnectionTypeInterface type = connection.getConnectionType();
      if (type instanceof ConnectionCreationInterface) {
         propList.addProperty(CREATE_IF_NEEDED, FALSE);
      }
   }
   

   /**
    * Returns the source attribute name for the connection type or the default.
    */
   private String getSourceAttribute(ConnectionTypeInterface type) {
      String attr = type.getTypeAttributeLabel();
      // With a label such as "Host", the attributes become "SourceHost" and "TargetHost"; without
      // a label they are SourceName and TargetName.
      return (attr == null) ? SOURCE_NAME : (SOURCE + attr);
   }

   /**
    * Returns the target attribute name for the connection type or the default.
    */
   private String getTargetAttribute(ConnectionTypeInterface type) {
      String attr = type.getTypeAttributeLabel();
      return (attr == null) ? TARGET_NAME : (TARGET + attr);
   }

   /**
    * Returns a map containing each of the connection sections for a property list.  
    * The map is keyed by the formatted connection type name with nested 
    * properties stored as value.  In the event no connections are found 
    * for a type, no entry exists in the returned map.
    */
   @SuppressWarnings("unchecked")
   public Map<Object, PropertyList> getConnectionSections(SectionedPropertyList sectionList) {
      Map<Object, PropertyList> sectionMap = new LinkedHashMap<Object, PropertyList>();

      Collection<String> sections = (Collection<String>) sectionList.getSections();
      
      for (Iterator<String> iter = sections.iterator(); iter.hasNext(); ) {
         String sectionName = iter.next();
         
         // Only sections whose names start with the connections prefix are included; a later
         // section whose formatted name equals an earlier one replaces it, and LinkedHashMap keeps
         // the first position.
         if (sectionName.indexOf(CONNECTIONS_SECTION) == 0) {
            // it is a connection type section
            String connectionTypeName = sectionName.substring( CONNECTIONS_SECTION.length() );
            String formattedName = getFormattedConnectionName(connectionTypeName);
            
            PropertyList propList = sectionList.getSection(sectionName);
            sectionMap.put(formattedName, propList);
         }
      }
      
      return sectionMap;
   }


   class ConnectionWrapper {
      private SourceConnectionInterface _connection;
      private String _searchString;
      
      public ConnectionWrapper(SourceConnectionInterface connection, String search) {
         _connection = connection;
         _searchString = search;
      }
      
      public SourceConnectionInterface getConnection() {
         return _connection;
      }
      
      public String getSearchString() {
         return _searchString;
      }
   }

}
