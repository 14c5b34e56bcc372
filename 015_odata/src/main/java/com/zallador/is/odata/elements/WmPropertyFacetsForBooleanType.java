/*
 * Common Nullable and DefaultValue facets, with the current type set to Boolean.
 */
package com.zallador.is.odata.elements;

public class WmPropertyFacetsForBooleanType extends WmPropertyFacetsCommon
{
	private static final String TYPE = "Boolean";
	public WmPropertyFacetsForBooleanType()
	{
		super();
		currentType=TYPE;
	}
}
