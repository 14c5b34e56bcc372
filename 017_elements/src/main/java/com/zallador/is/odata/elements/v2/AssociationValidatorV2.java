/*
 * Validates a version-2 association by checking the name, then each end, then that both end entity
 * types are registered in the given schema. The first failing check throws a ValidationException
 * and ends the run.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmAssociationEnd;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.factory.Validator;
import com.zallador.is.odata.validator.IAssociationValidator;

public class AssociationValidatorV2 implements IAssociationValidator {
    protected Validator commomValidator = new ValidatorV2();

    protected AssociationValidatorV2()
    {
    }

    @Override
    public void validate(WmAssociation association,WmODataSchema schema) throws ValidationException {
        commomValidator.validateName(association.getName());
        validateEnd(association.getThisEnd());
        validateEnd(association.getThatEnd());

        //Validate that the Entity Types exist in the Schema
        WmEntityType thisEntity = association.getThisEnd().getEntityType();
        WmEntityType thatEntity = association.getThatEnd().getEntityType();
        // Lookup is by name only, so an end passes when the schema holds any entity type with that
        // name.
        if(schema.getEntityType(thisEntity.getName())==null || schema.getEntityType(thatEntity.getName())==null){
            throw new ValidationException("Association exists without the Entity Type defined");
        }
    }

    /**
     * The entity type is checked before the multiplicity, so an end missing both reports the
     * entity type.
     */
    private void validateEnd(WmAssociationEnd thisEnd) throws ValidationException {
        if(thisEnd.getEntityType()==null)
        {
            throw new ValidationException("Association End must have Entity Type");
        }
        if(thisEnd.getMultiplicity()==null)
        {
            throw new ValidationException("Association End must have Multiplicity defined");
        }
    }
}
