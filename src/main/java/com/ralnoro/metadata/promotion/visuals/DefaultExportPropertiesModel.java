package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.logical.UtilMisc;
import com.ralnoro.metadata.logical.visuals.properties.AbstractPropertiesModel;
import com.ralnoro.metadata.promotion.BIPTreeUtil;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;

/**
 * Summary properties for one object being exported: type, name, description, folder path and the
 * updated and created dates.
 */
public class DefaultExportPropertiesModel extends AbstractPropertiesModel {

    /**
     * The six properties fill indexes 0 through 5; subclasses that add properties must also raise
     * getNumberOfProperties.
     */
    protected static final int ROOT_PROPERTIES_COUNT = 6;

    protected int _indexType;
    protected int _indexName;
    protected int _indexDesc;
    protected int _indexFolder;
    protected int _indexUpdated;
    protected int _indexCreated;

    protected Object[] _tempValues; //Used for loading/updating values.
    protected TypeInterface _type;
    protected String[] _path;

    public DefaultExportPropertiesModel(Root mdoObject, String[] path, TypeInterface type) {
        super(mdoObject);
        _path = path;
        _type = type;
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
              _indexUpdated = 4;
              _indexCreated = 5;
      }

    /**
     * Initialize each property to its default label, value/default value, and renderer.
     * <p>
     * Subclasses should override this method to define their own static properties.
     */
    protected void initializeProperties() {
       setProperty(_indexType, RB.getStringResource("DefaultExportPropertiesModel.Type.txt"),
                              null, getDefaultRenderer() );
       setProperty(_indexName, RB.getStringResource("DefaultExportPropertiesModel.Name.txt"),
                                  null, getDefaultRenderer());
       setProperty(_indexDesc, RB.getStringResource("DefaultExportPropertiesModel.Description.txt"),
                                   null, getDefaultRenderer());
       setProperty(_indexFolder, RB.getStringResource("DefaultExportPropertiesModel.Folder.txt"),
                                     null, getDefaultRenderer());
       setProperty(_indexUpdated, RB.getStringResource("DefaultExportPropertiesModel.DateUpdated.txt"),
                                       null, getDefaultRenderer());
       setProperty(_indexCreated, RB.getStringResource("DefaultExportPropertiesModel.DateCreated.txt"),
                                       null, getDefaultRenderer());
    }

    /**
      * Get the number of properties that are supported by default.
      *
      * @return The number of properties.
      */
     public int getNumberOfProperties() {
         return ROOT_PROPERTIES_COUNT;
     }

    /**
         * Populates the object as needed, based on the object's metadata. This loads the
         * metadata needed for the export summary.
         *
         * @throws MdException If a metadata error occurred
         * @throws RemoteException If a remote communication error occurred
         */
         public void populate() throws MdException, RemoteException {
                 MdFactory fact = ((Root)m_mdoObject).getObjectStore().getFactory();

                 // Loads the object's metadata at all depths using the given flag value, so the
                 // properties read later come from what is already loaded.
                 fact.getOMIUtil().getMetadataAllDepths(getMetadataObject(),
                                         null,
                                         null,
                                         "",
                                         67108876);
         }

    public void loadPropertyValues() throws MdException, RemoteException {
        Root meta = getMetadataObject();

        _tempValues[_indexType] = _type.getDisplayType();
        _tempValues[_indexName] = meta.getName();
        _tempValues[_indexDesc] = meta.getDesc();

        // When no path is given the folder value stays null.
        if (_path != null) {
            _tempValues[_indexFolder] = BIPTreeUtil.pathToString(_path, meta.getName());
        }

        _tempValues[_indexUpdated] = UtilMisc.convertDate(meta.getMetadataUpdated());
        _tempValues[_indexCreated] = UtilMisc.convertDate(meta.getMetadataCreated());
    }

    public void updatePropertyValues() throws MdException, RemoteException {
        // Copies every slot, so any slot loadPropertyValues didn't fill is set to null.
        for (int i = 0; i < getNumberOfProperties(); i++) {
            setPropertyValue(i, _tempValues[i]);
        }
    }
}
