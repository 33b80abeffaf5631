/* Stand-in for the outside interface com.ralnoro.metadata.logical.RelatedObjectsInterface, written from this project's calls. */
package com.ralnoro.metadata.logical;

import java.util.List;

/** Related logical objects: 0 = what the object depends on, 1 = what uses it. */
public interface RelatedObjectsInterface {
  List getRelatedObjects(int relation) throws LogicalTypeException;
}
