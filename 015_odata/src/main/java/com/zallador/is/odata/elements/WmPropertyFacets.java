/*
 * Base of the per-type facet holders. Subclasses set defaults in their constructors, load values
 * in setIData and say through isFacetSupported which facets count. getIData writes only the
 * supported facets into a new IData, so a setIData followed by getIData keeps just those. Setters
 * return this so calls can be chained.
 */
package com.zallador.is.odata.elements;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * The facets of a property, such as Nullable or MaxLength. Each type has its subclass, which says
 * which facets it supports and reads them from IData; getIData writes the supported ones back
 * under the same keys.
 */
public abstract class WmPropertyFacets {

	public enum WmConcurrencyMode {
		FIXED, NONE
	}

	/**
	 * Each subclass constructor sets this to its type name, such as "Binary".
	 */
	protected String currentType;
	protected boolean nullable;
	protected String defaultValue;
	protected boolean unicode;
	protected boolean fixedLength;
	/**
	 * A string rather than a number, so it can hold "Max", the Binary default.
	 */
	protected String maxLength;
	protected String collation;
	/**
	 * Precision and scale are Integer, so null can mean unset; getIData leaves a null one out.
	 */
	protected Integer precision;
	protected Integer scale;
	/**
	 * No setter here, and getIData never writes it.
	 */
	protected WmConcurrencyMode concurrencyMode;

	public abstract void setIData(IData iData);

	public abstract boolean isFacetSupported(String facet);

	/**
	 * Boolean facets are written whenever they are supported, and value facets only when they are
	 * also non-null. For example, the common facets with nullable true and no default give an
	 * IData with just the Nullable key, set to true.
	 */
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		// The facet names checked here are literal strings that must match the entries in each
		// subclass's supported set, while the keys written come from ODataKeys.
		if (isFacetSupported("Nullable")) {
			IDataUtil.put(cursor, ODataKeys.PROPERTYFACETS.NULLABLE.toString(), isNullable());
		}
		if (isFacetSupported("DefaultValue") && getDefaultValue() != null) {
			IDataUtil.put(cursor, ODataKeys.PROPERTYFACETS.DEFAULT.toString(), getDefaultValue());
		}
		if (isFacetSupported("MaxLength") && getMaxLength() != null) {
			IDataUtil.put(cursor, ODataKeys.PROPERTYFACETS.MAXLENGTH.toString(), getMaxLength());
		}
		if (isFacetSupported("FixedLength")) {
			IDataUtil.put(cursor, ODataKeys.PROPERTYFACETS.FIXEDLENGTH.toString(), isFixedLength());
		}
		if (isFacetSupported("Unicode")) {
			IDataUtil.put(cursor, ODataKeys.PROPERTYFACETS.UNICODE.toString(), isUnicode());
		}
		if (isFacetSupported("Collation") && getCollation() != null) {
			IDataUtil.put(cursor, ODataKeys.PROPERTYFACETS.COLLATION.toString(), getCollation());
		}
		if (isFacetSupported("Precision") && getPrecision() != null) {
			IDataUtil.put(cursor, ODataKeys.PROPERTYFACETS.PRECISION.toString(), getPrecision());
		}
		if (isFacetSupported("Scale") && getScale() != null) {
			IDataUtil.put(cursor, ODataKeys.PROPERTYFACETS.SCALE.toString(), getScale());
		}
		// The cursor is released before the IData is returned, and the IData keeps the values put
		// through it.
		cursor.destroy();
		return data;
	}

	public boolean isNullable() {
		return nullable;
	}

	public WmPropertyFacets setNullable(boolean nullable) {
		this.nullable = nullable;
		return this;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public WmPropertyFacets setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	public String getMaxLength() {
		return maxLength;
	}

	public WmPropertyFacets setMaxLength(String maxLength) {
		this.maxLength = maxLength;
		return this;
	}

	public boolean isFixedLength() {
		return fixedLength;
	}

	public WmPropertyFacets setFixedLength(boolean fixedLength) {
		this.fixedLength = fixedLength;
		return this;
	}

	public boolean isUnicode() {
		return unicode;
	}

	public WmPropertyFacets setUnicode(boolean unicode) {
		this.unicode = unicode;
		return this;
	}

	public String getCollation() {
		return collation;
	}

	public WmPropertyFacets setCollation(String collation) {
		this.collation = collation;
		return this;
	}

	public Integer getPrecision() {
		return precision;
	}

	public WmPropertyFacets setPrecision(Integer precision) {
		this.precision = precision;
		return this;
	}

	public Integer getScale() {
		return scale;
	}

	public WmPropertyFacets setScale(Integer scale) {
		this.scale = scale;
		return this;
	}

	public WmConcurrencyMode getConcurrencyMode() {
		return concurrencyMode;
	}
}
