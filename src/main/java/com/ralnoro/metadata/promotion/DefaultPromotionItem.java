/*
 * Base state for a promotion item: name, source ID and type fixed at construction, plus optional
 * description, version, source path, orphan flag, user object, connection points and nested items.
 * Most setters are protected, leaving subclasses to fill these in. The connection-point list
 * exists from the start, while the nested-item list is created only when the first item is added.
 * An unset nested list or source path is reported as a fresh empty value, not null.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public abstract class DefaultPromotionItem implements PromotionItemInterface {

    public DefaultPromotionItem(String name, String id, TransportableTypeInterface type) {
        
        _name = name;
        _sourceID = id;
        _type = type;
        // Created eagerly, so getConnectionPoints never returns null and addConnectionPoint needs
        // no null check.
        _connectionPoints = new ArrayList();
    }
    
    public boolean containsNestedItems() {
    	return _nestedItemList != null && _nestedItemList.size() > 0;
    }
   
    
    public List getNestedItems() {
    	// With no nested items a new empty list is returned each time, so adding to it attaches
    	// nothing to this item.
    	return _nestedItemList == null ? new ArrayList() : _nestedItemList;
    }
    
    protected void addNestedItem(PromotionItemInterface nestedItem) {
    	if (_nestedItemList == null)
    		_nestedItemList = new ArrayList();
    	// No duplicate check here, unlike substitutions in DefaultImportItem.
    	_nestedItemList.add(nestedItem);
    }

    
    public List getConnectionPoints() {
        // Returns the live list, so callers see later additions.
        return _connectionPoints;
    }
    
    protected void addConnectionPoint(ConnectionPointInterface pt) {
        _connectionPoints.add(pt);
    }
    
    public String getDescription() {
        return _description;
    }
    
    protected void setDescription(String desc) {
        _description = desc;
    }
    
    public UsageVersion getUsageVersion() {
        return _version;
    }
    
    protected void setUsageVersion(UsageVersion version) {
        _version = version;
    }
    
    public Object getUserObject() {
        return _userObject;
    }
    
    public void setUserObject(Object userObject) {
        _userObject = userObject;
    }
    
    public String getName() {
        return _name;
    }
    
    public String getID() {
        return _sourceID;
    }
    
    public TypeInterface getTypeInterface() {
        return _type;
    }
    
    public String[] getSourcePath() {
    	// A null path is reported as a zero-length array, but subclasses reading _sourcePath
    	// directly still see null.
    	return _sourcePath == null ? new String[0] : _sourcePath;
    }
    
    public void setSourcePath(String[] path) {
    	_sourcePath = path;
    }
    
    public boolean isOrphaned() {

        return _orphaned;
    }
    
    protected void setOrphaned(boolean orphaned) {
        _orphaned = orphaned;
    }
    
    public Icon getIcon() {

        return null;
    }
    
    protected String _name;
    protected String _sourceID;
    protected TransportableTypeInterface _type;
    protected UsageVersion _version;
    protected String[] _sourcePath;
    protected boolean _orphaned = false;
    protected String _description;
    protected Object _userObject;
    protected List _connectionPoints;
    protected List _nestedItemList = null;
}
