package com.ralnoro.metadata.promotion;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node for one metadata folder or object. Only folder nodes and the root hold a child list,
 * so other nodes return a null child list and a child count of zero.
 */
public class MetadataNode implements MetadataNodeInterface
{
	protected MetadataNodeInterface _parentNode;
	protected PromotionItemInterface _promotionItem;
	protected String _publicType;
	protected String _name;
	protected boolean _isRoot = false;
	protected String[] _rootNodePath;
	protected List _children;	
	
	/**
	 * The constructor for a root node of the tree that is not attached to actual
	 * BIP metadata.
	 * It should only be used for the root named "SAS Folders".
	 * 
	 * @param name the root node name (i.e. "SAS Folders").
	 * @param path the root path.
	 */
	public MetadataNode(String name, String[] path)
	{
		_name = name;
		_publicType = "Folder";
		_rootNodePath = path;
		_isRoot = true;
		// The root always gets a child list, whatever type it reports.
		_children = new ArrayList();
	}

	/**
	 * Constructor.
	 * 
	 * @param name the name to assign to this node.
	 * @param publicType the "public" type of this node.
	 */
	public MetadataNode(String name, String publicType, String id)
	{
		_name = name;
		_publicType = publicType;
		// Non-folder nodes keep a null child list, so getChildren returns null for them.
		if(isFolder() == true)
		{
			_children = new ArrayList();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MetadataNodeInterface#addChild(com.ralnoro.metadata.promotion.MetadataNodeInterface)
	 */
	public void addChild(MetadataNodeInterface childNode)
	{
		// A child is added only once, and only if it carries a promotion item; others are dropped
		// without notice. The cast means every child must be a MetadataNode.
		if((isFolder() == true || _isRoot == true) && _children.contains(childNode) == false
			&& childNode.getPromotionItem() != null)
		{
			((MetadataNode)childNode).setParentNode(this);
			_children.add(childNode);
		}
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MetadataNodeInterface#removeChild(com.ralnoro.metadata.promotion.MetadataNodeInterface)
	 */
	public void removeChild(MetadataNodeInterface childNode)
	{
		if(_children != null)
		{
			// Children are matched by object ID, not by reference, and only the first match is
			// removed.
			Object[] children = _children.toArray();
			int len = children.length;
			
			for(int i = 0; i < len; i++)
			{
				MetadataNodeInterface child = (MetadataNodeInterface)children[i];
				if(child.getObjectID().equals(childNode.getObjectID()) == true)
				{
					_children.remove(i);
					return;
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MetadataNodeInterface#getChildCount()
	 */
	public int getChildCount()
	{
		return _children == null ? 0 : _children.size();
	}
	
	public List getChildren()
	{
		return _children;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MetadataNodeInterface#getName()
	 */
	public String getName()
	{
		return _name;
	}
	
	
	public String getObjectID()
	{
		return _promotionItem == null ? null : _promotionItem.getID();
	}
	
	
	public MetadataNodeInterface getParent()
	{
		return _parentNode;
	}
	
	
	public String[] getPath()
	{
		if(_isRoot == true)
		{
			return _rootNodePath;
		}
		
		// A non-root node with no parent has an empty path, so its absolute path is just its own
		// name.
		return _parentNode == null ? new String[0] : _parentNode.getAbsolutePath();
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MetadataNodeInterface#getAbsolutePath()
	 */
	public String[] getAbsolutePath()
	{
		String[] path = getPath();
		// Example: a path of {"SAS Folders", "a"} for node "b" gives {"SAS Folders", "a", "b"}.
		String[] objectPath = new String[path.length + 1];
		System.arraycopy(path, 0, objectPath, 0, path.length);
		objectPath[path.length] = _name;		
		return objectPath;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.metadata.promotion.MetadataNodeInterface#getLevel()
	 */
	public int getLevel()
	{
		String[] path = getPath();
		// The level is the length of getPath, so a node directly under a root with an empty root
		// path is at level 1.
		return path.length;
	}
	
	public PromotionItemInterface getPromotionItem()
	{
		return _promotionItem;
	}
	
	
	public String getType()
	{
		// The type comes from the promotion item, not from _publicType, so a node without an item
		// has a null type.
		return _promotionItem == null ? null :
			_promotionItem.getTypeInterface().getPublicType();
	}
	
	
	public boolean isSASFoldersRoot()
	{
		return _isRoot && MetadataTreeInterface.SAS_FOLDERS_ROOT.
			equalsIgnoreCase(_name);
	}
	
	
	public boolean isBeingPromoted()
	{
		return _promotionItem != null;
	}
	
	
	public boolean isFolder()
	{
		return "Folder".equalsIgnoreCase(_publicType);
	}
	
	
	public boolean isLeaf()
	{
		if(isFolder() == true)
		{
			// A folder with no child list is not a leaf; a folder with an empty list is.
			return _children == null ? false : _children.size() == 0;
		}
		
		return true;		
	}
	
	protected void setParentNode(MetadataNodeInterface parentNode)
	{
		_parentNode = parentNode;
	}
	
	 
	public String toString()
	{
		//If this is the root node, use the SAS-style path notation.
		if(isSASFoldersRoot() == true)
		{
			return "/";
		}
		
		//If this node was created from a metadata object, use the PromotionItem
		//toString method.
		return _promotionItem == null ? BIPTreeUtil.pathToString(_rootNodePath, _name)
			: _promotionItem.toString();
	}
}
