package com.wm.lang.ns.rest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Process-wide registry of REST resources. Resources are stored only under the null tenant key.
 */
public class RESTV2Manager {
    private static RESTV2Manager instance = new RESTV2Manager();
    /**
     * Maps a tenantID to a map of resource names and RESTResource
     */
    Map<String, Map<String, RESTResource>> resourceMap = Collections
            .synchronizedMap(new LinkedHashMap<String, Map<String, RESTResource>>());
    
    /**
     * Static and shared by every caller. Setting it through current(boolean) or init switches off
     * add and remove for everyone.
     */
    private static boolean isInILive = false;
    
    public static RESTV2Manager current() {
        return instance;
    }
    
    public static RESTV2Manager current(boolean isInIlive) {
        isInILive = isInIlive;
        return instance;
    }
    
    public static void init(boolean isInIlive) {
        isInILive = isInIlive;
    }
    
    public void addRESTResource(RESTResource resource) {
        if(!isInILive) {
            // Resources are always filed under the null tenant. Callers must pass a null tenantID
            // to getResourceMap to find them.
            Map<String, RESTResource> resources = resourceMap.get(null);
            if (resources == null) {
                // Names are compared case-insensitively, so adding "Foo" replaces an existing
                // "foo".
                resources = Collections.synchronizedMap(new TreeMap<String, RESTResource>(
                        String.CASE_INSENSITIVE_ORDER));
                resourceMap.put(null, resources);
            }
            // Keyed by resourceName, so a later resource with the same name replaces the earlier
            // one.
            resources.put(resource.getResourceName(), resource);
        }
    }

    public void removeRESTResource(RESTResource resource) {
        if(!isInILive) {
            Map<String, RESTResource> resources = resourceMap.get(null);
            if (resources != null) {
                resources.remove(resource.getResourceName());
            }
        }
    }

    /**
     * Gets the resource map for the given tenant
     * 
     * @param tenantID
     * @return A Map of all the resource names and their corresponding RESTResource object. Returns null if there is
     *         no tenant with the given tenantID.
     */
    public Map<String, RESTResource> getResourceMap(String tenantID) {

        return resourceMap.get(tenantID);

    }

    /**
     * Checks if a given resource name is a duplicate for the given tenant
     * 
     * @param resourceName
     * @param tenantID
     */
    public boolean isDuplicateResource(String resourceName, String tenantID) {
        // resourceName must not be null. The check ignores case, which matches the ordering of the
        // map created in addRESTResource.
        boolean isDuplicate = false;
        Map<String, RESTResource> resourceMap = getResourceMap(tenantID);
        if (resourceMap != null && !resourceMap.isEmpty()) {
            Set<String> keys = resourceMap.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String existingResourceName = it.next();
                if (resourceName.equalsIgnoreCase(existingResourceName)) {
                    isDuplicate = true;
                    break;
                }
            }
        }
        return isDuplicate;
    }

    /**
     * Returns the RESTResource for a given resource name
     * 
     * @param resourceName
     * @param tenantID
     */
    public RESTResource getRESTResourceByName(String resourceName, String tenantID) {
        Map<String, RESTResource> resourceMap = getResourceMap(tenantID);
        RESTResource resource = null;
        if (resourceMap != null && !resourceMap.isEmpty()) {
            // Uses the map's own comparison, which ignores case for maps created by
            // addRESTResource.
            resource = resourceMap.get(resourceName);
        }
        return resource;
    }

    /**
     * Returns the http methods for a given serviceName
     * 
     * @param serviceName
     * @param tenantID
     */
    public List<String> getHTTPMethodsForSvc(String serviceName, String tenantID) {
        List<String> methods = new ArrayList<>();
        Map<String, RESTResource> resourceMap = getResourceMap(tenantID);
        if (resourceMap == null) {
            return methods;
        }

        //For each resource, get all its operations map and stream it and create a list of methods
        resourceMap.forEach((resourceName, resource) -> {
            resource
            .getOperations()
            .stream()
            .filter(operation -> operation.getServiceName().equals(serviceName))
            .forEach(
                    operation -> methods.addAll(Arrays.asList(operation.getHTTPMethodsAsStringArray())));
        });
        return methods;

    }
}
