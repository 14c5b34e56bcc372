package com.zallador.is.admin.validation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * FloatValidator is to validate the given value to float type
 */
public final class FloatValidator implements ApiFieldValidator {
    /**
     * @param inputMap          Input IData Object
     * @param fieldName         Given field name which we validate
     * @param isRequired         Specifies whether its a Mandatory field
     * @param acceptedValues    Here it is optional
     * @param validationPattern Not used here
     *                          This method is used to validate the fieldValue is type of Float
     * @throws AdminAPIException Thrown any exception related to validation is unsuccessful
     */
    @Override
    public final void validate(IDataMap inputMap, String fieldName, boolean isRequired, String[] acceptedValues, String validationPattern) throws AdminAPIException {
        Object fieldValue = inputMap.get(fieldName);
        // A missing optional value passes without any check.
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
                    // Double is accepted as well as Float; it is narrowed by reparsing its text
                    // below.
                    String msg = AdminAPIUtils.formatMessage("30.194", fieldName);
                    throw new AdminAPIException(msg, 400);
                }
                /*
                    infinite and zero values are rejected
                 */
                Float floatValue = Float.parseFloat(fieldValue.toString());
                // Narrowing can create the rejected values: Double 1e39 reparses to Float infinity
                // and Double 1e-50 to 0.0f, both failing with 30.194. Float.compare separates 0.0f
                // from -0.0f, hence both checks.
                if ((floatValue.compareTo(Float.POSITIVE_INFINITY) == 0) ||
                        (floatValue.compareTo(Float.NEGATIVE_INFINITY) == 0) ||
                        (Float.compare(0.0f, floatValue) == 0) ||
                        (Float.compare(-0.0f, floatValue) == 0)) {
                    String msg = AdminAPIUtils.formatMessage("30.194", fieldName);
                    throw new AdminAPIException(msg, 400);
                }
                /*
                    once after data type validated to float
                    then we check whether the fieldValue is one among accepted values if ANY for usage of this validator class set
                    our valid values are: float value
                 */
                if (acceptedValues != null && acceptedValues.length > 0) {
                    // Accepted entries are parsed as float, so Double 0.1 matches an entry "0.1"
                    // after both round to the same float.
                    List<Float> validValuesList = Arrays.stream(acceptedValues).map(val -> Float.parseFloat(val)).collect(Collectors.toList());
                    if (!validValuesList.contains(floatValue)) {
                        String msg = AdminAPIUtils.formatMessage("30.9997", fieldName, validValuesList);
                        throw new AdminAPIException(msg, 400);
                    }
                }
            } catch (Exception exception) {
                // Rethrowing keeps the specific messages; other exceptions, including parse
                // failures of accepted entries, become 30.194.
                if (exception instanceof AdminAPIException)
                    throw exception;
                String msg = AdminAPIUtils.formatMessage("30.194", fieldName);
                throw new AdminAPIException(msg, 400);
            }
        }
    }
}
