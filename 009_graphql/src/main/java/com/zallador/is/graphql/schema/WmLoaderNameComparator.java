package com.zallador.is.graphql.schema;

import com.zallador.is.graphql.models.WmDataLoaderConfig;

import java.util.Comparator;

/**
 * Orders data loader configurations by name, using case-sensitive natural String order.
 */
public class WmLoaderNameComparator implements Comparator<WmDataLoaderConfig> {

	@Override
	public int compare(WmDataLoaderConfig o1, WmDataLoaderConfig o2) {
		
		return o1.getName().compareTo(o2.getName());
	}

}
