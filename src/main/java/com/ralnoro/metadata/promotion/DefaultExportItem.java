/*
 * Export-side promotion item that carries an export operation, stored and returned unchanged, and
 * whose toString joins the raw source path with the name.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

public class DefaultExportItem extends DefaultPromotionItem implements ExportItemInterface {
    
    public DefaultExportItem(String name, String id, TransportableTypeInterface type) {
        super(name, id, type);
    }
    
    public ExportOperationInterface getExportOperation() {
        return _exportOperation;
    }

    public void setExportOperation(ExportOperationInterface exportOperation) {
        _exportOperation = exportOperation;
    }
    
    protected ExportOperationInterface _exportOperation;
    
    
    public String toString() {
        
        // Reads the field rather than getSourcePath: null gives just the name, an empty array
        // gives "/name", and {"a","b"} with name "x" gives "/a/b/x".
        if(_sourcePath == null) return _name;
        
        StringBuffer sb = new StringBuffer();
    	sb.append('/');
    	int length = _sourcePath.length;
    	for (int index = 0; index < length; index++) {
    		sb.append(_sourcePath[index]).append('/');
    	}
    	sb.append(_name);
    	
    	return sb.toString();
    }    
}
