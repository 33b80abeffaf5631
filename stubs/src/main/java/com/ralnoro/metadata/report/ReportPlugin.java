/*
 * Stand-in for an object-type plug-in that the host loads, written from this project's calls. It
 * handles two folder-member types: reports (public type Report, metadata type Document), whose
 * content (the report definition) travels through the package, and the data libraries (Library,
 * DataLibrary) that reports use, whose content is the directory that holds their data. This class
 * holds what the plug-in's classes share.
 */
package com.ralnoro.metadata.report;

import com.ralnoro.metadata.promotion.PromotionInterface;
import com.ralnoro.metadata.remote.MdConnection;
import com.ralnoro.metadata.remote.MdServer;

import org.w3c.dom.Element;

final class ReportPlugin {
  /** The package content key of a report's definition. */
  static final String CONTENT_KEY = "definition";

  /** The package content key of a library's directory. */
  static final String LOCATION_KEY = "location";

  /** The association from a report to the libraries it reads. */
  static final String USES = "UsingLibraries";

  /** The inverse association, from a library to the reports that read it. */
  static final String USED_BY = "UsedByReports";

  private ReportPlugin() {
  }

  static MdServer server(PromotionInterface operation) throws java.rmi.RemoteException {
    return ((MdConnection)operation.getStore().getFactory()).getServer();
  }

  static Element element(PromotionInterface operation, String id) throws java.rmi.RemoteException {
    return server(operation).find(id);
  }

  static boolean isReport(String publicType) {
    return "Report".equals(publicType);
  }
}
