/*
 * Sorts an array of row Values by the column named under sortColumn in the input, returning the
 * array unchanged when the columns, rows, input or that name is missing or empty.
 */
package com.zallador.is.admin.util;

import com.zallador.util.IDataMap;
import com.wm.util.Table;
import com.wm.util.Values;

public final class TableUtil {
	public static final String SORT_COLUMN_KEY = "sortColumn";
	public static final String SORT_ASCEND_KEY = "sortAscending";
	public static final String BOOL_TRUE = "true";
	
	public static Values[] sortTable(String[] columns, Values[] values, IDataMap input){
		
		Values[] results = values;
		
		if (columns != null && columns.length > 0 && values!= null && values.length > 0 && input != null) {
			String sortCol = input.getAsString(SORT_COLUMN_KEY);
			if (sortCol != null && sortCol.length() > 0) {
				String sortAscend = input.getAsString(SORT_ASCEND_KEY);
				// Only "true", in any letter case, means ascending; a missing or different value
				// sorts descending.
				boolean ascending = (sortAscend != null && sortAscend.equalsIgnoreCase(BOOL_TRUE)) ? true : false;
				Table table = new Table(columns);
				table.appendRows(values);
				TableSorter sorter = new TableSorter(table, sortCol, ascending);
				sorter.sort();
				results = table.getValues();
			}
		}
		return results;
	}
}
