package com.zallador.is.monitor.api;

/**
 * Wraps a line of data matching the search fields in a search query.
 */

public interface ISearchResult extends IMonitorEvent 
{
	/**
	 * Gets the resource associated with the file containing the line.
	 * 
	 * @return The Resource instance.
	 */

	public Resource getResource();

	/**
	 * Gets the count of number of lines preceding this line in the source file.
	 * 
	 * @return The line count.
	 */

	public int getLineCount();

	/**
	 * Gets the load delta of this result.
	 * 
	 * @return The load delta.
	 */

	public long getLoadDelta();

	/**
	 * Gets the index delta of this result.
	 * 
	 * @return The index delta.
	 */

	public long getIndexDelta();

	/**
	 * Gets the offset into the file the line is located.
	 * 
	 * @return The offset.
	 */

	public long getOffset();

	/**
	 * Gets a character string that shows a part of the search results line around the matching search term.
	 * 
	 * @return The preview string.
	 */

	public String getPreview();
}
