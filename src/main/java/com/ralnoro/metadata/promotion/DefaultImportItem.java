/*
 * Import-side promotion item that keeps the name it was created with, so a rename can be detected.
 * It also holds a target ID and path, an import state and a duplicate-free list of substitutions.
 * rename changes only the current name, which getName and toString then report.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

import java.util.ArrayList;
import java.util.List;

public class DefaultImportItem extends DefaultPromotionItem implements ImportItemInterface {
    
    public DefaultImportItem(String name, String id, TransportableTypeInterface type) {
        super(name, id, type);
        // Captured once here; rename never touches it, so it stays the reference point for
        // isRenamed.
        _originalName = name;
    }
    

    public ImportOperationInterface getImportOperation() {
        return _importOperation;
    }

    public void setImportOperation(ImportOperationInterface importOperation) {
        _importOperation = importOperation;
    }

    public String getTargetID() {
        return _targetID;
    }

    public void setTargetID(String id) {
        _targetID = id;
    }
    
    public String[] getTargetPath() {
        return _targetPath;
    }
    
    protected void setTargetPath(String[] path) {
        _targetPath = path;
    }
    
    public void rename(String name) {
        _name = name;
    }
    
    public String getOriginalName() {
        return _originalName;
    }
    
    public boolean isRenamed() {
        
        // Created as "A" and renamed to "B" gives true; renamed back to "A" gives false; a null
        // original name gives false.
        return _originalName == null ? false : !_originalName.equals(_name);
    }
    
    public int getImportState() {
        return _importState;
    }

    public void setImportState(int state) {
        _importState = state;
    }
    
    public List getSubstitutions() {
        // When nothing has been recorded, a new empty list is returned each time, so adding to it
        // records no substitution.
        return _substitutionList == null ? new ArrayList() : _substitutionList;
    }
    
    protected void addSubstitution(SubstitutionInterface sub) {
        if(_substitutionList == null) _substitutionList = new ArrayList();
        // A substitution equal to one already held is dropped.
        if(!_substitutionList.contains(sub)) _substitutionList.add(sub);
    }
    
    public String toString() {
        
        // Uses the target path, not the source path: target {"x","y"} with name "n" gives
        // "/x/y/n"; no target path gives just the name.
        if(_targetPath == null) return getName();
        
        StringBuffer sb = new StringBuffer();
    	sb.append('/');
    	int length = _targetPath.length;
    	for (int index = 0; index < length; index++) {
    		sb.append(_targetPath[index]).append('/');
    	}
    	sb.append(getName());
    	return sb.toString();
    }
    
    public void addNestedItem(NestedImportItemInterface nestedItem) {
        // Public overload that accepts only nested import items and delegates to the protected
        // base method that stores them.
        super.addNestedItem(nestedItem);
    }
    
    protected ImportOperationInterface _importOperation;
    /**
     * Starts at STATE_ADD until setImportState is called.
     */
    protected int _importState = STATE_ADD;
    protected String _originalName;
    protected String[] _targetPath;
    protected String _targetID;
    protected List _substitutionList;
        
}
