/* Stand-in for the outside class com.ralnoro.util.transforms.TransformException, written from this project's calls. */
package com.ralnoro.util.transforms;

public class TransformException extends Exception {
}
