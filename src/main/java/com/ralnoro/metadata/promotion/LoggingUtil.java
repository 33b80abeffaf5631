package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**<pre>
 * 
 * This class is a utility class for consistently logging promotion operations.
 * 
 *
 */
public class LoggingUtil {

    /**
     * Lines are always joined with CRLF, whatever the platform separator.
     */
    protected static final String NEW_LINE = "\r\n";

    private static final String INDENT = "   ";
    private static final char SPACE = ' ';
    private static final String COLON = ":";
    private static final String MAP_TO = RB.getStringResource("LoggingUtil.MapToArrow.txt");
    private static final String MAP_START = RB.getStringResource("LoggingUtil.LineStart.txt");

    /**
     * Shared static formatters use the default locale captured when the class loads.
     */
    private static final DateFormat _dateFormat = java.text.DateFormat.getDateInstance(DateFormat.LONG);
    private static final DateFormat _dateTimeFormat = java.text.DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);


    /**
     * This method displays information regarding the server that this Metadata Promotion system 
     * is connected through.  This is generally the target server.
     * 
     * @param user
     * @param log
     * @throws ServiceException
     * @throws RemoteException
     */
    public static void logServerInformation(UserContextInterface user, Log log, boolean source) throws ServiceException, RemoteException {
        // The authentication server supplies host, port and domain; when there is none, nothing is
        // logged.
        ServerInterface server = user.getAuthServer();
        if (server == null){
            return;
        }

        String serverName = server.getHost();
        String port = String.valueOf(server.getPort());
        String domain = server.getDomain();

        String userName = null;
        if (user != null){
            // The identity for the server's domain is preferred. Without one, the resolved user id
            // is shown.
            UserIdentityInterface identity = user.getIdentityByDomain(domain);
            if (identity == null){
                userName = user.getResolvedUserId();
            } else {
                // The principal is cast to String; a principal of another type would throw
                // ClassCastException.
                userName = (String)identity.getPrincipal();
            }
        }

        logServerInformation(serverName, port, userName, log, source);
    }


    /**
     * This method displays information regarding the server that this Metadata Promotion system 
     * is connected through.  This is generally the target server.
     * 
     * @param serverName
     * @param port
     * @param username
     * @param log
     */
    public static void logServerInformation(String serverName, String port, String username, 
            Log log, boolean source){
        //display the current date and time info
        String date = getFormattedDate(new Date());

        log.info(Message.format(RB.getResources(), "LoggingUtil.CurrentTime.fmt.txt", date));

        // A null user name is logged as the localized "unknown" text rather than as "null".
        if (username != null){
            log.info(Message.format(RB.getResources(), "LoggingUtil.CurrentUser.fmt.txt", username));
        } else {
            String unknownUser = RB.getStringResource("LoggingUtil.Unknown.txt");
            log.info(Message.format(RB.getResources(), "LoggingUtil.CurrentUser.fmt.txt", unknownUser));
        }


        if (serverName != null){
            // The source flag only picks which resource text labels the server line.
            if (source){
                log.info(Message.format(RB.getResources(), "LoggingUtil.SourceServer.fmt.txt", serverName, port));
            } else {
                log.info(Message.format(RB.getResources(), "LoggingUtil.TargetServer.fmt.txt", serverName, port));
            }
        } else {
            if (source){
                log.info(RB.getStringResource("LoggingUtil.SourceServerUnknown.txt"));
            } else {
                log.info(RB.getStringResource("LoggingUtil.TargetServerUnknown.txt"));
            }
        }
    }


    /**
     * This method returns a formatted string displaying the objects exported.  
     * 
     * @param items Map of type names to lists of the objects exported.
     * @param typesMap Map of types sorted by type name.
     * @return String detail of the items.
     */
    public static String displayExportedObjects(Map items, Map typesMap, boolean displayObjects) {
        StringBuffer buff = new StringBuffer();
        Iterator iter = items.keySet().iterator();
        // This check comes after the keys are fetched, so items must be non-null even when
        // typesMap is null.
        if (typesMap == null){
            return ""; //don't display anything
        }

        while(iter.hasNext()){
            String type = (String)iter.next();
            List list = (List)items.get(type);
            // Types with a null or empty list are skipped entirely and produce no header.
            if (list != null){//we have selected these objects
                int numObjects = list.size(); 
                if (numObjects > 0) {
                    TransportableTypeInterface ttype = (TransportableTypeInterface)typesMap.get(type);
                    String msg = null;
                    // Falls back to the raw type key when the type is not in typesMap.
                    if (ttype == null){
                        msg = type;
                    } else {
                        msg = ttype.getDisplayType().trim();
                    }

                    String s = Message.format(RB.getResources(), "LoggingUtil.NumberOfObjectsOfType.fmt.txt", 
                            new Integer(numObjects), msg);

                    // Verbose form: a header ending in a colon, then one indented line per object
                    // using its toString. Compact form: one indented count line per type.
                    if (displayObjects) { 
                        buff.append(NEW_LINE).append(s).append(COLON);
                        for (int i = 0; i < numObjects; i++){
                            buff.append(NEW_LINE).append(INDENT);
                            buff.append(list.get(i));
                        }
                    } else {
                        buff.append(INDENT).append(MAP_START).append(SPACE);
                        buff.append(s);
                        buff.append(NEW_LINE);
                    }
                }
            }
        }

        // A closing blank line is added only when something was written, so no exports give an
        // empty string.
        if (buff.length() > 0){
            buff.append(NEW_LINE);
        }
        return buff.toString();
    }


    /**
     * This method generates a string that displays all the objects that were imported,
     * sorted by the actions taken: created or overwritten.
     * 
     * @param items - Map of type names to lists of ImportItemInterface objects to be imported.
     * @param typesMap Map of types sorted by type name.
     * @param displayObjects boolean flag for whether or not to display individual object names.
     * @return Formatted String describing operations.
     */
    public static String displayImportedObjects(Map items, Map typesMap, boolean displayObjects) {
        StringBuffer buff = new StringBuffer();

        Iterator iter = items.keySet().iterator();
        // Same ordering as in displayExportedObjects: items must be non-null even when typesMap is
        // null.
        if (typesMap == null){
            return "";
        }

        while(iter.hasNext()){
            //retrieve the type
            String type = (String)iter.next();
            TransportableTypeInterface ttype = (TransportableTypeInterface)typesMap.get(type);
            String msg = null;
            if (ttype == null){
                //we will display the short type
                msg = type;
            } else {
                msg = ttype.getDisplayType().trim();
            }

            //now retrieve the list of import items for this type
            List itemsToImport = (List)items.get(type);
            if (itemsToImport != null){
                int numObjects = itemsToImport.size(); 
                if (numObjects > 0) {
                    //now we have to retrieve the items and sort them into two bins:
                    //those that are being created (state 1) and those that are being overwritten (state 2).
                    List createList = new ArrayList();
                    List overwriteList = new ArrayList();

                    for (int i = 0; i < numObjects; i++){
                        ImportItemInterface item = (ImportItemInterface)itemsToImport.get(i);
                        // Only import states 1 (create) and 2 (overwrite) are reported; items in
                        // any other state are counted in numObjects but never shown.
                        switch (item.getImportState()){
                        case ImportItemInterface.STATE_ADD:
                            createList.add(item);
                            break;							
                        case ImportItemInterface.STATE_UPDATE:
                            overwriteList.add(item);
                            break;
                        }				
                    }

                    //now if the size of the list is greater than zero, we display it
                    int numberToCreate = createList.size();
                    // Creates are listed before overwrites within each type, and an empty bin
                    // writes nothing.
                    if (numberToCreate > 0){
                        String s = Message.format(RB.getResources(), "LoggingUtil.CreateObjects.fmt.txt" , 
                                new Integer(numberToCreate), msg);

                        if (displayObjects) {
                            buff.append(NEW_LINE).append(s).append(COLON);
                            for (int i = 0; i < numberToCreate; i++){
                                ImportItemInterface itemInfo = (ImportItemInterface)createList.get(i); 
                                buff.append(NEW_LINE).append(INDENT);
                                buff.append(itemInfo);
                            }
                        } else {
                            buff.append(INDENT).append(MAP_START).append(SPACE);
                            buff.append(s).append(NEW_LINE);
                        }
                    }

                    //now the update list
                    int numberToUpdate = overwriteList.size();
                    if (numberToUpdate > 0){
                        String s = Message.format(RB.getResources(), "LoggingUtil.OverwriteObjects.fmt.txt" , 
                                new Integer(numberToUpdate), msg);

                        if (displayObjects) {
                            buff.append(NEW_LINE).append(s).append(COLON);
                            for (int i = 0; i < numberToUpdate; i++){
                                ImportItemInterface itemInfo = (ImportItemInterface)overwriteList.get(i); 
                                buff.append(NEW_LINE).append(INDENT);
                                buff.append(itemInfo);
                            }
                        } else {
                            buff.append(INDENT).append(MAP_START).append(SPACE);
                            buff.append(s).append(NEW_LINE);
                        }
                    }
                }
            }
        }

        if (buff.length() > 0){
            buff.append(NEW_LINE);
        }
        return buff.toString();
    }	



    /**
     * Generates a String showing the mapping for the exported objects that use connections.
     * 
     * @param op ExportOperationInterface that has connection information.
     * @return String detailing the mapping of the exported objects.
     */
    public static String displaySourceConnections(ExportOperationInterface op){
        //list of ConnectionTypesInterface objects
        List typeList = null;
        try {
            // If the connection types cannot be read, the whole section is omitted.
            typeList = op.getConnectionTypes();
        } catch (MetadataPromotionException e) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        if (typeList != null && typeList.size() > 0){
            //for each type get the set of connections and information
            Iterator allTypesIter = typeList.iterator();
            int counter = 0;
            while(allTypesIter.hasNext()){
                ConnectionTypeInterface type = (ConnectionTypeInterface)allTypesIter.next();
                List sourceConnections = type.getSourceConnections();
                // Types without source connections are skipped and do not advance the counter, so
                // no stray blank line is written.
                if (sourceConnections == null || sourceConnections.size() <= 0){
                    continue;
                }

                int numConnections = sourceConnections.size(); 
                if (numConnections > 0){
                    counter++;
                    // A blank line goes before every group except the first, so the text never
                    // starts with a blank line.
                    if (counter > 1){
                        //have to add the carriage returns to separate one set of mappings
                        //from another
                        buffer.append(NEW_LINE);
                    }

                    //print a message to start like: Mapping 5 Meta Servers: 
                    String typeDisplay = type.getLocalizedTypeName();

                    String s = Message.format(RB.getResources(), "LoggingUtil.Mapping.fmt.txt", new Integer(numConnections), typeDisplay);
                    buffer.append(s).append(COLON).append(NEW_LINE);

                    //if our type is a dependent connection type
                    if (type instanceof DependentConnectionTypeInterface){
                        DependentConnectionTypeInterface sType = (DependentConnectionTypeInterface)type;
                        DependentConnectionMapping dependentConnections = sType.getDependentConnectionMapping();

                        Iterator iter = sourceConnections.iterator();
                        while (iter.hasNext()){
                            SourceConnectionInterface sConnection = (SourceConnectionInterface)iter.next();
                            // Dependent connections are shown qualified by their parent, for
                            // example "parent.child"; without a parent, only the child name is
                            // shown.
                            SourceConnectionInterface parentConnection = dependentConnections.getDependentConnection(sConnection);

                            buffer.append(INDENT).append(MAP_START).append(SPACE);
                            if (parentConnection != null){
                                buffer.append(parentConnection.getDisplayName()).append('.');
                            }
                            buffer.append(sConnection.getDisplayName());

                            buffer.append(NEW_LINE);
                        }					
                    } else { //by elimination, this is a simple target connection type
                        Iterator iter = sourceConnections.iterator();
                        while (iter.hasNext()){
                            SourceConnectionInterface sConnection = (SourceConnectionInterface)iter.next();

                            buffer.append(INDENT).append(MAP_START).append(SPACE);
                            buffer.append(sConnection.getDisplayName()).append(NEW_LINE);
                        }
                    }
                }
            }
        }

        return buffer.toString();
    }


    /**
     * Creates a detail of connection mapping using the information provided in an 
     * ImportOperationInterface object.  The import operation is responsible for holding
     * all the connection mapping information supplied by a user.
     * 
     * @param op ImportOperationInterface that performed the work of mapping.
     * @return String detailing the mapping information.
     */
    public static String displayConnectionMapping(ImportOperationInterface op){
        //list of ConnectionTypesInterface objects
        List typeList = null;
        try {
            // If the connection types cannot be read, the whole section is omitted, including the
            // substitutions.
            typeList = op.getConnectionTypes();
        } catch (MetadataPromotionException e) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        if (typeList != null && typeList.size() > 0){
            //for each type get the set of connections and information
            Iterator allTypesIter = typeList.iterator();
            int counter = 0;
            while(allTypesIter.hasNext()){
                ConnectionTypeInterface type = (ConnectionTypeInterface)allTypesIter.next();

                Map connectionMap = type.getConnectionMapping();

                // getConnectionMapping must not return null; only empty maps are skipped.
                int numConnections = connectionMap.size(); 
                if (numConnections > 0){

                    counter++;
                    if (counter > 1){
                        //have to add the carriage returns to separate one set of mappings
                        //from another
                        buffer.append(NEW_LINE);
                    }

                    //print a message to start like: Mapping 5 Meta Servers: 
                    String typeDisplay = type.getLocalizedTypeName();
                    String s = Message.format(RB.getResources(), "LoggingUtil.Mapping.fmt.txt", 
                            new Integer(numConnections), typeDisplay);
                    buffer.append(s).append(COLON).append(NEW_LINE);

                    //if our type is a dependent connection type
                    if (type instanceof DependentConnectionTypeInterface){
                        DependentConnectionTypeInterface sType = (DependentConnectionTypeInterface)type;
                        ConnectionTypeInterface parentType = sType.getDependentType();
                        DependentConnectionMapping dependentConnections = sType.getDependentConnectionMapping();

                        Iterator iter = connectionMap.keySet().iterator();
                        while (iter.hasNext()){
                            SourceConnectionInterface sConnection = (SourceConnectionInterface)iter.next();
                            TargetConnectionInterface tConnection = (TargetConnectionInterface)connectionMap.get(sConnection);
                            //retrieve the parent source connection
                            SourceConnectionInterface parentConnection = dependentConnections.getDependentConnection(sConnection);
                            //retrieve the mapped target connection
                            TargetConnectionInterface mappedParentConnection = parentType.getTargetConnection(parentConnection);

                            buffer.append(INDENT).append(MAP_START).append(SPACE);
                            if (parentConnection != null){
                                buffer.append(parentConnection.getDisplayName()).append('.');
                            }
                            buffer.append(sConnection.getDisplayName());

                            buffer.append(SPACE).append(MAP_TO).append(SPACE);
                            // When the parent has a mapping, the qualifier is the parent target
                            // name plus '.', or the none text if this connection itself is
                            // unmapped; the unqualified value then follows.
                            if (mappedParentConnection != null){
                                String value = (tConnection == null) ? RB.getStringResource("LoggingUtil.NoneSelection.txt") 
                                        : mappedParentConnection.getDisplayName() + '.';
                                        buffer.append(value);
                            }
                            String value = (tConnection == null) ? RB.getStringResource("LoggingUtil.NoneSelection.txt") 
                                    : tConnection.getDisplayName();
                            buffer.append(value);


                            buffer.append(NEW_LINE);
                        }					
                    } else { //by elimination, this is a simple target connection type
                        Iterator iter = connectionMap.keySet().iterator();
                        while (iter.hasNext()){
                            SourceConnectionInterface sConnection = (SourceConnectionInterface)iter.next();
                            TargetConnectionInterface tConnection = (TargetConnectionInterface)connectionMap.get(sConnection);
                            String sourceValue = sConnection.getDisplayName();
                            // A null target is passed on as null; mapConnection turns it into the
                            // none text.
                            String targetValue = (tConnection == null) ? null : tConnection.getDisplayName(); 
                            mapConnection(sourceValue, targetValue, buffer);
                        }
                    }
                }
            }
        }

        // Substitutions are added only for interactive imports.
        if (!op.isBatchProcess()){
            //we retrieve the substitutions used by the ImportHandler
            buffer.append(displaySubstitutionMapping(op));
        }

        return buffer.toString();
    }


    /**
     * Creates a detail of the substitutions held by the import handler's properties manager.
     * 
     * @param op ImportOperationInterface, expected to be an ImportHandler.
     * @return String detailing the substitutions, or an empty string if they cannot be retrieved.
     */
    private static String displaySubstitutionMapping(ImportOperationInterface op) {
        Map substitutionsMap = null;
        try {
            // Any failure, including op not being an ImportHandler, drops the substitution section
            // rather than failing the whole report.
            PropertiesManager mgr = ((ImportHandler)op).getPropertiesManager();
            substitutionsMap = mgr.getSubstitutions();
        } catch (Exception e) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        // The leading newline separates this section from the connection mapping above it and is
        // written only when there are substitutions.
        if (substitutionsMap != null  && substitutionsMap.size() > 0){
            //add a carriage return to separate from the connection mapping
            buffer.append(NEW_LINE);

            //for each type get the set of connections and information
            Iterator allTypesIter = substitutionsMap.keySet().iterator();
            int counter = 0;
            while(allTypesIter.hasNext()){
                SubstitutionTypeInterface type = (SubstitutionTypeInterface)allTypesIter.next();
                List type2Connections = (List)substitutionsMap.get(type);
                // Each value must be a non-null List of SubstitutionInterface items.
                int numConnections = type2Connections.size(); 
                if (numConnections > 0){
                    counter++;
                    if (counter > 1){
                        //have to add the carriage returns to separate one set of mappings
                        //from another
                        buffer.append(NEW_LINE);
                    }

                    //print a message to start like: Mapping 5 Meta Servers: 
                    String typeDisplay = type.getLocalizedTypeName();
                    String s = Message.format(RB.getResources(), "LoggingUtil.Mapping.fmt.txt", 
                            new Integer(numConnections), typeDisplay);
                    buffer.append(s).append(COLON).append(NEW_LINE);

                    Iterator iter = type2Connections.iterator();
                    while (iter.hasNext()){
                        SubstitutionInterface sub = (SubstitutionInterface)iter.next();
                        mapConnection( sub.getSourceValue(), sub.getTargetValue(), buffer);
                    }
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Appends one "source -> target" line, using the none selection text for missing values.
     * 
     * @param srcConnection source value
     * @param mappedConnection target value
     * @param buffer buffer to append to
     */
    private static void mapConnection(String srcConnection, String mappedConnection, StringBuffer buffer) {
        //map the connection
        buffer.append(INDENT).append(MAP_START).append(SPACE);
        // Null and empty values both print as the localized none text, so the line always has text
        // on both sides of the arrow.
        String v = (srcConnection == null || srcConnection.length() == 0) 
        ? RB.getStringResource("LoggingUtil.NoneSelection.txt") : srcConnection;
        buffer.append(v);

        buffer.append(SPACE).append(MAP_TO).append(SPACE);
        v = (mappedConnection == null || mappedConnection.length() == 0) 
        ? RB.getStringResource("LoggingUtil.NoneSelection.txt") : mappedConnection;
        buffer.append(v);

        buffer.append(NEW_LINE);
    }


    /**
     * Formats a date object into a date string using a LONG date and time format.
     * Uses the default Locale to generate the string.
     * 
     * @param date Date object to convert into a pretty date.
     * @return String formatted date.
     */
    public static String getFormattedDate(Date date){
        return getFormattedDate(date, true);
    }

    /**
     * Formats a date object into a date string using a LONG date format.
     * Uses the default Locale to generate the string.
     * 
     * @param date Date object to convert into a pretty date.
     * @param includeTime  flag for whether or not to print the time too.
     * @return String formatted date
     */
    public static String getFormattedDate(Date date, boolean includeTime){
        // The time is included by default through the single-argument overload.
        return (includeTime) ? _dateTimeFormat.format(date) : _dateFormat.format(date);
    }

}
