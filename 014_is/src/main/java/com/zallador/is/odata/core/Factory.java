package com.zallador.is.odata.core;

/**
 * This class contains factory methods for object creation.
 */
public class Factory {
	
	/**
	 * Get the OData service factory.
	 * @return The default implementation of the OData factory.
	 */
	public static WmODataFactory getODataFactory()
	{ return new WmDefaultODataServiceFactory(); }
}
