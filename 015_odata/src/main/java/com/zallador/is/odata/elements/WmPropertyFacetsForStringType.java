/*
 * Holds the facets for a String property: Nullable, DefaultValue, Unicode, FixedLength, MaxLength
 * and Collation. The constructor sets defaults: nullable, Unicode, not fixed length, maxLength
 * "Max", and no default value or collation. setIData can load all of them from an IData map. Each
 * setter returns this object so calls can be chained, and the inherited currentType is set to
 * "String".
 */
package com.zallador.is.odata.elements;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WmPropertyFacetsForStringType extends WmPropertyFacets
{
	/**
	 * Built once by the helper below when the class loads. The final reference means the set
	 * itself is never swapped.
	 */
	private static final Set<String> supportedFacets = initializeSupportedFacets();
	private static final String TYPE = "String";
	//valid facets for type string
	private static Set<String> initializeSupportedFacets() 
	{
		Set<String> sf = new HashSet<String>();
		sf.add("Nullable");
		sf.add("DefaultValue");
		sf.add("Unicode");
		sf.add("FixedLength");
		sf.add("MaxLength");
		sf.add("Collation");
	    return sf;
	}

	public static Set<String> getSupportedFacets() 
	{
		// Callers get a read-only view. Adding to it throws UnsupportedOperationException, and the
		// shared set cannot be changed from outside.
		return Collections.unmodifiableSet(supportedFacets);
	}
	public WmPropertyFacetsForStringType() 
	{
		currentType=TYPE;
		nullable = true;
		defaultValue=null;
		unicode = true;
		fixedLength = false;
		// MaxLength is kept as a String so it can hold the word "Max" as well as a number written
		// as text.
		maxLength = "Max";
		collation = null;
	}
	@Override
	public void setIData(IData iData) 
	{
		// Every key is read unconditionally, so a non-null iData replaces all defaults, including
		// unicode true and maxLength "Max", with whatever the map holds; a missing Nullable stays true.
		if(iData!=null)
		{
			IDataCursor cursor = iData.getCursor();
			try
			{
				nullable = IDataUtil.getBoolean(cursor,ODataKeys.PROPERTYFACETS.NULLABLE.toString(), true);
				defaultValue = IDataUtil.getString(cursor,ODataKeys.PROPERTYFACETS.DEFAULT.toString());
				maxLength = IDataUtil.getString(cursor,ODataKeys.PROPERTYFACETS.MAXLENGTH.toString());
				// FixedLength and Unicode use getBoolean with no default argument, unlike Nullable
				// above.
				fixedLength = IDataUtil.getBoolean(cursor,ODataKeys.PROPERTYFACETS.FIXEDLENGTH.toString());
				unicode = IDataUtil.getBoolean(cursor,ODataKeys.PROPERTYFACETS.UNICODE.toString());
				collation = IDataUtil.getString(cursor,ODataKeys.PROPERTYFACETS.COLLATION.toString());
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
		// Uses the private set directly. The lookup is case-sensitive, so "MaxLength" is true and
		// "maxlength" is false.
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
	public String getMaxLength() 
	{
			return maxLength;
	}
	@Override
	public WmPropertyFacets setMaxLength(String max)
	{
		// Takes the value as given, with no check that it is "Max" or numeric.
		maxLength = max;
		return this;
	}
	@Override
	public boolean isFixedLength() 
	{
		return fixedLength;
	}
	@Override
	public WmPropertyFacets setFixedLength(boolean fixed)
	{
		fixedLength = fixed;
		return this;
	}
	@Override
	public boolean isUnicode() 
	{
		return unicode;
	}
	@Override
	public WmPropertyFacets setUnicode(boolean unicode) 
	{
		this.unicode = unicode;
		return this;
	}
	@Override
	public String getCollation()
	{
		return collation;
	}
	@Override
	public WmPropertyFacets setCollation(String collation) 
	{
		this.collation = collation;
		return this;
	}
}
