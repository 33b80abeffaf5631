/* Stand-in for the export items of the report plug-in (see ReportPlugin), written from this project's calls. */
package com.ralnoro.metadata.report;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.logical.RelatedObjectsInterface;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.promotion.DefaultExportItem;
import com.ralnoro.metadata.remote.MdServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/** A report's dependencies are the libraries it reads; a library is used by the reports that read it. */
public class ReportExportItem extends DefaultExportItem implements RelatedObjectsInterface {
  public ReportExportItem(String name, String id, TransportableTypeInterface type) {
    super(name, id, type);
  }

  public List getRelatedObjects(int relation) throws LogicalTypeException {
    List related = new ArrayList();
    try {
      MdServer server = ReportPlugin.server(getExportOperation());
      String assoc = relation == 0 ? ReportPlugin.USES : ReportPlugin.USED_BY;
      for (Iterator iter = server.related(server.find(getID()), assoc).iterator(); iter.hasNext();)
        related.add(Factory.getInstance().getObject(getExportOperation().getStore().getObject(((Element)iter.next()).getAttribute("Id"))));
    }
    catch (Exception e) {
      throw new LogicalTypeException("The related objects of " + getName() + " cannot be read: " + e.getMessage());
    }
    return related;
  }
}
