package com.zallador.is.odata.external;

import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmEntityType;

import java.util.Collection;

public class ExternalODataElements {
	private Collection<WmEntityType> entityTypes;
	private Collection<WmAssociation> associations;

	/**
	 * Both collections are stored as passed, with no copy or null check, so the getters return
	 * these same instances and later changes by the caller show through.
	 */
	public ExternalODataElements(Collection<WmEntityType> entityTypes, Collection<WmAssociation> associations) {
		this.entityTypes = entityTypes;
		this.associations = associations;
	}

	/**
	 * Collection of associations between the external entity types.
	 */
	public Collection<WmAssociation> getAssociations() {
		return this.associations;
	}

	/**
	 * Collection of entity/complex types already wrapped into the Web Methods OData framework object model.
	 */
	public Collection<WmEntityType> getEntityTypes() {
		return this.entityTypes;
	}
}
