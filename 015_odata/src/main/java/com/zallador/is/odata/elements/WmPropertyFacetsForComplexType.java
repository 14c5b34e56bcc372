/*
 * Holds facets for a Complex-typed property, where Nullable is the only facet it recognizes. The
 * constructor starts nullable at false, and setIData can replace it from an IData map. The
 * supported-facet set is static, so every instance shares it.
 */
package com.zallador.is.odata.elements;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.HashSet;
import java.util.Set;

public class WmPropertyFacetsForComplexType extends WmPropertyFacets
{
	private static Set<String> supportedFacets= new HashSet<String>();
	private static final String TYPE = "Complex";
	//valid facets for type complex
	static
	{
		supportedFacets.add("Nullable");
	}
	public static Set<String> getSupportedFacets() 
	{
		return supportedFacets;
	}
	public WmPropertyFacetsForComplexType() 
	{
		currentType = TYPE;
		nullable = false;
	}
	@Override
	public void setIData(IData iData) 
	{
		if(iData!=null)
		{
			IDataCursor cursor = iData.getCursor();
			try
			{
				nullable = IDataUtil.getBoolean(cursor,ODataKeys.PROPERTYFACETS.NULLABLE.toString());
			}
			finally
			{
				cursor.destroy();
			}
		}
	}
	@Override
	public boolean isFacetSupported(String facet) 
	{
		// The match is exact and case-sensitive: "Nullable" returns true, while "nullable" or
		// "DefaultValue" return false.
		return supportedFacets.contains(facet);
	}
	@Override
	public boolean isNullable() 
	{
		return nullable;
	}
	@Override
	public WmPropertyFacets setNullable(boolean nullable) 
	{
		this.nullable = nullable;
		return this;
	}
}
