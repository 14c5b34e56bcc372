/*
 * Carries the definition of a reference data set: its name, package, descriptor name, raw source
 * bytes, description, and the settings for splitting the source into columns (delimiter, release
 * character, encoding name, column names). setIData loads these from an IData pipeline by the KEY_
 * constants, and getIData writes them back under the same keys. In memory the column delimiter is
 * kept unescaped, and it is Java-escaped only in the pipeline form, so the two methods are
 * inverses for it. The nested enums list the delimiter, qualifier and encoding choices, and
 * Encoding_Types can map an encoding name back to its constant.
 */
package com.wm.lang.referencedata;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;

import org.apache.commons.lang.StringEscapeUtils;

public class ReferenceData {	
	
	// Refdata package and name 
	private String name;
	private String packageName;
	private String descriptorName;
	
	// source bytes
	private byte[] sourceBytes;
	
	/**
	 * Defaults to empty. setIData overwrites this from the pipeline without passing the default as
	 * a fallback.
	 */
	private String description = "";
	public enum Column_Delimiters {
		Comma("Comma"), Semicolon("Semicolon"),
		Space("Space"), Tab("Tab"), Other("Other");
		private String delimiter;

		private Column_Delimiters(String str) {
			this.delimiter = str;
		}
	}
	
	/**
	 * Default delimiter. setIData passes the current value as the fallback, so a pipeline without
	 * the key keeps the comma.
	 */
	private String columnDelimiter = ",";		// Set defaults
	
	public enum Text_Qualifiers {
		DoubleQuote("DoubleQuote"), SingleQuote("SingleQuote"), None("None");
		private String qualifier;

		private Text_Qualifiers(String str) {
			this.qualifier = str;
		}
	}
	
	/**
	 * Default release character is a single double-quote character.
	 */
	private String releaseCharacter = new String(new char[]{'\"'});		// Set defaults
	
	public enum Encoding_Types {	
		IBM437("IBM437","MS-DOS United States, Australia, New Zealand, South Africa"),
		IBM00858("IBM00858", "Variant of Cp850 with Euro character"),
		IBM775("IBM775", "PC Baltic"),
		IBM850("IBM850", "MS-DOS Latin-1"),
		IBM852("IBM852", "MS-DOS Latin-2"),
		IBM855("IBM855", "IBM Cyrillic"),
		IBM857("IBM857", "IBM Turkish"),
		IBM862("IBM862", "PC Hebrew"),
		IBM866("IBM866", "MS-DOS Russian"),
		ISO_8859_1("ISO-8859-1", "ISO-8859-1, Latin Alphabet No. 1"),
		ISO_8859_2("ISO-8859-2", "Latin Alphabet No. 2"),
		ISO_8859_4("ISO-8859-4", "Latin Alphabet No. 4"),
		ISO_8859_5("ISO-8859-5", "Latin/Cyrillic Alphabet"),
		ISO_8859_7("ISO-8859-7", "Latin/Greek Alphabet (ISO-8859-7:2003)"),
		ISO_8859_9("ISO-8859-9", "Latin Alphabet No. 5"),
		ISO_8859_13("ISO-8859-13", "Latin Alphabet No. 7"),
		ISO_8859_15("ISO-8859-15", "Latin Alphabet No. 9"),	
		KOI8_R("KOI8-R", "KOI8-R, Russian"),
		KOI8_U("KOI8-U", "KOI8-U, Ukrainian"),
		US_ASCII("US-ASCII", "American Standard Code for Information Interchange"),
		UTF_8("UTF-8","Eight-bit Unicode (or UCS) Transformation Format"),	// Default
		UTF_16("UTF-16","Sixteen-bit Unicode (or UCS) Transformation Format, byte order identified by an optional byte-order mark"),
		UTF_16BE("UTF-16BE", "Sixteen-bit Unicode (or UCS) Transformation Format, big-endian byte order"),
		UTF_16LE("UTF-16LE", "Sixteen-bit Unicode (or UCS) Transformation Format, little-endian byte order"),
		UTF_32("UTF-32", "32-bit Unicode (or UCS) Transformation Format, byte order identified by an optional byte-order mark"),
		UTF_32BE("UTF-32BE", "32-bit Unicode (or UCS) Transformation Format, big-endian byte order"),
		UTF_32LE("UTF-32LE", "32-bit Unicode (or UCS) Transformation Format, little-endian byte order"),  
		x_UTF_16LE_BOM("x-UTF-16LE-BOM", "Sixteen-bit Unicode (or UCS) Transformation Format, little-endian byte order, with byte-order mark"),
		x_UTF_32BE_BOM("x-UTF-32BE-BOM", "32-bit Unicode (or UCS) Transformation Format, big-endian byte order, with byte-order mark"),
		x_UTF_32LE_BOM("x-UTF-32LE-BOM", "32-bit Unicode (or UCS) Transformation Format, little-endian byte order, with byte-order mark"),			
		windows_1250("windows-1250", "Windows Eastern European"),
		windows_1251("windows-1251", "Windows Cyrillic"),
		windows_1252("windows-1252", "Windows Latin-1"),
		windows_1253("windows-1253", "Windows Greek"),
		windows_1254("windows-1254", "Windows Turkish"),
		windows_1257("windows-1257", "Windows Baltic"),
		x_IBM737("x-IBM737", "PC Greek"),
		x_IBM874("x-IBM874", "IBM Thai"); 

		private String encodingName;
		private String displayName;

		/**
		 * Separates the encoding name from its description in getDisplayName. For example, UTF_8
		 * displays as "UTF-8 : Eight-bit Unicode (or UCS) Transformation Format".
		 */
		private static final String CONNECTOR=" : ";
		
		private Encoding_Types(String encName, String encDisplayName) {
			this.encodingName = encName;
			this.displayName = encDisplayName;
		}

		public String getEncodingName() {
			return encodingName;
		}

		public String getDisplayName() {
			return encodingName + CONNECTOR + displayName;
		}
		
		/**
		 * Scans the constants in order and compares encodingName with a case-sensitive equals.
		 * "UTF-8" returns UTF_8, while "utf-8", an unknown name or null returns null.
		 */
		public static Encoding_Types findEncoding(String inputEncodingName) {
		  Encoding_Types retVal = null;

		  for(Encoding_Types enc : Encoding_Types.values()) {
		    if (enc.encodingName.equals(inputEncodingName)) {
		      retVal = enc;
		      break;
		    }
		  }
		  return retVal;
		}
	}
	
	/**
	 * Stored as the plain name string "UTF-8", not as the enum constant.
	 */
	private String encodingType = Encoding_Types.UTF_8.getEncodingName();	// Set defaults
	
	//array to Store the Column Names
	private String[] columnNames;


	/**
	 * These keys are shared by setIData and getIData, so renaming one changes both the read and
	 * the write side.
	 */
	public static final String KEY_NAME = "name";
	public static final String KEY_PKG = "packageName";
	public static final String KEY_DESCRIPTOR = "descriptorName";
	public static final String KEY_SOURCE_BYTES = "sourceBytes";
	public static final String KEY_DESC = "description";
	public static final String KEY_COL_DELIMITER = "columnDelimiter";	
	public static final String KEY_RELEASE_CHAR = "releaseCharacter";
	public static final String KEY_COLUMNS = "columnNames";
	public static final String KEY_ENCODING = "encodingType";
	

	/**
	 * Set the IData pipeline for the reference data into the struct
	 * 
	 * @param pipeline
	 * @throws ValidationException 
	 */
	public void setIData(IData pipeline) throws ValidationException{
		// A null pipeline leaves every field as it was, including the defaults.
		if (pipeline == null) {
			return;
		}
		IDataMap map = new IDataMap(pipeline);
		name = ValidationsUtil.getString(map, KEY_NAME);
		packageName = ValidationsUtil.getString(map, KEY_PKG);
		descriptorName = ValidationsUtil.getString(map, KEY_DESCRIPTOR);
		description = map.getAsString(KEY_DESC);
		Object obj = map.get(KEY_SOURCE_BYTES);
		// The cast requires a byte array under this key, and a value of any other type throws
		// ClassCastException here.
		sourceBytes = (byte[])obj;
		
		//Delimiter, release character and column names
		columnDelimiter = map.getAsString(KEY_COL_DELIMITER, columnDelimiter);
		// Unescaping runs after the fallback is applied, so stored text such as the two characters
		// backslash and t becomes a real tab. The default comma passes through unchanged.
		columnDelimiter = StringEscapeUtils.unescapeJava(columnDelimiter);
		// The release character is read and written as is, with no escaping on either side.
		releaseCharacter = map.getAsString(KEY_RELEASE_CHAR, releaseCharacter);
		// The column names are fetched with String[] as the expected type, matching the cast.
		columnNames =  (String[]) ValidationsUtil.getObject( map, KEY_COLUMNS, String[].class);
        //Encoding
        encodingType = map.getAsString(KEY_ENCODING, encodingType);
        
	}
	
	/**
	 * @return ReferenceData the struct as an IData pipeline
	 */
	public IData getIData(){
		// Every key is put even when its field is null, unlike SwaggerXMLProperty, which skips
		// nulls.
		IDataMap map = new IDataMap();
		map.put(KEY_NAME, name);
		map.put(KEY_PKG, packageName);
		map.put(KEY_DESCRIPTOR, descriptorName);
		map.put(KEY_SOURCE_BYTES, sourceBytes);
		map.put(KEY_DESC, description);
		
		// Escaping turns a tab delimiter back into the text backslash-t, which setIData unescapes
		// again on the next load.
		map.put(KEY_COL_DELIMITER, StringEscapeUtils.escapeJava(columnDelimiter));
		map.put(KEY_RELEASE_CHAR, releaseCharacter);
		map.put(KEY_COLUMNS, columnNames);
	    map.put(KEY_ENCODING, encodingType);
	    
		return map.getIData();
	}
	//get and Set methods
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPackageName() {
			return packageName;
		}
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		public String getDescriptorName() {
			return descriptorName;
		}
		public void setDescriptorName(String descriptorName) {
			this.descriptorName = descriptorName;
		}
		public void setSourceBytes(byte[] sourceBytes){
			this.sourceBytes = sourceBytes;
		}
		public byte[] getSourceBytes(){
			return sourceBytes;
			
		}
		public String getDescription() {
			return description;
		}
		
		/**
		 * Returns the unescaped form, for example an actual tab character, not the pipeline text.
		 */
		public String getColumnDelimiter() {
			return columnDelimiter;
		}
		
		public String getReleaseCharacter() {
			return releaseCharacter;
		}
		
		public String getEncodingType() {
			return encodingType;
		}
		/**
		 * Any string is accepted. Encoding_Types.findEncoding returns null for names outside the
		 * enum.
		 */
		public void setEncodingType(String encodingType){
			this.encodingType = encodingType;
		}
		/**
		 * Returns the stored array itself, so changes made through it by a caller are seen by this
		 * object and by getIData.
		 */
		public String[] getColumnNames(){
			return columnNames;
		}
		public void setColumnNames(String[] columnNames){
			this.columnNames = columnNames;
		}
		

}
