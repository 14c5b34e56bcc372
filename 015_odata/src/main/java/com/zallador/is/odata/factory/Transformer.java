/*
 * Declares conversion in both directions between the IData form and the OData element model, at
 * three levels: a whole schema, collections of entity types and collections of properties.
 */
package com.zallador.is.odata.factory;

import com.zallador.is.odata.ODataException;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.elements.WmODataSchema;
import com.wm.data.IData;

import java.util.Collection;

/**
 * Base class for the IData transformation service
 */
public abstract class Transformer {
	public abstract WmODataSchema transform(IData schema) throws ODataException;

	public abstract IData transform(WmODataSchema schema) throws ODataException;
	
	public abstract Collection<WmEntityType> transformEntityTypes(IData[] entityTypes) throws ODataException;

	/**
	 * The model-to-IData methods for entity types and properties declare no checked exception,
	 * while the other four methods declare ODataException.
	 */
	public abstract IData[] transformEntityTypes(Collection<WmEntityType> entityTypes);
	
	public abstract Collection<WmAbstractProperty> transformProperties(IData[] properties) throws ODataException;

	public abstract IData[] transformProperties(Collection<WmAbstractProperty> properties);
}
