/*
 * Creates version-2 OData elements, attaching a newly constructed V2 validator of the matching
 * kind to each schema, type, property and association. Overloads that take only a name or only
 * entity types fill in defaults (string type, MANY multiplicity) and delegate to the fuller form.
 * Bulk creation and property replacement convert IData records through a new TransformerV2. A
 * referential constraint is created only after the two roles' property references agree in count
 * and, pair by pair, in type.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.ODataException;
import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.Type;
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
import com.zallador.is.odata.elements.WmODataElement;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.elements.WmPrimitiveType;
import com.zallador.is.odata.elements.WmPrincipleRole;
import com.zallador.is.odata.elements.WmProperty;
import com.zallador.is.odata.elements.WmReferentialConstraint;
import com.zallador.is.odata.elements.WmScalarProperty;
import com.zallador.is.odata.external.WmEntityExternalDetail;
import com.zallador.is.odata.external.WmPropertyExternalDetail;
import com.zallador.is.odata.factory.ODataElementFactory;
import com.zallador.is.odata.factory.Validator;
import com.wm.data.IData;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

/**
* Defines a factory for creating an instance of various elements
*/
public class ODataV2ElementFactory extends ODataElementFactory
{
  @Override
  public WmODataSchema createSchema(WmNamespace namespace)
  {
    // Each call builds a new validator instance, so elements created here do not share validator
    // state.
    return new WmV2ODataSchema(namespace).setValidator(new SchemaValidatorV2());
  }

  @Override
  public WmEntityType createExternalEntityType(String name, WmEntityExternalDetail externalDetail)
  {
    return new WmV2EntityType(name, externalDetail).setValidator(new EntityTypeValidatorV2());
  }

  @Override
  public WmEntityType createEntityType(String name)
  {
    return new WmV2EntityType(name).setValidator(new EntityTypeValidatorV2());
  }

  @Override
  public WmComplexType createComplexType(String name) {
    return new WmV2ComplexType(name).setValidator(new ComplexTypeValidatorV2());
  }

  @Override
  public WmComplexType createExternalComplexType(String name, WmEntityExternalDetail externalDetail) {
    return new WmV2ComplexType(name, externalDetail).setValidator(new ComplexTypeValidatorV2());
  }

  @Override
  public WmScalarProperty createScalarProperty(String name, Type type)
  {
    WmV2ScalarProperty property = new WmV2ScalarProperty(name, type);
    property.setValidator(new ScalarPropertyValidatorV2());
    return property;
  }

  @Override
  public WmScalarProperty createExternalScalarProperty(String name, Type type, WmPropertyExternalDetail externalDetail) {
    WmV2ScalarProperty property = new WmV2ScalarProperty(name, type, externalDetail);
    property.setValidator(new ScalarPropertyValidatorV2());
    return property;
  }

  public WmScalarProperty createScalarProperty(String name)
  {
    // Name-only overloads set the type to the V2 string primitive and delegate, so they get the
    // same validator as the two-argument form.
    return createScalarProperty(name, WmPrimitiveTypeV2.STRING);
  }

  @Override
  public WmProperty createProperty(String name, Type type) {
    WmProperty property = new WmV2Property(name, type);
    property.setValidator(new PropertyValidatorV2());
    return property;
  }

  @Override
  public WmProperty createExternalProperty(String name, Type type, WmPropertyExternalDetail externalDetail) {
    WmProperty property = new WmV2Property(name, type, externalDetail);
    property.setValidator(new PropertyValidatorV2());
    return property;
  }

  public WmProperty createProperty(String name) {
    return createProperty(name, WmPrimitiveTypeV2.STRING);
  }

  @Override
  public WmComplexProperty createComplexProperty(String name, WmComplexType complexType) {
    WmComplexProperty property = new WmV2ComplexProperty(name, complexType);
    property.setValidator(new ComplexPropertyValidatorV2());
    return property;
  }

  public boolean isFacetSupported(final String facetName, final Type type)
  {
    // Support depends on the type alone: the facet name must appear in the type's supported-facet
    // collection.
    return type.getSupportedFacets().contains(facetName);
  }

  /**
   * Creates a unidirectional association
   *
   * @param fromEnd
   * @param toEnd
   * @return
   */
  @Override
  public WmAssociation createUnidirectionalAssociation(WmAssociationFromEnd fromEnd, WmAssociationToEnd toEnd) {
    return new WmV2AssociationUnidirectional(fromEnd, toEnd).setValidator(new AssociationValidatorV2());
  }

  /**
   * Creates a bi-directional association
   *
   * @param thisEnd
   * @param thatEnd
   * @return
   */
  @Override
  public WmAssociation createBidirectionalAssociation(WmAssociationEnd thisEnd, WmAssociationEnd thatEnd) {
    return new WmV2AssociationBidirectional(thisEnd, thatEnd).setValidator(new AssociationValidatorV2());
  }
  /**
   * Creates a unidirectional association
   *
   * @param fromEndWithEntityType
   * @param toEndWithEntityType
   * @return
   */
  public WmAssociation createUnidirectionalAssociation(WmEntityType fromEndWithEntityType, WmEntityType toEndWithEntityType) {
	    // Both ends default to MANY, which gives a many-to-many association; other multiplicities
	    // need the end-based overload.
	    WmAssociationFromEnd fromEnd = new WmAssociationFromEnd(fromEndWithEntityType, WmAssociationMultiplicity.MANY);
	    WmAssociationToEnd toEnd = new WmAssociationToEnd(toEndWithEntityType, WmAssociationMultiplicity.MANY);
	    return createUnidirectionalAssociation(fromEnd, toEnd);
	  }
  /**
   * Creates bidirectional association
   *
   * @param entityTypeInThisEnd
   * @param entityTypeInThatEnd
   * @return
   */
  public WmAssociation createBidirectionalAssociation(WmEntityType entityTypeInThisEnd, WmEntityType entityTypeInThatEnd) {
    WmAssociationEnd thisEnd = new WmAssociationEnd(entityTypeInThisEnd, WmAssociationMultiplicity.MANY);
    // The second end is built as a WmAssociationToEnd and the first as a plain WmAssociationEnd,
    // both with MANY. The end-based overload then attaches the AssociationValidatorV2.
    WmAssociationEnd thatEnd = new WmAssociationToEnd(entityTypeInThatEnd, WmAssociationMultiplicity.MANY);
    return createBidirectionalAssociation(thisEnd, thatEnd);
  }
  public Collection<WmPrimitiveType> getPrimitiveTypes()
  {
    return WmPrimitiveTypeV2.getV2Types();
  }

  public WmPrimitiveType getPrimitiveType(String typeName) {
    return WmPrimitiveTypeV2.valueOf(typeName);
  }

  public Validator getValidator()
  {
    // Returns a new ValidatorV2 on each call.
    return new ValidatorV2();
  }

  public Collection<WmODataElement> createODataElements(IData[] entityTypes) throws ODataException{
    TransformerV2 transformerV2 = new TransformerV2();
    // A fresh TransformerV2 converts the IData records, and any ODataException it throws
    // propagates unchanged.
    Collection<WmEntityType> entityTypeCollection = transformerV2.transformEntityTypes(entityTypes);

    // Copying into a LinkedList also widens the element type to WmODataElement. The read-only
    // wrapper stops callers from adding or removing elements.
    Collection<WmODataElement> returnedColl = entityTypeCollection.stream().collect(Collectors.toCollection(LinkedList::new));
    return Collections.unmodifiableCollection(returnedColl);
  }

  public void replaceProperties(WmEntityType entityType, IData[] properties) throws ODataException, ValidationException{
    TransformerV2 transformerV2 = new TransformerV2();
    Collection<WmAbstractProperty> propertyCollection = transformerV2.transformProperties(properties);
    // If the transformation throws, this replacement never runs and the entity type keeps its
    // current scalar properties.
    entityType.replaceAllScalarProperties(propertyCollection);
  }

  @Override
  public WmReferentialConstraint createReferentialConstraint(WmPrincipleRole principal, WmDependentRole dependent) throws ODataException{
      // The bundle is loaded on every call.
      ResourceBundle bundle = ResourceBundle.getBundle("com.zallador.is.odata.messages");
      //Both roles must reference the same number of properties
      if(dependent.getPropertyRefs().size()!=principal.getPropertyRefs().size()){
        throw new ODataException(bundle.getString("0901.018"));
      }
      Iterator<WmProperty> principalPropRefs = principal.getPropertyRefs().iterator();
      Iterator<WmProperty> dependentPropRefs = dependent.getPropertyRefs().iterator();

      //Check if property types are the same
      while(principalPropRefs.hasNext()){
        WmAbstractProperty principalPropRef = principalPropRefs.next();
        // The earlier size check guarantees a dependent element for each principal one.
        WmAbstractProperty dependentPropRef = dependentPropRefs.next();

        // Types are compared pair by pair in iteration order with equals. Principal references
        // typed number then string match dependent references typed number then string. A
        // dependent ordered string then number fails at the first pair.
        if(!principalPropRef.getType().equals(dependentPropRef.getType())){
          throw new ODataException(bundle.getString("0901.017"));
        }
      }
      return new WmV2ReferentialConstraint(principal, dependent);
  }
  @Override
  public WmPrincipleRole createPrincipalRole(WmAssociationEnd principalEnd){
    // The principal and dependent roles are built without validating the wrapped end.
    return new WmV2PrincipalRole(principalEnd);
  }

  @Override
  public WmDependentRole createDependentRole(WmAssociationEnd dependentEnd){
    return new WmV2DependentRole(dependentEnd);
  }
}
