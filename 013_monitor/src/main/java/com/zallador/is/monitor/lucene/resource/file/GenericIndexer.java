/*
 * Turns lines of a file resource into Lucene documents and back, driven by the field list and
 * record layouts of a GenericResourceConfig. parseEvent tries the resource's record layouts until
 * one yields a valid ResourceLine, keyed by its "ts" value. indexChunk turns such a line into a
 * document with fixed bookkeeping fields plus fields for each configured value, then hands it to
 * the shared LuceneManager. createSearchResult reads a stored document back into a SearchResult,
 * copying numeric and string values into its stored properties. The inherited seq and docCount
 * counters are advanced on every added document.
 */
package com.zallador.is.monitor.lucene.resource.file;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.conf.GenericResourceConfig;
import com.zallador.is.monitor.conf.NamedValueDataType;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;
import com.zallador.is.monitor.lucene.resource.RecordLayout;
import com.zallador.is.monitor.lucene.search.SearchResult;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoubleDocValuesField;
import org.apache.lucene.document.FloatDocValuesField;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

/**
 * This indexer understands a generic file format and
 * indexes all header formats specified in the grc configuration
 * file
 * 
 */
public class GenericIndexer extends FileIndexer {

	private GenericResourceConfig grc = null;
	/**
	 * Definition of the "ts" field; the constructor guarantees it is non-null and has a non-empty
	 * format.
	 */
	private Field tsConfig = null;
	private SimpleDateFormat sdf = null;
	private int version = 0;

	/**
	 * Fails with IllegalArgumentException for a null config and IllegalStateException when the
	 * config defines no "ts" field, so a built indexer always has both.
	 */
	public GenericIndexer(Resource<File> fileResource, GenericResourceConfig grc) {
		super(fileResource);
		if(grc == null) throw new IllegalArgumentException("'grc' is a required parameter");
		this.grc = grc;
		this.tsConfig = grc.getField("ts");
		if(this.tsConfig == null) {
			throw new IllegalStateException(String.format("Resource %s from category %s has no timestamp (ts) field definition.", fileResource.getPath(), fileResource.getResourceCategory()));
		}
		// The default pattern is set on the Field object returned by grc.getField, not on a copy
		// kept here.
		if(StringUtils.isEmpty(tsConfig.getFormat())) tsConfig.setFormat("yyyy-MM-dd HH:mm:ss z");
		this.sdf = new SimpleDateFormat(tsConfig.getFormat());
	}
	
	@Override
	protected int indexChunk(SearchRange range, ResourceLine resourceLine, String textChunk) throws IndigestionException {
		// A null line is a caller error, but an invalid line is only logged at debug level and
		// counted as zero documents, so one bad line does not stop the chunk.
		if(resourceLine == null) throw new IllegalStateException("resourceLine field is required");

		if(! resourceLine.isValid()) {
			if(Utils.isLogLevel(EventType.DEBUG)) Utils.logInternalEvent(EventType.DEBUG, null, "45.6", new Object[] {Long.valueOf(resourceLine.getPrimaryKey())});
			return 0;
		}
		
		try {
			Document resourceDoc = new Document();
			resourceDoc.add(new StoredField("indexDelta", resourceLine.getLongValue("indexDelta")));
			resourceDoc.add(new StoredField("offset", resourceLine.getLongValue("offset")));
			// serverId is added twice: as an untokenized, stored StringField for exact matching
			// and retrieval, and as a SortedDocValuesField for sorting.
			resourceDoc.add(new StringField("serverId", LuceneManager.instance().getServerId(), org.apache.lucene.document.Field.Store.YES));
			resourceDoc.add(new SortedDocValuesField("serverId", new BytesRef(LuceneManager.instance().getServerId())));
			resourceDoc.add(new StoredField("seq", seq.incrementAndGet()));
			resourceDoc.add(new StoredField("storage", resourceLine.getValue("storage")));              // storage, this is where we can reference the match chunk
			// cat and path are untokenized StringFields, so exact TermQuery matches on category
			// and path find them, as FileResource.hasChanged does when it deletes a moved file's
			// documents.
			resourceDoc.add(new StringField("cat", grc.getCat(), org.apache.lucene.document.Field.Store.YES));     // category name
			resourceDoc.add(new StringField("path", getResource().getNativeResource().toPath().toString(), org.apache.lucene.document.Field.Store.YES));  // full path
			// Config fields with no value in the line's components, or with a non-Serializable
			// value, are skipped without error.
			for(Field field : grc.getFields()) {
				String fieldName = field.getName();
				Object value = resourceLine.getComponents().get(fieldName);
				if(value != null && value instanceof Serializable) {
					Serializable serial = (Serializable)value;
					
					NamedValueDataType dataType = field.getDataType();
					boolean isIndex = field.isIndexed();
					// Each numeric type gets a StoredField for retrieval, and when indexed a
					// doc-values field (IntPoint for INT). TS is stored as a long like LONG.
					switch(dataType) {
						case LONG:
						case TS:
							long lVal = Utils.toLongValue(serial);
							if(isIndex) resourceDoc.add(new NumericDocValuesField(fieldName, lVal));
							resourceDoc.add(new StoredField(fieldName, lVal));
							break;
						case FLOAT:
							float fVal = Utils.toFloatValue(serial);
							if(isIndex)  resourceDoc.add(new FloatDocValuesField(fieldName, fVal));
							resourceDoc.add(new StoredField(fieldName, fVal));
							break;
						case INT:
							int iVal = Utils.toIntValue(serial);
							if(isIndex) resourceDoc.add(new IntPoint(fieldName, iVal));
							resourceDoc.add(new StoredField(fieldName, iVal));
							break;
						case DOUBLE:
							double dVal = Utils.toDoubleValue(serial);
							if(isIndex) resourceDoc.add(new DoubleDocValuesField(fieldName, dVal));
							resourceDoc.add(new StoredField(fieldName, dVal));
							break;
						case STRING:
							if(isIndex) resourceDoc.add(new StringField(fieldName, (String)value, org.apache.lucene.document.Field.Store.YES)); 
							resourceDoc.add(new StoredField(fieldName, (String)value));
							break;
						case TEXT:
							// The indexed, tokenized text is the whole textChunk rather than the
							// field's value and is not stored; the field's own value is kept
							// separately as a StoredField.
							resourceDoc.add(new TextField(fieldName, textChunk, org.apache.lucene.document.Field.Store.NO)); 
							resourceDoc.add(new StoredField(fieldName, (String)value));
							break;
						default:
							break;
					}					
				}
			}

			// The return value is the running total from docCount, not the number of documents
			// added by this call, which is always one on success.
			LuceneManager.instance().addDocument(resourceDoc);
			return docCount.incrementAndGet();
		} catch(Exception e) {
			// Any failure while building or adding the document is wrapped with the line's primary
			// key, logged as an error against this resource, and rethrown.
			IndigestionException ie = new IndigestionException("45.41", new Object[] {Long.valueOf(resourceLine.getPrimaryKey())}, e);
			Utils.logInternalEvent(EventType.ERROR, this.getResource(), ie);
			throw ie;
		}		
	}

	@Override
	public ResourceLine parseEvent(long indexStartTime, long lastTS, String text) {
		if(text == null) throw new IllegalArgumentException("text field cannot be null");

		ResourceLine theResourceLine = null;
		ResourceLine rLine = null;
		String resourceName = getResource().getName();
		// Layouts are looked up by the resource's file name; a missing or empty map means the
		// configuration is incomplete for this resource.
		Map<String, RecordLayout> layouts = this.grc.getRecordsMap(resourceName);
		if(layouts == null || layouts.size() == 0) { 
			throw new IllegalArgumentException(String.format("Resource (%s) does not exist or has no record layouts defined.", resourceName));
		}

		// The first layout that resolves a valid line wins, in the map's iteration order, so with
		// overlapping layouts the choice depends on that order.
		for(String recordName : layouts.keySet()) {
			RecordLayout layout = layouts.get(recordName);
			rLine = layout.resolveText(this.grc, text);
			if(rLine != null && rLine.isValid()) {
					// The timestamp becomes the primary key, so a line whose ts resolves to 5000
					// gets primary key 5000.
					rLine.setPrimaryKey(rLine.getLongValue("ts"));
					theResourceLine = rLine;
					break;
			}
		}
			
		// No match is not an error: a debug event is logged and null is returned to the caller.
		if(theResourceLine == null || ! theResourceLine.isValid()) {
			if(Utils.isLogLevel(EventType.DEBUG)) Utils.logInternalEvent(EventType.DEBUG, null, "45.6", new Object[] {theResourceLine==null?"null":Long.valueOf(theResourceLine.getPrimaryKey())});
		}
		return theResourceLine;
	}

	@Override
	public SearchResult createSearchResult(long ts, String path, Document doc) {
		SearchResult result = null;
		long offset = 0L;
		int chunkSize = 0;
		long indexDelta = 0L;
		String preview = null;
		int seq = 0;
		int lineNumber = 0;
		int lineCount = 0;
		String cat = null;

		IndexableField iOffset = doc.getField("offset");
		if(iOffset != null && iOffset.stringValue() != null) offset = Long.parseLong(iOffset.stringValue());
		IndexableField iLineCount = doc.getField("totCount");
		if(iLineCount != null && iLineCount.stringValue() != null) lineCount = Integer.parseInt(iLineCount.stringValue());
		IndexableField iLineNo = doc.getField("lineNo");
		if(iLineNo != null && iLineNo.stringValue() != null) lineNumber = Integer.parseInt(iLineNo.stringValue());
		IndexableField iSeq = doc.getField("seq");
		if(iSeq != null && iSeq.stringValue() != null) seq = Integer.parseInt(iSeq.stringValue());
		IndexableField iIndexDelta = doc.getField("indexDelta");
		if(iIndexDelta != null && iIndexDelta.stringValue() != null) indexDelta = Long.parseLong(iIndexDelta.stringValue());
		IndexableField iPreview = doc.getField("preview");
		if(iPreview != null && iPreview.stringValue() != null) preview = iPreview.stringValue();
		IndexableField iCat = doc.getField("cat");
		if(iCat != null && iCat.stringValue() != null) cat = iCat.stringValue();
		
		result = new SearchResult(this.getResource(), ts, offset, chunkSize, lineNumber, lineCount, preview, seq, indexDelta);

		result.getStoredProps().put("cat", cat);
		// Storage is always reported as FILE here, whatever "storage" value the document holds.
		result.getStoredProps().put("storage", StorageType.FILE.name());
		for(Field field : grc.getFields()) {
			String fieldName = field.getName();
			NamedValueDataType dataType = field.getDataType();
			IndexableField iField = doc.getField(fieldName);
			if(iField != null) {
				// Numeric types are copied as Number objects and STRING and TEXT as strings; types
				// outside these cases, TS included, are not copied.
				switch(dataType) {
					case LONG:
					case FLOAT:
					case INT:
					case DOUBLE:
						result.getStoredProps().put(fieldName, iField.numericValue());
						break;
					case STRING:
					case TEXT:
						result.getStoredProps().put(fieldName, iField.stringValue());
						break;
					default:
						break;
				}					
			}
		}
		
		return result;
	}

	@Override
	public boolean isOpaque() {
		return true;
	}


}
