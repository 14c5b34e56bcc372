package com.zallador.is.core.model;

import com.zallador.is.core.l10n.Messages;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Standard tree node.
 */

public class BaseTreeNode extends BaseModelElement implements IBaseDOMModel {

  private String name;
  /**
   * Equals the display name whenever no key is given at construction; setName does not update it.
   */
  private String lookupKey;
  private BaseTreeNode parent; // Pointer to the parent node.
  private boolean _isContainer;   // Is this a container node.
  private boolean _isReadOnly;    // Is this node read only.
  private boolean _isFixed;			  // Is this node fixed in terms of location.
  private boolean _isNew;         // Is this a new node.
  private boolean _allowPropertyChange;   // Allow property changes to this node.
  private boolean _isFinal;               // This node is not expaned - final - cannot drill down further.
  private boolean _isTreeReadOnly;        // Is the entire tree read-only...

  /**
   * Set by setContainer; a non-container gets an immutable empty list, so addChild on such a node
   * throws UnsupportedOperationException.
   */
  protected List<IBaseModel> children; // Child nodes.
  /**
   * This instance field hides the constant of the same name in IInnerModel; inside this class the
   * name refers to the field.
   */
  private boolean useInnerModel = false;  // Not all BaseTreeNode have to have the inner model.
										 //   So set this variable - false means you want
										 //   to return the object model instead of the inner
										 //   model.
  protected Object contextPath = null;

  /**
   * Constructor.
   * 
   * @param p_displayName
   *          The text displayed for the tree item.
   * @param p_key
   *          Lookup key; the display name is used when null.
   * @param p_parent
   *          Parent of this node.
   * @param isContainer
   *          Is this a container - does it have children
   * @param isReadOnly
   * 			    Is this a read only field.
   * @param isNew
   *            Is this a new field.
   * @param allowPropertyChange
   *            Are property changes allowed on this node.
   */
  public BaseTreeNode(final String p_displayName, final String p_key, final BaseTreeNode p_parent, 
		  boolean isContainer, boolean isReadOnly, boolean isNew, boolean allowPropertyChange) {
    super();
    name = p_displayName;
    lookupKey = p_key;
    if (p_key == null) {
        lookupKey = p_displayName;
    }
    parent = p_parent;
    // Runs in the constructor, so the children list exists before any addChild call.
    setContainer(isContainer);
    _isReadOnly = isReadOnly;
    _isNew = isNew;
    this._allowPropertyChange = allowPropertyChange;
  }

  @Override
  public boolean isContainer() {
	return _isContainer;
}

  /**
   * Replaces the children list each time, so toggling the container flag drops any existing
   * children.
   */
  protected void setContainer(boolean isContainer) {
    _isContainer = isContainer;
    if (_isContainer) {
        children = new ArrayList<>();
    } else {
        children = Collections.emptyList();
    }
}

  /**
   * @return lookup key string.
   */
  
  public String getLookupKey() {
	return lookupKey;
}

  /**
   * Gets the name.
   * 
   * @return String
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name.
   * 
   * @param p_name
   *          The name to set
   */
  public void setName(final String p_name) {
    this.name = p_name;
  }

  /**
   * Returns the path of this node; by default its name.
   * @return path to node.
   */
  public String getPath() {
	return name;
}

/**
   * Get the text that will be put in the clipboard.
   * @return text to be put in clipboard.
   */
  public String getClipboardText() {
	  return name;
  }

  /**
   * Determines whether the node is expanded in an outline.
   * @return boolean flag.
   */
  public boolean isExpanded() {
		// Always true here, since setExpanded keeps no state.
		return true;
	}

  /**
   * Sets whether the node is expanded in an outline; does nothing by default.
   * @param isExpanded flag
   */
  public void setExpanded(boolean isExpanded) {
	}

 /**
   * Retrieves the parent for this node, or null if this tree is the root of the
   * model.
   * 
   * @return Returns the parent.
   */
  public BaseTreeNode getParent() {
    return parent;
  }

    /**
     * Creates a new object and expects the model to initialize the object if
     * not overwritten. i.e. model will attempt to set values.
     * 
     * @return Object
     */
    public Object createModel(int position) {
      return null;
    }
     
  

  /**
   * Sets the parent for this node.
   * 
   * @param p_parent
   *          The parent to set.
   */
  public void setParent(final BaseTreeNode p_parent) {
    this.parent = p_parent;
  }
  
  /**
   * Does nothing in this class; the parent link is only changed through setParent.
   */
  @Override
public void setNewParent(BaseTreeNode p_parent, int childPos) {
      
  }

  /**
   * Returns the name with out any adornment.
   * @return Object name
   */
  public String getDisplayText() {
	return getName();
}

/**
   * Retrieves the root node in this node's ancestral chain.
   *
   * @return The root node.
   */
  public BaseTreeNode getRootNode() {
    BaseTreeNode rootNode = this;

    // Follows parent links until one is null; a cycle in the links would never end.
    while (rootNode.getParent() != null) {
	    rootNode = rootNode.getParent();
    }

    return rootNode;
  }

  /**
   * Each Object that can interface with a Document object can call these
   * methods. Simple getters and setters plus a method that reads the internal
   * object and updates the datafiled with updated data from the UI.
   */

  /**
   * Return data that can be used for manipulation between views.
   * 
   * @return Data of this object.
   */
  public Element getDOM() {
      return null;
  }

  /**
   * Not all Objects will have a document object extracted from the IS
   * Database.
   * Sometimes you need to be built up from the top down, sometimes from the
   * bottom up.
   * @param p_data
   *          Data of this object.
   */
  public void setDOM(Element p_data) {
  }

  /**
   * This method allows the object to create a set of data that is a document
   * representation. It should pick up all the values from its variables and
   * place them in a data buffer.
   * 
   * @return data object.
   */
  public Element toDOM(Document doc) {
	  return null;
  }

  /**
   * Add any attributes or comment to the element prior to children
   * being added.
   * @param e element to up dated
   * @param parent the parent node of <code>e</code> 
   */
  public void addAttributesAndComment(Element e,Node parent){    
  }
  /**
   * Reads the internal document and updates the data vars with values that are
   * found in the document.
   */
  public void fromDOM(Element p_data) {
  }
  
  /**
   * Insert a sub node to the current node.
   * @param p_node sub node to add
   * @return true if successful
   */
  public boolean addChild(IBaseModel p_node) {
	  return addChild(p_node, -1);
  }
  
  public boolean addChild(IBaseModel p_node, int position) {
	boolean succeed = true;
   
	// Only an index inside the current list inserts; negative values, size and above append. With
	// 3 children, position 1 inserts second, while 3 or 7 append at the end.
	if (position <= children.size() -1 && position >=0) {
		children.add(position, p_node);
	} else {
		succeed = children.add(p_node);
	}
   
    if (succeed)  {
    	// The parent is linked before createObject, so an override can already reach its new
    	// parent.
    	p_node.setParent(this);
    	Object ro = p_node.createObject();
        // The backing object is inserted only when createObject produced one, or when the node is
        // new, in which case its existing object is used.
        if (ro != null || p_node.isNew()) {
        	if (ro == null) {
        		ro = p_node.getObject();
        	}
        	// insertObjectAt gets the position as passed, not the index the child ended up at; for
        	// an append this can be -1.
        	succeed = insertObjectAt(ro, position);
        }
        // The child stays in the list and is tracked even if insertObjectAt reported failure; only
        // the return value shows it.
        trackIt(p_node);
    }
    // Pushes this node's tree read-only state down to every child, including the one just added.
    setTreeReadOnly(_isTreeReadOnly);
    return succeed;
}

  /**
   * Allow all child nodes to create respective objects.
   * This does nothing - children model should be
   * overwritten.
   * This should be called only by the object adding the child.
   * @return the right type of object.
   */
  public Object createObject() {
	  return null;
  }
  
  /**
   * Always reports success here, so in this class addChild fails only if the list add itself
   * fails.
   */
  @Override
public boolean insertObjectAt(Object child, int index) {
	  return true;
  }
  
  /**
   * Return the object representing this model.
   * @return object for model element.
   */
  public Object getObject(){
	  return null;
  }
  
  /**
   * Creates an Object from the IData node which represents the correct type of 
   * object for this document.
   * @param data - data object - represented in IData form
   * @return object that conforms to the actual object.
   */
  public Object createChildObject(IData data) {
	  return null;
  }
  
  /**
   * Retrieve the output string for table viewer.
   * 
   * @return output text display.
   */
  public String getModelText() {
    return Messages.BaseTreeNode_Element_Name;
  }

  /**
   * Obtain a node from the element represented by child.  Do a comparison and
   * return the position where it is found.
   * @param p_node child node we are looking for.
   * @return int position of node, -1 it does not exist
   */
  public int getIndexForChild(IBaseModel p_node) {
	// Matches by equals, whereas findPosition matches by identity.
	return children.indexOf(p_node);
  }

  /**
   * Returns the child at the given index.
   * @param index position of the child
   * @return the child, or null if the index is out of range.
   */
  public BaseTreeNode getChildAtIndex(int index) {
	  if (index >=0 && index < children.size()) {
		  // Throws ClassCastException if a child is not a BaseTreeNode.
		  return (BaseTreeNode) children.get(index);
	  }
	  
	  return null;
  }
  
  public void setChildren(List<IBaseModel> p_children) {
	  // The given list is used as is, not copied, and the container flag is left unchanged.
	  this.children = p_children;
  }
    
  /**
   * Remove the node if possible.  
   * @param p_child child node to remove
   * @return true if the child was removed.
   */
  public boolean removeChild(final IBaseModel p_child) {
	  boolean removed = children.remove(p_child);
	  if (removed) {
		  // Tracked before the parent link is cleared, so the tracker still sees the old parent.
		  trackIt(p_child);
		  p_child.setParent(null);
		  
}
    return removed;  
  }
  
  /**
   * Remove all the children from this node.  If successful, all objects will
   * return true.
   * @return boolean true, if successful for removing all, false otherwise.
   */
  public boolean removeAll() {
	// Tracks this node as a whole; the removed children are not tracked one by one and keep their
	// parent link.
	if (this instanceof IModelTracker) {
      ((IModelTracker) this).track(this, true);
	}
	// Removing the list from itself empties it; returns false when there were no children.
	return children.removeAll(children);
  }
  
  /**
   * Returns all the children of this node.
   * 
   * @return The children array.
   */
  public BaseTreeNode[] getChildren() {
    // Throws ArrayStoreException if any child is not a BaseTreeNode.
    return children.toArray(new BaseTreeNode[children.size()]);
  }
  
  /**
   * Return the objects children list.
   * The children list represents the current node.
   * @return children set for this object
   */
  public List<IBaseModel> getChildrenList() {
	// Live list: changes made through it skip parent linking, tracking and object insertion.
	return children;
  }
  
  /**
   * Determines whether this node has any children.
   * 
   * @return true if this node has children; false otherwise.
   */
  public boolean hasChildren() {
    return children.size() > 0;
  }

  /**
   * Looks up the direct child that carries the given name.
   * @param p_node name we are looking for
   * @return BaseTreeNode that matches, or null if none does
   */
  public BaseTreeNode getChild(String p_node) {
	BaseTreeNode treenode = null;
	  
	for(int i =0; i < children.size(); i++) {
		treenode = (BaseTreeNode)children.get(i);
		// A null name throws NullPointerException once there is a child; with duplicate names the
		// first match wins.
		if (p_node.equals(treenode.getName())) {
			break;
		}
		// Reset so that null is returned when the loop ends without a match.
		treenode = null;
	}
	return treenode;
  
  }
  
	/**
	 * Finds the position of the node in the model.
	 * @param node to find
	 * @return location of index or -1 if it could not 
	 * 		be found.
	 */
	public int findPosition(IBaseModel node ) {
		int position = -1;
	
		BaseTreeNode[] treeNode = getChildren();
	
	    for (int i = 0; i < treeNode.length; i++) {
	      // Identity comparison: an equal but distinct node is not found.
	      if (treeNode[i] == node) {
	        position = i;
	        break;
	      }
	    }
	    return position;
	}
  
  /**
   * 
   * @return count of all children in node.
   */
  public int count() {
	  return children.size();
  }

	/**
	 * Used as part of toDOM to add a childen's node to the parent XML element.
	 * This method should not have to be re-defined by concrete implementations unless
	 * they require more than default behavior.
	 * @param parentEl parent dom node to which the children
	 *            will be added.
	 * @param doc the DOM document - this method will create
	 *            Elements as necessary from the document.
	 */
	@Override
	public void addChildrenAsDom(Element parentEl, Document doc){
		IBaseDOMModel current;

		for (int i = 0; i < children.size(); i++) {

			// Every child must implement IBaseDOMModel or this cast fails.
			current = (IBaseDOMModel) children.get(i);

            Element outrec = current.toDOM(doc);
            // A child that yields no DOM is skipped together with its whole subtree.
            if (outrec != null ) {
            	// Attributes and comment are set before the children are added below this element.
            	current.addAttributesAndComment(outrec,parentEl);
            	
            	if (current.isContainer()){
            		// The subtree is built into outrec before outrec is appended to the parent.
            		current.addChildrenAsDom(outrec, doc);
            	}

                parentEl.appendChild(outrec);            	
                // force outrec onto current so subsequent accesses
                // always read dom directly from model.
                current.setDOM(outrec);
            }     
		}
		
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean supportsAdditionalCreationCommands() {
		return false;
	}
	
	/**
	 * @return the Read-Only state of the entry
	 */
	@Override
	public boolean isReadOnly() {
		return _isReadOnly;
	}

	/**
	 * Sets the read-only state of this node only.
	 * @param isReadOnly
	 */
	
	@Override
	public void setReadOnly(boolean isReadOnly) {
		setReadOnly(isReadOnly, false);
	}
	
	/**
	 * @param isReadOnly
	 * @param isDeep check all children under this node and set to parent if true otherwise just the node is updated.
	 */
	@Override
	public void setReadOnly(boolean isReadOnly, boolean isDeep) {
		_isReadOnly = isReadOnly;
		if (isDeep) {
			// In deep mode each child applies the same deep setting, so the whole subtree changes.
			if (children != null) {
				if (children.size() > 0) {
					for (int i = 0; i < children.size(); i++) {
						IBaseModel child = children.get(i);
						child.setReadOnly(isReadOnly, isDeep);
					}
				}
			}
		}
	}

	/**
	 * Is this entry a fixed entry which always appears in the list.
	 * @return true if fixed entry false otherwise
	 */
	@Override
	public boolean isFixed() {
		return _isFixed;
	}

	/**
	 * Set the element as a fixed entry which cannot be removed from the list.
	 * @param isFixed flag.
	 */
	@Override
	public void setFixed(boolean isFixed) {
		this._isFixed= isFixed;
	}

	/**
	 * Is this a new element.
	 * @return true if new element.
	 */
	@Override
	public boolean isNew() {
		return _isNew;
	}

	/**
	 * Set if this is a new element.
	 * @param isNew
	 */
	@Override
	public void setNew(boolean isNew) {
		this._isNew = isNew;
	}

	/**
	 * Whether the given property may be changed; by default the same as
	 * {@link #allowPropertyChange()}.
	 * @param key to specific property.
	 * @return true if the property may be changed, false otherwise.
	 */
	public boolean allowPropertyChange(String key) {
		return allowPropertyChange();
	}
	
	/**
	 * Whether property changes are allowed on this node.
	 * @return true if property changes are allowed, false otherwise.
	 */
	@Override
	public boolean allowPropertyChange() {
		return _allowPropertyChange;
	}
	
	@Override
	public void setAllowPropertyChange(boolean allow) {
		_allowPropertyChange = allow;
	}

	/**
	 * Is this element final, i.e. cannot be drilled down further.
	 * @return true if no children are allowed, false otherwise.
	 */
	@Override
	public boolean isFinal() {
		return _isFinal;
	}

	/**
	 * Set this if we allow children or not.
	 * @param isFinal set to true if no children allowed, false otherwise.
	 */
	@Override
	public void setFinal(boolean isFinal, List<String> aliasNames) {
		// aliasNames is not used here.
		_isFinal = isFinal;
	}

	/**
	 * Since so many of the legacy classes use the inner node as there return type it is beneficial
	 * to the interface between the model and viewers.
	 * @param useInnerModel to true if you want the inner node.
	 */
	@Override
	public void setUseInnerModel(boolean useInnerModel) {
		this.useInnerModel =useInnerModel;
	}

	/**
	 * @return true if you want to return the InnerModel.
	 */
	public boolean useInnerModel() {
		return useInnerModel;
	}

	/**
	 * The inner model can have a different object representation.  
	 * Most of the time this will actually be the node instead of something other than the node.
	 * So check the useInnerModel - if true return the inner object instead of the object model.
	 * @return Object represented by the useInnerModel boolean flag.
	 */
	@Override
	public Object getInnerModel() {
	    // With the flag set, callers get the context path, which is null unless the root overrides
	    // getContextPath(IInnerModel).
	    if (useInnerModel) {
	    	return getContextPath();
	    }
	    return this;
	}
	  /**
	   * @return the current context path of the object .
	   */
	  public Object getContextPath() {
		// Computed once from the root and cached; a null result is not cached, so the lookup
		// repeats on every call. setParent does not clear the cache.
		if (contextPath == null) {
			BaseTreeNode tree = getRootNode();
			contextPath = tree.getContextPath(this);
		}
		return contextPath;
	  }
	  
	 /**
	  * Need to flag the path for the current object.
	  * @param path
	  */
	 public void setContextPath(Object path) {
		contextPath = path;
	 } 

	 /**
	  * A method to allow each node to define it's Context Path
	  * Base does not have a context path.
	  * @param node that we need context path for
	  * @return context path for node, Base node returns null since
	  *        it does not support a context path.
	  */
	 public Object getContextPath(IInnerModel node) {
		return null;
	  }
	 
	 /**
	  * Track the current node via an optional tracking model and tree format structure.
	  * @param model that we will track.
	  */
	 private void trackIt(IBaseModel model) {
		 // Final nodes are never tracked.
		 if (model.isFinal()) {
				return;
		 }
		 // Only a model that itself implements IModelTracker records the call.
		 if (model instanceof IModelTracker) {
			 ((IModelTracker)model).trackNode(model);
		 }
	 }
	 
	  @Override
	public boolean requiresConversionForPaste() {
		return false;
	  }
	  
	  @Override
	public IBaseModel convertForPaste(IBaseModel parentModel) {
	     return null;
	  }

	  /**
	   * Is the overall tree read-only or not, the individual node are not read only but the tree is read-only.
	   * - this lets you know the tree is read-only.
	   * @return true if tree is read-only.
	   */
	public boolean isTreeReadOnly() {
		return _isTreeReadOnly;
	}

	/**
	 * Sets the tree read-only state on this node and all its descendants.
	 * @param isTreeReadOnly
	 */
	public void setTreeReadOnly(boolean isTreeReadOnly) {
		_isTreeReadOnly = isTreeReadOnly;
		// Recurses through getChildren, so every descendant must be a BaseTreeNode.
		BaseTreeNode[] bnodes = getChildren();
		for (int i =0; i < bnodes.length; i++) {
			BaseTreeNode baseTreeNode = bnodes[i];
			baseTreeNode.setTreeReadOnly(isTreeReadOnly);
		}
	}

	@Override
	public Object getUpdatedObject() {
		return getObject();
	}
}
