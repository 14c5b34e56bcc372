/*
 * Writes queued monitor events straight into the shared Lucene index and turns stored event
 * documents back into search results. onIngestResource drains the resource's InternalEvents and
 * adds one document per event through LuceneManager, tagged with cat "mon" and this server's id.
 * MonitorResource.writeEvents commits afterwards. The regular chunk pipeline is not used:
 * indexChunk throws, purging does nothing and the storage type is NONE.
 */
package com.zallador.is.monitor.lucene.resource.monitor;

import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageException;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.BaseIndexer;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;
import com.zallador.is.monitor.lucene.search.SearchResult;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

/**
 * Monitor indexer class for internal events. This is a "pseudo-indexer" as it does not go through the regular indexing pipeline.
 */
public class MonitorIndexer extends BaseIndexer<InternalEvents> {

	public MonitorIndexer(Resource resource) {
		super(resource);
		// Sequence counter for each indexer instance. It starts at zero, so the first event gets
		// 1.
		this.seq = new AtomicLong();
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

	@Override
	protected int indexChunk(SearchRange rangeLastEntry,
			ResourceLine resourceLine, String textChunk)
			throws IndigestionException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void onIngestResource() throws Exception {
		InternalEvents events = this.getResource().getNativeResource();
		// Draining first means events added while this loop runs stay queued for the next call.
		EventHolder[] holders = events.remove();
		if (holders != null) {
			Document monDoc = null;
			long now = System.currentTimeMillis();
			for (EventHolder eh : holders) {
				monDoc = new Document();
				monDoc.add(new StringField("cat", "mon", Field.Store.YES));
				// ts is added twice: as doc values for sorting, and as a stored field for
				// retrieval.
				monDoc.add(new NumericDocValuesField("ts", eh.ts));				
				monDoc.add(new StoredField("ts", eh.ts));				
				monDoc.add(new StoredField("storage", StorageType.NONE.name()));
				monDoc.add(new StringField("name", eh.resource.getName(), Field.Store.YES));
				monDoc.add(new StringField("path", eh.resource.getPath(), Field.Store.YES));
				// The message takes precedence. The throwable's stack trace is used only when the
				// message is null or empty, and with neither the document has no contents field.
				if (StringUtils.isNotEmpty(eh.message)) {
					monDoc.add(new TextField("contents", eh.message, Field.Store.YES));
				} else if (eh.t != null) {
					monDoc.add(new TextField("contents", Utils.stackTraceToString(eh.t), Field.Store.YES));	
				}
				monDoc.add(new StringField("serverId", LuceneManager.instance().getServerId(), Field.Store.YES));
				// serverId and code are both stored and given sorted doc values, so results can be
				// sorted on them. code is the event type's ordinal as text, and level is its name.
				monDoc.add(new SortedDocValuesField("serverId", new BytesRef(LuceneManager.instance().getServerId())));
				monDoc.add(new StoredField("code", String.valueOf(eh.eventType.ordinal())));
				monDoc.add(new SortedDocValuesField("code", new BytesRef(String.valueOf(eh.eventType.ordinal()))));
				monDoc.add(new StoredField("level", eh.eventType.name()));
				// seq keeps events with the same millisecond timestamp in insertion order; for
				// example, two events at ts 1000 get seq 7 and 8.
				monDoc.add(new StoredField("seq", this.seq.incrementAndGet()));
				LuceneManager.instance().addDocument(monDoc, false);				
			}
		}
	}
	
	@Override
	protected void purgeDuplicates() throws SearchException, StorageException {
		/* No duplicates to remove */
	}

	/**
	 * As in the metadata indexer, ts and path are defaults that document fields replace. The
	 * result always uses this indexer's resource and a total size of 0.
	 */
	@Override
	public SearchResult createSearchResult(long ts, String path, Document doc) {
		SearchResult result = null;
		int seq = 0;
		long indexDelta = 0;
		int totSize = 0;
		IndexableField iSeq = doc.getField("seq");
		if ((iSeq != null) && (iSeq.stringValue() != null)) {
			seq = Integer.parseInt(iSeq.stringValue());
		}		
		IndexableField iTS = doc.getField("ts");
		if ((iTS != null) && (iTS.stringValue() != null)) {
			ts = Long.parseLong(iTS.stringValue());
		}
		IndexableField iPath = doc.getField("path");
		if ((iPath != null) && (iPath.stringValue() != null)) {
			path = iPath.stringValue();
		}
		IndexableField iIndexDelta = doc.getField("indexDelta");
		if ((iIndexDelta != null) && (iIndexDelta.stringValue() != null)) {
			indexDelta = Long.parseLong(iIndexDelta.stringValue());
		}
		result = new SearchResult(this.getResource(), ts, totSize, indexDelta);
		result.getStoredProps().put("cat", "mon");
		// Only fields stored as strings are copied, and absent ones are left out of the properties
		// rather than put as null.
		String[] fields = new String[] {"contents", "name", "path", "code", "level"}; 
		for (String field : fields) {
			IndexableField iField = doc.getField(field); 
			if (iField != null) {
				if (iField.stringValue() != null) {
					result.getStoredProps().put(field, iField.stringValue());					
				}
			}			
		}
		return result;
	}

	@Override
	public void close() throws IOException {
	}
}
