/* Stand-in for the outside class com.ralnoro.services.discovery.ServiceTemplate, written from this project's calls. */
package com.ralnoro.services.discovery;

public class ServiceTemplate {
  private final Class[] _types;

  public ServiceTemplate(Class[] types, Object attributes) {
    _types = types;
  }

  public Class[] getTypes() {
    return _types;
  }
}
