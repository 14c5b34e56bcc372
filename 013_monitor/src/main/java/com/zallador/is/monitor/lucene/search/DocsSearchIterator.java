/*
 * Walks the score-ordered hits of a Lucene TopDocs and turns each hit into a search result. The
 * constructor acquires the shared index reader and puts the cursor one slot before the start
 * position. hasNext checks the following slot against the hit count and an optional page end. next
 * advances the cursor, reads the stored document, checks its required fields and resolves a
 * resource through the per-iterator cache or the resource factory. That resource's indexer then
 * builds the result, and any failure along the way is logged and turned into a placeholder result
 * instead of being thrown.
 */
package com.zallador.is.monitor.lucene.search;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.ResourceLoader;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceFactory;
import com.zallador.is.monitor.lucene.ResourceType;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.monitor.MonitorResource;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;

public class DocsSearchIterator extends SearchIterator {

  /**
   * Page position 0 with page end 0 starts at the first hit and applies no page end.
   */
  public DocsSearchIterator(TopDocs topDocs, IndexSearcher searcher, SharedIndexReader sharedReader, boolean includeResourceText) {
    this(topDocs, searcher, sharedReader, includeResourceText, 0, 0);
  }
  public DocsSearchIterator(TopDocs topDocs, IndexSearcher searcher, SharedIndexReader sharedReader, boolean includeResourceText, int pagePosition, int pageEndPosition) {
    if (topDocs == null) {
      throw new IllegalArgumentException("'topDocs' field is required");
    }
    if (searcher == null) {
      throw new IllegalArgumentException("'searcher' field is required");
    }
    if (sharedReader == null) {
      throw new IllegalArgumentException("'sharedReader' field is required");
    }
    if (pagePosition < 0) {
      throw new IllegalArgumentException("'pagePosition is an index into an array of results. It must be >= 0");
    }
    // Each constructed iterator, including every copy, takes its own acquisition, which the base
    // class finalize gives back with release(true).
    sharedReader.acquire();
    this.topDocs = topDocs;
    this.searcher = searcher;
    this.sharedReader = sharedReader;
    this.hits = topDocs.scoreDocs;
    this.totalHits = topDocs.totalHits;
    // index holds the last returned slot, so pagePosition 3 stores 2, and the next call to next
    // returns hits[3].
    this.index = new AtomicInteger(pagePosition - 1);
    this.includeResourceText = includeResourceText;
    this.start = System.currentTimeMillis();
    this.pageEndPosition = pageEndPosition;
  }

  @Override
  public int getSize() {
    if (hits != null) {
      // Counts only the hits held in the scoreDocs array, which can be fewer than the total
      // returned by getTotalHits.
      return hits.length;
    }
    return 0;
  }
  
  @Override
  public SearchIterator copy(){
    // The copy starts at the hit after the last returned one. Math.max keeps the pagePosition
    // argument non-negative.
    return new DocsSearchIterator(this.topDocs, this.searcher, this.sharedReader, this.includeResourceText, Math.max(0, this.index.get() + 1), this.pageEndPosition);
  }

   public boolean hasNext() {
	boolean flag = false;
       lastResult = false;
       int next = index.get() + 1;
       
       if (pageEndPosition > 0) {
		// The page end is exclusive: with 50 hits and pageEndPosition 20, index 18 gives next 19
		// and true, while index 19 gives next 20 and false.
		flag = (hits != null && hits.length > next && pageEndPosition > next);	// make page break at the last row if specified
       } else {
       	flag = (hits != null && hits.length > next);
       }

       if (!flag) {
           // If next is still called after this, its finally block rewinds the cursor to -1, so a
           // later hasNext starts again from the first hit.
           lastResult = true;
           stop = System.currentTimeMillis();
       }
       return flag;
  }
  
  @Override
  public ISearchResult next() {
    SearchResult searchResult = null;
    // The cursor moves before anything is read, so a hit that fails to build is still skipped on
    // the following call.
    int next = index.incrementAndGet();
    long ts = 0;
    ResourceCategory cat = null;
    ResourceType type = null;
    String serverId = null;
    String path = null;
    StorageType storageType = null;
    Resource<?> resource = null;

    try {
      // get document from index
      Document doc = searcher.doc(hits[next].doc);

      // get category field from document
      IndexableField iCat = doc.getField("cat");
      if (iCat != null && iCat.stringValue() != null) {
        cat = ResourceCategory.valueOf(iCat.stringValue());
      }
      // Each missing required field throws here, and the catch block turns that into a placeholder
      // carrying whatever timestamp was read so far (0 if the timestamp came after the failure).
      if (cat == null) {
        // bad index/doc
        throw new RuntimeException(String.format("Index corrupt! - missing category for doc: %s", doc));
      }

      // get timestamp field from document
      IndexableField its = doc.getField("ts");
      if (its == null || its.numericValue() == null) {
        // bad index/doc
        throw new RuntimeException(String.format("Index corrupt! - missing timestamp for doc: %s", doc));
      }
      ts = its.numericValue().longValue();

      // get path field from document
      IndexableField iPath = doc.getField("path");
      if (iPath != null && iPath.stringValue() != null) {
        path = iPath.stringValue();
      }
      if (path == null) {
        // bad index/doc
        throw new RuntimeException(String.format("Index corrupt! - missing path for doc: %s", doc));
      }

      // get serverId field from document
      IndexableField iServerId = doc.getField("serverId");
      if (iServerId != null && iServerId.stringValue() != null) {
        serverId = iServerId.stringValue();
      }
      if (serverId == null) {
        // bad index/doc
        throw new RuntimeException(String.format("Index corrupt! - missing serverId for doc: %s", doc));
      }

      // get storage field from document
      IndexableField iStorage = doc.getField("storage");
      if (iStorage != null && iStorage.stringValue() != null) {
        storageType = StorageType.valueOf(iStorage.stringValue());
      }
      if (storageType == null) {
        // bad index/doc
        throw new RuntimeException(String.format("Index corrupt! - missing 'storageType' for doc: %s", doc));
      }

      // try to find a cached resource
      resource = findCachedResource(cat.getCat(), path);
      // Lookup order is cache, then factory lookup, then creation; only newly created resources
      // are put into this iterator's cache.
      if (resource == null) {
        // try to find an existing resource
        resource = ResourceFactory.findResource(serverId, cat, path);
      }
      if (resource == null) {
        // create a new resource
        resource = ResourceFactory.createResource(serverId, cat, storageType, path);
        putCachedResource(cat.getCat(), path, resource);
      }

      // The resource's indexer builds the result from the stored document, so its stored
      // properties depend on the resource kind.
      searchResult = resource.getIndexer().createSearchResult(ts, path, doc);
      
      if (Utils.isLogLevel(EventType.TRACE)) {
        // Logs only for slot 0 of the whole hit array, so a page that starts later never produces
        // this trace.
        if(0 == next){
          String msg = String.format("Search result of %s : ts=%s; %s ", cat.getCat(), searchResult.getTimestamp(), searchResult.getStoredProps().toString());
          Utils.logInternalEvent(
            EventType.TRACE, 
            resource, 
            "45.9999", 
            new Object[]{msg}
          );
        }      
      }

      // Resource text is loaded into the result only when the iterator was built with
      // includeResourceText set and the resource has a loader.
      if (includeResourceText) {
        ResourceLoader loader = resource.getLoader();
        if (loader != null) {
          loader.load(searchResult);
        }
      }
    } catch (Exception e) {
      Utils.logInternalEvent(EventType.WARN, null, e);
      if (resource == null) {
        // When no resource was resolved before the failure, the placeholder is attributed to the
        // monitor resource of the local server.
        resource = MonitorResource.get(LuceneManager.instance().getServerId());
      }
      // The placeholder keeps the hit's timestamp when it was read, with zero for the two
      // remaining values.
      searchResult = new SearchResult(resource, ts, 0, 0L);
    } finally {
      // lastResult is only true when the preceding hasNext returned false.
      if (lastResult) {
        stop = System.currentTimeMillis();
        index.set(-1);
      }
    }
    return searchResult;

  }

  @Override
  public SortField[] getSortFields() {
    // Only a TopFieldDocs carries sort fields. A plain TopDocs yields null.
    if (!(topDocs instanceof TopFieldDocs)) {
      return null;
    }
    // Returns the fields array as it stands, which can itself be null.
    return ( ((TopFieldDocs)topDocs).fields != null ? ((TopFieldDocs)topDocs).fields : null);
  }

}
