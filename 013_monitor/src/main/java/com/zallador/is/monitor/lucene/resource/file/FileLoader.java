package com.zallador.is.monitor.lucene.resource.file;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.StorageException;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.loader.BaseLoader;
import com.zallador.is.monitor.lucene.search.SearchResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Loads the text of search results back from the indexed files.
 * 
 */
public class FileLoader extends BaseLoader<File> {
	/**
	 * This read state persists between load calls, so results from one file at increasing offsets
	 * continue on the open stream. position counts the bytes read so far; cBlock is the last
	 * block, starting at cBlockStart and holding readLen bytes.
	 */
	File currentFile = null;
	FileInputStream fis = null;
	byte[] cBlock = null;
	long position = 0;
	int readLen = 0;
	long cBlockStart = 0l;

	String partial = null;

	/**
	 * Instantiates a new file loader.
	 * 
	 * @param fileResource
	 *            the file resource
	 */
	public FileLoader(Resource fileResource) {
		super(fileResource);
	}

	/**
	 * Gets the storage type.
	 * 
	 * @return the storage type
	 */
	@Override
	public StorageType getStorageType() {
		return StorageType.FILE;
	}

	/**
	 * Loads data from file storage.
	 * 
	 * @param searchResult
	 *            the search result
	 */
	@Override
	public void load(ISearchResult searchResult) throws StorageException {
		load(searchResult, 0, System.currentTimeMillis());
	}

	@Override
	public void save(IMonitorEvent event) throws StorageException {
	}

	/**
	 * Deletes the file behind the given resource.
	 */
	@Override
	public void delete(Resource<?> resource) {
		if (resource != null) {
			String path = resource.getPath();
			File resourceFile = new File(path);
			if (resourceFile.exists()) {
				// Directories are never removed, only reported, and a missing path is ignored.
				if (resourceFile.isDirectory()) {
					Utils.logInternalEvent(EventType.WARN, this.getResource(), "45.13", new Object[] { path });
				} else {
					if (resourceFile.delete()) {
						Utils.logInternalEvent(EventType.INFO, this.getResource(), "45.14", new Object[] { path });
					} else {
						Utils.logInternalEvent(EventType.WARN, this.getResource(), "45.15", new Object[] { path });
					}
				}
			}
		}
	}

	@Override
	public void delete(Resource<?> resource, long startTS, long endTS) throws StorageException {
	}

	@Override
	public long getEarliestTimeStamp() throws Exception {
		return Utils.getOldestTSFromDoc();
	}

	/**
	 * Load.
	 * 
	 * @param searchResult
	 *            the search result
	 * @param index
	 *            the index
	 * @param startTime
	 *            the start time used to measure the load duration
	 */
	@Override
	public void load(ISearchResult searchResult, int index, long startTime) throws StorageException {
		if (!(searchResult instanceof SearchResult))
			return;
		long start = System.currentTimeMillis();
		SearchResult sr = (SearchResult) searchResult;
		int blockSize = LuceneManager.instance().getFileBlockSize();
		int chunkSize = (int) sr.getChunkSize();
		Resource<File> resource = sr.getResource();
		resource.setState(Resource.State.loading);
		File file = resource.getNativeResource();
		long fileOffset = sr.getOffset();
		// One past the last byte of the record.
		long endOffset = fileOffset + chunkSize;
		int blockStartOffset = 0;

		// if we change file, just close and move on
		if (!file.equals(currentFile)) {
			close();
		}
		// if we moved back
		if ((position - readLen) > fileOffset) {
			close();
		}
		//search results can return an array of string lines instead of the stream
		if (resource.getResourceCategory().shouldIndexText()) {
			// Text-indexing categories load from the stored contents field and never open the
			// file.
			sr.loadText(Utils.toLineArray((String) sr.getStoredProps().get("contents"), "\n"), 0L);
		} else {
			// Opens only when closed; a fresh stream resets position to 0.
			open(resource);
			if (fis != null) {
				// debug hint
				if (Utils.isLogLevel(EventType.TRACE))
					Utils.logInternalEvent(
							EventType.TRACE,
							resource,
							"45.9999",
							new Object[] { String.format(
									"Search result: position: %s, offset Start:%s, offset end: %s, search result preview %s.", position, sr.getOffset(),
									sr.getOffset() + sr.getChunkSize(), sr.getPreview()) });
				// accumulate data
				ArrayList<BlockHolder> blocks = new ArrayList<BlockHolder>();
				// check if we have data in current block for the first block of the record
				if (position > fileOffset) {
					// 1. load from previous block
					blockStartOffset = (int) (fileOffset - cBlockStart);
					// With blocks of 4096, a last block starting at 4096 and position 8192, a
					// record at offset 5000 begins 904 bytes into it.
					blocks.add(new BlockHolder(cBlock, readLen, position, blockStartOffset));
				}
				boolean ok2Go = true;
				try {
					// 2. read subsequent blocks
					do {
						boolean newBlock = false;
						// allocate a new buffer - for concurrency reasons
						cBlock = new byte[blockSize];
						readLen = fis.read(cBlock, 0, blockSize);
						cBlockStart = position;
						// read returns -1 at end of file. The stream is then closed, but position
						// keeps its value until the next open.
						if (readLen > 0) {
							position += readLen;
							newBlock = true;
						} else {
							// smaller block or no data, close and exit the loop
							ok2Go = false;
							close();
						}
						// 4. check if we reached the end of first block, limiting to subsequent blocks
						if (position > fileOffset && newBlock) {
							// Blocks read wholly before the offset are skipped. Later blocks start
							// at 0, so a negative offset is clamped.
							blockStartOffset = (int) (fileOffset - cBlockStart);
							if (blockStartOffset<0){
								blockStartOffset = 0;
							}
							blocks.add(new BlockHolder(cBlock, readLen, position, blockStartOffset));
						}
						// 5. check if we reached the end of the chunk.
						if (ok2Go) {
							// Reading stops once past the record's end. When position equals
							// endOffset exactly, one more block is read.
							if (position > endOffset) {
								ok2Go = false;
							}
						}
					} while (ok2Go);
					// 3. Read the preview from all the blocks at once
					sr.loadText(readBlocks(blocks, fileOffset, sr), System.currentTimeMillis() - startTime);
				} catch (Exception e) {
					// Closing on failure makes the next load reopen from the start.
					close();
					StorageException se = new StorageException("45.40", new Object[] { file.getAbsolutePath() }, e);
					Utils.logInternalEvent(EventType.ERROR, this.getResource(), se);
					throw se;
				}
			}
		}
		long endTime2 = System.currentTimeMillis();
		long delta = endTime2 - start;
		MBeanUtils.updatePerformanceMetricDelta(getResourceCategory().getCat() + "FileLoader",
				Utils.getMessage("45.20", "fileLoader", getResource().getName(), delta), 1, -1, delta);
	}

	/**
	 * Joins the blocks from each one's start offset, up to the chunk size in total, decoded with
	 * the configured charset. For a chunk of 6000, a 4096-byte first block from offset 904
	 * gives 3192 bytes and the next block the remaining 2808.
	 */
	private ArrayList<String> readBlocks(ArrayList<BlockHolder> blocks, long offset, SearchResult sr) {
		ArrayList<String> messages = new ArrayList<String>();
		if (blocks != null) {
			long chunkSize = sr.getChunkSize();
			int cLen = (int) chunkSize;
			ByteArrayOutputStream builder = new ByteArrayOutputStream();
			for (BlockHolder holder : blocks) {
				// take no more than what is left of the chunk
				int extractLen = Math.min(cLen, holder.readLen - holder.blockStartOffset);
				cLen -= extractLen;
				builder.write(holder.block, holder.blockStartOffset, extractLen);
				if (cLen <= 0)
					break;
			}
			messages = Utils.toLineArray(builder.toString(LuceneManager.instance().getCharset()), "\n");
			return messages;
		}
		return messages;
	}

	private class BlockHolder {
		public byte[] block;
		public long position = 0;
		public int readLen = 0;
		public int blockStartOffset = 0;

		public BlockHolder(byte[] block, int readLen, long position, int blockStartOffset) {
			super();
			this.block = block;
			this.readLen = readLen;
			this.position = position;
			this.blockStartOffset = blockStartOffset;
		}
	}

	/**
	 * Opens the native file of the resource unless a file is already open.
	 */
	@Override
	public void open(Resource<File> resource) throws StorageException {
		// Does nothing while a file is open, even one of another resource. load closes first when
		// the file changes.
		if (resource != null && !isOpen()) {
			File file = resource.getNativeResource();
			Utils.logInternalEvent(EventType.INFO, this.getResource(), "45.16", new Object[] { file.getAbsolutePath() });
			try {
				position = 0;
				currentFile = file;
				fis = new FileInputStream(file);
				setOpen(true);
			} catch (Exception e) {
				StorageException se = new StorageException("45.37", new Object[] { this.getResource(), file.getAbsolutePath() }, e);
				Utils.logInternalEvent(EventType.ERROR, this.getResource(), se);
				throw se;
			}
		}

	}

	/**
	 * Close.
	 */
	@Override
	public void close() {
		if (fis == null)
			return;
		try {
			fis.close();
		} catch (Exception e) {
			Utils.logInternalEvent(EventType.ERROR, this.getResource(), e);
		} finally {
			// currentFile is set together with fis in open, so it is non-null here.
			Utils.logInternalEvent(EventType.INFO, this.getResource(), "45.17", new Object[] { currentFile.getPath() });
			fis = null;
			currentFile = null;
			setOpen(false);
		}

	}

	@Override
	public boolean isOpaque() {
		return false;
	}

}
