/*
 * Decodes JSON or XML text into IData, and coerces the values inside an IData so their Java types
 * match the field definitions of an NSRecord. convertTypes walks the record's fields and uses
 * getCursor to find each field's value by name and occurrence. It then either recurses into nested
 * documents and document lists, or hands scalar and one-dimensional values to convertValue, which
 * picks a convertTo* method from the field's type and wrapper codes. Those methods write the new
 * value back through the same cursor, so the IData is changed in place. Values whose runtime type
 * is not an accepted source type are left as they are.
 */
package com.zallador.is.admin.res.monitor;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.WmPathInfo;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.InvalidDatatypeException;
import com.wm.util.coder.XMLCoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

public class IDataHelper {
	/**
	 * Convert the provided UTF-8 JSON string to an IData type.
	 * @param jsonString
	 * @return
	 * @throws InvalidDatatypeException
	 * @throws IOException
	 */
	public static IData fromJson (String jsonString) throws InvalidDatatypeException, IOException {
		// Naming the charset as a string means getBytes can throw UnsupportedEncodingException, an
		// IOException subtype, which the declared IOException covers.
		ByteArrayInputStream is = new ByteArrayInputStream(jsonString.getBytes("UTF-8"));
		IDataJSONCoder jsonCoder = new IDataJSONCoder(); 
		jsonCoder.setEncoding(IDataJSONCoder.JSON_ENCODING.UTF8);
		return jsonCoder.decode(is);
	}

	/**
	 * Returns null, not an empty IData, for a null or empty string, so callers must check the
	 * result.
	 */
	static IData xmlToIData(String xml) throws IOException {
		IData result = null;
		if (xml != null && xml.length() > 0) {
			XMLCoder coder = new XMLCoder();
			result = coder.decodeFromBytes(xml.getBytes("UTF8"));		
		}
		return result;
	}
	
	public static void convertTypes(NSRecord record, IData idata) {
		// Fields are handled one at a time, and a field with no matching entry in idata is
		// skipped. On every branch the cursor is destroyed before any recursion, so no cursor
		// outlives its field.
		NSField[] fields = record.getFields();
		// should not distinguish native VS map VS table/list
		for (int i = 0; i < fields.length; i++) {
			NSField field = fields[i];
			IDataCursor icursor = getCursor(field, idata);
			if (icursor == null) {
				continue;
			}
			Object data = icursor.getValue();
			// Boolean-coded fields, and strings already held in string fields (scalar, list or
			// table), need no change.
			if (isTypeToSkip(field, data)){
				icursor.destroy();
			} else
			if (isDocument(field, data)) {
				icursor.destroy();
				convertTypes((NSRecord)field, (IData)data);					
			} else
			if (isDocumentReference(field, data)) {
				icursor.destroy();
				// A reference field has no fields of its own, so its target record supplies the
				// definitions for the nested IData.
				NSRecord nsrecord = ((NSRecordRef)field).getNSRecord();
				convertTypes(nsrecord, (IData)data);
			} else // Document List or Reference and dimension = 1 
			if (data instanceof IData []) {
				icursor.destroy();
				NSRecord nsrecord = null;
				if (isDocumentList(field)) {
					nsrecord = (NSRecord)field;							
				} else 
				if (isDocumentReferenceList(field)) {
					nsrecord = ((NSRecordRef)field).getNSRecord();					
				}
				if (nsrecord != null) {
					for (IData item: (IData[])data) {
						if (item != null) {
							convertTypes(nsrecord, item);
						}
					}	
				}
			} else {
				// The conversion writes through the cursor, so it has to run before the cursor is
				// destroyed.
				convertValue(field, data, icursor);
				icursor.destroy();
			}
		}
	}
	
	private static void convertValue(NSField field, Object data, IDataCursor cursor) {
		// Dispatches on the type and wrapper code pair read from the field. A pair that matches
		// none of the checks, or a dimension above 1, leaves the value unchanged. The pair tested
		// by isBooleanType never gets here, because isTypeToSkip filters it out first.
		int dim = field.getDimensions();
		int type = field.getType();
		int javaWrapperType = field.getJavaWrapperType();
		
		if (isByteType(type, javaWrapperType)) {
			convertToByte(cursor, data, dim);
		} else
		if (isShortType(type, javaWrapperType)) {
			convertToShort(cursor, data, dim);
		} else
		if (isIntegerType(type, javaWrapperType)) {
			convertToInteger(cursor, data, dim);
		} else
		if (isLongType(type, javaWrapperType)) {
			convertToLong(cursor, data, dim);
		} else
		if (isFloatType(type, javaWrapperType)) {
			convertToFloat(cursor, data, dim);
		} else
		if (isDoubleType(type, javaWrapperType)) {
			convertToDouble(cursor, data, dim);
		} else	
		if (isCharType(type, javaWrapperType)) {
			convertToChar(cursor, data, dim);
		} else	
		if (isDateType(type, javaWrapperType)) {
			convertToDate(cursor, data, dim);
		} 
	}

	
	private static void convertToDate(IDataCursor cursor, Object data, int dim) {
		// Integer or Long values are taken as milliseconds since the epoch, e.g. Long 60000
		// becomes the Date one minute after the epoch. Float and Double values are not converted.
		if (dim == 0) {
			if (isIntOrLong(data)) {
				Date date = new Date(((Number)data).longValue()); 
				cursor.setValue(date);
			}
		} else // only convert from ints or longs
		if (dim == 1 && isIntOrLongArray(data)) {
			cursor.setValue(getDateArray((Number[]) data));
		}
	}

	private static void convertToChar(IDataCursor cursor, Object data, int dim) {
		if (dim == 0) {
			setChar(cursor, data);
		} else 
		if(dim == 1) {
			setCharArray(cursor, data);
		}
	}

	private static void convertToDouble(IDataCursor cursor, Object data, int dim) {
		if (dim == 0) {
			// Accepts any Number, so an Integer 3 becomes Double 3.0. Arrays must have a Number[]
			// runtime type, so an Object[] holding numbers is not converted.
			if (isNumber(data)) {
				cursor.setValue(((Number)data).doubleValue());
			}
		} else
		if(dim == 1 && isNumberArray(data)) {
			cursor.setValue(getDoubleArray((Number[])data));
		}
	}

	private static void convertToFloat(IDataCursor cursor, Object data, int dim) {
		if (dim == 0) {
			if (isNumber(data)) {
				cursor.setValue(((Number)data).floatValue());
			}
		} else
		if(dim == 1 && isNumberArray(data)) {
			cursor.setValue(getFloatArray((Number[])data));
		}
	}

	private static void convertToLong(IDataCursor cursor, Object data, int dim) {
		if (dim == 0) {
			if (isIntOrLong(data)) {
				cursor.setValue(((Number)data).longValue());
			}
		} else
		if(dim == 1 && isIntOrLongArray(data)) {
			cursor.setValue(getLongArray((Number[])data));
		}
	}

	private static void convertToInteger(IDataCursor cursor, Object data, int dim) {
		if (dim == 0) {
			// Narrowing keeps only the low 32 bits: Long 4294967297 becomes Integer 1.
			if (isIntOrLong(data)) {
				cursor.setValue(((Number)data).intValue());
			}
		} else
		if(dim == 1 && isIntOrLongArray(data)) {
			cursor.setValue(getIntegerArray((Number[])data));
		}
	}

	private static void convertToByte(IDataCursor cursor, Object data, int dim) {
		if (dim == 0) {
			// Byte narrowing wraps around: Integer 300 becomes byte 44 (300 - 256).
			if (isIntOrLong(data)) {
				cursor.setValue(((Number)data).byteValue());
			}
		} else
		if(dim == 1 && isIntOrLongArray(data)) {
			cursor.setValue(getByteArray((Number[])data));
		}
	}

	private static void convertToShort(IDataCursor cursor, Object data, int dim) {
		if (dim == 0) {
			// Short narrowing wraps the same way: Integer 70000 becomes 4464 (70000 - 65536).
			if (isIntOrLong(data)) {
				cursor.setValue(((Number)data).shortValue());
			}
		} else
		if(dim == 1 && isIntOrLongArray(data)) {
			cursor.setValue(getShortArray((Number[])data));
		}
	}


	private static void setCharArray(IDataCursor cursor, Object data) {
		// Only a String[], Integer[] or Long[] is converted, giving a Character[] in which null
		// elements stay null.
		if (data instanceof String[]) {
			cursor.setValue(getCharArray((String[])data));
		} else
		if (isIntOrLongArray(data)) {
			cursor.setValue(getCharArray((Number[])data));
		}
	}

	private static void setChar(IDataCursor cursor, Object data) {
		if (data instanceof String) {
			// Takes the first character, so "yes" becomes 'y'. An empty string makes charAt(0)
			// throw StringIndexOutOfBoundsException.
			cursor.setValue(((String)data).charAt(0));
		} else
		if (isIntOrLong(data)) {
			// Numbers are read as character codes, e.g. 65 becomes 'A'.
			cursor.setValue((char)((Number)data).intValue());
		}
	}

	private static Object getCharArray(String[] chars) {
		Character[] array= new Character[chars.length];
	
		for(int i=0;i<chars.length;i++){
			// Null elements stay null. Each non-null element must be non-empty, for the same
			// charAt(0) reason as setChar.
			array[i]= chars[i] == null? null : chars[i].charAt(0);
		}
		return array;
	}
	
	private static Object getCharArray(Number[] numbers) {
		Character[] array= new Character[numbers.length];
	
		for(int i=0;i<numbers.length;i++){
			array[i]= numbers[i] == null? null : (char)numbers[i].intValue();
		}
		return array;
	}


	private static Object getByteArray(Number[] numbers) {
		Byte[] array= new Byte[numbers.length];
	
		for(int i=0;i<numbers.length;i++){
			// Each array helper follows one pattern: the same length, nulls kept, and each element
			// converted like the matching scalar case.
			array[i]= numbers[i] == null? null : numbers[i].byteValue();
		}
		return array;
	}

	private static Object getShortArray(Number[] numbers) {
		Short[] array= new Short[numbers.length];
	
		for(int i=0;i<numbers.length;i++){
			array[i]= numbers[i] == null? null : numbers[i].shortValue();
		}
		return array;
	}
	private static Object getDoubleArray(Number[] numbers) {
		Double[] array= new Double[numbers.length];
	
		for(int i=0;i<numbers.length;i++){
			array[i]= numbers[i] == null? null : numbers[i].doubleValue();
		}
		return array;
	}

	private static Object getFloatArray(Number[] numbers) {
		Float[] array= new Float[numbers.length];
	
		for(int i=0;i<numbers.length;i++){
			array[i]= numbers[i] == null? null : numbers[i].floatValue();
		}
		return array;
	}

	private static Object getDateArray(Number[] numbers) {
		Date[] array= new Date[numbers.length];
	
		for(int i=0;i<numbers.length;i++){
			array[i]= numbers[i] == null? null : new Date(numbers[i].longValue());
		}
		return array;
	}

	private static Object getLongArray(Number[] numbers) {
		Long[] array= new Long[numbers.length];
	
		for(int i=0;i<numbers.length;i++){
			array[i]= numbers[i] == null? null : numbers[i].longValue();
		}
		return array;
	}

	private static Object getIntegerArray(Number[] numbers) {
		Integer[] array= new Integer[numbers.length];
	
		for(int i=0;i<numbers.length;i++){
			array[i]= numbers[i] == null? null : numbers[i].intValue();
		}
		return array;
	}

	
	static boolean isDocument (NSField field, Object data) {
		return data instanceof IData && isDocument(field);
	}

	static boolean isDocumentReference(NSField field, Object data) {
		return data instanceof IData && isDocumentReference(field);
		
	}

	static boolean isIntOrLong(Object data) {
		// Matches only the boxed runtime types Integer and Long, so Short, Byte, Float and Double
		// values never feed the integral, char or date conversions.
		return  data instanceof Integer || data instanceof Long;			
	}

	static boolean isIntOrLongArray(Object data) {
		// Checks the array's runtime type, so a Number[] or Object[] that holds Integers does not
		// match.
		return data instanceof Integer[] || data instanceof Long[];
	}

	
	static boolean isFloatOrDouble(Object data) {
		return  data instanceof Float || data instanceof Double;			
	}

	static boolean isFloatOrDoubleArray(Object data) {
		return data instanceof Float[] || data instanceof Double[];
	}

	static boolean isNumber(Object data) {
		return  data instanceof Number;			
	}

	static boolean isNumberArray(Object data) {
		return data instanceof Number[];
	}

	
	private static boolean isString(NSField field) {
		return checkTypeDimensions(field, 1, 0);
	}

	private static boolean isStringList(NSField field) {
		return checkTypeDimensions(field, 1, 1);
	}

	private static boolean isStringTable(NSField field) {
		return checkTypeDimensions(field, 1, 2);
	}
	
	private static boolean isDocument (NSField field) {
		return checkTypeDimensions(field, 2, 0);
	}
	
	static boolean isDocumentList(NSField field) {
		return checkTypeDimensions(field, 2, 1);
	}

	static boolean isDocumentReference(NSField field) {
		return checkTypeDimensions(field, 4, 0);
	}
	
	static boolean isDocumentReferenceList(NSField field) {
		return checkTypeDimensions(field, 4, 1);
	}
	
	private static boolean isBooleanType(int type, int javaWrapperType) {
		return  type == 3 && javaWrapperType == 1;			
	}

	private static boolean isByteType(int type, int javaWrapperType) {
		return  type == 3 && javaWrapperType == 2;			
	}

	private static boolean isShortType(int type, int javaWrapperType) {
		return  type == 3 && javaWrapperType == 8;			
	}

	private static boolean isIntegerType(int type, int javaWrapperType) {
		return  type == 3 && javaWrapperType == 6;			
	}

	private static boolean isLongType(int type, int javaWrapperType) {
		return  type == 3 && javaWrapperType == 7;			
	}

	private static boolean isFloatType(int type, int javaWrapperType) {
		return  type == 3 && javaWrapperType == 5;			
	}
	
	private static boolean isDoubleType(int type, int javaWrapperType) {
		return  type == 3 && javaWrapperType == 4;			
	}

	private static boolean isCharType(int type, int javaWrapperType) {
		return  type == 3 && javaWrapperType == 3;			
	}

	private static boolean isDateType(int type, int javaWrapperType) {
		return  type == 3 && javaWrapperType == 9;			
	}
	
	static boolean isTypeToSkip(NSField field, Object object) {
		if (isBooleanType(field.getType(), field.getJavaWrapperType())) {
			return true;
		}
		// A string in a string field is skipped only when the dimension matches too, e.g. a String
		// held by a string-list field is not skipped here.
		if (object instanceof String && isString(field)){
			return true;
		}
		if (object instanceof String[] && isStringList(field)){
			return true;
		}
		if (object instanceof String[][] && isStringTable(field)){
			return true;
		}
		return false;
	}
	
	static boolean checkTypeDimensions(NSField field, int checkType, int checkDim) {
		// A null field never matches any type and dimension pair.
		if (field == null) {
			return false;
		}
		int ftype = field.getType();
		int fdimensions = field.getDimensions();
		return checkTypeDimensions (ftype, fdimensions, checkType, checkDim);
	}
	
	static boolean checkTypeDimensions(int type, int dim, int checkType, int checkDim) {
		return type == checkType && dim == checkDim;
	}
	static IDataCursor getCursor(NSField field, IData data) {
		// Finds the occurrence of the field's name chosen by WmPathInfo.getPosition. A position of
		// -1 or 0 means the first entry with that name, and position n skips n further matches,
		// e.g. position 2 calls first, then next twice, and returns the cursor on the third entry.
		// The caller owns the returned cursor and must destroy it. When the entry does not exist,
		// the cursor is destroyed here and null is returned.
		int position = WmPathInfo.getPosition(field);
		String name = field.getName();
	 	IDataCursor cursor = data.getCursor();
		if (position == -1 || position == 0) {
			if (cursor.first(name)) {
				return cursor;				
			}
		} else {
			if (cursor.first(name)) {
				for (int i = 1; i <= position; i++) {
					// Running out of matches before reaching the position ends the search with
					// null.
					if (cursor.next(name)) {
						if (i == position) {
							return cursor;
						}
					} else {
						break;
					}
				}			
			}
		}	
		
		cursor.destroy();
		return null;
	}
}
