/* Stand-in for the import listener of the report plug-in (see ReportPlugin), written from this project's calls. */
package com.ralnoro.metadata.report;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.promotion.AbstractImportListener;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.TransportException;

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

  /** A report whose definition is not in the package is imported without one: a warning (4). */
  public int analyzeObjectsToImport(ImportOperationInterface importOperation, List importData) throws MetadataPromotionException {
    int rc = 0;
    if (!ReportPlugin.isReport(getTypeInterface().getPublicType()))
      return rc;
    try {
      for (Iterator iter = importData.iterator(); iter.hasNext();) {
        ImportItemInterface item = (ImportItemInterface)iter.next();
        if (!importOperation.getContentHandler().getTextContent(item.getID()).containsKey(ReportPlugin.CONTENT_KEY)) {
          importOperation.getLogger().warn("The package holds no definition for the report " + item.getName() + ".");
          rc |= 4;
        }
      }
    }
    catch (IOException | TransportException e) {
      throw new MetadataPromotionException(e);
    }
    return rc;
  }

  /** Restores each imported report's definition from the package. */
  public int importContent(ImportOperationInterface importOperation, List importData) throws TransportException, IOException {
    if (!ReportPlugin.isReport(getTypeInterface().getPublicType()))
      return 0;
    try {
      for (Iterator iter = importData.iterator(); iter.hasNext();) {
        ImportItemInterface item = (ImportItemInterface)iter.next();
        Map content = importOperation.getContentHandler().getTextContent(item.getID());
        Reader reader = (Reader)content.get(ReportPlugin.CONTENT_KEY);
        Element report = ReportPlugin.element(importOperation, item.getTargetID());
        if (reader == null || report == null)
          continue;
        StringWriter text = new StringWriter();
        reader.transferTo(text);
        reader.close();
        report.setAttribute("Content", text.toString());
        report.setAttribute("ContentAvailable", "true");
        ReportPlugin.server(importOperation).save();
      }
    }
    catch (MdException e) {
      throw new TransportException(e, "The report definitions cannot be written: " + e.getMessage());
    }
    return 0;
  }
}
