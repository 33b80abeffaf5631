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

  /** Writes each report's definition, or each library's directory, into the package under the object's id. */
  public int exportContent(ExportOperationInterface exportOperation, List metadataObjects)
      throws TransportException, IOException {
    boolean report = ReportPlugin.isReport(getTypeInterface().getPublicType());
    String attribute = report ? "Content" : "Location";
    for (Iterator iter = metadataObjects.iterator(); iter.hasNext();) {
      ExportItemInterface item = (ExportItemInterface)iter.next();
      Element e = ReportPlugin.element(exportOperation, item.getID());
      if (e != null && e.hasAttribute(attribute)) {
        fireDisplayMessage("Exporting the content of " + item.getName());
        exportOperation.getContentHandler().addTextContent(item.getID(), report ? ReportPlugin.CONTENT_KEY : ReportPlugin.LOCATION_KEY,
            new StringReader(e.getAttribute(attribute)));
      }
    }
    return 0;
  }
}
