/*
 * Indexes a directory tree into Lucene as one document per file plus one summary document per run.
 * onIngestResource walks the tree with Files.walkFileTree and builds a document from each file's
 * attributes, adding it through LuceneManager. During the walk it accumulates the total size, the
 * first and last paths and the latest error in instance fields, which then feed the summary
 * document. createSearchResult turns either kind of stored document back into a SearchResult with
 * readable dates and sizes. indexChunk adds nothing, since every document is built during the
 * walk.
 */
package com.zallador.is.monitor.lucene.resource.file;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.BaseIndexer;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;
import com.zallador.is.monitor.lucene.search.SearchResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

public class DirectoryIndexer extends BaseIndexer<File>
{
	/**
	 * first, last, lastExc and totalSize are written by the visitor and read by the summary step;
	 * this class does not reset them between calls to onIngestResource.
	 */
	String first = null;

	String last = null;

	Exception lastExc = null;

	AtomicLong totalSize = new AtomicLong(); // all files sizes

	public DirectoryIndexer(Resource<File> resource)
	{
		super(resource);
		// Passes the four per-file attribute names to setStoredFields; each is written below as
		// both a doc value and a stored field.
		Set<String> fields = new HashSet<String>();
		fields.add("tsAccess");
		fields.add("tsCreate");
		fields.add("tsMod");
		fields.add("fileSize");
		setStoredFields(fields);
	}

	@Override
	public StorageType getStorageType() 
	{
		return StorageType.FILE;
	}

	@Override
	protected void onIngestResource() throws Exception
	{
		long start = System.currentTimeMillis();
	
		final Path dirPath = getResource().getNativeResource().toPath();

		try
		{
			// Shared by both document kinds, so indexDelta measures milliseconds since the walk
			// began; e.g. a file handled 250 ms in stores 250.
			final long startTime = System.currentTimeMillis();

			Files.walkFileTree(dirPath, new SimpleFileVisitor<Path>()
			{
				@Override
				public FileVisitResult visitFile(Path p, BasicFileAttributes attrs) throws IOException
				{
					
					// Files.isDirectory follows links, so a symbolic link to a directory, which
					// walkFileTree hands to visitFile because links are not followed, is skipped
					// here.
					if (!Files.isDirectory(p))
					{
						try
						{
							String path = p.toFile().getCanonicalPath();
							
							// first keeps the first canonical path in visit order, while last is
							// overwritten each time, so after the walk they hold the first and
							// final files reached.
							if (first == null)
								first = path;

							last = path;
							
							Document resourceDoc = new Document();

							long now = System.currentTimeMillis();
							
							// ts is the indexing time, not a file time; the file's own times go
							// into tsCreate, tsMod and tsAccess.
							resourceDoc.add(new NumericDocValuesField("ts", now));
							resourceDoc.add(new StoredField("ts", now));

							resourceDoc.add(new StoredField("name", p.toFile().getName()));
							resourceDoc.add(new StoredField("path", p.toString()));

							// The stored copy comes back with hits, and the SortedDocValuesField
							// allows sorting by server.
							resourceDoc.add(new StoredField("serverId", LuceneManager.instance().getServerId()));
							resourceDoc.add(new SortedDocValuesField("serverId", new BytesRef(LuceneManager.instance().getServerId())));
							
							resourceDoc.add(new StoredField("seq", seq.incrementAndGet()));
							resourceDoc.add(new StoredField("indexDelta", now - startTime));

							resourceDoc.add(new StringField("cat", ResourceCategory.DIRECTORY.getCat(), Field.Store.YES));
							// path is added twice, once as the walk gave it and once canonical, so
							// each file document holds two path values.
							resourceDoc.add(new StoredField("path", p.toFile().getCanonicalPath()));
							resourceDoc.add(new StoredField("storage", StorageType.FILE.name()));
							
							long ts = attrs.creationTime().toMillis();
							resourceDoc.add( new NumericDocValuesField("tsCreate", ts));
							resourceDoc.add(new StoredField("tsCreate", ts));
							
							ts = attrs.lastModifiedTime().toMillis();
							resourceDoc.add( new NumericDocValuesField("tsMod", ts));
							resourceDoc.add(new StoredField("tsMod", ts));
							
							ts = attrs.lastAccessTime().toMillis();
							resourceDoc.add( new NumericDocValuesField("tsAccess", ts));
							resourceDoc.add(new StoredField("tsAccess", ts));
							
							long fileSize = attrs.size();
							resourceDoc.add( new NumericDocValuesField("fileSize", fileSize));
							resourceDoc.add(new StoredField("fileSize", fileSize));
	
							// Added before addDocument, so a file whose document fails to be added
							// still counts toward the summary size.
							totalSize.addAndGet(fileSize);
							
							LuceneManager.instance().addDocument(resourceDoc);
							
						} catch (Exception e)
						{
							// Failures other than MonitorException are wrapped as warning 45.33,
							// with the stack trace logged at TRACE. Either way only the latest
							// failure survives in lastExc, and the walk goes on with the next
							// file.
							if (! (e instanceof MonitorException) )
							{
								IndigestionException ide = new IndigestionException("45.33", new Object[] { e.getMessage() });
								Utils.logInternalEvent(EventType.WARN, getResource(), ide);
								if (Utils.isLogLevel(EventType.TRACE))
								{
									Utils.logInternalEvent(EventType.TRACE, getResource(), "45.9999", new Object[] { Utils.stackTraceToString(e) });
								}

								lastExc = ide;
							} else
								lastExc = e;
								
							
						}
						
						// Counted after the catch, so totCount includes files whose document
						// failed.
						docCount.incrementAndGet();

					}

					return FileVisitResult.CONTINUE;
				}
			});

			// The summary document is written even if some files failed. Its own failure is
			// logged, except for a MonitorException, and then swallowed so the metric below still
			// updates.
			try
			{
				long now = System.currentTimeMillis();
				
				Document metaDoc = new Document();
				
				metaDoc.add(new NumericDocValuesField("ts", now));
				metaDoc.add(new StoredField("ts", now));
				
				// If docCount started at zero, three files of 100, 200 and 700 bytes give totCount
				// 3 and size 1000.
				metaDoc.add(new NumericDocValuesField("totCount", (long)docCount.get()));
				metaDoc.add(new StoredField("totCount", docCount.get()));
				
				metaDoc.add(new NumericDocValuesField("size", totalSize.get()));
				metaDoc.add(new StoredField("size", totalSize.get()));

				metaDoc.add(new StoredField("serverId", LuceneManager.instance().getServerId()));
				metaDoc.add(new SortedDocValuesField("serverId", new BytesRef(LuceneManager.instance().getServerId())));
				
				if (lastExc != null)
					metaDoc.add(new StoredField("lastErr", Utils.stackTraceToString(lastExc)));
				
				if (first != null)
					metaDoc.add(new StoredField("first", first));
				if (last != null)
					metaDoc.add(new StoredField("last", last));
				
				// Unlike the file documents, the summary stores indexDelta as text.
				metaDoc.add(new StoredField("indexDelta", String.valueOf(now - startTime)));
				metaDoc.add(new StoredField("storage", StorageType.FILE.name()));
				
				metaDoc.add(new StringField("cat", ResourceCategory.METADATA.getCat(), Field.Store.YES));
				metaDoc.add(new StringField("path", getResource().getPath(), Field.Store.YES));
				// name holds the resource category text rather than a file name, and path holds
				// the resource's path; cat METADATA tells this document apart from the file
				// entries.
				metaDoc.add(new StringField("name", getResource().getResourceCategory().toString(), Field.Store.YES));

				LuceneManager.instance().addDocument(metaDoc);
			
				
			}catch (Exception e)
			{
				if (! (e instanceof MonitorException) )
				{
					IndigestionException ide = new IndigestionException("45.31", new Object[] { getResource().getPath() }, e);
					Utils.logInternalEvent(EventType.ERROR, null, ide);
				}
			}
			
		} catch (Exception e)
		{
			// Walk failures are wrapped as 45.304 with the directory and cause, then rethrown,
			// which skips the metric update; a MonitorException is wrapped and rethrown but not
			// logged here.
			IndigestionException ie = new IndigestionException("45.304", new Object[]{dirPath, e.getMessage()}, e);

			if (! (e instanceof MonitorException))
				Utils.logInternalEvent(EventType.ERROR, getResource(), ie);

			throw ie;
		}
		
		// Elapsed time since method entry, reported once per completed run under the dirIndexer
		// key.
		long delta = System.currentTimeMillis() - start;
		MBeanUtils.updatePerformanceMetricDelta("dirIndexer", Utils.getMessage("45.20", "dirIndexer", getResource().getName(), delta), 1, -1L, delta);
	
	}
	
	@Override
	protected int indexChunk(SearchRange range, ResourceLine resourceLine, String textChunk) throws IndigestionException
	{
		// Directories have no text chunks, so this returns zero; all documents come from
		// onIngestResource.
		return 0;
	}

	@Override
	public SearchResult createSearchResult(long ts, String path, Document doc)
	{
		SearchResult result = null;

		long offset = 0;

		int chunkSize = 0;

		long indexDelta = 0;

		String preview = null;

		int seq = 0;

		int lineNumber = 0;

		int lineCount = 0;

		// A missing field, or one without a value, leaves its counter at zero; offset, chunkSize
		// and preview stay fixed because directory entries have no content.
		IndexableField iLineCount = doc.getField("totCount");
		if (iLineCount != null && iLineCount.numericValue() != null)
			lineCount = iLineCount.numericValue().intValue();

		IndexableField iLineNo = doc.getField("lineNo");
		if (iLineNo != null && iLineNo.stringValue() != null)
			lineNumber = Integer.parseInt(iLineNo.stringValue());

		IndexableField iSeq = doc.getField("seq");
		if (iSeq != null && iSeq.stringValue() != null)
			seq = Integer.parseInt(iSeq.stringValue());

		IndexableField iIndexDelta = doc.getField("indexDelta");
		if (iIndexDelta != null && iIndexDelta.stringValue() != null)
			indexDelta = Long.parseLong(iIndexDelta.stringValue());

		result = new SearchResult(getResource(), ts, offset, chunkSize, lineNumber, lineCount, preview, seq, indexDelta);

		// cat is set to dir for every document passed in.
		result.getStoredProps().put("cat", "dir");
		result.getStoredProps().put("storage", StorageType.FILE.name());
		
		String[] fields = { "tsCreate", "tsMod", "tsAccess" };
		for (String field : fields)
		{
			IndexableField iField = doc.getField(field);

			if (iField != null && iField.numericValue() != null)
			{
				// Epoch milliseconds become Date.toString text in the JVM's default time zone.
				Date dt = new Date(iField.numericValue().longValue());
				result.getStoredProps().put(field, dt.toString());
			}
		}
		
		
		fields = new String []{"fileSize"};
		for (String field : fields)
		{
			IndexableField iField = doc.getField(field);

			if (iField != null && iField.numericValue() != null)
			{
				result.getStoredProps().put(field, String.valueOf(iField.numericValue().longValue()));
			}
		}		
		
		fields = new String []{"totCount"};
		for (String field : fields)
		{
			IndexableField iField = doc.getField(field);

			if (iField != null && iField.numericValue() != null)
			{
				// totCount is present only on the summary document, so file results lack this
				// property.
				result.getStoredProps().put(field, String.valueOf(iField.numericValue().intValue()));
			}
		}			

		
		fields = new String []{"name"};
		for (String field : fields)
		{
			IndexableField iField = doc.getField(field);

			if (iField != null && iField.stringValue() != null)
			{
				result.getStoredProps().put(field, iField.stringValue());
			}
		}			
		
		
		
		return result;
	}

	/**
	 * Holds no resources of its own, so closing does nothing.
	 */
	@Override
	public void close() throws IOException 
	{}

	@Override
	public boolean isOpaque()
	{
		return false;
	}
	

}
