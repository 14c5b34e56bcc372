/*
 * Facets for Int64; the behaviour is inherited from WmPropertyFacetsCommon.
 */
package com.zallador.is.odata.elements;

public class WmPropertyFacetsForInt64Type extends WmPropertyFacetsCommon
{
	private static final String TYPE = "Int64";
	
	public WmPropertyFacetsForInt64Type() 
	{
		super();
		currentType=TYPE;
	}
}
