/*
 * Sets the contract for indexing one resource. An indexer runs as a Callable that yields an
 * ISearchResult. It turns raw lines into ResourceLine objects with parseEvent and rebuilds
 * SearchResult objects from stored Lucene documents.
 */
package com.zallador.is.monitor.api;

import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.search.SearchResult;

import java.io.Closeable;
import java.util.concurrent.Callable;

import org.apache.lucene.document.Document;

/**
 * Indexes a resource.
 */
public interface ResourceIndexer<T> extends ResourceStorage, Callable<ISearchResult>, Closeable {
	
	public ResourceCategory getResourceCategory();
	
	public Resource getResource();
	
	/**
	 * The offset is passed here as a String, while parseEvent receives it as a long.
	 */
	public SearchResult createSearchResult(long ts, String offset, Document document);
	
	public ResourceLine parseEvent(long ts, long offset, String line);
}
