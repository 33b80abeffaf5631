/* Stand-in for the outside class com.ralnoro.visuals.Resources, written from this project's calls. */
package com.ralnoro.visuals;

import java.net.URL;

import javax.swing.ImageIcon;

/** Loads images from the class path. */
public final class Resources {
  private Resources() {
  }

  /**
   * Returns the named image of the given size, read from images/SIZE/NAME.gif next to this class.
   *
   * @throws IllegalArgumentException if there is no such image.
   */
  public static ImageIcon getImageIcon(String name, int size) {
    URL url = Resources.class.getResource("images/" + size + "/" + name + ".gif");
    if (url == null) {
      throw new IllegalArgumentException("No image " + name + " of size " + size);
    }
    return new ImageIcon(url);
  }

  /** Returns the image at the path relative to the class, or null if there is none. */
  public static ImageIcon getImageIcon(Class clazz, String path) {
    URL url = clazz.getResource(path);
    return (url == null) ? null : new ImageIcon(url);
  }
}
