/*
 * Facets for Int32; the behaviour is inherited from WmPropertyFacetsCommon.
 */
package com.zallador.is.odata.elements;

public class WmPropertyFacetsForInt32Type extends WmPropertyFacetsCommon
{
	private static final String TYPE = "Int32";
	public WmPropertyFacetsForInt32Type() 
	{
		super();
		currentType=TYPE;
	}
}
