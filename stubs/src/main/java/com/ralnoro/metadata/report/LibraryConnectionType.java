/* Stand-in for the connection type of the report plug-in (see ReportPlugin), written from this project's calls. */
package com.ralnoro.metadata.report;

import com.ralnoro.metadata.promotion.AbstractFolderMemberConnectionType;
import com.ralnoro.metadata.promotion.PromotionInterface;

/** The connection from a report to a library it reads, mapped to a library of the target by path and name. */
public class LibraryConnectionType extends AbstractFolderMemberConnectionType {
  public LibraryConnectionType(PromotionInterface operation) {
    super("Library", operation);
  }

  public String getConnectionTypeName() {
    return "Library";
  }

  public String getLocalizedTypeName() {
    return "Library";
  }

  public String getPanelName() {
    return "com.ralnoro.metadata.report.LibraryConnectionPanel";
  }
}
