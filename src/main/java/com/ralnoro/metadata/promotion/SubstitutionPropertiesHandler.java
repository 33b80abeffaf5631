package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.publicobject.ContentImportStatusInterface;
import com.ralnoro.storage.editableproperties.LocalizableProperties;
import com.ralnoro.storage.editableproperties.MultiLocaleProperties;
import com.ralnoro.storage.editableproperties.PropertyList;
import com.ralnoro.storage.editableproperties.PropertyMap;
import com.ralnoro.storage.editableproperties.SectionedPropertyList;
import com.ralnoro.storage.editableproperties.SectionedPropertyMap;
import com.ralnoro.storage.editableproperties.SubstitutionProperties;
import com.ralnoro.storage.editableproperties.UnexpectedLocalizationException;
import com.ralnoro.storage.editableproperties.UnexpectedSubstitutionException;
import com.ralnoro.text.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
* This is a manager class used to handle exporting/importing the localizable
* properties, substitution properties, and performing substitution actions for
* importing objects
*/
public class SubstitutionPropertiesHandler implements ObjectsSelectedListener {

   /* ------------------------ Private Fields ----------------------------- */

   private PropertiesManager _propManager;
   /**
    * Set once in the constructor from the properties manager; every export, import and validation
    * pass reads the promotion items and the server through it.
    */
   private PromotionInterface _operation;
   private Log _log;
   /**
    * Keyed by substitution type class name, in insertion order. It is built lazily by
    * getSubstitutionTypes and reused until reInitialize clears it, so each type class is
    * instantiated at most once per cycle.
    */
   private Map _substitutionTypeMap;
   /**
    * Maps each substitution type instance to its list of substitutions. Null means not loaded;
    * getRegisteredSubstitutions fills it lazily, and reInitialize and objectsSelected drop it so
    * the next call rebuilds it from the current properties.
    */
   private Map _substitutionValueMap;
   /**
    * Holds the sections touched by createSubstitutionProperty. Only the first property map stored
    * per section is recorded, and because it is the same instance kept in the caller's properties,
    * later edits to that map are seen here too.
    */
   private SectionedPropertyMap _customDefinedSubstitutions;


   /* --------------------------- Constructors ---------------------------- */

   /**
   * Creates a new substitution properties handler for the given properties
   * manager instance
   * 
   * @param propManager
   *           the properties manager
   */
   public SubstitutionPropertiesHandler(PropertiesManager propManager) {
      super();
      _propManager = propManager;
      _operation = propManager.getPromotionOperation();
      // This handler registers itself as a selection listener, so any change in the selected
      // objects discards the loaded substitution values.
      _operation.addObjectsSelectedListener(this);
      _log = propManager.getPromotionOperation().getLogger();
   }

   /* ------------------------------ Methods ------------------------------ */

   /**
   * Resets the substitution maps stored with this handler
   */
   protected void reInitialize() {
      // The type map is cleared as well as the value map, so the next load instantiates the
      // substitution type classes again.
      _substitutionValueMap = null;
      _substitutionTypeMap = null;
   }

   /**
   * Exports the substitution and localizable properties for the current set of
   * objects in the source tree
   * 
   * @param localizedProperties
   *           the sectioned property list to add the localizable properties
   * @param substitutionProperties
   *           the sectioned property list to add the substitution properties
   */
   protected void exportSubstitutions(
      SectionedPropertyList localizedProperties,
      SectionedPropertyList substitutionProperties) {

      _log.info(RB
         .getStringResource("SubstitutionPropertiesHandler.BeginExportProperties.Log.txt"));

      // The promotion items map each public type name to a list of export items; a type with a
      // null list or no transportable type is skipped.
      Map promotionItems = _operation.getPromotionItems();

      Iterator iterTypes = promotionItems.keySet().iterator();

      while (iterTypes.hasNext()) {
         String type = (String)iterTypes.next();
         List objects = (List)promotionItems.get(type);
         TransportableTypeInterface pi = _operation.getTransportableType(type);

         if (objects != null && pi != null) {

            Iterator iterObj = objects.iterator();
            while (iterObj.hasNext()) {
               // One object's failure is logged and the loop moves on. Export never throws and
               // reports no return code.
               try {
                  ExportItemInterface obj = (ExportItemInterface)iterObj.next();
                  MetadataInterface smartObject = PromotionUtil.getSmartObject(
                     _operation, obj);

                  // The section name is built from the current name. Import looks sections up by
                  // original name, so the two agree only while the item has not been renamed.
                  String objPath = BIPTreeUtil.pathToString(
                     obj.getSourcePath(), obj.getName(), obj
                        .getTypeInterface().getPublicType());

                  // Handle localizable properties

                  if (_propManager.isProcessingLocalizableProperties()
                     && smartObject instanceof LocalizableProperties) {
                     try {
                        PropertyList list = ((LocalizableProperties)smartObject)
                           .getLocalizableProperties();
                        // Empty or null lists add no section, so objects without properties are
                        // left out of the exported file.
                        if (list != null && !list.isEmpty()) {
                           localizedProperties.addSection(objPath, list);
                        }
                     }
                     catch (UnexpectedLocalizationException e) {
                        String msg = Message
                           .format(
                              RB.getResources(),
                              "SubstitutionPropertiesHandler.LocalizationExportException.fmt.txt",
                              objPath);
                        _log.error(msg);
                        logNestedException(e);
                     }
                     catch (RuntimeException e) {
                        // Catch runtime exceptions
                        String msg = Message
                           .format(
                              RB.getResources(),
                              "SubstitutionPropertiesHandler.LocalizationExportException.fmt.txt",
                              objPath);
                        _log.error(msg);
                        logNestedException(e);
                     }
                  }

                  // Handle substitution properties

                  if (_propManager.isProcessingSubstitutionProperties()
                     && smartObject instanceof SubstitutionProperties) {

                     try {
                        PropertyList list = ((SubstitutionProperties)smartObject)
                           .getSubstitutionProperties();
                        if (list != null && !list.isEmpty()) {
                           substitutionProperties.addSection(objPath, list);
                        }
                     }
                     catch (UnexpectedSubstitutionException e) {
                        String msg = Message
                           .format(
                              RB.getResources(),
                              "SubstitutionPropertiesHandler.SubstitutionExportException.fmt.txt",
                              objPath);
                        _log.error(msg);
                        logNestedException(e);
                     }
                     catch (RuntimeException e) {
                        // Catch runtime exceptions
                        String msg = Message
                           .format(
                              RB.getResources(),
                              "SubstitutionPropertiesHandler.SubstitutionExportException.fmt.txt",
                              objPath);
                        _log.error(msg);
                        logNestedException(e);
                     }
                  }

               }
               catch (Exception e) {
                  _log.error(RB
                     .getStringResource("SubstitutionPropertiesHandler.PropertiesExportException.txt"));
                  logNestedException(e);
               }
            }

         }
      }
   }

   /**
   * Imports the specified substitution properties and localized properties into
   * the current set of objects in the target tree
   * 
   * @param localizedProperties
   *           the localized properties to import
   * @param substitutionProperties
   *           the substitution properties to import
   * @return return code
   */
   protected int importSubstitutions(SectionedPropertyMap localizedProperties,
      SectionedPropertyMap substitutionProperties,
      Map multiLocaleProperties) {
      // The return code is a bit mask. 4 means at least one object or update failed; the method
      // never returns anything else.
      int rc = 0;

      _log.info(RB
         .getStringResource("SubstitutionPropertiesHandler.BeginImportProperties.Log.txt"));

      // Changed target values are written into the property maps before they are applied, so
      // objects receive the edited values.
      if (substitutionProperties != null) {
         // process any necessary substitutions
         updateSubstitutions();
      }

      boolean importingLocalizableProperties = isImportingLocalizableProperties(
         localizedProperties, multiLocaleProperties);

      boolean importingSubstitutionProperties = isImportingSubstitutionProperties(substitutionProperties);

      // Nothing to import, so no object is fetched and no update is made.
      if (!importingLocalizableProperties
         && !importingSubstitutionProperties) {
         return rc;
      }

      // This is declared outside the loops because the batched and final update calls go through
      // the last fetched object.
      MetadataInterface smartObject = null;
      int objCount = 0;
      int locObjCount = 0;
      int subsObjCount = 0;

      Map promotionItems = _operation.getPromotionItems();

      Iterator iterTypes = promotionItems.keySet().iterator();

      // iterate over the list of transportable type names
      while (iterTypes.hasNext()) {

         String type = (String)iterTypes.next();
         List objects = (List)promotionItems.get(type);
         TransportableTypeInterface pi = _operation.getTransportableType(type);

         // skip if the type or object list is null
         if (objects == null || pi == null) {
            continue;
         }

         Iterator iterObj = objects.iterator();

         // iterate over each of the objects to be imported
         while (iterObj.hasNext()) {

            ImportItemInterface obj = (ImportItemInterface)iterObj.next();
            String targetID = obj.getTargetID();
            // Items that have no target object are skipped and never counted.
            if (targetID == null) {
               continue;
            }

            try {

               String sectionName = getSectionNameForObject(obj);

               // The cheap section lookup runs first, so target objects are fetched only when some
               // section names them.
               if (!isObjectContainedInProperties(sectionName,
                  localizedProperties, multiLocaleProperties,
                  substitutionProperties)) {
                  continue;
               }

               smartObject = PromotionUtil.getSmartObject(_operation,
                  targetID, obj.getTypeInterface().getMetadataType());
               if (smartObject == null) {
                  String msg = Message.format(RB.getResources(),
                     "SubstitutionPropertiesHandler.NoTargetObject.fmt.txt",
                     obj.getTypeInterface().getDisplayType(), obj.toString());
                  // A missing target object is thrown so the outer catch logs it and sets bit 4;
                  // the loop then goes on to the next item.
                  throw new ServiceException(msg);
               }

               // Counts objects fetched since the last update, for batching; a counted object is
               // not always changed.
               objCount++;

               // disable content for objects that track content import status
               if (smartObject instanceof ContentImportStatusInterface) {
                  ((ContentImportStatusInterface)smartObject)
                     .setContentAvailable(false);
               }

               // -------------------- import localizable properties

               if (importingLocalizableProperties) {
                  boolean objectLocalized = false;
                  try {

                     if (localizedProperties != null) {
                        // A section that is present but has no match, or an object that does not
                        // take localizable properties, leaves objectLocalized false, so the object
                        // is not counted.
                        PropertyMap map = localizedProperties
                           .getSection(sectionName);
                        if (map != null
                           && smartObject instanceof LocalizableProperties) {
                           ((LocalizableProperties)smartObject)
                              .setLocalizableProperties(map);
                           objectLocalized = true;
                        }
                     }

                     if (multiLocaleProperties != null) {
                        if (smartObject instanceof MultiLocaleProperties) {

                           // Every locale that has a section for this object is applied. Each
                           // locale value is cast to SectionedPropertyMap without a type check.
                           Iterator localeIter = multiLocaleProperties
                              .keySet().iterator();
                           while (localeIter.hasNext()) {
                              Locale locale = (Locale)localeIter.next();
                              SectionedPropertyMap maps = (SectionedPropertyMap)multiLocaleProperties
                                 .get(locale);
                              PropertyMap localeMap = maps
                                 .getSection(sectionName);
                              if (localeMap != null) {
                                 ((MultiLocaleProperties)smartObject)
                                    .setLocalizableProperties(locale, localeMap);
                                 objectLocalized = true;
                              }
                           }
                        }
                     }
                  }
                  catch (UnexpectedLocalizationException e) {
                     String msg = Message.format(RB.getResources(),
                        "SubstitutionPropertiesHandler.LocalizationImportException.fmt.txt",
                        sectionName);
                     _log.error(msg);
                     logNestedException(e);
                     // A localization failure does not skip substitutions for the same object;
                     // both branches run on their own.
                     rc |= 4;
                  }
                  catch (RuntimeException e) {
                     String msg = Message.format(RB.getResources(),
                        "SubstitutionPropertiesHandler.LocalizationImportException.fmt.txt",
                        sectionName);
                     _log.error(msg);
                     logNestedException(e);
                     rc |= 4;
                  }
                  if (objectLocalized) {
                     locObjCount++;
                  }
               }

               // -------------------- apply substitution properties

               if (importingSubstitutionProperties) {

                  // The substitution properties are non-null here, because
                  // importingSubstitutionProperties is true only then.
                  try {
                     PropertyMap map = substitutionProperties
                        .getSection(sectionName);
                     if (map != null
                        && smartObject instanceof SubstitutionProperties) {
                        ((SubstitutionProperties)smartObject)
                           .setSubstitutionProperties(map);
                        subsObjCount++;
                     }
                  }
                  catch (UnexpectedSubstitutionException e) {
                     String msg = Message
                        .format(
                           RB.getResources(),
                           "SubstitutionPropertiesHandler.SubstitutionImportException.fmt.txt",
                           sectionName);
                     _log.error(msg);
                     logNestedException(e);
                     rc |= 4;
                  }
                  catch (RuntimeException e) {
                     String msg = Message
                        .format(
                           RB.getResources(),
                           "SubstitutionPropertiesHandler.SubstitutionImportException.fmt.txt",
                           sectionName);
                     _log.error(msg);
                     logNestedException(e);
                     rc |= 4;
                  }

               }

            }
            catch (Exception e) {
               String msg = Message
                  .format(
                     RB.getResources(),
                     "SubstitutionPropertiesHandler.PropertiesImportException.fmt.txt",
                     obj.toString());
               _log.error(msg);
               logNestedException(e);
               rc |= 4;
            }

            // every twenty-fifth object, execute an update
            if (objCount >= 25 && smartObject != null) {
               try {
                  smartObject.update();
                  objCount = 0;
               }
               catch (Exception e) {
                  _log.warn(RB
                     .getStringResource("SubstitutionPropertiesHandler.PropertiesUpdateException.txt"));
                  logNestedException(e);
                  rc |= 4;
               }
            }

         } // end object loop
      } // end type loop

      // finish off with an update of any remaining objects
      if (objCount > 0 && smartObject != null) {
         try {
            smartObject.update();
         }
         catch (Exception e) {
            _log.warn(RB
               .getStringResource("SubstitutionPropertiesHandler.PropertiesUpdateException.txt"));
            logNestedException(e);
            rc |= 4;
         }
      }

      // report the number of objects affected
      if (importingLocalizableProperties) {
         // The counts cover objects that actually had properties set, not objects fetched.
         String msg = Message.format(RB.getResources(),
            "SubstitutionPropertiesHandler.ImportedLocalizableProperties.fmt.txt",
            new Integer(locObjCount));
         _log.info(msg);
      }
      if (importingSubstitutionProperties) {
         String msg = Message
            .format(
               RB.getResources(),
               "SubstitutionPropertiesHandler.ImportedSubstitutionProperties.fmt.txt",
               new Integer(subsObjCount));
         _log.info(msg);
      }

      return rc;
   }

   /**
   * Returns true if properties exist for the specified item
   * 
   * @param sectionName
   *           the name of the section
   * @param localizedProperties
   *           the localized properties
   * @param multiLocaleProperties
   *           multi-locale localized properties
   * @param substitutionProperties
   *           the substituted properties
   * @return true if properties exist for the item, or false otherwise
   */
   private boolean isObjectContainedInProperties(String sectionName,
      SectionedPropertyMap localizedProperties, Map multiLocaleProperties,
      SectionedPropertyMap substitutionProperties) {
      // A section found in any of the three sources is enough. Substitutions are checked first,
      // then single-locale, then each locale map; non-SectionedPropertyMap values are ignored.
      if (substitutionProperties != null
         && substitutionProperties.containsSection(sectionName)) {
         return true;
      }
      if (localizedProperties != null
         && localizedProperties.containsSection(sectionName)) {
         return true;
      }
      if (multiLocaleProperties != null) {
         Iterator iter = multiLocaleProperties.entrySet().iterator();
         while (iter.hasNext()) {
            Map.Entry me = (Map.Entry)iter.next();
            Object obj = me.getValue();
            if (obj instanceof SectionedPropertyMap) {
               SectionedPropertyMap map = (SectionedPropertyMap)obj;
               if (map.containsSection(sectionName)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
   * Logs the nested messages for the specified throwable
   * 
   * @param throwable
   *           the throwable
   */
   private void logNestedException(Throwable throwable) {
      // Every message in the cause chain is logged at error level, indented by two spaces, and
      // empty messages are skipped; the full stack trace goes to debug only.
      Throwable t = throwable;
      while (t != null) {
         String msg = t.getLocalizedMessage();
         if (msg != null && msg.length() > 0) {
            _log.error("  " + msg);
         }
         t = t.getCause();
      }
      _log.debug("Cause:", throwable);
   }

   /**
   * Returns true if localizable properties should be imported, based on the
   * input property lists
   * 
   * @param localizedProperties
   *           the localized properties input list
   * @param multiLocaleProperties
   *           the multi-locale property input map
   * @return true if localized properties should be imported
   */
   private boolean isImportingLocalizableProperties(
      SectionedPropertyMap localizedProperties, Map multiLocaleProperties) {
      if (localizedProperties != null
         && localizedProperties.getSections().size() > 0) {
         return true;
      }
      // Any locale entry counts, even one whose map has no sections.
      if (multiLocaleProperties != null && multiLocaleProperties.size() > 0) {
         return true;
      }
      return false;
   }

   /**
   * Returns true if substitution properties should be imported, based on the
   * input property list
   * 
   * @param substitutionProperties
   *           the substitution properties input list
   * @return true if substitution properties should be imported
   */
   private boolean isImportingSubstitutionProperties(
      SectionedPropertyMap substitutionProperties) {
      // Returns true only if some section name is non-empty and not a connections section. A file
      // with only "Connections: " sections, for example, is treated as having no substitutions.
      if (substitutionProperties != null) {
         Collection sections = substitutionProperties.getSections();
         if (sections.size() > 0) {
            Iterator iter = sections.iterator();
            while (iter.hasNext()) {
               String sectionName = (String)iter.next();
               if (sectionName.length() > 0
                  && sectionName.indexOf("Connections: ") == -1) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
   * Iterates over any substitutions that have changed source values and updates
   * the properties with the new values
   */
   private void updateSubstitutions() {
      // Applies only when prompting is on and values were loaded. Without prompting,
      // validateSubstitutions sets target equal to source, so nothing here would change.
      if (_propManager.isPromptingForSubstitutions()
         && _substitutionValueMap != null) {
         _log.debug("Processing substitution value changes");

         Iterator iter = _substitutionValueMap.keySet().iterator();
         while (iter.hasNext()) {
            SubstitutionTypeInterface type = (SubstitutionTypeInterface)iter
               .next();
            List substitutions = (List)_substitutionValueMap.get(type);
            if (substitutions != null && substitutions.size() > 0) {
               Iterator subIter = substitutions.iterator();
               while (subIter.hasNext()) {
                  SubstitutionInterface sub = (SubstitutionInterface)subIter
                     .next();
                  String sourceValue = sub.getSourceValue();
                  String targetValue = sub.getTargetValue();
                  // This assumes the source value is never null; substitutions are created only
                  // from non-null property values.
                  if (!sourceValue.equals(targetValue)) {
                     Collection propertyValues = sub
                        .getAssociatedPropertyValues();
                     Iterator propIter = propertyValues.iterator();
                     while (propIter.hasNext()) {
                        SubstitutionPropertyValue property = (SubstitutionPropertyValue)propIter
                           .next();
                        String propName = property.getPropertyName();
                        PropertyMap propMap = property
                           .getAssociatedPropertyMap();

                        if (propMap != null) {
                           // An existing property is overwritten only if it still holds the source
                           // value, so a value edited by hand in the file is kept. A missing
                           // property is added with the target value.
                           if (propMap.containsProperty(propName)) {
                              String source = propMap.getProperty(propName);
                              if (sourceValue.equals(source)) {
                                 propMap.setProperty(propName, targetValue);
                                 if (_log.isDebugEnabled()) {
                                    _log
                                       .debug("Substitution value updated from \""
                                          + sourceValue
                                          + "\" to \""
                                          + targetValue + "\".");
                                 }
                              }
                           }
                           else {
                              propMap.setProperty(propName, targetValue);
                              if (_log.isDebugEnabled()) {
                                 _log.debug("Substitution value added for \""
                                    + targetValue + "\".");
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
   * Validates any substitution values
   * 
   * @param substitutionProperties
   *           the substitution properties list
   * 
   * @return return code
   */
   protected int validateSubstitutions(SectionedPropertyMap substitutionProperties) {
      // Bit mask: 8 when a validator reports an error (code 2), 4 when it reports a warning (code
      // 1). Exceptions thrown by a validator are logged at info level and do not change the code.
      int rc = 0;
      boolean importingSubstitutionProperties = isImportingSubstitutionProperties(substitutionProperties);
      // if substitutions aren't being prompted for, then we initialize the
      // target values with the source and flag those that have invalid sources
      if (!_propManager.isPromptingForSubstitutions()
         && importingSubstitutionProperties) {

         try {

            _log.info(RB
               .getStringResource("SubstitutionPropertiesHandler.Validating.txt"));

            // This loads and caches the value map as a side effect, so a later updateSubstitutions
            // or import sees the same substitution instances.
            Map substitutionMap = getRegisteredSubstitutions(substitutionProperties);
            if (substitutionMap == null) {
               return rc;
            }

            Iterator iter = substitutionMap.keySet().iterator();
            while (iter.hasNext()) {
               SubstitutionTypeInterface type = (SubstitutionTypeInterface)iter
                  .next();
               List substitutions = (List)substitutionMap.get(type);
               if (substitutions != null && substitutions.size() > 0) {
                  Iterator subIter = substitutions.iterator();
                  while (subIter.hasNext()) {
                     SubstitutionInterface sub = (SubstitutionInterface)subIter
                        .next();
                     // initialize the target for validation
                     sub.setTargetValue(sub.getSourceValue());
                     if (type instanceof SubstitutionContextInterface) {
                        String targetContext = ((SubstitutionContextInterface)type)
                           .getTargetContextValue(sub,
                              (ImportOperationInterface)_operation);
                        sub.setTargetContextValue(targetContext);
                     }
                     try {
                        ValidationResponse response = new ValidationResponse();
                        // The operation is cast to ImportOperationInterface, so this method must
                        // only be called during an import.
                        type.validate(response, (ImportOperationInterface)_operation,
                           sub);
                        switch (response.getReturnCode()) {
                        case 2:
                           _log.error(response.getMessage());
                           rc |= 8;
                           break;
                        case 1:
                           _log.warn(response.getMessage());
                           rc |= 4;
                           break;
                        }
                     }
                     catch (Exception e) {
                        String msg = Message.format(RB.getResources(),
                           "SubstitutionPropertiesHandler.ValidateFailure.fmt.txt",
                           sub.getTargetValue(), e.getLocalizedMessage());
                        _log.info(msg);
                        _log.debug("Validation error", e);
                     }
                  }
               }
            }
         }
         catch (MetadataPromotionException e) {
            String msg = Message.format(RB.getResources(),
               "SubstitutionPropertiesHandler.ValidateFailureGeneric.fmt.txt",
               e.getLocalizedMessage());
            _log.info(msg);
            _log.debug("Validation error", e);
         }

      }
      return rc;
   }

   /**
   * Creates a custom defined substitution property
   * 
   * @param substitutionProperties
   *           the list of substitution properties
   * @param importItem
   *           the transport item to set the property for
   * @param propertyName
   *           the name of the property
   * @param propertyValue
   *           the property value
   */
   protected void createSubstitutionProperty(
      SectionedPropertyMap substitutionProperties,
      ImportItemInterface importItem, String propertyName,
      String propertyValue) {
      // The section is keyed by the item's original name, which matches the import lookup.
      String sectionName = getSectionNameForObject(importItem);

      PropertyMap propertyMap = null;
      // Creates the section when it is missing, so the property is always stored. The given
      // property map must not be null.
      if (substitutionProperties.containsSection(sectionName)) {
         propertyMap = (PropertyMap)substitutionProperties
            .getSection(sectionName);
      }
      else {
         propertyMap = new PropertyMap();
         substitutionProperties.setSection(sectionName, propertyMap);
      }

      propertyMap.setProperty(propertyName, propertyValue);

      // keep track of custom defined properties
      if (_customDefinedSubstitutions == null) {
         _customDefinedSubstitutions = new SectionedPropertyMap();
      }

      // The first map recorded for a section is kept. Since it is the live map, properties added
      // to it later show up here as well.
      if (!_customDefinedSubstitutions.containsSection(sectionName)) {
         _customDefinedSubstitutions.setSection(sectionName, propertyMap);
      }

   }

   /**
   * Returns the value of a substitution property
   * 
   * @param substitutionProperties
   *           the list of substitution properties
   * @param importItem
   *           the transport item to get the property for
   * @param propertyName
   *           the name of the property
   * @return the property value (or null)
   */
   protected String getSubstitutionPropertyValue(
      SectionedPropertyMap substitutionProperties,
      ImportItemInterface importItem, String propertyName) {

      String sectionName = getSectionNameForObject(importItem);

      if (substitutionProperties.containsSection(sectionName)) {
         PropertyMap propertyMap = (PropertyMap)substitutionProperties
            .getSection(sectionName);
         // Returns null when the section or the property is absent.
         return propertyMap.getProperty(propertyName);
      }
      return null;
   }

   /**
   * Removes a substitution property
   * 
   * @param substitutionProperties
   *           the list of substitution properties
   * @param importItem
   *           the transport item to set the property for
   * @param propertyName
   *           the name of the property
   */
   protected void removeSubstitutionProperty(
      SectionedPropertyMap substitutionProperties,
      ImportItemInterface importItem, String propertyName) {
      String sectionName = getSectionNameForObject(importItem);

      if (substitutionProperties.containsSection(sectionName)) {
         PropertyMap propertyMap = (PropertyMap)substitutionProperties
            .getSection(sectionName);
         if (propertyMap.containsProperty(propertyName)) {
            propertyMap.removeProperty(propertyName);
         }
      }
   }

   /**
   * Adds any custom defined substitution properties
   * 
   * @throws MetadataPromotionException
   * 
   */
   protected void addCustomDefinedSubstitutions()
      throws MetadataPromotionException {
      // Custom sections are merged into the current value map. The map must already be loaded,
      // since createSubstitution reads it without a null check.
      if (_customDefinedSubstitutions != null) {
         loadRegisteredSubstitutions(_customDefinedSubstitutions);
      }
   }

   /**
   * Responds with a map containing all the registered substitutions
   * 
   * @param substitutionProperties
   *           the property list
   * @return a map containing the substitutions
   * @throws MetadataPromotionException
   */
   protected Map getRegisteredSubstitutions(
      SectionedPropertyMap substitutionProperties)
      throws MetadataPromotionException {
      // don't reload the list if the map is already initialized
      if (_substitutionValueMap == null) {

         _substitutionValueMap = new LinkedHashMap();
         loadRegisteredSubstitutions(substitutionProperties);
      }
      return _substitutionValueMap;
   }

   /**
   * Populates the substitution value map with the instances found in the
   * substitution properties
   * 
   * @param substitutionProperties
   *           the substitution properties
   * @throws MetadataPromotionException
   */
   private void loadRegisteredSubstitutions(
      SectionedPropertyMap substitutionProperties)
      throws MetadataPromotionException {

      // build a list of objects containing properties
      List sections = getSubstitutionSections(substitutionProperties);
      // Sections that are all connections, or none at all, leave the value map empty but non-null.
      if (sections == null || sections.size() == 0) {
         return;
      }

      // build a list of known substitution types and save object substitution
      // types
      List substitutionTypes = getSubstitutionTypes();

      // iterate over each substitution type
      Iterator typesIter = substitutionTypes.iterator();
      while (typesIter.hasNext()) {

         SubstitutionTypeInterface type = (SubstitutionTypeInterface)typesIter
            .next();

         // use the global name of the substitution
         String propertyName = type.getSubstitutionTypeName();
         // Types with no name cannot be matched by suffix and are skipped.
         if (propertyName == null) {
            continue;
         }

         String contextName = null;
         if (type instanceof SubstitutionContextInterface) {
            contextName = ((SubstitutionContextInterface)type)
               .getContextName();
         }

         // iterate over the objects to get properties from
         Iterator iter = sections.iterator();
         while (iter.hasNext()) {
            String sectionName = (String)iter.next();

            // find any matching properties in the list
            PropertyMap propertyMap = (PropertyMap)substitutionProperties
               .getSection(sectionName);

            // Matches every property whose name ends with the type name, so indexed or prefixed
            // entries of one type are all collected.
            String[] propertyNames = propertyMap
               .getPropertiesBySuffix(propertyName);

            if (propertyNames == null || propertyNames.length <= 0) {
               continue;
            }

            PathUrl objectPath = null;
            try {
               // Section names are resolved as absolute paths on the operation's server. Sections
               // that do not resolve, or that map to no promotion item, are skipped with at most a
               // warning.
               objectPath = PathUrl.newPathUrlFromAbsolutePath(
                  _operation.getServer(), sectionName);
            }
            catch (Exception e) {
               String msg = Message
                  .format(
                     RB.getResources(),
                     "SubstitutionPropertiesHandler.InvalidPath.fmt.txt",
                     sectionName);
               _log.warn(msg);
               continue;
            }
            if (objectPath == null) {
               continue;
            }

            ImportItemInterface importItem = (ImportItemInterface)_operation
               .getPromotionItem(objectPath);
            if (importItem == null) {
               continue;
            }

            // list of property/value pairs
            List values = getPropertyValues(propertyNames, propertyMap,
               contextName);

            if (values.size() > 0) {
               // for each valid substitute instance
               Iterator propIter = values.iterator();
               while (propIter.hasNext()) {
                  SubstitutionPropertyValue value = (SubstitutionPropertyValue)propIter
                     .next();
                  String propertyValue = value.getPropertyValue();
                  String contextValue = value.getContextValue();

                  // The same substitution can gather many associated objects. Properties sharing a
                  // source value and context fold into one entry, so one target edit updates all
                  // of them.
                  if (propertyValue != null) {
                     SubstitutionInterface sub = createSubstitution(type,
                        importItem, propertyValue, contextValue);
                     if (sub != null) {
                        sub.addAssociatedObject(importItem, value);
                     }
                     if (_log.isDebugEnabled()) {
                        _log.debug("Creating substitution value "
                           + "\"" + value + "\" for \""
                           + importItem + "\".");
                     }
                  }
               }
            }
         }
      }
   }

   /**
   * Builds a list of property/values pairs associated with a substitution type.
   * This handles duplicate properties and contextual information.
   * 
   * @param propertyNames
   *           the list of property names
   * @param propertyMap
   *           the map containing the property values
   * @param contextName
   *           the name of the context, or null
   * @return a non null list of property/value pairs
   */
   private List getPropertyValues(String[] propertyNames,
      PropertyMap propertyMap, String contextName) {

      List valuesList = new ArrayList(5);
      // Properties with null values are dropped. The returned list is never null but may be empty.
      for (int i = 0, length = propertyNames.length; i < length; i++) {

         String propName = propertyNames[i];
         String propValue = propertyMap.getProperty(propName);
         if (propValue != null) {

            String contextValue = null;
            if (contextName != null) {
               contextValue = getContextValue(propName, contextName, propertyMap);
            }

            SubstitutionPropertyValue value = new SubstitutionPropertyValue(
               propName, propValue, contextValue);

            // keep track of where values come from to be able to update them
            value.setAssociatedPropertyMap(propertyMap);

            valuesList.add(value);
         }
      }

      return valuesList;
   }

   /**
   * Resolves an associated context value based on propertyName.contextName or
   * contextName
   * 
   * @param propertyName
   *           the property name
   * @param contextName
   *           the suffix name
   * @param propertyMap
   *           the property map to pull the value from
   * @return the property value or null
   */
   private String getContextValue(String propertyName, String contextName,
      PropertyMap propertyMap) {

      // Lookup order: the exact "prop.context" name, then the first indexed form of it, then the
      // bare context name, then index 1 of the context. For example, with a property "DirPath[1]"
      // and context "Server", "DirPath[1].Server" is tried first.
      String name = propertyName + "." + contextName;
      if (propertyMap.containsProperty(name)) {
         return propertyMap.getProperty(name);
      }
      else {
         int[] indexes = propertyMap.getPropertyIndexes(name);
         if (indexes != null && indexes.length > 0) {
            return propertyMap.getProperty(name, indexes[0]);
         }
         else {
            if (propertyMap.containsProperty(contextName)) {
               return propertyMap.getProperty(contextName);
            }
            else {
               if (propertyMap.containsIndexedProperty(contextName, 1)) {
                  return propertyMap.getProperty(contextName, 1);
               }
            }
         }
      }
      return null;
   }

   /**
   * Builds up a list of the substitution types that need to be loaded. This
   * method will iterate over the transport items, get their listeners, and see
   * if the listeners support substitution types.
   * 
   * @return a list of substitution types
   * @throws MetadataPromotionException
   *            if the source types cannot be instantiated
   */
   private List getSubstitutionTypes()
      throws MetadataPromotionException {

      // don't re-generate the list if the map is already initialized
      if (_substitutionTypeMap != null) {
         return new ArrayList(_substitutionTypeMap.values());
      }

      _substitutionTypeMap = new LinkedHashMap();
      List typesList = new ArrayList();
      List nameList = new ArrayList();

      Map objectMap = _operation.getPromotionItems();
      Iterator iter = objectMap.keySet().iterator();
      while (iter.hasNext()) {
         SubstitutionTypeInterface substitutionType;
         String publicType = (String)iter.next();
         TransportableTypeInterface type = _operation
            .getTransportableType(publicType);
         if (type == null) {
            continue;
         }
         // The import listener is cast to ImportListener; a listener of any other type would throw
         // ClassCastException.
         PromotionListener listener = (ImportListener)type.getImportListener();
         if (listener == null) {
            continue;
         }
         Class[] substitutionTypes = listener.getSubstitutionTypes();
         if (substitutionTypes == null) {
            continue;
         }

         // iterate over each substitution type and add it to the list
         for (int index = 0; index < substitutionTypes.length; index++) {

            Class c = substitutionTypes[index];
            String className = c.getName();

            // ignore duplicates
            if (nameList.contains(className)) {
               continue;
            }

            // instantiate a new instance or reuse a previous instance
            substitutionType = (SubstitutionTypeInterface)_substitutionTypeMap
               .get(className);
            if (substitutionType == null) {
               try {
                  // Needs a public no-argument constructor. Any failure is rethrown and stops the
                  // whole load.
                  substitutionType = (SubstitutionTypeInterface)c
                     .newInstance();
                  _substitutionTypeMap.put(className, substitutionType);
               }
               catch (Exception e) {
                  String msg = Message.format(RB.getResources(),
                     "SubstitutionPropertiesHandler.ClassLoadError.fmt.txt",
                     className);
                  throw new MetadataPromotionException(e, msg);
               }
            }

            typesList.add(substitutionType);
            nameList.add(className);
         }
      }
      return typesList;
   }

   /**
   * Builds up a list of the object paths that contain properties
   * 
   * @param substitutionProperties
   *           the substitution properties
   * @return the list of sections
   */
   private List getSubstitutionSections(
      SectionedPropertyMap substitutionProperties) {
      List propertiesList = new ArrayList();
      Collection sections = substitutionProperties.getSections();
      Iterator iter = sections.iterator();
      while (iter.hasNext()) {
         String sectionName = (String)iter.next();

         // always ignore connections
         if (sectionName.indexOf("Connections: ") > -1) {
            continue;
         }
         propertiesList.add(sectionName);
      }
      return propertiesList;
   }

   /**
   * Creates a new substitution instance based on the specified parameters.
   * 
   * @param type
   *           the type of substitution
   * @param importItem
   *           the transport item
   * @param propertyValue
   *           the value of the property to place on the substitution
   * @param contextValue
   *           an optional context value required for the substitution
   */
   protected SubstitutionInterface createSubstitution(
      SubstitutionTypeInterface type, ImportItemInterface importItem,
      String propertyValue, final String contextValue) {

      // instantiate the list of substitution values of the specified type
      if (!_substitutionValueMap.containsKey(type)) {
         List substitutions = new ArrayList();
         _substitutionValueMap.put(type, substitutions);
      }

      List substitutions = (List)_substitutionValueMap.get(type);
      if (substitutions != null) {

         // if the substitution is not already in the list, add it
         SubstitutionInterface sub = getSubstitution(substitutions,
            propertyValue, contextValue);
         if (sub == null) {
            boolean create = true;

            // if the original substitution set is defined, try to preserve
            // previous settings if substitution is custom defined
            if (_customDefinedSubstitutions != null) {
               List subList = importItem.getSubstitutions();
               if (subList.size() > 0) {
                  Iterator subIter = subList.iterator();
                  while (subIter.hasNext()) {
                     Substitution original = (Substitution)subIter.next();

                     String origType = original.getSubstitutionType()
                        .getSubstitutionTypeName();

                     // first match the type
                     if (!type.getSubstitutionTypeName().equals(origType)) {
                        continue;
                     }

                     // next match the source value
                     if (!propertyValue.equals(original.getSourceValue())) {
                        continue;
                     }

                     // next match the context value
                     if (contextValue == null
                        ? original.getContextValue() != null
                        : !contextValue.equals(original.getContextValue())) {
                        continue;
                     }

                     // if everything matches, then this is still a custom set
                     sub = original;
                     create = false;
                     break;
                  }
               }
            }

            if (create) {
               sub = new Substitution(type, propertyValue, contextValue);
            }
            // Reused originals are added as well, so they become the canonical entry for later
            // matches.
            substitutions.add(sub);
         }
         return sub;
      }
      return null;
   }

   /**
   * Returns an existent substitution
   * 
   * @param substitutions
   *           the list of existent substitutions
   * @param value
   *           the source value of the substitution to look for
   * @param context
   *           the context value of the substitution to look for
   * @return a matching substitution or null
   */
   private SubstitutionInterface getSubstitution(List substitutions,
      String value, String context) {
      Iterator iter = substitutions.iterator();
      while (iter.hasNext()) {
         SubstitutionInterface sub = (SubstitutionInterface)iter.next();

         String subValue = sub.getSourceValue();
         // This assumes every stored substitution has a non-null source value.
         if (subValue.equals(value)
            && (context == null || context.equals(sub.getContextValue()))) {
            return sub;
         }
      }
      return null;
   }

   /**
   * Generates the section name for the specified import item
   * 
   * @param importItem
   *           the import item
   * @return the section name
   */
   private String getSectionNameForObject(ImportItemInterface importItem) {
      // Original name, not current name, so sections stay stable after a localized rename.
      return BIPTreeUtil.pathToString(importItem.getSourcePath(), importItem
         .getOriginalName(), importItem.getTypeInterface().getPublicType());
   }

   /**
   * Iterates over a list of import items and applies any name changes based on
   * the currently loaded localized properties.
   * 
   * @param localizedProperties
   *           the list of localized properties
   * @param importItems
   *           the list of items to be renamed
   */
   protected void applyNameLocalizationChanges(
      SectionedPropertyMap localizedProperties, List importItems) {

      _log.info(RB
         .getStringResource("SubstitutionPropertiesHandler.RenameObjects.txt"));

      Map namePropertyMap = getNameProperties(localizedProperties);
      // A null map means no section has a Name property, so nothing is renamed.
      if (namePropertyMap == null) {
         return;
      }

      Iterator iter = importItems.iterator();
      while (iter.hasNext()) {

         ImportItemInterface importItem = (ImportItemInterface)iter
            .next();

         // This key uses the current name. An item renamed earlier will not match its original
         // section again, which keeps the rename from being repeated.
         String sourcePath = BIPTreeUtil.pathToString(importItem
            .getSourcePath(), importItem.getName(), importItem
            .getTypeInterface().getPublicType());

         if (namePropertyMap.containsKey(sourcePath)) {
            String newName = (String)namePropertyMap.get(sourcePath);

            if (!importItem.getName().equals(newName)) {
               importItem.rename(newName);

               if (_log.isDebugEnabled()) {
                  String displayType = importItem.getTypeInterface()
                     .getDisplayType();

                  _log.debug("Renaming " + displayType + " \""
                     + importItem.getOriginalName() + "\" to \""
                     + newName + "\".");
               }
            }
         }

      }
   }

   /**
   * Builds a map of the Name property values
   * 
   * @param localizedProperties
   *           the property list to search
   * @return a non-empty map or null
   */
   private Map getNameProperties(SectionedPropertyMap localizedProperties) {
      Map namePropertyMap = null;
      // localizedProperties must not be null. The result is null rather than empty when there are
      // no matches.
      Collection sections = localizedProperties.getSections();
      if (sections.size() > 0) {
         Iterator iter = localizedProperties.getSections().iterator();
         while (iter.hasNext()) {
            String sectionName = (String)iter.next();

            PropertyMap propertyMap = localizedProperties
               .getSection(sectionName);

            if (propertyMap.containsProperty("Name")) { //$NON-NLS-1$
               if (namePropertyMap == null) {
                  namePropertyMap = new LinkedHashMap();
               }
               namePropertyMap.put(sectionName, propertyMap
                  .getProperty("Name")); //$NON-NLS-1$
            }
         }
      }
      return namePropertyMap;
   }

   /**
   * Listens to selection changes on the source tree. This is used to unload
   * substitution values.
   */
   public void objectsSelected(Map selectedItems) {
      // Only the values are dropped; the type instances stay cached until reInitialize.
      _substitutionValueMap = null;
   }

   /**
   * Adds the usage instructions as comments to the specified property list
   * 
   * @param propertyList
   *           the property list to add the instructions to
   */
   protected static void generateInstructions(PropertyList propertyList) {

      // A lone "#" writes a blank comment line that separates the instruction paragraphs.
      final String emptyComment = "#";

      // Add the instructions
      final String connectionsKeyword = "[Connections]";

      propertyList.addBlankLine();
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.HeaderBegin.txt"));

      propertyList.addComment(emptyComment);
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header1.txt"));

      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header2.txt"));
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header3.txt"));
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header4.txt"));

      propertyList.addComment(emptyComment);
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header5.txt"));
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header6.txt"));
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header7.txt"));
      propertyList.addComment(Message.format(RB.getResources(),
         "SubstitutionPropertiesHandler.Header8.fmt.txt", connectionsKeyword));

      propertyList.addComment(emptyComment);
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header9.txt"));
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header10.txt"));

      final String targetKeyword1 = "TargetName";
      final String targetKeyword2 = "TargetPath";
      final String targetKeyword3 = "TargetDirectory";
      propertyList.addComment(Message.format(RB.getResources(),
         "SubstitutionPropertiesHandler.Header11.fmt.txt", targetKeyword1,
         targetKeyword2, targetKeyword3));

      propertyList.addComment(emptyComment);
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header12.txt"));
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header13.txt"));

      // Literal example lines are shown in the header; the values passed to Header15 and Header16
      // must stay in step with them.
      final String sourceExample = "ApplicationServer[1].SourceName=SASMain";
      final String targetExample = "ApplicationServer[1].TargetName=SAS Application Server";
      propertyList.addComment(sourceExample);
      propertyList.addComment(targetExample);
      final String sourceServerValue = "SASMain";
      final String targetServerValue = "SAS Application Server";

      propertyList.addComment(emptyComment);
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header14.txt"));
      propertyList.addComment(Message.format(RB.getResources(),
         "SubstitutionPropertiesHandler.Header15.fmt.txt", sourceServerValue));
      propertyList
         .addComment(Message.format(RB.getResources(),
            "SubstitutionPropertiesHandler.Header16.fmt.txt",
            targetServerValue));

      final String dirPathKeyword = "DirPath";
      final String pathKeyword = "Path";
      final String serverKeyword = "ApplicationServer";

      propertyList.addComment(emptyComment);
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header17.txt"));
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header18.txt"));
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header19.txt"));
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header20.txt"));

      propertyList.addComment(emptyComment);
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header21.txt"));

      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.Header22.txt"));

      propertyList.addComment(Message.format(RB.getResources(),
         "SubstitutionPropertiesHandler.Header23.fmt.txt", dirPathKeyword));

      propertyList.addComment(Message.format(RB.getResources(),
         "SubstitutionPropertiesHandler.Header24.fmt.txt", pathKeyword));

      propertyList.addComment(Message.format(RB.getResources(),
         "SubstitutionPropertiesHandler.Header25.fmt.txt", serverKeyword));

      propertyList.addComment(emptyComment);
      propertyList.addComment(RB
         .getStringResource("SubstitutionPropertiesHandler.HeaderEnd.txt"));
   }

}// end of class
