package com.zallador.is.monitor.lucene.resource.url;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.BaseIndexer;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;
import com.zallador.is.monitor.lucene.search.SearchResult;

import java.io.IOException;
import java.net.URL;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

/**
 * Retrieve the latest data from the earthquake JSON feed and index the results<br>
 * 
 */
public class EarthquakeIndexer extends BaseIndexer<URL> {

	/**
	 * This fixed path is stored on every quake document, whatever URL the resource was built from.
	 */
	public static final String EARTHQUAKE_SUMMARY = "https://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/all_month.geojson"; //$NON-NLS-1$

	/**
	 * Constructor that sets the resource field...
	 * 
	 * @param resource
	 */
	public EarthquakeIndexer(Resource resource) {
		super(resource);
	}

	@Override
	public StorageType getStorageType() {
		return StorageType.URL;
	}

	/**
	 * On ingesting a resource, we iterate through the JSON feed contents.
	 */
	@Override
	protected void onIngestResource() throws Exception {
		long startTime = System.currentTimeMillis();
		Resource<URL> theResource = getResource();

		// timestamp for the metadata document
		long metadataTs = System.currentTimeMillis();

		// if we have a resource...
		if (theResource != null) {
			// set the state to indexing
			theResource.setState(Resource.State.indexing);

			// get the mirror
			Resource<?> mirror = theResource.getMirror();

			// get the native resource
			URL theURL = theResource.getNativeResource();

			// current resource line and its range
			ResourceLine resourceLine = null;
			SearchRange chunkRange = null;

			String first = null;
			String last = null;

			int lineCount = 0;

			// if we have a URL resource
			if (theURL != null) {
				// initialize variables used for iteration
				JsonParser jp = null;
				JsonFactory factory = new JsonFactory();

				try {
					jp = factory.createParser(theURL);

					int lineNo = 0;

					// start the hierarchy of json objects
					if (jp.nextToken() != JsonToken.START_OBJECT) {
						// The feed must be a JSON object at the top level; anything else aborts
						// before any document is indexed.
						throw new IOException("Expected data to start with an Object"); //$NON-NLS-1$
					}

					// for each token in the json term
					while (jp.nextToken() != null) {

						// get the json token and name
						jp.getCurrentToken();
						String fieldName = jp.getCurrentName();

						// reset...
						String mag = null;
						String place = null;
						String title = null;
						String detail = null;
						String value = null;
						long ts = 0L;

						// if we have a properties resource
						if ("properties".equals(fieldName)) { //$NON-NLS-1$

							// This loop runs until the parser has no more tokens, so after the
							// first "properties" field the rest of the feed is read here. Each
							// line takes the latest mag, time, place and detail seen before its
							// title.
							boolean ok2Go = true;

							// for each token...
							do {
								ok2Go = jp.nextToken() != null;

								if (ok2Go && jp.getCurrentToken() != JsonToken.FIELD_NAME) {
									fieldName = jp.getCurrentName();
									value = jp.getValueAsString();

									// if we have the field
									if ("mag".equals(fieldName)) { //$NON-NLS-1$
										mag = value;
									} else if ("time".equals(fieldName)) { //$NON-NLS-1$
										// we use the event time for the document timestamp
										ts = jp.getValueAsLong();
									} else if ("place".equals(fieldName)) { //$NON-NLS-1$
										place = value;
									} else if ("detail".equals(fieldName)) { //$NON-NLS-1$
										detail = value; 
									} else if ("title".equals(fieldName)) { //$NON-NLS-1$
										// A line is built on reaching "title", so mag, time, place
										// and detail must come before title within a feature.
										// Fields after it are only picked up by the next title.
										title = value;

										// build the resource line object to store in the index
										resourceLine = new ResourceLine(ts);
										// add the various properties that we're interested in...
										resourceLine.setValue("path", theResource.getPath()); //$NON-NLS-1$
										resourceLine.setValue("mag", mag); //$NON-NLS-1$
										resourceLine.setValue("title", title); //$NON-NLS-1$
										resourceLine.setValue("place", place); //$NON-NLS-1$
										resourceLine.setValue("detail", detail); //$NON-NLS-1$
										// Milliseconds since the pass began, not the time spent on
										// this line alone.
										resourceLine.setValue("indexDelta", String.valueOf(System.currentTimeMillis() - startTime)); //$NON-NLS-1$
										
										// create the chunkRange object
										chunkRange = new SearchRange(ts, ts);
										resourceLine.setValid(true);

										// and index the location and metric data
										int added = indexChunk(chunkRange, resourceLine, null);

										// Mirroring failures never stop indexing; only errors that
										// are not a MonitorException are logged, at WARN.
										if (LuceneManager.instance().isMirrored() && mirror != null) {
											// mirror the resource line if this instance is in mirroring mode
											try {
												LuceneManager.instance().insertData(mirror, resourceLine.toMonitorEvent(getResourceCategory().getCat()));
											} catch (Exception e) {
												if (!(e instanceof MonitorException)) {
													Utils.logInternalEvent(EventType.WARN, getResource(), e);
												}
											}
										}
										
										// first and last hold the detail values of the first and
										// latest indexed lines.
										if (added > 0) {
											if (first == null) {
												first = detail;
											}
											last = detail;
											lineCount++;
										}
									}
								}
							} while (ok2Go);
						}
					}

					// after we've processed everything, index the metadata
					try {
						long now = System.currentTimeMillis();
						// create a new document object
						Document metaDoc = new Document();
						// ts is added as doc values for sorting and as a stored field for reading
						// back; totCount is paired the same way.
						metaDoc.add(new NumericDocValuesField("ts", metadataTs)); //$NON-NLS-1$
						metaDoc.add(new StoredField("ts", metadataTs)); //$NON-NLS-1$
						
						metaDoc.add(new NumericDocValuesField("totCount", lineCount)); //$NON-NLS-1$
						metaDoc.add(new StoredField("totCount", String.valueOf(lineCount))); //$NON-NLS-1$
						// String.valueOf turns null into the text "null", so a pass with no
						// indexed lines stores that text.
						metaDoc.add(new StoredField("first", String.valueOf(first))); //$NON-NLS-1$
						metaDoc.add(new StoredField("last", String.valueOf(last))); //$NON-NLS-1$
						metaDoc.add(new StoredField("indexDelta", String.valueOf(now - startTime))); //$NON-NLS-1$

						metaDoc.add(new StringField("cat", ResourceCategory.METADATA.getCat(), Field.Store.YES)); //$NON-NLS-1$
						metaDoc.add(new StoredField("storage", StorageType.URL.name())); //$NON-NLS-1$
						metaDoc.add(new StringField("path", theResource.getPath(), Field.Store.YES)); //$NON-NLS-1$
						metaDoc.add(new StringField("name", theResource.getResourceCategory().toString(), Field.Store.YES)); //$NON-NLS-1$
						
						LuceneManager.instance().addDocument(metaDoc);
					} catch (Exception e) {
						IndigestionException ide = new IndigestionException("45.31", new Object[] { theResource.getPath() }, e); //$NON-NLS-1$
						Utils.logInternalEvent(EventType.FATAL, null, ide);
					}

				} catch (Exception e) {
					IndigestionException ie = new IndigestionException("45.9999", new Object[] { String.format("Exception indexing earthquake data... %s", e.getMessage()) }, e); //$NON-NLS-1$ //$NON-NLS-2$
					Utils.logInternalEvent(EventType.WARN, getResource(), ie);
					throw ie;

				} finally {
					// release resources
					if (jp != null) {
						try {
							// A close failure is only logged, so it cannot replace an exception
							// already leaving the try block.
							jp.close();
						} catch (Exception e) {
							if (!(e instanceof MonitorException)) {
								Utils.logInternalEvent(EventType.DEBUG, null, e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a resourceLine search result to the index.
	 * 
	 * @param range
	 * @param resourceLine
	 * @param textChunk
	 * @return
	 * @throws IndigestionException
	 */
	@Override
	protected int indexChunk(SearchRange range, ResourceLine resourceLine, String textChunk) throws IndigestionException {
		// must have a resourceLine
		if (resourceLine == null) {
			throw new IllegalStateException("resourceLine field is required"); //$NON-NLS-1$
		}

		// Invalid lines add no document and do not advance docCount.
		if (!resourceLine.isValid()) {
			// if debug logging enabled, emit event
			if (Utils.isLogLevel(EventType.DEBUG)) {
				Utils.logInternalEvent(EventType.DEBUG, null, "45.6", (Long) resourceLine.getPrimaryKey()); //$NON-NLS-1$
			}
			return 0;
		}

		// get the document and insert it
		try {
			Document resourceDoc = new Document();
			String value = null;
			
			long ts = range.getStart();
			resourceDoc.add(new NumericDocValuesField("ts", ts)); //$NON-NLS-1$
			resourceDoc.add(new StoredField("ts", ts)); //$NON-NLS-1$
			resourceDoc.add(new StoredField("seq", seq.incrementAndGet())); //$NON-NLS-1$
			resourceDoc.add(new StoredField("indexDelta", resourceLine.getValue("indexDelta"))); //$NON-NLS-1$ //$NON-NLS-2$
			resourceDoc.add(new StoredField("storage", getStorageType().name())); //$NON-NLS-1$

			// only entries with a magnitude are added to the index
			value = resourceLine.getValue("mag"); 		 //$NON-NLS-1$
			if (value != null) {
				// A magnitude that is not a number throws here and ends the whole pass as an
				// IndigestionException.
				double mag = Double.valueOf(value);
				// DoublePoint makes mag searchable by range but does not keep the value, hence the
				// stored field with the same name.
				resourceDoc.add(new DoublePoint("mag", mag)); //$NON-NLS-1$
				resourceDoc.add(new StoredField("mag", mag)); //$NON-NLS-1$
				
				resourceDoc.add(new TextField("title", resourceLine.getValue("title"), Field.Store.YES)); //$NON-NLS-1$ //$NON-NLS-2$
				resourceDoc.add(new StringField("cat", ResourceCategory.QUAKES.getCat(), Field.Store.YES)); //$NON-NLS-1$
				resourceDoc.add(new StringField("path", EarthquakeIndexer.EARTHQUAKE_SUMMARY, Field.Store.YES)); //$NON-NLS-1$
				
				resourceDoc.add(new StoredField("place", resourceLine.getValue("place"))); //$NON-NLS-1$ //$NON-NLS-2$
				resourceDoc.add(new StoredField("detail", resourceLine.getValue("detail"))); //$NON-NLS-1$ //$NON-NLS-2$

				// serverId, stored and sortable
				resourceDoc.add(new StringField("serverId", LuceneManager.instance().getServerId(), Field.Store.YES)); //$NON-NLS-1$
				resourceDoc.add(new SortedDocValuesField("serverId", new BytesRef(LuceneManager.instance().getServerId()))); //$NON-NLS-1$
			
				// add the document an insert into the index
				LuceneManager.instance().addDocument(resourceDoc);
			} else {
				return 0;
			}
			
		} catch (Exception e) {
			IndigestionException ie = new IndigestionException("45.9999", new Object[] { String.format("Exception indexing chunk...%s", resourceLine) }, e); //$NON-NLS-1$ //$NON-NLS-2$
			Utils.logInternalEvent(EventType.WARN, getResource(), ie);
			throw ie;
		}

		return docCount.incrementAndGet();
	}

	/**
	 * Create a SearchResult appropriate for this indexer
	 */
	@Override
	public SearchResult createSearchResult(long ts, String path, Document doc) {

		SearchResult result = null;
		long offset = 0;
		int chunkSize = 0;
		long indexDelta = 0;

		// preview is not currently supported
		String preview = null;

		int seq = 0;
		int lineNumber = 0;
		int lineCount = 0;

		// if we have the indexable field
		IndexableField iOffset = doc.getField("offset"); //$NON-NLS-1$
		if (iOffset != null && iOffset.stringValue() != null) {
			offset = Long.parseLong(iOffset.stringValue());
		}

		// if we have the indexable field
		IndexableField iChunkSize = doc.getField("chunkSize"); //$NON-NLS-1$
		if (iChunkSize != null && iChunkSize.stringValue() != null) {
			chunkSize = Integer.parseInt(iChunkSize.stringValue());
		}

		// if we have the indexable field
		IndexableField iLineCount = doc.getField("totCount"); //$NON-NLS-1$
		if (iLineCount != null && iLineCount.stringValue() != null) {
			lineCount = Integer.parseInt(iLineCount.stringValue());
		}

		// if we have the indexable field
		IndexableField iLineNo = doc.getField("lineNo"); //$NON-NLS-1$
		if (iLineNo != null && iLineNo.stringValue() != null) {
			lineNumber = Integer.parseInt(iLineNo.stringValue());
		}

		// if we have the indexable field
		IndexableField iSeq = doc.getField("seq"); //$NON-NLS-1$
		if (iSeq != null && iSeq.stringValue() != null) {
			seq = Integer.parseInt(iSeq.stringValue());
		}

		// if we have the indexable field
		IndexableField iIndexDelta = doc.getField("indexDelta"); //$NON-NLS-1$
		if (iIndexDelta != null && iIndexDelta.stringValue() != null) {
			indexDelta = Long.parseLong(iIndexDelta.stringValue());
		}

		result = new SearchResult(getResource(), ts, offset, chunkSize, lineNumber, lineCount, preview, 
				seq, indexDelta);
		result.getStoredProps().put("cat", "quakes"); //$NON-NLS-1$ //$NON-NLS-2$
		result.getStoredProps().put("storage", StorageType.URL.name()); //$NON-NLS-1$

		// Only these four fields are copied, and any that are absent are left out.
		for (String field : new String[] {"title", "place", "mag", "detail"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			IndexableField iField = doc.getField(field);
			if (iField != null && iField.stringValue() != null) {
				result.getStoredProps().put(field, iField.stringValue());
			}
		}

		return result;

	}

	/**
	 * There is nothing to close.
	 */
	@Override
	public void close() throws IOException {
		// nothing to close...
	}

	/**
	 * We are not opaque because we extract individual data points from the JSON file
	 */
	@Override
	public boolean isOpaque() {
		return false;
	}

}
