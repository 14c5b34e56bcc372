package com.zallador.is.odata.elements;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Facets of the types that support only Nullable and DefaultValue (the numeric types, Boolean,
 * Byte and Guid). By default nullable, with no default value.
 */
public class WmPropertyFacetsCommon extends WmPropertyFacets
{
	private static final Set<String> supportedFacets = new HashSet<String>();
	static
	{
		supportedFacets.add("Nullable");
		supportedFacets.add("DefaultValue");
	}
	public static Set<String> getSupportedFacets()
	{
		return Collections.unmodifiableSet(supportedFacets);
	}
	protected WmPropertyFacetsCommon()
	{
		nullable = true;
		defaultValue = null;
	}
	@Override
	public void setIData(IData iData)
	{
		if(iData!=null)
		{
			IDataCursor cursor = iData.getCursor();
			try
			{
				nullable = IDataUtil.getBoolean(cursor, ODataKeys.PROPERTYFACETS.NULLABLE.toString(), true);
				defaultValue = IDataUtil.getString(cursor, ODataKeys.PROPERTYFACETS.DEFAULT.toString());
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
}
