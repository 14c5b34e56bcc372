/*
 * Models the fixed set of primitive types as instances whose name is set once by the constructor
 * and never changed afterwards: sixteen shared constants, plus valueOf for building one from a
 * type name with or without an "Edm." marker. Equality and hashing rest only on the name string,
 * so a freshly parsed instance equals the matching constant and duplicates collapse in sets such
 * as the one getV2Types builds. The name then drives two lookups: getSupportedFacets picks a set
 * of facet names, and createPropertyFacets builds a new facets object for a property of that type.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.OperationNotPermittedException;
import com.zallador.is.odata.ValidationException;
import com.zallador.is.odata.elements.Type;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.elements.WmPrimitiveType;
import com.zallador.is.odata.elements.WmPropertyFacets;
import com.zallador.is.odata.elements.WmPropertyFacetsForBinaryType;
import com.zallador.is.odata.elements.WmPropertyFacetsForBooleanType;
import com.zallador.is.odata.elements.WmPropertyFacetsForByteType;
import com.zallador.is.odata.elements.WmPropertyFacetsForDateTimeOffsetType;
import com.zallador.is.odata.elements.WmPropertyFacetsForDateTimeType;
import com.zallador.is.odata.elements.WmPropertyFacetsForDecimalType;
import com.zallador.is.odata.elements.WmPropertyFacetsForDoubleType;
import com.zallador.is.odata.elements.WmPropertyFacetsForGuidType;
import com.zallador.is.odata.elements.WmPropertyFacetsForInt16Type;
import com.zallador.is.odata.elements.WmPropertyFacetsForInt32Type;
import com.zallador.is.odata.elements.WmPropertyFacetsForInt64Type;
import com.zallador.is.odata.elements.WmPropertyFacetsForNullType;
import com.zallador.is.odata.elements.WmPropertyFacetsForSByteType;
import com.zallador.is.odata.elements.WmPropertyFacetsForSingleType;
import com.zallador.is.odata.elements.WmPropertyFacetsForStringType;
import com.zallador.is.odata.elements.WmPropertyFacetsForTimeType;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Each constant below comes from the protected constructor; because equality is by name, any
 * instance can be checked against them with equals, while == holds only for the shared objects
 * themselves.
 */
public class WmPrimitiveTypeV2 extends WmPrimitiveType {

	/** The Constant NULL. */
	public static final WmPrimitiveType NULL = new WmPrimitiveTypeV2("Null"); //$NON-NLS-1$

	/** The Constant BINARY. */
	public static final WmPrimitiveType BINARY = new WmPrimitiveTypeV2("Binary"); //$NON-NLS-1$

	/** The Constant BOOLEAN. */
	public static final WmPrimitiveType BOOLEAN = new WmPrimitiveTypeV2("Boolean"); //$NON-NLS-1$

	/** The Constant DATETIME. */
	public static final WmPrimitiveType DATETIME = new WmPrimitiveTypeV2("DateTime"); //$NON-NLS-1$

	/** The Constant DECIMAL. */
	public static final WmPrimitiveType DECIMAL = new WmPrimitiveTypeV2("Decimal"); //$NON-NLS-1$

	/** The Constant DOUBLE. */
	public static final WmPrimitiveType DOUBLE = new WmPrimitiveTypeV2("Double"); //$NON-NLS-1$

	/** The Constant SINGLE. */
	public static final WmPrimitiveType SINGLE = new WmPrimitiveTypeV2("Single"); //$NON-NLS-1$

	/** The Constant GUID. */
	public static final WmPrimitiveType GUID = new WmPrimitiveTypeV2("Guid"); //$NON-NLS-1$

	/** The Constant INT16. */
	public static final WmPrimitiveType INT16 = new WmPrimitiveTypeV2("Int16"); //$NON-NLS-1$

	/** The Constant INT32. */
	public static final WmPrimitiveType INT32 = new WmPrimitiveTypeV2("Int32"); //$NON-NLS-1$

	/** The Constant INT64. */
	public static final WmPrimitiveType INT64 = new WmPrimitiveTypeV2("Int64"); //$NON-NLS-1$

	/** The Constant BYTE. */
	public static final WmPrimitiveType BYTE = new WmPrimitiveTypeV2("Byte"); //$NON-NLS-1$

	/** The Constant SBYTE. */
	public static final WmPrimitiveType SBYTE = new WmPrimitiveTypeV2("SByte"); //$NON-NLS-1$

	/** The Constant STRING. */
	public static final WmPrimitiveType STRING = new WmPrimitiveTypeV2("String"); //$NON-NLS-1$

	/** The Constant TIME. */
	public static final WmPrimitiveType TIME = new WmPrimitiveTypeV2("Time"); //$NON-NLS-1$

	/** The Constant DATETIMEOFFSET. */
	public static final WmPrimitiveType DATETIMEOFFSET = new WmPrimitiveTypeV2("DateTimeOffset"); //$NON-NLS-1$

	/** The name. */
	private String typeName;

	/**
	 * The name is stored exactly as given, including null; equals and hashCode still handle a null
	 * name, treating it as a value of its own.
	 */
	protected WmPrimitiveTypeV2(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public String getName() {
		return typeName;
	}

	/**
	 * Leaves the name unchanged and throws nothing, so the value fixed at construction stays in
	 * force and hash-based sets keyed on it keep working.
	 */
	@Override
	public void setName(String name) throws OperationNotPermittedException {
		// not allowed
	}

	/**
	 * Accepts every instance without checks, so even a name built by valueOf that matches none of
	 * the constants passes.
	 */
	@Override
	public void validate(WmODataSchema schema) throws ValidationException {
		// only primitive types that defined by the OData protocol is allowed
	}

	/**
	 * Value of.
	 *
	 * @param typeName
	 *            the type name
	 * @return the wm primitive type
	 */
	@SuppressWarnings("static-method")
	public final static WmPrimitiveType valueOf(String typeName) {
		// Keeps only the text after the first "Edm.": "Edm.Int32" gives index 0 and name "Int32",
		// and any text before the marker is dropped as well. A name without the marker is used
		// unchanged. Each call returns a new object rather than a constant, but it equals the
		// matching constant by name. A null argument fails here with NullPointerException.
		int indexEDM = typeName.indexOf("Edm.");
		if (indexEDM != -1) {
			return new WmPrimitiveTypeV2(typeName.substring(indexEDM + "Edm.".length()));
		}
		return new WmPrimitiveTypeV2(typeName);
	}

	/**
	 * Gets the v 2 types.
	 *
	 * @return the v 2 types
	 */
	public final static Collection<WmPrimitiveType> getV2Types() {
		// preserver the order
		Collection<WmPrimitiveType> types = new LinkedHashSet<WmPrimitiveType>();
		// LinkedHashSet keeps this insertion order when iterating; each call builds a new set, so
		// changes a caller makes to it do not reach later calls.
		types.add(NULL);
		types.add(BINARY);
		types.add(BOOLEAN);
		types.add(DATETIME);
		types.add(DECIMAL);
		types.add(DOUBLE);
		types.add(SINGLE);
		types.add(GUID);
		types.add(INT16);
		types.add(INT32);
		types.add(INT64);
		types.add(BYTE);
		types.add(SBYTE);
		types.add(STRING);
		types.add(TIME);
		types.add(DATETIMEOFFSET);

		return types;
	}

	@Override
	public boolean equals(Object o) {

		if (this == o)
			return true;

		// Comparing classes exactly means an instance of a subclass never equals one of this
		// class, even when the names match.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		WmPrimitiveTypeV2 typeV2 = (WmPrimitiveTypeV2) o;

		// Null-safe name comparison: two null names count as equal, and a null name never equals a
		// non-null one.
		if (typeName != null ? !typeName.equals(typeV2.typeName) : typeV2.typeName != null) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return typeName;
	}

	@Override
	public int hashCode() {
		// Hashes the name alone, in step with equals, so equal instances share a hash; a null name
		// hashes to 0.
		return typeName != null ? typeName.hashCode() : 0;
	}

	@Override
	public Collection<String> getSupportedFacets() {
		Set<String> supportedFacets = null;
		// Matches exact, case-sensitive names; any other name, including null or a lowercase form,
		// leaves the result null rather than an empty set.
		if ("Null".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForNullType.getSupportedFacets();
		} else if ("Binary".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForBinaryType.getSupportedFacets();
		} else if ("Boolean".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForBooleanType.getSupportedFacets();
		} else if ("DateTime".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForDateTimeType.getSupportedFacets();
		} else if ("Decimal".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForDecimalType.getSupportedFacets();
		} else if ("Double".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForDoubleType.getSupportedFacets();
		} else if ("Single".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForSingleType.getSupportedFacets();
		} else if ("Guid".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForGuidType.getSupportedFacets();
		} else if ("Int16".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForInt16Type.getSupportedFacets();
		} else if ("Int32".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForInt32Type.getSupportedFacets();
		} else if ("Int64".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForInt64Type.getSupportedFacets();
		} else if ("Byte".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForByteType.getSupportedFacets();
		} else if ("SByte".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForSByteType.getSupportedFacets();
		} else if ("String".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForStringType.getSupportedFacets();
		} else if ("Time".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForTimeType.getSupportedFacets();
		} else if ("DateTimeOffset".equals(typeName)) {
			supportedFacets = WmPropertyFacetsForDateTimeOffsetType.getSupportedFacets();
		}

		return supportedFacets;

	}

	@Override
	public WmPropertyFacets createPropertyFacets(Type type) {
		// Chooses by the argument, not by this instance, comparing it against each constant with
		// the argument's own equals. For a WmPrimitiveTypeV2 named "Int32" the INT32 branch
		// returns a new Int32 facets object; a name outside the sixteen falls through to null.
		// Each call creates a new object, so two properties never share facets from here.
		if (type.equals(STRING)) {
			return new WmPropertyFacetsForStringType();
		} else if (type.equals(NULL)) {
			return new WmPropertyFacetsForNullType();
		} else if (type.equals(BINARY)) {
			return new WmPropertyFacetsForBinaryType();
		} else if (type.equals(BOOLEAN)) {
			return new WmPropertyFacetsForBooleanType();
		} else if (type.equals(BYTE)) {
			return new WmPropertyFacetsForByteType();
		} else if (type.equals(SBYTE)) {
			return new WmPropertyFacetsForSByteType();
		} else if (type.equals(DATETIME)) {
			return new WmPropertyFacetsForDateTimeType();
		} else if (type.equals(TIME)) {
			return new WmPropertyFacetsForTimeType();
		} else if (type.equals(DATETIMEOFFSET)) {
			return new WmPropertyFacetsForDateTimeOffsetType();
		} else if (type.equals(DOUBLE)) {
			return new WmPropertyFacetsForDoubleType();
		} else if (type.equals(DECIMAL)) {
			return new WmPropertyFacetsForDecimalType();
		} else if (type.equals(INT16)) {
			return new WmPropertyFacetsForInt16Type();
		} else if (type.equals(INT32)) {
			return new WmPropertyFacetsForInt32Type();
		} else if (type.equals(INT64)) {
			return new WmPropertyFacetsForInt64Type();
		} else if (type.equals(SINGLE)) {
			return new WmPropertyFacetsForSingleType();
		} else if (type.equals(GUID)) {
			return new WmPropertyFacetsForGuidType();
		} else {
			return null;
		}
	}
}
