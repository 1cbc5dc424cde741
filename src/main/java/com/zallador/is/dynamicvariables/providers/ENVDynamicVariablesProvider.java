/*
 * Resolves $env{NAME} references from the process environment and records each lookup, including
 * null results.
 */
package com.zallador.is.dynamicvariables.providers;

public class  ENVDynamicVariablesProvider extends AbstractDynamicVariablesProvider {
	
	public static final String ENV_VARIABLE_PREFIX= "$env{";
	public String getDynamicVariablePrefix() {
		return ENV_VARIABLE_PREFIX;
	}
	
	public String getDynamicVariableValue(String variable) {
		String returnValue =  System.getenv(variable);
		addDynamicVariable(variable,returnValue);
		return returnValue;
	}
	


}
