package com.zallador.is.admin.validation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * BooleanValidator is to validate the given value to boolean type
 */
public final class BooleanValidator implements ApiFieldValidator {
    /**
     * @param inputMap          Input IData Object
     * @param fieldName         Given field name which we validate
     * @param isRequired         Specifies whether its a Mandatory field
     * @param acceptedValues    Not used here
     * @param validationPattern Not used here
     *                          This method is used to validate the fieldValue is type Boolean
     * @throws AdminAPIException Thrown any exception related to validation is unsuccessful
     */
    @Override
    public final void validate(IDataMap inputMap, String fieldName, boolean isRequired, String[] acceptedValues, String validationPattern) throws AdminAPIException {
        // The value must already be a Boolean object; a string such as "true" is not converted and
        // fails the type check with 30.291.
        Object fieldValue = inputMap.get(fieldName);
        // A missing value is an error only when required; otherwise validation ends here without
        // error.
        if (isRequired && fieldValue == null) {
            String msg = AdminAPIUtils.formatMessage("30.5", fieldName);
            throw new AdminAPIException(msg, 400);
        }

        if (fieldValue != null) {
            if (!(fieldValue instanceof Boolean)) {
                String msg = AdminAPIUtils.formatMessage("30.291", fieldName);
                throw new AdminAPIException(msg, 400);
            }

            /*
                here we specify all valid values for the fieldValue of type boolean
                then we check whether the fieldValue is one among the valid values if not error is thrown
                our valid values are: true and false
             */
            List<Boolean> validValuesList = Stream.of(Boolean.TRUE, Boolean.FALSE).collect(Collectors.toList());
            // Any non-null Boolean is TRUE or FALSE, so this passes once the type check has; its
            // message 30.9997 would list [true, false].
            if (!validValuesList.contains(fieldValue)) {
                String msg = AdminAPIUtils.formatMessage("30.9997", fieldName, validValuesList);
                throw new AdminAPIException(msg, 400);
            }
        }
    }
}
