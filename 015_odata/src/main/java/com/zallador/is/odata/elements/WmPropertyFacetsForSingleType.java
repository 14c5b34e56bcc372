/*
 * Facets for Single; the behaviour is inherited from WmPropertyFacetsCommon.
 */
package com.zallador.is.odata.elements;

public class WmPropertyFacetsForSingleType extends WmPropertyFacetsCommon
{
	private static final String TYPE = "Single";
	public WmPropertyFacetsForSingleType() 
	{
		super();
		currentType=TYPE;
	}
}
