/*
 * Facets for SByte; the behaviour is inherited from WmPropertyFacetsCommon.
 */
package com.zallador.is.odata.elements;

public class WmPropertyFacetsForSByteType extends WmPropertyFacetsCommon
{
	private static final String TYPE = "SByte";
	public WmPropertyFacetsForSByteType() 
	{
		super();
		currentType=TYPE;
	}
}
