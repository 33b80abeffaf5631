/* Stand-in for the outside class com.ralnoro.util.transforms.TransformInterface, written from this project's calls. */
package com.ralnoro.util.transforms;

/** Turns one object into another, e.g. a table value into its display form. */
public interface TransformInterface {
  Object transform(Object value) throws TransformException;
}
