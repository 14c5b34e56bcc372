/*
 * Declares, without implementing, a factory for the OData element model: schemas, entity and
 * complex types, scalar, general and complex properties, associations with their roles and
 * referential constraints, and lookup of primitive types. Entity types, complex types, scalar
 * properties and general properties each have an external variant that also takes a
 * WmEntityExternalDetail or WmPropertyExternalDetail, so elements tied to an outside source come
 * from the same factory. The factory also hands out its Validator and can build elements from
 * IData arrays. All behaviour lives in subclasses.
 */
package com.zallador.is.odata.factory;

import com.zallador.is.odata.ODataException;
import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.Type;
import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmAssociationEnd;
import com.zallador.is.odata.elements.WmAssociationFromEnd;
import com.zallador.is.odata.elements.WmAssociationToEnd;
import com.zallador.is.odata.elements.WmComplexProperty;
import com.zallador.is.odata.elements.WmComplexType;
import com.zallador.is.odata.elements.WmDependentRole;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.elements.WmNamespace;
import com.zallador.is.odata.elements.WmODataElement;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.elements.WmPrimitiveType;
import com.zallador.is.odata.elements.WmPrincipleRole;
import com.zallador.is.odata.elements.WmProperty;
import com.zallador.is.odata.elements.WmReferentialConstraint;
import com.zallador.is.odata.elements.WmScalarProperty;
import com.zallador.is.odata.external.WmEntityExternalDetail;
import com.zallador.is.odata.external.WmPropertyExternalDetail;
import com.wm.data.IData;

import java.util.Collection;

public abstract class ODataElementFactory {
	public abstract WmODataSchema createSchema(WmNamespace parent);

	public abstract WmEntityType createExternalEntityType(String name, WmEntityExternalDetail entityExternalDetail);

	public abstract WmEntityType createEntityType(String name);

	public abstract WmComplexType createComplexType(String name);
	
	public abstract WmComplexType createExternalComplexType(String name, WmEntityExternalDetail entityExternalDetail);

	/**
	 * Scalar properties come in two overloads, with and without a Type; the one-argument form
	 * leaves the type choice to the subclass.
	 */
	public abstract WmScalarProperty createScalarProperty(String name, Type type);

	public abstract WmScalarProperty createExternalScalarProperty(String name, Type type, WmPropertyExternalDetail externalDetail);

	public abstract WmScalarProperty createScalarProperty(String name);
	
	public abstract WmProperty createProperty(String name, Type type);
	
	public abstract WmProperty createExternalProperty(String name, Type type, WmPropertyExternalDetail externalDetail);

	public abstract WmProperty createProperty(String name);

	public abstract WmComplexProperty createComplexProperty(String name, WmComplexType type);

	/**
	 * The answer depends on both the facet name and the Type, so a facet can be supported for one
	 * type and not for another.
	 */
	public abstract boolean isFacetSupported(String facetName, Type type);

	/**
	 * Associations can be built either from ready-made ends or straight from two entity types, in
	 * unidirectional and bidirectional forms.
	 */
	public abstract WmAssociation createUnidirectionalAssociation(WmAssociationFromEnd from, WmAssociationToEnd to);

	/**
	 * Among the element creators, only this one declares ODataException, so callers must handle a
	 * constraint that cannot be built.
	 */
	public abstract WmReferentialConstraint createReferentialConstraint(WmPrincipleRole principal, WmDependentRole dependent) throws ODataException;

	
	public abstract WmAssociation createBidirectionalAssociation(WmAssociationEnd principleEnd, WmAssociationEnd dependentEnd);

	public abstract WmAssociation createUnidirectionalAssociation(WmEntityType fromType, WmEntityType toType);

	public abstract WmAssociation createBidirectionalAssociation(WmEntityType principleType, WmEntityType dependentType);

	public abstract Collection<WmPrimitiveType> getPrimitiveTypes();

	public abstract WmPrimitiveType getPrimitiveType(String typeName);

	public abstract Validator getValidator();

	public abstract Collection<WmODataElement> createODataElements(IData[] schema) throws ODataException;

	/**
	 * Declares ValidationException as well as ODataException, so a rejected property description
	 * can surface while the entity type is being changed.
	 */
	public abstract void replaceProperties(WmEntityType entityType, IData[] properties) throws ODataException, ValidationException;

	/**
	 * This method and createDependentRole return the two role types that
	 * createReferentialConstraint takes.
	 */
	public abstract WmPrincipleRole createPrincipalRole(WmAssociationEnd end);

	public abstract WmDependentRole createDependentRole(WmAssociationEnd end);
}
