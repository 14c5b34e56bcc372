package com.zallador.is.admin.validation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * DoubleValidator is to validate the given value to double type
 */
public final class DoubleValidator implements ApiFieldValidator {
    /**
     * @param inputMap          Input IData Object
     * @param fieldName         Given field name which we validate
     * @param isRequired        Specifies whether its a Mandatory field
     * @param acceptedValues    Here it is optional
     * @param validationPattern Not used here
     *                          This method is used to validate the fieldValue is type of DOUBLE
     * @throws AdminAPIException Thrown any exception related to validation is unsuccessful
     */
    @Override
    public final void validate(IDataMap inputMap, String fieldName, boolean isRequired, String[] acceptedValues, String validationPattern) throws AdminAPIException {
        Object fieldValue = inputMap.get(fieldName);
        // Null with required gives 30.5; null without it skips every further check.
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
                if (!(fieldValue instanceof Double) && !(fieldValue instanceof Float)) {
                    // Integral types are refused, so Integer 5 fails here even though it converts
                    // exactly to 5.0.
                    String msg = AdminAPIUtils.formatMessage("30.292", fieldName);
                    throw new AdminAPIException(msg, 400);
                }
                /*
                    infinite and zero values are rejected
                 */
                Double doubleValue = Double.parseDouble(fieldValue.toString());
                // Going through toString reads a Float by its decimal text: 0.1f becomes 0.1, not
                // the widened 0.10000000149011612. Double.compare tells 0.0 from -0.0, so both
                // zeros are listed.
                if ((doubleValue.compareTo(Double.POSITIVE_INFINITY) == 0) ||
                        (doubleValue.compareTo(Double.NEGATIVE_INFINITY) == 0) ||
                        (Double.compare(0.0d, doubleValue) == 0) ||
                        (Double.compare(-0.0d, doubleValue) == 0)) {
                    String msg = AdminAPIUtils.formatMessage("30.292", fieldName);
                    throw new AdminAPIException(msg, 400);
                }
                /*
                    once after data type validated to double
                    then we check whether the fieldValue is one among accepted values if ANY for usage of this validator class set
                    our valid values are: double value
                 */
                if (acceptedValues != null && acceptedValues.length > 0) {
                    // Entries are compared with Double.equals, so "2" and "2.0" both match 2.0; an
                    // unparseable entry is reported as a type error through the catch.
                    List<Double> validValuesList = Arrays.stream(acceptedValues).map(val -> Double.parseDouble(val)).collect(Collectors.toList());
                    if (!validValuesList.contains(doubleValue)) {
                        String msg = AdminAPIUtils.formatMessage("30.9997", fieldName, validValuesList);
                        throw new AdminAPIException(msg, 400);
                    }
                }
            } catch (Exception exception) {
                // Only AdminAPIException passes through unchanged; a NumberFormatException or
                // other failure becomes 30.292 with status 400.
                if (exception instanceof AdminAPIException)
                    throw exception;
                String msg = AdminAPIUtils.formatMessage("30.292", fieldName);
                throw new AdminAPIException(msg, 400);
            }
        }
    }
}
