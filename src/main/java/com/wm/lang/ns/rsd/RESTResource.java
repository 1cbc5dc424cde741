/*
 * Describes the REST resource for one namespace node: an optional path and suffix plus its
 * operations, keyed by operation type name. It converts the resource to and from an IData record,
 * with the operations held as a nested IData keyed the same way. The static createIData and
 * createRESTResources do the same for a group of resources, keying each one by its path or, when
 * that is empty, by its namespace name. getResourcePath derives the URL path, falling back to the
 * namespace name with dots turned into slashes.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * REST resource for a namespace node, holding its operations keyed by
 * operation type.
 */

public class RESTResource implements IDataCodable, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public static final String KEY_NAMESPACE_NAME = "nsName";

	public static final String KEY_PATH = "path";

	public static final String KEY_SUFFIX = "suffix";

	public static final String KEY_OPERATIONS = "operations";

	private String nsName;

	private String path;

	private String suffix;

	/**
	 * The constructors and setIData create a synchronized LinkedHashMap here, but the public
	 * setOperations stores whatever map it is given.
	 */
	private Map<String, RESTOperation> operations;

	public RESTResource(String nsName) {
		this.nsName = nsName;
		this.operations = Collections
				.synchronizedMap(new LinkedHashMap<String, RESTOperation>());
	}

	public RESTResource(NSName name) {
		this(name.getFullName());
	}

	public RESTResource(IData iData) {
		setIData(iData);
	}

	public String getNsName() {
		return nsName;
	}

	public void setNsName(String nsName) {
		this.nsName = nsName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * Returns the live map, so changes made by the caller change this resource.
	 */
	public Map<String, RESTOperation> getOperations() {
		return operations;
	}

	public RESTOperation getOperation(String operationName) {
		return operations.get(operationName);
	}

	public void setOperations(Map<String, RESTOperation> restOperations) {
		this.operations = restOperations;
	}

	/**
	 * Always replaces the map, so operations is non-null after decoding. Entries are keyed by each
	 * operation's decoded type, not by the outer record key, and a later operation of the same
	 * type replaces an earlier one.
	 */
	private void setOperations(IData operationsIData) {
		operations = Collections
				.synchronizedMap(new LinkedHashMap<String, RESTOperation>());
		if (operationsIData != null) {
			IDataCursor cursor = operationsIData.getCursor();
			while (cursor.next()) {
				RESTOperation operation = new RESTOperation(
						(IData) cursor.getValue());
				operations.put(operation.getOperationType().name(), operation);
			}
			cursor.destroy();
		}
	}

	/**
	 * Returns an empty IData rather than null when there are no operations, so the operations key
	 * is always present in getIData's output.
	 */
	private IData getOperationsAsIData() {
		IData iData = IDataFactory.create();

		if (operations != null && operations.size() > 0) {
			IDataCursor iDataCursor = iData.getCursor();
			Collection<RESTOperation> ops = operations.values();
			for (RESTOperation operation : ops) {
				iDataCursor.insertAfter(operation.getOperationType().name(),
						operation.getIData());
			}
			iDataCursor.destroy();
		}

		return iData;
	}

	/**
	 * A missing operations entry yields an empty map rather than null.
	 */
	public void setIData(IData idata) {
		IDataMap dataMap = new IDataMap(idata);

		nsName = dataMap.getAsNonEmptyString(KEY_NAMESPACE_NAME);
		path = dataMap.getAsNonEmptyString(KEY_PATH);
		suffix = dataMap.getAsNonEmptyString(KEY_SUFFIX);

		IData operationsIData = dataMap.getAsIData(KEY_OPERATIONS);
		setOperations(operationsIData);
	}

	/**
	 * Path and suffix are written even when null; setIData's non-empty reads turn them back into
	 * nulls.
	 */
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();

		cursor.insertAfter(KEY_NAMESPACE_NAME, nsName);
		cursor.insertAfter(KEY_PATH, path);
		cursor.insertAfter(KEY_SUFFIX, suffix);
		cursor.insertAfter(KEY_OPERATIONS, getOperationsAsIData());

		return data;
	}

	/**
	 * Operation strings are appended one after another with no separator between them.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("NSName : ");
		buffer.append(nsName);
		buffer.append(" Path : ");
		buffer.append(path);
		buffer.append(" Suffix : ");
		buffer.append(suffix);
		buffer.append(" Operations : ");
		if (operations.size() > 0) {
			Collection<RESTOperation> ops = operations.values();
			for (RESTOperation operation : ops) {
				buffer.append(operation.toString());
			}
		}
		return buffer.toString();
	}

	/**
	 * Any operation already stored for the same type is replaced.
	 */
	public void addOperation(RESTOperation restOperation) {
		operations.put(restOperation.getOperationType().name(), restOperation);
	}

	/**
	 * Takes the operation type's name, the same string used as the map key; returns null when
	 * nothing was stored for it.
	 */
	public RESTOperation deleteOperation(String operationType) {
		return operations.remove(operationType);
	}

	public RESTOperation deleteOperation(RESTOperationType operationType) {
		return operations.remove(operationType.name());
	}

	/**
	 * path takes precedence over nsName, and nsName must be non-null when path is null. For
	 * example, nsName "orders.api" with suffix "/{id}" gives "orders/api/{id}" and then
	 * "/orders/api/{id}"; path "v1/items" with no suffix gives "/v1/items".
	 */
	public String getResourcePath() {
		String pathToReturn = null;
		if (path != null) {
			pathToReturn = path;
		} else {
			pathToReturn = nsName;
			// String.replace with a CharSequence replaces literally, so every dot becomes a slash
			// without regex handling.
			pathToReturn = pathToReturn.replace(".", "/");
		}

		if (suffix != null) {
			pathToReturn = pathToReturn + suffix;
		}

		if (!pathToReturn.startsWith("/")) {
			pathToReturn = "/" + pathToReturn;
		}
		return pathToReturn;
	}

	public String getRESTResourceName() {
		return NSName.create(nsName).getNodeName().toString();
	}

	/**
	 * Returns an empty IData, never null, unlike RESTParam.createIData. Each entry is keyed by the
	 * resource's path, or by its nsName when the path is null or empty, which is the same rule
	 * createRESTResources applies when decoding.
	 */
	public static IData createIData(Map<String, RESTResource> restResources) {
		IData iData = IDataFactory.create();
		if (restResources != null && restResources.size() > 0) {
			IDataCursor iDataCursor = iData.getCursor();
			Collection<RESTResource> resources = restResources.values();
			for (RESTResource resource : resources) {
				String key = resource.getPath();
				if (null == key || key.length() == 0) {
					key = resource.getNsName();
				}
				iDataCursor.insertAfter(key, resource.getIData());
			}
			iDataCursor.destroy();
		}
		return iData;
	}

	/**
	 * The key is recomputed from each decoded record rather than taken from the outer key, and a
	 * later resource with the same key replaces an earlier one.
	 */
	public static Map<String, RESTResource> createRESTResources(IData iData) {
		Map<String, RESTResource> restResources = Collections
				.synchronizedMap(new LinkedHashMap<String, RESTResource>());
		if (iData != null) {
			IDataCursor cursor = iData.getCursor();
			while (cursor.next()) {
				RESTResource restResource = new RESTResource(
						(IData) cursor.getValue());
				String key = restResource.getPath();
				if (null == key || key.length() == 0) {
					key = restResource.getNsName();
				}
				restResources.put(key, restResource);
			}
			cursor.destroy();
		}
		return restResources;
	}

	/**
	 * Copies nsName, path and suffix, but gives the clone a new empty operations map, so the clone
	 * starts with no operations.
	 */
	public Object clone() {
		RESTResource restResourceClone = null;
		try {
			restResourceClone = (RESTResource) super.clone();
			restResourceClone.operations = Collections
					.synchronizedMap(new LinkedHashMap<String, RESTOperation>());
			return restResourceClone;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
