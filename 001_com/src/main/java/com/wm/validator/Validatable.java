package com.wm.validator;

/**
 * Something that holds a value to be checked by a Validator.
 */
public interface Validatable {

    Object getValueToValidate();
}
