/*
 * Holds the Nullable, DefaultValue and Precision facets shared by the DateTime, DateTimeOffset and
 * Time facet classes. Those subclasses only set the type name. The values start as defaults in the
 * constructor, and setIData or the chaining setters can replace them.
 */
package com.zallador.is.odata.elements;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.HashSet;
import java.util.Set;

public class WmPropertyFacetsForDateTimeCommon extends WmPropertyFacets
{
	private static Set<String> supportedFacets= new HashSet<String>();
	/**
	 * Filled once when the class loads, and shared by all three subclasses.
	 */
	static
	{
		supportedFacets.add("Nullable");
		supportedFacets.add("DefaultValue");
		supportedFacets.add("Precision");
	}
	public static Set<String> getSupportedFacets() 
	{
		return supportedFacets;
	}
	//these facets are common to datetime, datetimeoffset and time
	protected WmPropertyFacetsForDateTimeCommon() 
	{
		nullable=true;
		defaultValue=null;
		precision = null;
	}
	@Override
	public void setIData(IData iData) 
	{
		if(iData!=null)
		{
			IDataCursor cursor = iData.getCursor();
			try
			{
				// The default argument keeps nullable true when the map has no Nullable key.
				nullable = IDataUtil.getBoolean(cursor, ODataKeys.PROPERTYFACETS.NULLABLE.toString(), true);
				defaultValue = IDataUtil.getString(cursor, ODataKeys.PROPERTYFACETS.DEFAULT.toString());
				// A missing Precision key sets precision to null. A value that is present must be
				// an Integer object for the cast to succeed.
				precision = (Integer)IDataUtil.get(cursor, ODataKeys.PROPERTYFACETS.PRECISION.toString());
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
	@Override
	public String getDefaultValue() 
	{
		return defaultValue;
	}
	@Override
	public WmPropertyFacets setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
		return this;
	}
	
	@Override
	public Integer getPrecision() 
	{
		return precision;
	}
	@Override
	public WmPropertyFacets setPrecision(Integer precision)
	{
		this.precision = precision;
		return this;
	}
}
