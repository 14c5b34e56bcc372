/*
 * Facets for DateTime; all facet handling comes from WmPropertyFacetsForDateTimeCommon.
 */
package com.zallador.is.odata.elements;

public class WmPropertyFacetsForDateTimeType extends WmPropertyFacetsForDateTimeCommon
{
	private static final String TYPE = "DateTime";
	public WmPropertyFacetsForDateTimeType()
	{
		currentType=TYPE;
	}
}
