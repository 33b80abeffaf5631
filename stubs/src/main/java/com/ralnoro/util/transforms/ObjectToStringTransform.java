/* Stand-in for the outside class com.ralnoro.util.transforms.ObjectToStringTransform, written from this project's calls. */
package com.ralnoro.util.transforms;

/** Turns an object into its string form, and null into the null string (null until set). */
public class ObjectToStringTransform implements TransformInterface {
  private String _nullString;

  public ObjectToStringTransform() {
  }

  public void setNullString(String nullString) {
    _nullString = nullString;
  }

  public Object transform(Object value) {
    return (value == null) ? _nullString : String.valueOf(value);
  }
}
