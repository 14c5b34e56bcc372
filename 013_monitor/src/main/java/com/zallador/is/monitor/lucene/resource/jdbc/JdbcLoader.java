/*
 * Stores monitor events in a JDBC data source and reads them back. The public entry points for
 * save, delete, load, row count and earliest timestamp call abstract on* hooks that subclasses
 * implement. They turn hook failures into logged StorageExceptions, and every entry point except
 * open ends by calling close(). Within one call, subclasses share a lazily opened connection, the
 * prepared statements and a result set, all held in protected fields. close() flushes a pending
 * insert batch, closes and nulls each statement, then hands the connection back through
 * JdbcUtils.closeISConnectionHelper. The connection counter in JdbcUtils goes up when a connection
 * is requested and down whenever this class drops one.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.StorageException;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;
import com.zallador.is.monitor.lucene.loader.BaseLoader;
import com.zallador.is.monitor.lucene.search.SearchIterator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import javax.sql.DataSource;

public abstract class JdbcLoader extends BaseLoader<DataSource> implements Constants  {
    /**
     * Time of the last commit that readyToCommitBatch allowed because the polling interval had
     * passed. Starting at 0 makes the first time check pass at once, since interval*1000 + 0 is
     * below the current time.
     */
    private long lastBatchExecute = 0;

    /**
     * close() closes every statement and sets it to null, so a hook must prepare its statements
     * again on each call rather than expect them to still be there.
     */
    protected ResultSet rs = null;
    protected PreparedStatement psQuery = null;
    protected PreparedStatement psInsert = null;
    protected PreparedStatement psDelete = null;
    protected PreparedStatement psDeleteRange = null;
    protected PreparedStatement psTSQuery = null;
    /**
     * A single connection is reused by all hooks within one public call; getConnection opens it on
     * demand and close() releases it.
     */
    protected Connection conn =null;
    private boolean batchInsertMode = false;

    /**
     * Only JdbcResource resources are accepted, so a wrong Resource type fails at construction
     * rather than on first use.
     */
    public JdbcLoader(Resource resource) {
        super(resource);
        if (!(resource instanceof JdbcResource)) {
            throw new IllegalArgumentException("Resource must be of type 'JdbcResource' to use the JdbcIndexer.");
        }		
    }
	
    /**
     * Returns true when the polling interval (in seconds, scaled to ms) has passed since the last
     * timed commit, or when rowCount is an exact multiple of the page size. With page size 500 it
     * is true at rows 0, 500 and 1000. Only the time condition resets lastBatchExecute, so a
     * page-size commit does not delay the next timed one. A page size of 0 makes the modulo throw
     * ArithmeticException.
     */
    protected boolean readyToCommitBatch(int rowCount)
    {
        boolean ok2Commit = false;
        long now = System.currentTimeMillis();
        
        // Example: an interval of 30 with the last commit at 1_000_000 ms makes this true once now
        // passes 1_030_000.
        if((LuceneManager.instance().getPollingInterval() * 1000 + lastBatchExecute) < now)
        {
            ok2Commit = true;
            lastBatchExecute = now;                
        }
        
        if((rowCount % LuceneManager.instance().getPageSize()) == 0) {
            ok2Commit = true;
        }
        return ok2Commit;
    }
	
    public boolean isBatchInsertMode() { return batchInsertMode; }

    /**
     * Opens the shared connection from the resource's DataSource on first use. The counter is
     * raised before the attempt and lowered in finally when no connection came back, through an
     * exception or a null result, so it counts only connections actually held.
     */
    protected Connection getConnection() throws SQLException 
    {
        if(conn == null) {
            JdbcUtils.incrementConnectionCount();
            try
            {
                conn = getResource().getNativeResource().getConnection();
            }
            finally
            {
                if(conn == null) {
                    JdbcUtils.decrementConnectionCount();
                }
            }
        }
        return conn;
    }

    protected abstract void executeQuery(String query) throws SQLException;
    protected abstract void executeQuery(String query, long maxRows, long startRow) throws SQLException;
    protected abstract void insertRow(ResourceLine docx) throws IndigestionException, SQLException;

    protected abstract void onLoad(ISearchResult sr, int pageSize, long currentTS) throws SQLException;
    protected abstract ResourceLine loadResource(ResultSet rs) throws SQLException;
    protected abstract void onSave(IMonitorEvent mEvent) throws SQLException;
    protected abstract void onDelete(Resource<?> resource) throws SQLException;
    protected abstract void onDelete(long startTS, long endTS) throws SQLException;
    protected abstract long onRowCount() throws SQLException;
	
    /**
     * Calls onRowCount and always closes afterwards. On SQLException it logs a warning, hands back
     * the connection and lowers the counter before close runs. The original exception is rethrown
     * only after close, and close errors are just traced, so they never replace it.
     */
    public final long getRowCount() throws SQLException
    {
        SQLException sqlE = null;
        long rowCount = 0;

        try
        {      		
            rowCount = onRowCount();
        }
        catch(SQLException e)
        {
            sqlE = e;
            Utils.logInternalEvent(EventType.WARN, getResource(), e);
            if(JdbcUtils.closeISConnectionHelper(conn)) {
                conn = null;
                JdbcUtils.decrementConnectionCount();
            }
        }
        finally
        {
            try {
                close();
            }
            catch(Exception e)
            {
                Utils.logInternalEvent(EventType.TRACE, getResource(), e);
            }
        }

        if(sqlE != null) { throw sqlE; }
        return rowCount;
    }

    @Override
    public StorageType getStorageType() {
        return StorageType.JDBC;
    }
	
    /**
     * The default hook only marks the loader open; it does not touch the connection.
     */
    protected void onOpen(Resource<?> resource) throws SQLException {
        if(!isOpen()) {
            setOpen(true);
        }
    }
	
    /**
     * A null resource is ignored. Any exception from onOpen is wrapped with the resource path and
     * message, logged as an error and rethrown. Unlike the other entry points, open does not call
     * close afterwards.
     */
    @Override
    public final void open(Resource<DataSource> resource) throws StorageException
    {
        if(resource == null) {
            return;
        }
        try {
            onOpen(resource);
        }
        catch(Exception e) {
            StorageException se = new StorageException("45.37", new Object[]{resource.getPath(), e.getMessage()}, e);
            Utils.logInternalEvent(EventType.ERROR, getResource(), se);
            throw se;
        }
    }

    /**
     * Null events are ignored. After a successful onSave, a trace line records the event category
     * and the batch mode. Failures are rethrown as StorageException, except when the MBean's data
     * collection mode is "v1", where they are swallowed without logging. close runs in every case.
     */
    @Override
    public final void save(IMonitorEvent mEvent) throws StorageException 
    {
        if(mEvent == null)
        {
            return;
        }

        try
        {
            onSave(mEvent);
            if(Utils.isLogLevel(EventType.TRACE)) {
                Utils.logInternalEvent(EventType.TRACE, getResource(), "45.9999", new Object[]{"insert " + mEvent.getCategory() + " data in batch mode? " + isBatchInsertMode()});
            }
        }
        catch(Exception e) {
            if(!"v1".equals(LuceneManager.instance().getLuceneMonitorMBean().getDataCollectionMode()))
            {
                StorageException se = new StorageException("45.38", new Object[]{e.getMessage()}, e);
                Utils.logInternalEvent(EventType.ERROR, getResource(), se);
                throw se;
            }
        }
        finally
        {
            try{
                close();

            } catch(Exception e) { Utils.logInternalEvent(EventType.WARN, getResource(), e); }
        }
    }
	
    /**
     * A null resource is ignored. Errors from onDelete are wrapped, logged and rethrown, and close
     * always follows.
     */
    @Override
    public final void delete(Resource<?> resource) throws StorageException
    {
        if(resource == null) {
            return;
        }
        try {				
            onDelete(resource);
        }
        catch(Exception e) {
            StorageException se = new StorageException("45.39", new Object[]{e.getMessage()}, e);
            Utils.logInternalEvent(EventType.ERROR, getResource(), se);
            throw se;
        }
        finally 
        {
            try {
                close();
            }
            catch(Exception e) { Utils.logInternalEvent(EventType.WARN, getResource(), e); }
        }		
    }
	
    /**
     * Only the timestamps reach onDelete; the resource is checked for null but not otherwise used.
     */
    @Override
    public final void delete(Resource<?> resource, long startTS, long endTS) throws StorageException
    {
        if(resource == null) {
            return;
        }
        try {				
            onDelete(startTS, endTS);
        }
        catch(Exception e) {
            StorageException se = new StorageException("45.39", new Object[]{e.getMessage()}, e);
            Utils.logInternalEvent(EventType.ERROR, getResource(), se);
            throw se;
        }
        finally 
        {
            try {
                close();
            }
            catch(Exception e) { Utils.logInternalEvent(EventType.WARN, getResource(), e); }
        }		

    }

    /**
     * The StorageException built here carries the formatted message text only. close runs after
     * the return value has been computed, so a successful result is still returned.
     */
    @Override
    public final long getEarliestTimeStamp() throws Exception 
    {
        try
        {
            return getEarliestTS();
        }
        catch(Exception e) {
            StorageException se = new StorageException("45.9998", new Object[] {String.format("Error when getting the earliest TS from IS_MONITOR: %s", e.getMessage())});
            Utils.logInternalEvent(EventType.ERROR, getResource(), se);
            throw se;
        }
        finally {
            try {
                close();
            }
            catch(Exception e) { Utils.logInternalEvent(EventType.WARN, getResource(), e); }
        }		

    }
	
	
    /**
     * Runs MIN(TS) over IS_MONITOR, preparing the statement on first use. An empty table yields
     * one SQL NULL row, and getLong maps NULL to 0, so it returns 0 then as well as when no row
     * comes back. The result set stays in rs for close() to release.
     */
    protected final long getEarliestTS() throws SQLException {

        long earliestTS = 0;
        if(psTSQuery == null) {
            psTSQuery = getConnection().prepareStatement("select MIN(TS) from IS_MONITOR");
        }

        rs = psTSQuery.executeQuery();
        if(rs.next()) {
            earliestTS = rs.getLong(1);
        }
        if(Utils.isLogLevel(EventType.DEBUG)) {
            Utils.logInternalEvent(EventType.DEBUG, getResource(), "45.9999", new Object[]{String.format("The earliest TS %s for deletion is retrieved from db.", earliestTS)});
        }

        return earliestTS;
    }

    /**
     * Delegates with page size 0 and the current time as currentTS.
     */
    @Override
    public void load(ISearchResult sr) throws StorageException {
        load(sr, 0, System.currentTimeMillis());		
    }
	
    /**
     * Only a SearchIterator is passed on, as a copy; any other iterator, including null, never
     * reaches the base class.
     */
    @Override
    public void setResultsIterator(Iterator<ISearchResult> p_resultsIterator) {
        if(p_resultsIterator instanceof SearchIterator)
        {
            super.setResultsIterator(((SearchIterator)p_resultsIterator).copy());
        }
    }
	
    /**
     * Runs onLoad, then wraps any failure with its message, logs it as an error and rethrows it;
     * close follows in every case.
     */
    @Override
    public final void load(ISearchResult sr, int pageSize, long currentTS) throws StorageException 
    {				
        try {
            onLoad(sr, pageSize, currentTS);					
        }
        catch(Exception e) {			
            StorageException se = new StorageException("45.40", new Object[]{e.getMessage()}, e);
            Utils.logInternalEvent(EventType.ERROR, getResource(), se);
            throw se;
        }
        finally 
        {
            try {
                close();
            }
            catch(Exception e) { Utils.logInternalEvent(EventType.WARN, getResource(), e); }
        }		
    }

    /**
     * Synchronized so that two threads cannot interleave closing the shared fields. Each resource
     * closes in its own try, so a failure is only logged and the rest still close, and each field
     * is nulled in finally even when closing fails. The outer finally hands back the connection
     * whatever happened with the statements.
     */
    @Override
    public synchronized void close() throws IOException {

        try {
            try {
                // The batch must run before psInsert is closed below, because closing a statement
                // discards rows that were batched but not yet executed.
                if(isBatchInsertMode() && psInsert != null)
                    psInsert.executeBatch();
            }
            catch(SQLException sqlE) {
                Utils.logInternalEvent(EventType.WARN, getResource(), sqlE);                
            }

            try {
                if(rs != null)
                    rs.close();
            }
            catch(SQLException sqlE) {
                Utils.logInternalEvent(EventType.WARN, getResource(), sqlE);                
            }
            finally
            {
                rs = null;
            }

            try {
                if(psQuery != null)
                    psQuery.close();
            }
            catch(SQLException sqlE) {
                Utils.logInternalEvent(EventType.WARN, getResource(), sqlE);                
            }
            finally
            {
                psQuery = null;
            }

            try {
                if(psInsert != null)
                    psInsert.close();
            }
            catch(SQLException sqlE) {
                Utils.logInternalEvent(EventType.WARN, getResource(), sqlE);                
            }
            finally {
                psInsert = null;
            }

            try {
                if(psDelete != null)
                    psDelete.close();
            }
            catch(SQLException sqlE) {
                Utils.logInternalEvent(EventType.WARN, getResource(), sqlE);                
            }
            finally {
                psDelete = null;
            }

            try {
                if(psDeleteRange != null)
                    psDeleteRange.close();
            }
            catch(SQLException sqlE){
                Utils.logInternalEvent(EventType.WARN, getResource(), sqlE);                
            }
            finally {
                psDeleteRange = null;
            }

            try {
                if(psTSQuery != null)
                    psTSQuery.close();
            }
            catch(SQLException sqlE) {
                Utils.logInternalEvent(EventType.WARN, getResource(), sqlE);                
            }
            finally {
                psTSQuery = null;
            }          
        }
        finally
        {
            // When the helper reports the connection closed, the field is cleared so the next
            // getConnection opens a new one. The counter drops to match the increment made in
            // getConnection.
            if(JdbcUtils.closeISConnectionHelper(conn)) {
                conn = null;
                JdbcUtils.decrementConnectionCount();
            }
        }
    }	
}
