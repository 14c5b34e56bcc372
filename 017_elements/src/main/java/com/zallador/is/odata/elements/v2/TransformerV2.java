/*
 * Converts between the IData document form of an OData V2 schema and the WmODataSchema object
 * model, in both directions. Reading builds elements through a V2 element factory in a fixed
 * order: complex types in two passes, then entity types whose complex properties look up those
 * complex types by name, then associations whose ends look up the entity types by name. Each stage
 * therefore depends on the ones before it. Writing walks the model and emits one IData per element
 * through the protected get helpers, which the single-collection overrides also reuse. A
 * ValidationException raised while adding elements is rethrown wrapped in an ODataException.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.ODataException;
import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.ODataKeys;
import com.zallador.is.odata.elements.ODataKeys.ADDITIONAL_PROPERTIES;
import com.zallador.is.odata.elements.ODataKeys.ASSOCIATIONS;
import com.zallador.is.odata.elements.ODataKeys.COMPLEXTYPE;
import com.zallador.is.odata.elements.ODataKeys.ENTITYTYPE;
import com.zallador.is.odata.elements.ODataKeys.NAVIGATIONPROPERTY;
import com.zallador.is.odata.elements.ODataKeys.ODATA;
import com.zallador.is.odata.elements.ODataKeys.PROPERTY;
import com.zallador.is.odata.elements.ODataKeys.REFERENTIAL_CONSTRAINT;
import com.zallador.is.odata.elements.ODataKeys.SCHEMA;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmAssociationEnd;
import com.zallador.is.odata.elements.WmAssociationFromEnd;
import com.zallador.is.odata.elements.WmAssociationMultiplicity;
import com.zallador.is.odata.elements.WmAssociationToEnd;
import com.zallador.is.odata.elements.WmComplexProperty;
import com.zallador.is.odata.elements.WmComplexType;
import com.zallador.is.odata.elements.WmDependentRole;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.elements.WmNamespace;
import com.zallador.is.odata.elements.WmNavigationProperty;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.elements.WmPrincipleRole;
import com.zallador.is.odata.elements.WmProperty;
import com.zallador.is.odata.elements.WmReferentialConstraint;
import com.zallador.is.odata.elements.WmReferentialConstraintRole;
import com.zallador.is.odata.elements.WmReferentialConstraintRoleType;
import com.zallador.is.odata.elements.WmScalarProperty;
import com.zallador.is.odata.external.WmEntityExternalDetail;
import com.zallador.is.odata.external.WmPropertyExternalDetail;
import com.zallador.is.odata.factory.ODataElementFactory;
import com.zallador.is.odata.factory.Transformer;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Class converting IData into {@link WmODataSchema} and vice-versa.
 */
public class TransformerV2 extends Transformer {

	/**
	 * Creates every schema element built while reading. It is set once in the constructor to the
	 * V2 factory, so all elements made here come from that factory.
	 */
	private ODataElementFactory factory;
	
	public TransformerV2() {
		this.factory = new ODataV2ElementFactory();
	}
	
	/**
	 * Reads the schema from a nested document under the ODATA_SCHEMA key rather than from the top
	 * level of schemaDocument. Any ValidationException from the schema's add methods reaches the
	 * outer catch and is rethrown as an ODataException.
	 */
	@Override
	public WmODataSchema transform(IData schemaDocument) throws ODataException {

		IData schemaData = IDataUtil.getIData(schemaDocument.getCursor(), ODATA.ODATA_SCHEMA
				.toString());
		// Stays null when the ODATA_SCHEMA key is absent, and the method then returns null without
		// reading anything else.
		WmODataSchema schema = null;
		try {
			if (schemaData != null) {

				// The schema is created from the namespace first, so alias, filter flag and all
				// later elements are set on that one instance.
				WmNamespace namespace = new WmNamespace(IDataUtil.getString(schemaData.getCursor(), SCHEMA.NAMESPACE
								.toString()));
				schema = factory.createSchema(namespace);

				schema.setAlias(IDataUtil.getString(schemaData.getCursor(), SCHEMA.ALIAS.toString()));
				// A missing USE_CUSTOM_FILTER entry reads as false.
				schema.setUseCustomFilterService(IDataUtil.getBoolean(schemaData.getCursor(), ADDITIONAL_PROPERTIES.USE_CUSTOM_FILTER.toString(), false));

				// first pass to create complex types
				IData[] complexTypeArray = IDataUtil.getIDataArray(
						schemaData.getCursor(), COMPLEXTYPE.COMPLEXTYPE.toString());
				if (complexTypeArray != null) {

					for (IData values : complexTypeArray) {

						String adapterType = IDataUtil.getString(values.getCursor(), COMPLEXTYPE.ADAPTERTYPE.toString());
						String connectionAlias = IDataUtil.getString(values.getCursor(), COMPLEXTYPE.CONNECTIONALIAS.toString());
						String sourceId = IDataUtil.getString(values.getCursor(), COMPLEXTYPE.SOURCEID.toString());

						WmComplexType complexType;
						// A complex type becomes external only when all three of adapter type,
						// connection alias and source id are present; otherwise it is a plain
						// complex type.
						if(adapterType != null && connectionAlias != null && sourceId != null) {
							complexType = factory.createExternalComplexType(
									IDataUtil.getString(values.getCursor(), COMPLEXTYPE.NAME.toString()),
									new WmEntityExternalDetail(adapterType, connectionAlias, sourceId));
						} else {
							complexType = factory.createComplexType(
									IDataUtil.getString(values.getCursor(), COMPLEXTYPE.NAME.toString()));
						}

						// Registering every complex type before any property is read lets a
						// property refer to a complex type that appears later in the array.
						schema.addComplexType(complexType);

					}

					// second pass to add the properties, now that all complex types can be referenced
					for (IData values : complexTypeArray) {

						// Resolves the type registered in the first pass by name. For example, if
						// type A holds a property of type B and B is listed after A, both already
						// exist here, so B is found.
						WmComplexType complexType = schema.getComplexType(IDataUtil.getString(values.getCursor(), COMPLEXTYPE.NAME.toString()));
						IData[] propArray = IDataUtil.getIDataArray(values.getCursor(), COMPLEXTYPE.PROPERTY.toString());

						if (propArray != null) {
							for (IData prop : propArray) {
								String name = IDataUtil.getString(prop.getCursor(), PROPERTY.NAME.toString());
								String typeName = IDataUtil.getString(prop.getCursor(), PROPERTY.TYPE.toString());
								String propSourceId = IDataUtil.getString(prop.getCursor(), PROPERTY.SOURCEID.toString());
								String javaType = IDataUtil.getString(prop.getCursor(), PROPERTY.JAVATYPE.toString());
								// IS_SCALAR picks the branch: false builds a complex property
								// whose TYPE names a complex type in this schema; true resolves
								// TYPE through WmPrimitiveTypeV2.valueOf.
								boolean isScalar = IDataUtil.getBoolean(prop.getCursor(), PROPERTY.IS_SCALAR.toString());

								if (!isScalar) {
									WmAbstractProperty property = factory.createComplexProperty(name,
											schema.getComplexType(typeName));
									// Facets are copied as a whole from the PROPERTYFACETS
									// sub-document, for both complex and scalar properties.
									property.getFacets().setIData(IDataUtil.getIData(
											prop.getCursor(),
											PROPERTY.PROPERTYFACETS.toString()));
									try {
										complexType.addProperty((WmComplexProperty) property);
									} catch (ValidationException e) {
										throw new ODataException(e);
									}
								} else {
									WmScalarProperty property;
									// An external scalar property inside a complex type needs both
									// source id and java type; if either is missing, a plain
									// scalar property is built.
									if (propSourceId != null && javaType != null) {
										property = factory.createExternalScalarProperty(name, WmPrimitiveTypeV2.valueOf(typeName),
												new WmPropertyExternalDetail(javaType, propSourceId));
									} else {
										property = factory.createScalarProperty(name, WmPrimitiveTypeV2.valueOf(typeName));
									}
									property.getFacets().setIData(IDataUtil.getIData(
											prop.getCursor(),
											PROPERTY.PROPERTYFACETS.toString()));
									try {
										complexType.addProperty(property);
									} catch (ValidationException e) {
										throw new ODataException(e);
									}
								}
							}
						}
					}
				}

				// Entity types are read after complex types because their complex properties
				// resolve the TYPE name through schema.getComplexType.
				IData[] entityTypeArray = IDataUtil.getIDataArray( schemaData.getCursor(), ENTITYTYPE.ENTITY.toString());
				if (entityTypeArray != null) {

					for (IData values : entityTypeArray) {

						String entitySourceId = IDataUtil.getString(values.getCursor(), ENTITYTYPE.SOURCEID.toString());
						String entityConnectionAlias = IDataUtil.getString(values.getCursor(), ENTITYTYPE.CONNECTIONALIAS.toString());
						String entityAdapterType = IDataUtil.getString(values.getCursor(), ENTITYTYPE.ADAPTERTYPE.toString());
						
						WmEntityType entityType;
						// Here an entity type is external when the adapter type is set and at
						// least one of connection alias or source id is set. For example, an
						// adapter type and source id with no alias give an external type with a
						// null alias.
						if(entityAdapterType != null && (entityConnectionAlias != null || entitySourceId != null)) {
							entityType = factory.createExternalEntityType(
									IDataUtil.getString(values.getCursor(), ENTITYTYPE.NAME.toString()),
									new WmEntityExternalDetail(entityAdapterType, entityConnectionAlias, entitySourceId));
						} else {
							entityType = factory.createEntityType(
									IDataUtil.getString(values.getCursor(), ENTITYTYPE.NAME.toString()));
						}

						// Only the PROPERTY entries are read; navigation properties written by
						// transformEntityTypes(Collection) are not read back here.
						IData[] propArray = IDataUtil.getIDataArray(values.getCursor(), ENTITYTYPE.PROPERTY.toString());
						if (propArray != null) {
							for (IData prop : propArray) {
								String name = IDataUtil.getString(prop.getCursor(), PROPERTY.NAME.toString());
								String typeName = IDataUtil.getString(prop.getCursor(), PROPERTY.TYPE.toString());
								boolean isScalar = IDataUtil.getBoolean(prop.getCursor(), PROPERTY.IS_SCALAR.toString());
								String propSourceId = IDataUtil.getString(prop.getCursor(), PROPERTY.SOURCEID.toString());
								String javaType = IDataUtil.getString(prop.getCursor(), PROPERTY.JAVATYPE.toString());
								if (!isScalar) {
									WmComplexProperty complexProperty = factory.createComplexProperty(name,
											schema.getComplexType(typeName));
									complexProperty.getFacets().setIData(
											IDataUtil.getIData(prop.getCursor(),
													PROPERTY.PROPERTYFACETS
															.toString()));
									try {
										entityType.addProperty(complexProperty);
									} catch (ValidationException e) {
										throw new ODataException(e);
									}

								} else {
									WmProperty wmProperty;
									// Unlike the complex-type branch, either source id or java
									// type alone is enough to make the property external. For
									// example, a java type with no source id gives an external
									// property with a null source id.
									if(propSourceId != null || javaType != null) {
										wmProperty = factory.createExternalProperty(name, WmPrimitiveTypeV2.valueOf(typeName), new WmPropertyExternalDetail(javaType, propSourceId));
									} else {
										wmProperty = factory.createProperty(name, WmPrimitiveTypeV2.valueOf(typeName));
									}
									// The key flag is read only for scalar properties; complex
									// properties carry no key.
									wmProperty.setKey(IDataUtil.getBoolean(prop.getCursor(), PROPERTY.ISKEY.toString()));
									wmProperty.getFacets().setIData(IDataUtil.getIData(prop.getCursor(), PROPERTY.PROPERTYFACETS.toString()));
									try {
										entityType.addProperty(wmProperty);
									} catch (ValidationException e) {
										throw new ODataException(e);
									}
								}
							}
						}
						// The entity type is added to the schema only after all of its properties,
						// so the schema receives it with its full property list.
						try {
							schema.addEntityType(entityType);
						} catch (ValidationException ve) {
							throw new ODataException(ve);
						}
					}
				}

				// Associations are read last because getAssociationEnd resolves each end's entity
				// name through schema.getEntityType.
				IData[] associationArray = IDataUtil.getIDataArray(
						schemaData.getCursor(),
						ASSOCIATIONS.ASSOCIATION.toString());
				if (associationArray != null) {

					for (IData assos : associationArray) {

						IData end1Data = IDataUtil.getIData(assos.getCursor(), ASSOCIATIONS.END1.toString());
						IData end2Data = IDataUtil.getIData(assos.getCursor(), ASSOCIATIONS.END2.toString());

						String associationType = IDataUtil.getString(assos.getCursor(), ASSOCIATIONS.ASSOCIATION_TYPE.toString());
						WmAssociation association;
						
						// Only the exact UNIDIRECTIONAL string selects this branch; any other
						// value, including a missing one, builds a bidirectional association.
						if (WmAssociation.AssociationType.UNIDIRECTIONAL.toString().equals(associationType)) {
							// The casts hold because getAssociationEnd builds a
							// WmAssociationFromEnd or WmAssociationToEnd for the matching
							// AssociationEndType.
							WmAssociationFromEnd fromEnd = (WmAssociationFromEnd) getAssociationEnd(
									end1Data, schema,
									AssociationEndType.ASSOCIATION_FROM_END);
							WmAssociationToEnd toEnd = (WmAssociationToEnd) getAssociationEnd(
									end2Data, schema,
									AssociationEndType.ASSOCIATION_TO_END);
							association = factory.createUnidirectionalAssociation(fromEnd, toEnd);
							// The principal role is always tied to the first end and the dependent
							// role to the second; a missing REFERENTIAL_CONSTRAINT entry sets a
							// null constraint.
							association.setReferentialConstraint(createReferentialConstraints(
									(IData) IDataUtil.get(assos.getCursor(),ASSOCIATIONS.REFERENTIAL_CONSTRAINT.toString()),
									fromEnd, toEnd));
						} else {
							WmAssociationEnd end1 = getAssociationEnd(end1Data, schema,
									AssociationEndType.ASSOCIATION_END);
							WmAssociationEnd end2 = getAssociationEnd(end2Data, schema,
									AssociationEndType.ASSOCIATION_END);
							association = factory.createBidirectionalAssociation(end1, end2);
							association.setReferentialConstraint(createReferentialConstraints(
									(IData) IDataUtil.get(assos.getCursor(),ASSOCIATIONS.REFERENTIAL_CONSTRAINT.toString()),
									end1, end2));
						}
						// The NAME entry written by getAssociationAsIData is not read here.
						schema.addAssociation(association);
					}
				}
			}
		} catch (ValidationException ve) {
			throw new ODataException(ve);
		}
		return schema;
	}

	/**
	 * Builds a constraint only when the sub-document is present, returning null otherwise. Its
	 * PRINCIPAL part is resolved against end1 and its DEPENDENT part against end2, and each role
	 * is cast to the subclass that getReferentialConstraintsRole builds for that role type.
	 */
	private WmReferentialConstraint createReferentialConstraints(
			IData referentialConstraintData, WmAssociationEnd end1,
			WmAssociationEnd end2) throws ODataException {
		if (referentialConstraintData != null) {
			WmPrincipleRole principal = (WmPrincipleRole) this
					.getReferentialConstraintsRole(IDataUtil.getIData(
							referentialConstraintData.getCursor(),
							REFERENTIAL_CONSTRAINT.PRINCIPAL.toString()),
							WmReferentialConstraintRoleType.PRINCIPAL, end1);
			WmDependentRole dependent = (WmDependentRole) this
					.getReferentialConstraintsRole(IDataUtil.getIData(
							referentialConstraintData.getCursor(),
							REFERENTIAL_CONSTRAINT.DEPENDENT.toString()),
							WmReferentialConstraintRoleType.DEPENDENT, end2);
			return factory.createReferentialConstraint(principal,
					dependent);
		}
		return null;
	}


	/**
	 * Writes the schema fields at the top level of a new document, not under an ODATA_SCHEMA key
	 * as transform(IData) expects. It also emits the OData version, which the reading side does
	 * not use.
	 */
	@Override
	public IData transform(WmODataSchema schema) {

		IData schemaData = IDataFactory.create();

		IDataUtil.put(schemaData.getCursor(), SCHEMA.NAMESPACE.toString(),
				schema.getNamespace().toString());
        IDataUtil.put(schemaData.getCursor(), SCHEMA.ALIAS.toString(),
                schema.getAlias());
		IDataUtil.put(schemaData.getCursor(), ODATA.VERSION.toString(), schema.getoDataVersion()
				.toString());
		IDataUtil.put(schemaData.getCursor(), ENTITYTYPE.ENTITY.toString(),
				transformEntityTypes(schema.getEntityTypes()));
		IDataUtil.put(schemaData.getCursor(), COMPLEXTYPE.COMPLEXTYPE.toString(),
				getComplexTypesAsIDataArray(schema.getComplexTypes()));
		IDataUtil.put(schemaData.getCursor(), ASSOCIATIONS.ASSOCIATION.toString(),
				getAssociationAsIData(schema.getAssociations()));
		// The flag is stored as a boxed Boolean, which transform(IData) reads back with a default
		// of false.
		IDataUtil.put(schemaData.getCursor(), ADDITIONAL_PROPERTIES.USE_CUSTOM_FILTER.toString(), schema.isUseCustomFilterService());

		return schemaData;

	}

	/**
	 * Builds loose entity types that are not added to any schema, kept in input order. A null
	 * array gives an empty collection. Unlike transform(IData), external status here needs all
	 * three external fields.
	 */
	@Override
	public Collection<WmEntityType> transformEntityTypes(IData[] entityTypeArray) throws ODataException {

		Collection<WmEntityType> entityTypeCollection = new LinkedList<WmEntityType>();

		if (entityTypeArray != null) {

			for (IData values : entityTypeArray) {

				String entitySourceId = IDataUtil.getString(values.getCursor(), ENTITYTYPE.SOURCEID.toString());
				String entityConnectionAlias = IDataUtil.getString(values.getCursor(), ENTITYTYPE.CONNECTIONALIAS.toString());
				String entityAdapterType = IDataUtil.getString(values.getCursor(), ENTITYTYPE.ADAPTERTYPE.toString());

				WmEntityType entityType;
				if(entityAdapterType != null && entityConnectionAlias != null && entitySourceId != null) {
					entityType = factory.createExternalEntityType(
							IDataUtil.getString(values.getCursor(), ENTITYTYPE.NAME.toString()),
							new WmEntityExternalDetail(entityAdapterType, entityConnectionAlias, entitySourceId));
				} else {
					entityType = factory.createEntityType(
							IDataUtil.getString(values.getCursor(), ENTITYTYPE.NAME.toString()));
				}

				IData[] propArray = IDataUtil.getIDataArray(values.getCursor(), ENTITYTYPE.PROPERTY.toString());
				if (propArray != null) {

					for (IData prop : propArray) {

						String name = IDataUtil.getString(prop.getCursor(), PROPERTY.NAME.toString());
						String typeName = IDataUtil.getString(prop.getCursor(), PROPERTY.TYPE.toString());
						boolean isScalar = IDataUtil.getBoolean(prop.getCursor(), PROPERTY.IS_SCALAR.toString());
						String propSourceId = IDataUtil.getString(prop.getCursor(), PROPERTY.SOURCEID.toString());
						String javaType = IDataUtil.getString(prop.getCursor(), PROPERTY.JAVATYPE.toString());

						if (!isScalar) {
							// Complex properties cannot be resolved without a schema, so any
							// property with IS_SCALAR false aborts the whole call, and the entity
							// types already built are discarded.
							throw new ODataException("This method cannot be used for");
						} else {
							WmProperty wmProperty;
							// Both source id and java type are needed to make the property
							// external here.
							if(propSourceId != null && javaType != null) {
								wmProperty = factory.createExternalProperty(name, WmPrimitiveTypeV2.valueOf(typeName), new WmPropertyExternalDetail(javaType, propSourceId));
							} else {
								wmProperty = factory.createProperty(name, WmPrimitiveTypeV2.valueOf(typeName));
							}

							wmProperty.setKey(IDataUtil.getBoolean(prop.getCursor(),
									PROPERTY.ISKEY.toString()));

							wmProperty.getFacets().setIData(
									IDataUtil.getIData(prop.getCursor(),
											PROPERTY.PROPERTYFACETS.toString()));

							try {
								entityType.addProperty(wmProperty);
							} catch (ValidationException e) {
								throw new ODataException(e);
							}
						}
					}
				}
				// Each entity type is added to the result only after all of its properties passed
				// addProperty validation.
				entityTypeCollection.add(entityType);

			}

		}
		return entityTypeCollection;

	}

	/**
	 * Emits, for each entity type, its name, its external fields when it is external, its
	 * properties through getProperties and its navigation properties. An empty collection gives an
	 * empty array.
	 */
	@Override
	public IData[] transformEntityTypes(Collection<WmEntityType> entityTypes) {

		List<IData> iDataItems = new ArrayList<IData>();

		for (WmEntityType entityType : entityTypes) {

			IData data = IDataFactory.create();

			IDataUtil.put(data.getCursor(), ENTITYTYPE.NAME.toString(),
					entityType.getName());
			
			// The external keys are omitted for non-external types, so reading them back falls to
			// the plain createEntityType branch.
			if(entityType.isExternal()) {
				IDataUtil.put(data.getCursor(), ENTITYTYPE.SOURCEID.toString(), entityType.getExternalDetail().getSourceId());
				IDataUtil.put(data.getCursor(), ENTITYTYPE.CONNECTIONALIAS.toString(), entityType.getExternalDetail().getConnectionAlias());
				IDataUtil.put(data.getCursor(), ENTITYTYPE.ADAPTERTYPE.toString(), entityType.getExternalDetail().getAdapterType());
			}

			IDataUtil.put(data.getCursor(), ENTITYTYPE.PROPERTY.toString(),
					getProperties(entityType.getProperties()));

			IDataUtil.put(data.getCursor(), ENTITYTYPE.NAVIGATIONPROPERTY.toString(),
					getNavigationProperties(entityType.getNavigationProperties()));

			iDataItems.add(data);
		}

		IData[] iDataArray = new IData[iDataItems.size()];
		iDataItems.toArray(iDataArray);

		return iDataArray;
	}

	/**
	 * Returns scalar properties that are not attached to any type, so no addProperty validation
	 * runs. A null array gives an empty collection, and any complex property aborts the call.
	 */
	@Override
	public Collection<WmAbstractProperty> transformProperties(
			IData[] properties) throws ODataException {

		Collection<WmAbstractProperty> propertyCollection = new LinkedList<WmAbstractProperty>();

		if (properties != null) {

			for (IData prop : properties) {

				String name = IDataUtil.getString(prop.getCursor(), PROPERTY.NAME
						.toString());
				String typeName = IDataUtil.getString(prop.getCursor(), PROPERTY.TYPE
						.toString());
				boolean isScalar = IDataUtil.getBoolean(prop.getCursor(),
						PROPERTY.IS_SCALAR.toString());
				String propSourceId = IDataUtil.getString(prop.getCursor(), PROPERTY.SOURCEID.toString());
				String javaType = IDataUtil.getString(prop.getCursor(), PROPERTY.JAVATYPE.toString());

				if (!isScalar) {
					throw new ODataException("This method cannot be used for");
				} else {
					WmProperty wmProperty;
					if(propSourceId != null && javaType != null) {
						wmProperty = factory.createExternalProperty(name, WmPrimitiveTypeV2.valueOf(typeName), new WmPropertyExternalDetail(javaType, propSourceId));
					} else {
						wmProperty = factory.createProperty(name, WmPrimitiveTypeV2.valueOf(typeName));
					}

					wmProperty.setKey(IDataUtil.getBoolean(prop.getCursor(),
							PROPERTY.ISKEY.toString()));

					wmProperty.getFacets().setIData(
							IDataUtil.getIData(prop.getCursor(),
									PROPERTY.PROPERTYFACETS.toString()));
					
					propertyCollection.add(wmProperty);
				}
			}
		}
		return propertyCollection;

	}

	/**
	 * Delegates to getProperties, the same writer used for entity and complex type properties.
	 */
	@Override
	public IData[] transformProperties(Collection<WmAbstractProperty> properties) {

		return getProperties(properties);

	}

	// helper methods to repackage the data into IData format

	protected IData[] getProperties(Collection<? extends WmAbstractProperty> properties) {

		// Writes one document per property, in collection order, with keys that match what the
		// reading methods look up. The wildcard parameter lets it take both entity-type and
		// complex-type property collections.
		List<IData> propertiesIData = new ArrayList<IData>();

		for (WmAbstractProperty property : properties) {

			IData data = IDataFactory.create();

			IDataUtil.put(data.getCursor(), PROPERTY.NAME.toString(),
					property.getName());
			
			// The type name is written for scalar and complex properties alike; on reading,
			// IS_SCALAR decides whether it names a primitive type or a complex type.
			IDataUtil.put(data.getCursor(), PROPERTY.TYPE.toString(),
					property.getType().getName());
			
			// Source id and java type are written only for external properties, so a plain
			// property read back takes the non-external branch.
			if (property.isExternal()) {
				IDataUtil.put(data.getCursor(), PROPERTY.SOURCEID.toString(),
						property.getExternalDetail().getSourceId());
				IDataUtil.put(data.getCursor(),
						PROPERTY.JAVATYPE.toString(),
						property.getExternalDetail().getJavaType());
			}

            // ISKEY is written only for WmProperty instances; other property kinds leave the key
            // out.
            if (property instanceof WmProperty) {
                IDataUtil.put(data.getCursor(), PROPERTY.ISKEY.toString(),
                        ((WmProperty) property).isKey());
            }
            IDataUtil.put(data.getCursor(),
                    PROPERTY.PROPERTYFACETS.toString(), property.getFacets().getIData());

            // IS_SCALAR is what the reading side uses to choose between a complex and a scalar
            // property.
            IDataUtil.put(data.getCursor(), PROPERTY.IS_SCALAR.toString(),
                    property.isScalar());

            propertiesIData.add(data);
        }

        IData[] iDataArray = new IData[propertiesIData.size()];
        propertiesIData.toArray(iDataArray);

        return iDataArray;
    }

    /**
     * Writes each navigation property as just its name and the name of its relationship.
     */
    protected IData[] getNavigationProperties(Collection<WmNavigationProperty> properties) {

        List<IData> propertiesIData = new ArrayList<IData>();

        for (WmNavigationProperty property : properties) {

            IData data = IDataFactory.create();

            IDataUtil.put(data.getCursor(), NAVIGATIONPROPERTY.NAME.toString(),
                    property.getName());

            IDataUtil.put(data.getCursor(), NAVIGATIONPROPERTY.RELATIONSHIP.toString(),
                    property.getRelationship().getName());

            propertiesIData.add(data);
        }

        IData[] iDataArray = new IData[propertiesIData.size()];
        propertiesIData.toArray(iDataArray);

        return iDataArray;
    }

    /**
     * Writes each complex type's name, its external fields when it is external, and its properties
     * through getProperties. This is the shape the two-pass reader in transform(IData) consumes.
     */
    protected IData[] getComplexTypesAsIDataArray(Collection<WmComplexType> complexTypes) {
        List<IData> iDataItems = new ArrayList<IData>();

        for (WmComplexType complexType : complexTypes) {
            IData data = IDataFactory.create();
            IDataUtil.put(data.getCursor(), COMPLEXTYPE.NAME.toString(),
                    complexType.getName());

			if (complexType.isExternal()) {
				IDataUtil.put(data.getCursor(), COMPLEXTYPE.SOURCEID.toString(), complexType.getExternalDetail().getSourceId());
				IDataUtil.put(data.getCursor(), COMPLEXTYPE.CONNECTIONALIAS.toString(), complexType.getExternalDetail().getConnectionAlias());
				IDataUtil.put(data.getCursor(), COMPLEXTYPE.ADAPTERTYPE.toString(), complexType.getExternalDetail().getAdapterType());
			}
            IDataUtil.put(data.getCursor(), COMPLEXTYPE.PROPERTY.toString(), getProperties(complexType.getProperties()));

            iDataItems.add(data);
        }
        IData[] iDataArray = new IData[iDataItems.size()];
        iDataItems.toArray(iDataArray);
        return iDataArray;
    }

    /**
     * Writes each association's name, type string, both ends and, when present, its referential
     * constraint. END1 holds getThisEnd and END2 holds getThatEnd, matching the end1 and end2
     * order used when reading.
     */
    protected IData[] getAssociationAsIData(Collection<WmAssociation> associations) {

        List<IData> iDataItems = new ArrayList<IData>();

        for (WmAssociation association : associations) {

            IData data = IDataFactory.create();

            IDataUtil.put(data.getCursor(), ASSOCIATIONS.NAME.toString(),
                    association.getName());

            IDataUtil.put(data.getCursor(), ASSOCIATIONS.ASSOCIATION_TYPE.toString(),
                    association.getAssociationType().toString());

            IDataUtil.put(data.getCursor(), ASSOCIATIONS.END1.toString(),
                    getAssociationEndAsIData(association.getThisEnd()));

            IDataUtil.put(data.getCursor(), ASSOCIATIONS.END2.toString(),
                    getAssociationEndAsIData(association.getThatEnd()));

			// The constraint key is omitted when there is no constraint, which transform(IData)
			// reads back as a null constraint.
			if (association.getReferentialConstraint() != null) {
				IDataUtil.put(data.getCursor(),
						ASSOCIATIONS.REFERENTIAL_CONSTRAINT.toString(),
						getReferentialConstraintAsIData(association
								.getReferentialConstraint()));
			}
            iDataItems.add(data);
        }
        IData[] iDataArray = new IData[iDataItems.size()];
        iDataItems.toArray(iDataArray);
        return iDataArray;
    }

    /**
     * Writes the dependent and principal parts separately, each with the role of its association
     * end and a list of property-name entries. Dependent names go under PROPERTY_REF_DEPENDENTS
     * and principal names under PROPERTY_REF_PRINCIPALS, the keys getReferentialConstraintsRole
     * reads.
     */
    private IData getReferentialConstraintAsIData(WmReferentialConstraint referentialConstraint) {

        IData data = IDataFactory.create();
        IData dependent = IDataFactory.create();
        IDataUtil.put(dependent.getCursor(), REFERENTIAL_CONSTRAINT.ROLE.toString(),
                referentialConstraint.getDependent().getAssociationEnd().getRole());
        // The array is sized to the number of property refs and filled by a running index. For
        // example, two dependent refs give an array of length 2 filled at indexes 0 and 1.
        IData[] idataDependent = new IData[referentialConstraint.getDependent().getPropertyRefs().size()];
        int i = 0;
        for (WmAbstractProperty dependentProp : referentialConstraint.getDependent().getPropertyRefs()) {
            IData t = IDataFactory.create();
            IDataUtil.put(t.getCursor(), REFERENTIAL_CONSTRAINT.PROPERTY_REF_NAME.toString(),
                    dependentProp.getName());
            idataDependent[i++] = t;
        }

        IDataUtil.put(dependent.getCursor(), REFERENTIAL_CONSTRAINT.PROPERTY_REF_DEPENDENTS.toString(), idataDependent);

        IDataUtil.put(data.getCursor(), REFERENTIAL_CONSTRAINT.DEPENDENT.toString(), dependent);

        IData principal = IDataFactory.create();
        IDataUtil.put(principal.getCursor(), REFERENTIAL_CONSTRAINT.ROLE.toString(),
                referentialConstraint.getPrincipal().getAssociationEnd().getRole());

        IData[] idataPrincipal = new IData[referentialConstraint.getPrincipal().getPropertyRefs().size()];
        int j = 0;
        for (WmAbstractProperty principalProp : referentialConstraint.getPrincipal().getPropertyRefs()) {
            IData t = IDataFactory.create();
            IDataUtil.put(t.getCursor(), REFERENTIAL_CONSTRAINT.PROPERTY_REF_NAME.toString(),
                    principalProp.getName());
            idataPrincipal[j++] = t;
        }

        IDataUtil.put(principal.getCursor(), REFERENTIAL_CONSTRAINT.PROPERTY_REF_PRINCIPALS.toString(), idataPrincipal);

        IDataUtil.put(data.getCursor(), REFERENTIAL_CONSTRAINT.PRINCIPAL.toString(), principal);

        return data;
    }

    /**
     * Builds a principal or dependent role for the given end, adding each referenced property in
     * list order. Property names are resolved on the end's entity type, so every name must be a
     * property of that type. Any other role type returns null.
     */
    private WmReferentialConstraintRole getReferentialConstraintsRole(
            IData data, WmReferentialConstraintRoleType referentialConstraintType, WmAssociationEnd end) {

        WmReferentialConstraintRole referentialConstraintRole = null;

        WmEntityType entity = end.getEntityType();

        if (WmReferentialConstraintRoleType.PRINCIPAL == referentialConstraintType) {
            IData[] principalPropRefs = IDataUtil.getIDataArray(data.getCursor(), ODataKeys.REFERENTIAL_CONSTRAINT.PROPERTY_REF_PRINCIPALS.toString());
            WmPrincipleRole principal = factory.createPrincipalRole(end);
            for (IData principalPropRef : principalPropRefs) {
                String propRefName = IDataUtil.getString(principalPropRef.getCursor(), REFERENTIAL_CONSTRAINT.PROPERTY_REF_NAME.toString());
                // The cast requires each referenced name to resolve to a WmProperty.
                WmProperty prop = (WmProperty) entity.getProperty(propRefName);
                principal.addPropertyRef(prop);
            }

            referentialConstraintRole = principal;
        } else if (WmReferentialConstraintRoleType.DEPENDENT == referentialConstraintType) {
            IData[] dependentPropRefs = IDataUtil.getIDataArray(data.getCursor(), ODataKeys.REFERENTIAL_CONSTRAINT.PROPERTY_REF_DEPENDENTS.toString());
            WmDependentRole dependent = factory.createDependentRole(end);
            for (IData dependentPropRef : dependentPropRefs) {
                String proRefName = IDataUtil.getString(dependentPropRef.getCursor(), REFERENTIAL_CONSTRAINT.PROPERTY_REF_NAME.toString());
                WmProperty prop = (WmProperty) entity.getProperty(proRefName);
                dependent.addPropertyRef(prop);
            }

            referentialConstraintRole = dependent;
        }
        return referentialConstraintRole;
    }

    /**
     * Writes an end's role, entity type name, on-delete action and multiplicity as strings.
     */
    private IData getAssociationEndAsIData(WmAssociationEnd end) {

        IData data = IDataFactory.create();

        IDataUtil.put(data.getCursor(), ASSOCIATIONS.ROLE.toString(),
                end.getRole());
        IDataUtil.put(data.getCursor(), ASSOCIATIONS.ENTITY_TYPE.toString(),
                end.getEntityType().getName());
        // A missing on-delete action is written as null rather than as a string.
        IDataUtil.put(data.getCursor(), ASSOCIATIONS.ONDELETE.toString(), end
                .getOnDeleteAction() == null ? null : end.getOnDeleteAction()
                .toString());
        IDataUtil.put(data.getCursor(), ASSOCIATIONS.MULTIPLICITY.toString(),
                end.getMultiplicity().toString());
        return data;
    }

    /**
     * Reads an end's entity name, on-delete and multiplicity, resolves the entity type from the
     * schema, and builds the end subclass that matches assocEndType.
     */
    private WmAssociationEnd getAssociationEnd(IData data, WmODataSchema schema, AssociationEndType assocEndType) {

        String entityName = IDataUtil.getString(data.getCursor(),
                ASSOCIATIONS.ENTITY_TYPE.toString());

        String onDelete = IDataUtil.getString(data.getCursor(),
                ASSOCIATIONS.ONDELETE.toString());

        WmAssociationMultiplicity multiplicity = WmAssociationMultiplicity
                .getMultiplicity(IDataUtil.getString(data.getCursor(),
                        ASSOCIATIONS.MULTIPLICITY.toString()));

        WmEntityType entity = schema.getEntityType(entityName);

        WmAssociationEnd end = null;

        if (AssociationEndType.ASSOCIATION_END == assocEndType) {
            end = new WmAssociationEnd(entity, multiplicity);
        } else if (AssociationEndType.ASSOCIATION_FROM_END == assocEndType) {
            end = new WmAssociationFromEnd(entity, multiplicity);
        } else if (AssociationEndType.ASSOCIATION_TO_END == assocEndType) {
            end = new WmAssociationToEnd(entity, multiplicity);
        }

        // All three enum values are covered above, so this return is reached only when
        // assocEndType is null.
        if (end == null)
            return null;

        // The on-delete string is passed to getOnDelete as read, including when it is missing.
        end.setOnDeleteAction(WmAssociationEnd.OnDelete.getOnDelete(onDelete));

        return end;
    }

    /**
     * Selects which end class getAssociationEnd builds: the FROM and TO variants serve
     * unidirectional associations, and the plain variant serves bidirectional ones.
     */
    private static enum AssociationEndType {
        ASSOCIATION_END, ASSOCIATION_FROM_END, ASSOCIATION_TO_END
    }
}
