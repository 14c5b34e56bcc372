package com.zallador.is.admin.validation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * LongValidator is to validate the given value to long type
 */
public final class LongValidator implements ApiFieldValidator {
    /**
     * @param inputMap          Input IData Object
     * @param fieldName         Given field name which we validate
     * @param isRequired         Specifies whether its a Mandatory field
     * @param acceptedValues    Here it is optional
     * @param validationPattern Not used here
     *                          This method is used to validate the fieldValue is type of Long
     * @throws AdminAPIException Thrown any exception related to validation is unsuccessful
     */
    @Override
    public final void validate(IDataMap inputMap, String fieldName, boolean isRequired, String[] acceptedValues, String validationPattern) throws AdminAPIException {
        Object fieldValue = inputMap.get(fieldName);
        // A null value fails with 30.5 only when required.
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
                if (!(fieldValue instanceof Long) && !(fieldValue instanceof Integer)
                        && !(fieldValue instanceof Short) && !(fieldValue instanceof Byte)) {
                    // Only integral boxes are allowed; Double 1.0 is refused even though its value
                    // is whole.
                    String msg = AdminAPIUtils.formatMessage("30.290", fieldName);
                    throw new AdminAPIException(msg, 400);
                }
                /*
                    parsing fails for values outside the long range;
                    the exact arithmetic below leaves the value unchanged
                 */
                Long longValue = Long.parseLong(fieldValue.toString());
                // Moving toward zero first keeps Long.MAX_VALUE and Long.MIN_VALUE in range, so
                // neither exact call throws.
                if (longValue >= 0) {
                    longValue = Math.addExact(Math.subtractExact(longValue, 1), 1);
                } else {
                    longValue = Math.subtractExact(Math.addExact(longValue, 1), 1);
                }
                /*
                    once after data type validated to long
                    then we check whether the fieldValue is one among accepted values if ANY for usage of this validator class set
                    our valid values are: long value
                 */
                if (acceptedValues != null && acceptedValues.length > 0) {
                    // Each accepted entry is parsed as long; Integer 42 matches "42" because the
                    // parsed Long 42 is compared by equals.
                    List<Long> validValuesList = Arrays.stream(acceptedValues).map(val -> Long.parseLong(val)).collect(Collectors.toList());
                    if (!validValuesList.contains(longValue)) {
                        String msg = AdminAPIUtils.formatMessage("30.9997", fieldName, validValuesList);
                        throw new AdminAPIException(msg, 400);
                    }
                }
            } catch (Exception exception) {
                // Keeps the 30.290 and 30.9997 messages from inside the try; a bad accepted entry
                // surfaces as 30.290.
                if (exception instanceof AdminAPIException)
                    throw exception;
                String msg = AdminAPIUtils.formatMessage("30.290", fieldName);
                throw new AdminAPIException(msg, 400);
            }
        }
    }
}
