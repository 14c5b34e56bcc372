package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.elements.WmScalarProperty;

public class ScalarPropertyValidatorV2 extends PropertyValidatorCommon {
    public void validate(WmAbstractProperty property, WmODataSchema schema) throws ValidationException {

    /* check if name is valid */
        validateName(property.getName());

    /* Scalar properties must have a type */
        if (property.getType() == null) {
            throw new ValidationException("Property must have a type");
        }
        // The cast assumes the property is a WmScalarProperty.
        WmScalarProperty prop = (WmScalarProperty) property;
    /*check Facets that exist in the property are valid*/
        validateFacets(prop.getType(), prop.getFacets());
    }


}
