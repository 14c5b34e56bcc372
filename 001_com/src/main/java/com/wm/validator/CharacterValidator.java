package com.wm.validator;

/**
 * Checks that a value is one character: a Character, or text of length one (null passes with no
 * value).
 */
public class CharacterValidator extends AbstractValidator {

    @Override
    public ValidationResults validate(Validatable validatee) {
        return validate(validatee.getValueToValidate());
    }

    @Override
    public ValidationResults validate(Object value) {
        if (value == null || value instanceof Character) {
            return new ValidationResults(true, value);
        }
        if (!(value instanceof String)) {
            return new ValidationResults(false, value, VALIDATION_ERROR_VALUE_CLASS_WRONG);
        }
        String s = (String) value;
        if (s.length() == 1) {
            return new ValidationResults(true, s.charAt(0));
        }
        return new ValidationResults(false, value, VALIDATION_ERROR_DATA_NOT_CORRECT_TYPE);
    }
}
