/*
 * Holds a consumer-side REST descriptor: operations grouped by path, the doctypes and services
 * generated for it, the operations the user selected, and the Swagger text it was built from.
 * getAsData and setFromData convert these fields to and from IData on top of the base descriptor's
 * data. getValues and setValues route through the same pair, so both forms stay in step. The
 * Swagger text is not emitted by getAsData. It is restored from data only when a swaggerContent
 * key is present, and is otherwise saved to or loaded from a file named swagger in a caller-given
 * directory.
 */
package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.lang.ns.rsd.SelectedOperations;
import com.wm.lang.ns.rsd.SwaggerSource;
import com.wm.net.HTTPMethod;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

public class NSRESTConsumerDescriptor extends RESTDescriptor {
    public static final String KEY_PATH_OPERATIONS = "pathOperations";
    public static final String KEY_NSNAME = "nsName";
    public static final String KEY_NAME = "name";
    public static final String GENERATED_DOCTYPES = "generatedDoctypes";
    public static final String GENERATED_SERVICES = "generatedServices";
    public static final String SWAGGER_FILE_NAME = "swagger";
    public static final String SWAGGER_CONTENT = "swaggerContent";
    public static final String SELECTED_OPERATIONS = "selectedOperations";
    /**
     * Keyed by path. setFromData replaces it with a LinkedHashMap, so the path order read from
     * IData is kept when the data is written again.
     */
    private Map<String, Collection<RESTOperation>> pathOperations;
    /**
     * Maps each path to its chosen HTTP methods; it is converted by SelectedOperations rather than
     * by this class's own helpers.
     */
    Map<String, Collection<HTTPMethod>> selectedOperations;
    private Map<String, NSName> generatedDoctypes;
    private Map<String, NSName> generatedServices;

    /**
     * Null until setFromData finds swaggerContent or loadSwaggerSource runs; saveSwaggerSource
     * writes nothing while it is null.
     */
    private SwaggerSource swaggerSource;

    protected NSRESTConsumerDescriptor(Namespace ns, IData values) {
        super(ns, values);
    }

    /**
     * Hands the values to the constructor, which passes them to the base descriptor.
     */
    public static NSRESTConsumerDescriptor create(Namespace ns, IData values) {
        return new NSRESTConsumerDescriptor(ns, values);
    }

    public Map<String, Collection<RESTOperation>> getPathOperations() {
        return pathOperations;
    }
    
    /**
     * The map is stored as given, so later changes by the caller show up in getAsData.
     */
    public void setPathOperations(Map<String, Collection<RESTOperation>> pathOperations) {
    	this.pathOperations = pathOperations;
    }

    @Override
    public IData getAsData() {
        // Base keys come first. The four keys below are then added in this order, and an absent or
        // empty generated-asset map is stored as a null value rather than being left out.
        IData retval = super.getAsData();
        IDataCursor ic = retval.getCursor();
        ic.insertAfter(KEY_PATH_OPERATIONS, getPathToOperationsMapAsIData(pathOperations));
        ic.insertAfter(GENERATED_DOCTYPES,getGeneratedAssetAsIData(generatedDoctypes));
        ic.insertAfter(GENERATED_SERVICES,getGeneratedAssetAsIData(generatedServices));
        ic.insertAfter(SELECTED_OPERATIONS,SelectedOperations.getOperationsAsIData(selectedOperations));
        ic.destroy();

        return retval;
    }

    @Override
    public void setFromData(IData iData) {
        // The base class reads its own keys first; the fields below are rebuilt from the same
        // IData.
        super.setFromData(iData);
        IDataMap dataMap = new IDataMap(iData);
        IData pathOperationsIData = dataMap.getAsIData(KEY_PATH_OPERATIONS);
        // Always rebuilds pathOperations, so a missing key gives an empty map instead of null.
        setPathToOperationsMapFromIData(pathOperationsIData);
        // putGeneratedAssets turns a missing array into an empty map, so these maps are never null
        // after loading.
        generatedDoctypes = putGeneratedAssets(dataMap.getAsIDataArray(GENERATED_DOCTYPES));
        generatedServices = putGeneratedAssets(dataMap.getAsIDataArray(GENERATED_SERVICES));
        selectedOperations = SelectedOperations.getOperations(dataMap.getAsIDataArray(SELECTED_OPERATIONS));
        String swaggerContent = dataMap.getAsString(SWAGGER_CONTENT);
        // A missing swaggerContent leaves any earlier swaggerSource in place.
        if (swaggerContent != null) {
            swaggerSource = new SwaggerSource(swaggerContent);
        }
    }

    @Override
    public Values getValues() {
        // Builds fresh IData on every call, so the Values reflect the current fields.
        IData data = getAsData();
        return Values.use(data);
    }

    @Override
    public void setValues(Values values) {
        // Null input keeps the current state unchanged instead of clearing it.
        if (values == null) {
            // nothing to set
            return;
        }
        IData data = values.getIData();
        setFromData(data);
    }

    /*
     * Builds an IData keyed by path; each value is an IData of that path's
     * operations, keyed by operation type name.
     */
    private IData getPathToOperationsMapAsIData(Map<String, Collection<RESTOperation>> pathToOperationsMap) {
        IData iData = IDataFactory.create();
        if (pathToOperationsMap != null) {
            IDataCursor iDataCursor = iData.getCursor();
            for (Iterator<Map.Entry<String, Collection<RESTOperation>>> iterator = pathToOperationsMap.entrySet()
                    .iterator(); iterator.hasNext();) {
                Map.Entry<String, Collection<RESTOperation>> entry = iterator.next();
                String path = entry.getKey();
                // Looking the path up again gives the same collection as entry.getValue() for an
                // ordinary map.
                Collection<RESTOperation> operations = pathToOperationsMap.get(path);
                IData operationsIData = getOperationsAsIData(operations);
                iDataCursor.insertAfter(path, operationsIData);
            }
            iDataCursor.destroy();
        }
        return iData;
    }

    private void setPathToOperationsMapFromIData(IData pathToOperationsMapIData) {
        // A new map is made on every call, so any paths loaded earlier are dropped.
        pathOperations = new LinkedHashMap<>();
        if (pathToOperationsMapIData != null) {
            IDataCursor cursor = pathToOperationsMapIData.getCursor();
            while (cursor.next()) {
                String path = cursor.getKey();
                IData operationsIData = (IData) cursor.getValue();
                Collection<RESTOperation> operations = getOperationsFromIData(operationsIData);
                pathOperations.put(path,operations);
            }
            cursor.destroy();
        }
    }

    private Collection<RESTOperation> getOperationsFromIData(IData operationsIData) {
        // LinkedList keeps the order in which the operations appear in the IData; the wrapper
        // synchronizes each single list call.
        Collection<RESTOperation> operations = Collections.synchronizedList(new LinkedList<>());
        if (operationsIData != null) {
            IDataCursor cursor = operationsIData.getCursor();
            while (cursor.next()) {
                // cursor key (GET, POST, HEAD, etc) is already part of operation iData
                RESTOperation operation = new RESTOperation((IData) cursor.getValue());
                operations.add(operation);
            }
            cursor.destroy();
        }
        return operations;
    }

    private IData getOperationsAsIData(Collection<RESTOperation> operations) {
        IData iData = IDataFactory.create();
        // A null or empty collection produces an empty IData, which reads back as an empty list.
        if (operations != null && !operations.isEmpty()) {
            IDataCursor iDataCursor = iData.getCursor();
            // each operation is keyed by its operation type name
            for (Iterator<RESTOperation> iterator = operations.iterator(); iterator.hasNext();) {
                RESTOperation operation = iterator.next();
                iDataCursor.insertAfter(operation.getOperationType().name(), operation.getIData());
            }
            iDataCursor.destroy();
        }
        return iData;
    }

    /**
     * Returns the IData array of generated assets as name to NSName pairs {name, nsName}
     * @param assets  map of asset name to NSName
     * @return IData[] of {name, nsName} pairs, or null if there are no assets
     */
    @Override
    protected IData[] getGeneratedAssetAsIData(Map<String, NSName> assets) {
        if (assets != null && !assets.isEmpty()) {
			// Entries with null keys are dropped. Collectors.toMap rejects null values, so every
			// kept asset must map to a non-null NSName, and the result is unordered.
			Map<String, NSName> filteredAssets = assets.entrySet().stream().filter(entry -> entry.getKey() != null)
					.collect(Collectors.toMap(Entry::getKey, Entry::getValue));
			if (filteredAssets.size() > 0) {
	            // The array is sized before empty names are skipped, and i only advances for names
	            // that are kept. For example, {"a"→x, ""→y} gives a two-slot array with slot 0
	            // filled and slot 1 left null.
	            IData[] dataArray = new IData[filteredAssets.size()];
	            int i = 0;
	            for (Entry<String, NSName> assetEntry : filteredAssets.entrySet()) {
	                String name = assetEntry.getKey();
	                if (!Strings.isEmpty(name)) {
	                    String nsName = assetEntry.getValue().getFullName();
	                    IData data = IDataFactory.create(new String[][]{
	                            {KEY_NAME, name},
	                            {KEY_NSNAME, nsName}});
	                    dataArray[i++] = data;
	                }
	            }
	            return dataArray;
			}
			// Reached when every key was null.
			return null;
        }
        else {
            return null;
        }
    }

    /**
     * Extracts dataArray items names and their associated NSName and puts them in map.
     */
    @Override
	protected Map<String, NSName> putGeneratedAssets(IData[] dataArray) {
        // A null array gives an empty map, and null elements are skipped to match the null slots
        // that getGeneratedAssetAsIData can leave.
        Map<String, NSName> generatedAssets = new HashMap<>();
        if (dataArray != null) {
            for (IData data : dataArray) {
                if (data == null) {
                    continue;
                }
                IDataCursor idc = data.getCursor();
                // A repeated name keeps the last entry, and a missing name key stores a null key.
                generatedAssets.put(IDataUtil.getString(idc, KEY_NAME), NSName.create(IDataUtil.getString(idc, KEY_NSNAME)));
            }
        }
        return generatedAssets;

    }

    public SwaggerSource getSwaggerSource() {
        return swaggerSource;
    }
    
    public void setGeneratedDoctypes(Map<String, NSName> doctypes) {
    	this.generatedDoctypes=doctypes;
    }
    

    public void setGeneratedServices(Map<String, NSName> services) {
		this.generatedServices=services;
	}

	public Map<String, NSName> getGeneratedDoctypes() {
		return generatedDoctypes;
	}
    public Map<String, NSName> getGeneratedServices() {
		return generatedServices;
	}


    /**
     * Null until setFromData or the setter runs.
     */
    public Map<String, Collection<HTTPMethod>> getSelectedOperations() {
        return selectedOperations;
    }

    public void setSelectedOperations(Map<String, Collection<HTTPMethod>> selectedOperations) {
        this.selectedOperations = selectedOperations;
    }

    public void saveSwaggerSource(String filePath) throws IOException {
        // Both the source object and its text must be present; otherwise nothing is written and no
        // file is touched.
        if (swaggerSource != null && swaggerSource.getSource() != null) {
            // Files.write creates or truncates the file. For example, filePath "/pkg/res" writes
            // "/pkg/res/swagger" using the platform default charset.
            Files.write(Paths.get(filePath + File.separator + SWAGGER_FILE_NAME), swaggerSource.getSource().getBytes());
        }
    }

    public void loadSwaggerSource(String filePath) throws IOException {
        // Reads the same file name that saveSwaggerSource writes, decoding with the default
        // charset. A missing file raises an IOException and leaves swaggerSource unchanged.
        String swaggerString = new String(Files.readAllBytes(Paths.get(filePath + File.separator + SWAGGER_FILE_NAME)));
        swaggerSource = new SwaggerSource(swaggerString);
    }

}
