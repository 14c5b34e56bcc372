package com.wm.app.b2b.client.json;

import com.fasterxml.jackson.core.JsonParser;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataJSONCoder;

import java.io.IOException;
import java.util.List;

/**
 * Holds the state of one batched walk over a JSON stream: the parser, the array paths to iterate,
 * and the running counters reported with each batch.
 */
public class JsonBatchIterator {

	private JsonParser parser;
	private List<String> arrayPaths;
	private JsonFieldPath currentArrayPath;
	private IDataJSONCoder coder;
	private boolean isClosed = false;
	private boolean hasNext = true;
	private int iteration;
	private long totalElementsParsed;
	private int noOfElementsInCurrentIteration;

	/**
	 * 
	 * @param parser
	 */
	public JsonBatchIterator(JsonParser parser) {
		// Leaves arrayPaths null, so needToIterateArray must not be called on an iterator built
		// this way.
		this(parser, (List<String>) null);
	}

	/**
	 * 
	 * @param parser
	 * @param arrayPaths
	 */
	public JsonBatchIterator(JsonParser parser, String[] arrayPaths) {
		this(parser, JsonPathUtil.normalizePaths(arrayPaths));
	}

	/**
	 * The paths must already be normalized, because needToIterateArray compares them by plain
	 * string equality against JsonFieldPath.getNormalizedPath().
	 */
	public JsonBatchIterator(JsonParser parser, List<String> normalizedArrayPaths) {
		this.parser = parser;
		this.arrayPaths = normalizedArrayPaths;
		this.currentArrayPath = new JsonFieldPath();
	}

	/**
	 * @return the parser
	 */
	public JsonParser getParser() {
		return parser;
	}

	/**
	 * @return the arrayPaths
	 */
	public List<String> getArrayPaths() {
		return arrayPaths;
	}

	/**
	 * @param isClosed the isClosed to set
	 */
	public void setClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}

	/**
	 * Returns the value of the closed flag
	 * 
	 * @return
	 */
	public boolean isClosed() {
		return isClosed;
	}

	/**
	 * Return the {@code JsonFieldPath} object corresponding to the path of the
	 * current array
	 * 
	 * @return
	 */
	public JsonFieldPath getCurrentArrayPath() {
		return currentArrayPath;
	}

	/**
	 * Set the value of {@code currentArrayPath}
	 * 
	 * @param currentArrayPath
	 */
	public void setCurrentArrayPath(JsonFieldPath currentArrayPath) {
		this.currentArrayPath = currentArrayPath;
	}

	/**
	 * Returns true if the {@code JsonParser} has more elements to parse else
	 * false.
	 * 
	 * @return
	 */
	public boolean hasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	/**
	 * Returns true if the normalized form of {@code path} is one of the array
	 * paths to iterate over else false
	 * 
	 * @return
	 */
	public boolean needToIterateArray(JsonFieldPath path) {
		// Requires a non-null arrayPaths. close() also sets it to null, so this must not run after
		// closing.
		for (String p : this.arrayPaths) {
			if (p.equals(path.getNormalizedPath()))
				return true;
		}
		return false;
	}

	public void setCoder(IDataJSONCoder iDataJSONCoder) {
		this.coder = iDataJSONCoder;
	}

	public IDataJSONCoder getCoder() {
		return this.coder;
	}

	/**
	 * @return the iteration
	 */
	public int getIteration() {
		return iteration;
	}

	/**
	 * Increase the iteration counter by 1
	 * 
	 * @return
	 */
	public int increaseIteration() {
		// Pre-increment, so the first call returns 1.
		return ++this.iteration;
	}

	/**
	 * @return the totalElementsParsed
	 */
	public long getTotalElementsParsed() {
		return totalElementsParsed;
	}

	/**
	 * @return the noOfElementsInCurrentIteration
	 */
	public int getNoOfElementsInCurrentIteration() {
		return noOfElementsInCurrentIteration;
	}

	/**
	 * Set the value of noOfElementsInCurrentIteration as well as increase the
	 * value of totalElementsParsed by the same amount
	 * 
	 * @param noOfElementsInCurrentIteration
	 */
	public void setNoOfElementsInCurrentIteration(int noOfElementsInCurrentIteration) {
		this.noOfElementsInCurrentIteration = noOfElementsInCurrentIteration;
		// The total accumulates, so setting a count twice for one batch counts those elements
		// twice. For example, 100 then 100 leaves a total of 200.
		this.totalElementsParsed += noOfElementsInCurrentIteration;
	}

	/**
	 * Returns the next batch of {@code batchSize} elements
	 * 
	 * @param batchSize
	 * @return
	 * @throws IOException
	 */
	public IData getNextBatch(int batchSize) throws IOException {
		// After close() hasNext is false, so the coder, now null, is never reached and an empty
		// batch comes back instead.
		if (this.hasNext)
			return this.coder.getNextBatch(this, batchSize);
		else
			return this.getEmptyBatch();
	}

	/**
	 * Return a batch with null values and noOfElements set to 0 This function
	 * is to be used when next batch is requested and there are no more elements
	 * left to iterate over.
	 * 
	 * @return
	 */
	public IData getEmptyBatch() {
		// Adding 0 keeps totalElementsParsed unchanged while the reported batch count reads 0.
		this.setNoOfElementsInCurrentIteration(0);
		return getBatchOutput(null);
	}

	/**
	 * 
	 * @param batch
	 * @return
	 */
	public IData getBatchOutput(IDataMap batch) {
		// A null batch stands for "nothing parsed". It gets null documents and values and the
		// default array path, so callers always find the same keys.
		if (batch == null) {
			batch = new IDataMap();
			batch.put("documents", null);
			batch.put("values", null);
			batch.put("arrayPath", JsonFieldPath.DEFAULT_PATH);
		}

		// Status values are stored as strings, not as Boolean, Integer or Long objects.
		IDataMap iterationStatus = new IDataMap();
		iterationStatus.put("hasNext", Boolean.toString(this.hasNext));
		iterationStatus.put("iteration", Integer.toString(this.iteration));
		iterationStatus.put("numberOfElementsInBatch", Integer.toString(noOfElementsInCurrentIteration));
		iterationStatus.put("totalElementsParsed", Long.toString(this.totalElementsParsed));

		IDataMap out = new IDataMap();
		out.put("batch", batch.getIData());
		out.put("iterationStatus", iterationStatus.getIData());
		return out.getIData();
	}

	/**
	 * Closes the parser as well as sets the parser and coder objects to null.
	 */
	public void close() {
		try {
			if (this.parser != null)
				this.parser.close();
			// Only reached if closing the parser did not throw, and the exception is dropped.
			// After a normal close, hasNext stays false for good.
			this.hasNext = false;
			this.coder = null;
			this.arrayPaths = null;
			this.parser = null;
		} catch (IOException e) {
		}
	}

}
