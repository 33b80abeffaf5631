package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.logical.visuals.properties.PropertiesTable;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.PromotionInterface;
import com.ralnoro.metadata.promotion.PromotionUtil;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.Root;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * The properties panel displays the properties for a single selected object
 * being exported or imported.
 */
public class PropertiesPanel extends AbstractPromotionPanel {
    private Log _log;
    private JScrollPane _scrollPane = null;
    private PropertiesTable _table  = null;
    private PromotionInterface _handler;

    /**
     * Constructor.
     * @param handler the handler controlling the import or export process.
     */
    public PropertiesPanel(PromotionInterface handler) {
        _handler = handler;
        initialize();
    }

    /**
     * Initialize the logger.
     */
    private void initialize() {
        _log = Log.getInstance(PropertiesPanel.class.getName());
    }

    /**
     * Layout the components for the property tab.
     */
    private void layoutWidgets() {
        setLayout(new BorderLayout());
        add(_scrollPane);
    }

    public String getLabel(){
        return RB.getStringResource("PropertiesPanel.Label.txt");
    }

    /**
     * Load the properties panel if the data is an array of simple logical objects.
     * A single object will result in the property fields being set to the
     * name/value pairs in the properties information for the object.  Multiple objects
     * will result in a blank table being shown.
     * @param sourceData the array of Logical objects to show properties for.
     * @param targetData not used.
     */
    public void loadComponent(Object sourceData, Object targetData){
        // The table is created lazily on the first array of objects; any other data type leaves
        // the panel untouched.
        if(sourceData instanceof SimpleLogicalObjectInterface[]){
            if(_table == null){
                _table = new PropertiesTable();
                _scrollPane = new JScrollPane(_table);
                layoutWidgets();
            }

            SimpleLogicalObjectInterface [] items = (SimpleLogicalObjectInterface[])sourceData;
            // A selection of several objects clears the table, because properties are shown for
            // one object only.
            if(items.length == 1){
                SimpleLogicalObjectInterface item =  items[0];
                // Promotion types 0 and 3 load export properties, 1 loads import properties.
                if(_handler.getPromotionType() == PromotionUtil.EXPORT_TYPE ||
                   _handler.getPromotionType() == 3){
                   loadExportPropertiesForObject(item);
                } else if (_handler.getPromotionType() == PromotionUtil.IMPORT_TYPE){
                    loadImportPropertiesForObject(item);
                }
            }else{
                _table.setPropertiesModel(null);
            }
        }
    }

    /**
     * Read the properties from the metadata for export into the table model for display.
     * @param item the to retrieve the properties.
     */
    private void loadExportPropertiesForObject(SimpleLogicalObjectInterface item){
        // Without a store nothing is loaded and the table keeps its previous model.
        if(_handler.getStore() == null) return;

        DefaultExportPropertiesModel model = null;
        TypeInterface type = item.getTypeInterface();

        String name = "";
        try{
            Root meta = (Root)_handler.getStore().getObject(item.getID(), true);
            MdFactory factory = _handler.getMetadataFactory();

            // Computed before a missing object is created, so the created object is always
            // populated.
            boolean populate = meta == null ||
                meta.getName().length() == 0 ||
                meta.getMetadataCreated().length() == 0;

            if(meta == null){
                meta = (Root)factory.createComplexMetadataObject(_handler.getStore(), item.getName() ,
                                                                 type.getMetadataType() , item.getID());
            }
            name = meta.getName();

            String [] path = (item instanceof ExportItemInterface) ?
                              ((ExportItemInterface)item).getSourcePath() :
                              null;

            model = new DefaultExportPropertiesModel(meta, path, type);

            // Objects that were missing or incomplete in the store need their properties populated.
            if(populate){
                model.populate();
            }
            model.loadPropertyValues();
            model.updatePropertyValues();
        }catch(Exception e){
            if(_log.isDebugEnabled()){
                _log.debug("Failure loading properties for " + name, e);
            }
        }
        // A null model is set if loading failed before the model was built, which clears the
        // table.
        _table.setPropertiesModel(model);
    }

    /**
     * Read the properties of the import item into the table model for display.
     * @param item the to retrieve the properties.
     */
    private void loadImportPropertiesForObject(SimpleLogicalObjectInterface item){
        // Items that are not ImportItemInterface leave the table unchanged.
        if (item instanceof ImportItemInterface){
            ImportItemInterface importItem = (ImportItemInterface)item;
            DefaultImportPropertiesModel model = new DefaultImportPropertiesModel(importItem);
            try{
                model.loadPropertyValues();
                model.updatePropertyValues();
            }catch(Exception e){
                if(_log.isDebugEnabled()){
                    _log.debug("Failure loading properties for " + importItem.getName(), e);
                }
            }
            _table.setPropertiesModel(model);
        }
    }
}
