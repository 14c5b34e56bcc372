package com.zallador.is.admin.res.monitor;

import com.zallador.is.admin.util.TableSorter;
import com.wm.util.Table;

/**
 * Comparator of service names table, including services belonging to packages.
 * Service name has the form of package:component; names are compared by package first, then by component.
 */
public class ServiceNameTableSorter extends TableSorter
{
	private final String PACKAGE_SERVICE_SEP = ":";
	
	public ServiceNameTableSorter(Table pvt, String colname, boolean ascend)
	{
		super(pvt, colname, ascend);
	}

	@Override
	protected int compareComparable(Comparable o0, Comparable o1)
	{
		// Only a pair of strings gets the package-then-component order. Any other pair falls back
		// to the base comparison.
		if ((o0 instanceof String) && (o1 instanceof String))
		{
			String s0 = (String) o0;
			String s1 = (String) o1;
			// Only the first two parts are read. "pkg:svc:x" compares as package "pkg" and
			// component "svc".
			String[] array0 = s0.split(PACKAGE_SERVICE_SEP, -1);
			String[] array1 = s1.split(PACKAGE_SERVICE_SEP, -1);
			String packageName0 = array0[0];
			String serviceName0 = array0.length > 1 ? array0[1] : "";
			String packageName1 = array1[0];
			String serviceName1 = array1.length > 1 ? array1[1] : "";
			// The order is case-sensitive, so "B" sorts before "a".
			int res = packageName0.compareTo(packageName1);
			if (res != 0)
				return res;
			else
				return serviceName0.compareTo(serviceName1);
		}
		else
		{
			return super.compareComparable(o0, o1);
		}
	}
}
