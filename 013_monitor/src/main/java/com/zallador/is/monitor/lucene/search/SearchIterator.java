/*
 * Base class for iterators over Lucene search results, holding the state their subclasses share:
 * shared reader, searcher, cursor, page end, timing and a per-iterator resource cache. The cursor
 * holds the last returned slot, so reads happen at index + 1 and setPagePosition stores position -
 * 1 to match. The cache maps category and path to a resource, so repeated hits on the same
 * resource reuse one instance. finalize releases the reader that subclass constructors acquire and
 * clears the cache.
 */
package com.zallador.is.monitor.lucene.search;

import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TotalHits;

public abstract class SearchIterator implements Iterator<ISearchResult> {

  SharedIndexReader sharedReader = null;
  IndexSearcher searcher = null;
  /**
   * Slot of the last returned result, -1 before the first.
   */
  AtomicInteger index = null;
  TopDocs topDocs = null;
  ScoreDoc[] hits = null;
  TotalHits totalHits = null;
  boolean includeResourceText = false;
  long start = 0;
  long stop = 0;
  boolean lastResult = false;
  int pageEndPosition = 0;//0 means no page end position is set
  int lastPage=0;//To store the last page.

  /**
   * Total number of matches reported by Lucene, which can exceed getSize; 0 while totalHits is
   * unset, as in the group iterator.
   */
  public long getTotalHits() {
    if (totalHits != null) {
      return totalHits.value;
    }

    return 0;
  }
  
  /**
   * Each iterator instance and each copy has its own map, so the cache is never shared between
   * instances.
   */
  Map<String, Resource<?>> cachedResources = new HashMap<String, Resource<?>>();
  
  Resource<?> findCachedResource(String category, String path) {
    Resource<?> res = null;
    String key = cacheKey(category, path);
    if (key != null) {
      res = cachedResources.get(key);
    }
    return res;
  }

  protected void putCachedResource(String category, String path, Resource<?> resource) {
    String key = cacheKey(category, path);
    if (key != null) {
      cachedResources.put(key, resource);
    }
  }
  
  /**
   * Category log and path /a/b give the key log//a/b; a null part gives a null key, so lookups
   * return null and puts are skipped.
   */
  private static String cacheKey(String cat, String path) {
    String key = null;
    if (cat != null && path != null) {
      key = String.format("%s/%s", cat, path);
    }
    return key;
  }

  /**
   * Returns the live map, so callers see and can change this iterator's cache.
   */
  public Map<String, Resource<?>> getCachedResources() {
    return cachedResources;
  }
  
  
  public abstract int getSize();

  @Override
  protected void finalize() throws Throwable {
    try {
      if (sharedReader != null) {
        // Runs only when the iterator is garbage collected, so the reader stays acquired until
        // then.
        sharedReader.release(true);
      }
      if (cachedResources != null) {
        cachedResources.clear();
      }
    } finally {
      sharedReader = null;
    }
  }
  
  public abstract SearchIterator copy();

  public abstract boolean hasNext();

  @Override
  public abstract ISearchResult next();
  
  private static class EmptyIterator implements Iterator<ISearchResult> {
    public boolean hasNext() {
      return false;
    }
    /**
     * Returns null instead of throwing when called past the end.
     */
    public ISearchResult next() {
      return null;
    }
  }
  
  public static final Iterator<ISearchResult> EMPTY_ITERATOR = new EmptyIterator();

  /**
   * @param pagePosition zero-based index into the array of results of the
   * entry that the next call to {@link #next()} returns
   */
  public void setPagePosition(int pagePosition) {
    // pagePosition 5 stores 4, so the next call to next reads slot 5.
    index.set(pagePosition -1);
  }
  
  /**
   * Returns Page end position.
   * @return the page end position
   */
  public int getPageEndPosition() {
	return pageEndPosition;
  }

	/**
	 * Sets Page end position.
     * @param pageEndPosition the page end position
	 */
  public void setPageEndPosition(int pageEndPosition) {
		this.pageEndPosition = pageEndPosition;
  }

  public void setStart(long start) {
    this.start = start;
  }

  public void setStop(long stop) {
    this.stop = stop;
  }

  public long getSearchDelta() {
    if (this.stop == 0) {
      // Fixes stop on the first call when it was never set, so later calls return the same delta.
      this.stop = System.currentTimeMillis();
    }
    long delta = this.stop - this.start;
    // Clamps to 0 when stop was set earlier than start.
    return Math.max(delta, 0);
  }

  public abstract SortField[] getSortFields();

  public SharedIndexReader getSharedReader() {
    return sharedReader;
  }

  /**
   * @return the lastPage
   */
  public int getLastPage() {
    return lastPage;
  }

  /**
   * @param lastPage the lastPage to set
   */
  public void setLastPage(int lastPage) {
    this.lastPage = lastPage;
  }
}
