/*
 * Sorts the rows of a Table in place by one column, found by a case-insensitive name match. The
 * class is its own row comparator: sort() hands it to Collections.sort, wrapped in reverseOrder
 * for descending order, and does nothing when no column matched.
 */
package com.zallador.is.admin.util;

import com.wm.util.Table;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class TableSorter implements Comparator<Object[]> {

	private final String TABLE_ROWS = "rows";
	private short columnIndex = -1;
	private boolean ascending = false;
	private Table table;
	
	public TableSorter(Table table, String columnName, boolean ascending)
	{
		this.table = table;
		this.ascending = ascending;
		columnIndex = getColumnIndex(table, columnName);
	}

	@Override
	public int compare(Object[] row0, Object[] row1) {
		
		Object obj0 = row0[this.columnIndex];
		Object obj1 = row1[this.columnIndex];
		
		// Values that aren't Comparable, such as null, order before Comparable ones and tie with
		// each other; descending order reverses this.
		if(!(obj0 instanceof Comparable)) return (obj1 instanceof Comparable) ? -1 : 0;
		if(!(obj1 instanceof Comparable)) return  1;
		
		Comparable c0 = (Comparable)obj0;
		Comparable c1 = (Comparable)obj1;
		
		return compareComparable(c0, c1);
	}

	protected int compareComparable(Comparable c0, Comparable c1) {
		return c0.compareTo(c1);
	}
	
	private boolean isValidColumn()
	{ return this.columnIndex >= 0; }
	
	public void sort()
	{
		if(!isValidColumn()) return;
		Vector rows = (Vector)this.table.getValue(TABLE_ROWS);
		if(this.ascending) {
			Collections.sort(rows, this);
		}
		
		else {
			Collections.sort(rows, Collections.reverseOrder(this));
		}
	}

	private short getColumnIndex(Table table, String columnName){
		short columnIndex = -1;
		
		if (table != null && columnName != null) {
			short i = 0;
			String[] columns = table.getColumnNames();
			for( String column: columns ) {
				// The first matching column wins, and -1 remains when the table or name is null or
				// no column matches.
				if (column != null && column.equalsIgnoreCase(columnName)) {
					columnIndex = i;
					break;
				}
				i++;
			}
		}
		
		return columnIndex;
	}

}
