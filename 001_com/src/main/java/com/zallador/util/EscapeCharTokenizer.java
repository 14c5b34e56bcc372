package com.zallador.util;

import java.util.ArrayList;

/**
 * <p>
 * An Escape Character aware string Tokenizer
 * This tokenizer is aware of the escape character and following character for the token string passed in
 * 
 */
public class EscapeCharTokenizer {
	
	/**
	 * The string to split into tokens
	 */
	private final String inputString;
	
	/**
	 * The delimiter to search for in the input string
	 */
	private final String delimiter;
	
	/**
	 * The escape character
	 */
	private char escapeChar;
	
	/**
	 * The integer representation of the escape character
	 */
	private int escValue = -1;
	
	/**
	 * iff true then every token will be trimmed
	 */
	private boolean trimTokens = false;
	
	/**
	 * iff true then empty tokens will be added to the list
	 */
	private boolean allowNulls = false;
	
	/**
	 * the string value that will be used to replace empty tokens
	 */
	private String nullReplacement;
	
    /**
     * The list of Tokens parsed from the inputString
     */
	private final ArrayList<String> list;
	
	/**
	 * An escape character and character following aware delimeter tokenizer
	 * 
	 * @param inputString
	 * 		the string to split into tokens
	 * @param delim
	 * 		the delimiter to search for in the input string
	 */
	public EscapeCharTokenizer(String inputString, String delim) {
		// Starts with capacity 1. The list grows as tokens are added, and each call to getTokens
		// fills it anew.
		this.inputString = inputString;
		this.delimiter = delim;
		list = new ArrayList<String>(1);
	}

	/**
	 * An escape character and character following aware delimeter tokenizer
	 * 
	 * @param inputString
	 * 		the string to split into tokens 
	 * @param delim
	 * 		the delimiter to search for in the input string
	 * @param escape
	 * 		The Escape Character.
	 */
	public EscapeCharTokenizer(String inputString, String delim, char escape) {
		this(inputString, delim);
		this.escapeChar = escape;
		// A char widens to 0..65535, so escValue can never be -1 once this constructor runs. That
		// is how getTokens picks the escape-aware path.
		this.escValue = escapeChar;
	}

	/**
	 * Tokenize the input string into an array
	 * @return the array of token strings, empty if the input string is null
	 */
	public String[] getTokens() {
		
		// Null input yields an empty array, never null.
		if(inputString == null) {
			return new String[0];
		}
		
		int len = inputString.length();
		list.clear();
		
		// Empty input still goes through addToken. The result is an empty array, or one
		// nullReplacement entry when empty tokens are allowed.
		if(len == 0){
			addToken(inputString);
		} else if(escValue == -1) {
			tokenizeNoEscapeChar(len);
		} else{
			tokenizeWithEscapeChar(len);
		}
		
		return getArray();
	}
	
	/**
	 * Default value is false for no trimming.
	 * @param bool tokens are trimmed if true else no processing done on them
	 */
	public void setTrimTokens(boolean bool) { 
		this.trimTokens = bool;
	}
	
	/**
	 * Default value is false for no null results.
	 * @param bool allow null tokens or empty tokens to appear in results
	 */
	public void setAllowNulls(boolean bool) {
		this.allowNulls = bool;
	}
	
	/**
	 * Default value is null.
	 * @param nullReplacement the string to use as the value for any token that is empty
	 */
	public void setNullReplacement(String nullReplacement) {
		// Setting a replacement also enables empty tokens. Each empty token then appears as
		// nullReplacement, which may itself be null.
		this.allowNulls = true;
		this.nullReplacement = nullReplacement;
	}
	
	private void addToken(String newStr) {
		// Trimming happens before the emptiness test, so a blank-only token counts as empty when
		// trimTokens is set.
		if(trimTokens) {
			newStr = newStr.trim();
		}
		if(newStr.length() > 0){
			list.add(newStr);
		} else if(allowNulls){
			list.add(nullReplacement);
		}
	}
	
	private String[] getArray() {
		String[] arr = new String[list.size()];
		return list.toArray(arr);
	}
    
	/**
	 * Remove escape character from input
	 * if (escapeChar immediately followed by delimiter) or (escapeChar immediately followed by escapeChar)
	 * then only the first escapeChar is removed
	 * @param inputValue - input
	 * @return processed string after removal of appropriate escape characters
	 */
	private String processEscapeChar(String inputValue){
	    
	    StringBuilder temp = new StringBuilder(inputValue);
	    
	    // Unless the token holds an escape followed by the delimiter, it is returned as is. In
	    // that case doubled escapes are left doubled.
	    int nextEscapeChar = temp.toString().indexOf(escapeChar + delimiter);
	    if(nextEscapeChar == -1){
	    	return temp.toString();
	    }
	    
	    while( nextEscapeChar != -1 && (nextEscapeChar + 1 < temp.toString().length())){
	    	if((temp.toString().charAt(nextEscapeChar + 1) == escapeChar) ||
	    			(temp.toString().startsWith(delimiter, nextEscapeChar + 1))){
	    		temp = temp.deleteCharAt(nextEscapeChar);
	    		// Together with the +2 below, the search resumes just past the character the
	    		// escape protected. Deleting at i leaves the kept character at i, and the search
	    		// restarts at i+1, whatever the delimiter's length. The protected character is never
	    		// read as a new escape.
	    		nextEscapeChar = nextEscapeChar - 1;
	    	}
	    	nextEscapeChar = temp.toString().indexOf(escapeChar, nextEscapeChar + 2);
	    }
	    return temp.toString();
	    
	}
	
	/**
	 * Tokenize for input when no escape character is set
	 * @param len - input length
	 */
	private void tokenizeNoEscapeChar(int len){
	    int delimLen = delimiter.length();
	    int start = 0;
	    int index = 0;
	    do{
	    	// The loop runs while start <= len, so a trailing delimiter adds a final empty token.
	    	// For example, "a;b;" gives "a", "b", "" before addToken filters it.
	    	index = inputString.indexOf(delimiter, start);
	    	if(index == -1){
	    		addToken(inputString.substring(start, len));
	    		break;
	    	}
	    	addToken(inputString.substring(start, index));
	    	start = index+delimLen;
	    }while(start <= len);
	}
	
	/**
	 * Tokenize for input when an escape character is set
	 * @param len - input length
	 */
	private void tokenizeWithEscapeChar(int len){
	    // startTemp is where the next delimiter search begins. start is where the current token
	    // begins. They differ after an escaped delimiter is skipped, so that delimiter stays
	    // inside the token.
	    int startTemp = 0;
	    int start = 0;
	    int index = 0;
	    int delimLen = delimiter.length();
	    int count = 0;
	    do{
	    	index = inputString.indexOf(delimiter, startTemp);
	    	if(index == -1){
	    		addToken(processEscapeChar(inputString.substring(start, len)));
	    		break;
	    	}
	    
	    	// an odd number of preceding escape characters means the delimiter itself is escaped
	    	count = 0;
	    	int tempIndex = index;
	    	// Counts the run of escapes directly before the delimiter. For example, "a" + two
	    	// escapes + ";" gives count 2, which is even. The delimiter splits, and the pair is an
	    	// escaped escape.
	    	while( ((tempIndex-1) != -1) && (inputString.charAt(tempIndex - 1) == escapeChar)){
	    		count ++;
	    		tempIndex--;
	    	}
	    
	    	if((count % 2) != 0){
	    		startTemp = index + delimLen;
	    	} else {
	    		if(index == -1){
	    			addToken(processEscapeChar(inputString.substring(start, len)));
	    			break;
	    		}
	    		addToken(processEscapeChar(inputString.substring(start, index)));
	    		start = index+delimLen;
	    		// Both positions move past the delimiter, so the next token and the next search
	    		// start together.
	    		startTemp = index + delimLen;
	    	}
	    }while(start <= len);
	}
	
	/**
	 * for testing only
	 * @param args unused
	 */
	public static void main(String[] args) {
		
		String str = "C1_SM\\\\\\ALLINT:C\\\\\\;\\;1_SM\\; ALLI\\;N\\;T\\;;C2_TINYINT:C2_T\\:INY\\;IN\\;T";
		String delim = ";";
		char escape = '\\';
		
		EscapeCharTokenizer t = new EscapeCharTokenizer(str, delim, escape);
		String[] tokens = t.getTokens();
		for(int i = 0; i<tokens.length; i++) {
			System.out.println(" token["+(i+1)+"] = "+tokens[i]);
		}
	}
	
}
