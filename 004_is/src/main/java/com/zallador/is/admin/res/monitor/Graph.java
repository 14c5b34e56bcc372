package com.zallador.is.admin.res.monitor;

/**
 * Bar graph granularities, reported in the summary as barGraphType.
 */
public class Graph
{
	/**
	 * 
	 * This enum  describes supporting Graph types
	 * 
	 */
	public enum GraphType
	{
		HOURLY_GRAPH,
		DAILY_GRAPH,
		MONTHLY_GRAPH,
		CUSTOM_GRAPH;
	}

}
