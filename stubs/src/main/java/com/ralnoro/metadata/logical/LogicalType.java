/*
 * Stand-in for the logical types of the outside type dictionary, written from this project's
 * calls: a public type with its metadata type, display name, the type that contains it, and, for
 * a type that a plug-in handles, the plug-in's export and import listener classes.
 */
package com.ralnoro.metadata.logical;

import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class LogicalType implements TransportableTypeInterface, TypeDescriptorInterface {
  private final String _publicType;
  private final String _metadataType;
  private final String _displayType;
  private final String _containerType;
  private final String[] _listenerClasses;
  private final Object[] _listeners = new Object[2];

  LogicalType(String publicType, String metadataType, String displayType, String containerType, String[] listenerClasses) {
    _publicType = publicType;
    _metadataType = metadataType;
    _displayType = displayType;
    _containerType = containerType;
    _listenerClasses = listenerClasses;
  }

  public String getPublicType() {
    return _publicType;
  }

  public String getMetadataType() {
    return _metadataType;
  }

  public String getDisplayType() {
    return _displayType;
  }

  /** A blank icon of the size asked for. */
  public Icon getIcon(int size) {
    int pixels = size <= 1 ? 16 : 32;
    return new ImageIcon(new BufferedImage(pixels, pixels, BufferedImage.TYPE_INT_ARGB));
  }

  /** The listener of the class named, built for this type, or null without a plug-in. */
  private Object listener(int which) {
    if (_listenerClasses == null)
      return null;
    synchronized (this) {
      if (_listeners[which] == null) {
        try {
          _listeners[which] = Class.forName(_listenerClasses[which])
              .getConstructor(new Class[] { TransportableTypeInterface.class }).newInstance(new Object[] { this });
        }
        catch (Exception e) {
          throw new IllegalStateException("The plug-in listener " + _listenerClasses[which] + " could not be loaded", e);
        }
      }
      return _listeners[which];
    }
  }

  public Object getExportListener() {
    return listener(0);
  }

  public Object getImportListener() {
    return listener(1);
  }

  public String getTypeName() {
    return _publicType;
  }

  public String getContainerType() {
    return _containerType;
  }

  public String getType() {
    return _publicType;
  }

  public String toString() {
    return _displayType;
  }
}
