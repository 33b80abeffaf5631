package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.promotion.ExportItemInterface;

import java.util.EventListener;

/**
 * A listener that provides information used when processing dependencies.
 */
public interface DependenciesListener extends EventListener {

    /**
     * Returns a value that indicates whether the specified object is a dependent object.
     *
     * @param sourceObject The object to check.
     *
     * @return <code>true</code> if the object is a dependent object; otherwise, <code>false</code>.
     */
    boolean isDependentObject(SimpleLogicalObjectInterface sourceObject);

    /**
     * Gets a value that indicates whether the specified export item is selected as a dependent object.
     *
     * @param exportItem The export item to check.
     *
     * @return <code>true</code> if the export item is selected as a dependent object; otherwise,
     *         <code>false</code>.
     */
    boolean isDependentObjectSelected(ExportItemInterface exportItem);

    /**
     * Gets a value that indicates whether the specified object is being exported.
     *
     * @param sourceObject The object to check.
     *
     * @return <code>true</code> if the object is being exported; otherwise, <code>false</code>.
     */
    boolean isObjectBeingExported(SimpleLogicalObjectInterface sourceObject);

    /**
     * Gets a value that indicates whether the specified export item is selected for export.
     *
     * @param exportItem The export item to check.
     *
     * @return <code>true</code> if the export item is selected; otherwise, <code>false</code>.
     */
    boolean isExportObjectSelected(ExportItemInterface exportItem);

    /**
     * Indicates that an item was selected or deselected.
     */
    void objectSelected(DependenciesEvent e);
}
