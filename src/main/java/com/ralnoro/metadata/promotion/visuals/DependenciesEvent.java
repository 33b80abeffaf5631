/*
 * Carries one export item and a selected flag from a source to
 * DependenciesListener.objectSelected; both values are set once in the constructor and only read
 * afterward.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ExportItemInterface;

import java.util.EventObject;

/**
 * Event that tells whether an export item was selected or deselected.
 */
public class DependenciesEvent extends EventObject {

    private ExportItemInterface _exportItem;
    /**
     * True for a selection, false for a deselection of the export item.
     */
    private boolean _selected;

    public DependenciesEvent(Object source, ExportItemInterface exportItem, boolean selected) {
        super(source);
        _exportItem = exportItem;
        _selected = selected;
    }

    public ExportItemInterface getExportItem() {
        return _exportItem;
    }

    public boolean isSelected() {
        return _selected;
    }
}
