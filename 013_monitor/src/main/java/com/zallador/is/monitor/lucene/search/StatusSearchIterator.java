/*
 * Builds a status listing in memory when constructed and then iterates over it. For each
 * configured resource it adds an entry tagged "resource" with its name, path, type, state,
 * description, hash and timestamp, then a "metadata" entry when one loads, and finally up to ten
 * of the newest index documents in category "mon", tagged "messages". Any exception during the
 * build sets the failure status with the stack trace as info, and entries added before the failure
 * stay in the list. Iteration walks the list through the inherited index, which returns to -1 at
 * the end so the listing can be walked again; paging is not supported.
 */
package com.zallador.is.monitor.lucene.search;

import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.ISearchResults;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceFactory;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.jdbc.JdbcResource;
import com.zallador.is.monitor.lucene.resource.url.UrlResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;

public class StatusSearchIterator extends SearchIterator implements Constants {
   private int                status;
   private String             info;
   private List<ISearchResult>         allInMemory = null;

   public StatusSearchIterator() {
      super();
      // Starting at -1 lets the first next() read position 0.
      index = new AtomicInteger(-1);//Before the beginning
      allInMemory = new ArrayList<ISearchResult>();
      
      try {
         ISearchResult sr = null;
         for (Resource resource : ResourceFactory.getResources()) {
            sr = new SearchResult(resource);
            sr.getStoredProps().put("name", resource.getName());
            sr.getStoredProps().put("path", resource.getPath());
            sr.getStoredProps().put("type", resource.getResourceType());
            sr.getStoredProps().put("status", resource.getState());
            sr.getStoredProps().put("desc", resource.getDescription());
            sr.getStoredProps().put("hash", resource.getHash());
            sr.getStoredProps().put("ts", resource.getTimestamp());
            
            if (resource instanceof JdbcResource) {
               final JdbcResource jdbcResource = (JdbcResource)resource;
               // JDBC resources also report their first and last primary key and their row count.
               sr.getStoredProps().put("first", jdbcResource.getStartingPk());
               sr.getStoredProps().put("last", jdbcResource.getEndingPk());
               sr.getStoredProps().put("totCount", jdbcResource.getRowCount());
            } else if (resource instanceof UrlResource) {
               final UrlResource urlResource = (UrlResource)resource;
               // URL resources replace the description with the text of their native resource.
               sr.getStoredProps().put("desc", urlResource.getNativeResource().toString());
            }
            
            // The "key" property tells the entry kinds apart, since all of them share this list.
            sr.getStoredProps().put("key", "resource");
            allInMemory.add(sr);
            
            //Retrieve the resource's metadata
            sr = Utils.loadMetadata(resource);
            // A resource without metadata adds only its "resource" entry.
            if (sr != null) {
                sr.getStoredProps().put("key", "metadata");
               allInMemory.add(sr);
            }
         }//for-loop
         
         //Add the most recent monitor messages
         int maxResults = 10;
         // The timestamp field is sorted in reverse, so the newest messages come first.
         SortField[] sortFields = new SortField[]{new SortField("ts", SortField.Type.LONG, true)};                  
         Query query1 = new TermQuery(new Term("cat", "mon")); 
         BooleanQuery searchQuery = new BooleanQuery.Builder()
                                    .add(query1, BooleanClause.Occur.MUST)
                                    .build();
          
         SearchRequest msgRequest = new SearchRequest(searchQuery, new Sort(sortFields), maxResults, false);
         ISearchResults msgResults = LuceneManager.instance().search(msgRequest);
         int idx = 0;
         // A failed message search adds no messages, but the status still ends as success.
         if (msgResults.getStatus() == ISearchResults.SUCCESS_CODE) {
            Iterator<ISearchResult> it = msgResults.iterator();
            // hasNext is checked first, so idx counts only real results; with 15 hits, entries 1
            // to 10 are added and the loop stops at 11.
            while (it.hasNext() && ++idx <= maxResults) {
               sr = it.next();
               sr.getStoredProps().put("key", "messages");
               allInMemory.add(sr);
            }
         }
         
         status = ISearchResults.SUCCESS_CODE;
      } catch (Exception e) {
         // The stack trace becomes the info text, and the entries built so far stay in the list.
         status = ISearchResults.FAILURE_CODE;
         info = Utils.stackTraceToString(e);
      } 
   }
   
   public int getStatus() {
      return status;
   }

   public String getInfo() {
      return info;
   }
   
   @Override
   public int getSize() {
      return allInMemory.size();
   }
   @Override
   public SearchIterator copy() {
      //No real iterator here just navigating an in-memory list
      return this;
   }
   @Override
   public boolean hasNext() {
      lastResult = false;
      boolean flag = false;
      int next = index.get() + 1;
      // With 3 entries and index 2, next is 3, which is not below the size, so hasNext reports
      // false, records the stop time and resets the index to -1.
      flag = (allInMemory != null && allInMemory.size() > next);
      if (!flag) {
         lastResult = true;
         stop = System.currentTimeMillis();
         //End reached...reset index so the listing can be walked again
         index.set(-1);
      }
      return flag;
   }
   @Override
   public ISearchResult next() {
      ISearchResult sr = null;
      // The position is not checked against the size here, so callers must call hasNext first;
      // after hasNext returns false, next() reads entry 0 and resets the index.
      int next = index.incrementAndGet();
      sr = allInMemory.get(next);
      if (lastResult) {
         stop = System.currentTimeMillis();
         //Last result...reset index
         index.set(-1);
      }
      return sr;
   }
   @Override
   public SortField[] getSortFields() {
      //Nothing to sort
      return new SortField[0];
   }
   
   /**
    * SearchResults paging calls getLastPage and the page position setters, so wrapping this
    * iterator makes every paging call throw.
    */
   @Override
   public int getLastPage() {
       throw new UnsupportedOperationException();
   }
   
   @Override
   public int getPageEndPosition() {
      throw new UnsupportedOperationException();
   }
   
   @Override
   public void setPageEndPosition(int page) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setPagePosition(int page) {
      throw new UnsupportedOperationException();
   }
   
   @Override
   public void setLastPage(int lastPage) {
      throw new UnsupportedOperationException();
   }
}
