package com.wm.validator;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Checks that a value is a date: a Date, or text in the validator locale's short date form (null
 * passes with no value).
 */
public class DateValidator extends AbstractValidator {

    @Override
    public ValidationResults validate(Validatable validatee) {
        return validate(validatee.getValueToValidate());
    }

    @Override
    public ValidationResults validate(Object value) {
        if (value == null || value instanceof Date) {
            return new ValidationResults(true, value);
        }
        if (!(value instanceof String)) {
            return new ValidationResults(false, value, VALIDATION_ERROR_VALUE_CLASS_WRONG);
        }
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, loc);
        format.setLenient(false);
        try {
            return new ValidationResults(true, format.parse(((String) value).trim()));
        } catch (ParseException e) {
            return new ValidationResults(false, value, VALIDATION_ERROR_DATA_NOT_A_DATE);
        }
    }
}
