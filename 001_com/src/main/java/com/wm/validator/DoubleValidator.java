package com.wm.validator;

/**
 * Checks that a value is a double: a Double, or text that parses as one (null passes with no value).
 */
public class DoubleValidator extends AbstractValidator {

    @Override
    public ValidationResults validate(Validatable validatee) {
        return validate(validatee.getValueToValidate());
    }

    @Override
    public ValidationResults validate(Object value) {
        if (value == null || value instanceof Double) {
            return new ValidationResults(true, value);
        }
        if (!(value instanceof String)) {
            return new ValidationResults(false, value, VALIDATION_ERROR_VALUE_CLASS_WRONG);
        }
        try {
            return new ValidationResults(true, Double.valueOf(((String) value).trim()));
        } catch (NumberFormatException e) {
            return new ValidationResults(false, value, VALIDATION_ERROR_DATA_NOT_A_NUMBER);
        }
    }

    @Override
    public boolean isNumeric() {
        return true;
    }
}
