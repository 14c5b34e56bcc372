package com.zallador.is.admin.util;

import java.util.ArrayList;

/**
 * A class that is used to tokenize a string on a given delimiter. This
 * function differs java.util.StringTokenizer in that
 * <ul>
 * <li>The function splits the string passed to it on the basis of a delimiter.
 * The delimiter, in the current implementation, is a String <i>not</i> a
 * character.</li>
 * <li>The function recognizes an escape character. This escape character can be
 * used to escape any occurrences of a delimiter within the string</li>
 * <li>The function will <i>not</i> return any empty tokens. If a token is not
 * present between a pair of consecutive delimiters then that token is silently
 * ignored</li>
 * </ul>
 * <p>
 * The escape character has been made an optional parameter to facilitate use of
 * this function by other methods that know the string they are trying to get
 * the tokens from does not contain an escape character.
 */

public class EscapeCharTokenizer 
{

	private final String inputString; // the input string that needs to be
										// scanned
	private final String delimiter; // the delimiter on the basis of which
									// tokens are retrieved
	private char escapeChar; // character to be used to escape delimiters in
								// the input string
	private int escValue = -1; // character value of the escape character
	private boolean trimTokens = false; // if tokens that are retrieved should
										// be trimmed
	private boolean allowNulls = false; // zero length tokens should be
										// returned.
	private String nullReplacement; // string to return for zero length tokens.

	// Used to store the tokens found
	private final ArrayList<String> list;

	/**
	 * Constructor. The user needs to provide the input string on which the
	 * tokens are to be retrieved and the valid delimiter to be used.
	 *
	 * @param inputString
	 *           the string on which tokens are to be retrieved
	 * @param delimiter
	 *           a valid delimiter
	 */
	public EscapeCharTokenizer(String inputString, String delimiter) 
	{
		this.inputString = inputString;
		this.delimiter = delimiter;

		// Start with room for a single token; the list grows as needed
		this.list = new ArrayList<>(1);
	}

	 /**
	  * Constructor. In addition to the input string and the delimiter the user
	  * is required to provide an escape character to be used to remove the
	  * special meaning of the delimeter.
	  *
	  * @param inputString
	  *           the string on which tokens are to be retrieved
	  * @param delimiter
	  *           a valid delimiter
	  * @param escapeChar
	  *           character to be used to escape occurrences of the delimiter
	  *           within the input string
	  */
	public EscapeCharTokenizer(String inputString, String delimiter,
			char escapeChar) {
		this(inputString, delimiter);
		this.escapeChar = escapeChar;
		// A char is 0..65535, so it never equals -1, which selects the no-escape path in
		// getTokens.
		this.escValue = escapeChar;
	}

	/**
	 * The function to retrieve the tokens.
	 *
	 * @return string array containing the tokens in the order in which they
	 *         appear in the input string
	 */
	public String[] getTokens() 
	{

		// If the input string is null there are no tokens to retrieve
		if (this.inputString == null) {
			// Null input yields an empty array, never null and never an exception.
			return new String[0];
		}
		// An empty input still goes through addToken, so with allowNulls it gives one element, the
		// null replacement.
		int length = this.inputString.length();

		this.list.clear();

		// If the given string is empty, it is passed to addToken as is
		if (length == 0)
			addToken(this.inputString);

		// dispatch to processing function depending on existence of escape
		// character
		else if (this.escValue == -1)
			tokenizeNoEscapeChar(length);
		else
			tokenizeWithEscapeChar(length);

		return getArray();
	}

	/**
	 * This sets whether tokens should be trimmed before being returned.
	 *
	 * @param bool
	 *           if true tokens will be trimmed before insertion into list
	 */
	public void setTrimTokens(boolean bool) 
	{
		this.trimTokens = bool;
	}

	/**
	 * This sets whether zero length tokens should be added to the token list
	 * (as null values).
	 *
	 * @param bool
	 *           if true zero length string tokens are added as nulls
	 */
	public void setAllowNulls(boolean bool) 
	{
		this.allowNulls = bool;
	}

	/**
	 * Uses the passed string instead of null for zero length tokens. Also sets
	 * allowNulls property to true. Implies null should be replaced by the
	 * string.
	 *
	 * @param nullReplacement
	 *           the string added in place of zero length tokens
	 */
	public void setNullReplacement(String nullReplacement) 
	{
		// A later setAllowNulls(false) turns null handling off again but keeps the replacement
		// string.
		this.allowNulls = true;
		this.nullReplacement = nullReplacement;
	}

	/**
	 * Adds a token to the tokens list depending upon the setting of the
	 * parameters trimTokens and allowNulls.
	 *
	 * @param toAdd
	 *           the token string to add
	 */
	private void addToken(String toAdd) 
	{
		// Trimming runs first, so whitespace-only tokens also count as empty. Empty ones are
		// dropped unless allowNulls is set, in which case nullReplacement is added, which stays
		// null unless set.
		if (trimTokens)
			toAdd = toAdd.trim();
		if (toAdd.length() > 0)
			list.add(toAdd);
		else if (allowNulls)
			list.add(nullReplacement);
	}

	/**
	 * Retrieves the tokens found by this function
	 *
	 * @return string array of tokens found
	 */
	private String[] getArray() {
		String[] s = new String[list.size()];
		return list.toArray(s);
	}

	/**
	 * Processes the string that contains tokens and returns it after converting
	 * escaped escape chars and delimiters into escape chars and delimiters
	 */
	private String processEscapeChar(String str) {
		StringBuilder temp = new StringBuilder(str);
		// Escapes are collapsed only when some escape char sits directly before the delimiter.
		// Otherwise the token is returned as is.
		int i = temp.toString().indexOf(escapeChar + delimiter);

		// no escape chars present, hence return immediately
		if (i == -1)
			return temp.toString();

		while (i != -1 && i + 1 < temp.toString().length()) {

			// if the char following an escape char is either another esc char
			// or a delim then the escape char itself is removed.
			if (temp.toString().charAt(i + 1) == escapeChar
					|| temp.toString().startsWith(delimiter, i + 1)) {

				// removes just the escape char
				temp = temp.deleteCharAt(i);
				// With a one-character delimiter, "a\;b" becomes "a;b", i drops to 0 and the
				// search resumes at 2, past the kept ';'.
				i -= 1;
			}
			// search until all esc chars are exhausted
			i = temp.toString().indexOf(escapeChar, i + 2);
		}
		return (temp.toString());
	}

	private void tokenizeNoEscapeChar(int length) {
		int start;
		int end;

		start = 0;
		// The loop runs while start <= length, so a delimiter at the very end yields a trailing
		// empty token. For example "a;" gives "a" and "", and the empty one is dropped unless
		// allowNulls is set.
		do {
			end = inputString.indexOf(delimiter, start);
			if (end == -1) {
				addToken(inputString.substring(start, length));
				break;
			} else {
				addToken(inputString.substring(start, end));
				// Skip the whole delimiter, which may be several chars long.
				start = end + delimiter.length();
			}
		} while (start <= length);

	}

	private void tokenizeWithEscapeChar(int length) {
		int end;
		int startTemp;
		int start = 0;
		int endTemp;

		int escapeCharCount = 0;

		startTemp = 0;

		// startTemp is where the delimiter search resumes, and start is where the current token
		// begins.
		do {
			end = inputString.indexOf(delimiter, startTemp);
			if (end == -1) {
				addToken(processEscapeChar(inputString.substring(start,
						length)));
				break;
			}

			escapeCharCount = 0;
			endTemp = end;

			// counts preceding esc chars *before* current delim
			while (((endTemp - 1) != -1) && (inputString.charAt(endTemp - 1) == escapeChar)) {
				endTemp--;
				escapeCharCount++;
			}

			// if preceding esc char count is odd
			if (escapeCharCount % 2 != 0) {
				// An odd run of escape chars before the delimiter means it is escaped, so the
				// token stays open and the search continues past it. For example "a\;b" stays one
				// token.
				startTemp = end + delimiter.length();
			} else {
				if (end == -1) {
					addToken(processEscapeChar(inputString.substring(start,
							length)));
					break;
				} else {
					// An even run means the escapes escape each other, so the delimiter splits
					// here.
					addToken(processEscapeChar(inputString.substring(start,
							end)));
					start = end + delimiter.length();
					startTemp = end + delimiter.length();
				}
			}
		} while (start <= length);
	}

	/**
	 * Prints each token of a sample string split on ';' with '\' as escape.
	 */
	public static void main(String[] args) 
	{
		String str = "C1_SM\\\\\\ALLINT:C\\\\\\;\\;1_SM\\; ALLI\\;N\\;T\\;;C2_TINYINT:C2_T\\:INY\\;IN\\;T";
		String delim = ";";
		char escape = '\\';
		EscapeCharTokenizer t = new EscapeCharTokenizer(str, delim, escape);
		String array[] = t.getTokens();

		for (int i = 0; i < array.length; i++) {
			System.out.println(" token[" + (i + 1) + "] = " + array[i]);
		}
	}

	
}
