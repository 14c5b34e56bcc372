package com.zallador.is.monitor.api;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

/**
 * Interface of object reading raw resource content from a physical source.
 * This object is connected to an instance of a monitor resource and can load and save its events.
 */
public interface ResourceLoader<T> extends ResourceStorage, Closeable {

	public void open(Resource<T> resource) throws StorageException;

	public boolean isOpen();

	public void setResultsIterator(Iterator<ISearchResult> results);	
	
	public Iterator<ISearchResult> iterator();

	/**
	 * load takes an ISearchResult and save takes an IMonitorEvent. Because ISearchResult extends
	 * IMonitorEvent, a loaded result can also be passed to save.
	 */
	public void load(ISearchResult event) throws StorageException;

	public void save(IMonitorEvent event) throws StorageException;

	@Override
	public void close() throws IOException;

	public void delete(Resource<?> resource) throws StorageException;

	public void delete(Resource<?> resource, long start, long end) throws StorageException;

	/**
	 * Declared to throw Exception, so every caller must handle any checked exception.
	 */
	public long getEarliestTimeStamp() throws Exception;
}
