/*
 * Abstract REST descriptor node holding general info, application info, a map of REST definitions
 * keyed by namespace name, and an optional legacy-structure flag. getAsData adds these to the base
 * class's IData under fixed keys, and setFromData reads them back, using default info objects when
 * a section is absent. It also manages tags in the inherited restTags map, which is created lazily
 * as a LinkedHashMap so that insertion order is kept.
 */
package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.rsd.BaseRestDescriptor;
import com.wm.lang.ns.rsd.RESTApplicationInfo;
import com.wm.lang.ns.rsd.RESTDefinition;
import com.wm.lang.ns.rsd.RESTGeneralInfo;
import com.wm.lang.ns.rsd.RestTag;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents the REST descriptor for processing the request.
 * REST descriptor service document will contain General Information,
 * Application Configuration Information, and one or more REST definitions.
 *
 * @see Namespace
 **/
abstract public class RESTDescriptor extends BaseRestDescriptor {

	public static final String KEY_GENERAL_INFO = "generalInfo";
	public static final String KEY_APP_INFO = "appInfo";
	public static final String KEY_REST_DEFINITIONS = "restDefinitions";
	public static final String KEY_LEGACY_STRUCTURE = "legacyStructure";

	protected Map<String, RESTDefinition> restDefinitions;

	protected RESTGeneralInfo generalInfo;
	protected RESTApplicationInfo appInfo;
	protected Boolean legacyStructure;

	protected RESTDescriptor(Namespace ns, IData values) {
		super(ns, values);
	}

	public RESTGeneralInfo getGeneralInfo() {
		return generalInfo;
	}

	public void setGeneralInfo(RESTGeneralInfo generalInfo) {
		this.generalInfo = generalInfo;
	}

	public RESTApplicationInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(RESTApplicationInfo appInfo) {
		this.appInfo = appInfo;
	}

	public Map<String, RESTDefinition> getRESTDefinitions() {
		return restDefinitions;
	}

	public void setRESTDefinitions(Map<String, RESTDefinition> restDefinitions) {
		this.restDefinitions = restDefinitions;
	}

	public void addRESTDefinition(RESTDefinition restDefinition) {
		// Requires restDefinitions to be non-null, as set by setFromData or setRESTDefinitions; a
		// definition with an existing nsName replaces the old entry.
		restDefinitions.put(restDefinition.getNsName(), restDefinition);
	}

	protected RESTDefinition getRESTDefinition(String nsName) {
		return restDefinitions.get(nsName);
	}
	
	@Override
	public IData getAsData() {
		IData retval = super.getAsData();
		IDataCursor ic = retval.getCursor();
		
		// generalInfo, appInfo and legacyStructure are written only when non-null, while the REST
		// definitions entry is always written.
		if(generalInfo!=null) {
			ic.insertAfter(KEY_GENERAL_INFO, generalInfo.getIData());
		}
		
		if(appInfo!=null) {
			ic.insertAfter(KEY_APP_INFO, appInfo.getIData());
		}
		
		ic.insertAfter(KEY_REST_DEFINITIONS, RESTDefinition.createIData(restDefinitions));

		if(legacyStructure!=null) {
			ic.insertAfter(KEY_LEGACY_STRUCTURE, legacyStructure);
		}

		// Releases the cursor once all keys are inserted.
		ic.destroy();
		
		return retval;
	}
	
	@Override
	public void setFromData(IData iData) {
		// Null input leaves every field, including the base class state, unchanged.
		if ( iData == null ) {
			return;
		}
		
		super.setFromData(iData);
		IDataMap dataMap = new IDataMap(iData);
		// reading general info
		IData generalInfoIData = dataMap.getAsIData(KEY_GENERAL_INFO);
		// reading application info
		IData appInfoIData = dataMap.getAsIData(KEY_APP_INFO);
		// reading Rest definitions
		IData restDefinitionsIData = dataMap.getAsIData(KEY_REST_DEFINITIONS);
		
		
		// Absent sections get default objects, so after setFromData neither generalInfo nor
		// appInfo is null.
		if (generalInfoIData != null) {
			generalInfo = new RESTGeneralInfo(generalInfoIData);
		} else { //instantiate a default RESTGeneralInfo object
			generalInfo = new RESTGeneralInfo();
		}
		
		if (appInfoIData != null) {
			appInfo = new RESTApplicationInfo(appInfoIData);
		} else { // instantiate a default RESTApplicationInfo object
			appInfo = new RESTApplicationInfo();
		}
		
		restDefinitions = RESTDefinition.createRESTDefinitions(restDefinitionsIData);

		Object legacyStructureObj = dataMap.get(KEY_LEGACY_STRUCTURE);

		// An absent key keeps the current value; a present value must be a Boolean, or the cast
		// throws ClassCastException.
		if(legacyStructureObj != null) {
			legacyStructure = ((Boolean) legacyStructureObj).booleanValue();
		}
	}

	public void addRestTag(RestTag restTag) {
		if(restTags == null) {
			restTags = new LinkedHashMap<>();
		}
		// Adding a duplicate name throws an exception, while updateRestTag below silently ignores
		// names that are not already present.
		if (restTags.containsKey(restTag.getName())) {
			throw new IllegalArgumentException("The Tag name that you have provided already exists.");
		}

		restTags.put(restTag.getName(), restTag);
	}

	public void updateRestTag(RestTag restTag) {
		if(restTags != null && restTags.containsKey(restTag.getName())) {
			restTags.put(restTag.getName(), restTag);
		}
	}

	public void removeRestTag(String tagName) {
		if(restTags != null ) {
			restTags.remove(tagName);
		}
	}

	public RestTag getTagByName(String name) {
		if(restTags != null ) {
			return restTags.get(name);
		}
		return null;
	}

	public Boolean getLegacyStructure() {
		return legacyStructure;
	}

	/**
	 * This is the only setter for legacyStructure.
	 */
	public void setPreRefresh(Boolean legacyStructure) {
		this.legacyStructure = legacyStructure;
	}

}
