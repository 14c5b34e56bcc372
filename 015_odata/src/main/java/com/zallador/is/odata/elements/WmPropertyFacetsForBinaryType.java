/*
 * Binary facets, which start nullable, of length "Max" and not fixed. setIData replaces all four
 * supported values from the IData it is given.
 */
package com.zallador.is.odata.elements;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Binary facets are Nullable, DefaultValue, MaxLength and FixedLength. By default nullable, of
 * length "Max" and not fixed.
 */
public class WmPropertyFacetsForBinaryType extends WmPropertyFacets
{
	private static final Set<String> supportedFacets = new HashSet<String>();
	private static final String TYPE = "Binary";
	static
	{
		supportedFacets.add("Nullable");
		supportedFacets.add("DefaultValue");
		supportedFacets.add("MaxLength");
		supportedFacets.add("FixedLength");
	}
	public static Set<String> getSupportedFacets()
	{
		return Collections.unmodifiableSet(supportedFacets);
	}
	public WmPropertyFacetsForBinaryType()
	{
		currentType = TYPE;
		nullable = true;
		defaultValue = null;
		maxLength = "Max";
		fixedLength = false;
	}
	@Override
	public void setIData(IData iData)
	{
		// A null IData leaves the current values, defaults included, as they are.
		if(iData!=null)
		{
			IDataCursor cursor = iData.getCursor();
			try
			{
				// A missing Nullable key reads as true.
				nullable = IDataUtil.getBoolean(cursor, ODataKeys.PROPERTYFACETS.NULLABLE.toString(), true);
				defaultValue = IDataUtil.getString(cursor, ODataKeys.PROPERTYFACETS.DEFAULT.toString());
				String max = IDataUtil.getString(cursor, ODataKeys.PROPERTYFACETS.MAXLENGTH.toString());
				// A missing MaxLength goes back to "Max" rather than keeping the previous value.
				maxLength = max != null ? max : "Max";
				fixedLength = IDataUtil.getBoolean(cursor, ODataKeys.PROPERTYFACETS.FIXEDLENGTH.toString());
			}
			finally
			{
				// In finally, so the cursor is released even when a read throws.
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
