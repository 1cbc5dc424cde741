/*
 * Declares the manager DynamicVariablesHelper uses: containsDynamicVariable gates
 * replaceDynamicVariable, and getDynamicVariables supplies the variable map.
 */
package com.zallador.is.dynamicvariables;

import java.util.Map;
import java.util.Properties;

public interface IDynamicVariablesManager {

    public boolean containsDynamicVariable(String content);

    public String replaceDynamicVariable(String content);

    public Map<String, String> getDynamicVariables();

    public Properties getOriginalProperties();
    
    public DynamicVariablesTemplateReader getDynamicVariablesTemplateReader();

    public Properties getTemplateProperties();

}
