package com.zallador.is.admin.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Comparator;

/** Orders project records by their name, ignoring case; a record without a name comes first. */
public class ProjectSorter implements Comparator<IData> {

	@Override
	public int compare(IData p0, IData p1) {
		String n0 = name(p0);
		String n1 = name(p1);
		if (n0 == null || n1 == null) {
			return n0 == null ? (n1 == null ? 0 : -1) : 1;
		}
		return n0.compareToIgnoreCase(n1);
	}

	private static String name(IData project) {
		IDataCursor c = project.getCursor();
		String name = IDataUtil.getString(c, "name");
		c.destroy();
		return name;
	}
}
