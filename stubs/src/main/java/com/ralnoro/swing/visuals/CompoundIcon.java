/* Stand-in for the outside class com.ralnoro.swing.visuals.CompoundIcon, written from this project's calls. */
package com.ralnoro.swing.visuals;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icons placed side by side, left to right (right to left in reverse order), with a gap between
 * them; a negative gap makes them overlap, the later painted on top.
 */
public class CompoundIcon implements Icon {
  private final Icon[] _icons;
  private int _gap;
  private boolean _reverse;

  public CompoundIcon(Icon[] icons) {
    _icons = icons;
  }

  public void setIconGap(int gap) {
    _gap = gap;
  }

  public void setReverseOrder(boolean reverse) {
    _reverse = reverse;
  }

  public int getIconWidth() {
    int width = 0;
    for (int i = 0; i < _icons.length; i++) {
      width += width(_icons[i]) + ((i > 0) ? _gap : 0);
    }
    return Math.max(0, width);
  }

  public int getIconHeight() {
    int height = 0;
    for (int i = 0; i < _icons.length; i++) {
      height = Math.max(height, (_icons[i] == null) ? 0 : _icons[i].getIconHeight());
    }
    return height;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    int height = getIconHeight();
    for (int n = 0; n < _icons.length; n++) {
      Icon icon = _icons[_reverse ? _icons.length - 1 - n : n];
      if (icon != null) {
        icon.paintIcon(c, g, x, y + (height - icon.getIconHeight()) / 2);
      }
      x += width(icon) + _gap;
    }
  }

  private static int width(Icon icon) {
    return (icon == null) ? 0 : icon.getIconWidth();
  }
}
