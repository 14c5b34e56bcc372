/*
 * Converts a string to a typed value by EDM simple type name. The name picks, by its position, a
 * converter class from two parallel arrays; the class is created by reflection and its transform
 * result is returned.
 */
package com.zallador.is.odata2.datatype;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;

public class ODataTypeTransformation {
	/**
	 * Must stay the same length as _classNames and aligned with it index by index, for example
	 * "Int32" sits at index 10, matching WmEdmInt32.
	 */
	private static String _typeNames[] = { "Null", "Binary", "Boolean", "Byte", "DateTime", "Decimal", "Double",
			"Single", "Guid", "Int16", "Int32", "Int64", "SByte", "String", "Time", "DateTimeOffset" };

	private static String _classNames[] = { "com.zallador.is.odata2.datatype.WmEdmNull",
			"com.zallador.is.odata2.datatype.WmEdmBinary", "com.zallador.is.odata2.datatype.WmEdmBoolean",
			"com.zallador.is.odata2.datatype.WmEdmByte", "com.zallador.is.odata2.datatype.WmEdmDateTime",
			"com.zallador.is.odata2.datatype.WmEdmDecimal", "com.zallador.is.odata2.datatype.WmEdmDouble",
			"com.zallador.is.odata2.datatype.WmEdmSingle", "com.zallador.is.odata2.datatype.WmEdmGuid",
			"com.zallador.is.odata2.datatype.WmEdmInt16", "com.zallador.is.odata2.datatype.WmEdmInt32",
			"com.zallador.is.odata2.datatype.WmEdmInt64", "com.zallador.is.odata2.datatype.WmEdmSByte",
			"com.zallador.is.odata2.datatype.WmEdmString", "com.zallador.is.odata2.datatype.WmEdmTime",
			"com.zallador.is.odata2.datatype.WmEdmDateTimeOffset" };

	/**
	 * Matching is exact and case-sensitive. If the loop runs to the end without a match, i equals
	 * size and the exception is thrown.
	 */
	public static Object create(final String type, final String value) throws Exception {
		EdmDataTypes ret;
		int i;
		int size = _typeNames.length;
		/** calculate valid type **/
		for (i = 0; i < size && !type.equals(_typeNames[i]); i++)
			;

		/** throw error Exception indicate Unknow Type **/
		if (i == size) {
			throw new Exception("Unknown Type" + type);
		}
		try {
			// A new converter instance is created on every call. Only ClassNotFoundException is
			// logged and wrapped here; other reflection exceptions pass to the caller unlogged.
			ret = (EdmDataTypes) Class.forName(_classNames[i]).getConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			ODataLogger.logError(ODataMsgBundle.ODATA_TRANFORMER_INIT_ERROR, e);
			throw new Exception(e.toString(), e);
		}

		// Logs the chosen converter class and the raw value before conversion.
		ODataLogger.logDebug(ODataMsgBundle.ODATA_TRANFORMER_FOR_VALUE, new Object[] { ret.getClass().getName(), value });

		return ret.transform(value);
	}

}
