package com.zallador.is.dynamicvariables;

import java.util.Map;

public interface IDynamicVariablesProvider {
	  /**
	   * Closing character of a variable reference. getDynamicVariablePrefix is the registry key,
	   * so each prefix maps to one provider.
	   */
	  String VARIABLE_END_CHAR = "}";
	    
	    /**
	     * @return String represents prefix of the provider
	     */
	    String getDynamicVariablePrefix();
	    
	    /**
	     * @param content string value to replace
	     * @return String of the replaced content from the provider
	     */
	    String replaceDynamicVariable(String content);
	    
	    /**
	     * Get Value from dynamic variable given its key
	     * @param key value to get its value
	     * @return the value for the given key
	     */
	    String getDynamicVariableValue(String key);
	    
	    /**
	     * Get All Values from dynamic variables
	     * @return Map of all variables that came from provider
	     */
	    Map<String,String> getDynamicVariables();

}
