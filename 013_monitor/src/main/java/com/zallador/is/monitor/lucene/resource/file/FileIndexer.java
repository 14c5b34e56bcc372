/*
 * Splits a text file into indexed records and writes one metadata document describing the whole
 * file. onIngestResource reads the file line by line in the configured charset, keeps a running
 * byte position, and passes each line to parseEvent. Valid lines are grouped into a record, which
 * is then sealed: it goes to indexChunk with its time range and, when mirroring is on and the
 * resource has a mirror, is also inserted into the mirror. With timestamp aggregation a record
 * covers one time slice that starts at its first line's timestamp; without it, each valid line
 * becomes its own record. After the loop, a pending record is flushed, the meta document is added
 * and a performance metric is updated.
 */
package com.zallador.is.monitor.lucene.resource.file;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.BaseIndexer;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.util.BytesRef;

/**
 * Responsible for reading text files and extracting data for indexer classes
 * 
 */
public abstract class FileIndexer extends BaseIndexer<File> {
	public FileIndexer(Resource<File> resource) {
		super(resource);
	}

	@Override
	public StorageType getStorageType() {
		return StorageType.FILE;
	}

	/**
	 * Reads the resource and extracts data then stores it.
	 */
	@Override
	protected void onIngestResource() throws Exception {
		// metadataTs serves as the meta document's timestamp and as the start of the duration
		// reported to the metric at the end.
		long metadataTs = System.currentTimeMillis();
		Resource<File> theResource = getResource();
		Resource<?> mirror = null;
		// A missing resource ends ingestion without changing its state or updating the metric.
		if (theResource == null)
			return;
		theResource.setState(Resource.State.indexing);
		mirror = theResource.getMirror();
		int maxTextLen = LuceneManager.instance().getMaxTextLength();
		// A line's byte length is its encoded content plus eolLen, so positions assume every line
		// ends in a terminator of EOL's length.
		int eolLen = EOL.length();
		int chunkSize = 0;
		long chunkStart = 0;
		long chunkEnd = 0;
		int lineLen = 0;
		long startTime = System.currentTimeMillis();
		try {
			File theFile = theResource.getNativeResource();
			String fileName = theFile.getName();
			String filePath = theFile.getAbsolutePath();
			// ranges collects each sealed record's SearchRange; being a set, it keeps equal ranges
			// only once.
			Set<SearchRange> ranges = new HashSet<SearchRange>();
			ResourceLine resourceLine = null;
			if (theFile != null) {
				if (Utils.isLogLevel(EventType.TRACE))
					Utils.logInternalEvent(EventType.TRACE, theResource, "45.9999",
							new Object[] { String.format("Processing file: %s. The existing status of the file is: %s", theFile.getName(), theFile.exists()) });
				StringBuilder text = new StringBuilder();

				long offset = 0;
				long filePosition = 0;
				String firstLine = null;
				long timestamp = -1;
				long chunkTimeLimit = -1; // first timestamp found in the file

				// The reader chain is closed through this try-with-resources when ingestion
				// finishes or throws.
				try (InputStream fis = new FileInputStream(theFile)) {
					InputStreamReader isr = new InputStreamReader(fis, LuceneManager.instance().getCharset());
					BufferedReader br = new BufferedReader(isr);
					String currentLine = null;
					String preview = null;
					String lastLine = null;
					int totCount = 0;
					int lineNo = 0;
					// without timestamp aggregation, track the minimum timestamp starting from the largest value
					if (!getResourceCategory().shouldAggregateTimestamp()) {
						chunkEnd = 0;
						chunkStart = Long.MAX_VALUE;
					}
					SearchRange chunkRange = null;
					ResourceLine chunkLine = null;
					Exception lastException = null;
					do {
						currentLine = br.readLine();
						if (currentLine == null) {
							break;
						}
						lastLine = currentLine;
						lineNo++;
						// Offsets and sizes are counted in encoded bytes, not characters: a
						// 10-byte line with eolLen 2 advances filePosition by 12.
						lineLen = currentLine.getBytes(LuceneManager.instance().getCharset()).length + eolLen;
						filePosition += (lineLen);
						try {
							// try to parse incoming event and use its timestamp
							resourceLine = this.parseEvent(startTime, chunkStart, currentLine);
							// Null or invalid parse results still advance lineNo and filePosition,
							// but they add nothing to any record.
							if (resourceLine != null && resourceLine.isValid()) {
								timestamp = resourceLine.getTimestamp();
								// Only the first positive timestamp opens the first window. With a
								// slice of 60000 and a first stamp of 1000, the window is 1000 to
								// 61000, and chunkTimeLimit stays 1000 for the rest of the file.
								if (timestamp > 0 && chunkTimeLimit < 0) {
									firstLine = currentLine;
									chunkStart = timestamp;
									chunkTimeLimit = timestamp;
									if (getResourceCategory().shouldAggregateTimestamp())
										chunkEnd = chunkStart + getTimeSlice();
								}
								// preview and chunkLine come from the first valid line of a
								// record, and the sealed record's fields are written onto that
								// line's ResourceLine.
								if (preview == null) {
									preview = currentLine;
									chunkLine = resourceLine;
								}
								// track minimum and maximum timestamps for any searchable FileResource
								if (!getResourceCategory().shouldAggregateTimestamp()) {
									if (timestamp > chunkEnd)
										chunkEnd = timestamp;
									if (timestamp < chunkStart)
										chunkStart = timestamp;
								}
								// for time stamped categories, aggregate based on time
								boolean shouldAggregate = getResourceCategory().shouldAggregateTimestamp();
								// A line joins the open record only under aggregation and only
								// when its stamp is before chunkEnd. In the example window, a line
								// at 30000 is added and a line at 200000 seals the record. Without
								// aggregation this is always false, so every valid line seals.
								boolean aggregateByTime = shouldAggregate && timestamp < chunkEnd;
								// check current size
								int currentSize = lineLen + chunkSize + eolLen;
								// if we are mirroring and still aggregating and reached the max length, close the record...
								if (aggregateByTime && currentSize > maxTextLen && getResource().getMirror() != null && LuceneManager.instance().isMirrored()) {
									// The size cap applies only while mirroring is active, and it
									// forces the open record to be sealed at this line.
									aggregateByTime = false;
									if (chunkSize == 0) {
										// if first on the list, create record with whatever there is
										Utils.logInternalEvent(EventType.WARN, getResource(), "45.11",
												new Object[] { lineLen + chunkSize + eolLen, offset, theFile.getAbsolutePath() });
									} else {
										// else limit the event size to remaining space
										int spaceLeft = Math.max(0, Math.min(maxTextLen - text.length(), currentLine.length()));
										Utils.logInternalEvent(EventType.WARN, getResource(), "45.12",
												new Object[] { lineLen + chunkSize + eolLen, offset, theFile.getAbsolutePath() });
										text.append(currentLine.substring(0, spaceLeft));
										// After truncation, chunkSize holds the text's character
										// count rather than a byte total.
										chunkSize = text.length();
									}
								}
								if (aggregateByTime) {
									chunkSize += lineLen;
									totCount++;
									if (getResourceCategory().shouldIndexText())
										text.append(currentLine).append("\n");
								} else {
									// make sure the record holds at least the current line
									if (totCount == 0) {
										totCount = 1;
										text.append(currentLine).append("\n");
										chunkSize = text.length();
									}
									String chunk = text.toString();
									// make sure searchable files have a valid range, otherwise they won't be searchable
									chunkRange = new SearchRange(chunkStart, chunkEnd);
									ranges.add(chunkRange);
									long endTime = System.currentTimeMillis();
									chunkLine.setValue("storage", StorageType.FILE.name());
									chunkLine.setValue("name", fileName);
									chunkLine.setValue("path", filePath);
									chunkLine.setValue("offset", String.valueOf(offset));
									chunkLine.setValue("size", String.valueOf(chunkSize));
									chunkLine.setValue("totCount", String.valueOf(totCount));
									chunkLine.setValue("lineNo", String.valueOf(lineNo));
									chunkLine.setValue("indexDelta", String.valueOf(endTime - startTime));
									chunkLine.setValue("preview", preview);
									chunkLine.setValue("contents", chunk);
									chunkLine.setValid(true);
									// indexChunk receives the record's range, its ResourceLine and
									// its text; mirroring follows it, so a mirror failure does not
									// undo the indexing.
									indexChunk(chunkRange, chunkLine, chunk);
									if (LuceneManager.instance().isMirrored() && mirror != null) {
										try {
											LuceneManager.instance().insertData(mirror, chunkLine.toMonitorEvent(getResourceCategory().getCat()));
										} catch (Exception ee) {
											if (!(ee instanceof MonitorException)) {
												IndigestionException ex = new IndigestionException("45.302", new Object[] { ee.getMessage() }, ee);
												Utils.logInternalEvent(EventType.WARN, null, ex);
												lastException = ex;
											} else {
												lastException = ee;
											}
										}
									}
									// start a new record
									if (getResourceCategory().shouldAggregateTimestamp()) {
										// The next window starts at the current line's time. With a
										// slice of 60000, sealing 1000 to 61000 at a line stamped
										// 200000 opens 200000 to 260000.
										chunkStart = timestamp;
										chunkEnd = chunkStart + getTimeSlice();
										preview = currentLine;
										chunkLine = resourceLine;
										// the new chunk starts at the current line
										offset = filePosition - lineLen;
										// account for the one we left aside
										totCount = 1;
										chunkSize = lineLen;
									} else {
										// without timestamp aggregation, every record starts fresh
										chunkStart = Long.MAX_VALUE;
										chunkEnd = 0;
										// Here the next record begins after the current line,
										// because that line was already sealed into its own
										// record: a 12-byte line at position 0 gives a next offset
										// of 12.
										offset = filePosition;
										preview = null; // discard current line
										chunkSize = 0;
										totCount = 0;
									}
									// The flush after the loop runs only while chunkRange is null.
									chunkRange = null; // reset: get ready for new range
									// start the new text with the current line
									if (getResourceCategory().shouldIndexText()) {
										// The text buffer is replaced only when the category
										// indexes text.
										text = new StringBuilder();
										if (getResourceCategory().shouldAggregateTimestamp())
											text.append(currentLine).append(EOL);
									}
								} // seal chunk
							} // valid
						} catch (Exception ee) {
							// A failing line is recorded and the loop moves on. Only the last
							// error survives, and it reaches the meta document as lastErr.
							if (!(ee instanceof MonitorException)) {
								IndigestionException ex = new IndigestionException("45.33", new Object[] { ee.getMessage() }, ee);
								Utils.logInternalEvent(EventType.WARN, null, ex);
								lastException = ex;
							} else {
								lastException = ee;
							}
						} // parsing
					} while (currentLine != null);

					// flush the last pending record
					if (chunkRange == null && preview != null && chunkLine != null) {
						resourceLine = chunkLine;
						String chunk = text.toString();
						// make sure searchable files have a valid range, otherwise they won't be searchable
						chunkRange = new SearchRange(chunkStart, chunkEnd);
						ranges.add(chunkRange);
						resourceLine.setValue("storage", StorageType.FILE.name());
						resourceLine.setValue("name", fileName);
						resourceLine.setValue("path", filePath);
						resourceLine.setValue("offset", String.valueOf(offset));
						resourceLine.setValue("size", String.valueOf(chunkSize));
						resourceLine.setValue("totCount", String.valueOf(totCount));
						resourceLine.setValue("lineNo", String.valueOf(lineNo));
						resourceLine.setValue("indexDelta", String.valueOf(System.currentTimeMillis() - startTime));
						resourceLine.setValue("preview", preview);
						resourceLine.setValue("contents", chunk);
						this.indexChunk(chunkRange, resourceLine, chunk);
						if (LuceneManager.instance().isMirrored() && mirror != null) {
							try {
								LuceneManager.instance().insertData(mirror, resourceLine.toMonitorEvent(getResourceCategory().getCat()));
							} catch (Exception ee) {
								if (!(ee instanceof MonitorException)) {
									IndigestionException ex = new IndigestionException("45.33", new Object[] { ee.getMessage() }, ee);
									Utils.logInternalEvent(EventType.WARN, null, ex);
									lastException = ex;
								} else {
									lastException = ee;
								}
							}
						}
					}
					// searchRange spans only the first timestamp found, or runs from -1 to -1 when
					// none was found.
					searchRange = new SearchRange(chunkTimeLimit, chunkTimeLimit);
					try {
						long endTime = System.currentTimeMillis();
						// add a meta record to keep track of the file state
						Document metaDocument = new Document();
						// set the timestamp, using the indexing timestamp
						metaDocument.add(new StoredField("ts", metadataTs));
						metaDocument.add(new NumericDocValuesField("ts", metadataTs));
						// totCount in the meta document counts every line read, including invalid
						// ones, whereas a record's totCount counts only that record's lines.
						metaDocument.add(new NumericDocValuesField("totCount", lineNo));
						metaDocument.add(new StoredField("totCount", lineNo));
						metaDocument.add(new StoredField("size", theResource.getNativeResource().length()));
						if (lineNo > 0) {
							// keep the first and last lines of the file
							metaDocument.add(new StoredField("first", String.valueOf(firstLine)));
							metaDocument.add(new StoredField("last", String.valueOf(lastLine)));
						}
						if (lastException != null) {
							metaDocument.add(new StoredField("lastErr", Utils.stackTraceToString(lastException)));
						}
						metaDocument.add(new StoredField("indexDelta", String.valueOf(endTime - startTime)));
						// The cast requires the resource to be a FileResource; a failure here,
						// like any error writing the meta document, is caught below.
						metaDocument.add(new StoredField("hash", ((FileResource) theResource).getHash()));
						metaDocument.add(new StoredField("storage", StorageType.FILE.name()));
						metaDocument.add(new StoredField("serverId", LuceneManager.instance().getServerId()));
						metaDocument.add(new SortedDocValuesField("serverId", new BytesRef(LuceneManager.instance().getServerId())));
						metaDocument.add(new StringField("cat", "meta", Field.Store.YES));
						metaDocument.add(new StringField("path", filePath, Field.Store.YES));
						metaDocument.add(new StringField("name", getResourceCategory().getCat(), Field.Store.YES));
						LuceneManager.instance().addDocument(metaDocument);
					} catch (Exception ee) {
						// Meta document failures are logged as fatal unless they are a
						// MonitorException, which is dropped without a log. Either way, ingestion
						// continues on to the metric.
						if (!(ee instanceof MonitorException)) {
							IndigestionException ex = new IndigestionException("45.31", new Object[] { filePath }, ee);
							Utils.logInternalEvent(EventType.FATAL, null, ex);
						}
					}
				} // try with resources
			}
		} catch (Exception e) {
			// Errors outside the per-line handling, such as the file failing to open, are
			// rethrown, so the metric below is skipped.
			if (!(e instanceof MonitorException)) {
				IndigestionException ex = new IndigestionException("45.34", new Object[] { "", getResource().getPath() }, e);
				Utils.logInternalEvent(EventType.ERROR, getResource(), ex);
				throw ex;
			} else
				throw e;
		}
		long endTime = System.currentTimeMillis();
		long delta = endTime - metadataTs;
		// The metric key joins the category name with "FileIndexer", and delta is measured from
		// metadataTs.
		MBeanUtils.updatePerformanceMetricDelta(getResourceCategory().getCat() + "FileIndexer",
				Utils.getMessage("45.20", "fileIndexer", getResource().getName(), delta), 1, -1, delta);
	}

	/**
	 * Closing does nothing, since the reader is owned by the try-with-resources in
	 * onIngestResource.
	 */
	@Override
	public void close() throws IOException {
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

}
