package com.zallador.is.dynamicvariables.providers;

import com.zallador.is.dynamicvariables.IDynamicVariablesProvider;

import java.util.HashMap;
import java.util.Map;

/**
* This class provides an abstract implementation of the IDynamicVariablesProvider
*/

public abstract class AbstractDynamicVariablesProvider  implements IDynamicVariablesProvider {
    
	/**
	 * Records every lookup, including null results, keyed by variable name.
	 */
	protected Map<String,String> dynamicVariables = new HashMap<>();
	
	public Map<String,String>getDynamicVariables(){
		return dynamicVariables;
	}
	
	protected void addDynamicVariable(String key,String value) {
		dynamicVariables.put(key,value);
	}		
	
	/* This method checks if the content has any dynamic variables.If yes, they are replaced with the dynamic values.
	 *
	 * @param content
	 * @return String
	 * 
	 */
	public String replaceDynamicVariable(String content) {
		String variablePrefix= getDynamicVariablePrefix();
		boolean stillFound = content.contains(variablePrefix);
		while(stillFound) {
			int index = content.indexOf(variablePrefix);
			// The search for the closing brace starts one past the end of the prefix, so an empty
			// name as in "$env{}" does not close on its own brace.
			int lastIndex = content.indexOf("}",index+variablePrefix.length()+1);//NOSONAR
			String variable;
			String valueToReplace ;
			// With no closing brace the rest of the content is taken as the name and replaced
			// without a brace.
			if(lastIndex==-1) { //Incase of constants like "$env{PATH"
				variable = content.substring(index+variablePrefix.length());
				valueToReplace = variablePrefix+variable;
			} else {
				variable = content.substring(index+variablePrefix.length(),lastIndex);
				valueToReplace = variablePrefix+variable+"}";
			}
			String replaceValue = getDynamicVariableValue(variable);
			// Stopping on the first unresolved variable also leaves any later variables
			// unreplaced, which avoids looping forever on the same one.
			if(replaceValue!=null) {
				// replace substitutes every occurrence of the same variable at once.
				content=content.replace(valueToReplace,replaceValue);		
				stillFound = content.contains(variablePrefix);
			}else
				stillFound=false;//no value available for the variable
		}
		return content;
		
	}	


}
