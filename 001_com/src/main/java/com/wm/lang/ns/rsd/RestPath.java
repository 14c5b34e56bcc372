/*
 * Collects the resources declared on one path, in the order added and with duplicates kept, and
 * writes them as an IData array under "resources" that create reads back through
 * RESTResource.create.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The resources a REST descriptor declares on one path (URL template). */
public class RestPath {

	private final List<RESTResource> restResources = new ArrayList<>();

	public Collection<RESTResource> getRestResources() {
		return restResources;
	}

	public void addRestResource(RESTResource resource) {
		restResources.add(resource);
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("resources", RsdUtil.toArray(restResources, RESTResource::getIData));
		return map.getIData();
	}

	public static RestPath create(IData data) {
		RestPath p = new RestPath();
		IData[] resources = new IDataMap(data).getAsIDataArray("resources");
		// A missing array gives a path with no resources instead of failing.
		if (resources != null) {
			for (IData d : resources)
				p.addRestResource(RESTResource.create(d));
		}
		return p;
	}
}
