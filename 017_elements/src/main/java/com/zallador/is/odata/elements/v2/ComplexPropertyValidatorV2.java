/*
 * Checks a complex property's name, rejects it if nullable, and requires its complex type to be
 * registered in the schema by name.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmComplexType;
import com.zallador.is.odata.elements.WmODataSchema;

public class ComplexPropertyValidatorV2 extends PropertyValidatorCommon {
    public void validate(WmAbstractProperty property, WmODataSchema schema) throws ValidationException {

    /* check if name is valid */
        validateName(property.getName());
    /* Complex property must not be nullable */
        if(property.getFacets().isNullable()){
            throw new ValidationException("Complex property cannot be Nullable");
        }
        // The cast assumes the property's type is a WmComplexType; any other type raises
        // ClassCastException here.
        WmComplexType type = (WmComplexType)property.getType();

        if(schema.getComplexType(type.getName())==null){
            throw new ValidationException("Complex Type not found in schema");
        }

    }
}
