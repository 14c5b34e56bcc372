package com.zallador.is.admin.validation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * IntValidator is to validate the given value to int type
 */
public final class IntValidator implements ApiFieldValidator {
    /**
     * @param inputMap          Input IData Object
     * @param fieldName         Given field name which we validate
     * @param isRequired         Specifies whether its a Mandatory field
     * @param acceptedValues    Here it is optional
     * @param validationPattern Not used here
     *                          This method is used to validate the fieldValue is type of Int
     * @throws AdminAPIException Thrown any exception related to validation is unsuccessful
     */
    @Override
    public final void validate(IDataMap inputMap, String fieldName, boolean isRequired, String[] acceptedValues, String validationPattern) throws AdminAPIException {
        Object fieldValue = inputMap.get(fieldName);

        if (isRequired && fieldValue == null) {
            String msg = AdminAPIUtils.formatMessage("30.5", fieldName);
            throw new AdminAPIException(msg, 400);
        }

        if (fieldValue != null) {
            try {
                /*
                    check whether the inputValue is one among compatible type else an error
                    will be thrown
                 */
                if (!(fieldValue instanceof Integer) && !(fieldValue instanceof Long)
                        && !(fieldValue instanceof Short) && !(fieldValue instanceof Byte)) {
                    // Long is accepted as a type but must fit an int: Long 3000000000 fails
                    // parsing and ends as 30.169. Floating types are refused outright.
                    String msg = AdminAPIUtils.formatMessage("30.169", fieldName);
                    throw new AdminAPIException(msg, 400);
                }
                /*
                    parsing fails for values outside the integer range;
                    the exact arithmetic below leaves the value unchanged
                 */
                Integer integerValue = Integer.parseInt(fieldValue.toString());
                // Each pair of steps moves toward zero first, so Integer.MAX_VALUE and
                // Integer.MIN_VALUE stay in range and the exact calls do not throw.
                if (integerValue >= 0) {
                    integerValue = Math.addExact(Math.subtractExact(integerValue, 1), 1);
                } else {
                    integerValue = Math.subtractExact(Math.addExact(integerValue, 1), 1);
                }
                /*
                    once after data type validated to integer
                    then we check whether the fieldValue is one among accepted values if ANY for usage of this validator class set
                    our valid values are: integer value
                 */
                if (acceptedValues != null && acceptedValues.length > 0) {
                    // Accepted values must themselves be int strings; "1.5" or "abc" throws
                    // NumberFormatException, caught below and reported as 30.169.
                    List<Integer> validValuesList = Arrays.stream(acceptedValues).map(val -> Integer.parseInt(val)).collect(Collectors.toList());
                    // Comparison is by Integer.equals on the parsed value, so Long 7 matches an
                    // entry "7".
                    if (!validValuesList.contains(integerValue)) {
                        String msg = AdminAPIUtils.formatMessage("30.9997", fieldName, validValuesList);
                        throw new AdminAPIException(msg, 400);
                    }
                }
            } catch (Exception exception) {
                // AdminAPIException is rethrown as is so 30.9997 is not overwritten; anything else
                // becomes 30.169.
                if (exception instanceof AdminAPIException)
                    throw exception;
                String msg = AdminAPIUtils.formatMessage("30.169", fieldName);
                throw new AdminAPIException(msg, 400);
            }
        }
    }
}
