/*
 * Holds facets for the Null type, where Nullable is the only facet it recognizes. nullable starts
 * false, and setIData or setNullable can change it. The static supported-facet set is shared by
 * all instances and returned as is by getSupportedFacets.
 */
package com.zallador.is.odata.elements;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.HashSet;
import java.util.Set;

public class WmPropertyFacetsForNullType extends WmPropertyFacets
{
	private static Set<String> supportedFacets= new HashSet<String>();
	private static final String TYPE = "Null";
	//valid facets for a null type
	static
	{
		supportedFacets.add("Nullable");
	}
	public static Set<String> getSupportedFacets() 
	{
		return supportedFacets;
	}
	public WmPropertyFacetsForNullType() 
	{
		currentType=TYPE;
		// Starts false, unlike the String, Decimal and date/time facet classes, which start true.
		nullable = false;
	}
	@Override
	public void setIData(IData iData) 
	{
		// A null iData keeps the current nullable value.
		if(iData!=null)
		{
			IDataCursor cursor = iData.getCursor();
			try
			{
				// This call passes no default argument, unlike the date/time and Decimal classes.
				nullable = IDataUtil.getBoolean(cursor, ODataKeys.PROPERTYFACETS.NULLABLE.toString());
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
		// Exact, case-sensitive lookup: only "Nullable" returns true.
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
