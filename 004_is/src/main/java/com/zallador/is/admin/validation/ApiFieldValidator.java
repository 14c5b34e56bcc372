package com.zallador.is.admin.validation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.util.IDataMap;

/**
 * An ApiFieldValidator specifies an interface for Field Specific validations
 * we have one of the following for each Java Primitives Data like:
 * BooleanValidator, ByteValidator, etc... validate the type specific data as part of by given type resource.
 */
public interface ApiFieldValidator {
    /**
     * Implementations read the value by fieldName; a null value fails only when required, and
     * every rejection carries status 400.
     */
    void validate(IDataMap inputMap, String fieldName, boolean required, String[] acceptedValues, String validationPattern) throws AdminAPIException;
}
