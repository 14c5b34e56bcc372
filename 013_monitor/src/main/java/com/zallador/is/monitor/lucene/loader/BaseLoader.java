/*
 * Base class for resource loaders. The constructor links the loader and its resource both ways,
 * and the class holds a count of inserts, an open flag and an iterator over search results.
 * Subclasses supply load(), which receives one result together with its position and timestamp.
 */
package com.zallador.is.monitor.lucene.loader;

import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.ResourceLoader;
import com.zallador.is.monitor.api.StorageException;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.search.SearchIterator;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseLoader<T>
  implements ResourceLoader<T>, Constants
{
  private Resource resource = null;
  
  protected boolean open = false;
  
  private Iterator<ISearchResult> searchIterator = null;
  
  protected AtomicInteger insertCount = null;
  
  /**
   * Throws if the resource is null. It registers this loader with the resource through
   * setLoader().
   */
  public BaseLoader(Resource resource)
  {
    if (resource == null) {
      throw new IllegalArgumentException("'resource' is a required parameter");
    }
    this.resource = resource;
    this.resource.setLoader(this);
    this.insertCount = new AtomicInteger();
  }
  
  public Resource<T> getResource()
  {
    if (this.resource == null) {
      throw new IllegalStateException("Indexer is missing its resource object.");
    }
    return this.resource;
  }
  
  public abstract void load(ISearchResult result, int position, long timestamp)
    throws StorageException;
  
  public ResourceCategory getResourceCategory()
  {
    return getResource().getResourceCategory();
  }
  
  /**
   * Reports only the flag last set through setOpen(). The flag is not tied to any resource state.
   */
  public boolean isOpen()
  {
    return this.open;
  }
  
  public void setOpen(boolean state)
  {
    this.open = state;
  }
  
  public void setResultsIterator(Iterator<ISearchResult> resultsIterator)
  {
    this.searchIterator = resultsIterator;
  }
  
  /**
   * Never returns null. A missing iterator, including one cleared with setResultsIterator(null),
   * is replaced by SearchIterator.EMPTY_ITERATOR the first time this is called.
   */
  public Iterator<ISearchResult> iterator()
  {
    if (this.searchIterator == null) {
      this.searchIterator = SearchIterator.EMPTY_ITERATOR;
    }
    return this.searchIterator;
  }
}
