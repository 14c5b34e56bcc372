/*
 * Represents one search hit as a resource, a timestamp and a string-keyed property map that holds
 * offset, line number, line count, sequence, index and load times, preview and chunk size. Typed
 * getters read those entries back through Utils converters, so named getters and the generic
 * get/set value methods share the same map. Text lines are attached later by loadText, which also
 * records the load time and drops any stored "contents" entry. Results order by resource, offset,
 * sequence, timestamp and line count. The event-building methods of the interface throw
 * UnsupportedOperationException.
 */
package com.zallador.is.monitor.lucene.search;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.lucene.document.Document;

public class SearchResult implements Comparable<SearchResult>, ISearchResult, Constants {

   private       long                          ts              = 0;

   private       ResourceCategory            cat           = null;
   private       int                           docID           = 0;

   private       Resource        resource        = null;
   private       String                        preview         = null;
   private       ArrayList<String>             text            = null;
   private       Map<String,Serializable>      storedProps     = null;

   private       Document                      doc             = null;

   /**
    * Stamps the result with the current time and starts an empty property map, so offset, line and
    * sequence entries are absent until set and preview stays null. Unlike the full constructor,
    * this one accepts a null resource.
    */
   public SearchResult(Resource resource) {
      super();
      ts = System.currentTimeMillis();
      this.resource = resource;
      storedProps = new HashMap<String,Serializable>();
   }
   //Utility constructor -----------------------------------------------------------
   public SearchResult(Resource resource, long ts, int lineCount, long indexDelta) {
      // Zeroes offset, chunk size, line number and sequence and passes a null preview, keeping
      // only the timestamp, line count and index time.
      this(resource, ts, 0, 0, 0, lineCount, null, 0, indexDelta);
   }
   //-------------------------------------------------------------------------------
   public SearchResult(Resource resource, long ts, long offset, long chunkSize, int lineNo,
                       int lineCount, String preview, int seq, long indexDelta) {
      super();
      // A result needs a resource because toString and compareTo read it.
      if (resource == null) {
         throw new IllegalArgumentException("Cannot create a search result without a 'resource' parameter");
      }
      this.resource = resource;
      this.ts = ts;
      this.preview = preview;
      storedProps = new HashMap<String,Serializable>();
      // The primitive arguments are boxed (offset, chunk size and index delta as Long; line
      // number, line count and sequence as Integer), and the getters convert them back through
      // Utils.
      storedProps.put("offset", offset);
      storedProps.put("lineNo", lineNo);
      storedProps.put("lineCount", lineCount);
      storedProps.put("seq", seq);
      storedProps.put("indexDelta", indexDelta);
      // The preview is kept both in the field, which getPreview returns, and in the map with the
      // other stored properties.
      storedProps.put("preview", preview);
      storedProps.put("chunkSize", chunkSize);
   }
   //-------------------------------------------------------------------------------
   @Override
   public long getTimestamp() {
      return ts;
   }

   @Override
   public Calendar getInstant(TimeZone tz) {
      Calendar cal = null;
      // A null zone falls back to the default time zone; either way the calendar is set to the
      // stored timestamp.
      if (tz == null) {cal = Calendar.getInstance();}
      else {cal = Calendar.getInstance(tz);}
      cal.setTimeInMillis(ts);
      return cal;
   }
   
   @Override
   public String getCategory() {
      return (String)getStoredProps().get("cat");
   }

   @Override
   public long getOffset() {
      return Utils.toLongValue(getStoredProps().get("offset"));
   }
   
   public long getChunkSize() {
      return Utils.toLongValue(getStoredProps().get("chunkSize"));
   }
  
   @Override
   public Map<String,Serializable> getStoredProps() {
      return storedProps;
   }

   @Override
   public Resource getResource() {
      return resource;
   }
   
   @Override
   public int getLineCount() {
      return Utils.toIntValue(getStoredProps().get("lineCount"));      
   }
   
   public int getLineNo() {
      return Utils.toIntValue(getStoredProps().get("lineNo"));
   }

   public int getSequence() {
      return Utils.toIntValue(getStoredProps().get("seq"));
   }

   @Override
   public long getIndexDelta() {
      return Utils.toLongValue(getStoredProps().get("indexDelta"));
   }

   @Override
   public long getLoadDelta() {
      return Utils.toLongValue(getStoredProps().get("loadDelta"));
   }
   
   public void setLoadDelta(long loadDelta) {
      // Stored in the map rather than a field, so getLoadDelta and getLongValue("loadDelta")
      // return the same value.
      getStoredProps().put("loadDelta", loadDelta);
   }

   @Override
   public ArrayList<String> getText() {
      // Created lazily and kept, so lines added to the returned list stay with this result;
      // getText never returns null.
      if (text == null) {
         text = new ArrayList<String>();
      }
      return text;
   }

   @Override
   public int getIntValue(String field) {
      // Any field name works, including the ones the named getters use: setIntValue("lineNo", 7)
      // makes getLineNo return 7.
      return Utils.toIntValue(getStoredProps().get(field));
   }

   @Override
   public void setIntValue(String field, int value) {
      getStoredProps().put(field, value);
   }

   @Override
   public long getLongValue(String field) {
      return Utils.toLongValue(getStoredProps().get(field));
   }

   @Override
   public void setLongValue(String field, long value) {
      getStoredProps().put(field, value);
   }

   @Override
   public float getFloatValue(String field) {
      return Utils.toFloatValue(getStoredProps().get(field));
   }

   @Override
   public void setFloatValue(String field, float value) {
      getStoredProps().put(field, value);
   }

   @Override
   public double getDoubleValue(String field) {
      return Utils.toDoubleValue(getStoredProps().get(field));
   }

   @Override
   public void setDoubleValue(String field, double value) {
      getStoredProps().put(field, value);
   }

   @Override
   public String getStringValue(String field) {
      return Utils.toStringValue(getStoredProps().get(field));
   }

   @Override
   public void setStringValue(String field, String value) {
      getStoredProps().put(field, value);
   }

   @Override
   public long getRowid() {
      long rowid = 0;
      try {
         // The offset is parsed from its string form, so a stored Long 4096 gives "4096" and then
         // 4096. A value that does not parse is traced and the row id stays 0, as it does when no
         // offset is stored.
         Object val = getStoredProps().get("offset");
         if (val != null) {
            rowid = Long.valueOf(String.valueOf(val)).longValue();
         }
      } catch (NumberFormatException nfe) {
         //Swallow this exception...simply return 0
         Utils.logInternalEvent(EventType.TRACE, null, nfe);
      }
      return rowid;
   }

   @Override
   public String getPreview() {
      return preview;
   }
   //-------------------------------------------------------------------------------------
   public void loadText(ArrayList<String> text, long loadMillis) {
      // The load time is recorded even when text is null; a null text leaves the "contents" entry
      // in place, and a later getText returns a new empty list.
      setLoadDelta(loadMillis);
      this.text = text;
      if (text != null) {
         //Drop the stored contents once the text is held directly
         storedProps.remove("contents");
      }
   }
   //-------------------------------------------------------------------------------------
   @Override
   public String toString() {
      // Produces one line such as "res: <date> => seq[2] 5 lines @ lineNo 40 ( indexed in 3 ms /
      // loaded in 1 ms ,  Offset: 1024".
      return resource + ": " + 
             new Date(ts) + 
             " => seq[" + getSequence() + "] " + getLineCount() +
             " lines @ lineNo " + getLineNo() +
         " ( indexed in " + (getIndexDelta()) +
         " ms / loaded in " + getLoadDelta() + " ms , " +
         " Offset: " + getOffset();
   }

   public void setDocument(Document doc) {
      // Nothing in this class reads the document except getDocument.
      this.doc = doc;
   }
   
   public Document getDocument() {
      return doc;
   }

   @Override
   public int compareTo(SearchResult that) {
      // A result with a null resource sorts before one that has a resource.
      if (this == that) {
         return 0;
      } else if (this.resource == null) {
         return -1;
      } else if (that.resource == null) {
         return 1;
      }
      int iVal = getResource().compareTo(that.getResource());
      if (iVal != 0) return iVal;
      // Long differences are reduced to -1 or 1 rather than cast, since a long difference may not
      // fit in an int. Example: same resource, offsets 100 and 200 give -1 before sequence is
      // compared.
      long lVal = getOffset() - that.getOffset();
      if (lVal < 0) return -1;
      if (lVal > 0) return 1;
      iVal = getSequence() - that.getSequence();
      if (iVal < 0) return -1;
      if (iVal > 0) return 1;
      lVal = this.ts - that.ts;
      if (lVal < 0) return -1;
      if (lVal > 0) return 1;
      // Only when resource, offset, sequence and timestamp all match is the raw line-count
      // difference returned, e.g. 5 and 3 give 2.
      return getLineCount() - that.getLineCount();
   }
   @Override
   public IMonitorEvent setLines(List<String> lines) {
      // These IMonitorEvent builder methods all reject use.
      throw new UnsupportedOperationException();
   }
   @Override
   public IMonitorEvent put(String key, Serializable value) {
      throw new UnsupportedOperationException();
   }
   @Override
   public IMonitorEvent putAll(Map<String, Serializable> propsMap) {
      throw new UnsupportedOperationException();
   }
   @Override
   public IMonitorEvent putAll(Map<String, Serializable> propsMap, List<String> lines) {
      throw new UnsupportedOperationException();
   }
   @Override
   public IMonitorEvent addLine(String line) {
      throw new UnsupportedOperationException();
   }
}
