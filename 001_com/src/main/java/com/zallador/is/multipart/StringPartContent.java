/*
 * Holds a plain-text part body as bytes, encoded once in the constructor, so that the reported
 * length and every stream match.
 */
package com.zallador.is.multipart;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 
 * Implements part content for simple string (plain text)
 *
 */
public class StringPartContent extends AbstractPartContent {

	byte[] partContent;

	public StringPartContent(String contentType) {
		super(contentType);
	}

	public StringPartContent(String contentType, String content) {
		super(contentType);
		// Encode with the declared charset, or DEFAULT_CHARSET if none is declared, so the byte
		// count reflects the actual encoding.
		Charset charSet = getContentType().getCharSet();
		if (charSet == null) {
			charSet = DEFAULT_CHARSET;
		}
		partContent = content.getBytes(charSet);
	}

	@Override
	public String getFileName() {
		return null;
	}

	@Override
	public long getContentLength() {
		return partContent.length;
	}

	@Override
	public InputStream getStream() {
		// Each call makes a new stream that starts at byte zero, so the body can be read more than
		// once.
		return new ByteArrayInputStream(partContent);
	}

}
