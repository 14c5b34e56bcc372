/*
 * Validates a version-2 property by checking the name first, then that a key is not nullable, then
 * the facets for its primitive type.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.elements.WmProperty;

public class PropertyValidatorV2 extends PropertyValidatorCommon
{
  public void validate(WmAbstractProperty property, WmODataSchema schema) throws ValidationException {
    //check if name valid
    validateName(property.getName());

    WmProperty prop = (WmProperty) property;
    //Validate if a key can be nullable
    if(prop.isKey() && prop.getFacets().isNullable()){
      throw new ValidationException("Property cannot be Nullable as it is also defined as a key");
    }
    // Only string, binary and decimal types have facet checks here, and any other type passes this
    // step.
    validateFacets(prop.getType(),prop.getFacets());


 }
}
