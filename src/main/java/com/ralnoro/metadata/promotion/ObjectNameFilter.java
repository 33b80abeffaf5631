package com.ralnoro.metadata.promotion;

import com.ralnoro.text.Message;

/**
 * The ObjectNameFilter object is used to filter out objects
 * that do not match the given filter criteria. 
 * 
 * For example, object names may be filtered out because they
 * do not contain the given filter string.
 */
public class ObjectNameFilter implements MetadataFilterInterface {

	/** Operator type indicates the name matches the filter string */
	public final static String OPERATOR_EQUALS = "Equals";
	
	/** Operator type indicates the name contains the filter string */
	public final static String OPERATOR_CONTAINS = "Contains";
	
	/** Operator type indicates the name starts with the filter string */
	public final static String OPERATOR_STARTSWITH = "StartsWith";
	
	private String _name = null;
	private boolean _includeDescription = false;
	private String _operator = null;

	/**
	 * Creates a new instance of the ObjectNameFilter.
	 * 
	 * @param name This is the object name to be filtered with. This 
	 * name may be a full or partial object name, depending on the
	 * search operator.
	 * 
	 * @param includeDescription Set to true, if the filter should also
	 * include the object's description in the filtering process. Set
	 * to false otherwise.
	 */
	public ObjectNameFilter(String name, boolean includeDescription) {
		this(name, includeDescription, null);
	}
	
	/**
	 * Creates a new instance of the ObjectNameFilter.
	 * 
	 * @param name This is the object name to be filtered with. This 
	 * name may be a full or partial object name, depending on the
	 * search operator.
	 * 
	 * @param includeDescription Set to true, if the filter should also
	 * include the object's description in the filtering process. Set
	 * to false otherwise.
	 * 
	 * @param searchOperator Indicates whether to filter out the 
	 * objects of the name matches by equality, startsWith, or 
	 * contains. Set to ObjectNameFilter.OPERATOR_EQUALS for
	 * filtering out the names that do not equal the name. Set to
	 * ObjectNameFilter.OPERATOR_STARTSWITH for filtering out the
	 * names that do not start with the full or partial name. Any
	 * other value filters out the names that do not contain the name.
	 * 
	 */
	public ObjectNameFilter(String name, boolean includeDescription, String searchOperator) {
		_name = name;
		_includeDescription = includeDescription;
		_operator = searchOperator;
	}
	
	/**
	 * Returns the object name to be filtered.
	 * 
	 * @return the object name to be filtered
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Returns true if the object's description is to be included
	 * in the filtering process. Returns false, otherwise.
	 * 
	 * @return true if the object's description is to be included
	 * in the filtering process, false otherwise.
	 */
	public boolean isIncludingDescription() {
		return _includeDescription;
	}
	
	/**
	 * Returns the search operator to be used by the filter.
	 * 
	 * @return the search operator to be used by the filter
	 */
	public String getSearchOperator() {
		return _operator;
	}
	
	// MetadataFilterInterface methods
	/**
	 * Returns ObjectNameFilter.FilterName.txt as the filter type.
	 * 
	 * @return ObjectNameFilter.FilterName.txt as the filter type
	 */
	public String getFilterType() {
		return RB.getStringResource("ObjectNameFilter.FilterName.txt");
	}

	/**
	 * Returns the filter string for the current selection.
	 * 
	 * @return The filter string for the current selection.
	 */
	public String getFilterString() {
		// A null or empty name yields an empty filter string, so no condition is added at all.
		if (_name != null && _name.length() > 0) {
			StringBuffer sb = new StringBuffer();
			
			// Operator match ignores case, and a null or unknown operator falls back to CONTAINS.
			if (OPERATOR_EQUALS.equalsIgnoreCase(_operator)) {
				sb.append("@Name = '");
			} else if (OPERATOR_STARTSWITH.equalsIgnoreCase(_operator)) {
				sb.append("@Name =: '");
			} else {
				sb.append("@Name CONTAINS '");
			}
			
			// The name is escaped for XML before being placed inside the single-quoted value.
			sb.append(XMLUtil.cleanStringForXML(_name));
			sb.append("'");
			
			// The description is always matched with CONTAINS, whatever operator applies to the
			// name.
			if (_includeDescription) {
				sb.append(" OR @Desc CONTAINS '");
				sb.append(XMLUtil.cleanStringForXML(_name));
				sb.append("'");
			}
			return sb.toString();
		}
		
		return "";
	}
	
	/**
	 * Returns a description that describes the filter.
	 * 
	 * @return The filter description.
	 */
	public String getFilterDescription() {
		return Message.format(RB.getResources(), "ObjectNameFilter.FilterDesc.fmt.txt", _name);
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
		if (obj == null || !(obj instanceof ObjectNameFilter)) return false;
		
		ObjectNameFilter nf = (ObjectNameFilter) obj;
		// Only name and description flag are compared; the operator is not, so filters differing
		// only in operator are equal. A null name never equals anything but the same instance.
		if (_name != null && _name.equals(nf.getName())) {
			if (this._includeDescription == nf.isIncludingDescription())
				return true;
		}
		
		return false;
	}
	
}
