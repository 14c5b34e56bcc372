/*
 * Wraps the SearchIterator of a finished search with a status code, an info message and page
 * navigation. Each paging call turns a page number and the page size into a start and end position
 * and writes both to the iterator before recording the page, so what the iterator returns depends
 * on that window. The page size is read from LuceneManager when the object is built. close gives
 * the shared index reader back by one release and clears the iterator's cached resources.
 */
package com.zallador.is.monitor.lucene.search;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.ISearchResults;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;

import java.util.Iterator;
import java.util.Map;

public class SearchResults implements ISearchResults {
   private int                      status  = 0;
   private String                   info    = null;
   //current page of this statefull iteration...
   private int                      page    = 0;

   /**
    * Read once when the object is built; later paging uses this value unless setSearchPageSize
    * replaces it.
    */
   private int searchPageSize = LuceneManager.instance().getSearchPageSize();
   
   public static final String SUCCESS_MSG_DEFAULT = "OK";
   
   private SearchIterator           iterator = null;

   public SearchResults() {
      this(false);
   }

   public SearchResults(boolean sorted) {
   }
   /**
    * @param iterator the iterator to set
    */
   public void setSearchIterator(SearchIterator iterator) {
      // A null argument is ignored and the current iterator is kept.
      if (iterator != null) {
         this.iterator = iterator;
      }
   }

   /**
    * @return the iterator
    */
   public SearchIterator getSearchIterator() {
      return iterator;
   }
   
   @Override
   public int size() {
      // Without an iterator the result counts as empty.
      if (iterator == null) return 0;	
      return iterator.getSize();
   }
   @Override
   public int getStatus() {
      return status;
   }
   /**
    * @param status the status to set
    */
   public void setStatus(int status) {
      this.status = status;
   }
   /**
    * @return the info
    */
   @Override
   public String getInfo() {
      // An unset message reads as "OK" and that value is then kept.
      if (info == null) {info = SUCCESS_MSG_DEFAULT;}
      return info;
   }
   /**
    * @param info the info to set
    */
   public void setInfo(String info) {
      this.info = info;
   }
   @Override
   public long getSearchDelta() {
      if (iterator != null) {
         return iterator.getSearchDelta();
      }
      return 0;
   }
   @Override
   public Iterator<ISearchResult> iterator() {
      if (iterator == null) {
         // Callers can iterate without checking for an iterator first.
         return SearchIterator.EMPTY_ITERATOR;
      }
      return iterator;
   }

   /**
    * @return the page
    */
   @Override
   public int getPage() {
      return page;
   }
   /**
    * @param page the page to set
    */
   public void setPage(int page) throws SearchException {
      // Pages are numbered from 1; 0 or a negative page is logged and rejected with error code
      // "45.200".
      if (page <= 0) {
         SearchException se = new SearchException("45.200", new Object[]{"page"});
         Utils.logInternalEvent(EventType.ERROR, null, se);
         throw se;
      }
      this.page = page;
   }
   
   @Override
   public void close() {
      // Releasing without force lowers the reader's reference count, and the reader goes back to
      // LuceneManager only when that count reaches 0.
      final SearchIterator si = getSearchIterator();
      if (si != null) {
         final SharedIndexReader sharedReader = si.getSharedReader();
         final Map<String, Resource<?>> cachedResources = si.getCachedResources();
         if (sharedReader != null) {
            sharedReader.release(false);
         }
         if (cachedResources != null) {
            cachedResources.clear();
         }
      }
   }

   /*
    * @return the last page of the iterator
    */
   @Override
   public int getLastPage() {
      // Needs an iterator; with none set this call fails.
      return iterator.getLastPage();
   }

   @Override
   // @param page
   // User explicitly wants to set search page
   public void setSearchPage(int page) throws SearchException {
      // Both the lower bound and the last page are checked before the iterator is touched, so a
      // rejected page leaves the current window unchanged.
      if (page <= 0) {
         SearchException se = new SearchException("45.200", new Object[]{"page"});
         Utils.logInternalEvent(EventType.ERROR, null, se);
         throw se;
      }
      if (page > getLastPage()) {
         SearchException se = new SearchException("45.9998", new Object[]{"setSearchPage failed. page " + page + " exceeded the last page " + getLastPage()});
         Utils.logInternalEvent(EventType.ERROR, null, se);
         throw se;
      }
     
      SearchIterator searchIterator = getSearchIterator();

      int pageWindowSize = getSearchPageSize();
      
      // With 50 results per page, page 3 covers positions 100 up to 150.
      int startPosition = ((page - 1) * pageWindowSize);

      int endPosition = (page * pageWindowSize);

      searchIterator.setPagePosition(startPosition);

      searchIterator.setPageEndPosition(endPosition);

      setPage(page);
   }
   
   @Override
   public void nextPage() throws SearchException {
      // The page starts at 0, so the first nextPage selects page 1; past the last page the call
      // does nothing.
      int page = getPage() + 1;
      
      // check last result
      if (page <= getLastPage()) {
         SearchIterator searchIterator = getSearchIterator();

         int pageWindowSize = getSearchPageSize();
         
         int startPosition = ((page - 1) * pageWindowSize);

         int endPosition = (page * pageWindowSize);

         searchIterator.setPagePosition(startPosition);

         searchIterator.setPageEndPosition(endPosition);
         setPage(page);
      }
   }
   
   @Override
   public void prevPage() throws SearchException {
      int page = getPage() - 1;
      
      // On page 1 or earlier there is no previous page and nothing changes.
      if (page > 0) {

         SearchIterator searchIterator = getSearchIterator();

         int pageWindowSize = getSearchPageSize();
         
         int startPosition = ((page - 1) * pageWindowSize);

         int endPosition = (page * pageWindowSize);


         searchIterator.setPagePosition(startPosition);

         searchIterator.setPageEndPosition(endPosition);

         setPage(page);
      }
   }
   
   @Override
   public void firstPage() throws SearchException {
      // Always goes to positions 0 up to the page size, without comparing against the last page.
      int page = 1;
      SearchIterator searchIterator = getSearchIterator();

      int pageWindowSize = getSearchPageSize();
      
      int startPosition = ((page - 1) * pageWindowSize);

      int endPosition = (page * pageWindowSize);

      searchIterator.setPagePosition(startPosition);

      searchIterator.setPageEndPosition(endPosition);

      setPage(page);
   }
   
   @Override
   public void lastPage() throws SearchException {
      // The window is moved before setPage checks the page, so a last page of 0 or less moves the
      // window and then throws.
      int page = getLastPage();
      SearchIterator searchIterator = getSearchIterator();

      int pageWindowSize = getSearchPageSize();
      
      int startPosition = ((page - 1) * pageWindowSize);

      int endPosition = (page * pageWindowSize);

      searchIterator.setPagePosition(startPosition);

      searchIterator.setPageEndPosition(endPosition);

      setPage(page);
   }

   /**
    * @param searchPageSize the searchPageSize to set
    */
   public void setSearchPageSize(int searchPageSize) {
      // Affects only later paging calls; the window already set on the iterator keeps its old
      // positions.
      this.searchPageSize = searchPageSize;
   }

   /**
    * @return the searchPageSize
    */
   public int getSearchPageSize() {
      return searchPageSize;
   }
}
