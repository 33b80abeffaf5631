/* Stand-in for the outside class com.ralnoro.swing.visuals.LabelView, written from this project's calls. */
package com.ralnoro.swing.visuals;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * A label whose text can wrap at word boundaries over several lines. With line wrap on, the text
 * is shown as HTML; a preferred span width above 0 fixes the width it wraps at, otherwise it wraps
 * at the width the layout gives it.
 */
public class LabelView extends JLabel {
  private String _plainText;
  private boolean _lineWrap;
  private Dimension _span;

  public LabelView() {
  }

  public void setText(String text) {
    _plainText = text;
    super.setText(displayText());
  }

  public void setLineWrap(boolean lineWrap) {
    _lineWrap = lineWrap;
    super.setText(displayText());
  }

  /** Wrapping always breaks at words; false throws. */
  public void setWrapStyleWord(boolean word) {
    if (!word) {
      throw new UnsupportedOperationException("stand-in: LabelView wraps at words only");
    }
  }

  public void setPreferredSpanSize(Dimension span) {
    _span = span;
    super.setText(displayText());
  }

  private String displayText() {
    if (!_lineWrap || _plainText == null) {
      return _plainText;
    }
    StringBuilder sb = new StringBuilder("<html><body");
    if (_span != null && _span.width > 0) {
      sb.append(" style='width: ").append(_span.width).append("px'");
    }
    sb.append('>');
    for (int i = 0; i < _plainText.length(); i++) {
      char ch = _plainText.charAt(i);
      if (ch == '<') {
        sb.append("&lt;");
      }
      else if (ch == '>') {
        sb.append("&gt;");
      }
      else if (ch == '&') {
        sb.append("&amp;");
      }
      else if (ch == '\n') {
        sb.append("<br>");
      }
      else {
        sb.append(ch);
      }
    }
    return sb.append("</body></html>").toString();
  }
}
