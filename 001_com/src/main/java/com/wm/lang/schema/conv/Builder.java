package com.wm.lang.schema.conv;

/**
 * Builds the document type fields of schema components during a conversion. The document
 * converter ({@link XmlDocumentConverter}) builds its fields itself, so components that are handed
 * a builder may return none.
 */
public interface Builder {
}
