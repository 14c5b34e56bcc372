/*
 * Checks a single String input value: presence when required, a full match against the given
 * regex, and membership in the valid values when any are set. Non-String values such as numbers
 * are rejected, a malformed regex gives a 500 and every other failure a 400.
 */
package com.zallador.is.admin.validation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.StringUtil;
import com.zallador.util.IDataMap;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class StringValidator implements ApiFieldValidator {

	@Override
	public final void validate(IDataMap inputMap, String fieldName, boolean required, String[] validValues, String match) throws AdminAPIException {
		Object fieldValue = inputMap.get(fieldName);
		if (required && fieldValue == null) {
			String msg = AdminAPIUtils.formatMessage("30.5", fieldName);
			throw new AdminAPIException(msg, 400);
		}
		if (fieldValue != null) {
			// Only String values are accepted
			if (!(fieldValue instanceof String)) {
				String msg = AdminAPIUtils.formatMessage("30.293", fieldName);
				throw new AdminAPIException(msg, 400);
			}
			try {
				Pattern pattern = Pattern.compile(match);
				// matches needs the whole string to fit, so the value abc1 fails the pattern
				// [a-z]+.
				Matcher matcher = pattern.matcher(fieldValue.toString());
				if (!matcher.matches()) {
					String escapedPatternString = StringUtil.unescapeJava(match);
					String msg = AdminAPIUtils.formatMessage("30.9996", fieldName, escapedPatternString);
					throw new AdminAPIException(msg, 400);
				}
			} catch (PatternSyntaxException pse) {
				String msg = AdminAPIUtils.formatMessage("30.9998", pse);
				throw new AdminAPIException(msg, 500);
			}
			// Membership is tested only after the regex passes and uses equals, so case must match
			// exactly.
			if (validValues != null && validValues.length > 0) {
				List<String> validValueList = Arrays.asList(validValues);
				if (!validValueList.contains(fieldValue)) {
					String msg = AdminAPIUtils.formatMessage("30.9997", fieldName, validValueList);
					throw new AdminAPIException(msg, 400);
				}
			}
		}
	}
	
}
