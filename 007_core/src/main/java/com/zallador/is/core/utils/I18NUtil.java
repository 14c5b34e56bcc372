package com.zallador.is.core.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.CollationElementIterator;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * Contains utility functions related to internationalization (i18n).
 *
 */

public class I18NUtil {
	
	/**
     *  Number Formatter
     */
    private static NumberFormat localeNeutralNumberFormatter;
    /**
     * These formatters are static and shared by every caller. The grouping switches below put the
     * old value back after formatting, so later callers see the formatter's own setting.
     */
    private static NumberFormat numberFormatter = NumberFormat.getInstance();
    private static NumberFormat percentageFormatter = NumberFormat.getPercentInstance();
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    /**
     * Uses the default locale at class load. The static block makes it parse integers only, so
     * parsing stops at the decimal separator.
     */
    private static NumberFormat integerFormatter = NumberFormat.getInstance(); 
    
    private static ResourceBundle gUiLocaleElements ;

	/**
	 * main constructor.
	 *
	 */
	public I18NUtil() {
	}
	

    /**
     *  default static constructor
     */
    static {
        // locale neutral formatter, without grouping characters
        localeNeutralNumberFormatter = NumberFormat.getInstance((new Locale("","")) );
        // Uses the root locale without grouping, so 1234567.5 formats as "1234567.5" whatever the
        // default locale is.
        localeNeutralNumberFormatter.setGroupingUsed( false );

        // percentage formatter
        percentageFormatter.setMinimumFractionDigits(2);
        // Always exactly two fraction digits, so 0.5 formats as "50.00%" in an English locale.
        percentageFormatter.setMaximumFractionDigits(2);

        // number formatter - integer
        integerFormatter.setParseIntegerOnly(true);
        
        // A missing bundle throws MissingResourceException here. That fails initialization of the
        // class, and every later use of I18NUtil then throws NoClassDefFoundError.
        gUiLocaleElements = ResourceBundle.getBundle("com.webmethods.caffeine.i18n.NonStringResourceBundle");
    }
    
    /**
     * getUiLocaleElements
     * @return the UI locale elements resource bundle
     */
    public static ResourceBundle getUiLocaleElements() {
    	return gUiLocaleElements;
    }


    /**
     *  format a number with '#' pattern
     *
     *  @param number the number to be formatted
     *  @return a string representing number
	 * in integer (#)
     */
    public static String formatNumber( int number) {
        return integerFormatter.format(number);
    }


    /**
     *  format a number with '#' pattern, allowing grouping characters.
     *
     *  @param number the number to be formatted
	 * @param useGrouping if true, grouping characters like commas will be used
	 *  otherwise no grouping characters are used
     *  @return a string representing 'number'
     *  in integer format (#)
     */
    public static String formatNumber( int number, boolean useGrouping) {
    	String formattedNumber = null;
		boolean groupingUsed = integerFormatter.isGroupingUsed();
		// Grouping is switched only for this one format call and restored right after, so the
		// shared formatter keeps its setting for other callers.
		if(groupingUsed != useGrouping) {
			integerFormatter.setGroupingUsed(useGrouping);
			formattedNumber = integerFormatter.format( number); 
			integerFormatter.setGroupingUsed( groupingUsed);
		}
		else {
	        formattedNumber = integerFormatter.format( number);
		}
    	return formattedNumber;
    }
    

    /**
     *  format a number with '#' pattern
     *
     *  @param number the number to be formatted
     *  @return a string representing number in integer format (#)
     */
    public static String formatNumber( long number) {
        return integerFormatter.format( number);
    }


    /**
     *  format the number with '#' pattern, allowing grouping characters.
     *
     *  @param number the number to be formatted
	 * @param useGrouping if true, grouping characters like comma are used
	 *  otherwise no grouping characters are used
     *  @return a string representing 'number' in integer format (#)
     */
    public static String formatNumber( long number, boolean useGrouping) {
    	String formattedNumber = null;
		boolean groupingUsed = integerFormatter.isGroupingUsed();
		// Uses the same temporary grouping switch as the int overload.
		if(groupingUsed != useGrouping) {
			integerFormatter.setGroupingUsed(useGrouping);
			formattedNumber = integerFormatter.format( number); 
			integerFormatter.setGroupingUsed( groupingUsed);
		}
		else {
	        formattedNumber = integerFormatter.format( number);
		}
    	return formattedNumber;
    }
    

    /**
     *  format a number with '##.##' pattern (2 decimal places)
     *
     *  @param number the number to be formated
     *  @return a string representing number
     */
    public static String formatNumber(double number) {
		// The cast selects the (double, String) overload. A null pattern there means exactly two
		// fraction digits.
		return formatNumber(number, (String)null);
    }


	/**	 
	 *	format a number with the current number formatter
     *
     *  @param number the number to be formated
     *  @return a string representing number
	 */
    public static String formatNumber(float number) {
    	return numberFormatter.format( (new Double( number)).doubleValue() );
    }
    

    /**
     *  format a number with the current number formatter
     *
     *  @param number the number to be formated
	 * @param allowGrouping whether to use grouping characters like comma
     *  @return a string representing number
     */
    public static String formatNumber(float number, boolean allowGrouping) {
    	String formattedNumber = null;
		boolean groupingUsed = numberFormatter.isGroupingUsed();
		// Uses the same temporary grouping switch as the integer overloads.
		if(groupingUsed != allowGrouping) {
			numberFormatter.setGroupingUsed(allowGrouping);
			formattedNumber = numberFormatter.format( number); 
			numberFormatter.setGroupingUsed( groupingUsed);
		}
		else {
	        formattedNumber = numberFormatter.format( number);
		}
    	return formattedNumber;
    }
    

    /**
     *  format a number with '#' pattern
     *
     *  @param number the number to be formated
	 * @param pattern the pattern that is to be used, if null, "##.##"
	 * pattern wiil be used
     *  @return a string representing number
     */
    private static String formatNumber(double number, String pattern) {
		return formatNumber(number, pattern, true);
    }

    /**
     *  format a number with '#' pattern
     *
     *  @param number the number to be formated
	 * @param pattern the pattern that is to be used, if null, "##.##"
	 * pattern wiil be used
     *  @return a string representing number
     */
    public static String formatNumber(double number, String pattern, boolean allowGrouping) {
	DecimalFormat numFormat = (DecimalFormat)numberFormatter.clone();
	String formattedNumber = null;;
	if(pattern != null) {
		numFormat.applyPattern( pattern);
	}
	else {
		// With no pattern the result always has two fraction digits: 3.14159 gives "3.14" and 2
		// gives "2.00".
		numFormat.setMinimumFractionDigits(2);
		numFormat.setMaximumFractionDigits(2);
	}	
	// This is read after the pattern is applied, so the restore below returns to the pattern's own
	// grouping rather than the setting before this call.
	boolean groupingUsed = numFormat.isGroupingUsed();
	
	if(groupingUsed != allowGrouping) {
		numFormat.setGroupingUsed(allowGrouping);
		formattedNumber = numFormat.format(number);
		numFormat.setGroupingUsed( groupingUsed);
	}
	else {
		formattedNumber = numFormat.format(number);
	}
	return formattedNumber;
    }

    
    /**
     *  parse an int from string
     *
     *  @param value the string value
     *  @return an int for the string 'value', 
	 *   or 0 if there is a ParseException
     */
    public static int parseInt(String value) {
    	try {
			// Null and unparseable input both end at the 0 below, so a 0 result cannot tell bad
			// input from "0".
			return strictParseInt(value);
		} catch (ParseException ex) {
		} 
		return 0;
    }

    public static int strictParseInt(String value) throws ParseException {
        if (value == null) 
        	throw new ParseException("null", 0);
        // NumberFormat.parse reads a leading number and ignores the rest, so "12abc" gives 12.
        // With integer-only parsing and '.' as the decimal separator, "12.7" gives 12. intValue
        // narrows results outside the int range.
        Number result = integerFormatter.parse(value);
		return result.intValue();
    }
    
    
    /**
     *  parse a double from string
     *
     *  @param value the string to use
     *  @return a double for 'value'
     *  @throws ParseException if 'value' is null or cannot be parsed
     */
    public static double strictParseDouble(String value) throws ParseException {
        if (value == null)
        	throw new ParseException("null", 0);
        // Parses in the default locale, so the decimal and grouping symbols follow that locale;
        // "1,5" can mean different numbers in different locales.
        Number result = numberFormatter.parse(value);
        return result.doubleValue();
    }

    /**
     *  parse a long from string
     *
     *  @param value the string to use
     *  @return a long for 'value'
     *  @throws ParseException if 'value' is null or cannot be parsed
     */
    public static long strictParseLong(String value) throws ParseException {
        if (value == null)
        	throw new ParseException("null", 0);
        // Parses integers only, like strictParseInt, so a fraction part is never read.
        Number result = integerFormatter.parse(value);
        return result.longValue();        
    }

    
    /**
     *  parse a float from string
     *
     *  @param value the string to use
     *  @return a float for 'value'
     *  @throws ParseException if 'value' is null or cannot be parsed
     */
    public static float strictParseFloat(String value) throws ParseException  {
        if (value == null)
        	throw new ParseException("null", 0);
        Number result = numberFormatter.parse(value);
        return result.floatValue();        
    }
    

    /**
     *  parse a short from string
     *
     *  @param value the string to use
     *  @return a short for 'value', or 0 if 
	 *  there is a ParseException
     */
    public static short parseShort(String value) {
		try {
			// Uses the general formatter, so fractions are read and then truncated by shortValue:
			// "7.9" gives 7. Values outside the short range are narrowed.
			return numberFormatter.parse(value).shortValue();
		} catch(ParseException pe) {
			// A failed parse is printed and 0 is returned, the same convention as parseInt.
			pe.printStackTrace();
		}
		return 0;
    }

    /**
     *  parse a number
     *
     *  @param value the string to use
     *  @return a number based on the value
	 * @throws ParseException 
     */
    public static Number parse(String value) throws ParseException {
        return numberFormatter.parse(value);
    }

    /**
     * Returns the locale insensitive string of <code>num</code> using the root locale format, without grouping.
     *
     * @param num Number
     * @return string
     */
    public static String getLocaleInsensitiveNumber(Number num) {
        return localeNeutralNumberFormatter.format(num);
    }
   
    /**
     * 
     * @param aUrl
     * @return the encoding, always "UTF8"
     * @throws IOException
     */
    public static String getEncoding(URL aUrl) throws IOException {
    	// The URL is used only for this null check. The result is the same constant for every URL.
    	if (aUrl == null) {
    		throw new IllegalArgumentException("aUrl");
    	}
    	
    	String encoding = "UTF8";
    	
    	return encoding;
    }
    

    /**
	 * Format the date as a string
	 * @param value the date to use.
	 * @param pattern the pattern to use to format the date
	 */
	private static String formatDate(Date value, String pattern) {
		return formatDate(value, pattern, TimeZone.getDefault() );
	}
    
    /**
	 * Format the date as a string
	 * @param value the date to use.
	 * @param pattern the pattern to use to format the date
	 * @param timeZone the timezone to use
	 */
	private static String formatDate(Date value, String pattern, TimeZone timeZone) {
	  // A null pattern keeps whatever pattern the shared formatter last had.
	  if(pattern != null) {
		dateFormatter.applyPattern(pattern);
	  }
      // The zone is set on every call because the formatter is shared; otherwise a previous call's
      // zone would carry over.
      dateFormatter.setTimeZone(timeZone);
      return dateFormatter.format(value);
    }

    /**
	 * Format the date as a string
	 * @param value the date to use.
	 * @param pattern the pattern to use to format the date
	 */
	private static String formatDate(Date value, Locale locale, String pattern) {
		return formatDate(value, locale, pattern, TimeZone.getDefault());
    }

    /**
	 * Format the date as a string
	 * @param value the date to use.
	 * @param pattern the pattern to use to format the date
	 * @param timeZone the timeZone to use to format the date
	 */
	private static String formatDate(Date value, Locale locale, String pattern, TimeZone timeZone) {
      // A new formatter is made on each call, so its locale, pattern and zone never carry over
      // into other calls.
      DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
      try {
    	  if(pattern != null) {
  			((SimpleDateFormat)dateFormat).applyPattern(pattern);
  		  }
      }
      catch(ClassCastException classCastEx) {
    	  // Reached only when the locale's formatter is not a SimpleDateFormat. In that case one
    	  // is built from the pattern and locale.
    	  dateFormat = new SimpleDateFormat(pattern, locale);
      }
      dateFormat.setTimeZone(timeZone);
      return dateFormat.format(value);
    }

    private static int indexOf(String value, String pattern) {
	return indexOf(value, pattern, RuleBasedCollator.TERTIARY, 0);
    }

    public static int indexOf(String value, String pattern, int level) {
	return indexOf(value, pattern, level, 0);
    }

    private static int endingIndexOf(String value, String pattern, int level, int start) {
        // Uses the collator of the default locale. Strength and decomposition are set only on the
        // instance returned here.
        RuleBasedCollator rbc = (RuleBasedCollator) RuleBasedCollator.getInstance();
        rbc.setStrength(level);
        rbc.setDecomposition(RuleBasedCollator.NO_DECOMPOSITION);
        CollationElementIterator collatorValue = rbc.getCollationElementIterator(value);
        CollationElementIterator collatorPattern = rbc.getCollationElementIterator(pattern);
        int startMatch = -1 /* fail return value */,
            endingIndex = -1 /* fail return value */,
            p = collatorPattern.next(),
            v;

        // The offset read after next() is just past the returned element, so on a full match it is
        // the exclusive end index: "abc" with "bc" returns 3. An empty pattern or no match returns
        // -1.
        collatorValue.setOffset(start);
        v = collatorValue.next();
        while (v != CollationElementIterator.NULLORDER) 
        {
            if (v == p) 
                {
		      // record starting index of the match
                if (startMatch == -1)
                    startMatch = collatorValue.getOffset();
                p = collatorPattern.next();
                if (p == CollationElementIterator.NULLORDER)
                  {
                     endingIndex = collatorValue.getOffset();
                     break;
                  }
               }
            else if (startMatch != -1)
            {
                // must restart matching process
                collatorPattern.reset();
                p = collatorPattern.next();
                collatorValue.setOffset(startMatch);
                startMatch = -1;
            }
            v = collatorValue.next();
        }
        return endingIndex;
    }

    /**
     * Collation based indexOf for the default locale, at the given strength level.
     */
    private static int indexOf(String value, String pattern, int level, int start) {
	RuleBasedCollator rbc = (RuleBasedCollator) RuleBasedCollator.getInstance();
	rbc.setStrength(level);
	rbc.setDecomposition(RuleBasedCollator.NO_DECOMPOSITION);
    CollationElementIterator collatorValue = rbc.getCollationElementIterator(value);
    CollationElementIterator collatorPattern = rbc.getCollationElementIterator(pattern);
    int startMatch = -1 /* fail return value */,
	    v,
	    p = collatorPattern.next();

    // Offsets read after next() are one past the element, so startMatch is one too high until the
    // decrement at the end. In "abc", "b" is recorded as 2 and returned as 1.
    collatorValue.setOffset(start);
    v = collatorValue.next();
    while (v != CollationElementIterator.NULLORDER) 
    {
        if (v == p) 
        {
	          // record starting index of the match
            if (startMatch == -1)
                startMatch = collatorValue.getOffset();
            p = collatorPattern.next();
            if (p == CollationElementIterator.NULLORDER)
            	break;
        }
        else if (startMatch != -1)
            {
                // must restart matching process
                collatorPattern.reset();
                p = collatorPattern.next();
                // Moves the value back to one past the failed start so matching resumes there:
                // "aab" with "ab" returns 1.
                collatorValue.setOffset(startMatch);
                startMatch = -1;
            }
        v = collatorValue.next();
        }

        // Decrement by 1, since the offset is after the next position which has been returned
        if(v == CollationElementIterator.NULLORDER && p != CollationElementIterator.NULLORDER)
            startMatch = -1;
        if(startMatch != -1)
            startMatch--;

    // Returns -1 for an empty value or pattern, or when the value ends before the whole pattern
    // has matched.
    return startMatch;
    }


    /**
     * Collation based lastIndexOf for the default locale, at tertiary strength.
     */
    public static int lastIndexOf(String value, String pattern) {
        return lastIndexOf(value, pattern, RuleBasedCollator.TERTIARY, 0);
    }

    /**
     * Collation based lastIndexOf for the default locale, at the given strength level.
     */
    public static int lastIndexOf(String value, String pattern, int level) {
        return lastIndexOf(value, pattern, level, 0);

    }

    private static int lastIndexOf(String value, String pattern, int level, int start) {
	boolean found = false;
	int lastMatch = -1;
	// Each later search starts one past the previous match, so overlapping matches count: "aaa"
	// with "aa" returns 1.
	int index = indexOf(value, pattern, level, start);
	if (index != -1) {
	    found = true;
	    lastMatch = index;
	    // keep searching after each match until no further match is found
	    while ((index = indexOf(value, pattern, level, index + 1)) != -1) {
	        lastMatch = index;
	    }
	}
    return lastMatch;
    }


    /**
     * Replace the first occurrence of "pattern" matched at the given collation level with "replace" on the string "value"
     */
    private static String replace(String value, String pattern, String replace, int level) {
	// A null value returns null.
	if (value == null) {
	    return null;
	}
	int index = indexOf(value, pattern, level);
	// Only the first match is replaced. Its end comes from endingIndexOf at the same level.
	int endingIndex = endingIndexOf(value, pattern, level, 0);

        // With no match the input is returned as is.
        if (index < 0) {
	    return value;
	}
        return value.substring(0, index) + replace + value.substring(endingIndex);
    }

    /**
     * Replace first occurrence of "pattern" that
     * matches at the secondary level (case insensitive) with "replace" on the string "value"
     */
    public static String replaceCaseInsensitive(String value, String pattern, String replace) {
	return replace(value, pattern, replace, RuleBasedCollator.SECONDARY);
    }

    /**
     * This method checks to see if the incoming Directory is available or not.
     * @param directoryName directoryName  (fully qualified Directory Name)
     * @return boolean true - if directory exists 
     * 					false - if it does not exist
     */    
    private static boolean doesDirectoryExist(String directoryName){
		// A regular file with that name does not count as a directory.
		File directory = new File(directoryName); 
		if(directory.exists() && directory.isDirectory()) {
		    return true;
		}
		return false;
	}

	/**
     * This method compares directory names to find a match for the current Locale language and Base Directory passed in.
     * @param baseDirectory String Object (the base directory name)
     * @return String Object (the appropriate directory name based on Locale) 
     */
    public static String getDirectoryForLocale(String baseDirectory) {
    	Locale defaultLocale = Locale.getDefault();
    	return getDirectoryForLocale(defaultLocale, baseDirectory);
    }
    
    private static String getDirectoryForLocale(Locale locale, String baseDirectory) {
    	// Tries the most specific name first. For Locale.US and base "nls" it checks nls/en_US,
    	// then nls/en, and finally returns nls itself.
    	String directoryName= baseDirectory + File.separator + locale.toString();
    	if(doesDirectoryExist(directoryName)) {
    		return directoryName;
    	}
    	directoryName = baseDirectory + File.separator + locale.getLanguage();
    	if(doesDirectoryExist(directoryName)) {
    		return directoryName;
    	}
    	return baseDirectory;    	
    }
        
    /**
	 * Description:
	 * This method wraps comparison to provide different
	 * string comparison strategies for different locales.
	 * The comparison is made on the basis of collation.
	 * It also encapsulates the different types of collation
	 * such as the number of strength levels.
	 */
    public static class StringLocaleSensitiveComparator implements Comparator {
    	private Collator collator;
    	
    	public StringLocaleSensitiveComparator(Locale locale) {
    		// The default strength is SECONDARY.
    		this(locale, Collator.SECONDARY);
    	}
    	
    	public StringLocaleSensitiveComparator(Locale locale, int strength) {
    		collator = Collator.getInstance(locale);
    	    collator.setDecomposition(Collator.NO_DECOMPOSITION);
    	    collator.setStrength(strength);
    	}
    	
        @Override
        public int compare(Object o1, Object o2) {
        	// Collator.compare(Object, Object) casts both arguments to String, so any other type
        	// throws ClassCastException.
        	return collator.compare(o1, o2);
        }
    }

	public static StringLocaleSensitiveComparator getStringComparator(Locale locale) {
		return new StringLocaleSensitiveComparator(locale);
	}

	public static StringLocaleSensitiveComparator getStringComparator(
			Locale locale, int strength) {
		return new StringLocaleSensitiveComparator(locale, strength);
	}

}
