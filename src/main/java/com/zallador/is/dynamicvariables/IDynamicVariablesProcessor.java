/*
 * Declares a processor that reports a type, its template properties and their mappings, processes
 * a Properties set, and holds a ProcessorInfo.
 */
package com.zallador.is.dynamicvariables;

import java.util.Map;
import java.util.Properties;

public interface IDynamicVariablesProcessor {
	
public Properties getTemplateProperties();
	
	public String getType();

	public Map<String, String> getTemplatePropertyMappings();
	
	public void process(Properties propertiesToSaved) throws DynamicVariablesException;
	
	public void setProcessorInfo(ProcessorInfo object);
	
	public ProcessorInfo getProcessorInfo();

}
