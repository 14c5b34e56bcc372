/*
 * Turns server log text into Lucene documents and reads them back as search results. parseEvent
 * reads the date before the first " [" as a line's timestamp, falling back to the last timestamp
 * seen. indexChunk then writes one document for each valid ResourceLine, holding its stored
 * position fields, the server id, the log category, the file path and unstored searchable
 * contents. createSearchResult rebuilds a SearchResult from those stored fields. Every indexed
 * chunk advances the inherited seq and docCount counters.
 */
package com.zallador.is.monitor.lucene.resource.file;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;
import com.zallador.is.monitor.lucene.search.SearchResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

public class LogsIndexer extends FileIndexer {

    /**
     * Constructor
     * 
     * @param resource
     */
    public LogsIndexer(Resource resource) {
	super(resource);
	// Override the stored fields
	Set<String> fields = new HashSet<String>();
	// These names replace the stored field set given to the superclass; they match the fields that
	// indexChunk stores and createSearchResult reads back.
	fields.add("lineNo");
	fields.add("totCount");
	fields.add("seq");
	fields.add("offset");
	fields.add("size");
	fields.add("indexDelta");
	fields.add("preview");
	setStoredFields(fields);
    }

    @Override
    protected int indexChunk(SearchRange range, ResourceLine resourceLine, String textChunk)
	    throws IndigestionException {
	if (resourceLine == null) {
	    throw new IllegalStateException("resourceLine field is required");
	}
	// An invalid line is skipped and returns 0 instead of the running count, so docCount and seq
	// are left unchanged.
	if (resourceLine.isValid() == false) {
	    if (Utils.isLogLevel(EventType.DEBUG)) {
		Utils.logInternalEvent(EventType.DEBUG, null, "45.6",
			new Object[] { Long.valueOf(resourceLine.getPrimaryKey()) });
	    }
	    return (0);
	}
	try {
	    Document resourceDoc = new Document();
	    // First add the timestamp
	    long ts = range.getStart();
	    // The timestamp is added twice: as a doc value for sorting and range filtering, and as a
	    // stored field so it can be returned.
	    resourceDoc.add(new NumericDocValuesField("ts", ts));
	    resourceDoc.add(new StoredField("ts", ts));
	    // offset and file information
	    resourceDoc.add(new StoredField("offset", resourceLine.getValue("offset")));
	    // seq is incremented while the document is being built, so it advances even if addDocument
	    // fails later.
	    resourceDoc.add(new StoredField("seq", seq.incrementAndGet()));
	    resourceDoc.add(new StoredField("lineNo", resourceLine.getValue("lineNo")));
	    resourceDoc.add(new StoredField("totCount",
		    resourceLine.getValue("totCount")));
	    // Size is the only position field stored as a long, which is why createSearchResult reads
	    // it through numericValue.
	    resourceDoc.add(new StoredField("size", resourceLine.getLongValue("size")));
	    resourceDoc.add(new StoredField("indexDelta",
		    resourceLine.getValue("indexDelta")));
	    resourceDoc.add(new StoredField("preview", resourceLine.getValue("preview")));
	    resourceDoc.add(new StoredField("storage", resourceLine.getValue("storage")));
	    resourceDoc.add(new StoredField("serverId", LuceneManager.instance().getServerId()));
	    // The same server id is also added as a sorted doc value so results can be sorted or
	    // grouped by server.
	    resourceDoc.add(new SortedDocValuesField("serverId",
		    new BytesRef(LuceneManager.instance().getServerId())));
	    resourceDoc.add(new StringField("cat", ResourceCategory.SERVER_LOG.getCat(), Field.Store.YES));
	    // The path to the log file being indexed
	    resourceDoc.add(new StringField("path", getResource().getNativeResource().toPath()
		    .toString(), Field.Store.YES));
	    // Contents of the text chunk (not stored)
	    if (textChunk != null && textChunk.length() > 0) {
		// Contents are indexed for search but not stored; the chunk is also placed in the line's
		// components for later use by the caller.
		resourceDoc.add(new TextField("contents", textChunk, Field.Store.NO));
		resourceLine.getComponents().put("contents", textChunk);
	    }
	    LuceneManager.instance().addDocument(resourceDoc);
	} catch (Exception ioe) {
	    // A MonitorException is swallowed without logging, and any other failure is logged as a
	    // warning. Either way docCount is still incremented below.
	    if ((ioe instanceof MonitorException) == false) {
		IndigestionException ide = new IndigestionException("45.41",
			new Object[] { Long.valueOf(resourceLine.getPrimaryKey()) }, ioe);
		Utils.logInternalEvent(EventType.WARN, getResource(), ide);
	    }
	}
	// return the running document count
	return (docCount.incrementAndGet());
    }

    @Override
    public SearchResult createSearchResult(long ts, String path, Document doc) {
	SearchResult result = null;
	long offset = 0L;
	long chunkSize = 0L;
	long indexDelta = 0L;
	String preview = null;
	int seq = 0;
	int lineNumber = 0;
	int lineCount = 0;
	// Retrieve the fields stored in the document
	IndexableField iOffset = doc.getField("offset");
	// A missing or null field leaves its default of zero, but a non-numeric value makes parseLong
	// throw.
	if (iOffset != null && iOffset.stringValue() != null) {
	    offset = Long.parseLong(iOffset.stringValue());
	}
	IndexableField iChunkSize = doc.getField("size");
	// Size is read as a number; offset, line number, total count, seq and delta are parsed from
	// their string form.
	if (iChunkSize != null && iChunkSize.numericValue() != null) {
	    chunkSize = iChunkSize.numericValue().longValue();
	}
	IndexableField iLineCount = doc.getField("totCount");
	if (iLineCount != null && iLineCount.stringValue() != null) {
	    lineCount = Integer.parseInt(iLineCount.stringValue());
	}
	IndexableField iLineNo = doc.getField("lineNo");
	if (iLineNo != null && iLineNo.stringValue() != null) {
	    lineNumber = Integer.parseInt(iLineNo.stringValue());
	}
	IndexableField iSeq = doc.getField("seq");
	if (iSeq != null && iSeq.stringValue() != null) {
	    seq = Integer.parseInt(iSeq.stringValue());
	}
	IndexableField iIndexDelta = doc.getField("indexDelta");
	if (iIndexDelta != null && iIndexDelta.stringValue() != null) {
	    indexDelta = Long.parseLong(iIndexDelta.stringValue());
	}
	IndexableField iPreview = doc.getField("preview");
	if (iPreview != null && iPreview.stringValue() != null) {
	    preview = iPreview.stringValue();
	}
	// The result takes its timestamp and path context from the caller, not from the document.
	result = new SearchResult(getResource(), ts, offset, chunkSize, lineNumber, lineCount, preview, seq, indexDelta);
	IndexableField iContents = doc.getField("contents");
	if (iContents != null) {
	    String val = iContents.stringValue();
	    if (val != null) {
		result.getStoredProps().put("contents", val);
	    }
	}
	// Category and storage are fixed values and are not read from the document.
	result.getStoredProps().put("cat", "serverlog");
	result.getStoredProps().put("storage", StorageType.FILE.name());
	// return the result
	return (result);
    }

    @Override
    public ResourceLine parseEvent(long indexStartTime, long lastTS, String text) {
	ResourceLine resourceLine = new ResourceLine();
	String exception = null;
	long timestamp = 0L;
	// check for null text field
	if (text == null) {
	    throw new IllegalArgumentException("text field cannot be null");
	}
	long ts = 0L;
	int textLen = text.length();
	if (textLen > 0) {
	    // Parse out the date field
	    int pos = text.indexOf(" [");
	    if (pos > 0) {
		String dateStr = text.substring(0, pos).trim();
		// The pattern needs a zone token after the time; on a parse failure ts stays 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		// Parse the timestamp
		try {
		    Date date = sdf.parse(dateStr);
		    ts = date.getTime();
		} catch (Exception e) {
		    Utils.logInternalEvent(EventType.TRACE, getResource(), "45.9999",
			    new Object[] { String.format("parseEvent() expected a date string, but got : %s. " + "Resource path: %s", dateStr,
				    getResource().getPath()) });
		}
		// normalize our timestamp so that it is somewhere close to the
		// most
		// recently seen valid date value. This will allow us to handle
		// unstructured
		// logs and have a reasonably good timestamp associated with
		// those
		// log lines.
		if (ts >= lastTS) {
		    timestamp = ts;
		}
		// Timestamps never move backwards. With lastTS 5000, a parsed 4000 or a failed parse (0)
		// both give 5000, while a parsed 6000 is kept.
		if (timestamp == 0L) {
		    timestamp = lastTS;
		}
		resourceLine = new ResourceLine(timestamp);
		if (getResourceCategory().shouldIndexText()) {
		    // The text is kept from pos onward, so it starts at " [" and leaves out the date.
		    resourceLine.setValue("contents", text.substring(pos));
		}
		// The line counts as valid even when its date could not be parsed, because it inherits
		// lastTS.
		resourceLine.setValid(true);
	    }
	}
	// For empty text, or text without a usable " [", this returns the line created at the start,
	// which this method never marks valid.
	return (resourceLine);
    }

    @Override
    public boolean isOpaque() {
	return (false);
    }
}
