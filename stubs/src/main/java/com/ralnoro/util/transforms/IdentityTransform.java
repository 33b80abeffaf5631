/* Stand-in for the outside class com.ralnoro.util.transforms.IdentityTransform, written from this project's calls. */
package com.ralnoro.util.transforms;

/** Returns its argument unchanged. */
public class IdentityTransform implements TransformInterface {
  public static final IdentityTransform identityTransform = new IdentityTransform();

  private IdentityTransform() {
  }

  public Object transform(Object value) {
    return value;
  }
}
