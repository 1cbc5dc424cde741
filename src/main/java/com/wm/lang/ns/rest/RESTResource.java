package com.wm.lang.ns.rest;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.net.HTTPMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * To hold the details of RESTResource
 */
public class RESTResource {

    // Key used in RESTv2 Objects
    public static final String RESOURCE_NAME_KEY = "resourceName";
    /**
     * IData key for the namespace name. It is private, unlike the other keys, but it is still
     * written out and read back by getIData and setIData.
     */
    private static final String RESOURCE_NSNAME_KEY = "nsName";
    public static final String OPERATIONS_KEY = "operations";
    public static final String RESTV2_BUNDLE_NAME = "com.wm.lang.ns.rest.resources.RESTV2Bundle";
    public static final String NEW_SERVICE_INDICATOR_KEY = "newServiceCreated";

    private String resourceName;
    private String nsName;

    /**
     * The list starts out synchronized. setOperations(List) and setOperations(IData[]) can replace
     * it with an unsynchronized list, or with null.
     */
    private List<ResourceOperation> operations = Collections.synchronizedList(new ArrayList<ResourceOperation>());

    /**
     * Constructor to create a RESTResource for the given namespace name. The resource name is the node name of it.
     * 
     * @param nsName
     */

    public RESTResource(String nsName) {
        this.nsName = nsName;
        // The resource name defaults to the node-name part of nsName. nsName must be parseable by
        // NSName.create.
        resourceName = NSName.create(nsName).getNodeName().toString();
    }

    /**
     * Constructor to create a RESTResource from IData
     * 
     * @param values
     */
    public RESTResource(IData values) {
        setIData(values);
    }


    /**
     * @return the resourceName
     */
    public String getResourceName() {
        return resourceName;
    }

    /**
     * @param resourceName the resourceName to set
     */
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * @return the operations
     */
    public List<ResourceOperation> getOperations() {
        return operations;
    }

    /**
     * @param operations the operations to set
     */
    public void setOperations(List<ResourceOperation> operations) {
        this.operations = operations;
    }

    /**
     * @return the nsName
     */
    public String getNsName() {
        return nsName;
    }

    /**
     * @param nsName the nsName to set
     */
    public void setNsName(String nsName) {
        this.nsName = nsName;
    }

    /**
     * Set the RESTResource from the input idata
     * 
     * @param idata
     */
    public void setIData(IData idata) {
        // Reads operations in both formats. An older single IData of operations is appended first.
        // If an IData[] is also present it clears the list and replaces it, so the array format
        // wins.
        IDataMap dataMap = new IDataMap(idata);
        resourceName = dataMap.getAsNonEmptyString(RESOURCE_NAME_KEY);
        nsName = dataMap.getAsNonEmptyString(RESOURCE_NSNAME_KEY);
        // below code added to handle the old format operations idata.
        IData operationsIData = dataMap.getAsIData(RESTResource.OPERATIONS_KEY);
        addOperation(operationsIData);
        // A missing array leaves the list unchanged, including anything just added from the older
        // format.
        setOperations(dataMap.getAsIDataArray(RESTResource.OPERATIONS_KEY));
        return;
    }

    /**
     * Sets the operations from the given Idata array. Clears the existing list before adding the operations.
     * 
     * @param operationsIData
     */
    public void setOperations(IData[] operationsIData) {
        if (operationsIData != null) {
            if (this.operations != null) {

                this.operations.clear();
            } else {
                this.operations = new ArrayList<ResourceOperation>();
            }
            for (IData operationIData : operationsIData) {
                ResourceOperation operation = new ResourceOperation(operationIData);
                this.operations.add(operation);
            }
        }
    }

    /**
     * Adds the operation to the existing resource
     * 
     * @param values
     */
    public void addOperation(IData values) {
        // A null argument adds nothing. Every value under the cursor must be an IData, or the cast
        // fails with ClassCastException.
        if (values != null) {
            IDataCursor cursor = values.getCursor();
            while (cursor.next()) {
                ResourceOperation operation = new ResourceOperation((IData) cursor.getValue());
                operations.add(operation);
            }
            cursor.destroy();
        }
    }

    /**
     * Adds an operation to a resource if the operation list exists.
     * 
     * @param operation
     */
    public void addOperation(ResourceOperation operation) {

        // Does nothing if setOperations(List) has set the list to null.
        if (operations != null) {
            operations.add(operation);
        }

    }

    /**
     * An operation counts as a duplicate when its template matches an existing operation's
     * compiled pattern and the two share at least one HTTP method. Existing operations with no
     * pattern are skipped.
     */
    private boolean isDuplicate(ResourceOperation newOperation) {

        for (ResourceOperation operation : operations) {
            String newTemplate = newOperation.getUrlTemplate();
            // When the existing template has no leading "/", the first character of the new
            // template is dropped before matching. For example, "/a/{id}" becomes "a/{id}".
            if (!operation.getUrlTemplate().startsWith("/")) {
                newTemplate = newTemplate.substring(1);
            }
            if (operation.getPattern() != null) {
                Matcher matcher = operation.getPattern().matcher(newTemplate);
                if (matcher.matches()) {
                    // Check if the interaction is as well a duplicate.
                    Set<HTTPMethod> interactionSet = new HashSet<HTTPMethod>(newOperation.getHttpMethods());
                    interactionSet.retainAll(operation.getHttpMethods());
                    if (!interactionSet.isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Factory method with the same result as the IData constructor.
     */
    public static RESTResource createResource(IData values) {

        return new RESTResource(values);
    }

    /**
     * Returns the IData representation of the RESTResource object
     * 
     * @return IData
     */
    public IData getIData() {
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();
        cursor.insertAfter(RESOURCE_NAME_KEY, resourceName);
        cursor.insertAfter(RESOURCE_NSNAME_KEY, nsName);
        // Operations are written as an IData[] under OPERATIONS_KEY. A null list is written as a
        // null value.
        cursor.insertAfter(
                RESTResource.OPERATIONS_KEY,
                ResourceOperation.createIData(operations));
        cursor.destroy();
        return data;
    }

    public static IData getIData(RESTResource resource) {
        return resource.getIData();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((resourceName == null) ? 0 : resourceName.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RESTResource other = (RESTResource) obj;
        if (resourceName == null)
            return (other.resourceName == null);

        return resourceName.equals(other.resourceName);
    }


}
