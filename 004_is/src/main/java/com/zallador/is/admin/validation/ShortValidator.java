/*
 * Checks that an input value is a whole-number box (Byte, Short, Integer or Long) whose value fits
 * in a short and, when valid values are given, equals one of them; every failure becomes a 400
 * AdminAPIException.
 */
package com.zallador.is.admin.validation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class ShortValidator implements ApiFieldValidator {
	
	@Override
	public final void validate(IDataMap inputMap, String fieldName, boolean required, String[] validValues, String match) throws AdminAPIException {
		// Note: match is not used
		Object fieldValue = inputMap.get(fieldName);
		if (required && fieldValue == null) {
			String msg = AdminAPIUtils.formatMessage("30.5", fieldName);
			throw new AdminAPIException(msg, 400);
		}
		if (fieldValue != null) {
			// Check overflow/underflow and whether value is in range of short. 
			// Don't throw a NumberFormatException error in case value is out of range.
			try {
				// Floating-point and string values are rejected up front, and the match pattern
				// plays no part.
				if (!(fieldValue instanceof Integer) && !(fieldValue instanceof Long) && !(fieldValue instanceof Short)
						&& !(fieldValue instanceof Byte)) {
					String msg = AdminAPIUtils.formatMessage("30.288", fieldName);
					throw new AdminAPIException(msg, 400);
				}
				// Parsing the decimal text enforces the short range: an Integer 40000 throws
				// NumberFormatException, which the catch below turns into the same 30.288 message.
				Short val = Short.parseShort(fieldValue.toString());
				if (val >= 0) {
					val = (short) Math.addExact(Math.subtractExact(val, 1), 1);
				} else {
					val = (short) Math.subtractExact(Math.addExact(val, 1), 1);
				}
				if (validValues != null && validValues.length > 0) {
					// Valid values are parsed as shorts too, so a non-numeric entry throws and is
					// reported as an invalid field value.
					List<Short> validValueList = Arrays.stream(validValues).map(e -> Short.parseShort(e))
							.collect(Collectors.toList());
					if (!validValueList.contains(val)) {
						String msg = AdminAPIUtils.formatMessage("30.9997", fieldName, validValueList);
						throw new AdminAPIException(msg, 400);
					}
				}
			} catch (Exception e) {
				// Validation errors built above are rethrown unchanged; only parsing failures are
				// relabelled.
				if (e instanceof AdminAPIException) {
					throw e;
				}
				String msg = AdminAPIUtils.formatMessage("30.288", fieldName);
				throw new AdminAPIException(msg, 400);
			}
		}
	}		
	
}
