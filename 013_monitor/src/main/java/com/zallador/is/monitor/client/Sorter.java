/*
 * Parses a sort expression of space-separated field and direction pairs such as "ts desc" into two
 * parallel lists. Each field is checked against the core config, and each direction must be asc or
 * desc, in any case. setSort pushes the pairs onto a request builder only while the applied flag
 * is clear, and resetSorted clears it again. toString renders the pairs back for display.
 */
package com.zallador.is.monitor.client;

import com.zallador.is.monitor.api.ISearchRequestBuilder;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.Field;

import java.util.ArrayList;

/**
 * responsible for sorting
 */
public class Sorter {
	
	/**
	 * Parallel lists: index i of fieldNames goes with index i of descends, where true means
	 * descending.
	 */
	private ArrayList<String> fieldNames = null;
	private ArrayList<Boolean> descends = null;
	
	/**
	 * Set by setSort so that a second call adds no duplicate sortBy entries until resetSorted is
	 * called.
	 */
	private boolean sorterSet = false;
	
	/**
	 * @param sortExpr space separated field/direction pairs, e.g. 'ts desc'
	 */
	public Sorter(String sortExpr) {
		this.fieldNames = new ArrayList<String>();
		this.descends = new ArrayList<Boolean>();
		validateSort(sortExpr);
	}

	/**
	 * A null builder is ignored and leaves the flag unchanged.
	 */
	public void setSort(ISearchRequestBuilder srb) throws SearchException {
		if (srb != null && !sorterSet) {
			sorterSet = true;
			for (int idx = 0; idx < fieldNames.size(); idx++) {
				srb.sortBy(fieldNames.get(idx), descends.get(idx));
			}
		}
	}
		
	private void validateSort(String sortExpr){
		if (sortExpr != null) {
			String[] toks = sortExpr.split(" ");
			int sz = toks == null ? 0 : toks.length;
			// An odd token count cannot form pairs; "ts" (1 token) throws, while "ts desc cat asc"
			// (4 tokens) yields two pairs. A null expression leaves both lists empty.
			if ( (sz % 2) == 1) {
				throw new IllegalStateException(String.format("Invalid sort string. '%s'", sortExpr));
			} else {
				for (int idx=0; idx < sz; idx+=2){
					String fieldName = toks[idx];
					Field field = ConfigManager.getDefault().getCoreConfig().getCoreField(fieldName);
					if (field == null) {
						throw new IllegalStateException(String.format("'%s' is not a valid field name", fieldName));
					}
					String dir = toks[idx + 1];
					if (!"ASC".equalsIgnoreCase(dir) && !"DESC".equalsIgnoreCase(dir)) {
						throw new IllegalStateException(String.format("'%s' is not a valid sort direction ( asc or desc)", dir));	
					}
					boolean isDescending = "DESC".equalsIgnoreCase(dir);
					fieldNames.add(fieldName);
					descends.add(isDescending);
				}
			}
		}
	}

	public void resetSorted(){
		this.sorterSet = false;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int sz = fieldNames == null ? 0 : fieldNames.size();
		for (int idx=0; idx < sz; idx++){	
			String dir = descends.get(idx) ?  "desc " : "asc ";
			sb.append(fieldNames.get(idx)).append(" ").append(dir);
		}
		if (sb.length() == 0){
			return super.toString();
		}
		return sb.toString();
	}
}
