package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.factory.Validator;

import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * The Class ValidatorV2.
 */
public class ValidatorV2 extends Validator {

	/** The default bundle. */
	protected static final String DEFAULT_BUNDLE = "com.zallador.is.odata.messages";

	/** The resouce bundle. */
	private ResourceBundle _bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE);

	/**
	 * Names must be shorter than this: 479 characters is the longest accepted.
	 */
	private static int MAX_NAME_LENGTH = 480;

	/**
	 * Instantiates a new validator v 2.
	 */
	protected ValidatorV2() {

	}

	/**
	 * to validate the name
	 * 
	 * @param name
	 *            the name to be validated
	 * @throws ValidationException
	 *             the validation exception
	 */
	@Override
	public void validateName(String name) throws ValidationException {
		// Every name is checked as a simple identifier; there is no separate rule for qualified
		// names.
		validateSimpleIdentifier(name);

	}

	/**
	 * To validate the simple Identifier
	 * 
	 * @param name
	 *            the name to be validated
	 * @throws ValidationException
	 *             the validation exception
	 */
	private void validateSimpleIdentifier(String name) throws ValidationException {
		// Empty string or null or MAX_NAME_LENGTH or more characters not allowed
		if (null == name || name.length() <= 0) {
			// A null or empty name is rejected before any length or pattern check.
			throw new ValidationException(_bundle.getString("0901.001"));
		} else if (name.length() >= MAX_NAME_LENGTH) {
			// A name of exactly 480 characters already fails, because the check is >=.
			throw new ValidationException(_bundle.getString("0901.003"));
		} else {
			// The first character must be a letter or letter number. Later characters may also be
			// decimal digits, marks, connector punctuation or format characters. The pattern is
			// compiled on every call.
			Pattern pattern = Pattern
					.compile("[\\p{gc=L}\\p{gc=Nl}][\\p{gc=L}\\p{gc=Nl}\\p{gc=Nd}\\p{gc=Mn}\\p{gc=Mc}\\p{gc=Pc}\\p{gc=Cf}]{0,}");
			// matches() requires the whole name to fit the pattern, not just a prefix.
			if (!pattern.matcher(name).matches()) {
				throw new ValidationException(_bundle.getString("0901.002"));
			}
		}
	}

}
