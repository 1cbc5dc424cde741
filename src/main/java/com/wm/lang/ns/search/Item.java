package com.wm.lang.ns.search;

import java.util.Collection;
import java.util.LinkedHashSet;

public class Item {

	private String path;
	private LocationType type;
	private Collection<Info> infos;

	public Item(LocationType itemType, String itemPath) {
		path = itemPath;
		type = itemType;
		infos = new LinkedHashSet<>();
	}

	public String getPath() {
		return path;
	}

	public LocationType getType() {
		return type;
	}

	/**
	 * Returns the live set, so changes to it alter this item.
	 */
	public Collection<Info> getInfo() {
		return infos;
	}

	public void addItemInfo(Info info) {
		infos.add(info);
	}

	public String toString() {
		return type + ":" + path;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Item item = (Item) o;

		if (!path.equals(item.path)) return false;
		// Types are compared by their string form, so two distinct instances with the same name,
		// such as "Input", are equal. A null type equals only another null type, as in hashCode.
		if (type == null || item.type == null) return type == item.type;
		return type.toString().equals(item.type.toString());

	}

	@Override
	public int hashCode() {
		int result = path.hashCode();
		result = type == null ? 31 * result : 31 * result + type.toString().hashCode();
		return result;
	}
}
