package com.wm.lang.ns.search;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSType;

public class ResultBuilder {
	NSName nsName;
	String nodePackage;
	NSType type;
	boolean isPublishable;
	boolean isNotification;
	boolean isXmlRecord;
	boolean isJsonSchemaRecord;
	int lockStatus;


	public static ResultBuilder searchResult() {
		return new ResultBuilder();
	}
	
	/**
	 * The builder is passed whole, so values set afterwards do not change the result only if
	 * SearchResult copies them.
	 */
	public SearchResult build() {
		return new SearchResult(this);
	}
	
	public ResultBuilder setNodePackage(String nodePackage) {
		this.nodePackage = nodePackage;
		return this;
	}
	
	public ResultBuilder setType(NSType type) {
		this.type = type;
		return this;
	}
	
	public ResultBuilder setLockStatus(int lockStatus) {
		this.lockStatus = lockStatus;
		return this;
	}
	
	public ResultBuilder setNsName(NSName nsName) {
		this.nsName = nsName;
		return this;
	}
	/**
	 * Sets if the node is to be published or not
	 * @param b boolean
	 */
	public void setPublishable(boolean b) {
		this.isPublishable = b;
	}
	/**
	 * Sets if the node is of type Notification or not
	 * @param b boolean
	 */
	public void setNotification(boolean b) {
		this.isNotification = b;
		
	}

	/**
	 * Sets if the node is an xmlRecord
	 * @param b boolean
	 */
	public void setXmlRecord(boolean b) {
		this.isXmlRecord = b;
	}

	/**
	 * Sets if the node is a JSON Schema Record
	 * @param b boolean
	 */
	public void setJsonSchemaRecord(boolean b) {
		this.isJsonSchemaRecord = b;
	}
}
