/*
 * Common Nullable and DefaultValue facets, with the current type set to Byte.
 */
package com.zallador.is.odata.elements;

public class WmPropertyFacetsForByteType extends WmPropertyFacetsCommon
{
	private static final String TYPE = "Byte";
	public WmPropertyFacetsForByteType()
	{
		super();
		currentType=TYPE;
	}
}
