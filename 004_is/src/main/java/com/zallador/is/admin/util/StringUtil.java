/*
 * Unescapes Java escapes, then, when the result begins with a double-quoted token, returns only
 * that token's text without the quotes, dropping any text after it; otherwise the unescaped string
 * is returned as is.
 */
package com.zallador.is.admin.util;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

import org.apache.commons.lang.StringEscapeUtils;

public class StringUtil {
	
	public static final String unescapeJava (String string) 
	{
		String unescaped = StringEscapeUtils.unescapeJava(string);
		StreamTokenizer tokenizer =  new StreamTokenizer(new StringReader(unescaped));
		try {
			tokenizer.nextToken();
			if (tokenizer.ttype != '"' ) return unescaped;
			return tokenizer.sval;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return unescaped;
	}
}
