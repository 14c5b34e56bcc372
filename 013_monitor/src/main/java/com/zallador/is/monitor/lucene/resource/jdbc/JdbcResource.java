/*
 * Describes a JDBC-backed monitor resource and decides whether it needs indexing again. hasChanged
 * first calls hasDataSourceChanged, which compares the MD5 of the data source URL with the hash
 * stored in the resource's index metadata and deletes this category's indexed documents when they
 * differ. Otherwise it compares the indexer's live row count with the stored "last" value.
 * rowCount caches the last known count, refreshed by hasChanged, getLastIndexedRowCount and lazily
 * by getRowCount. startingPk and endingPk hold a key range that subclasses or setters fill in and
 * that compareTo uses.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.ResourceIndexer;
import com.zallador.is.monitor.api.ResourceLoader;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceType;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.BaseResource;
import com.zallador.is.monitor.lucene.search.SearchRequest;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class JdbcResource extends BaseResource<DataSource> implements Resource<DataSource> {

    /**
     * Zero also means "not yet known", so getRowCount queries again whenever the table is really
     * empty.
     */
    private long rowCount = 0;
    /**
     * Stays 0 here unless a subclass or the setters change it; it takes part in ordering.
     */
    protected long startingPk = 0;
    protected long endingPk = 0;
	
    public JdbcResource(String path, DataSource resource, ResourceCategory category) {
        super(resource, category);				
        setName(path);				
        setPath(path);							
        setDescription(Utils.getMessage("45.103"));
    }

    /**
     * Reports the resource as changed unless the data source is unchanged and the indexer's row
     * count equals the stored "last" value. For example, a stored last of 1200 with a count of
     * 1200 gives false, while 1250 gives true. The indexer must be a JdbcIndexer, and any failure
     * in counting becomes a RuntimeException. After a data source change the count is not read at
     * all.
     */
    @Override
    public boolean hasChanged() {
        boolean changed = true;

        if(!hasDataSourceChanged())
        {
            try {
                long count = ((JdbcIndexer) getIndexer()).getRowCount();
                ISearchResult result = getLastIndexedRowCount();
                if(result != null && count == result.getLongValue("last"))
                {
                    changed = false;
                }
                // This replaces the stored totCount that getLastIndexedRowCount just cached with
                // the live count, so getRowCount can return it without another query.
                rowCount = count;
            }
            catch(Exception e) {
                    throw new RuntimeException(String.format("Unable to calculate row count has for %s. Details: %s", getPath(), e.getMessage()), e);
            }
        }
        return changed;
    }
	
    /**
     * A change is reported only when a current hash and a stored "hash" both exist and differ, so
     * a first run without metadata, or a null URL, counts as unchanged. On a change it deletes the
     * documents whose cat term equals this category, up to the manager's max results. All
     * exceptions are traced and swallowed, so a failure after the comparison still returns true.
     */
    protected boolean hasDataSourceChanged()
    {
        boolean dsChanged = false;
        
        try
        {
            // first check the hash of the connection urls to see if the indexed content is still valid
            String md5 = getHash();
            if(md5 != null)
            {
                ISearchResult result = Utils.loadMetadata(this);
                if(result != null)
                {						
                    String priorHash = (String)result.getStoredProps().get("hash");
                    if(priorHash != null)
                    {
                        dsChanged = !md5.equals(priorHash);
                    }
                }
            }

            if(dsChanged)
            {
                // remove the previously indexed documents of this category
		Utils.logInternalEvent(EventType.DEBUG, this, "45.312", new Object[]{getName()});
                
                Query query = new TermQuery(new Term("cat", getResourceCategory().toString()));
                		
                BooleanQuery searchQuery = new BooleanQuery.Builder().add(query, BooleanClause.Occur.MUST).build();
                SearchRequest deleteRequest = new SearchRequest(searchQuery, null, LuceneManager.instance().getMaxResults(), false);
                LuceneManager.instance().deleteDocs(deleteRequest);                
            }			
        }
        catch(Exception e)
        {
            Utils.logInternalEvent(EventType.TRACE, null, "45.311", new Object[]{getPath(), Utils.stackTraceToString(e)});	        	
        }
        
        return dsChanged;
    }
    
    /**
     * MD5 of the URL returned by the data source's getURL method, using the platform default
     * charset. %x on a positive BigInteger drops leading zeros, so a digest starting with 0x0a
     * gives fewer than 32 hex digits. A null URL gives a null hash. A data source without a getURL
     * method leaves the hash as it was.
     */
    @Override
    public String getHash() 
    {
        String url = null;
        
        try {
            DataSource ds = getNativeResource();
            Method m = MethodUtils.getAccessibleMethod(ds.getClass(), "getURL");
            if(m != null)
            {
                // For a JdbcPool this is its reflective pool lookup, which returns null on failure
                // and so clears the hash.
                Object obj = m.invoke(ds);
                if(obj == null) {
                    hash = null;
                }
                else
                {
                    url = obj.toString();
                    byte[] bytes = DigestUtils.digest(MessageDigest.getInstance("MD5"), url.getBytes());
                    hash = String.format("%x", new BigInteger(1, bytes));
                }
            }						
        }
        catch(Exception e) {
            // Reflection or digest errors surface as unchecked exceptions; hasDataSourceChanged
            // catches them, but other callers see them directly.
            throw new RuntimeException(String.format("Unable to calculate md5 has for file %s. Details: %s", getPath(), e.getMessage()), e);		    	
        }
        
        return hash;
    }	
	
    /**
     * Loads this resource's index metadata and caches its "totCount" in rowCount; a value that is
     * not numeric throws NumberFormatException. It returns the metadata, or null, so callers can
     * read other stored fields such as "last".
     */
    public ISearchResult getLastIndexedRowCount() {
			
        ISearchResult result = Utils.loadMetadata(this);

        if(result != null)	
        {										
            String value = (String)result.getStoredProps().get("totCount");
            if(value != null)
            {
                rowCount = Long.parseLong(value);
            }
        }

        return result;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.JDBC;
    }


    /**
     * Ordered by category, then path, then starting key, then ending key. Keys are compared as
     * longs: starting keys 5 and 3 give a positive value.
     */
    @Override
    public int compareTo(Object that) {
        if(that == null) {
            return -1;
        }

        if(this == that) {
            return 0;
        }
        
        if(!(that instanceof JdbcResource)) {
            return 1;
        }
        else
        {
            JdbcResource thatRC = (JdbcResource) that;

            // Categories are compared by reference and ordered by their string form only when they
            // differ.
            if(getResourceCategory() != thatRC.getResourceCategory()) {
                return getResourceCategory().toString().compareTo(thatRC.getResourceCategory().toString());
            }

            int val = getPath().compareTo(((JdbcResource) that).getPath());
            if(val ==  0) {
                long lVal = 0;
                if(val == 0) {
                    lVal = Long.compare(getStartingPk(), ((JdbcResource) that).getStartingPk());	
                }
                if(lVal == 0) {
                    lVal = Long.compare(getEndingPk(), ((JdbcResource) that).getEndingPk());	
                }
                // Long.compare yields -1, 0 or 1, so the narrowing cast loses nothing.
                val = (int) lVal;
            }
            return val;
        }		

    }

    /**
     * Closes the indexer before the loader; an IOException from the indexer means the loader is
     * not closed.
     */
    @Override
    public void close() throws IOException {

        ResourceIndexer indexer = getIndexer();
        if(indexer != null) {
            indexer.close();
        }
    		
        ResourceLoader loader = getLoader();
        if(loader != null) {
            loader.close();
        }    		
    }

    public long getStartingPk() {
        return startingPk;
    }
		
    public void setStartingPk(long pk) {
        startingPk = pk;
    }
		
    public long getEndingPk() {
        return endingPk;
    }
		
    public void setEndingPk(long pk) {
        endingPk = pk;
    }
	
    /**
     * Asks the indexer only while the cached count is 0. A failure is logged as a warning and 0 is
     * returned, so the next call tries again.
     */
    public long getRowCount() 
    {
        if(rowCount == 0)	
        {
            try {
                rowCount = ((JdbcIndexer)getIndexer()).getRowCount();
            }
            catch(Exception e) {
               Utils.logInternalEvent(EventType.WARN, this, e); 
            }
        }
	
        return rowCount;
    }
	
}
