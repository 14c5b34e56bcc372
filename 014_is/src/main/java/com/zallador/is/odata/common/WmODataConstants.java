/*
 * Holds shared configuration names and defaults for the OData layer: the package name, the
 * properties file name and the Olingo property keys.
 */
package com.zallador.is.odata.common;

/**
 * Constants Class
 *
 */
public class WmODataConstants
{

  public static final String CONTAINER_PACKAGE = "WmODataProvider";

	public static final String ODATA_CONFIG_FILENAME="odata.properties";
	
	public static final String PROP_ODATA2_SERVICE_FACTORY="org.apache.olingo.odata2.service.factory";
	public static final String PROP_ODATA2_PATH_SPLIT="org.apache.olingo.odata2.path.split";
	/**
	 * ServiceInterceptor parses this with Integer.parseInt into its splitPath count, so the value
	 * must remain a decimal integer.
	 */
	public static final String PROP_ODATA2_PATH_SPLIT_VALUE="0";
  public static final String PROP_ODATA2_SERVICE_NAME="wm.odata.service";
}
