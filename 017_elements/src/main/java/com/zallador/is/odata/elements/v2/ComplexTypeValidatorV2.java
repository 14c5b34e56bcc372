/*
 * Guards edits to a version-2 complex type and validates it. The add and move hooks check one
 * property against the type's current members and take their messages from the shared resource
 * bundle. The validate method checks the type name, runs each property's own validation against
 * the schema, and rejects a property named like its parent.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmComplexType;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.factory.Validator;
import com.zallador.is.odata.validator.IComplexTypeValidator;

import java.util.ResourceBundle;

public class ComplexTypeValidatorV2 implements IComplexTypeValidator {
    protected static final String DEFAULT_BUNDLE = "com.zallador.is.odata.messages";
    private ResourceBundle _bundle;
    private Validator commonValidator = new ValidatorV2();

    protected ComplexTypeValidatorV2() {
        _bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE);
    }

    public void onAddProperty(WmComplexType complexType, WmAbstractProperty property) throws ValidationException {
        if (complexType.getProperty(property.getName()) != null) {
            throw new ValidationException(_bundle.getString("0901.009"));
        }
    }

    public void onMoveProperty(WmComplexType complexType, WmAbstractProperty property, int newIndex) throws ValidationException {
        WmAbstractProperty existingProperty = complexType.getProperty(property.getName());

        // Indexes from 0 up to the property count inclusive pass, so with 3 properties 3 is
        // accepted and 4 is rejected. The index is checked before existence, so a bad index is
        // reported even for an unknown property.
        if (newIndex < 0 || newIndex > complexType.getProperties().size()) {
            throw new ValidationException(_bundle.getString("0901.013"), new Object[]{newIndex});
        } else if (existingProperty == null) {
            throw new ValidationException(_bundle.getString("0901.014"), new Object[]{property.getName()});
        }

        return;
    }

    @Override
    public void validate(WmComplexType complexType, WmODataSchema schema) throws ValidationException {
        //Validate name
        validateName(complexType.getName());

        //Validate all properties
        for (WmAbstractProperty property : complexType.getProperties()) {
            // Each property's own validator runs before the name comparison, so a failure inside a
            // property is reported ahead of a name clash.
            property.validate(schema);
            //check that property name is not same as parent complex type name
            if (property.getName().equals(complexType.getName())) {
                throw new ValidationException("Complex type property name cannot be the same as the complexType name");
            }
        }

    }

    public void validateName(String name) throws ValidationException {
        commonValidator.validateName(name);
    }
}
