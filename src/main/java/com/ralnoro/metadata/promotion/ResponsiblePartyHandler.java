/*
 * Rebuilds the responsible-party associations of the objects an import operation brings in.
 * connectResponsibleParties flattens the selected items and, except for import type 1, clears the
 * parties already on items being updated. It then keeps the direct ResponsibleParty connection
 * points that share a source ID with some item's connection point. Each point is resolved to a
 * ResponsibleParty, either through its stored target ID or by parsing its first source search
 * string into an identity name and role; the party is then added to every associated item not
 * switched off and saved. Metadata objects are cached by import item ID for the run, so clearing
 * and adding work on the same in-memory objects. Problems set bits 4 and 8 in the returned code
 * only while warnings are logged; otherwise they are just debug-logged.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ResponsibleParty;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is used to update the responsible parties for all of the entered
 * import items.
 */
public class ResponsiblePartyHandler
  {
    /**
     * Supplies the logger, connection manager, object store, metadata factory, repository ID and
     * import type used throughout.
     */
    private ImportOperationInterface _importOperation = null;
    /**
     * When true, problems are logged as warnings or errors, set bits in _rc and let update
     * failures propagate; when false they go to debug only.
     */
    private boolean                  _logWarnings     = true;
    /**
     * Bit mask returned by connectResponsibleParties: 4 means a person or search attribute could
     * not be resolved, 8 means an imported object could not be loaded or changed. Bits are only
     * ORed in here, never cleared.
     */
    private int                      _rc              = 0;
    private Log                      _log             = null;
    /**
     * Maps an import item ID to the Root loaded for it, so clearExistingResponsibleParties and the
     * association loop share one instance per object.
     */
    private Map                      _objectCache     = null;
    /**
     * Association names passed to getMetadataAllDepths so each loaded object comes with its
     * ResponsibleParties list; built once and shared by all instances.
     */
    private static List              _rpAssocList     = null;
    private static final String      PERSON_SEARCH_ATTRIBUTE_PREFIX = "[Persons/";
    private static final String      ROLE_SEARCH_ATTRIBUTE_PREFIX   = "@Role='";

    static
      {
        _rpAssocList = new ArrayList(1);
        _rpAssocList.add("ResponsibleParties");
      }
    
    /**
     * The logger is read from the operation once, so later logger changes on the operation are not
     * seen here.
     */
    public ResponsiblePartyHandler(ImportOperationInterface operation)
      {
        _importOperation = operation;
        _log = operation.getLogger();
        _objectCache = new HashMap();
      }
    
    public void setLogWarnings(boolean logWarnings)
      {
        _logWarnings = logWarnings;
      }
    
    /**
     * Returns all connections of the metadata type "ResponsibleParty".
     * @return all connections of the metadata type "ResponsibleParty".
     */
    public List getAllResponsiblePartyConnections()
      {
        // Not used by the methods below; it asks the manager for connections by metadata type,
        // while the import path uses direct connections filtered by
        // getResponsiblePartyConnections.
        ConnectionManagerInterface manager = _importOperation.getConnectionManager();
        return manager.getConnections(ConnectionObjectType.MetadataType, "ResponsibleParty");
      }
    
    /**
     * This method looks at all of the connection records for responsible party
     * objects, searches for their targets in the target repository, and creates
     * connections between those targets and the imported objects in the list.
     * 
     * @param selectedObjectsToImport
     *            The objects that were entered by the user, grouped by type (in
     *            HashMap key/value pairs).
     */
    public int connectResponsibleParties(Map selectedObjectsToImport) throws MdException , RemoteException
      {
        // Loop through the import items and update the responsible parties.
        //
        List importItems = getAllImportedItems(selectedObjectsToImport);
        
        // First, clear out the old responsible party connections.
        //
        clearExistingResponsibleParties(importItems);
        // Clearing must finish first: it loads and caches the same Root objects that the loop
        // below adds parties to, so the new parties land on already-emptied lists.
        List connectionPoints = getResponsiblePartyConnections(importItems);
        Iterator iter = connectionPoints.iterator();
        while (iter.hasNext())
          {
            ConnectionPointInterface pt = (ConnectionPointInterface)iter.next();
            if (_log.isDebugEnabled())
              {
                String msg = Message.format(RB.getResources(),
                                                "ResponsiblePartyHandler.ProcessingCP.txt",
                                                pt.getName());
                _log.debug(msg);
              }
            // A null result means the party could not be resolved; that case was already logged,
            // so its associated objects are left untouched.
            ResponsibleParty responsibleParty = getResponsibleParty(pt);
            if (responsibleParty == null)
              {
                continue;
              }
            // Now that we have the responsible party, associate it to all of
            // the objects referenced by this connection point.
            //
            List associatedObjects = pt.getAssociatedObjects();
            Iterator iter2 = associatedObjects.iterator();
            while (iter2.hasNext())
              {
                ImportItemInterface importItem = (ImportItemInterface)iter2.next();
                // Items switched off are skipped; any other state, including new items, receives
                // the party.
                if (importItem.getImportState() != ImportItemInterface.STATE_OFF)
                  {
                    try
                      {
                        // Uses the cached Root if clearExistingResponsibleParties already loaded
                        // this item.
                        Root metaObject = getMetadataObject(_importOperation.getStore(),importItem);
                        List assoc = metaObject.getResponsibleParties();
                        
                        // Only add the responsible party if it does not exist
                        //
                        if (! assoc.contains(responsibleParty))
                          {
                            assoc.add(responsibleParty);
                          }
                      }
                    catch (Exception e)
                      {                      	
                        // Any failure to load or change one object is reported per object and does
                        // not stop the remaining objects or connection points.
                        String msg = Message.format(
                                                    RB.getResources(),
                                                    "ResponsiblePartyHandler.ObjectNotFound.txt",
                                                    importItem.getTypeInterface().getDisplayType(),
                                                    importItem.getName());
                        if (_logWarnings)
                          {
                            _log.error(msg);
                            _rc |= 8;
                          }
                        else if (_log.isDebugEnabled())
                          {
                            _log.debug(msg);
                          }
                      }
                  }
              }
            // Saved once per connection point, after all of its objects were linked, so one update
            // covers every association added for this party.
            try
              {
                // Now that we have associated the responsible party to all
                // of the imported objects, update it.
                //
                responsibleParty.updateMetadataAll();                            
              }
            catch(MdException e)
              {
                // The exception is only passed on when warnings are logged.
                //
                if (_logWarnings)
                  {
                    // Rethrowing leaves the remaining connection points unprocessed and skips the
                    // cache clear below.
                    throw e;
                  }
              }
          }
        // Emptied only on this normal return path, so a later call reloads objects from the store.
        _objectCache.clear();
        return _rc;
      }
    
    /**
     * Each map value must be a Collection of import items; the values are concatenated in map
     * iteration order. A null map yields an empty list.
     */
    private List getAllImportedItems(Map selectedObjectsToImport)
      {
        List allObjects = new ArrayList();
        if (selectedObjectsToImport != null)
          {
            Collection coll = selectedObjectsToImport.values();
            Iterator iter = coll.iterator();
            while (iter.hasNext())
              {
                allObjects.addAll((Collection)iter.next());
              }
          }
        return allObjects;
      }
    
    private List getResponsiblePartyConnections(List importItems)
      {
        List connectionPoints = new ArrayList();
        // With no import items nothing can match, so the connection manager is not queried.
        if (importItems.size() > 0)
          {
            ConnectionManagerInterface manager = _importOperation.getConnectionManager();
            List connections = manager.getDirectConnections();
            Iterator iter = connections.iterator();
            while (iter.hasNext())
              {
                ConnectionPointInterface pt = (ConnectionPointInterface)iter.next();
                // The type test ignores case; a point also needs a source ID shared with one of
                // the import items' connection points.
                if (pt.getMetadataType().equalsIgnoreCase("ResponsibleParty") &&
                    isAssociatedToImportedObject(pt , importItems)) 
                  {
                    connectionPoints.add(pt);
                  }
              }
          }
        return connectionPoints;
      }
    
    private void clearExistingResponsibleParties(List importItems)
    	throws MdException, RemoteException
      {
        // Nothing is cleared for import type 1.
        //
        if (_importOperation.getImportType() == 1)
          {
            return;
          }
        
        // Loop through all of the object and clear their responsible party,
        // assuming they have one.
        boolean submitUpdate = false;
        // Only items in STATE_UPDATE can already carry parties in the target, so other states are
        // not loaded here.
        Iterator iter = importItems.iterator();
        while (iter.hasNext())
          {
            ImportItemInterface item = (ImportItemInterface)iter.next();
            if (item.getImportState() == ImportItemInterface.STATE_UPDATE)
              {              
                Root metaObject = getMetadataObject(_importOperation.getStore(),item);
                List assoc = metaObject.getResponsibleParties();
                if (assoc.size() > 0)
                  {
                    assoc.clear();
                    submitUpdate = true;
                  }
              }
          }
        // The store is updated once for all cleared objects, and only when at least one list
        // actually changed.
        if (submitUpdate)
          {
            _importOperation.getStore().updatedMetadataAll();
          }
      }
    
    private boolean isAssociatedToImportedObject( ConnectionPointInterface pt, List objects)
      {
        int size = objects.size();
        for (int i=0;i<size;i++)
          {
            ImportItemInterface item = (ImportItemInterface)objects.get(i);
            List connections = item.getConnectionPoints();
            for (int k=0;k<connections.size();k++)
              {
                ConnectionPointInterface conn = (ConnectionPointInterface)connections.get(k);
                // Matching ignores case and stops at the first hit; the cost grows with items
                // times their connection points.
                if (conn.getSourceID().equalsIgnoreCase(pt.getSourceID()))
                  {
                    return true;
                  }
              }
          }
        return false;
      }
    
    /**
     * Resolved parties are remembered by writing their ID back to the connection point, so later
     * calls for the same point take the store lookup at the top.
     */
    public ResponsibleParty getResponsibleParty(ConnectionPointInterface pt)
    	throws MdException, RemoteException
      {
        ResponsibleParty rp = null;
        MdObjectStore store = _importOperation.getStore();
        
        // See if the responsible party connection point has already been resolved.
        //
        if (pt.getTargetID() != null)
          {
            // If the stored ID no longer finds an object, resolution falls through to parsing the
            // search string.
            rp = (ResponsibleParty)store.getObject(pt.getTargetID());
            if (rp != null)
              {
                return rp;
              }
          }
        String identityName = null;
        String responsibility = null;
        try
          {
            // Get the identity for this responsibility.
            //
            if (pt.getSourceSearchList().size() > 0)
              {
                // Only the first search string is used; any further entries are ignored.
                String search = (String)pt.getSourceSearchList().get(0);
                // Name and role are both parsed before the lookup, so a search without a person
                // part can still fail on its role.
                identityName = getIdentityName(search);
                responsibility = getResponsiblePartyRole(search);
                Identity identity = getIdentity(identityName);
                if (identity != null)
                  {
                    MdFactory factory = _importOperation.getMetadataFactory();
                    // The party is created or fetched by the factory utility only after an
                    // Identity with this exact name exists in the repository.
                    rp = factory.getOMIUtil().getResponsibleParty(store, identityName,
                                                            responsibility, "", 2056);
                  }
                else
                  {
                    if (_logWarnings)
                      {
                        _log.warn(Message.format(RB.getResources(),
                                                  "ResponsiblePartyHandler.NoPersonFound.txt",
                                                  identityName));
                        // Also reached when getIdentityName returned null, in which case the
                        // message is formatted with a null name.
                        _rc |= 4;
                      }
                    else if (_log.isDebugEnabled())
                      {
                        _log.debug(Message.format(RB.getResources(),
                                                  "ResponsiblePartyHandler.NoPersonFound.txt",
                                                  identityName));
                      }
                  }
              }
          }
        catch (IllegalArgumentException e)
          {
            // Parse errors from getIdentityName and getResponsiblePartyRole carry localized text,
            // which is logged as is.
            String msg = e.getLocalizedMessage();
            if (_logWarnings)
              {
                _log.warn(msg);
                _rc |= 4;
              }
            else if (_log.isDebugEnabled())
                {
                  _log.debug(msg);
                }
          }
        // Reached with null when parsing failed, no identity was found or the search list was
        // empty.
        if (rp != null)
          {
            // Since our responsible party has been resolved, set the ID in the
            // connection so we do not have to look it up again.
            //
            pt.setTargetID(rp.getId());
          }
        return rp;
      }
    
    private String getIdentityName(String search)
    	throws IllegalArgumentException
      {
        int startInclusive = 0;
        int endExclusive   = 0;
        int prefixPos      = search.indexOf(PERSON_SEARCH_ATTRIBUTE_PREFIX);
        
        // Example: for "*[@Role='Owner'][Persons/Person[@Name='analyst']]" the prefix is found and
        // the string ends with "]]".
        if ((prefixPos >= 0) && search.endsWith("]]"))
          {
            startInclusive = prefixPos + PERSON_SEARCH_ATTRIBUTE_PREFIX.length();
            // Drops only the final ']', so nameSearch in the example becomes
            // "Person[@Name='analyst']".
            endExclusive   = search.length() - 1;
            String nameSearch = search.substring(startInclusive, endExclusive);
            if (nameSearch.length() > 0)
              {
                startInclusive = nameSearch.indexOf("@Name=");
                if (startInclusive > -1)
                  {
                    // Skips the seven characters of "@Name='"; in the example "@Name=" sits at 7,
                    // so the name starts at 14.
                    startInclusive += 7;
                    // The last apostrophe is taken as the closing quote, so the name may itself
                    // contain apostrophes; "analyst" is returned.
                    endExclusive =  nameSearch.lastIndexOf("'");
                    String name = nameSearch.substring(startInclusive,endExclusive);
                    return name; 
                  }
              }
            // Reached when the person part is empty or has no @Name attribute.
            throw new IllegalArgumentException(RB.getStringResource("ResponsiblePartyHandler.NoIdentityName.txt"));
          }
        else
          if (search.indexOf("Persons/*") == -1)
            {
           		return null;
            }
        else
          {
            throw new IllegalArgumentException(Message.format(RB.getResources(),
                                                              "ResponsiblePartyHandler.InvalidSearchAttrib.txt",
                                                              search,
                                                              PERSON_SEARCH_ATTRIBUTE_PREFIX));
          }
      }
    
    private String getResponsiblePartyRole(String search)
    	throws IllegalArgumentException
      {
        // Example: in "*[@Role='Owner'][Persons/...]" the prefix is found, start points at 'O' and
        // the next apostrophe ends the role, giving "Owner".
        int index = search.indexOf(ROLE_SEARCH_ATTRIBUTE_PREFIX);
        if (index < 0)
          {
            throw new IllegalArgumentException(RB.getStringResource("ResponsiblePartyHandler.InvalidSearchAttrib.txt"));
          }
        else
          {
            int start = index + ROLE_SEARCH_ATTRIBUTE_PREFIX.length();
            String role = search.substring(start,search.indexOf('\'', start));
            if (role.length() == 0)
              {
                // "@Role=''" yields an empty role, which is rejected rather than passed to the
                // factory.
                throw new IllegalArgumentException(RB.getStringResource("ResponsiblePartyHandler.NoRole.txt"));
              }
            return role;
          }
      }
    
    private Identity getIdentity(String identityName)
    	throws MdException, RemoteException
      {
        // A null name, from a search without a person part, makes no repository request.
        if (identityName == null)
          {
            return null;
          }
        MdFactory factory = _importOperation.getMetadataFactory();
        MdObjectStore objectStore     = _importOperation.getStore();
        String repositoriyFQID = _importOperation.getRepositoryID();
        int flags                     = 8592;
        StringBuffer sb = new StringBuffer(80);
        // The XMLSelect matches Identity objects by exact name within the operation's repository.
        // A name containing an apostrophe is delimited by double quotes instead of single quotes.
        String quote = (identityName.indexOf('\'') >= 0) ? "&quot;" : "'";
        // Example: the name "ops'team" produces <XMLSelect
        // search="*[@Name=&quot;ops'team&quot;]"/>, while "ops" produces <XMLSelect
        // search="*[@Name='ops']"/>.
        sb.append("<XMLSelect search=\"*[@Name=").append(quote);
        // Escape XML special characters so the name cannot alter the request
        sb.append(identityName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
        // The closing quote must match the opening one chosen above.
        sb.append(quote).append("]\"/>");
        List identityList = factory.getOMIUtil().getMetadataObjectsSubset(objectStore, repositoriyFQID, "Identity", flags, sb.toString(), false);
        
        int listSize = identityList.size();
        if (listSize > 0)
          {
            if (listSize > 1)
              {
                // We could have more than one Identity with the same name.
                // We will simply take the first one in the list.
                //
                String msg = Message.format(RB.getResources(),
                                            "ResponsiblePartyHandler.MoreThanOnePerson.txt",
                                            identityName);
                _log.debug(msg);
              }
            // Duplicates are only debug-logged, even when _logWarnings is true.
            return (Identity)identityList.get(0);
          }
        else
          {
            return null;
          }
      }
    
    private Root getMetadataObject(MdObjectStore store , ImportItemInterface importItem)
    	throws MdException, RemoteException
      {
        // containsKey is tested instead of a null get, so a null result stored earlier is returned
        // again without another lookup.
        if (_objectCache.containsKey(importItem.getID()))
          {
            return (Root)_objectCache.get(importItem.getID());
          }
        else
          {
            MdFactory factory = store.getFactory();
            // Loads the target-side object named by the item's target ID and metadata type,
            // together with the ResponsibleParties association from _rpAssocList.
            Root meta = (Root)factory.getOMIUtil().getMetadataAllDepths(store,
                                                        importItem.getTypeInterface().getMetadataType(), 
                                                        importItem.getTargetID(), null, _rpAssocList, "",
                                                        0);
            _objectCache.put(importItem.getID(),meta);
            return meta;
          }
      }
  }
