/*
 * Checks an input value that must be an array of strings: presence when required, a full regex
 * match for every element, and every element being one of the valid values when those are set. An
 * empty array passes every check. A malformed regex is reported as a 500 and every other failure
 * as a 400.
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

public final class StringArrayValidator implements ApiFieldValidator {

	@Override
	public final void validate(IDataMap inputMap, String fieldName, boolean required, String[] validValues, String match) throws AdminAPIException {
		Object fieldValue = inputMap.get(fieldName);
		if (required && fieldValue == null) {
			String msg = AdminAPIUtils.formatMessage("30.5", fieldName);
			throw new AdminAPIException(msg, 400);
		}
		if (fieldValue != null) {
			// Any Object array is accepted here; objectArrayToStringArray then insists that each
			// element is a String.
			if (!(fieldValue instanceof Object[])) {
				String msg = AdminAPIUtils.formatMessage("30.327", fieldName);
				throw new AdminAPIException(msg, 400);
			}
			fieldValue = objectArrayToStringArray((Object[]) fieldValue, fieldName);
			try {
				// Compiled once and applied to each element; matches requires the whole element to
				// fit, so [a-z]+ rejects ab1.
				Pattern pattern = Pattern.compile(match);
				for (String fieldVal : (String[]) fieldValue) {
					// A String[] is passed through without its elements being checked, so nulls in
					// it are caught here.
					if (fieldVal == null) {
						String msg = AdminAPIUtils.formatMessage("30.327", fieldName);
						throw new AdminAPIException(msg, 400);
					}
					Matcher matcher = pattern.matcher(fieldVal);
					if (!matcher.matches()) {
						// The pattern is unescaped for the message so the user sees it in readable
						// form.
						String printablePatternString = StringUtil.unescapeJava(match);
						String msg = AdminAPIUtils.formatMessage("30.9996", fieldName,
								printablePatternString);
						throw new AdminAPIException(msg, 400);
					}
				}
			} catch (PatternSyntaxException pse) {
				// A malformed pattern is a fault in the annotation, not in the request, hence
				// status 500.
				String msg = AdminAPIUtils.formatMessage("30.9998", pse);
				throw new AdminAPIException(msg, 500);
			}
			if (validValues != null && validValues.length > 0) {
				List<String> validValueList = Arrays.asList(validValues);
				// Checked only after every element has passed the regex; each element must be in
				// the list on its own.
				for (String fieldVal : (String[]) fieldValue) {
					if (!validValueList.contains(fieldVal)) {
						String msg = AdminAPIUtils.formatMessage("30.9997", fieldName, validValueList);
						throw new AdminAPIException(msg, 400);
					}
				}
			}
		}
	}

	private final String[] objectArrayToStringArray(Object[] array, String fieldName) throws AdminAPIException {
		String[] newArray;

		// A real String[] is reused as is; any other array is copied element by element, and a
		// null or non-String element fails with 30.327.
		if (array instanceof String[]) {
			newArray = (String[]) array;
		} else if (array.length == 0) {
			newArray = new String[0];
		} else {
			newArray = new String[array.length];
			for (int i = 0; i < array.length; i++) {
				if (!(array[i] instanceof String)) {
					String msg = AdminAPIUtils.formatMessage("30.327", fieldName);
					throw new AdminAPIException(msg, 400);
				}
				newArray[i] = (String) array[i];
			}
		}
		return newArray;
	}
	
}
