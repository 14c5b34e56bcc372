package com.wm.validator;

import java.util.Locale;

/**
 * Checks that a value is of one kind (a number type, a date, a string ...), in a locale.
 */
public interface Validator {

    ValidationResults validate(Validatable validatee);

    ValidationResults validate(Object value);

    boolean isNumeric();

    void setLocale(Locale locale);

    Locale getLocale();
}
