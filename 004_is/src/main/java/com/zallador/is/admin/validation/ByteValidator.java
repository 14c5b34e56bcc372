package com.zallador.is.admin.validation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * ByteValidator is to validate the given value to byte type
 */
public final class ByteValidator implements ApiFieldValidator {
    /**
     * @param inputMap          Input IData Object
     * @param fieldName         Given field name which we validate
     * @param isRequired         Specifies whether its a Mandatory field
     * @param acceptedValues    Here it is optional
     * @param validationPattern Not used here
     *                          This method is used to validate the fieldValue is type of Byte
     * @throws AdminAPIException Thrown any exception related to validation is unsuccessful
     */
    @Override
    public final void validate(IDataMap inputMap, String fieldName, boolean isRequired, String[] acceptedValues, String validationPattern) throws AdminAPIException {
        // Any integral boxed type is accepted, but only its value decides: Short 100 or Long 100
        // passes, Integer 200 fails at parsing.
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
                    // Double and Float are refused even when whole, so 5.0 is reported as not a
                    // byte.
                    String msg = AdminAPIUtils.formatMessage("30.289", fieldName);
                    throw new AdminAPIException(msg, 400);
                }
                /*
                    parsing fails for values outside the byte range;
                    the exact arithmetic below leaves the value unchanged
                 */
                Byte byteValue = Byte.parseByte(fieldValue.toString());
                // Subtracting first on the non-negative side and adding first on the negative side
                // keeps each step inside int even at 127 and -128, so neither exact call throws.
                if (byteValue >= 0) {
                    byteValue = (byte) Math.addExact(Math.subtractExact(byteValue, 1), 1);
                } else {
                    byteValue = (byte) Math.subtractExact(Math.addExact(byteValue, 1), 1);
                }
                /*
                    once after data type validated to byte
                    then we check whether the fieldValue is one among accepted values if ANY for usage of this validator class set
                    our valid values are: byte value
                 */
                if (acceptedValues != null && acceptedValues.length > 0) {
                    // Accepted values are parsed as bytes too; an entry like "300" throws here and
                    // is reported through the catch as a type error for the field.
                    List<Byte> validValuesList = Arrays.stream(acceptedValues).map(val -> Byte.parseByte(val)).collect(Collectors.toList());
                    if (!validValuesList.contains(byteValue)) {
                        String msg = AdminAPIUtils.formatMessage("30.9997", fieldName, validValuesList);
                        throw new AdminAPIException(msg, 400);
                    }
                }
            } catch (Exception exception) {
                // Rethrowing keeps the specific 30.289 and 30.9997 messages; parse and arithmetic
                // errors all become 30.289 with status 400.
                if (exception instanceof AdminAPIException)
                    throw exception;
                String msg = AdminAPIUtils.formatMessage("30.289", fieldName);
                throw new AdminAPIException(msg, 400);
            }
        }
    }
}
