/* Stand-in for the outside class com.ralnoro.services.publish.TransportFactory, written from this project's calls. */
package com.ralnoro.services.publish;

import com.ralnoro.services.TransportException;
import com.ralnoro.services.publish.archive.ArchiveTransportInterface;

import java.io.File;

public class TransportFactory {
  public ArchiveTransportInterface getArchiveTransport(File file, Object options, Object context) throws TransportException {
    return new ArchiveTransport(file);
  }
}
