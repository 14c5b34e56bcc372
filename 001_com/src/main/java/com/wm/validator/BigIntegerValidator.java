package com.wm.validator;

import com.zallador.g11n.text.NumberUtils;
import com.zallador.g11n.text.gParseException;

import java.math.BigInteger;

public class BigIntegerValidator extends AbstractValidator {
    /**
     * Tests if the value of the validatee is a string that can be converted to a BigInteger.
     * 
     * @param aValidatee Contains the string that may be a BigInteger
     * @return Contains the results of the validation
     */
    @Override
    public ValidationResults validate(Validatable aValidatee) {
        Object theResultsValue = aValidatee.getValueToValidate();
        return validate(theResultsValue);
    }

    /**
     * Tests whether a string can be converted into a BigInteger data type.
     * 
     * @param aValueToValidate The string that may not be a BigInteger
     * @return Contains the results of the validation
     */
    @Override
    public ValidationResults validate(Object aValueToValidate) {
        // Null is not handled on its own here. It fails the instanceof test and ends with
        // VALIDATION_ERROR_VALUE_CLASS_WRONG, unlike BigDecimalValidator.
        if (aValueToValidate instanceof String) {
            String theValidatedString = (String) aValueToValidate;
            try {
                Number theValidatedValue = parseValue(theValidatedString);
                // Only a BigInteger result passes. Other Number types are reported as an object
                // mismatch.
                if (theValidatedValue instanceof BigInteger) {
                    return new ValidationResults(true, theValidatedValue);
                }
                return new ValidationResults(false, aValueToValidate,
                        VALIDATION_ERROR_OBJECT_MISMATCH);
            }
            catch (gParseException pe) {
                // Error type 8, thrown below when the parser returns null, counts as valid with no
                // value.
                if (pe.getErrorType() == 8) {
                    return new ValidationResults(true, null, VALIDATION_ERROR_NONE);
                }
                else {
                    return new ValidationResults(false, aValueToValidate,
                            VALIDATION_ERROR_DATA_NOT_A_NUMBER);
                }
            }
        }
        return new ValidationResults(false, aValueToValidate, VALIDATION_ERROR_VALUE_CLASS_WRONG);
    }

    @Override
    public boolean isNumeric() {
        return true;
    }
    
    /**
     * Calls <i>NumberUtils.parse()</i> to parse string value and look for a valid Number value.
     * 
     * Exception is thrown is if string value is not a Number(BigInteger)
     * 
     * @param aStrValue Contains the string value to parse for a valid BigInteger value.
     * @return Number containing the actual Java value
     * @throws gParseException An unrecoverable error occurred
     */
    private Number parseValue(String aStrValue) throws gParseException {
        // Uses the validator's locale. Parser exceptions pass through unchanged, without the input
        // string attached.
        Number theValue = NumberUtils.parse(aStrValue, loc,
                113, true);
        if (theValue == null) {
            throw new gParseException(8, aStrValue, 0);
        }
        return theValue;
    }
}
