/*
 * Checks whether an observed flow service matches an expected one and reports the outcome as an
 * IDataMap whose "success" key holds a boolean and whose "message" key explains the first
 * mismatch. compareFlow checks the signatures first, then the count of top-level steps, then each
 * step pair by position through compareStep. compareStep hands FlowMap pairs to compareMap and
 * FlowInvoke pairs to compareInvoke, and compareInvoke reuses compareMap for its input and output
 * maps. compareMap walks the copy and set steps through compareMapStep, and each check stops at
 * its first mismatch. The first argument is treated as the observed side and the second as the
 * expected side.
 */
package com.wm.lang.flow;

import com.zallador.util.IDataMap;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;

import java.util.HashMap;
import java.util.Map;

/*
 Compares two flow services:
 		the signatures (field names, types and java wrapper types, recursing into records),
		the number of top-level steps and, step by step, their class,
		for FlowInvoke steps the invoked service name and the input and output maps,
		for FlowMap steps the copy and set steps with their fields, values and input types.
*/	
public class CompareFlowSvc {


	// paths of the expected service under MODEL_FOLDER are compared as if under RESULT_FOLDER
	static String RESULT_FOLDER = "output";
	static String MODEL_FOLDER = "output2";
	/**
	 * When the signatures differ, their result is returned as-is, so its message comes from
	 * compareSignature or compareRecord, and no steps are compared. When a step differs,
	 * compareStep's result is returned, and its message names the mismatch.
	 */
	public static IDataMap compareFlow(FlowService flowA, FlowService flowB) {
		IDataMap result = new IDataMap();
		NSSignature nsSigA = flowA.getSignature();
		NSSignature nsSigB = flowB.getSignature();
		result = compareSignature(nsSigA, nsSigB);
		if (!result.getAsBoolean("success")) {
			System.out.println(
					"FlowService Signature does not match. Observed: " + nsSigA + " Expected: " + nsSigB);
			return result;
		}
		FlowElement[] childrenA = flowA.getFlowRoot().getNodes();
		FlowElement[] childrenB = flowB.getFlowRoot().getNodes();
		if (childrenA.length != childrenB.length) {
			String  message = "Two FlowService number of steps are not equal. Observed:: " + childrenA.length
					+ " Expected: " + childrenB.length ;
			result.put("message", message);
			result.put("success", false);
			return result;
		}
		// Steps are paired by index, so the same steps in a different order count as a mismatch.
		for (int i = 0; i < childrenA.length; i++) {
			result = compareStep(childrenA[i], childrenB[i]);
			if (!result.getAsBoolean("success")) {
				String message = "Two Step are not equal.Observed::  " + childrenA[i].getClass().getSimpleName()
						+ " Expected: " + childrenB[i].getClass().getSimpleName() ;
				return result;
			}
		}
		result.put("success", true);
		return result;
	}



	/*
		Compares the input records and then the output records
		of the two signatures.
	*/
	public static IDataMap compareSignature(NSSignature sigA, NSSignature sigB) {	
		IDataMap result = new IDataMap();
		NSRecord inputA = sigA.getInput();
		NSRecord inputB = sigB.getInput();
		// Output is compared only after input matches, so a failure result always describes the
		// input side when both sides differ.
		result = compareRecord(inputA, inputB);
		if (!result.getAsBoolean("success")) {
			System.out.println("Two Signature input are not equal.");
			return result;
		}
		NSRecord outputA = sigA.getOutput();
		NSRecord outputB = sigB.getOutput();
		result = compareRecord(outputA, outputB);
		if (!result.getAsBoolean("success")) {
			System.out.println("Two Signature output are not equal.");
			return result;
		}
		result.put("success", true);
		return  result ;
	}	



	
	/**
	 * Compares two records by field name, ignoring field order. Fields are keyed by name, so a
	 * repeated name keeps only its last field and counts once toward the size check. Example:
	 * observed fields a,b against expected a,c have equal size 2, then b is missing from the
	 * expected map and the message names b. HashMap iteration order is unspecified, so when
	 * several fields differ, which one is reported is not fixed.
	 */
	private static IDataMap compareRecord(NSRecord nsRecord1,NSRecord nsRecord2){
		// stores the fields of each record in a map keyed by field name
		IDataMap result = new IDataMap();
		NSField[] nsfs = nsRecord1.getFields(); 
		Map<String,NSField> fieldMap1 = new HashMap<String,NSField>() ;
		Map<String,NSField> fieldMap2 = new HashMap<String,NSField>() ;
		for(NSField nsf: nsfs){
			fieldMap1.put(nsf.getName(), nsf);
		}
		nsfs = nsRecord2.getFields(); 
		for(NSField nsf: nsfs){
			fieldMap2.put(nsf.getName(), nsf);
		}
		// Equal sizes plus every observed name being found in the expected map means both records
		// hold exactly the same set of names.
		if (fieldMap1.size() != fieldMap2.size()) {
			String message = "Two NSRecords sizes are not equal. Observed: " + fieldMap1.size() + " Expected: " + fieldMap2.size();
			result.put("message", message);
			result.put("success", false);
			return result;
		}
		for (String nsName : fieldMap1.keySet()) {
			NSField childNode1 = fieldMap1.get(nsName);
			if (fieldMap2.containsKey(nsName)) {
				NSField childNode2 = fieldMap2.get(nsName);
				if (childNode1 instanceof NSField && childNode2 instanceof NSField) {
					// Wrapper type and type are compared with != before any recursion into nested
					// records.
					if (childNode1.getJavaWrapperType() != childNode2.getJavaWrapperType()) {
						String message = "NSRecord {" + nsRecord1.getNSName() + "} java wrapper type is not equal.\n Observed: " + childNode1.getJavaWrapperType() + "  Expected: "
								+ childNode2.getJavaWrapperType() ;
						result.put("message", message);
						result.put("success", false);
						return result;
					}
					if (childNode1.getType() != childNode2.getType()) {
						String message = "NSRecord {" + nsRecord1.getNSName() + "} type is not equal.\n  Observed:" + childNode1.getType() + " Expected: "
								+ childNode2.getType();
						result.put("message", message);
						result.put("success", false);
						return result;
					}
				}
				// Nested records are compared recursively, and a failure returns the inner result
				// unchanged, so the message comes from the deepest mismatch.
				if (childNode1 instanceof NSRecord && childNode2 instanceof NSRecord) {
					result = compareRecord((NSRecord) childNode1, (NSRecord) childNode2);
					if (!result.getAsBoolean("success")) {
						return result;
					}
				}
			} else {
				String message = "NSName/NSField name {" + nsName + "} was not found." ;
				result.put("message", message);
				result.put("success", false);
				return result;
			}
		}
		result.put("success", true);
		return result;
	}
		

	/**
	 * Classes must match exactly, not just share a supertype, before the type-specific comparison
	 * runs. Any other step type, such as FlowBranch, throws instead of returning a failure result.
	 */
	static IDataMap compareStep(FlowElement a, FlowElement b){
		IDataMap result = new IDataMap();
		if (a.getClass() != b.getClass()) {
			String message = "Two Steps are not same class. Observed:: " + a.getClass().toString() + " Expected: " + b.getClass().toString();
			result.put("message", message);
			result.put("success", false);
			return result;
		}
		// only FlowMap and FlowInvoke steps are supported
		if(a instanceof FlowMap) 
			return compareMap((FlowMap)a, (FlowMap)b);
		if(a instanceof FlowInvoke) 
			return compareInvoke((FlowInvoke)a, (FlowInvoke)b);
			
		throw new RuntimeException("Unexpected FlowElement:"+a.toString());	
	}




		/*
		 * Map Steps comparison
		 */

	static IDataMap compareMap(FlowMap a,FlowMap b) {
		IDataMap result = new IDataMap();
		// Two null maps count as equal, which lets compareInvoke pass invokes that have no input
		// or output map on either side. Exactly one null map falls to the else branch and fails.
		if (a == null && b == null) {
			result.put("success", true);
			return result;
		}
		if ((a != null && b != null) || (a == b)) {
			FlowElement[] mapStepsA = a.getNodes();
			FlowElement[] mapStepsB = b.getNodes();
			if (mapStepsA.length != mapStepsB.length) {
				String message = "Two mapSteps number of parameters are not equal. Observed:: " + mapStepsA.length + " Expected: " + mapStepsB.length;
				result.put("message", message);
				result.put("success", false);
				return result;
			}
			// Map steps are paired by index, like top-level steps.
			for (int i = 0; i < mapStepsA.length; i++) {
				result = compareMapStep(mapStepsA[i], mapStepsB[i]);
				if (!result.getAsBoolean("success")) {
					System.out.println("Two mapStep are not equal. Observed:: " + mapStepsA[i].getName() + " Expected: " + mapStepsB[i].getName());
					return result;
				}
			}
			result.put("success", true);
			return result;
		} else {
			String message = "Two FlowMap are not equal. one of them is null " ;
			result.put("message", message);
			result.put("success", false);
			return result;
		}
	}

   
	/**
	 * For copy steps, both the source path and the target path must be equal as strings. For set
	 * steps, the target field, the input value's string form and then the input field types must
	 * agree. Any other map step class throws.
	 */
	static IDataMap compareMapStep(FlowElement a,FlowElement b){
		IDataMap result = new IDataMap();
		if (a.getClass() != b.getClass()) {
			String message = "Two FlowElement getClass are not equal. Observed:: " + a.getClass().toString() + " Expected: " + b.getClass().toString();
			result.put("message", message);
			result.put("success", false);
			return result;
		}
		if(a instanceof FlowMapCopy){
	    	 String mapFromA = ((FlowMapCopy)a).getMapFrom();
	    	 String mapFromB = ((FlowMapCopy)b).getMapFrom();
			 // Only the expected side is rewritten: every occurrence of MODEL_FOLDER becomes
			 // RESULT_FOLDER, so an expected path output2/x compares equal to an observed
			 // output/x.
			 if (mapFromB.contains(MODEL_FOLDER)) {
			 	mapFromB = mapFromB.replace(MODEL_FOLDER, RESULT_FOLDER);
			 }
			if (!mapFromA.equals(mapFromB)) {
				String message = "Two FlowMapCopy  map from field are not equal. Observed::  " + mapFromA + " Expected: " + mapFromB ;
				result.put("message", message);
				result.put("success", false);
				return result;
			}
			String mapToA = ((FlowMapCopy)a).getMapTo();
			String mapToB = ((FlowMapCopy)b).getMapTo();
			if (mapToB.contains(MODEL_FOLDER)) {
				mapToB = mapToB.replace(MODEL_FOLDER, RESULT_FOLDER);
			}
			if (!mapToA.equals(mapToB)) {
				String message = "Two FlowMapCopy map to field are not equal. Observed:: " + mapToA + " Expected: " + mapToB ;
				result.put("message", message);
				result.put("success", false);
				return result;
			} else {
				result.put("success", true);
				return result;
			}
	    } else if(a instanceof FlowMapSet){
    	 	String af = ((FlowMapSet)a).getField();
			String bf = ((FlowMapSet)b).getField();
			if (bf.contains(MODEL_FOLDER)) {
				bf = bf.replace(MODEL_FOLDER, RESULT_FOLDER);
			}
			Boolean results = af.equals(bf);
			 if(!results){
			 	String message = "Two FlowMapSet's filed are not equal. Observed:: " + af + " Expected: " + bf ;
				result.put("message", message);
				result.put("success", false);
				return result;
		    }
		    // The set value is compared by its toString text after the same folder rewrite, so
		    // values with equal text match whatever their types.
		    String inputA = ((FlowMapSet)a).getInput().toString();
		    String inputB = ((FlowMapSet)b).getInput().toString();
			 if (inputB.contains(MODEL_FOLDER)) {
			 	inputB = inputB.replace(MODEL_FOLDER, RESULT_FOLDER);
			 }
			 Boolean inputCompare=inputA.equals(inputB);
    	 	NSField inputType1 = ((FlowMapSet)a).getInputType();
    	 	NSField inputType2 = ((FlowMapSet)b).getInputType();
    	 	if(!inputCompare){
    	 		String message ="Two NSField input are.  Observed::  " + inputA + " Expected: " + inputB ;
    	 		result.put("message", message);
				result.put("success", false);
				return result;
			}
    	 	// Input types are checked only after the values match.
    	 	result = compareNSField(inputType1,inputType2);
			if(!result.getAsBoolean("success")){
				System.out.println("Two NSField input type. Observed:  " + inputType1.getType() + "  Expected: " + inputType2.getType());
				return result;
			}
			result.put("success", true);
			return result;
    	 }
    	 throw new RuntimeException("Unexpected FlowElement:"+a.toString());   
	}



	/**
	 * Compares the invoked service names with NSName.equals first, then the input map, then the
	 * output map. Each map goes through compareMap, so a map missing on both sides passes.
	 */
	static IDataMap compareInvoke(FlowInvoke a,FlowInvoke b){
		IDataMap result = new IDataMap();
		NSName nameA = a.getService();
		NSName nameB = b.getService();
		if(!nameA.equals(nameB)){
			String message = "Two FlowInvoke NSName are not equal. Observed:  " + nameA.getFullName() + " Expected: " + nameB.getFullName() ;
			result.put("message", message);
			result.put("success", false);
			return result;
		}
		FlowMap inputA = a.getInputMap();  // input
		FlowMap inputB = b.getInputMap();
		result = compareMap(inputA, inputB);
		if(!result.getAsBoolean("success")){
			System.out.println("Two FlowInvoke input are not equal. Observed: " + (inputA == null ? null : inputA.getName()) + " Expected: " + (inputB == null ? null : inputB.getName()));
			return result;
		}
		FlowMap outputA = a.getOutputMap();  // output
		FlowMap outputB = b.getOutputMap();
		result = compareMap(outputA, outputB);
		if(!result.getAsBoolean("success")){
			System.out.println("Two FlowInvoke output are not equal. Observed:: " + (outputA == null ? null : outputA.getName()) + " Expected: " + (outputB == null ? null : outputB.getName()));
			return result;
		}
		result.put("success", true);
		return result;
	}


	/**
	 * Compares wrapper type and type with !=. If either argument is null the instanceof test fails
	 * and the pair is reported as a match, even when the other side has a type.
	 */
	static IDataMap compareNSField(NSField childNode1,NSField childNode2){
		IDataMap result = new IDataMap();
		if (childNode1 instanceof NSField && childNode2 instanceof NSField) {
							if (childNode1.getJavaWrapperType() != childNode2.getJavaWrapperType()) {
								String message = "Two NSField java wrapper type are not equal. Observed:  " + childNode1.getJavaWrapperType() + "  Expected: " + childNode2.getJavaWrapperType() ;
								result.put("message", message);
								result.put("success", false);
								return result;
							}
							if (childNode1.getType() != childNode2.getType()) {
								String message = "Two NSField type are not equal. Observed:  " + childNode1.getType() + " Expected: " + childNode2.getType() ;
								result.put("message", message);
								result.put("success", false);
								return result;
							}
							
			}
		result.put("success", true);
		return result;
	}


}
