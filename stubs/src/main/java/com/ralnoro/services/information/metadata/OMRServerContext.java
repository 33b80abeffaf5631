/* Stand-in for the outside class com.ralnoro.services.information.metadata.OMRServerContext, written from this project's calls. */
package com.ralnoro.services.information.metadata;

public class OMRServerContext {
}
