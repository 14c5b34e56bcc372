package com.zallador.is.odata.core;

/**
 * Marker interface for OData service factories. The default implementation is
 * {@link WmDefaultODataServiceFactory}.
 */
public interface WmODataFactory

{
	
}
