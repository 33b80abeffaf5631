package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.FolderInterface;
import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.util.Strings;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The <b>BIPTreeUtil</b> is a utility class that provides metadata tree utilities.
 * 
 */

public class BIPTreeUtil {

	public final static String OMR_NAME_BIP_SERVICE = "BIP Service";

	public final static String BIP_SERVICE_CLASSID = "E5F27790-2149-11D6-8828-AA0004006D06";

	public final static String BIPTREE_TYPE = "BIP Folder";

	public final static String BIPTREE = "BIPTree";

	public final static String FOLDER = "Folder";

	public final static char TREEPATH_SEPARATOR = '/';

	/**
	 * Builds the PublicType condition for a search. "=:" is a prefix match and "=" an exact one. A
	 * null type yields "", which leaves a dangling " and " or " OR " in callers that add it to a
	 * condition.
	 */
	private static String buildPublicTypeXMLSelect(String publicType) {
		if (publicType == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder(55);

		// use ":" for substring search, if it is a leaf check equality
		// if the PublicType is in the leaf substring format - type.leaf
		// then do a substring search against the type
		int index = publicType.indexOf('.');
		// For "type.leaf" only the "type" part is prefix-matched. A bare "type" matches either
		// exactly "type" or any "type." prefix.
		if (index > -1) {
			// type.leaf
			sb.append("@PublicType=:'").append(publicType.substring(0, index)).append("'");
		} else {
			// type is substring search - covers type and type.leaf
			sb.append( "(@PublicType='" ).append( publicType ).append( "' OR @PublicType=:'" ).append( publicType ).append( ".')" );
		}
		return sb.toString();
	}

	/**
	 * Obtains the root folder used by the specified metadata folder.
	 * 
	 */
	public static Tree getRootFolder(Tree childFolder) throws MdException, RemoteException {
		// Walks the cached ParentTree links up to a folder that has no parent.
		Tree parent = childFolder;

		while (parent.getParentTree() != null) {
			parent = parent.getParentTree();
		}

		return parent;
	}

	/**
	 * Obtains a list of the parent folder path.
	 */
	public static List getParentTreePath(Tree tree) throws MdException, RemoteException {
		// Includes the tree's own name as the last element.
		List path = new ArrayList();
		while (tree != null) {
			path.add(tree.getName());
			tree = tree.getParentTree();
		}
		// the path needs to be in order from top to bottom, not the opposite
		Collections.reverse(path);
		return path;
	}

	/**
	 * Like getParentTreePath, but it reads only associations already present on the objects and
	 * never asks the server. Returns null when a folder has neither a parent folder nor a software
	 * component, because the path cannot then be proven complete.
	 */
	public static List getParentTreePathNoServer(Tree tree) throws MdException, RemoteException {
		List path = new ArrayList();
		while (tree != null) {
			path.add(tree.getName());
			AssociationList trees = tree.getParentTrees(false);
			if (trees == null || trees.size() == 0) {
				AssociationList components = tree.getSoftwareComponents(false);
				// A top folder attached to a software component is a real root, so the collected
				// path is complete.
				if (components.size() > 0) {
					break;
				} else {
					return null;
				}
			} else {
				// walk up the path
				tree = (Tree) trees.get(0);
			}
		}
		// the path needs to be in order from top to bottom, not the opposite
		Collections.reverse(path);
		return path;
	}

	/**
	 * Obtains a list of the parent folder path excluding the tree itself.
	 */
	public static List getParentOnlyTreePath(Tree tree) throws MdException, RemoteException {
		List path = new ArrayList();
		// Starts from the parent so that the tree's own name is excluded.
		tree = tree.getParentTree();
		while (tree != null) {
			path.add(tree.getName());
			tree = tree.getParentTree();
		}
		// the path needs to be in order from top to bottom, not the opposite
		Collections.reverse(path);
		return path;
	}

	/**
	 * Lookup folder path.
	 */
	public static String getTreePathToDisplay(Tree tree) throws RemoteException {
		try {
			List path = getParentTreePath(tree);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < path.size(); i++) {
				sb.append(BIPTreeUtil.TREEPATH_SEPARATOR);
				sb.append(path.get(i));
			}

			return sb.toString();
		} catch (MdException e) {
			return tree.getName();
		}
	}

	
	/**
	 * Resolves path[0] against the BIP service's root folders, matching names without regard to
	 * case, and then builds the folder select by id. Returns "" for an empty path or when no root
	 * folder matches.
	 */
	public static String buildXMLSelectForFolder(MdFactory factory, String[] path) throws MdException, RemoteException {
		
		if (path == null || path.length == 0) {
			return "";
		}
		
		// find the root folder in the target BIP SC
		Map rootFoldersMap = loadRootFolders(factory);
		List rootFolders = (List) rootFoldersMap.get( "SoftwareTrees" );
		if (rootFolders == null) {
			// no root folders found
			return "";
		}
		String rootFolderName = path[0];
		String rootFolderID = null;
		Iterator iter = rootFolders.iterator();
		while (iter.hasNext()) {
			Map rootFolder = (Map) iter.next();
			String name = (String) rootFolder.get( "Name" );
			// Root folder names are compared without regard to case.
			if (rootFolderName.equalsIgnoreCase( name )) 
			{
				rootFolderID = (String) rootFolder.get("Id");
				break;
			}
		}
	
		// make sure we found a root folder
		if (rootFolderID != null) {
			return BIPTreeUtil.buildXMLSelectForFolder(path, rootFolderID);
		}
		
		return "";
	}
	
	
	/**
	 * Matches a Folder by name that belongs to the software component with bipServiceID.
	 */
	public static String buildXMLSelectForRootFolder(String rootFolderName, String bipServiceID) {
		StringBuffer sb = new StringBuffer();
		sb.append("<XMLSelect search=\"");
		sb.append( "*[@Name='" );
		sb.append( XMLUtil.cleanStringForXML(rootFolderName) );
		sb.append( "' and @PublicType='Folder']" );
		StringBuffer scBuffer = new StringBuffer();
		scBuffer.append("SoftwareComponents/SoftwareComponent").append("[");
		scBuffer.append("@Id='");
		scBuffer.append(bipServiceID).append("'");
		scBuffer.append("]");
		sb.append("[");
		sb.append( scBuffer.toString() );
		sb.append("]");
		sb.append("\"/>");

		return sb.toString();
	}
	
	/**
	 * Builds an XMLSelect for the folder at the end of path, constrained through a chain of
	 * ParentTree steps back to the root folder with rootFolderID. For example, {"Root","A","B"}
	 * matches a folder named B whose parent is named A and whose grandparent has the root id.
	 * Returns "" for a null or empty path or a null root id.
	 */
	public static String buildXMLSelectForFolder(String[] path, String rootFolderID) {
		if (path == null || path.length == 0 || rootFolderID == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer();

		int length = path.length;
		// if the path holds only the root folder, search for it by id
		if (length == 1) 
		{
			sb.append("<XMLSelect search=\"");
			sb.append( "*[@Id='");
			sb.append( rootFolderID );
			sb.append( "']" );
			sb.append("\"/>");
		} else {
			// generate the XML select using the path
			// NOTE: ignore the root folder name as part of searching
		
			// target folder is the last path entry
			String folderName = path[length - 1];

			sb.append("<XMLSelect search=\"");
			sb.append( "*[@Name='" );
			sb.append( XMLUtil.cleanStringForXML(folderName) );
			sb.append( "' and @PublicType='Folder']" );
			sb.append("[");

			if (length > 1) {
				// loop from parent folder to folder right under the root folder
				for (int i = length-2; i>0; i--) {
					if (i != length-2) {
						// not the direct parent, so start a new hierarchy
						sb.append("/");
					}

				   String name = path[i];

				   sb.append( "ParentTree/Tree[@Name='" );
				   sb.append( XMLUtil.cleanStringForXML(name) );
				   sb.append( "' and @PublicType='Folder']" );

					if (i == 0) {
						// direct child of the root folder, so start a new hierarchy
						sb.append("/");
					}
				}
			}

			// now create the root folder part
			StringBuffer rfBuffer = new StringBuffer();
			rfBuffer.append("ParentTree/Tree").append("[");
			rfBuffer.append("@Id='");
			rfBuffer.append(rootFolderID).append("'");
			rfBuffer.append("]");

			// With length 2 no parent steps are written, so the root step follows the "["
			// directly. With more levels it needs a "/" to join the chain.
			if (length > 2) {
				// the root folder part follows the parent folder hierarchy
				sb.append("/");
			}
			sb.append( rfBuffer.toString() );
			sb.append( "]" );
			sb.append( "\"/>" );
		}
		
		return sb.toString();
	}

	/**
	 * For a model or table - path should be the root folder + target folders +
	 * model/table name
	 */
	public static String buildXMLSelectForObject(String[] path, String publicType, String rootFolderID) {
		if (path == null || path.length == 0) {
			return "";
		}

		StringBuffer sb = new StringBuffer();

		int length = path.length;
		// a path holding only the root folder has no object name
		if (length == 1) {
			throw new IllegalArgumentException("Invalid object path: " + BIPTreeUtil.pathToString(path));
		}

		// target object (last path entry) is going to be name of model or table
		String name = path[length - 1];

		sb.append("<XMLSelect search=\"");
		sb.append( "*[@Name='" );
		sb.append( XMLUtil.cleanStringForXML(name) );
		sb.append( "' and " );
		sb.append( buildPublicTypeXMLSelect(publicType) );
		sb.append( "]" );
		sb.append("[");

		// A two-element path means the object sits directly in the root folder, so only the root
		// folder id is matched.
		if (length == 2) {
			// direct child of the root folder
			StringBuffer rfBuffer = new StringBuffer();
			rfBuffer.append("Trees/Tree").append("[");
			rfBuffer.append("@Id='");
			rfBuffer.append(rootFolderID).append("'");
			rfBuffer.append("]");

			sb.append( rfBuffer.toString() );

			sb.append( "]" );
		} else {
			// loop from parent folder to folder right under the root folder
			for (int i = length - 2; i > 0; i--) {
				name = path[i];

				if (i != length - 2) {
					// not the direct parent, so start a new hierarchy
					sb.append("/ParentTree/Tree[@Name='");
				} else {
					sb.append("Trees/Tree[@Name='");
				}

				sb.append( XMLUtil.cleanStringForXML(name) );
				sb.append( "' and @PublicType='Folder']" );

				if (i == 0) {
					// direct child of the root folder, so start a new hierarchy
					sb.append("/");
				}
			}

			// now create the root folder part
			StringBuffer rfBuffer = new StringBuffer();
			rfBuffer.append("/ParentTree/Tree").append("[");
			rfBuffer.append("@Id='");
			rfBuffer.append(rootFolderID).append("'");
			rfBuffer.append("]");

			sb.append( rfBuffer.toString() );

			sb.append( "]" );
		}

		sb.append( "\"/>" );
		return sb.toString();
	}

	/**
	 * Retrieves the parent folder of the specified folder path.  Note that we do not load the entire 
	 * folder tree.  We fetch only the first level members and sub folders.
	 * 
	 * NOTE: Target store defaults to the foundation repository.
	 * 
	 */
	public static Map getMapOfParentFolder( MdFactory factory, String reposID, String[] path, boolean includeMembers, boolean includeSubtrees) 
		throws MdException, RemoteException 
	{
		if ( reposID == null ) 
		{
			// A null repository id falls back to the foundation repository.
			reposID = factory.getOMIUtil().getFoundationReposID();
		}


		StringBuffer sb = new StringBuffer();
		sb.append("<Templates>");

		sb.append("<Tree Name=\"\" PublicType=\"\">");

		if (includeMembers) {
			sb.append("<Members/>");
		}
		if (includeSubtrees) {
			sb.append("<SubTrees search=\"@PublicType='Folder'\"/>");
		}
		sb.append("</Tree>");
		sb.append("<Root Name=\"\" PublicType=\"\" />");

		sb.append("</Templates>");
		String xmlSelect = buildXMLSelectForFolder(factory, path);
		if ( xmlSelect.length() == 0 )
		{
			return null;
		}
		sb.append( xmlSelect );

		// The flags value 404 is passed unchanged to the OMI query, the same value used by the
		// other Tree searches here.
		int flags = 404;

		List items = factory.getOMIUtil().getMetadataObjectsNoCache( "Tree", reposID, sb.toString(), flags);

		// Only the first match is used, and no match gives null.
		if (items != null && items.size() > 0) {
			Map folder = (Map) items.get(0);
			return folder;
		}

		return null;
	}
	

	/**
	 * Retrieves the parent folder of the specified folder path.  Note that we do not load the entire 
	 * folder tree.  We fetch only the first level members and sub folders.
	 * 
	 */
	public static Map getMapOfParentFolder( MdFactory factory, String reposID, String rootFolderID, String[] path, boolean includeMembers, boolean includeSubtrees) 
		throws MdException, RemoteException 
	{
		if ( reposID == null ) 
		{
			if ( rootFolderID != null && rootFolderID.length() > 0 )
			{
				// The repository id is derived from the first 8 characters of the root folder id,
				// prefixed with "A0000001.". The root folder id must therefore be at least 8
				// characters long.
				reposID = "A0000001." + rootFolderID.substring(0, 8);
			}
			else
			{
				reposID = factory.getOMIUtil().getFoundationReposID();
			}
		}


		StringBuffer sb = new StringBuffer();
		sb.append("<Templates>");

		sb.append("<Tree Name=\"\" PublicType=\"\">");

		if (includeMembers) {
			sb.append("<Members/>");
		}
		if (includeSubtrees) {
			sb.append("<SubTrees search=\"@PublicType='Folder'\"/>");
		}
		sb.append("</Tree>");
		sb.append("<Root Name=\"\" PublicType=\"\" />");

		sb.append("</Templates>");
		String xmlSelect = buildXMLSelectForFolder(path, rootFolderID);
		if ( xmlSelect.length() == 0 )
		{
			return null;
		}
		sb.append( xmlSelect );

		int flags = 404;

		List items = factory.getOMIUtil().getMetadataObjectsNoCache( "Tree", reposID, sb.toString(), flags);

		if (items != null && items.size() > 0) {
			Map folder = (Map) items.get(0);
			return folder;
		}

		return null;
	}
	
	/**
	 * Retrieves the subfolder and the the models and tables of a folder.  This method assumes that the folder is
	 * in the target environment already (does not work with create).  Also note that we do not load the entire 
	 * folders under the folder tree.  We fetch only the first level members and sub folders.
	 * 
	 */
	public static Map loadObjectsUnderFolder( MdFactory factory, String folderID, TypeInterface[] supportedTypes ) 
		throws MdException, RemoteException 
	{
		return loadObjectsUnderFolder( factory, folderID, supportedTypes, true );
	}

	/**
	 * Retrieves the subfolder and the the models and tables of a folder.  This method assumes that the folder is
	 * in the target environment already (does not work with create).  Also note that we do not load the entire 
	 * folders under the folder tree.  We fetch only the first level members and sub folders.
	 * 
	 */
	public static Map loadObjectsUnderFolder( MdFactory factory, String folderID, TypeInterface[] supportedTypes, boolean recursive ) 
		throws MdException, RemoteException 
	{
		return loadObjectsUnderFolder( factory, folderID, supportedTypes, recursive, 0 ); 
	}
	
	/**
	 * Retrieves the subfolder and the the models and tables of a folder.  This method assumes that the folder is
	 * in the target environment already (does not work with create).  Also note that we do not load the entire 
	 * folders under the folder tree.  We fetch only the first level members and sub folders.
	 * Limits the search for folder contents to the project repository.
	 * 
	 */
	public static Map loadObjectsUnderFolderProjectOnly( MdFactory factory, String folderID, TypeInterface[] supportedTypes, boolean recursive ) 
		throws MdException, RemoteException 
	{
		// The first 8 characters of the folder id are taken as the repository id prefix. The ":"
		// prefix searches below then keep only subfolders and members whose ids start with it.
		String reposID = folderID.substring(0, 8);
		StringBuffer templateBuffer = new StringBuffer();
		
		templateBuffer.append( "<Templates><Tree Name=\"\" TreeType=\"\" PublicType=\"\" >" );
		if ( recursive )
		{
			templateBuffer.append( "<SubTrees search=\"@Id=:'" ).append( reposID ).append( "' and @PublicType='Folder'\"/>" );
		}
		
		if ( supportedTypes != null && supportedTypes.length != 0 )
		{
			templateBuffer.append( "<Members search=\"" );
			templateBuffer.append( "@Id=:'" ).append( reposID ).append( "' and " );
			templateBuffer.append( "(" );
			int length = supportedTypes.length;
			for ( int i = 0; i < length; i++ )
			{
				String publicType = supportedTypes[i].getPublicType();
				templateBuffer.append( buildPublicTypeXMLSelect(publicType) );	
				
				if ( i != length - 1 )
				{
					templateBuffer.append( " OR " );
				}
			}
			templateBuffer.append( ")" );
			templateBuffer.append( "\"/>" );
		}
		else
		{
			templateBuffer.append( "<Members search=\"@Id=:'" ).append( reposID ).append( "'\"/>" );
		}

		templateBuffer.append( "</Tree>" );
		templateBuffer.append( "<Root Name=\"\" PublicType=\"\" />" );
		templateBuffer.append( "</Templates>" );

		int flags = 404;

		Map treeMap = factory.getOMIUtil().getMetadataNoCache( "Tree", folderID, templateBuffer.toString(), flags );

		return treeMap;
	}	
	
	/**
	 * Retrieves the subfolder and the the models and tables of a folder.  This method assumes that the folder is
	 * in the target environment already (does not work with create).  Also note that we do not load the entire 
	 * folders under the folder tree.  We fetch only the first level members and sub folders.
	 * 
	 */
	public static Map loadObjectsUnderFolder( MdFactory factory, String folderID, TypeInterface[] supportedTypes, boolean recursive, int additionalFlags ) 
		throws MdException, RemoteException 
	{
		StringBuffer templateBuffer = new StringBuffer();
		templateBuffer.append( "<Templates><Tree Name=\"\" TreeType=\"\" PublicType=\"\" >" );
		if ( recursive )
		{
			templateBuffer.append( "<SubTrees search=\"@PublicType='Folder'\"/>" );
		}

		if ( supportedTypes != null && supportedTypes.length != 0 )
		{
			templateBuffer.append( "<Members search=\"" );
			int length = supportedTypes.length;
			for ( int i = 0; i < length; i++ )
			{
				String publicType = supportedTypes[i].getPublicType();
				templateBuffer.append( buildPublicTypeXMLSelect(publicType) );
				if ( i != length - 1 )
				{
					templateBuffer.append( " OR " );
				}
			}
			templateBuffer.append( "\"/>" );
		}
		else
		{
			templateBuffer.append( "<Members/>" );
		}
		
		templateBuffer.append( "</Tree>" );
		templateBuffer.append( "<Root Name=\"\" PublicType=\"\" />" );
		templateBuffer.append( "</Templates>" );

		int flags = 404;
		
		// Extra flags are ORed onto the base value 404 only when positive, so 0 or a negative
		// value leaves the base flags unchanged.
		if ( additionalFlags > 0 )
		{
			flags |= additionalFlags;
		}

		Map treeMap = factory.getOMIUtil().getMetadataNoCache( "Tree", folderID, templateBuffer.toString(), flags );

		return treeMap;
	}

	/**
	 * Retrieves the subfolder and the the models and tables of a folder.  This method assumes that the folder is
	 * in the target environment already (does not work with create).  Also note that we do not load the entire 
	 * folders under the folder tree.  We fetch only the first level members and sub folders.
	 * 
	 */
	public static Map loadObjectsUnderFolder( MdFactory factory, String folderID, MetadataFilterInterface[] filters) throws MdException, RemoteException {
		StringBuffer templateBuffer = new StringBuffer();
		templateBuffer.append( "<Templates><Tree Name=\"\" TreeType=\"\" PublicType=\"\" >" );
		templateBuffer.append( "<SubTrees search=\"@PublicType='Folder'\"/>" );

		if ( filters != null && filters.length != 0 )
		{
			int numFiltersApplied = 0;
			
			templateBuffer.append( "<Members search=\"" );
			int length = filters.length;
			
			// Apply each type's filter pattern
			for ( int i = 0; i < length; i++ )
			{
				MetadataFilterInterface filter = filters[i];
				String filterString = filter.getFilterString(); 
				
				if ( filterString != null && filterString.length() > 0 )
				{
					// Filter strings are joined with AND, so a member must satisfy every non-empty
					// filter. Empty and null filters are skipped. If all of them are empty, the
					// search attribute is written as "".
					if ( numFiltersApplied > 0 )
					{
						templateBuffer.append( " AND " );
					}
					
					templateBuffer.append( "(" );
					templateBuffer.append( filterString );
					templateBuffer.append( ")" );
					numFiltersApplied++;
				}
				
			}
			templateBuffer.append( "\"/>" );
		}
		else
		{
			templateBuffer.append( "<Members/>" );
		}
		
		templateBuffer.append( "</Tree>" );
		templateBuffer.append( "<Root Name=\"\" PublicType=\"\" />" );
		templateBuffer.append( "</Templates>" );

		int flags = 404;

		Map treeMap = factory.getOMIUtil().getMetadataNoCache( "Tree", folderID, templateBuffer.toString(), flags );

		return treeMap;
	}

	/**
	 * The includeMembers and recursive arguments are ignored. This always searches the non-project
	 * repository.
	 */
	public static Map searchForFolder( MdFactory factory, String xmlSelect, String reposID, boolean includeMembers, TypeInterface[] supportedTypes, boolean recursive ) 
		throws MdException, RemoteException 
	{
		return searchForFolder( factory, xmlSelect, reposID, supportedTypes, false );
	}
	
	
	/**
	 * Search the target repository for the given folder specified by the XML select search.
	 */
	public static Map searchForFolder( MdFactory factory, String xmlSelect, String reposID, TypeInterface[] supportedTypes, boolean isProjectRepos) throws MdException, RemoteException {
		StringBuffer templateBuffer = new StringBuffer();
		templateBuffer.append( xmlSelect );
		templateBuffer.append( "<Templates><Tree Name=\"\" TreeType=\"\" PublicType=\"\" >" );

		if ( supportedTypes != null && supportedTypes.length != 0 )
		{
			templateBuffer.append( "<Members search=\"" );
			
			int length = supportedTypes.length;
			for ( int i = 0; i < length; i++ )
			{
				String publicType = supportedTypes[i].getPublicType();
				templateBuffer.append( buildPublicTypeXMLSelect(publicType) );
				if ( i != length - 1 )
				{
					templateBuffer.append( " OR " );
				}
			}
			
			templateBuffer.append( "\"/>" );
		}
		else
		{
			templateBuffer.append( "<Members/>" );
		}
		
		templateBuffer.append( "</Tree>" );
		templateBuffer.append( "<Root Name=\"\" PublicType=\"\" />" );
		templateBuffer.append( "</Templates>" );

		int flags = 404;
		
		// For a project repository, flag 0x2000 is ORed onto the base flags.
		if ( isProjectRepos )
		{
			flags |= 0x2000;
		}

		List folderList = factory.getOMIUtil().getMetadataObjectsNoCache( "Tree", reposID, templateBuffer.toString(), flags );

		if ( folderList != null && folderList.size() > 0 )
		{
			return (Map) folderList.get(0);
		}

		return null;
	}

	public static Map searchForObject( MdFactory factory, String xmlSelect, String reposID, String metadataType ) 
		throws MdException, RemoteException 
	{
		return searchForObject(factory, xmlSelect, reposID, metadataType, false);
	}
	
	/**
	 * Search the target repository for the given object specified by the XML select search.
	 */
	public static Map searchForObject(MdFactory factory, String xmlSelect, String reposID, String metadataType, boolean isProjectRepos) 
		throws MdException, RemoteException {
		StringBuffer templateBuffer = new StringBuffer();
		templateBuffer.append( xmlSelect );
		templateBuffer.append( "<Templates><Root Name=\"\" PublicType=\"\" /></Templates>" );

		int flags = 404;

		if ( isProjectRepos )
		{
			flags |= 0x2000;
		}

		List objectList = factory.getOMIUtil().getMetadataObjectsNoCache( metadataType, reposID, templateBuffer.toString(), flags );

		if (objectList != null && objectList.size() > 0) {
			return (Map) objectList.get(0);
		}

		return null;
	}
	
	public static Map loadRootFolders( MdFactory factory, String bipServiceID ) throws MdException, RemoteException {
		String template = "<Templates><SoftwareComponent><SoftwareTrees search=\"@PublicType='Folder'\"/></SoftwareComponent><Tree Name=\"\" TreeType=\"\" PublicType=\"\" /></Templates>"; 
		
		int flags = 260;
		Map treeMap = factory.getOMIUtil().getMetadataNoCache( "SoftwareComponent", bipServiceID, template, flags );

		return treeMap;
	}
	
	/**
	 * Retrieves the root folders inside the BIP Service of the foundation repository.
	 */
	public static Map loadRootFolders( MdFactory factory) throws MdException, RemoteException {
		
		int flags = 384;
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<XMLSelect search=\"");
		sb.append("*").append("[@Name='").append(OMR_NAME_BIP_SERVICE);
		sb.append("' and @ClassIdentifier='").append(BIP_SERVICE_CLASSID);
		sb.append("']\"/>");
		
		String reposID = factory.getOMIUtil().getFoundationReposID();
		
		List objects = factory.getOMIUtil().getMetadataObjectsNoCache( "SoftwareComponent", reposID, sb.toString(), flags );
		
		// An empty result raises an exception instead of returning null. A null result list would
		// throw NullPointerException here.
		if (objects.size() == 0) {
			throw new MdException("Software Component does not exist in target repository");
		}
		Map sc = (Map) objects.get(0);
		String bipServiceID = (String) sc.get("Id");
		
		return loadRootFolders( factory, bipServiceID );
		
	}

	/**
	 * Retrieves the root folder IDs and their names as a map from the target 'environment'.
	 */
	public static Map getMapOfRootFolders( MdFactory factory ) throws MdException, RemoteException {
		Map rootFoldersMap = loadRootFolders( factory );
		if ( rootFoldersMap != null ) {
			List rootFolders = (List) rootFoldersMap.get( "SoftwareTrees" );
			if ( rootFolders != null ) {
				
				// create a map of rootFolderID to name
				Map rootFolderMap = new HashMap( rootFolders.size() );
				Iterator iter = rootFolders.iterator();
				while( iter.hasNext() ) {
					Map folder = (Map) iter.next();
					String id = (String) folder.get( "Id" );
					String name = (String) folder.get( "Name" );
					rootFolderMap.put( id, name );
				}
				
				return rootFolderMap;
			}
		}
		
		return null;
	}
	
	private static List getTreeList(String search, int startPos) {
		List trees = new ArrayList();
				
		if ( startPos > -1 ) {
			// truncate string from the position onwards
			String s = search.substring ( startPos == 0 ? 0 : startPos+7 );
			
			int index = -1;
			startPos = 0;
			while ( (index = s.indexOf("@Name", startPos)) > -1 ) {
				// an equality or substring search
				int end = s.indexOf("'][", index+7);
				if (end == -1) {
					end = s.indexOf("']", index+7);
				}
				if ( end != -1) {
					String treeName = s.substring ( index + 7, end );
					trees.add(treeName);
					startPos = end;
				} else {
					// no more search matches
					break;
				}
			}
			
			// The names are found innermost first, so they are reversed to give the path from top
			// to bottom.
			Collections.reverse(trees);
		}
			
		return trees;
	}
	
	/**
	 * Returns the folder names from the first ParentTree or Trees step onward. If that marker is
	 * missing, indexOf returns -1 and getTreeList returns an empty list.
	 */
	public static List getParentFolderList(String search, boolean isFolder) {
		
		int startIndex = isFolder ? search.indexOf("[ParentTree/") : search.indexOf("[Trees/");

		return getTreeList(search, startIndex);
	}
	
	public static SoftwareComponent getBIPService(MdFactory factory, MdObjectStore store, String reposID)  throws MdException, RemoteException {
		
		return getBIPService(factory, store, reposID, false);
	}
	
	/**
	 * Get the instance of the BIPService SoftwareComponent
	 */
	public static SoftwareComponent getBIPService(MdFactory factory, MdObjectStore store, String reposID, boolean includeFolders) 
		throws MdException, RemoteException {
		int flags = 392;
	
		StringBuffer sb = new StringBuffer();
		
		sb.append("<XMLSelect search=\"");
		sb.append("*").append("[@Name='").append(OMR_NAME_BIP_SERVICE);
		sb.append("' and @ClassIdentifier='").append(BIP_SERVICE_CLASSID);
		sb.append("']\"/>");
		
		// When folders are requested, the SoftwareTrees template is added and flag 4 is ORed onto
		// the base value 392.
		if ( includeFolders )
		{
			sb.append( "<Templates><SoftwareComponent>");
			sb.append( "<SoftwareTrees search=\"@PublicType='Folder'\"/>" );
			sb.append("</SoftwareComponent></Templates>");
			flags |= 4;
		}

		List objects = factory.getOMIUtil().getMetadataObjectsSubset(store, reposID, "SoftwareComponent", flags, sb.toString(), false);
		if (objects.size() == 0) {
			throw new MdException("Software Component does not exist in target repository");
		}

		SoftwareComponent service = (SoftwareComponent) objects.get(0);
		
		return service;
	}

	/**
	 * Load the given folder with all of its sub folders until the final level
	 */
	public static Tree getFolder(MdFactory factory, MdObjectStore store, String folderID) throws MdException, RemoteException {
		
		int flags = 264;
		
		Tree tree = (Tree) factory.getOMIUtil().getMetadataAllDepths(store, "Tree", folderID, null, null, "", flags);
				
		return tree;
	}
	
	
	/**
	 * Retrieves the Tree of the specified folder path.
	 */
	public static Tree getFolder(MdFactory factory, MdObjectStore store, String reposID, String[] path) throws MdException, RemoteException {
		return getFolder( factory, store, reposID, null, path );
	}
	
	/**
	 * Retrieves the Tree of the specified folder path.
	 */
	public static Tree getFolder(MdFactory factory, MdObjectStore store, String reposID, String rootFolderID, 
								 String[] path) throws MdException, RemoteException {
		

		String xmlSelect = null;
		if ( rootFolderID == null )
		{
			xmlSelect = BIPTreeUtil.buildXMLSelectForFolder(factory, path);
		}
		else
		{
			xmlSelect = BIPTreeUtil.buildXMLSelectForFolder(path, rootFolderID);
		}
		
		if ( xmlSelect == null || xmlSelect.length() == 0 )
		{
			return null;
		}
		
		StringBuffer templateBuffer = new StringBuffer();
		templateBuffer.append( "<Templates><Tree Name=\"\" TreeType=\"\" PublicType=\"\" ></Tree></Templates>" );
		templateBuffer.append( xmlSelect );

		int flags = 404;

		List folderList = factory.getOMIUtil().getMetadataObjectsSubset(store, reposID, "Tree", flags, templateBuffer.toString());

		if (folderList != null && folderList.size() > 0)
		{
			return (Tree) folderList.get(0);
		}

		return null;
	}
	
	/**
	 * Retrieves the ID of a top-level folder under the BIP Root folder.
	 * 
	 * Returns null if a folder with the specified name does not exist under the root folder.
	 */
	public static String getTopLevelFolderID( SoftwareComponent sc, String topLevelFolderName ) throws RemoteException, MdException {
		List folders = sc.getSoftwareTrees();
		for( Iterator iter = folders.iterator(); iter.hasNext(); ) {
			Tree meta = (Tree) iter.next();
			// Only Folder entries count as root folders, and names are compared without regard to
			// case.
			if ( BIPTreeUtil.FOLDER.equals( meta.getPublicType() )) {
				// we found a root folder 
				if ( meta.getName().equalsIgnoreCase( topLevelFolderName ) ) { 
					return meta.getId();
				}
			}
		}
		   
		return null;
	}
	
	public static List pathToList(String[] path) {
		List list = new ArrayList(path.length);
		for ( int i = 0; i < path.length; i++ )
		{
			list.add(path[i]);
		}
		
		return list;
	}
	
	public static String pathToString(List path) {
		StringBuffer sb = new StringBuffer();
		int len = path.size();
		for (int i=0; i<len; i++) {
			if (i > 0) {
				sb.append( TREEPATH_SEPARATOR );
			}
			sb.append( path.get(i) );
		}
		
		return sb.toString();
	}

	public static String pathToString(String[] path) {
	    return pathToString(path, null);
	}

	public static String pathToString(String[] path, String objectName) {
	    return pathToString( path, objectName, null);
	}
	
	/**
	 * Produces "/a/b", or "/" when path is null or empty. The object name is appended after one
	 * separator. Only the part of publicType before the first "." is shown, for example
	 * "/a/b/obj(Table)" for "Table.leaf".
	 */
	public static String pathToString(String[] path, String objectName, String publicType) {
	    StringBuffer sb = new StringBuffer();

        int length = (path == null) ? 0 : path.length;
	    if ( length == 0 ) {
	        sb.append(TREEPATH_SEPARATOR);
	    }

        for (int i = 0; i < length; i++) {
            sb.append(TREEPATH_SEPARATOR);
            sb.append(path[i]);
        }
        
        if ( objectName != null )
        {
            // Avoids a double slash when the path was empty and the buffer is just "/".
            if ( sb.charAt(sb.length() -1) != TREEPATH_SEPARATOR )
            {
                sb.append(TREEPATH_SEPARATOR);
            }
            
            sb.append( objectName );
            
            if ( publicType != null )
            {
                int index = publicType.indexOf('.');
                if ( index > -1 )
                {
                    publicType = publicType.substring( 0, index );
                }
            
                sb.append( "(" ).append( publicType ).append( ")" );
            }
        }
	    return sb.toString();
	}
	
	/**
	 * First tries the associations already loaded on the cached object, with no server call. If
	 * that does not give a complete path, it loads the object with a template that brings in the
	 * parent chain. The result never includes the object itself.
	 */
	public static String[] getObjectPathFromServer(MdObjectStore store, String id, String type) throws MdException, RemoteException {
		List path = null;
		Root meta = (Root) store.getObject( id, true );
		if (meta != null) {
			AssociationList trees;
			// A Tree reaches its container through ParentTrees, while other objects do so through
			// Trees.
			if (meta.getCMetadataType().equalsIgnoreCase("Tree")) {
				trees = ((Tree)meta).getParentTrees(false);	
			} else {
				trees = meta.getTrees(false);	
			}
			
			if (trees != null && trees.size() > 0) {
				// use the first parent tree
				Tree parentTree = (Tree) trees.get(0);
				path = BIPTreeUtil.getParentTreePathNoServer(parentTree);
				if (path != null) {
					return (String[]) path.toArray(new String[0]);
				}
			}
		}
		StringBuffer sb = new StringBuffer();
		if (type.equalsIgnoreCase("Tree")) {
			// request the ParentTree association
			sb.append("<Templates><Tree Name=\"\"><ParentTree/></Tree></Templates>");
		} else {
			sb.append("<Templates><");
			sb.append(type);
			sb.append("><Trees/></");
			sb.append(type);
			sb.append("><Tree Name=\"\"><ParentTree/><SoftwareComponents/></Tree>");
			sb.append("</Templates>");
		}
		
		int flags = 260;

		MdFactory factory = store.getFactory();
		meta = (Root) factory.getOMIUtil().getMetadataAllDepths(store, type, id, null, null, sb.toString(), flags);
		// For a Tree, its own name is left out, because getFolderPath appends it as the object
		// name.
		if (meta instanceof Tree) {
			Tree tree = (Tree) meta;
			// the tree itself is not part of its own path
			path = BIPTreeUtil.getParentOnlyTreePath(tree);
			return (String[]) path.toArray(new String[0]);
		} else {
			AssociationList list = meta.getTrees();
			if (list.size() > 0) {
				Tree parentTree =  (Tree) list.get(0);
				path = BIPTreeUtil.getParentTreePath(parentTree);
				return (String[]) path.toArray(new String[0]);
			}
		}
		
		// An object in no folder gives an empty array rather than null.
		return new String[0];
	}

	/**
	 * Creates a metadata Tree object based on the given Folder.
	 */
	public static Tree getFolderObject(FolderInterface parentFolder, MdObjectStore store) throws RemoteException 
	{
		MdFactory factory = store.getFactory();
		Tree tree = (Tree) factory.createComplexMetadataObject(store, 
				parentFolder.getName(), "Tree", parentFolder.getID() );
		return tree;
	}
	
	public static SoftwareComponent getBIPServiceObject(FolderInterface rootFolder, MdObjectStore store) throws RemoteException 
	{
		// the input folder must be the root folder
		if ( !rootFolder.isRoot() )
		{
			throw new IllegalArgumentException( "The folder argument is not the root folder." );
		}

		MdFactory factory = store.getFactory();
		SoftwareComponent sc = (SoftwareComponent) factory.createComplexMetadataObject(store, 
				rootFolder.getName(), "SoftwareComponent", rootFolder.getID() );
		return sc;
	}
	
	public static FolderInterface getRootFolder(MdObjectStore store) throws MdException, LogicalTypeException, RemoteException {
		MdFactory factory = store.getFactory();
		String reposID = factory.getOMIUtil().getFoundationReposID();
		SoftwareComponent sc = BIPTreeUtil.getBIPService(store.getFactory(), store, reposID);
		return (FolderInterface) Factory.getInstance().getObject(sc);
	}
	
	public static boolean isFolder(PromotionItemInterface item) {
		String publicType = item.getTypeInterface().getPublicType();
		return BIPTreeUtil.FOLDER.equalsIgnoreCase(publicType);
	}

	public static String[] getFolderPathWithName(String folderName, String[] parentPath) {
		// Returns a new array with folderName appended, and parentPath is left unchanged. A null
		// parentPath throws NullPointerException.
		int newLength = parentPath.length + 1;
		String[] newPath = new String[newLength];
		
		System.arraycopy(parentPath, 0, newPath, 0, parentPath.length);
		newPath[newLength - 1] = folderName;
		
		return newPath;
	}

	public static String getFolderPath(MdObjectStore store, SimpleLogicalObjectInterface folder) throws MdException, RemoteException {

		String[] path = BIPTreeUtil.getObjectPathFromServer(store, folder.getID(), "Tree");
		return BIPTreeUtil.pathToString( path, folder.getName() );
	}
	
	public static List getFolderPathAsList( String folder )
	{
		// Empty segments are dropped, so "/a//b/" gives [a, b].
		StringTokenizer st = new StringTokenizer( folder, String.valueOf(BIPTreeUtil.TREEPATH_SEPARATOR) );
		List pathList = new ArrayList( st.countTokens() );
		while ( st.hasMoreTokens() )
		{
			String token = st.nextToken();
			pathList.add(token);
		}
		
		return pathList;
	}
	
	/**
	 * Reduces the list to the paths not nested in another path in it. The input is sorted in place
	 * by level, so the caller's list order changes. Null, empty and single-element lists are
	 * returned as they are.
	 */
	public static List getUniqueParentFolders(List folderPaths)
	{
		if ( folderPaths == null || folderPaths.size() <= 1 )
		{
			return folderPaths;
		}
		
		sortFolderPathsByLevel( folderPaths );
		
		List parentFolders = new ArrayList();
		
		// Iterates in ascending level order
		for ( Iterator iter = folderPaths.iterator(); iter.hasNext(); )
		{
			String path = (String) iter.next();
			
			// Shallower paths come first, so each possible parent is already collected before its
			// children are tested.
			if ( !isChildFolder(path, parentFolders) )
			{
				parentFolders.add(path);
			}
		}

		return parentFolders;
	}
	
	/**
	 * Determine if the specified folder path is a child of any folder in the
	 * specified parentFolders.
	 */
	private static boolean isChildFolder(String folderPath, List parentFolders)
	{
		// Iterate parent folders to determine if folderPath is nested
		// inside of any parent folder
		if ( parentFolders.size() > 0 )
		{
			for ( Iterator iter = parentFolders.iterator(); iter.hasNext(); )
			{
				String parentPath = (String) iter.next();
				// A separator is appended so that "/a" does not match "/ab". The test is a
				// prefix match.
				if ( parentPath.charAt(parentPath.length()- 1) != BIPTreeUtil.TREEPATH_SEPARATOR )
				{
					parentPath = parentPath + BIPTreeUtil.TREEPATH_SEPARATOR;
				}
				if ( folderPath.startsWith(parentPath) )
				{
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Sorts the specified folder paths list by having the least nested paths first.
	 */
	public static void sortFolderPathsByLevel(List folderPaths)
	{
		Comparator levelSorter = new Comparator()
		{
			/**
			 * This class expects type String objects to be passed in.  The objects will 
			 * be compared by the number of '/' characters that exist in the path.
			 */
			public int compare(Object obj1, Object obj2)
			{
				// Non-String values sort before Strings, and null values do too.
				if (obj1 == obj2)
				{
					return 0;
				}
				else if ((obj1 != null) && (obj1 instanceof String))
				{
					if ((obj2 != null) && (obj2 instanceof String))
					{
						return runCompare(((String)obj1), ((String)obj2));
					}
					else
					{
						return 1;
					}
				}
				else
				{
					return -1;
				}
			}
			// Ties in level return 0; Collections.sort is stable, so equal-depth paths keep their
			// input order.
			private int runCompare(String path1, String path2)
			{
				// ignore the last slash '/' when counting slashes in the path
				int numLevels1 = Strings.count(path1, 0, path1.length()-1, '/');
				int numLevels2 = Strings.count(path2, 0,  path2.length()-1, '/');

				if ( numLevels1 == numLevels2 )
				{
					return 0;
				}
				
				return ( numLevels1 < numLevels2 ? -1 : 1 );
			}
		};
		
		Collections.sort( folderPaths, levelSorter);
	}
	
}
