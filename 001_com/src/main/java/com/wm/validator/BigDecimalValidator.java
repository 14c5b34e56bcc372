package com.wm.validator;

import com.zallador.g11n.text.NumberUtils;
import com.zallador.g11n.text.gParseException;

import java.math.BigDecimal;

public class BigDecimalValidator extends AbstractValidator {
    /**
     * Tests if the value of the validatee is a string that can be converted to the designated data type.
     * 
     * @param aValidatee Contains the string that may be a BigDecimal
     * @return Contains the results of the validation
     */
    @Override
    public ValidationResults validate(Validatable aValidatee) {
        Object theResultsValue = aValidatee.getValueToValidate();

        return validate(theResultsValue);
    }

    /**
     * Tests whether a string can be converted into a BigDecimal data type.
     * 
     * @param aValueToValidate The string that may not be a Big Decimal
     * @return Contains the results of the validation
     */
    @Override
    public ValidationResults validate(Object aValueToValidate) {
        // Null is accepted as valid, with a null value, and is never parsed.
        if (aValueToValidate == null) {
            return new ValidationResults(true, null);
        }

        if (aValueToValidate instanceof String) {
            String theValidatedString = (String) aValueToValidate;
            try {
                Number theValidatedValue = parseValue(theValidatedString);
                // Only a BigDecimal result passes. Any other Number type the parser returns is
                // reported as an object mismatch.
                if (theValidatedValue instanceof BigDecimal) {
                    return new ValidationResults(true, theValidatedValue);
                }
                else {
                    return new ValidationResults(false, aValueToValidate,
                            VALIDATION_ERROR_OBJECT_MISMATCH);
                }
            }
            catch (gParseException pe) {
                // Error type 8 counts as valid with no value. parseValue throws it for a null
                // string or when the parser returns null.
                if (pe.getErrorType() == 8) {
                    return new ValidationResults(true, null);
                }
                else {
                    return new ValidationResults(false, aValueToValidate,
                            VALIDATION_ERROR_DATA_NOT_A_NUMBER);
                }
            }
        }
        else {
            // Non-string input, such as an Integer, is rejected without any conversion.
            return new ValidationResults(false, aValueToValidate,
                    VALIDATION_ERROR_VALUE_CLASS_WRONG);
        }
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    /**
     * Calls <i>NumberUtils.parse()</i> to parse string value and look for a valid Number value.
     * 
     * Exception is thrown is if string value is not a Number(BigDecimal)
     * 
     * @param aStrValue Contains the string value to parse for a valid BigDecimal value.
     * @return Number containing the actual Java value
     * @throws gParseException An unrecoverable error occurred
     */
    public Number parseValue(String aStrValue) throws gParseException {
        if (aStrValue == null) {
            throw new gParseException(8, null, 0);
        }
        try {
            // Parsing uses the validator's locale, which is the JVM default unless setLocale
            // changed it.
            Number theValue = NumberUtils.parse(aStrValue, loc, null, null, 112, false);

            if (theValue == null) {
                throw new gParseException(8, aStrValue, 0);
            }
            return theValue;
        }
        catch (gParseException gPE) {
            // Rethrows with the input string attached, keeping the parser's error type and offset.
            throw new gParseException(gPE.getErrorType(), aStrValue, gPE.getErrorOffset());
        }
    }
}
