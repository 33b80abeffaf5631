/*
 * Stand-in for the outside archive transport, written from this project's calls. A package is a
 * zip file: each file entry is a zip entry of its name, a nested package is a folder of its name,
 * and package.xml lists the entries in order with their kinds, MIME types and attributes.
 */
package com.ralnoro.services.publish;

import com.ralnoro.services.TransportException;
import com.ralnoro.services.publish.archive.ArchiveTransportInterface;
import com.ralnoro.services.util.AttributeMap;
import com.ralnoro.services.util.AttributeMapInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ArchiveTransport implements ArchiveTransportInterface {
  static final String MANIFEST = "package.xml";

  private final File _file;

  ArchiveTransport(File file) {
    _file = file;
  }

  /** The package in the file. */
  public ResultPackageInterface getResultPackage() throws TransportException {
    try (ZipFile zip = new ZipFile(_file)) {
      ZipEntry manifest = zip.getEntry(MANIFEST);
      if (manifest == null)
        throw new TransportException(_file + " is not a package: it has no " + MANIFEST + ".");
      Document doc;
      try (InputStream in = zip.getInputStream(manifest)) {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      }
      ResultPackage pkg = new ResultPackage();
      read(zip, doc.getDocumentElement(), pkg, "");
      return pkg;
    }
    catch (TransportException e) {
      throw e;
    }
    catch (Exception e) {
      throw new TransportException(e, "The package " + _file + " cannot be read: " + e.getMessage());
    }
  }

  private void read(ZipFile zip, Element element, ResultPackage pkg, String prefix) throws IOException, TransportException {
    pkg.setName(element.getAttribute("Name"));
    pkg.setDescription(element.getAttribute("Description"));
    pkg.setAbstract(element.getAttribute("Abstract"));
    pkg.setNameValuePairs(readAttributes(element));
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element) || ((Element)n).getTagName().equals("Attribute"))
        continue;
      Element e = (Element)n;
      String name = e.getAttribute("Name");
      EntryInterface entry;
      if (e.getTagName().equals("Package")) {
        ResultPackage nested = new ResultPackage();
        read(zip, e, nested, prefix + name + "/");
        entry = nested;
      }
      else {
        byte[] data;
        try (InputStream in = zip.getInputStream(zip.getEntry(prefix + name))) {
          data = in.readAllBytes();
        }
        if (e.getTagName().equals("Text")) {
          TextFileEntry text = new TextFileEntry(name, new String(data, StandardCharsets.UTF_8));
          text.setMIMEType(e.getAttribute("MimeType"));
          entry = text;
        }
        else {
          BinaryFileEntry binary = new BinaryFileEntry(name, data);
          binary.setMIMEType(e.getAttribute("MimeType"));
          entry = binary;
        }
        entry.setNameValuePairs(readAttributes(e));
      }
      pkg.addEntry(entry);
    }
  }

  private static AttributeMap readAttributes(Element element) {
    AttributeMap map = new AttributeMap();
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && ((Element)n).getTagName().equals("Attribute"))
        map.setAttribute(((Element)n).getAttribute("Name"), ((Element)n).getAttribute("Value"));
    }
    return map;
  }

  /** Writes the package to the file, replacing it. */
  public void publishResultPackage(ResultPackageInterface pkg, boolean append) throws TransportException, IOException {
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(_file))) {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      doc.appendChild(write(zip, doc, "Package", (ResultPackage)pkg, ""));
      zip.putNextEntry(new ZipEntry(MANIFEST));
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.transform(new DOMSource(doc), new StreamResult(new NoClose(zip)));
      zip.closeEntry();
    }
    catch (IOException | TransportException e) {
      throw e;
    }
    catch (Exception e) {
      throw new TransportException(e, "The package " + _file + " cannot be written: " + e.getMessage());
    }
  }

  private Element write(ZipOutputStream zip, Document doc, String tag, ResultPackage pkg, String prefix)
      throws IOException, TransportException {
    Element element = doc.createElement(tag);
    setIfPresent(element, "Name", pkg.getName());
    setIfPresent(element, "Description", pkg.getDescription());
    setIfPresent(element, "Abstract", pkg.getAbstract());
    writeAttributes(doc, element, pkg.getNameValuePairs());
    EntryInterface[] entries = pkg.getEntries();
    for (int i = 0; i < entries.length; i++) {
      if (entries[i] instanceof ResultPackage) {
        ResultPackage nested = (ResultPackage)entries[i];
        element.appendChild(write(zip, doc, "Package", nested, prefix + nested.getName() + "/"));
        continue;
      }
      Element e;
      byte[] data;
      if (entries[i] instanceof TextFileEntry) {
        TextFileEntry text = (TextFileEntry)entries[i];
        e = doc.createElement("Text");
        e.setAttribute("Name", text.getName());
        setIfPresent(e, "MimeType", text.getMIMEType());
        data = text.getText().getBytes(StandardCharsets.UTF_8);
      }
      else {
        BinaryFileEntry binary = (BinaryFileEntry)entries[i];
        e = doc.createElement("Binary");
        e.setAttribute("Name", binary.getName());
        setIfPresent(e, "MimeType", binary.getMIMEType());
        data = binary.getInputStream().readAllBytes();
      }
      writeAttributes(doc, e, entries[i].getNameValuePairs());
      element.appendChild(e);
      zip.putNextEntry(new ZipEntry(prefix + e.getAttribute("Name")));
      zip.write(data);
      zip.closeEntry();
    }
    return element;
  }

  private static void setIfPresent(Element e, String name, String value) {
    if (value != null)
      e.setAttribute(name, value);
  }

  private static void writeAttributes(Document doc, Element element, AttributeMapInterface pairs) {
    if (!(pairs instanceof AttributeMap))
      return;
    for (Iterator iter = ((AttributeMap)pairs).getAttributes().entrySet().iterator(); iter.hasNext();) {
      Map.Entry pair = (Map.Entry)iter.next();
      Element attr = (Element)element.appendChild(doc.createElement("Attribute"));
      attr.setAttribute("Name", (String)pair.getKey());
      attr.setAttribute("Value", (String)pair.getValue());
    }
  }

  /** Lets the transformer write the manifest without closing the zip stream. */
  private static class NoClose extends java.io.FilterOutputStream {
    NoClose(OutputStream out) {
      super(out);
    }

    public void close() throws IOException {
      flush();
    }
  }
}
