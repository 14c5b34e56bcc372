/*
 * The contract for a processor: it exposes template properties, a type and property mappings, runs
 * process on given parameters, and carries a ProcessorInfo through a setter and getter.
 */
package com.zallador.is.dynamicvariables;

import java.util.Map;
import java.util.Properties;

/**
 * Interface   to DynamicVariables  processor implementations
 *
 */

public interface IDynamicVariablesProcessor {

	/**
	 * @return template properties
	 */
	public Properties getTemplateProperties();
	
	
	public String getType();

	public Map<String,String> getTemplatePropertyMappings();
	
	/**
	 * Process configurations
	 */
	public void process(Properties params) throws DynamicVariablesException;

	public void setProcessorInfo(ProcessorInfo info);
		
	public ProcessorInfo getProcessorInfo();
}
