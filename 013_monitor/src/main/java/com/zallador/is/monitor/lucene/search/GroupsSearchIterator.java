/*
 * Iterates the groups of a Lucene grouping result and yields one search result per group, built
 * from the group's first document. Construction, cursor handling, copying and paging follow the
 * same convention as DocsSearchIterator, but size and bounds come from the number of groups. next
 * reads the top document of the current group and adds the group name and group hit count to it.
 * It resolves the resource through the cache or the factory and passes the augmented document to
 * the private createSearchResult. The fields resource and groupInternalDocs carry state from next
 * into createSearchResult, so createSearchResult only sees values that next has set.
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
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.monitor.MonitorResource;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.grouping.GroupDocs;
import org.apache.lucene.search.grouping.TopGroups;
import org.apache.lucene.util.BytesRef;

public class GroupsSearchIterator extends SearchIterator {

  /**
   * Grouping result over BytesRef group values; groups holds the groups returned for this page of
   * grouping.
   */
  TopGroups<BytesRef> topGroups;
  GroupDocs<BytesRef>[] groupDocs;
  int groupCount, groupTotalHit;
  /**
   * Kept across calls, so until next resolves the current group's resource it still holds the
   * previous group's, which the unnamed-group trace and the catch fallback both see.
   */
  Resource<?> resource = null;
  boolean isIterateWithinGroup;
  /**
   * Rebuilt on each next call, and only when iterating within groups, with the stored documents of
   * the current group in score order.
   */
  LinkedList groupInternalDocs = null;

  public GroupsSearchIterator(TopGroups<BytesRef> topGroups, IndexSearcher searcher, SharedIndexReader sharedReader, boolean isIterateWithinGroup) {
    this(topGroups, searcher, sharedReader, isIterateWithinGroup, 0, 0);
  }

  public GroupsSearchIterator(TopGroups<BytesRef> topGroups, IndexSearcher searcher, SharedIndexReader sharedReader, boolean isIterateWithinGroup, int pagePosition, int pageEndPosition) {
    if (topGroups == null) {
      throw new IllegalArgumentException("'topGroups' field is required");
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
    // Taken once per instance, including copies, and released by the base class finalize.
    sharedReader.acquire();
    this.topGroups = topGroups;
    this.groupDocs = this.topGroups.groups;
    this.sharedReader = sharedReader;
    this.searcher = searcher;
    // Same convention as the document iterator: pagePosition 2 stores 1, so the first next reads
    // groups[2].
    this.index = new AtomicInteger(pagePosition - 1);
    this.start = System.currentTimeMillis();

    // Number of groups present in this result, which bounds hasNext and is what getSize reports.
    this.groupCount = topGroups.groups.length;
    this.groupTotalHit = topGroups.totalHitCount;
    this.isIterateWithinGroup = isIterateWithinGroup;
    this.pageEndPosition = pageEndPosition;
  }

  @Override
  public int getSize() {
    if (groupCount != 0) {
      return groupCount;
    }
    return 0;
  }

  @Override
  public SearchIterator copy() {
    // The copy resumes at the group after the last returned one and gets its own reader
    // acquisition and an empty resource cache.
    return new GroupsSearchIterator(topGroups, searcher, sharedReader, isIterateWithinGroup, Math.max(0, index.get() + 1), this.pageEndPosition);
  }

  @Override
  public boolean hasNext() {
	boolean flag = false;
    lastResult = false;
    int next = index.get() + 1;
    if (pageEndPosition > 0) {
		// With 10 groups and pageEndPosition 5, index 3 gives next 4 and true, while index 4 gives
		// next 5 and false.
		flag = (groupCount != 0 && groupCount > next && pageEndPosition > next);
    } else {
		flag = groupCount > next;
    }

    if (!flag) {
      lastResult = true;
      stop = System.currentTimeMillis();
    }
    return flag;
  }

  @Override
  public ISearchResult next() {
    SearchResult searchResult = null;
    // The cursor advances before the group is read, so a failed group is skipped on the following
    // call.
    int next = index.incrementAndGet();
    long ts = 0;
    ResourceCategory cat = null;
    String serverId = null;
    String path = null;
    StorageType storageType = null;

    try {
      // get document from index
      Document doc = searcher.doc(topGroups.groups[next].scoreDocs[0].doc);

      //put group name and total number of hits in search result
     String groupName = null;
      GroupDocs<BytesRef>[] groups = topGroups.groups;
      // A group without a value gets an empty name instead of failing.
      if (groups[next].groupValue == null) {
        if (Utils.isLogLevel(EventType.TRACE)) {
          Utils.logInternalEvent(
            EventType.TRACE,
            getResource(), 
            "45.9999", 
            new Object[]{"Having a group without group name in the group search results."}
          );
        }
        groupName = "";
      } else {
        // The referenced bytes are decoded as UTF-8.
        groupName = groups[next].groupValue.utf8ToString();
      }

      // Adds the group's hit count to the in-memory copy of the top document; the index is not
      // changed.
      doc.add(new NumericDocValuesField("GroupTotalHit", topGroups.groups[next].totalHits.value));
      // Stored field so createSearchResult can read the group name back from the document.
      doc.add(new StringField("GroupName", groupName, Field.Store.YES));

      // get of metadata fields from document
      path = doc.getField("path").stringValue();
      // Unlike the document iterator, missing path, category or timestamp fields fail here with a
      // NullPointerException, which the catch block turns into a placeholder.
      cat = ResourceCategory.valueOf(doc.getField("cat").stringValue());
      // The server id comes from the local manager, not from the stored document.
      serverId = LuceneManager.instance().getServerId();
      ts = doc.getField("ts").numericValue().longValue();
      // Loads every document of the group, but only the first is later copied into the result's
      // stored properties.
      if (isIterateWithinGroup) {
        groupInternalDocs = new LinkedList<Document>();
        for (ScoreDoc sd : groups[next].scoreDocs) {
          Document groupsInternalDoc = searcher.doc(sd.doc);
          groupInternalDocs.add(groupsInternalDoc);
        }
      }

      resource = ResourceFactory.findResource(serverId, cat, path);
      storageType = StorageType.valueOf(doc.getField("storage").stringValue());
      // try to find a cached resource
      resource = findCachedResource(cat.getCat(), path);
      // Resolution order is cache, then factory lookup, then creation, and only created resources
      // are cached.
      if (resource == null) {
        // try to find an existing resource
        resource = ResourceFactory.findResource(serverId, cat, path);
      }
      if (resource == null) {
        // create a new resource
        resource = ResourceFactory.createResource(serverId, cat, storageType, path);
        putCachedResource(cat.getCat(), path, resource);
      }

      // Built by this class, not by the resource's indexer, so the stored properties hold the
      // group entries.
      searchResult = createSearchResult(ts, path, doc);
      if (Utils.isLogLevel(EventType.TRACE)) {
        // Traces only the very first group of the result.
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

      if (includeResourceText) {
        ResourceLoader loader = resource.getLoader();
        if (loader != null) {
          loader.load(searchResult);
        }
      }
    } catch (Exception e) {
      Utils.logInternalEvent(EventType.WARN, null, e);
      // Falls back to the monitor resource of the local server only when no resource is held,
      // including one left over from an earlier group.
      if (resource == null) {
        resource = MonitorResource.get(LuceneManager.instance().getServerId());
      }
      searchResult = new SearchResult(resource, ts, 0, 0L);
    } finally {
      // Set only when the preceding hasNext returned false; the cursor then rewinds to -1.
      if (lastResult) {
        stop = System.currentTimeMillis();
        index.set(-1);
      }
    }
    return searchResult;
  }

  private Resource<?> getResource() {
    return this.resource;
  }

  private SearchResult createSearchResult(long ts, String path, Document doc) {

    SearchResult result = null;

    // Uses the resource that next resolved just before calling this method.
    result = new SearchResult(getResource());

    //set group properties to search result attributes
    result.getStoredProps().put("GroupName", doc.getField("GroupName").stringValue());
    result.getStoredProps().put("GroupTotalHit", doc.getField("GroupTotalHit").stringValue());
    // The instanceof test also rejects a null list, which is the case when no within-group
    // documents were loaded.
    if (isIterateWithinGroup && groupInternalDocs instanceof List) {
      List<Document> listDocs = (List<Document>) groupInternalDocs;
      if (listDocs.size() > 0) {
        // Only the first document of the group contributes, each field stored under its own name
        // with its string value.
        Document groupDoc = listDocs.get(0);
        if (groupDoc != null) {
          List<IndexableField> internalDocFields = groupDoc.getFields();
          if (internalDocFields != null) {
            for (IndexableField field : internalDocFields) {
              result.getStoredProps().put(field.name(), field.stringValue());
            }
          }
        }
      }
    }

    return result;
  }

  @Override
  public SortField[] getSortFields() {
    // Returns the group sort of the grouping result, which can be null.
    return (topGroups.groupSort != null ? topGroups.groupSort : null);
  }

}
