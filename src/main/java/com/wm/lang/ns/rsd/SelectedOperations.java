/*
 * Converts operations between a map from path to HTTP methods and an IData array in which each
 * entry holds a "path" string and a "methods" string array. getOperationsAsIData converts the map
 * to the array, and getOperations converts it back. Each uses a helper that turns methods into
 * names, or names into methods. Both directions drop paths with no usable methods and return null
 * rather than an empty result.
 */
package com.wm.lang.ns.rsd;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.net.HTTPMethod;
import com.wm.util.JournalLogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 *  Helper Class to convert object of string and String[] type
 *  to and from IData
 *
 */
public final class SelectedOperations {

	private SelectedOperations() {
		
	}

	public static final String KEY_PATH = "path";
	public static final String KEY_METHODS = "methods";
	
	public static IData[] getOperationsAsIData(Map<String, Collection<HTTPMethod>> operations) {
		IData[] operationsData = null;
		IData[] filteredOperationsData = null;
		if (operations != null && !operations.isEmpty()){
			operationsData = new IData[operations.size()];
			int i = 0;
			for (Map.Entry<String, Collection<HTTPMethod>> opEntry : operations.entrySet()) {
				String[] methodArr = toHTTPMethodArray(opEntry.getValue());
				if(methodArr != null && methodArr.length > 0) {
					IData opData = IDataFactory.create();
					IDataUtil.put(opData.getCursor(), KEY_PATH, opEntry.getKey());
					IDataUtil.put(opData.getCursor(), KEY_METHODS, methodArr);
					// Entries skipped for lacking methods leave null slots at the end. For
					// example, three paths where one has only null methods give [a, b, null],
					// which the filter reduces to two entries.
					operationsData[i++] = opData;
				}
			}
			// remove all null element from array 
			// null arise when in the map no operation is defined with method
			filteredOperationsData =  Arrays.stream(operationsData).filter(Objects::nonNull).toArray(IData[]::new);
		}
		// error handle when operation with null value is passed from API, then operations is null.
		return (filteredOperationsData != null && filteredOperationsData.length > 0) ? filteredOperationsData : null;
	}

	private static String[] toHTTPMethodArray(Collection<HTTPMethod> methods) {
		String methodsArr [] = null;
		if(methods != null && !methods.isEmpty()) {
			// Nulls are removed and repeats dropped in first-seen order, so [GET, null, GET, POST]
			// yields the getName values of GET and POST.
			Collection<HTTPMethod> distinctMethods  = methods.stream().filter(Objects::nonNull).distinct().collect(Collectors.toList());
			if(!distinctMethods.isEmpty()) {
				methodsArr = new String[distinctMethods.size()];
				int i = 0;
				for (HTTPMethod method : distinctMethods) {
					if(method != null) {
						methodsArr[i++] = method.getName();
					}
				}
			}
		}
		// A collection that is empty or holds only nulls gives null, which makes the caller skip
		// that path.
		return (methodsArr != null && methodsArr.length > 0) ? methodsArr : null;
	}
	
	
	public static Map<String, Collection<HTTPMethod>> getOperations(IData[] selectedOperations) {
		Map<String, Collection<HTTPMethod>> selectedOprMap =null;
		if(selectedOperations != null && selectedOperations.length > 0) {
			selectedOprMap = new LinkedHashMap<>();
			for(IData opr : selectedOperations) {
				String path = IDataUtil.getString(opr.getCursor(), KEY_PATH);
				String [] methods = IDataUtil.getStringArray(opr.getCursor(), KEY_METHODS);
				Collection<HTTPMethod> methodList = toHTTPMethodCollection(methods);
				if(methodList != null && !methodList.isEmpty()) {
					// A path listed twice has its methods merged into the first entry's set. That
					// set is a LinkedHashSet, so repeated methods collapse.
					if(selectedOprMap.containsKey(path)) {
						Collection<HTTPMethod> existingMethods = selectedOprMap.get(path);
						existingMethods.addAll(methodList);
					} else {
						selectedOprMap.put(path, methodList);
					}
				}
			}
		}
		// Input with no usable entries gives null, not an empty map.
		return (selectedOprMap != null && selectedOprMap.size() > 0) ? selectedOprMap : null;
	}

	static Collection<HTTPMethod> toHTTPMethodCollection(String[] methods) {
		Set<HTTPMethod> httpMethod=null;
		if(methods != null) {			
			httpMethod = new LinkedHashSet<>();
			for (String method : methods) {
				try{
					// Upper-casing lets "get" match GET. A name that matches no constant is logged
					// and skipped.
					httpMethod.add(HTTPMethod.valueOf(method.toUpperCase()));
				}catch(IllegalArgumentException e) {
					JournalLogger.logError(Integer.parseInt("6"), 166);
				}
			}
		}
		// If every name fails to parse, the result is null.
		return (httpMethod != null && !httpMethod.isEmpty()) ? httpMethod : null;
	}

}
