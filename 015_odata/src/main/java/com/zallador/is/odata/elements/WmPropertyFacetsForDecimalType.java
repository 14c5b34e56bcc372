/*
 * Holds the Nullable, DefaultValue, Precision and Scale facets for a Decimal property. The
 * constructor sets defaults: nullable true, no default value, no precision, and scale 0. setIData
 * overwrites all four from an IData map, and the chaining setters each change one value and return
 * this object.
 */
package com.zallador.is.odata.elements;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.HashSet;
import java.util.Set;

public class WmPropertyFacetsForDecimalType extends WmPropertyFacets
{
	/**
	 * One static set shared by every instance; getSupportedFacets hands out this same set.
	 */
	private static Set<String> supportedFacets= new HashSet<String>();
	private static final String TYPE = "Decimal";
	//valid facets for a decimal type
	static
	{
		supportedFacets.add("Nullable");
		supportedFacets.add("DefaultValue");
		supportedFacets.add("Precision");
		supportedFacets.add("Scale");
	}
	public static Set<String> getSupportedFacets() 
	{
		return supportedFacets;
	}
	public WmPropertyFacetsForDecimalType() 
	{
		currentType=TYPE;
		nullable = true;
		defaultValue = null;
		precision = null;
		// Scale starts at 0, while precision starts unset as null.
		scale = 0;
	}
	@Override
	public void setIData(IData iData) 
	{
		if(iData!=null)
		{
			IDataCursor cursor = iData.getCursor();
			try
			{
				// A missing Nullable key leaves nullable true through the default argument.
				nullable = IDataUtil.getBoolean(cursor,ODataKeys.PROPERTYFACETS.NULLABLE.toString(), true);
				defaultValue = IDataUtil.getString(cursor,ODataKeys.PROPERTYFACETS.DEFAULT.toString());
				precision = (Integer) IDataUtil.get(cursor,ODataKeys.PROPERTYFACETS.PRECISION.toString());
				// Unlike the constructor's 0, a map with no Scale key sets scale to null.
				// Precision and Scale values must be Integer objects, or the casts throw.
				scale = (Integer) IDataUtil.get(cursor,ODataKeys.PROPERTYFACETS.SCALE.toString());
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
		// Case-sensitive: "Scale" is supported, "scale" is not.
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
	@Override
	public Integer getScale() 
	{
		return scale;
	}
	@Override
	public WmPropertyFacets setScale(Integer scale)
	{
		this.scale = scale;
		return this;
	}
}
