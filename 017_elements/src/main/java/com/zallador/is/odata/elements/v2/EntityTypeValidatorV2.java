package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.elements.WmProperty;
import com.zallador.is.odata.factory.Validator;
import com.zallador.is.odata.validator.IEntityTypeValidator;

import java.util.ResourceBundle;

public class EntityTypeValidatorV2 implements IEntityTypeValidator {
    protected static final String DEFAULT_BUNDLE = "com.zallador.is.odata.messages";
    private Validator commonValidator = new ValidatorV2();
    private ResourceBundle _bundle;

    public EntityTypeValidatorV2() {
        _bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE);
    }



    /**
     * Will validate that the property does not exist already
     * @param property Property
     * @throws ValidationException
     */
    public void onAddProperty(WmEntityType entityType ,WmAbstractProperty property) throws ValidationException{
        // Duplicates are detected by name only, so a different instance with an existing name is
        // rejected.
        if(entityType.getProperty(property.getName()) != null){
            throw new ValidationException(_bundle.getString("0901.008"));
        }
    }

    public void validateName(String name) throws ValidationException {
        commonValidator.validateName(name);
    }
    /**
     * Will validate that the original property exists and that the new index is within bounds
     * @param entityType
     * @param property
     * @throws ValidationException
     */
    public void onMoveProperty(WmEntityType entityType, WmAbstractProperty property, int newIndex) throws ValidationException
    {
        WmAbstractProperty existingProperty = entityType.getProperty(property.getName());

        // The accepted range is 0 to size inclusive; with 3 properties, index 3 passes and index 4
        // fails. A bad index is reported before a missing property.
        if (newIndex < 0 || newIndex > entityType.getProperties().size())
        {
            throw new ValidationException(_bundle.getString("0901.013"), new Object[] {newIndex});
        }
        else if(existingProperty == null)
        {
            throw new ValidationException(_bundle.getString("0901.014"), new Object[] {property.getName()});
        }

        return;
    }

    /**
     * Iterate through the properties, call their validate methods and check if there are any scalar properties that
     * are also keys.
     * @param entityType
     * @param schema
     * @throws ValidationException
     */
    @Override
    public void validate(WmEntityType entityType, WmODataSchema schema) throws ValidationException {

        //Validate name
        validateName(entityType.getName());

        boolean keyFound = false;
        //Validate all properties
        for(WmAbstractProperty property : entityType.getProperties()) {
            // Only scalar properties count as keys. The cast assumes every scalar property is a
            // WmProperty.
            if (property.isScalar() && ((WmProperty)property).isKey())
            {
                keyFound = true;
            }
            // Every property is validated even after a key is found, so property errors take
            // precedence over the missing-key error.
            property.validate(schema);
        }

        // An entity type with no properties always fails here.
        if(!keyFound)
            throw new ValidationException("Entity type does not have a key defined");
    }
}
