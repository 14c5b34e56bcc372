package com.zallador.is.multipart;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The content of one part of a multipart message: its content type, and the file name, length and
 * bytes that a subclass gives.
 */
public abstract class AbstractPartContent {

	protected static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

	private final PartContentType contentType;

	protected AbstractPartContent(String contentType) {
		this.contentType = new PartContentType(contentType);
	}

	public PartContentType getContentType() {
		return contentType;
	}

	public abstract String getFileName();

	public abstract long getContentLength();

	public abstract InputStream getStream();

	/** A content type such as "text/plain; charset=ISO-8859-1". */
	public static class PartContentType {

		private final String value;

		PartContentType(String value) {
			this.value = value;
		}

		/** The charset that the type's charset parameter names; null when it names none. */
		public Charset getCharSet() {
			String cs = value == null ? null : MultiPartProcessorUtils.getCDParams(value).get("charset");
			return cs == null ? null : Charset.forName(cs);
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
