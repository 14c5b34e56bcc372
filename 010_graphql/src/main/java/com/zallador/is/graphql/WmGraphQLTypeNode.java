/*
 * Models one GraphQL type with its name, optional type label and resolver list. It converts to and
 * from IData with keys name, type and resolvers, and hands each resolver entry to
 * WmGraphQLResolverNode.
 */
package com.zallador.is.graphql;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WmGraphQLTypeNode {

	private String name;
	private String type;
	private List<WmGraphQLResolverNode> resolvers;
	
	public WmGraphQLTypeNode(String name) {
		this.name = name;
		resolvers = new ArrayList<WmGraphQLResolverNode>();
	}
	
	/**
	 * The list must exist before setIData runs, because setIData appends to it.
	 */
	public WmGraphQLTypeNode(IData data) {
		resolvers = new ArrayList<WmGraphQLResolverNode>();
		setIData(data);
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public List<WmGraphQLResolverNode> getResolvers() {
		return resolvers;
	}
	public void addResolver(WmGraphQLResolverNode resolver) {
		resolvers.add(resolver);
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("name", name);
		
		// An empty or null type is left out of the IData.
		if(!Strings.isEmpty(type)) {
			map.put("type", type);
		}
		
		// resolvers is always written, as an empty array when there are none.
		IData[] rDataAry = new IData[0];
		if(resolvers.size() > 0) {
			rDataAry = new IData[resolvers.size()];
			WmGraphQLResolverNode node = null;
			
			int i = 0;
			
			for(Iterator<WmGraphQLResolverNode> itor = resolvers.iterator(); itor.hasNext();) {
				node = itor.next();
				rDataAry[i] = node.getIData();
				i++;
			}
		}
		map.put("resolvers", rDataAry);
		return map.getIData();
	}
	
	/**
	 * Appends to the current resolvers rather than replacing them, so calling it twice on one node
	 * doubles the list.
	 */
	public void setIData(IData data) {
		IDataMap map = new IDataMap(data);
		this.name = map.getAsNonEmptyString("name");
		this.type = map.getAsString("type");
		
		IData[] rDataAry = map.getAsIDataArray("resolvers");
		WmGraphQLResolverNode node = null;
		for(IData r : rDataAry) {
			node = new WmGraphQLResolverNode(r);
			resolvers.add(node);
		}
	}
}
