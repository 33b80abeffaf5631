/* Stand-in for the connection page of the report plug-in (see ReportPlugin), written from this project's calls. */
package com.ralnoro.metadata.report;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.visuals.connections.AbstractConnectionPanel;

/** The Import wizard's page that maps the libraries that imported reports read to libraries of the target. */
public class LibraryConnectionPanel extends AbstractConnectionPanel {
  public LibraryConnectionPanel(ImportOperationInterface operation, ConnectionTypeInterface type) {
    super(operation, type);
  }

  public String getHelpTopicSuffix() {
    return "librarieswin";
  }

  public String getPanelDescription() {
    return "Choose the library of the target server that each imported report reads.";
  }

  public String getPanelTitle() {
    return "Libraries";
  }

  public String getPanelBorderLabel() {
    return "Libraries used by the imported reports:";
  }

  public String getDefaultSelectionValue() {
    return "(none)";
  }
}
