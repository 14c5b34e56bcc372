package com.zallador.is.dynamicvariables;

import java.util.Map;
import java.util.Properties;

/**
 * Held in DynamicVariablesManagerHolder. DynamicVariablesHelper calls containsDynamicVariable
 * before replaceDynamicVariable and reaches variables and the template reader through this
 * interface.
 */
public interface IDynamicVariablesManager {

	/**
	 * Check whether dynamic variable exists in string.
	 * 
	 * @param value -
	 *            string
	 * @return true if dynamic variable exists
	 */
	public boolean containsDynamicVariable(String value);

	/**
	 * Replace dynamic variables
	 * 
	 * @param value -
	 *            string
	 * @return string with dynamic variable substituted
	 */
	public String replaceDynamicVariable(String value);

	/**
	 * Function to get all dynamic variables
	 * 
	 * @return dynamic variables
	 */
	public Map<String, String> getDynamicVariables();

	/**
	 * Function to return dynamic variables template reader from properties
	 * file.
	 * 
	 * @return DynamicVariablesTemplateReader
	 */
	public DynamicVariablesTemplateReader getDynamicVariablesTemplateReader();

	/**
	 * @return Properties object read from the template file.
	 */
	public Properties getTemplateProperties();
	
}
