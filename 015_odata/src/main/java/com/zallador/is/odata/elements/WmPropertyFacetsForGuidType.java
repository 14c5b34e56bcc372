/*
 * Facets for Guid; the behaviour is inherited from WmPropertyFacetsCommon.
 */
package com.zallador.is.odata.elements;

public class WmPropertyFacetsForGuidType extends WmPropertyFacetsCommon
{
	private static final String TYPE = "Guid";
	public WmPropertyFacetsForGuidType() 
	{
		super();
		currentType=TYPE;
	}
}
