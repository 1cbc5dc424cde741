/*
 * Describes one node matched by a search: its name, package, type, lock status and publishing and
 * record flags, plus the Items locating each match inside it and Info messages about it. Instances
 * come from a ResultBuilder, from an IData map, or from the package-private no-arg constructor,
 * and items are then appended through addResult. getIData writes under the same keys the IData
 * constructor reads.
 */
package com.wm.lang.ns.search;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.coder.IDataCodable;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class SearchResult implements IDataCodable {

	private NSName nsName; // Package and NS Node information
	private String nodePackage;
	private NSType type;
	private Integer lockStatus;
	private boolean isPublishable;
	private boolean isNotification;
	private boolean isXmlRecord;
	private boolean isJsonSchemaRecord;
	/**
	 * Both collections are LinkedHashSets, so insertion order is kept and an Item or Info equal to
	 * one already held is dropped.
	 */
	private Collection<Item> items; // Locations information
	private Collection<Info> infos;

	SearchResult() {
		this.items = new LinkedHashSet<Item>();
		this.infos = new LinkedHashSet<Info>();
	}

	/**
	 * Copies only the builder's scalar fields; items and infos start empty from this() and are
	 * added afterwards.
	 */
	SearchResult(ResultBuilder resultBuilder) {
		this();
		this.nsName = resultBuilder.nsName;
		this.nodePackage = resultBuilder.nodePackage;
		this.type = resultBuilder.type;
		this.lockStatus = resultBuilder.lockStatus;
		this.isNotification = resultBuilder.isNotification;
		this.isPublishable = resultBuilder.isPublishable;
		this.isXmlRecord = resultBuilder.isXmlRecord;
		this.isJsonSchemaRecord = resultBuilder.isJsonSchemaRecord;
	}

	public SearchResult(Namespace ns, IData data)
	{
		this();
		String nsName = IDataUtil.getString(data.getCursor(), "nodeName");
		this.nsName = NSName.create(nsName);
		this.nodePackage = IDataUtil.getString(data.getCursor(), "nodePackage");
		// A fresh NSType is the fallback, replaced only when "type" holds an NSType object, so a
		// missing or string value keeps the default.
		this.type = NSType.create();
		Object typeObj = IDataUtil.get(data.getCursor(), "type");
		if(typeObj instanceof NSType)
		{
			this.type = (NSType) typeObj;
		}

		// An absent lockStatus becomes 0.
		this.lockStatus = IDataUtil.getInt(data.getCursor(), "lockStatus", 0);
		// parseBoolean yields true only for "true" in any case; a missing key gives null and so
		// false, matching the strings getIData writes.
		this.isPublishable = Boolean.parseBoolean(IDataUtil.getString(data.getCursor(), "isPub"));
		this.isNotification = Boolean.parseBoolean(IDataUtil.getString(data.getCursor(), "isNotification"));
		this.isXmlRecord = Boolean.parseBoolean(IDataUtil.getString(data.getCursor(), "isXmlRecord"));
		this.isJsonSchemaRecord = Boolean.parseBoolean(IDataUtil.getString(data.getCursor(), "isJsonSchemaRecord"));
		IData[] infoIDataArray = IDataUtil.getIDataArray(data.getCursor(), "info");
		// Result-level info is optional; each entry's "code" is mapped through
		// InfoCode.getInfoCode and paired with its "message".
		if(infoIDataArray != null) {
			for (int i = 0; i < infoIDataArray.length; i++) {
				addInfo(new Info(Info.InfoCode.getInfoCode(IDataUtil.getString(infoIDataArray[i].getCursor(), "code")),IDataUtil.getString(infoIDataArray[i].getCursor(), "message")));
			}
		}

		IData[] itemIDataArray = IDataUtil.getIDataArray(data.getCursor(), "items");
		for(IData itemData : itemIDataArray)
		{
			String itemPath = IDataUtil.getString(itemData.getCursor(), "itemPath");
			String locationTypeStr = IDataUtil.getString(itemData.getCursor(), "itemLocation");
			IData[] itemInfo = IDataUtil.getIDataArray(itemData.getCursor(), "info");

			// The location name picks a LocationType subclass by exact, case-sensitive match, e.g.
			// "Output" gives an Output; any other string leaves locationType null and the Item is
			// built with it.
			LocationType locationType = null;
			if(locationTypeStr.equals("FlowBody"))
			{
				locationType = new FlowBody();
			}
			else if(locationTypeStr.equals("DocBody"))
			{
				locationType = new DocBody();
			}
			else if(locationTypeStr.equals("Input"))
			{
				locationType = new Input();
			}
			else if(locationTypeStr.equals("Output"))
			{
				locationType = new Output();
			}
			else if(locationTypeStr.equals("TriggerBody"))
			{
				locationType = new TriggerBody();
			}
			else if(locationTypeStr.equals("Root"))
			{
				locationType = new Root();
			}

			Item item = new Item(locationType,itemPath);
			// Per-item info is optional in the same way as the result-level list.
			if(itemInfo != null) {
				for (int i = 0; i < itemInfo.length; i++) {

					item.addItemInfo(new Info(Info.InfoCode.getInfoCode(IDataUtil.getString(itemInfo[i].getCursor(), "code")),IDataUtil.getString(itemInfo[i].getCursor(), "message")));
				}
			}
			addResult(item);
		}
	}

	public void addResult(Item item) {
		// A null item is ignored.
		if (item != null) {
			this.items.add(item);
		}
	}

	public void addInfo(Info info) {
		infos.add(info);
	}

	public Collection<Info> getInfos() {
		return infos;
	}

	public void addResult(Collection<Item> items) {
		this.items.addAll(items);
	}

	public Collection<Item> getItems() {
		return this.items;
	}

	/**
	 * True once at least one distinct Item has been added.
	 */
	public boolean hasResults() {
		return !this.items.isEmpty();
	}

	/**
	 * Unboxes the Integer field.
	 */
	public int getLockStatus() {
		return this.lockStatus;
	}

	public void setLockStatus(Integer lockStatus) {
		this.lockStatus = lockStatus;
	}

	@Override
	public void setIData(IData idata) {
	}
	
	@Override
	public IData getIData() {
		IData iData = IDataFactory.create();
		IDataUtil.put(iData.getCursor(), "nodeName", this.nsName);
		IDataUtil.put(iData.getCursor(), "nodePackage", this.nodePackage);
		IDataUtil.put(iData.getCursor(), "type", this.type);
		// Flags are stored as "true"/"false" strings, the form the IData constructor parses back.
		IDataUtil.put(iData.getCursor(), "isPub", String.valueOf(this.isPublishable));
		IDataUtil.put(iData.getCursor(), "isNotification", String.valueOf(this.isNotification));

		IDataUtil.put(iData.getCursor(), "isXmlRecord", String.valueOf(isXmlRecord));
		IDataUtil.put(iData.getCursor(), "isJsonSchemaRecord", String.valueOf(this.isJsonSchemaRecord));
		IDataUtil.put(iData.getCursor(), "lockStatus", this.lockStatus);

		// Infos are written under "info" and read back by the constructor.
		IDataUtil.put(iData.getCursor(), "info", SearchUtil.toIData(this.infos));

		// Add the Item's IData representation
		IData[] itemIDataArray = new IData[this.items.size()];

		// Items are written in set order into an array sized to the set, so count ends equal to
		// items.size().
		Iterator<Item> itemIterator = this.items.iterator();
		int count = 0;
		Item item;
		IData itemData;
		
		while (itemIterator.hasNext()) {
			item = itemIterator.next();
			itemData = SearchUtil.toIData(item);
			itemIDataArray[count++] = itemData;
		}

		IDataUtil.put(iData.getCursor(), "items", itemIDataArray);
		
		return iData;
	}

	public NSName getNSName() {
		return nsName;
	}

	public String getNodePackage() {
		return nodePackage;
	}

	public NSType getType() {
		return type;
	}

	public boolean isPublishable() {
		return isPublishable;
	}

	public void setPublishable(boolean publishable) {
		isPublishable = publishable;
	}

	public boolean isNotification() {
		return isNotification;
	}

	public void setNotification(boolean notification) {
		isNotification = notification;
	}
	
	public boolean isXmlRecord() {
		return isXmlRecord;
	}

	public void setXmlRecord(boolean xmlRecord) {
		isXmlRecord = xmlRecord;
	}
	

	public boolean isJsonSchemaRecord() {
		return isJsonSchemaRecord;
	}

	public void setJsonSchemaRecord(boolean jsonSchemaRecord) {
		isJsonSchemaRecord = jsonSchemaRecord;
	}
}
