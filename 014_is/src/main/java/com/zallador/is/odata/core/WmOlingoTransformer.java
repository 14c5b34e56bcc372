/*
 * Converts an in-house model of entity types, complex types, properties and associations into
 * Apache Olingo OData V2 provider metadata objects. Each public getter takes a collection and
 * returns a list in the same order. Entity types pass through transformEntityType, which uses
 * transformProperties and transformNavigationProperties. Associations are read twice:
 * getAssociations builds Association objects and getAssociationSet builds AssociationSet objects.
 * Every reference to an entity type, complex type or association is a FullQualifiedName built from
 * the one namespace given at construction. getEntitySets and getAssociationSet both name entity
 * sets through getPluralName, so their names agree.
 */
package com.zallador.is.odata.core;

import com.zallador.is.odata.elements.Type;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmAssociationEnd;
import com.zallador.is.odata.elements.WmAssociationMultiplicity;
import com.zallador.is.odata.elements.WmComplexType;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.elements.WmNavigationProperty;
import com.zallador.is.odata.elements.WmProperty;
import com.zallador.is.odata.elements.WmPropertyFacets;
import com.zallador.is.odata.elements.WmReferentialConstraint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.olingo.odata2.api.edm.EdmAction;
import org.apache.olingo.odata2.api.edm.EdmConcurrencyMode;
import org.apache.olingo.odata2.api.edm.EdmMultiplicity;
import org.apache.olingo.odata2.api.edm.FullQualifiedName;
import org.apache.olingo.odata2.api.edm.provider.Association;
import org.apache.olingo.odata2.api.edm.provider.AssociationEnd;
import org.apache.olingo.odata2.api.edm.provider.AssociationSet;
import org.apache.olingo.odata2.api.edm.provider.AssociationSetEnd;
import org.apache.olingo.odata2.api.edm.provider.ComplexProperty;
import org.apache.olingo.odata2.api.edm.provider.ComplexType;
import org.apache.olingo.odata2.api.edm.provider.EntitySet;
import org.apache.olingo.odata2.api.edm.provider.EntityType;
import org.apache.olingo.odata2.api.edm.provider.Facets;
import org.apache.olingo.odata2.api.edm.provider.Key;
import org.apache.olingo.odata2.api.edm.provider.NavigationProperty;
import org.apache.olingo.odata2.api.edm.provider.OnDelete;
import org.apache.olingo.odata2.api.edm.provider.Property;
import org.apache.olingo.odata2.api.edm.provider.PropertyRef;
import org.apache.olingo.odata2.api.edm.provider.ReferentialConstraint;
import org.apache.olingo.odata2.api.edm.provider.ReferentialConstraintRole;
import org.apache.olingo.odata2.api.edm.provider.SimpleProperty;

public class WmOlingoTransformer {

	/**
	 * Qualifier for every FullQualifiedName this class creates; set once in the constructor and
	 * never changed.
	 */
	private String namespace;

	WmOlingoTransformer(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * Maps each model property by its isScalar flag: scalars become SimpleProperty with an Olingo
	 * primitive type, others become ComplexProperty pointing at a namespace-qualified complex
	 * type. Both kinds get facets through getFacets, and an empty input gives an empty list.
	 */
	List<Property> transformProperties(Collection<? extends WmAbstractProperty> wmProperties) {
		List<Property> properties = new ArrayList<>();
		for (WmAbstractProperty wmp : wmProperties) {
			if (wmp.isScalar()) {
				SimpleProperty sp = new SimpleProperty();
				sp.setName(wmp.getName());
				String type = wmp.getType().getName();
				// The primitive type comes from looking up the model type's name in EdmTypes, not
				// from the namespace.
				EdmTypes types = EdmTypes.fromType(type);
				sp.setType(types.getEdmType());
				sp.setFacets(getFacets(wmp.getType(), wmp.getFacets()));
				properties.add(sp);
			} else {
				ComplexProperty cp = new ComplexProperty();
				cp.setName(wmp.getName());
				// The complex type is referenced only by name inside this namespace, so it must be
				// declared under that same namespace.
				cp.setType(new FullQualifiedName(namespace, wmp.getType().getName()));
				cp.setFacets(getFacets(wmp.getType(), wmp.getFacets()));
				properties.add(cp);
			}
		}
		return properties;
	}

	/**
	 * 
	 * @param type facets are specific to different data types 
	 * @param wmPropertyFacets 
	 * @return Facets
	 */
	private Facets getFacets(Type type, WmPropertyFacets wmPropertyFacets) {
		// A facet is copied only when the property's type lists it in getSupportedFacets, so a
		// value set on the model property is dropped if its type does not support that facet.
		Facets facets = new Facets();
		Collection<String> allowedFacets = type.getSupportedFacets();
		
		if (allowedFacets.contains("Collation")) {
			facets.setCollation(wmPropertyFacets.getCollation());
		}
		if (allowedFacets.contains("Precision")) {
			facets.setPrecision(wmPropertyFacets.getPrecision());
		}
		if (allowedFacets.contains("MaxLength")) {
			String maxLength = wmPropertyFacets.getMaxLength();
			// MaxLength is kept as a string in the model. Null, blank or "Max" leave the facet
			// unset, while "255" becomes 255. Any other non-numeric text makes Integer.valueOf
			// throw NumberFormatException.
			if (maxLength != null && !maxLength.trim().isEmpty() && !"Max".equals(maxLength)) {
				facets.setMaxLength(Integer.valueOf(wmPropertyFacets.getMaxLength()));
			}
		}
		if (allowedFacets.contains("Scale")) {
			facets.setScale(wmPropertyFacets.getScale());
		}
		if (allowedFacets.contains("DefaultValue")) {
            facets.setDefaultValue(wmPropertyFacets.getDefaultValue());
        }
		if (allowedFacets.contains("Nullable")) {
			facets.setNullable(wmPropertyFacets.isNullable());
		}
		if (allowedFacets.contains("FixedLength")) {
			facets.setFixedLength(wmPropertyFacets.isFixedLength());
		}
		if (allowedFacets.contains("Unicode")) {
			facets.setUnicode(wmPropertyFacets.isUnicode());
		}
		if (allowedFacets.contains("ConcurrencyMode")) {
			facets.setConcurrencyMode(getConcurrencyMode(wmPropertyFacets.getConcurrencyMode()));
		}
		return facets;
	}

	/**
	 * FIXED maps to Fixed and NONE maps to None. A null or any other value yields null, which
	 * leaves the facet without a concurrency mode.
	 */
	EdmConcurrencyMode getConcurrencyMode(WmPropertyFacets.WmConcurrencyMode concurrencyMode) {
		if (concurrencyMode != null) {
			if (concurrencyMode == WmPropertyFacets.WmConcurrencyMode.FIXED) {
				return EdmConcurrencyMode.Fixed;
			} else if (concurrencyMode == WmPropertyFacets.WmConcurrencyMode.NONE) {
				return EdmConcurrencyMode.None;
			}
		}
		return null;
	}

	/**
	 * Builds the entity type from its transformed properties, then derives the key from the scalar
	 * properties flagged as keys, then adds navigation properties. For example, properties id
	 * (key), name and a complex address give Key [id]. With no key flags the Key has an empty
	 * list.
	 */
	EntityType transformEntityType(WmEntityType et) {
		Collection<WmAbstractProperty> wmPropertyList = et.getProperties();
		List<Property> properties = transformProperties(wmPropertyList);
		String name = et.getName();
		EntityType entityType = new EntityType().setName(name).setProperties(properties);

		List<PropertyRef> refs = new ArrayList<>();
		for (WmAbstractProperty property : wmPropertyList) {
			// isScalar is tested first, so the cast to WmProperty is reached only for scalar
			// properties.
			if (property.isScalar() && ((WmProperty)property).isKey()) {
				PropertyRef propertyRef = new PropertyRef().setName(((WmProperty)property).getName());
				refs.add(propertyRef);
			}
		}

		Key key = new Key().setKeys(refs);
		entityType.setKey(key);
		entityType.setNavigationProperties(transformNavigationProperties(et.getNavigationProperties()));
		return entityType;
	}
	
	/**
	 * Transforms WmNavigationProperty into OData specific NavigationProperty
	 * used to define the navigation properties in OData EntityType
	 */
	List<NavigationProperty> transformNavigationProperties(Collection<WmNavigationProperty> wmNavProperties) {
		List<NavigationProperty> navProperties = new ArrayList<>();
		for(WmNavigationProperty wmNavProperty : wmNavProperties) {
			NavigationProperty navigationProperty = new NavigationProperty();
			navigationProperty.setName(wmNavProperty.getName());
			// The relationship names the association in this class's namespace. FromRole and
			// ToRole copy the role strings of the ends, the same strings getAssociationEnd puts on
			// the association ends.
			navigationProperty.setRelationship(new FullQualifiedName(namespace, wmNavProperty.getRelationship().getName()));
			navigationProperty.setFromRole(wmNavProperty.getFromEnd().getRole());
			navigationProperty.setToRole(wmNavProperty.getToEnd().getRole());
			navProperties.add(navigationProperty);
		}
		return navProperties;
	}

	/**
	 * Builds a ComplexType from the name and transformed properties, the same result
	 * getComplexTypes produces for each element.
	 */
	ComplexType transformComplexType(WmComplexType et) {
		Collection<WmAbstractProperty> wmPropertyList = et.getProperties();
		List<Property> properties = transformProperties(wmPropertyList);
		String name = et.getName();
		return new ComplexType().setName(name).setProperties(properties);
	}
	
	/**
	 * The model's "this" end becomes End1 and its "that" end becomes End2. A referential
	 * constraint is attached only when the model association has one.
	 */
	public List<Association> getAssociations(Collection<WmAssociation> wmAssociations) {
		List<Association> associations = new ArrayList<>();
		for (WmAssociation wmAssociation : wmAssociations) {
			Association association = new Association();
			association.setName(wmAssociation.getName());
			association.setEnd1(getAssociationEnd(wmAssociation.getThisEnd()));
			association.setEnd2(getAssociationEnd(wmAssociation.getThatEnd()));
			if (wmAssociation.getReferentialConstraint() != null) {
				association.setReferentialConstraint(getReferentialConstraint(wmAssociation.getReferentialConstraint()));
			}
			associations.add(association); 
		}
		return associations;
	}


	/**
	 * The end type is the namespace-qualified entity type name. An OnDelete element is created
	 * only when the model end has a delete action, and an unrecognized action still creates one
	 * whose action is null.
	 */
	protected AssociationEnd getAssociationEnd(WmAssociationEnd wmEnd) {
		AssociationEnd end = new AssociationEnd();
		end.setType(new FullQualifiedName(namespace, wmEnd.getEntityType().getName()));
		end.setMultiplicity(getMultiplicity(wmEnd.getMultiplicity()));
		end.setRole(wmEnd.getRole());
		WmAssociationEnd.OnDelete wmOnDelete = wmEnd.getOnDeleteAction();
		if (wmOnDelete != null) {
			OnDelete onDelete = new OnDelete();
			onDelete.setAction(getOnDelete(wmOnDelete));
			end.setOnDelete(onDelete);
		}

		return end;
	}

	/**
	 * Principal and dependent roles are built the same way: each property of the model role
	 * becomes a PropertyRef by name, in iteration order, and the role name is copied.
	 */
	protected ReferentialConstraint getReferentialConstraint(WmReferentialConstraint wmRC) {
		ReferentialConstraint rc = new ReferentialConstraint();
		ReferentialConstraintRole principleRole = new ReferentialConstraintRole();

		List<PropertyRef> principalPropertyRefs = new ArrayList<>();
		for (WmProperty p : wmRC.getPrincipal().getPropertyRefs()) {
			PropertyRef propertyRef = new PropertyRef();
			propertyRef.setName(p.getName());
			principalPropertyRefs.add(propertyRef);
		}

		principleRole.setPropertyRefs(principalPropertyRefs);
		principleRole.setRole(wmRC.getPrincipal().getRoleName());
		rc.setPrincipal(principleRole);

		ReferentialConstraintRole dependentRole = new ReferentialConstraintRole();

		List<PropertyRef> dependentPropertyRefs = new ArrayList<>();
		for (WmProperty d: wmRC.getDependent().getPropertyRefs()) {
			PropertyRef prop = new PropertyRef();
			prop.setName(d.getName());
			dependentPropertyRefs.add(prop);
		}

		dependentRole.setPropertyRefs(dependentPropertyRefs);
		dependentRole.setRole(wmRC.getDependent().getRoleName());
		rc.setDependent(dependentRole);

		return rc;
	}


	/**
	 * MANY, ONE and ZERO_OR_ONE map to their Olingo counterparts; null or any other value returns
	 * null.
	 */
	private EdmMultiplicity getMultiplicity(WmAssociationMultiplicity multiplicity) {
		if (multiplicity == WmAssociationMultiplicity.MANY) {
			return EdmMultiplicity.MANY;
		} else if (multiplicity == WmAssociationMultiplicity.ONE) {
			return EdmMultiplicity.ONE;
		} else if (multiplicity == WmAssociationMultiplicity.ZERO_OR_ONE) {
			return EdmMultiplicity.ZERO_TO_ONE;
		}
		return null;
	}

	/**
	 * CASCADE maps to Cascade and NONE to None; anything else, including null, returns null.
	 */
	private EdmAction getOnDelete(WmAssociationEnd.OnDelete onDelete) {
		if (WmAssociationEnd.OnDelete.CASCADE == onDelete) {
			return EdmAction.Cascade;
		} else if (WmAssociationEnd.OnDelete.NONE == onDelete) {
			return EdmAction.None;
		}
		return null;
	}
	
	/**
	 * The end and set variables are declared outside the loop but reassigned on each pass, so
	 * every association gets its own AssociationSet and AssociationSetEnd objects.
	 */
	public List<AssociationSet> getAssociationSet(Collection<WmAssociation> wmAssociations) {
		List<AssociationSet> associationSets = new ArrayList<>();
		WmAssociationEnd wmEnd1 = null;
		WmAssociationEnd wmEnd2 = null;
		AssociationSet associationSet = null;
		AssociationSetEnd associationSetEnd = null;
		for (WmAssociation wmAssociation : wmAssociations) {
			wmEnd1 = wmAssociation.getThisEnd();
			wmEnd2 = wmAssociation.getThatEnd();
			associationSet = new AssociationSet();
			// Set name is plural(end1 type) + "_" + plural(end2 type) + "_" + end1 type. For
			// example, ends Order and Customer give "Orders_Customers_Order". The trailing type
			// name keeps two associations between the same pair of types from sharing a name when
			// their "this" ends differ.
			associationSet.setName(getPluralName(wmEnd1.getEntityType().getName()) + "_" + getPluralName(wmEnd2.getEntityType().getName()) + "_"
				+ wmEnd1.getEntityType().getName());
			// Points at the Association that getAssociations names the same way, qualified with
			// the namespace.
			associationSet.setAssociation(new FullQualifiedName(namespace, wmAssociation.getName()));
			// Each set end names the plural entity set, which matches getEntitySets, and reuses
			// the model end's role so it lines up with the association end.
			associationSetEnd = new AssociationSetEnd()
				.setEntitySet(getPluralName(wmEnd1.getEntityType().getName()))
				.setRole(wmEnd1.getRole());
			associationSet.setEnd1(associationSetEnd);
			associationSetEnd = new AssociationSetEnd().setEntitySet(getPluralName(wmEnd2.getEntityType().getName()))
				.setRole(wmEnd2.getRole());
			associationSet.setEnd2(associationSetEnd);
			associationSets.add(associationSet);
		}
		return associationSets;
	}
	
	/**
	 * Appends "s" and nothing more, so "Order" becomes "Orders", "Category" becomes "Categorys"
	 * and "Address" becomes "Addresss".
	 */
	String getPluralName(String name) {
		return name + "s";
	}
	
	/**
	 * One entity set per entity type, named with getPluralName and pointing at the
	 * namespace-qualified type.
	 */
	public List<EntitySet> getEntitySets(Collection<WmEntityType> wmEntityTypes) {
		List<EntitySet> entitySets = new ArrayList<>();
		for (WmEntityType entityType : wmEntityTypes) {
			EntitySet entitySet = new EntitySet();
			entitySet.setName(getPluralName(entityType.getName()));
			entitySet.setEntityType(new FullQualifiedName(namespace, entityType.getName()));
			entitySets.add(entitySet);
		}
		return entitySets;
	}
	
	/**
	 * Transforms each entity type in turn through transformEntityType, keeping input order.
	 */
	public List<EntityType> getEntityTypes(Collection<WmEntityType> entityTypes) {
		List<EntityType> entities = new ArrayList<>();
		
		for(WmEntityType et : entityTypes) {
			EntityType entityType = transformEntityType(et);
			entities.add(entityType);
		}
		
		return entities;
	}

	/**
	 * Builds each ComplexType inline from its name and transformed properties, keeping input
	 * order.
	 */
	public List<ComplexType> getComplexTypes(Collection<WmComplexType> wmComplexTypes) {
		List<ComplexType> complexTypes = new ArrayList<ComplexType>();
		for (WmComplexType wmComplexType : wmComplexTypes) {
			ComplexType complexType  = new ComplexType();
			complexType.setName(wmComplexType.getName());
			complexType.setProperties(transformProperties(wmComplexType.getProperties()));
			complexTypes.add(complexType);
		}
		return complexTypes;
	}
}
