package com.zallador.is.monitor.lucene.search;

import com.zallador.is.monitor.api.ISearchResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.SortField;

/**
 * Chains several iterators end to end: entries come from one list entry until it reports no more,
 * then from the next.
 */
public class CompositeSearchIterator extends SearchIterator {
	List<SearchIterator> searchIteratorList = null;
	int currentIterPos = 0;

	public CompositeSearchIterator() {
		searchIteratorList = new ArrayList<SearchIterator>();	
	}
	
	public void addSearchIterator(SearchIterator searchIterator) {
		searchIteratorList.add(searchIterator);
	}
	protected boolean includeSearchResult(ISearchResult sr) {
		return true;
	}
	/**
	 * Return the size of the items maintained at each iterator in 
	 * the search iterator list.
	 * @return the sum of the sizes of all contained iterators
	 */
	@Override
	public int getSize() {
		int sz = 0;
		// An empty list gives a size of 0.
		if (searchIteratorList.size() > 0) {
			for (SearchIterator si : searchIteratorList) {
				sz = sz + si.getSize();
			}
		}
		return sz;
	}
	
	@Override
    public SearchIterator copy(){
		return null;
    }

	/**
	 * Evaluate the multi-layer of iterator to determine if there is next entry every iterator acting in iterator list.
	 * @return true if the current or any following iterator has a next entry
	 */
	@Override
	public boolean hasNext() {
		boolean hasNext = false;
		int sz = searchIteratorList.size();
		
		// Skips forward past exhausted iterators. currentIterPos only grows, so an iterator that
		// once reported no more entries is not asked again.
		if (sz > 0 && currentIterPos < sz) {
			do {
				hasNext = searchIteratorList.get(currentIterPos).hasNext();
				if (!hasNext) {
					hasNext = nextIterator();
				}
			} while (!hasNext && currentIterPos < sz);
		} else {
			return hasNext;
		}
		return hasNext;
	}


	@Override
	public ISearchResult next() {
		ISearchResult sr = null;
		
		if (searchIteratorList.size() > 0) {
			// Reads from the iterator that hasNext() last settled on, so hasNext() must be called
			// first.
			sr = searchIteratorList.get(currentIterPos).next();
		}
		return sr;
	}

	@Override
	public SortField[] getSortFields() {
		return new SortField[0];
	}
	
	private boolean nextIterator() {
		boolean hasNext = false;
		int sz = searchIteratorList.size();
		
		// Advances even past the last entry, which leaves currentIterPos equal to the list size
		// and ends the loop in hasNext().
		currentIterPos++;
		if (currentIterPos < sz) {
			hasNext = searchIteratorList.get(currentIterPos).hasNext();
		}
		return hasNext;
	}
	
	@Override
	public void setPagePosition(int pagePosition) {
		throw new UnsupportedOperationException();
	}

	public int getPagePosition() {
		return 1;
	}
}
