package com.wm.lang.ns;

/**
 * Only the child gets linked, through its parent field. This node keeps no list of children.
 */
public class RecordNode {
	NSName nsName;
	NSRecord record;
	RecordNode parent;
	
	/**
	 * Creates a root node. The parent stays null until setParent or addChild sets it.
	 */
	public RecordNode(NSName name, NSRecord record) {
		nsName=name;
		this.record=record;
	}
	
	public RecordNode(NSName name, NSRecord record, RecordNode parent) {
		nsName=name;
		this.record=record;
		this.parent=parent;
	}

	public RecordNode getParent() {
		return parent;
	}

	public void setParent(RecordNode parent) {
		this.parent = parent;
	}
	public void addChild(NSName name, NSRecord record) {
		RecordNode node=new RecordNode(name, record);
		node.setParent(this);
		
	}
	public void addChild(RecordNode node) {
		node.setParent(this);
		
	}
	public NSRecord getRecord() {
		return record;
	}
	
	public NSName getNsName() {
		return nsName;
	}
	
    /**
     * <p>
     * Check if this node is the root of a <code>RecordNode</code> hierarchy.
     * 
     * @return true if this node has no parent.
     */
    public boolean isRoot() {
        return null == parent;
    }
}
