package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.TransportException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Superclass for all implementations of listeners that drive different
 * objects during the export operation.  All listener derive classes
 * must implement the ExportListener interface method that allows the
 * import component to drive different objects in the export and pack
 * process.
 *
 * @see com.ralnoro.metadata.promotion.ImportListener
 */
public abstract class AbstractExportListener
   extends AbstractPromotionListener
   implements ExportListener
{
   /**
    * Creates a new export listener for the specified transportable type.
    *
    * @param type Transportable type on which the listener is driving.
    */
   public AbstractExportListener(TransportableTypeInterface type)
   {
      // All tracking of the transportable type is left to the superclass.
      super(type);
   }


   /**
    * Creates a new export item object for the listener use.  The derived
    * implementation can override this method to provide their own type
    * of export item object, if necessary.
    *
    * @return New export item object
    */
   public ExportItemInterface createExportItem(String name, String uri, TransportableTypeInterface type)
   {
      // The item is created new on each call; nothing is cached, so the listener keeps no record
      // of items it handed out.
      return new DefaultExportItem(name, uri, type);
   }


   /**
    * Verifies which of the objects to be exported should be included in the pack operation.
    * A successful response means the object can be exported.
    * 
    * @param exportOperation Export operation that is being executed.
    * @param metadataObjects Collection of metadata objects to be exported.
    * 
    * @return Result code
    */
   public int analyzeObjectsToExport(ExportOperationInterface exportOperation,
                                     List metadataObjects)
      throws MdException
   {
      // Zero is returned without looking at the list, so by default every object is accepted for
      // export.
      return 0;
   }


   /**
    * Export the specified object to the archive provided by the export operation.  Callers can
    * write multiple entries to the archive, called package entries.  Each entry is stored in
    * its own form inside the archive allowing its format to be determined when extracting the entry
    * from the archive.
    * 
    * @param exportOperation Export operation that is being executed.
    * @param metadataObjects Collection of metadata objects to be exported.  A listener can 
    * drive multiple types of objects, if desired.
    * 
    * @return Result code
    * 
    * @throws TransportException An error occurred creating the associated package entry.
    * @throws IOException An error occurred writing the entry to the archive.
    * @throws MdException An error occurred invoking the MetaExport engine.
    */
   public int exportContent(ExportOperationInterface exportOperation,
                            List metadataObjects)
      throws TransportException, IOException, MdException
   {
      // Nothing is written to the archive by default; a listener that must export content has to
      // override this.
      return 0;
   }


   /**
    * Analyzes how an object in an archive is connected to another object on the source repository.
    * The goal of this method is to provide connection information about unresolved connections.
    * Unresolved connections are connection points that have a unique string identifier to an
    * object (or a non-object) but do not point to IMd metadata object.  This method can be
    * overridden by derived classes to provide a way to find these connection points and generate
    * an appropriate connection type for them.
    * 
    * @param exportOperation Export operation that is being executed.
    * @param metadataObjects Collection of unresolved connection points that need to be resolved.
    * 
    * @return Result code
    * 
    * @throws MdException Operation fails due to internal error.
    * @throws RemoteException An error occurred on the server
    */
   public int analyzeConnections(ExportOperationInterface exportOperation,
                                 List metadataObjects)
      throws MdException, RemoteException
   {
      // By default no unresolved connections are analyzed and the list is left unchanged.
      return 0;
   }
}
