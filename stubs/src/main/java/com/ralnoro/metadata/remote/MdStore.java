/* Stand-in for the outside object store (MdObjectStore), written from this project's calls. */
package com.ralnoro.metadata.remote;

class MdStore implements MdObjectStore {
  private final MdConnection _connection;

  MdStore(MdConnection connection) {
    _connection = connection;
  }

  MdServer getServer() {
    return _connection.getServer();
  }

  public void dispose() {
  }

  public MdFactory getFactory() {
    return _connection;
  }

  public CMetadata getObject(String id) {
    return MdObject.wrap(this, getServer().find(id));
  }

  public CMetadata getObject(String id, boolean load) {
    return getObject(id);
  }

  /** Writes the objects changed through this store. */
  public void updatedMetadataAll() throws MdException {
    getServer().save();
  }
}
