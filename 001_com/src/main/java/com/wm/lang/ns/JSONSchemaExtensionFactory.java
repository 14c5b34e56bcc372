/*
 * Lazily builds one shared factory whose create method returns OpenAPI properties only for the
 * name "openapi" paired with version "3.0.2".
 */
package com.wm.lang.ns;

import com.wm.lang.ns.openapi.OpenAPIProperties;

public final class JSONSchemaExtensionFactory {
	private static JSONSchemaExtensionFactory instance = null;

	private JSONSchemaExtensionFactory() { }
	
	public static JSONSchemaExtensionFactory getInstance() {
		if (instance == null) {
			instance = new JSONSchemaExtensionFactory();
		}
		return instance;
	}
	
	public JSONSchemaProperties create(String name, String version) {
		 
		// Any other pair, null included, returns null.
		if ("openapi".equals(name) && "3.0.2".equals(version)) return new OpenAPIProperties();
		
		return null;
	}

}
