package com.ralnoro.metadata.promotion;

/**
 * This class represents an SBIP target item
 */

public class TargetSBIPUrl {

    /**
     * Starts as an empty string rather than null, so getTargetUrl returns "" until a URL is set.
     */
    private String _targetUrl = "";
    /**
     * Both flags default to false until they are set explicitly.
     */
    private boolean _objectBeingImported = false;
    private boolean _existsOnTarget = false;

    /**
     * Empty constructor
     */

    public TargetSBIPUrl() {

    }

    /**
     * Set the URL of the target instance
     * 
     * @param targetUrl
     */

    public void setTargetUrl(String targetUrl) {
        _targetUrl = targetUrl;
    }

    /**
     * Set whether the object being imported at the sources to this url as well
     * 
     * @param importing
     */

    public void setObjectBeingImported(boolean importing) {
        _objectBeingImported = importing;
    }

    /**
     * Set whether the object exists on this target.
     * 
     * @param exists
     */

    public void setObjectExistsOnTarget(boolean exists) {
        _existsOnTarget = exists;
    }

    /**
     * Gets the target URL as specified in the target metadata.
     * 
     * @return the target URL.
     */

    public String getTargetUrl() {
        return _targetUrl;
    }

    /**
     * Gets whether the management application is importing the content to the
     * same target repository instance as well as the SBIP content.
     */

    public boolean isObjectBeingImported() {
        return _objectBeingImported;
    }

    /**
     * Gets whether the content exists on the SBIP target instance.
     */

    public boolean objectExistsOnTarget() {
        return _existsOnTarget;
    }
}
