/*
 * Facets for Double; the behaviour is inherited from WmPropertyFacetsCommon.
 */
package com.zallador.is.odata.elements;

public class WmPropertyFacetsForDoubleType extends WmPropertyFacetsCommon
{
	private static final String TYPE = "Double";
	public WmPropertyFacetsForDoubleType() 
	{
		super();
		currentType=TYPE;
	}
}
