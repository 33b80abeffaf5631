package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.visuals.properties.AbstractPropertiesModel;
import com.ralnoro.metadata.promotion.BIPTreeUtil;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * Properties model for the currently selected import item for a generic item.
 */
public class DefaultImportPropertiesModel extends AbstractPropertiesModel {

    /**
     * Type, name, description and folder at indexes 0 through 3; the date properties of the export
     * model are left out.
     */
    protected static final int PROPERTIES_COUNT = 4;

    protected ImportItemInterface _importItem;

    protected int _indexType;
    protected int _indexName;
    protected int _indexDesc;
    protected int _indexFolder;

    /**
     * Values are gathered by loadPropertyValues and only pushed into the displayed properties by
     * updatePropertyValues.
     */
    protected Object[] _tempValues; //Used for loading/updating values.

    /**
     * Construct the properties model.
     *
     * @param item The selected import item whose properties should be displayed.
     */
    public DefaultImportPropertiesModel(ImportItemInterface item) {
        _importItem = item;
        // Sized by getNumberOfProperties, which can be overridden, so a subclass's count must
        // already work while this constructor runs.
        _tempValues = new Object[getNumberOfProperties()];
    }

    /**
     * Initialize the property index values.
     * <p>
     * Subclasses should override this method to set their own property indexes.
     */
    protected void initializePropertyIndexes() {
        _indexType = 0;
        _indexName = 1;
        _indexDesc = 2;
        _indexFolder = 3;
    }

    /**
     * Initialize each property to its default label, value, and renderer.
     * <p>
     * Subclasses should override this method to define their own static properties.
     */
    protected void initializeProperties() {
        // The labels reuse the export model's resource keys, so import and export summaries have
        // the same captions.
        setProperty(_indexType, RB.getStringResource("DefaultExportPropertiesModel.Type.txt"),
                              null, getDefaultRenderer() );
        setProperty(_indexName, RB.getStringResource("DefaultExportPropertiesModel.Name.txt"),
                                  null, getDefaultRenderer() );
        setProperty(_indexDesc, RB.getStringResource("DefaultExportPropertiesModel.Description.txt"),
                                   null, getDefaultRenderer());
        setProperty(_indexFolder, RB.getStringResource("DefaultExportPropertiesModel.Folder.txt"),
                                     null, getDefaultRenderer());
    }

    /**
     * Get the number of properties that are supported by default.
     *
     * @return The number of properties.
     */
    public int getNumberOfProperties() {
        return PROPERTIES_COUNT;
    }

    /**
     * Populates the object as needed, based on the object's metadata.
     * <p>
     * The values come from the import item, so nothing needs to be loaded.
     */
    public void populate() throws MdException, RemoteException {
    }

    /**
     * Loads the property values from the import item.
     * <p>
     * Subclasses should override this method to load
     * additional values.
     */
    public void loadPropertyValues() throws MdException, RemoteException {
        _tempValues[_indexType] = _importItem.getTypeInterface().getDisplayType();
        _tempValues[_indexName] = _importItem.getName();
        _tempValues[_indexDesc] = _importItem.getDescription();
        // Without a target path the folder value stays null and shows as empty.
        if( _importItem.getTargetPath() != null ) {
            _tempValues[_indexFolder] = BIPTreeUtil.pathToString(_importItem.getTargetPath(), _importItem.getName());
        }
    }

    /**
     * Moves the loaded values into the actual properties so they can be displayed.
     * <p>
     * Subclasses should override this method to move the other values
     * to the appropriate properties.
     */
    public void updatePropertyValues() throws MdException, RemoteException {
        // Every slot is pushed, including null ones, so the display matches the last load.
        for (int i = 0; i < getNumberOfProperties(); i++) {
            setPropertyValue(i, _tempValues[i]);
        }
    }
}
