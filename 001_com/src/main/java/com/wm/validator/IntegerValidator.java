package com.wm.validator;

/**
 * Checks that a value is an integer: a Integer, or text that parses as one (null passes with no value).
 */
public class IntegerValidator extends AbstractValidator {

    @Override
    public ValidationResults validate(Validatable validatee) {
        return validate(validatee.getValueToValidate());
    }

    @Override
    public ValidationResults validate(Object value) {
        if (value == null || value instanceof Integer) {
            return new ValidationResults(true, value);
        }
        if (!(value instanceof String)) {
            return new ValidationResults(false, value, VALIDATION_ERROR_VALUE_CLASS_WRONG);
        }
        try {
            return new ValidationResults(true, Integer.valueOf(((String) value).trim()));
        } catch (NumberFormatException e) {
            return new ValidationResults(false, value, VALIDATION_ERROR_DATA_NOT_A_NUMBER);
        }
    }

    @Override
    public boolean isNumeric() {
        return true;
    }
}
