/* Stand-in for the import listener of the report plug-in (see ReportPlugin), written from this project's calls. */
package com.ralnoro.metadata.report;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.promotion.AbstractImportListener;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.TransportException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ReportImportListener extends AbstractImportListener {
  public ReportImportListener(TransportableTypeInterface type) {
    super(type);
  }

  /** Reports connect to the libraries they read. */
  public Class[] getConnectionTypes() {
    return ReportPlugin.isReport(getTypeInterface().getPublicType()) ? new Class[] { LibraryConnectionType.class } : null;
  }

  /**
   * A report whose definition is not in the package is imported without one: a warning (4). A
   * library whose directory does not exist on this machine is a missing resource.
   */
  public int analyzeObjectsToImport(ImportOperationInterface importOperation, List importData) throws MetadataPromotionException {
    int rc = 0;
    boolean report = ReportPlugin.isReport(getTypeInterface().getPublicType());
    try {
      for (Iterator iter = importData.iterator(); iter.hasNext();) {
        ImportItemInterface item = (ImportItemInterface)iter.next();
        Map content = importOperation.getContentHandler().getTextContent(item.getID());
        if (report && !content.containsKey(ReportPlugin.CONTENT_KEY)) {
          importOperation.getLogger().warn("The package holds no definition for the report " + item.getName() + ".");
          rc |= 4;
        }
        Reader location = (Reader)content.get(ReportPlugin.LOCATION_KEY);
        if (!report && location != null) {
          StringWriter directory = new StringWriter();
          location.transferTo(directory);
          location.close();
          if (!new File(directory.toString()).isDirectory())
            importOperation.getResourceHandler().createMissingResource("Directory", directory.toString()).addDependentObject(item);
        }
      }
    }
    catch (IOException | TransportException e) {
      throw new MetadataPromotionException(e);
    }
    return rc;
  }

  /**
   * Restores each imported report's definition from the package; a library's content, its
   * directory, is part of its metadata. Either way the object's content is then available.
   */
  public int importContent(ImportOperationInterface importOperation, List importData) throws TransportException, IOException {
    try {
      for (Iterator iter = importData.iterator(); iter.hasNext();) {
        ImportItemInterface item = (ImportItemInterface)iter.next();
        Element target = ReportPlugin.element(importOperation, item.getTargetID());
        if (target == null)
          continue;
        Reader reader = (Reader)importOperation.getContentHandler().getTextContent(item.getID()).get(ReportPlugin.CONTENT_KEY);
        if (reader != null) {
          StringWriter text = new StringWriter();
          reader.transferTo(text);
          reader.close();
          target.setAttribute("Content", text.toString());
        }
        target.setAttribute("ContentAvailable", "true");
        ReportPlugin.server(importOperation).save();
      }
    }
    catch (MdException e) {
      throw new TransportException(e, "The report definitions cannot be written: " + e.getMessage());
    }
    return 0;
  }
}
