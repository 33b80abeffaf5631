/* Stand-in for the outside class com.ralnoro.storage.editableproperties.UnexpectedSubstitutionException, written from this project's calls. */
package com.ralnoro.storage.editableproperties;

public class UnexpectedSubstitutionException extends Exception {
}
