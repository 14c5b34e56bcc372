package com.wm.validator;

/**
 * Checks that a value is text (null passes with no value).
 */
public class StringValidator extends AbstractValidator {

    @Override
    public ValidationResults validate(Validatable validatee) {
        return validate(validatee.getValueToValidate());
    }

    @Override
    public ValidationResults validate(Object value) {
        if (value == null || value instanceof String) {
            return new ValidationResults(true, value);
        }
        return new ValidationResults(false, value, VALIDATION_ERROR_VALUE_CLASS_WRONG);
    }
}
