/* Stand-in for the outside class com.ralnoro.swing.visuals.UnderlineIcon, written from this project's calls. */
package com.ralnoro.swing.visuals;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * An icon of no size for a link-like button: when underline is set it draws a line under the
 * button's text, which follows the icon. Set as the rollover icon it underlines on hover.
 */
public class UnderlineIcon implements Icon {
  private final boolean _underline;

  public UnderlineIcon(boolean underline) {
    _underline = underline;
  }

  public int getIconWidth() {
    return 0;
  }

  public int getIconHeight() {
    return 0;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (_underline && c instanceof AbstractButton) {
      AbstractButton button = (AbstractButton) c;
      FontMetrics fm = c.getFontMetrics(c.getFont());
      int textX = x + button.getIconTextGap();
      int baseline = y - fm.getHeight() / 2 + fm.getAscent();
      g.setColor(c.getForeground());
      g.drawLine(textX, baseline + 1, textX + fm.stringWidth(button.getText()), baseline + 1);
    }
  }
}
