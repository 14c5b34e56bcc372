package com.zallador.is.odata.elements;

public class WmPropertyFacetsForTimeType extends WmPropertyFacetsForDateTimeCommon
{
	private static final String TYPE = "Time";
	public WmPropertyFacetsForTimeType()
	{
		// Runs after the common constructor has set the shared facet defaults.
		currentType=TYPE;
	}
}
