package com.wm.validator;

/**
 * Checks that a value is a boolean: a Boolean, or the text true or false in any case (null passes
 * with no value).
 */
public class BooleanValidator extends AbstractValidator {

    @Override
    public ValidationResults validate(Validatable validatee) {
        return validate(validatee.getValueToValidate());
    }

    @Override
    public ValidationResults validate(Object value) {
        if (value == null || value instanceof Boolean) {
            return new ValidationResults(true, value);
        }
        if (!(value instanceof String)) {
            return new ValidationResults(false, value, VALIDATION_ERROR_VALUE_CLASS_WRONG);
        }
        String s = ((String) value).trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            return new ValidationResults(true, Boolean.valueOf(s));
        }
        return new ValidationResults(false, value, VALIDATION_ERROR_DATA_NOT_CORRECT_TYPE);
    }
}
