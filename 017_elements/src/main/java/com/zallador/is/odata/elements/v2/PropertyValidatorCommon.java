package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.Type;
import com.zallador.is.odata.elements.WmPropertyFacets;
import com.zallador.is.odata.elements.WmPropertyFacetsForBinaryType;
import com.zallador.is.odata.elements.WmPropertyFacetsForDecimalType;
import com.zallador.is.odata.elements.WmPropertyFacetsForStringType;
import com.zallador.is.odata.factory.Validator;
import com.zallador.is.odata.validator.IPropertyValidator;

/**
 * Provides the common items that both complex and scalar property validations share.
 */
public abstract class PropertyValidatorCommon implements IPropertyValidator {
    protected Validator commomValidator = new ValidatorV2();

    protected PropertyValidatorCommon() {
    }

    public void validateName(String name) throws ValidationException {
        commomValidator.validateName(name);
    }

    /**
     * The facets object is cast to the class matching the type, so it must be of that class. Other
     * types skip facet checks entirely.
     */
    public void validateFacets(Type type, WmPropertyFacets facets) throws ValidationException {
        //Check if number is valid
        if (type == WmPrimitiveTypeV2.STRING) {
            validateFacets(((WmPropertyFacetsForStringType) facets));
        } else if (type == WmPrimitiveTypeV2.BINARY) {
            validateFacets(((WmPropertyFacetsForBinaryType)facets));
        } else if(type == WmPrimitiveTypeV2.DECIMAL) {
            validateFacets(((WmPropertyFacetsForDecimalType) facets));
        }
    }
    private void validateFacets(WmPropertyFacetsForDecimalType facets) throws ValidationException {

        int precision = facets.getPrecision();

        // Zero is accepted for precision and scale; only negative values are rejected.
        if(precision <0){
            throw new ValidationException("Precision must be a positive integer");
        }

        int scale = facets.getScale().intValue();

        if(scale <0){
            throw new ValidationException("Scale must be a positive integer");
        }
    }

    public void validateFacets(WmPropertyFacetsForBinaryType facets) throws ValidationException
    {
        //Check if Maxlength is valid
        String maxLength = facets.getMaxLength();
        // "Max" is matched case-sensitively, so "max" goes to parseInt and is rejected. maxLength
        // must be non-null.
        if (!maxLength.equals("Max")) {
            try {
                int maxlen = Integer.parseInt(maxLength);
            /* MaxLength is an int.  if the proposed value is smaller than 1 or greater than 2147483647 (Java's
               Integer.MAX_VALUE), throw a ValidationException. */
                if (maxlen < 1 || maxlen > Integer.MAX_VALUE) {
                    throw new ValidationException("Invalid value for Maxlength.");
                }
            } catch (NumberFormatException nfe) {
                throw new ValidationException("Value of MaxLength must be \"Max\" or a positive Integer.");
            }
        }
    }

    public void validateFacets(WmPropertyFacetsForStringType facets) throws ValidationException
    {
        //Check if Maxlength is valid
        String maxLength = facets.getMaxLength();
        if (!maxLength.equals("Max")) {
            try {
                int maxlen = Integer.parseInt(maxLength);

                if (facets.isUnicode()) {
                /* MaxLength is an int.  if the proposed value is smaller than 1 or greater than 2^30, throw a
                   ValidationException. */
                    if (maxlen < 1 || maxlen > Math.pow(2, 30)) {
                        throw new ValidationException("Invalid value for Maxlength.");
                    }
                } else {
                /* MaxLength is an int.  if the proposed value is smaller than 1 or greater than 2147483647 (Java's
                   Integer.MAX_VALUE), throw a ValidationException. */
                    if (maxlen < 1 || maxlen > Integer.MAX_VALUE) {
                        throw new ValidationException("Invalid value for Maxlength.");
                    }
                }
            } catch (NumberFormatException nfe) {
                throw new ValidationException("Value of MaxLength must be \"Max\" or a positive Integer.");
            }
        }
    }
}
