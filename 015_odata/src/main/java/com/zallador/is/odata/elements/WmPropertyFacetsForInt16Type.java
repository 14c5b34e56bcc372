/*
 * Facets for Int16; the behaviour is inherited from WmPropertyFacetsCommon.
 */
package com.zallador.is.odata.elements;

public class WmPropertyFacetsForInt16Type extends WmPropertyFacetsCommon
{
	private static final String TYPE = "Int16";
	public WmPropertyFacetsForInt16Type() 
	{
		super();
		currentType=TYPE;
	}
}
