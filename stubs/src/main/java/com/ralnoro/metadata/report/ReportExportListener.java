/* Stand-in for the export listener of the report plug-in (see ReportPlugin), written from this project's calls. */
package com.ralnoro.metadata.report;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.promotion.AbstractExportListener;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.services.TransportException;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ReportExportListener extends AbstractExportListener {
  public ReportExportListener(TransportableTypeInterface type) {
    super(type);
  }

  /** Reports connect to the libraries they read. */
  public Class[] getConnectionTypes() {
    return ReportPlugin.isReport(getTypeInterface().getPublicType()) ? new Class[] { LibraryConnectionType.class } : null;
  }

  public ExportItemInterface createExportItem(String name, String uri, TransportableTypeInterface type) {
    return new ReportExportItem(name, uri, type);
  }

  /** Writes each report's definition into the package under the report's id. */
  public int exportContent(ExportOperationInterface exportOperation, List metadataObjects)
      throws TransportException, IOException {
    if (!ReportPlugin.isReport(getTypeInterface().getPublicType()))
      return 0;
    for (Iterator iter = metadataObjects.iterator(); iter.hasNext();) {
      ExportItemInterface item = (ExportItemInterface)iter.next();
      Element report = ReportPlugin.element(exportOperation, item.getID());
      if (report != null && report.hasAttribute("Content")) {
        fireDisplayMessage("Exporting the definition of " + item.getName());
        exportOperation.getContentHandler().addTextContent(item.getID(), ReportPlugin.CONTENT_KEY,
            new StringReader(report.getAttribute("Content")));
      }
    }
    return 0;
  }
}
