package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.Utils;

import javax.sql.DataSource;

public class JdbcRangeQueryResource extends JdbcResource {
		
	/**
	 * Checks that start is at least 0 and end is greater than start, then always throws, so this
	 * constructor never yields an instance.
	 */
	public JdbcRangeQueryResource(String collection, DataSource resource, ResourceCategory category, long startingPrimaryKey, long endingPrimaryKey) {
		super(collection, resource, category);
		
		startingPk = startingPrimaryKey;
		endingPk = endingPrimaryKey;
		if(startingPk < 0) throw new IllegalArgumentException("'startingPrimaryKey' must be 0 or greater.");
		if(endingPk <= startingPk) throw new IllegalArgumentException("'endingPrimaryKey' must be greater than 'startingPrimaryKey'.");
		setDescription(Utils.getMessage("45.104"));
		
		// explicit ranges are not supported by hasChanged()
		throw new UnsupportedOperationException("The hasChanged() logic is not written for this ctor.  Duplicate documents could be created if a range is run twice!");
	}

	public JdbcRangeQueryResource(String collection, DataSource resource, ResourceCategory category) {
		super(collection, resource, category);
		setDescription(Utils.getMessage("45.104"));

	}
	
	/**
	 * After a data source change, paging restarts at key 0. Otherwise a non-zero count equal to
	 * the stored "totCount" means unchanged, and any other count resumes from the stored "last", or
	 * from the last key this resource indexed while that metadata is not searchable yet.
	 * The window is always ten pages: page size 500 and start 1200 give end 6200.
	 */
	@Override
	public boolean hasChanged()
	{
		boolean changed = true;
		
		try
		{
			long count = ((JdbcIndexer) getIndexer()).getRowCount();
			ISearchResult result = getLastIndexedRowCount();
			long lastRowId = 0;
			long lastRowCount = 0;

			if(hasDataSourceChanged())
			{
                            startingPk = 0L;
			}
			else if(result != null)	
			{
                            lastRowCount = result.getLongValue("totCount");
                            lastRowId = result.getLongValue("last");
                            
                            if(count > 0 && (count == lastRowCount)) // meaning there's no new docs in index to update yet
                            {
                                changed = false;
                            }
                            else
                            {
                                startingPk = Math.max(startingPk, lastRowId);
                            }
			}
			
			endingPk = startingPk + (LuceneManager.instance().getPageSize() * 10);
		}
		catch(Exception e) {
			// Any failure becomes unchecked, so callers get no false result on error.
			throw new RuntimeException(String.format("Unable to calculate row count has for %s. Details: %s", getPath(), e.getMessage()), e);
		}
		
		return changed;
	}
	
}
