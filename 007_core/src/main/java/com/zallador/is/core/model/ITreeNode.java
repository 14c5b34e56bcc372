package com.zallador.is.core.model;

/**
 * getChildren may be sorted or filtered, while getActualChildren gives the unmodified list;
 * getName must never return null, since find operations rely on it.
 */
public interface ITreeNode extends Comparable<ITreeNode> {

  /**
   * Retrieves the parent for this node, or null if this node is the root of the
   * tree.
   *
   * @return	The parent, or null if none exists.
   */
  public ITreeNode getParent();

  /**
   * Determines whether this node has any children.
   *
   * @return	true if this node has children; false otherwise.
   */
  public boolean hasChildren();
  
  /**
   * Calculate how many children are there.
   * 
   * @return number of children from this node.
   */
  public int getSize();

  /**
   * Returns all the children of this node.
   *
   * @return	The children array.
   */
  public ITreeNode[] getChildren();

  /**
   * Returns all the actual children of this node.  The Actual Children declaration suggests
   * this is the actual list of children i.e. it has not been modified like sorted/deleted etc. .
   * @return	The children array.
   */
  public ITreeNode[] getActualChildren();

  /**
   * Gets the name of this node.  The name is used for display and in find operations.
   *
   * @return	The name, never null.
   */
  public String getName();

}
