package com.wm.validator;

/**
 * Checks that a value is a long: a Long, or text that parses as one (null passes with no value).
 */
public class LongValidator extends AbstractValidator {

    @Override
    public ValidationResults validate(Validatable validatee) {
        return validate(validatee.getValueToValidate());
    }

    @Override
    public ValidationResults validate(Object value) {
        if (value == null || value instanceof Long) {
            return new ValidationResults(true, value);
        }
        if (!(value instanceof String)) {
            return new ValidationResults(false, value, VALIDATION_ERROR_VALUE_CLASS_WRONG);
        }
        try {
            return new ValidationResults(true, Long.valueOf(((String) value).trim()));
        } catch (NumberFormatException e) {
            return new ValidationResults(false, value, VALIDATION_ERROR_DATA_NOT_A_NUMBER);
        }
    }

    @Override
    public boolean isNumeric() {
        return true;
    }
}
