/* Stand-in for the outside interface com.ralnoro.iom.SAS.IBinaryStream, written from this project's calls. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;

public interface IBinaryStream {
  void Write(byte[] data) throws GenericError;
  void Read(int count, OctetSeqHolder data) throws GenericError;
  void Close() throws GenericError;
}
