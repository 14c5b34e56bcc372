package com.wm.validator;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public abstract class AbstractValidator implements Validator {
    //The static constants for validation errors
    public static final Integer VALIDATION_ERROR_NONE = 0;
    public static final Integer VALIDATION_ERROR_VALUE_CLASS_WRONG = 1;
    public static final Integer VALIDATION_ERROR_DATA_OVER_MAX_VALUE = 2;
    public static final Integer VALIDATION_ERROR_DATA_NOT_CORRECT_TYPE = 3;
    public static final Integer VALIDATION_ERROR_DATA_NOT_A_NUMBER = 4;
    public static final Integer VALIDATION_ERROR_ILLEGAL_CHARACTER_SEQUENCE = 5;
    public static final Integer VALIDATION_ERROR_DATA_NOT_A_DATE = 6;
    public static final Integer VALIDATION_ERROR_OBJECT_MISMATCH = 7;

    //Constants
    public static final int TYPE_BYTE = 101;
    public static final int TYPE_CHARACTER = 102;
    public static final int TYPE_DOUBLE = 103;
    public static final int TYPE_FLOAT = 104;
    public static final int TYPE_INTEGER = 105;
    public static final int TYPE_LONG = 106;
    public static final int TYPE_SHORT = 107;
    public static final int TYPE_DATE = 108;
    public static final int TYPE_STRING = 109;
    public static final int TYPE_TIME = 110;
    public static final int TYPE_DATETIME = 111;
    public static final int TYPE_BOOLEAN = 112;
    
    /**
     * Starts as the JVM default locale read when the validator is created.
     */
    protected Locale loc = Locale.getDefault();
    
	/**
	 * Both formats are built once, with the JVM default locale at class load, not with the
	 * per-instance loc.
	 */
	protected static final NumberFormat _numberFormat = NumberFormat.getInstance();
	protected static final NumberFormat _integerFormat = NumberFormat.getInstance();
	static {
		// With grouping off, "1,234" stops at the comma and parses as 1.
		_numberFormat.setGroupingUsed(false);
		_integerFormat.setGroupingUsed(false);
		// Integer-only parsing stops at the decimal point, so "12.7" parses as 12.
		_integerFormat.setParseIntegerOnly(true);
	}
    
	/**
	 * Parses a numeric value (integer or floating point) using
	 * <code>NumberFormat.parse()</code>.
	 * 
	 * @param s
	 *            The string to parse.
	 * 
	 * @return An instance of class <code>Long</code> or <code>Double</code>,
	 *         depending on the passed value.
	 * 
	 * @throws ParseException
	 *             If the parsing fails or if the specified string doesn't
	 *             contain a valid number.
	 * 
	 * @see <i>java.text.NumberFormat</i>
	 */
	public static Number parse(String s) throws ParseException {
		// Returns a Long when the value fits, else a Double. Text after the number is ignored, so
		// "5abc" gives 5. Only a string with no leading number throws.
		return _numberFormat.parse(s);
	}
    
    @Override
    public boolean isNumeric() {
        return false;
    }

    @Override
    public abstract ValidationResults validate(Validatable validatee);
    
    @Override
    public abstract ValidationResults validate(Object aValueToValidate);

    @Override
    public void setLocale(Locale aLocale) {
        // A null locale becomes an empty language and country locale, not the JVM default.
        if (aLocale == null) {
            aLocale = new Locale("", "");
        }
        try {
            // Keeps the validator's own Locale object rather than the caller's reference. Any
            // failure falls back to rebuilding it from language, country and variant.
            loc = (Locale) aLocale.clone();
        }
        catch (Exception cnse) {
            // If cloning fails, create a new Locale object manually.
            String l = aLocale.getLanguage();
            String r = aLocale.getCountry();
            String v = aLocale.getVariant();
            loc = new Locale(l, r, v);
        }
    }
    
    @Override
    public Locale getLocale() {
        return loc;
    }
}
