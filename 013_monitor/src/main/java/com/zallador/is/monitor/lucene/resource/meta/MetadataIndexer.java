/*
 * Rebuilds a metadata SearchResult from a stored Lucene Document and does not ingest anything
 * itself: indexChunk throws, the ingest and purge hooks do nothing, and the storage type is NONE.
 * createSearchResult reads each known field from the document when it is present, and otherwise
 * falls back to the ts and path arguments or to zero and null. It wraps the name and path in a
 * fresh MetadataResource and copies the values into the result's stored properties.
 */
package com.zallador.is.monitor.lucene.resource.meta;

import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageException;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.ingester.BaseIndexer;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;
import com.zallador.is.monitor.lucene.search.SearchResult;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;

/**
 * Metadata map indexer.
 */
public class MetadataIndexer extends BaseIndexer<Document> {
	public MetadataIndexer(Resource resource) {
		super(resource);
	}

	@Override
	public StorageType getStorageType() {
		/* Not storing anything */
		return StorageType.NONE;
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

	/**
	 * Metadata documents never pass through the chunked text pipeline, so this fails with
	 * UnsupportedOperationException instead of indexing.
	 */
	@Override
	protected int indexChunk(SearchRange rangeLastEntry,
			ResourceLine resourceLine, String textChunk)
			throws IndigestionException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void onIngestResource() throws Exception {
	}

	@Override
	protected void purgeDuplicates() throws SearchException, StorageException {
	}

	/**
	 * The ts and path arguments are only defaults, and a ts or path field in the document replaces
	 * them.
	 */
	@Override
	public SearchResult createSearchResult(long ts, String path, Document doc) {
		SearchResult result = null;
		String hash = null;
		String name = null;
		String first = null;
		String last = null;

		String lastErr = null;
		long indexDelta = 0;
		int totSize = 0;
		long rowCount = 0;
		IndexableField iHash = doc.getField("hash");
		if ((iHash != null) && (iHash.stringValue() != null)) {
			hash = iHash.stringValue();
		}
		// ts and rowCount are read as numeric values. totCount and indexDelta below are read as
		// strings and parsed, so a non-numeric string there throws NumberFormatException.
		IndexableField iTS = doc.getField("ts");
		if ((iTS != null) && (iTS.numericValue() != null)) {
			ts = iTS.numericValue().longValue();
		}
		IndexableField iRowCount = doc.getField("rowCount");
		if ((iRowCount != null) && (iRowCount.numericValue() != null)) {
			rowCount = iRowCount.numericValue().longValue();
		}
		
		IndexableField iLastErr = doc.getField("lastErr");
		if ((iLastErr != null) && (iLastErr.stringValue() != null)) {
			lastErr = iLastErr.stringValue();
		}
		IndexableField iPath = doc.getField("path");
		if ((iPath != null) && (iPath.stringValue() != null)) {
			path = iPath.stringValue();
		}
		// Example: totCount "42" with no indexDelta field gives totSize 42 and indexDelta 0.
		IndexableField iTotalCount = doc.getField("totCount");
		if ((iTotalCount != null) && (iTotalCount.stringValue() != null)) {
			totSize = Integer.parseInt(iTotalCount.stringValue());
		}
		IndexableField iIndexDelta = doc.getField("indexDelta");
		if ((iIndexDelta != null) && (iIndexDelta.stringValue() != null)) {
			indexDelta = Long.parseLong(iIndexDelta.stringValue());
		}
		IndexableField iName = doc.getField("name");
		if ((iName != null) && (iName.stringValue() != null)) {
			name = iName.stringValue();
		}
		IndexableField iFirst = doc.getField("first");
		if ((iFirst != null) && (iFirst.stringValue() != null)) {
			first = iFirst.stringValue();
		}
		IndexableField iLast = doc.getField("last");
		if ((iLast != null) && (iLast.stringValue() != null)) {
			last = iLast.stringValue();
		}
		// The constructor's default name and path are overwritten here, with null when the
		// document lacks those fields.
		MetadataResource rmr = new MetadataResource();
		rmr.setName(name);
		rmr.setPath(path);
		result = new SearchResult(rmr, ts, totSize, indexDelta);
		// Missing string fields are put with a null value. totCount is the parsed number as text,
		// so it reads "0" when the field is absent.
		result.getStoredProps().put("hash", hash);
		result.getStoredProps().put("first", first);
		result.getStoredProps().put("last", last);
		result.getStoredProps().put("lastErr", lastErr);
		result.getStoredProps().put("totCount", String.valueOf(totSize));
		result.getStoredProps().put("path", path);		
		result.getStoredProps().put("name", name);
		// size and rowCount are copied only when they are stored as numbers, as the decimal text
		// of their long value.
		String[] fields = new String[] {"size", "rowCount"}; 
		for (String field : fields) {
			IndexableField iField = doc.getField(field); 
			if (iField != null) {
				if (iField.numericValue() != null) {
					result.getStoredProps().put(field, String.valueOf(iField.numericValue().longValue()));					
				}
			}			
		}
		
		return result;
	}

	@Override
	public void close() throws IOException {
	}
}
