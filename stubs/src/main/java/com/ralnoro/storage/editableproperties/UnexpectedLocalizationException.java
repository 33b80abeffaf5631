/* Stand-in for the outside class com.ralnoro.storage.editableproperties.UnexpectedLocalizationException, written from this project's calls. */
package com.ralnoro.storage.editableproperties;

public class UnexpectedLocalizationException extends Exception {
}
