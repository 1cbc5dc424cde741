package com.zallador.is.dynamicvariables;

import java.util.Map;

/**
 * A provider is registered under its prefix. A variable reference ends with VARIABLE_END_CHAR.
 */
public interface IDynamicVariablesProvider {

    /** End character for dynamic variable */
    public String VARIABLE_END_CHAR = "}";

    /**
     * Get dynamic variable prefix
     *
     * @return
     */
    public String getDynamicVariablePrefix();

    /**
     * Replace dynamic variable prefix with dynamic variable value
     *
     * @param content
     * @return
     */
    public String replaceDynamicVariable(String content);

    /**
     * Get dynamic variable value
     *
     * @param variableName
     * @return
     */
    public String getDynamicVariableValue(String variableName);
    
    /**
     * Returns the variables this provider knows, as name to value.
     */
    public Map<String, String> getDynamicVariables();

}
