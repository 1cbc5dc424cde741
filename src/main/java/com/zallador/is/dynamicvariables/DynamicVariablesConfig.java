/*
 * Gathers one configuration file's records and the settings describing its layout: array, IData
 * and search flags with their keys, a password handle key and a template file name. Records sit in
 * a map keyed by each record's own value and created on first add; callers fill it through the
 * setters and adders and read it back through the getters.
 */
package com.zallador.is.dynamicvariables;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * JavaBean class for configuration so all info can be retrieved for one configuration.
 */
public class DynamicVariablesConfig {
	private File configFile;
	
	private Map<String, DynamicVariablesRecord> dynamicVariablesRecords;
	
	// Indicator for config file type, if the record is IData or not
	private boolean isArray = false;
	private boolean isIData = false;
	private boolean isSearchIData = false;

	private String searchKey;

	private String arrayKey;
	private String recordKey;
	private String passwordHandleKey;
	
	private String templateFileName;
	
	public DynamicVariablesConfig(File configFile) {
		this.configFile = configFile;
	}

	public File getConfigFile() {
		return configFile;
	}

	public void setConfigFile(File configFile) {
		this.configFile = configFile;
	}

	public Map<String, DynamicVariablesRecord> getDynamicVariablesRecords() {
		return dynamicVariablesRecords;
	}

	public void setDynamicVariablesRecords(Map<String, DynamicVariablesRecord> dynamicVariablesRecords) {
		// The given map is stored as is, so later changes by the caller show here and the other
		// way round.
		this.dynamicVariablesRecords = dynamicVariablesRecords;
	}
	
	/**
	 * Add record to map, keyed by its record value
	 */
	public void addDynamicVariablesRecord(DynamicVariablesRecord record) {
		// Created lazily, so getDynamicVariablesRecords returns null until a record is added or a
		// map is set.
		if (this.dynamicVariablesRecords == null) {
			this.dynamicVariablesRecords = new HashMap<String, DynamicVariablesRecord>();
		}

		// A record whose value matches an existing key replaces the earlier one.
		this.dynamicVariablesRecords.put(record.getRecordValue(), record);
	}
	
	public DynamicVariablesRecord getDynamicVariablesRecord(String key) {
		// Returns null both for an unknown key and before any record exists.
		if (this.dynamicVariablesRecords == null) {
			return null;
		}
		return this.dynamicVariablesRecords.get(key);
	}

	public boolean isArray() {
		return isArray;
	}

	public void setArray(boolean isArray) {
		this.isArray = isArray;
	}

	public boolean isIData() {
		return isIData;
	}

	public void setIData(boolean isIData) {
		this.isIData = isIData;
	}

	public String getArrayKey() {
		return arrayKey;
	}

	public void setArrayKey(String arrayKey) {
		this.arrayKey = arrayKey;
	}

	public String getRecordKey() {
		return recordKey;
	}

	public void setRecordKey(String recordKey) {
		this.recordKey = recordKey;
	}

	public boolean isSearchIData() {
		return isSearchIData;
	}

	public void setSearchIData(boolean isSearchIData) {
		this.isSearchIData = isSearchIData;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getPasswordHandleKey() {
		return passwordHandleKey;
	}

	public void setPasswordHandleKey(String passwordHandleKey) {
		this.passwordHandleKey = passwordHandleKey;
	}

	public String getTemplateFileName() {
		return templateFileName;
	}

	public void setTemplateFileName(String templateFileName) {
		this.templateFileName = templateFileName;
	}
}
