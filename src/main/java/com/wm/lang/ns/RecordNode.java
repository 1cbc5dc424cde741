/*
 * Tree node pairing an NSName with its NSRecord; it holds only an upward parent link, and a node
 * whose parent is null counts as a root.
 */
package com.wm.lang.ns;

public class RecordNode{
	
	NSName nsName;
	NSRecord record;
	RecordNode parent;
	
	public RecordNode(NSName nsName, NSRecord record){
		this.nsName = nsName;
		this.record = record;
	}
	
	public RecordNode(NSName nsName, NSRecord record, RecordNode parent){
		this.nsName = nsName;
		this.record = record;
		this.parent = parent;
	}
	
	public RecordNode getParent() {
		return parent;
	}

	public void setParent(RecordNode parent) {
		this.parent = parent;
	}

	public void addChild(NSName nsName, NSRecord record){
		RecordNode child = new RecordNode(nsName, record);
		child.setParent(this);
	}
	
	/**
	 * Only the child's parent link is set; this node keeps no list of its children.
	 */
	public void addChild(RecordNode child){
		child.setParent(this);
	}
	
	public NSRecord getRecord(){
		return this.record;
	}
	
	public NSName getNsName() {
		return nsName;
	}
	
	public boolean isRoot(){
		return this.parent == null;
	}
}
