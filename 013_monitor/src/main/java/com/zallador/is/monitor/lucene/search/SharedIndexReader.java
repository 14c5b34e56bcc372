package com.zallador.is.monitor.lucene.search;

import com.zallador.is.monitor.api.Keyable;
import com.zallador.is.monitor.lucene.LuceneManager;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.lucene.index.IndexReader;

/**
 * Reference-counted wrapper around an IndexReader. When the count drops to zero, or a release is
 * forced, the wrapper is handed to LuceneManager.releaseSharedReader.
 */
public class SharedIndexReader implements Keyable {
   /**
    * Counts every instance created in this JVM; its value becomes part of the key.
    */
   private static transient AtomicLong     counter         = new AtomicLong();
   int refCount = 0;
   long created = 0;
   IndexReader indexReader = null;
   String key = null;
   private long instanceNo = 0;
   
   public SharedIndexReader(IndexReader i_indexReader) {
      super();
      
      created = System.currentTimeMillis();
      
      indexReader = i_indexReader;
      refCount = 0;
      instanceNo = counter.incrementAndGet();
   }
   
   public long getCreated() {
      return created;
   }
   public void resetCreated() {
      created = 0;
   }
   
   public synchronized int acquire() {
      refCount++;
      return refCount;
   }

   /**
    * The count never goes below zero. Releasing an unheld reader still hands it back to the
    * manager.
    */
   public synchronized int release(boolean force) {
      if (refCount > 0) {
         --refCount;
      }
      if (refCount == 0 || force == true) {
         //No users left, or release is forced: hand the reader back to the manager
         LuceneManager.instance().releaseSharedReader(this);
      }
      return refCount;
   }
   
   @Override
   public String getKey() {
      // includes the created-reader counter and number of docs in index
      if (key == null) {
         // The key is built once, from this instance's counter value and the document count at
         // that moment. Later instances do not change it.
         key = String.format("%s/%s", instanceNo, indexReader.numDocs());
      }
      return key;
   }

   public int getRefCount() {
      return refCount;
   }

   public synchronized IndexReader getIndexReader() {
      return indexReader;
   }
}
