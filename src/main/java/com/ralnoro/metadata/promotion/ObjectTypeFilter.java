package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.text.Message;

/**
 * The ObjectTypeFilter object is used to filter out objects
 * that do not match the given filter criteria. 
 * 
 * For example, objects may be filtered out because they are
 * not one of the given types.
 */
public class ObjectTypeFilter implements MetadataFilterInterface {
	private TypeInterface[] _supportedTypes = null;
	private boolean _includeEmptyFolders = false;
	private boolean _appDefined = false;
	
	/**
	 * Creates a new instance of the ObjectTypeFilter.
	 * 
	 * @param types the object types to filter by.
	 */
	public ObjectTypeFilter(TypeInterface[] types) {
		_supportedTypes = types;
	}

	/**
	 * Creates a new instance of the ObjectTypeFilter.
	 * 
	 * @param types the object types to filter by.
	 * @param applicationDefined set to true for filters defined by
	 * the promotion API. Set to false if the filter was defined by
	 * the end user.
	 */
	public ObjectTypeFilter(TypeInterface[] types, boolean applicationDefined) {
		_supportedTypes = types;
		_appDefined = applicationDefined;
	}

	/**
	 * Returns the object types for the filtered selection.
	 * 
	 * @return the object types for the filtered selection.
	 */
	public TypeInterface[] getTypes() {
		return _supportedTypes;
	}

	/**
	 * Returns true if this filter was defined by the promotion API.
	 * Returns false if the filter was defined by the end user.
	 * 
	 * @return true if this filter was defined by the promotion API,
	 * false otherwise.
	 */
	public boolean isApplicationDefined() {
		return _appDefined;
	}
	
    /**
     * Enables an empty folder to be included in the list of objects
     * produced by this filter. By default, empty folders are filtered
     * out of the promote/migrate object listing.
     * 
     * @param include true to include empty folders in the list
     * of objects produced by this filter.
     */
    
	public void setIncludeEmptyFolders(boolean include) {
		_includeEmptyFolders = include;
	}
	
    /* 
     * Returns true if empty folders are included in the list
     * of objects produced by this filter.
     * 
     * @return true if empty folders are included in the list
     * of objects produced by this filter.
     */
	public boolean isIncludingEmptyFolders() {
		return _includeEmptyFolders;
	}

    // MetadataFilterInterface methods
	/**
	 * Returns ObjectTypeFilter.FilterName.txt as the filter type.
	 * 
	 * @return ObjectTypeFilter.FilterName.txt as the filter type.
	 */
	public String getFilterType() {
		return RB.getStringResource("ObjectTypeFilter.FilterName.txt");
	}

	/**
	 * Returns the filter string for the current selection.
	 * 
	 * @return The filter string for the current selection.
	 */
	public String getFilterString() {
		StringBuffer sb = new StringBuffer();	
		
		// Null types give an empty filter string, which applies no type condition.
		if (_supportedTypes != null) {
			
			int length = _supportedTypes.length;
			
			for (int i = 0; i < length; i++) {
				TypeInterface type = _supportedTypes[i];
				String publicType = type.getPublicType();
				// Each type becomes a public type equality joined by OR, e.g. two types give
				// "@PublicType='A' OR @PublicType='B'".
				sb.append("@PublicType='");
				sb.append(publicType);
				sb.append("'");
				if (i != length - 1) {
					sb.append(" OR ");
				}
			}					
		}	
		return sb.toString();
	}

	/**
	 * Returns a description that describes the filter.
	 * 
	 * @return The filter description, or null if not to be
	 * displayed.
	 */
	public String getFilterDescription() {
		// Application-defined filters and empty type lists have no description, so null is
		// returned.
		if (!_appDefined && _supportedTypes != null && _supportedTypes.length > 0) {
			return Message.format(RB.getResources(), "ObjectTypeFilter.FilterDesc.fmt.txt", getTypesToDisplay());
		}
		return null;
	}
	
    /*
     * Returns a string which contains a list of the object types
     * for which objects will be displayed.
     * 
     * @return a list of the object types.
     */
	private String getTypesToDisplay() {
		String sep = RB.getStringResource("ObjectTypeFilter.TypeSeparator.txt");
		StringBuilder sb = new StringBuilder();
		int length = _supportedTypes.length;
		for (int i = 0; i < length; i++) {
			TypeInterface type = _supportedTypes[i];
			// Folder and RootFolder are left out of the displayed list; if only those remain, the
			// empty text is shown instead.
			if (!"Folder".equalsIgnoreCase(type.getPublicType()) && !"RootFolder".equalsIgnoreCase(type.getPublicType())) {
				if (sb.length() > 0) {
					sb.append(sep);
				}
				sb.append(type.getDisplayType());
			}
		}
		if (sb.length() == 0) {
			sb.append(RB.getStringResource("ObjectTypeFilter.Empty.txt"));
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns true if the this and the specified object are equal,
	 * otherwise returns false.
	 * 
	 * @return true if the this and the specified object are equal,
	 * otherwise returns false.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || !(obj instanceof ObjectTypeFilter)) return false;
		
		ObjectTypeFilter of = (ObjectTypeFilter) obj;
		// The application-defined flag is not compared, so filters differing only in that flag are
		// equal.
		if (_includeEmptyFolders == of.isIncludingEmptyFolders() &&
				typesEqual(_supportedTypes, of.getTypes())) {
			return true;
		}
		return false;
	}
	
    /*
     * Compares the types for equality by comparing the public types.
     * Returns true if the types are equal, otherwise returns false.
     */
	private boolean typesEqual(TypeInterface[] types1, TypeInterface[] types2) {
		if (types1 == null && types2 == null)
			return true;

		if ((types1 == null && types2 != null) ||
				 (types1 != null && types2 == null)) {
			return false;
		}
		
		// Types are compared by position, so the same types in another order are unequal.
		if (types1.length != types2.length) {
			return false;
		}
		
		int length = types1.length;
		for (int index = 0; index < length; index++) {
			TypeInterface t1 = types1[index];
			TypeInterface t2 = types2[index];
			
			// A null entry on either side is treated as matching anything at that position.
			if (t1 != null && t2 != null && !t1.getPublicType().equalsIgnoreCase(t2.getPublicType())) {
				return false;
			}
		}
		return true;
	}
}
