/*
 * Runs one resource through the Lucene index. A caller invokes call(), usually through an
 * executor, and that runs ingestResource() and then returns the resource's stored metadata.
 * ingestResource() works only while index writing is open and the resource reports a change. It
 * deletes the documents already held for the resource's category and path, hands the actual
 * reading to the subclass through onIngestResource(), commits, and records indexing, indexed or
 * error on the resource. The indexer and its resource reference each other, because the
 * constructor registers the indexer with the resource.
 */
package com.zallador.is.monitor.lucene.ingester;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.ResourceIndexer;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StorageException;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.search.SearchRequest;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public abstract class BaseIndexer<T>  implements ResourceIndexer<T>, Callable<ISearchResult>, Constants {

    private Resource<T> resource = null;
    protected AtomicInteger docCount = null;
    /**
     * Shared sequence counter for subclasses. Being atomic, it can be advanced safely from several
     * threads.
     */
    protected AtomicLong seq = new AtomicLong( );
    /**
     * Default of 40 lines per chunk. Subclasses read it when they split text for indexChunk().
     */
    protected int maxLinesPerChunk = 40;
    protected SearchRange searchRange = null;
    /**
     * Length of a time slice in milliseconds. The default of 1000 * 60 is 60000 ms, which is one
     * minute.
     */
    protected long timeSlice = (1000 * 60);

    private Set<String> storedFields = null;

    /**
     * Throws if the resource is null. It also calls resource.setIndexer(this) so the resource can
     * find this indexer.
     */
    public BaseIndexer(Resource<T> resource) {
        super();
        if (resource == null) {
            throw new IllegalArgumentException("'resource' field is required");
        }
        this.resource = resource;
        resource.setIndexer(this);
        docCount = new AtomicInteger();
    }

    @Override
    public ResourceCategory getResourceCategory( ) {
        return getResource().getResourceCategory();
    }

    public int getDocumentCount() {
        return docCount.get( );
    }

    public Resource<T> getResource() {
        if (resource == null) {
            throw new IllegalStateException("Indexer is missing its resource object.");
        }
        return resource;
    }

    public long getTimeSlice() {
        return timeSlice;
    }

    public void setTimeSlice(long timeSlice) {
        this.timeSlice = timeSlice;
    }

    public void setMaxLinesPerChunk(int maxLinesCount) {
        this.maxLinesPerChunk = maxLinesCount;
    }

    public int getMaxLinesPerChunk() {
        return this.maxLinesPerChunk;
    }

    /**
     * Synchronized so that one indexer instance never runs two ingests at once. The metadata is
     * loaded only after ingestResource() returns normally.
     */
    @Override
    public synchronized ISearchResult call( ) throws IndigestionException {
        ingestResource( );
        return Utils.loadMetadata(resource);
    }

    public SearchRange getSearchRange() {
        return searchRange;
    }

    public Set<String> getStoredFields() {
        return storedFields;
    }

    protected void setStoredFields(Set<String> fields) {
        storedFields = fields;
    }

    /**
     * Final, so subclasses customise only onIngestResource(). The step order is: mark the resource
     * as indexing, purge the old documents, ingest, optionally commit, then mark it indexed.
     */
    public final void ingestResource( ) throws IndigestionException {
        try {
            if (LuceneManager.instance().isIndexWritingOpen()) {
                // hasChanged() is read once and reused, so the trace log and the decision to index
                // always agree.
                boolean hasChanged = getResource().hasChanged();
                if (Utils.isLogLevel(EventType.TRACE)) {
                    Utils.logToServerLog("45.9999", EventType.TRACE, null,
                        String.format("Indexer checking resource (%s).  hasChanged? %s", getResource(), Boolean.valueOf(hasChanged)));
                }
                if (hasChanged) {
                    getResource().setState(Resource.State.indexing);
                    // The old documents must be removed before new ones are added; otherwise a
                    // re-ingested resource would appear in the index twice.
                    purgeDuplicates( );
                    long startTime = System.currentTimeMillis( );
                    onIngestResource( );
                    // The elapsed time is logged in whole seconds through integer division, so a
                    // 1500 ms run logs 1. Nothing is logged when no documents were counted.
                    if (Utils.isLogLevel(EventType.DEBUG) && (getDocumentCount() != 0)) {
                        Utils.logToServerLog("45.19", EventType.DEBUG, null, Long.valueOf((System.currentTimeMillis( ) - startTime) / 1000L), Integer.valueOf(getDocumentCount()), getResource());
                    }

                    // Resources in the MONITOR category are left uncommitted here. Every other
                    // category is committed right away.
                    if (getResource().getResourceCategory( ) != ResourceCategory.MONITOR) {
                        LuceneManager.instance( ).commitTransactions(String.format("BaseIndexer.ingestResource()[%s]", getResource()), true);
                    }
                    getResource().setState(Resource.State.indexed);
                }
            }
        } catch (IndigestionException ie) {
            getResource().setState(Resource.State.error);
            throw ie;
        } catch (Exception e) {
            getResource().setState(Resource.State.error);
            IndigestionException ie = new IndigestionException("45.4", new Object[] { getResourceCategory( ), e.getMessage() }, e);
            Utils.logInternalEvent(EventType.TRACE, getResource(), ie);
            throw ie;
        } finally {
            try {
                close( );
            } catch (Exception e) {
                Utils.logInternalEvent(EventType.DEBUG, null, e);
            }
        }
    }

    protected abstract void onIngestResource() throws Exception;
    protected abstract int indexChunk(SearchRange range, ResourceLine line, String text) throws IndigestionException;

    /**
     * Builds a query where both clauses are MUST. It matches only documents whose "cat" term
     * equals the category's string form and whose "path" term equals the resource path exactly.
     */
    protected void purgeDuplicates( ) throws SearchException, StorageException {
        Query catQuery = new TermQuery(new Term("cat", getResource().getResourceCategory().toString()));
        Query pathQuery = new TermQuery(new Term("path", getResource().getPath()));

        Query finalQuery = new BooleanQuery.Builder( ).add(catQuery, BooleanClause.Occur.MUST).add(pathQuery, BooleanClause.Occur.MUST).build();

        // Deletion is capped at the manager's configured maximum result count.
        SearchRequest fdq = new SearchRequest(finalQuery, null, LuceneManager.instance().getMaxResults(), false);

        long deletions = LuceneManager.instance( ).deleteDocs(fdq);
        if ((deletions > 0L) && Utils.isLogLevel(EventType.DEBUG)) {
            Utils.logInternalEvent(EventType.DEBUG, getResource(), "45.43", new Object[] { Long.valueOf(deletions) });
        }

        // When the index is mirrored and the resource has a mirror, the mirror's loader is asked
        // to delete this resource as well.
        if (LuceneManager.instance( ).isMirrored()) {
            Resource<?> mirror = getResource().getMirror();
            if (mirror != null) {
                mirror.getLoader().delete(getResource());
            }
        }
    }

    /**
     * The base version always throws UnsupportedOperationException. Subclasses that parse events
     * must override it.
     */
    public ResourceLine parseEvent(long startTime, long ts, String text) {
        throw new UnsupportedOperationException("Method not implemented");
    }
}
