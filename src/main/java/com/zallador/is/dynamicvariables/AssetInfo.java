/*
 * Holds one asset's file path, filter, package flag and type, read from and written to an IData
 * under the key constants below, with identity taken from the name alone. setIData fills the
 * fields from the data's keys, which never set the name, and getIData writes them back under the
 * same keys, so the output of one can be read by the other.
 */
package com.zallador.is.dynamicvariables;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * JavaBean to hold asset info
 */
public class AssetInfo implements IDataCodable, Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These keys serve both setIData and getIData, so changing one changes both directions at
	 * once.
	 */
	public static final String ASSET_NAME_PARAM = "name";
	public static final String FILE_PATH_PARAM = "filePath";
	public static final String IS_PACKAGE_PARAM = "package";
	public static final String FILTER_PARAM = "filter";
	public static final String TYPE_PARAM = "type";
	
	private String name;
	private String filePath;
	private boolean isPackage;
	private String filter;
	private String type;
	
	private List<String> assetPaths;

	public AssetInfo(String name, IData data) {
		setName(name);
		assetPaths = new ArrayList<String>();
		setIData(data);
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public boolean isPackage() {
		return isPackage;
	}
	public void setPackage(boolean isPackage) {
		this.isPackage = isPackage;
	}

	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	public void setIData(IData idata) {
		IDataCursor cursor = idata.getCursor();

		// Keys other than the four constants are ignored; values are read through toString, and
		// package becomes true only for the text true in any case.
		while (cursor.next()) {
			String key = cursor.getKey();
			
			if (key.equals(FILE_PATH_PARAM)) {
				setFilePath(cursor.getValue().toString());
			} else if (key.equals(FILTER_PARAM)) {
				setFilter(cursor.getValue().toString());
			} else if (key.equals(IS_PACKAGE_PARAM)) {
				setPackage(Boolean.parseBoolean(cursor.getValue().toString()));
			} else if (key.equals(TYPE_PARAM)) {
				setType(cursor.getValue().toString());
			} 
		}
		
		cursor.destroy();
	}

	/**
	 * Check if asset path exists in the list of asset paths. 
	 * @param assetPath Asset path to check.
	 * @return Boolean depending on if asset path exists or not.
	 */
	public boolean hasAssetPath(String assetPath) {
		return assetPaths.contains(assetPath);
	}
	
	@Override
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		
		cursor.setKey(name);
		cursor.insertAfter(FILE_PATH_PARAM, filePath);	
		// A null or blank filter is left out while path and type are always written, so reading
		// the result back leaves filter unset.
		if (filter != null && filter.trim().length() > 0) {
			cursor.insertAfter(FILTER_PARAM, filter);
		}
		// The flag is stored as the text true or false, matching the parseBoolean read in
		// setIData.
		cursor.insertAfter(IS_PACKAGE_PARAM, Boolean.toString(isPackage));
		cursor.insertAfter(TYPE_PARAM, type);	
		cursor.destroy();
		
		return data;
	}

	@Override
	public int hashCode() {
		// Equality and hash use only the name, so two assets with the same name but different
		// paths count as one in sets and maps.
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AssetInfo) {
			AssetInfo bean = (AssetInfo) obj;
			return name.equals(bean.name);
		}
		
		return false;
	}
	
	public void printString() {
		System.out.println("*********************************************");
		System.out.println("Dynamicvariables AssetInfo ");
		System.out.println("Name: " + this.name);
		System.out.println("Filepath: " + this.filePath);
		System.out.println("Filter: " + this.filter);
		System.out.println("Package: " + this.isPackage);
		System.out.println("Type: " + this.type);
		System.out.println("Asset Paths: ");
		for (String path : this.assetPaths) {
			System.out.println(path);
		}
		System.out.println("*********************************************");
	}
	
}
