package com.zallador.is.monitor.api;

import java.io.Closeable;
import java.io.Serializable;

/**
 * Wraps search results and provides paging functionality for the results.
 */
public interface ISearchResults extends Iterable<ISearchResult>, Serializable, Closeable {

	/**
	 * The two values getStatus() is documented to return. As compile-time constants of a public
	 * interface, they are inlined into the classes that use them, so changing either value means
	 * recompiling those classes.
	 */
	public static final int SUCCESS_CODE = 1;
	public static final int FAILURE_CODE = -1;

	/**
	 * Returns the number of rows in this page of data.
	 * 
	 * @return the size of the page of data.
	 */
	public int size();


	/**
	 * Returns the search delta of this result set.
	 * 
	 * @return The search delta.
	 */
	public long getSearchDelta();

	/**
	 * Returns the status of this object.
	 * 
	 * @return the status code, {@link #SUCCESS_CODE} or {@link #FAILURE_CODE}.
	 */
	public int getStatus();

	/**
	 * Returns info on this object.
	 * 
	 * @return the object's info.
	 */
	public String getInfo();

	/**
	 * Returns the page ID of the result set.
	 * 
	 * @return the page ID.
	 */
	public int getPage();

	/**
	 * Closes the result and the underlying resources open by it.
	 */
	@Override
	public void close();

	/**
	 * Returns the last page available from the current result set.
	 * 
	 * @return last page number.
	 */
	public int getLastPage();

	/**
	 * Sets the page ID of the result set.
	 * 
	 * @param page ID to seek to
	 */
	public void setSearchPage(int page)  throws SearchException;

	/**
	 * Moves to the next page of results.
	 */
	public void nextPage() throws SearchException;

	/**
	 * Moves to the previous page of results.
	 */
	public void prevPage() throws SearchException;


	/**
	 * Moves to the first page of results.
	 */
	public void firstPage() throws SearchException;

	/**
	 * Moves to the last page of results.
	 */
	public void lastPage() throws SearchException;
}
