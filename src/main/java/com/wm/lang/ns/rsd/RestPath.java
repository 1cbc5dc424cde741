package com.wm.lang.ns.rsd;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Groups the REST resources that share one path, kept in insertion order.
 */
public class RestPath implements IDataCodable, Serializable, Cloneable{

	private static final long serialVersionUID = 1L;
	
	private Collection<RESTResource> restResources = new LinkedList<RESTResource>();
	
	public Collection<RESTResource> getRestResources() {
		return restResources;
	}

	public void setRestResources(List<RESTResource> restResources) {
		this.restResources = restResources;
	}
	
	/**
	 * Interface method for setting fields value from IData; does nothing.
	 * @param idata The IData from which the fields value to be set
	 */
	@Override
	public void setIData(IData idata) {
	}
	
	/**
	 * Interface method for getting fields value in IData object; always returns null.
	 */
	@Override
	public IData getIData() {
		return null;
	}
	
	/**
	 * Returns any single resource, or null when there are none; with several resources, which one
	 * is not fixed.
	 */
	public RESTResource getRestResource(){
		if(restResources != null && !restResources.isEmpty()) {
			Optional<RESTResource> optional = restResources.stream().findAny();
			if(optional.isPresent()) {
				return optional.get();
			}
		}
		return null;
	}
	
	/**
	 * Add one REST resource specific to this path
	 * @param restResource The RESTResource to add to resource path
	 */
	public void addRestResource(RESTResource restResource) {
		restResources.add(restResource);
	}

	/**
	 * Builds the Map of Paths and its corresponding list of RESTResource 
	 * entity from its IData representation.
	 * 
	 * <pre>
	 * Sample implementation: 
	 * IData restResourcesIData = // object holding the RESTResource entries
	 * 		if (restResourcesIData != null) {
	 * 			Map<String, RestPath> restPaths = RestPath.createRestPath(restResourcesIData);
	 * 		}
	 * </pre>
	 *
	 * @param restResourcesIData The IData representation of the RESTResource
	 * 
	 * @return The Map of Paths and its corresponding list of RESTResource
	 */
	public static Map<String, RestPath> createRestPath(IData restResourcesIData) {
		
		// Keeps paths in first-seen order; resources with an empty path are grouped under their
		// namespace name.
		Map<String, RestPath> restPaths = Collections.synchronizedMap(new LinkedHashMap<String, RestPath>());
		if (restResourcesIData != null) {
			IDataCursor cursor = restResourcesIData.getCursor();
			while (cursor.next()) {
				RESTResource restResource = new RESTResource((IData) cursor.getValue());
				
				String key = restResource.getPath();
				if (key == null || key.length() == 0) {
					key = restResource.getNsName();
				}
				RestPath restPath = null;
				// If path name is already present then add current RESTResource to that key
				if(restPaths.containsKey(key)) {
					restPath = restPaths.get(key);
				} else {
					restPath = new RestPath();
					restPaths.put(key, restPath) ;
				}
				restPath.addRestResource(restResource);
			}
			cursor.destroy();
		}
		
		return restPaths;
	}

	/**
	 * Builds the IData representation of the paths and their corresponding RESTResource 
	 * entities from a map.
	 *
	 * @param restPaths - The Map of paths and its corresponding RestPath
	 * 
	 * @return The IData representation of the map.
	 */
	public static IData createIData(Map<String, RestPath> restPaths) {
		// Always returns an IData, empty for a null or empty map.
		IData restPathData = IDataFactory.create();
		if(restPaths != null && restPaths.size() > 0) {
			IDataCursor iDataCursor;
			Map.Entry<String, RestPath> entry = null;
			for(Iterator<Map.Entry<String, RestPath>> itr = restPaths.entrySet().iterator(); itr.hasNext();){

				entry = itr.next();
				RestPath  restPath = entry.getValue();
				Collection<RESTResource> resources = restPath.getRestResources();
				if(resources != null && !resources.isEmpty()) {
					// Map keys are ignored: each resource is written under its own path or
					// namespace name, so resources sharing a path produce repeated keys.
					iDataCursor = restPathData.getCursor();
					String key;
					for(RESTResource resource : resources) {
						key = resource.getPath();
						if (key == null || key.length() == 0) {
							key = resource.getNsName();
						}
						iDataCursor.insertAfter(key, resource.getIData());
					}
					iDataCursor.destroy();
				}
			}
		}
		return restPathData;
	}
	
	/**
	 * Deep-copies the resource list, cloning each resource, so changes to the copy's list do not
	 * reach the original.
	 */
	public Object clone() {
		RestPath restPath = null;
		List<RESTResource> restResourceList = new LinkedList<RESTResource>();
		try{
			restPath = (RestPath)super.clone();
			for(RESTResource restResource : restResources) {
				restResourceList.add((RESTResource) restResource.clone());
			}
			restPath.setRestResources(restResourceList);
			
			return restPath;
		}catch(CloneNotSupportedException e){
			return null;
		}
	}
}
