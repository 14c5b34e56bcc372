/*
 * Facets for DateTimeOffset; all facet handling comes from WmPropertyFacetsForDateTimeCommon.
 */
package com.zallador.is.odata.elements;

public class WmPropertyFacetsForDateTimeOffsetType extends WmPropertyFacetsForDateTimeCommon
{
	private static final String TYPE = "DateTimeOffset";
	public WmPropertyFacetsForDateTimeOffsetType()
	{
		currentType=TYPE;
	}
}
