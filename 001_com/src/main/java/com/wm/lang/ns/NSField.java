package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.Any;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.ContentTypeFactory;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.IntEnum;
import com.wm.util.JavaWrapperType;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class NSField extends NSNode implements ValuesCodable, HasOriginURI,IDataPortable
{
  /**
   * Type information for fields.
   */
  public static final String TYPE_KEY = "field";

  public static final NSType TYPE = NSType.create(TYPE_KEY);

  //
  // Basic field types.
  //
  public static final int FIELD_STRING = 1;
  public static final int FIELD_RECORD = 2;
  public static final int FIELD_OBJECT = 3;
  public static final int FIELD_RECORDREF = 4;
  public static final int FIELD_FIELDREF = 5;
  public static final int FIELD_SUBTYPE_UNKNOWN = 0;

  public static final IntEnum fieldEnum = new IntEnum(0);
  static
  {
    fieldEnum.addInt("string", FIELD_STRING);
    fieldEnum.addInt("record", FIELD_RECORD);
    fieldEnum.addInt("object", FIELD_OBJECT);
    fieldEnum.addInt("recref", FIELD_RECORDREF);
    fieldEnum.addInt("fieldref", FIELD_FIELDREF);
  }
  //
  // Implementation modes for type = FIELD_RECORD.
  //
  public static final int RECORD_SUBTYPE_UNKOWN = 0;
  public static final int RECORD_SUBTYPE_IDATA = 1;
  public static final int RECORD_SUBTYPE_XMLDATA = 2;

  private static final boolean[] primaryList =
  {
    true,
    true,
    true
  };

  //
  // Basic field dimensions.
  //
  public static final int DIM_SCALAR = 0;
  public static final int DIM_ARRAY = 1;
  public static final int DIM_TABLE = 2;

  //
  // Basic occurs interpretations
  //
  public static final int OCCURS_EMPTY = 0;
  public static final int OCCURS_UNBOUNDED = -1;

  public static final byte ANYMODE_NONE = 0;
  public static final byte ANYMODE_ANY = 1;
  public static final byte ANYMODE_OTHER = 2;
  public static final byte ANYMODE_LIST = 3;
  public static final byte VALUEMODE_FIXED = 4;
  public static final byte VALUEMODE_DEFAULT = 5;

  public static final String[] anyModeNames =
  {
    "none",
    "any",
    "other",
    "list"
  };

  public static final byte TEXTMODE_NONE = 0;
  public static final byte TEXTMODE_UNNAMED = 1;
  public static final byte TEXTMODE_TRAILING = 2;
  public static final byte TEXTMODE_LEADING = 3;

  public static final String[] textModeNames =
  {
    "none",
    "unnamed",
    "trailing",
    "leading"
  };

  public static final String[] processNames =
  {
    "strict",
    "lax",
    "skip"
  };

  //
  // Other constants relevant
  //

  public static final String SEPARATOR_PATH = "/";
  public static final String SEPARATOR_TYPE = ";";

  //
  // Derived field types.
  //
  static final IntEnum wrapperTypeEnum = new IntEnum(0);
  static final IntEnum recordTypeEnum = new IntEnum(0);
  static
  {
    // The text names are what gets persisted under wrapper_type, and the numbers are only the
    // in-memory subtype. Keep each number paired with its name, since persisted data refers to the
    // names.
    wrapperTypeEnum.addInt("UNKNOWN", 0);
    wrapperTypeEnum.addInt("java.lang.Byte", 2);
    wrapperTypeEnum.addInt("java.lang.Boolean", 1);
    wrapperTypeEnum.addInt("java.lang.Character", 3);
    wrapperTypeEnum.addInt("java.lang.Double", 4);
    wrapperTypeEnum.addInt("java.lang.Float", 5);
    wrapperTypeEnum.addInt("java.lang.Integer", 6);
    wrapperTypeEnum.addInt("java.lang.Long", 7);
    wrapperTypeEnum.addInt("java.lang.Short", 8);
    wrapperTypeEnum.addInt("java.util.Date", 9);
    wrapperTypeEnum.addInt("byte []", 10);
    wrapperTypeEnum.addInt("java.math.BigDecimal", 11);
    wrapperTypeEnum.addInt("java.math.BigInteger", 12);
    wrapperTypeEnum.addInt("com.wm.util.XOPObject", 13);
  
    recordTypeEnum.addInt("UNSPECIFIED", 0);
    recordTypeEnum.addInt("IData", 1);
    recordTypeEnum.addInt("XmlData", 2);
  }

  //
  // Process Mode codes
  //
  public static byte PC_SKIP = 1;
  public static byte PC_LAX = 2;
  public static byte PC_STRICT = 0;

  //Role names
  public static final byte ROLE_NONE = 0;
  public static final byte ROLE_ELEMENT = 1;
  public static final byte ROLE_ELEMENTREF = 2;
  public static final byte ROLE_TYPE = 3;
  public static final byte ROLE_TYPEREF = 4;
  public static final byte ROLE_ATTRIBUTE = 5;
  public static final byte ROLE_ATTRIBUTEREF = 6;
  public static final byte ROLE_GROUP = 7;
  public static final byte ROLE_SIMPLE = 8;
  public static final Byte ROLE_ANY = (byte)9;
  public static final Byte ROLE_ANYATTRIBUTE = (byte)10;
  public static final byte ROLE_SUBS = 11;
  public static final byte ROLE_ATTRIBUTE_BAG = 12;
  public static final byte ROLE_RESERVED = 13;

  protected int particleId;

  public static final String KEY_NSF_NAME = "field_name";
  public static final String KEY_NSF_TYPE = "field_type";
  public static final String KEY_NSF_DIM = "field_dim";
  public static final String KEY_NSF_OPT = "field_opt";
  public static final String KEY_NSF_OPTS = "field_options";
  public static final String KEY_CONTENT_TYPE = "field_content_type";
  public static final String KEY_NSF_ENCODINGSTYLE = "field_encodingStyle";
  public static final String KEY_NSF_XMLNS = "field_xmlns";
  public static final String KEY_NSF_WRAPPER_TYPE = "wrapper_type";
  public static final String KEY_NSF_NILLABLE = "nillable";
  public static final String KEY_NSF_SUBSTITUTION_GROUP_NAME = "substitution_group_name";
  public static final String KEY_NSF_SUBSTITUTION_GROUP_MEMBERS = "substitution_group_members";
  public static final String KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED = "is_soap_array_encoding_used";
  public static final String KEY_NSF_FORM_QUALIFIED = "form_qualified";
  public static final String KEY_NSF_IS_GLOBAL = "is_global";
  public static final String KEY_NSF_MIN = "field_min";
  public static final String KEY_NSF_MAX = "field_max";
  public static final String KEY_NSF_HINTS_FIXED = "field_fixed";
  public static final String KEY_NSF_HINTS_DEFAULT = "field_default_value";
  public static final String KEY_NSF_HINTS_PASSWORD = "field_password";
  public static final String KEY_NSF_ENHANCED = "field_enhanced";
  public static final String KEY_NSF_IS_TEXT = "field_is_text";
  public static final String KEY_NSF_IS_XML = "field_is_xml_content";
  public static final String KEY_NSF_IS_ATTRIBUTE = "field_is_attribute";
  public static final String KEY_NSF_ANYMODE = "any_mode";
  public static final String KEY_NSF_ROLE = "role";
  public static final String KEY_NSF_PC = "process";
  public static final String KEY_NSF_TEXTMODE = "text_mode";
  public static final String KEY_NSF_ANYMODE_URILIST = "any_mode_uris";
  public static final String KEY_NSF_ANYMODE_QNAMELIST = "any_mode_qnames";
  public static final String KEY_NSF_SCHEMA_DOMAIN = "schemaDomain";
  public static final String KEY_NSF_DOCTYPE_DOMAIN = "docTypeDomain";
  public static final String KEY_NSF_ORIGIN_URI = "originURI";
  public static final String KEY_NSF_MODIFIABLE = "modifiable";
  public static final String KEY_NSF_PROTOBUF_KEY = "protobufKey";
  public static final String KEY_NSF_IS_JSONSCHEMA = "field_is_jsonSchema";
  public static final String KEY_NSF_JSON_ID = "$id";
  public static final String KEY_NSF_JSON_TITLE = "title";
  public static final String KEY_NSF_JSON_DESC = "description";
  public static final String KEY_NSF_JSON_SCHEMA_VER = "$schema";
  public static final String KEY_NSF_JSON_IS_NULL = "isNull";
  public static final String KEY_NSF_JSON_SCHEMA_CORR_ID = "correlationID";
  public static final String KEY_NSF_JSON_READ_ONLY = "readOnly";
  public static final String KEY_NSF_JSON_WRITE_ONLY = "writeOnly";

  private int _subType;
  private int protobufKey;
  private boolean jsonSchema;
  private String jsonSchemaCorrID;
  protected NSField parent;
  protected String fname;
  int ftype;
  int dim;
  boolean opt;
  Object[] options;
  int min;
  int max;
  boolean enhanced;
  boolean isAttribute;
  boolean isText;
  boolean isXmlContent;
  byte anyMode;
  byte processContents;
  String anyURIList;
  String qnameList;
  protected String schemaDomain;
  private String docTypeDomain;
  String originURI;
  private boolean nillable;
  ContentType contenttype;
  IData jsonProperties = IDataFactory.create();
  private JSONSchemaProperties jsonSchemaProperties;
  boolean isUIEditable;
  protected Name xmlns;
  private SubstitutionInfo subsInfo;
  boolean soapArrayEncodingUsed;
	boolean formQualified;
  boolean isGlobal;
  byte role;
  String encodingStyle;

  /**
   * Produces a named field from the field type and dimensions.
   *
   * @param fname the name of field.
   * @param ftype the type of the field.
   * @param dim the dimensionality of the field.
   */
  public NSField(Namespace ns, String fname, int ftype, int dim) {
    this(ns, TYPE, fname, ftype, dim);
  }

  /**
   * Produces a named field, as string.
   */
  public NSField(Namespace ns, String fname) {
    this(ns, TYPE, fname, FIELD_STRING, DIM_SCALAR);
  }

  /**
   * Internal constructor.
   */
  public NSField(Namespace ns, NSType ntype, String fname, int ftype, int dim) {
    // Arrays and tables default to unbounded max, scalars to 1. A new field is required (min 1)
    // and nillable.
    super(ns, null, null, ntype);
    this.setName(fname);
    this.ftype = ftype;
    this.dim = dim;
    this.max = dim > 0 ? OCCURS_UNBOUNDED : 1;
    this.opt = false;
    this.min = this.opt ? 0 : 1;
    isUIEditable = true;
    nillable = true;
    particleId = 0;
  }

  /**
   * Protected constructor specifying basic node parts.
   */
  protected NSField(Namespace ns, IData values)
  {
  	// Only JSON schema data is read in here. Other data is left to the superclass constructor.
  	super(ns, values);
    IDataMap map = new IDataMap(values);
    boolean isJsonSchema = map.getAsBoolean(KEY_NSF_IS_JSONSCHEMA);
    if (isJsonSchema) {
    	jsonSchema = true;
    	setFromData(values);
    }
  }

  /**
   * Protected constructor specifying basic node parts.
   */
  protected NSField(Namespace ns, Values values)
  {
    super(ns, values);
  }

  /**
   * Create a field representation from a set of <code>IData</code> values.
   * @param ns  the namespace context of the field.
   * @param data the <code>IData</code> representation.
   *
   * @return a new instance of <code>NSField</code> containing
   * the provided values.
   */
  public static NSField createField(Namespace ns, IData data)
  {
    return data == null ? null : new NSField(ns, data);
  }

  /**
   * Create a field representation from a set of <code>Values</code> values.
   * @param ns  the namespace context of the field.
   * @param values  the <code>Values</code> representation.
   *
   * @return a new instance of <code>NSField</code> containing
   * the provided values.
   */
  public static NSField createField(Namespace ns, Values values)
  {
    return values == null ? null : new NSField(ns, values);
  }

  /**
   * Factory to create a copy of a field or field subtype from the provided values.
   * @param ns  the namespace context in which the field will live.
   * @param data the <code>IData</code> representation of the field.
   *
   * @return a new instance of <code>NSField</code> or a subtype.
   */
  public static NSField create(Namespace ns, IData data)
  {
    // The type is read from the "field_type" string. An unknown or missing type gives -1, and the
    // method returns null rather than a field.
    if (data == null)
      return null;

    IDataCursor ic = data.getCursor();

    int ftype = fieldEnum.getInt(IDataUtil.getString(ic, KEY_NSF_TYPE), -1);

    ic.destroy();

    //
    // From the given field type create an instance of the appropriate
    // subtype.
    //
    switch (ftype) {

    case FIELD_STRING:
    case FIELD_OBJECT:
      return new NSField(ns, data);

    case FIELD_RECORD:
      return NSRecord.createRecord(ns, data);

    case FIELD_RECORDREF:
      return NSRecordRef.createRecordRef(ns, data);

    case FIELD_FIELDREF:
      return NSFieldRef.createFieldRef(ns, data);

    default:
      return null;
    }
  }

  /**
   * Factory to create a copy of a field or field subtype from the provided values.
   * @param ns  the namespace context in which the field will live.
   * @param values  the <code>Values</code> representation of the field.
   *
   * @return a new instance of <code>NSField</code> or a subtype.
   */
  public static NSField create(Namespace ns, Values values)
  {
    return create(ns, (IData) values);
  }

  /**
   * Three layouts exist: plain fields, JSON schema fields with an extension, and plain JSON schema
   * fields. The soap-array, protobuf and enhanced entries are then appended, and the result is
   * merged over the node-level values from the superclass.
   */
  public Values getValues()
  {
    Object[][] o = null;
    if(!jsonSchema){
    o = new Object[][]
        {
          { KEY_NSF_NAME, getNCName() },
          { KEY_NSF_TYPE, fieldEnum.getString( getType(), "unknown" ) },
          { KEY_NSF_DIM, Integer.toString ( getDimensions()) },
          { KEY_NSF_OPT, opt ? "true" : null },
          { KEY_NSF_OPTS, options },
          { KEY_CONTENT_TYPE, contenttype != null ? contenttype.getValues() : null},
          { KEY_NSF_ENCODINGSTYLE, encodingStyle },
          { KEY_NSF_WRAPPER_TYPE, _subType != 0 ? (ftype == FIELD_OBJECT ? wrapperTypeEnum.getString(_subType, "UNKNOWN") : recordTypeEnum.getString(_subType, "UNKNOWN")) : null },
          { KEY_NSF_NILLABLE, nillable ? "true" : "false" },
          { KEY_NSF_XMLNS, xmlns != null && xmlns.toString().length() > 0 ? xmlns.toString() : null },
          { KEY_NSF_SUBSTITUTION_GROUP_NAME, getSubstitutionGroupName() },
          { KEY_NSF_SUBSTITUTION_GROUP_MEMBERS, getSubstitutionGroupParents() },
          { KEY_NSF_FORM_QUALIFIED, formQualified ? "true" : "false" },
          { KEY_NSF_IS_GLOBAL, isGlobal ? "true" : "false" },
          { KEY_NSF_SCHEMA_DOMAIN, schemaDomain },
          { KEY_NSF_DOCTYPE_DOMAIN, docTypeDomain },
          { KEY_NSF_ORIGIN_URI, originURI },
        };
    }
    else if(jsonSchemaProperties != null && !Strings.isEmpty(jsonSchemaProperties.getExtensionName())) {
      // Core and extended properties go into one content-type record. The extended ones sit under
      // "extendedProperties", which setValues and setFromData use to detect this layout.
      JsonPropertiesContainer[] coreProperties =  jsonSchemaProperties.getCoreProperties();
      IData jsonContentData = IDataFactory.create();
      IDataCursor jsonContentCursor = jsonContentData.getCursor();
      for(JsonPropertiesContainer coreProp : coreProperties) {
        jsonContentCursor.insertAfter(coreProp.getKey(), coreProp.getAsData());
      }
      IData extendedData = IDataFactory.create();
      IDataCursor extendedCursor = extendedData.getCursor();
      for(JsonPropertiesContainer extProp : jsonSchemaProperties.getExtendedPropertiesForSave()) {
        extendedCursor.insertAfter(extProp.getKey(), extProp.getAsData());
      }
      jsonContentCursor.insertAfter("extendedProperties",extendedData);

      o = new Object[][]
              {
                { KEY_NSF_NAME, getNCName() },
                { KEY_NSF_TYPE, fieldEnum.getString( getType(), "unknown" ) },
                { KEY_NSF_IS_JSONSCHEMA, "true" },
                { KEY_NSF_DIM, Integer.toString ( getDimensions()) },
                { KEY_NSF_OPT, opt ? "true" : null },
                { KEY_NSF_OPTS, options },
                { KEY_NSF_WRAPPER_TYPE, _subType != 0 ? (ftype == FIELD_OBJECT ? wrapperTypeEnum.getString(_subType, "UNKNOWN") : recordTypeEnum.getString(_subType, "UNKNOWN")) : null },
                { KEY_NSF_JSON_TITLE, jsonSchemaProperties.getTitle() },
                { KEY_NSF_JSON_DESC, jsonSchemaProperties.getDescription() },
                { KEY_CONTENT_TYPE, new IData[]{jsonContentData} },
                { KEY_NSF_ENCODINGSTYLE, encodingStyle },
                { KEY_NSF_NILLABLE, nillable ? "true" : "false" },
                { KEY_NSF_ORIGIN_URI, originURI },
                { KEY_NSF_JSON_READ_ONLY, jsonSchemaProperties.getReadOnly() },
                { KEY_NSF_JSON_WRITE_ONLY, jsonSchemaProperties.getWriteOnly() },
              };
    }
    else{
    	// Without an extension, the JSON keys are taken from the jsonProperties map that setValues
    	// or setFromData filled.
    	IDataMap jsonPropertiesMap =  new IDataMap(jsonProperties);
    	o = new Object[][]
        {
          { KEY_NSF_NAME, getNCName() },
          { KEY_NSF_TYPE, fieldEnum.getString( getType(), "unknown" ) },
          { KEY_NSF_IS_JSONSCHEMA, "true" },
          { KEY_NSF_DIM, Integer.toString ( getDimensions()) },
          { KEY_NSF_OPT, opt ? "true" : null },
          { KEY_NSF_OPTS, options },
          { KEY_NSF_JSON_SCHEMA_CORR_ID, jsonSchemaCorrID },
          { KEY_NSF_WRAPPER_TYPE, _subType != 0 ? (ftype == FIELD_OBJECT ? wrapperTypeEnum.getString(_subType, "UNKNOWN") : recordTypeEnum.getString(_subType, "UNKNOWN")) : null },
          { KEY_NSF_JSON_ID, jsonPropertiesMap.get(KEY_NSF_JSON_ID)},
          { KEY_NSF_JSON_TITLE, jsonPropertiesMap.get(KEY_NSF_JSON_TITLE) },
          { KEY_NSF_JSON_DESC, jsonPropertiesMap.get(KEY_NSF_JSON_DESC)},
          { KEY_NSF_JSON_SCHEMA_VER, jsonPropertiesMap.get(KEY_NSF_JSON_SCHEMA_VER)  },
          { KEY_NSF_JSON_IS_NULL,  jsonPropertiesMap.get(KEY_NSF_JSON_IS_NULL)  },
          { KEY_CONTENT_TYPE,  jsonPropertiesMap.get(KEY_CONTENT_TYPE)},
          { KEY_NSF_ENCODINGSTYLE, encodingStyle },
          { KEY_NSF_ORIGIN_URI, originURI },
          { KEY_NSF_JSON_READ_ONLY, jsonPropertiesMap.get(KEY_NSF_JSON_READ_ONLY)  },
          { KEY_NSF_JSON_WRITE_ONLY, jsonPropertiesMap.get(KEY_NSF_JSON_WRITE_ONLY)  },
        };

    }
    Object[][] o1 = null;
    // The soap-array flag is written only for arrays and tables, because scalars never carry it.
    if(dim != 0){
      o1 = new Object[1][2];
      o1[0][0] = KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED;
      o1[0][1] = soapArrayEncodingUsed ? "true" : "false";
    }

    if(o1 != null){
      Object[][] tempA = new Object[o.length + 1][2];
      System.arraycopy(o, 0, tempA, 0, o.length);
      System.arraycopy(o1, 0, tempA, o.length, o1.length);
      o = tempA;
    }

    // A key of 0 means unassigned and is not written.
    if(protobufKey > 0){
      o1 = new Object[1][2];
      o1[0][0] = KEY_NSF_PROTOBUF_KEY;
      o1[0][1] = protobufKey;

      Object[][] tempA = new Object[o.length + 1][2];
      System.arraycopy(o, 0, tempA, 0, o.length);
      System.arraycopy(o1, 0, tempA, o.length, o1.length);
      o = tempA;
    }

    // Occurrence bounds and the XML flags are persisted only for enhanced fields. When read back,
    // a field without them gets the defaults derived from opt and dim.
    if ( enhanced ){
      Object[][] o2 =
      {
        { KEY_NSF_MIN, Integer.toString(min) },
        { KEY_NSF_MAX, Integer.toString(max) },
        { KEY_NSF_ENHANCED, enhanced ? "true" : "false" },
        { KEY_NSF_IS_ATTRIBUTE, isAttribute ? "true" : "false"},
        { KEY_NSF_IS_TEXT, isText ? "true" : "false" },
        { KEY_NSF_IS_XML, isXmlContent ? "true" : "false" },
        { KEY_NSF_ANYMODE, Integer.toString(anyMode) },
        { KEY_NSF_ROLE, Integer.toString(role) },
        { KEY_NSF_ANYMODE_URILIST, anyURIList != null ? anyURIList : ""},
        { KEY_NSF_ANYMODE_QNAMELIST, qnameList != null ? qnameList : ""},
        { KEY_NSF_PC, Integer.toString(processContents) }
      };

      Object[][] tempA = new Object[o.length + o2.length][2];
      System.arraycopy(o, 0, tempA, 0, o.length);
      System.arraycopy(o2, 0, tempA, o.length, o2.length);
      o = tempA;
    }

    // Entries here are copied over the superclass values, so a key set by both ends up with this
    // class's value.
    return super.getValues().copyFrom(new Values(o));
  }
  public boolean isJson(){
	return jsonSchema;
  }
  public void setJson( boolean jsonSchema){
    this.jsonSchema = jsonSchema;
  }
  public void setJsonSchemaCorrID(String id){
	 this.jsonSchemaCorrID = id;
  }

  public String getJsonSchemaCorrID(){
    return this.jsonSchemaCorrID;
  }
  public IData getJsonProperties(){
	return jsonProperties;
  }
  public List<JsonPropertiesContainer> getJsonContentType() {
	  // No content type gives an empty list, never null.
	  IDataMap jsonPropertiesMap =  new IDataMap(jsonProperties);
	  IData[] jsonContentTypes = jsonPropertiesMap.getAsIDataArray(KEY_CONTENT_TYPE);
	  if(jsonContentTypes == null){
		  return new ArrayList<JsonPropertiesContainer>();
	  }
	  return JsonPropertiesContainer.setFromDataList(jsonContentTypes);
  }
  public boolean IsNullJson(){
	  IDataMap jsonPropertiesMap =  new IDataMap(jsonProperties);
	  return jsonPropertiesMap.get(KEY_NSF_JSON_IS_NULL)!= null ? (jsonPropertiesMap.getAsBoolean(KEY_NSF_JSON_IS_NULL)).booleanValue() : false  ;
  }
  public String getJsonID(){
	 IDataMap jsonPropertiesMap =  new IDataMap(jsonProperties);
	 return jsonPropertiesMap.get(KEY_NSF_JSON_ID)!= null ? (String)jsonPropertiesMap.get(KEY_NSF_JSON_ID) : null ;
  }
  public String getJsonTitle(){
	if(isJSONSchemaExtension()) {
		return jsonSchemaProperties.getTitle();
	}
	  IDataMap jsonPropertiesMap =  new IDataMap(jsonProperties);
	 return jsonPropertiesMap.get(KEY_NSF_JSON_TITLE)!= null ? (String)jsonPropertiesMap.get(KEY_NSF_JSON_TITLE) : null ;
  }
  public String getJsonDescription(){
	  if(isJSONSchemaExtension()) {
		  return jsonSchemaProperties.getDescription();
	  }
	  IDataMap jsonPropertiesMap =  new IDataMap(jsonProperties);
	  return jsonPropertiesMap.get(KEY_NSF_JSON_DESC)!= null ? (String)jsonPropertiesMap.get(KEY_NSF_JSON_DESC) : null ;
  }
  public boolean isJsonReadOnly(){
	  // With an extension, its properties take precedence over the raw jsonProperties map. A
	  // missing flag reads as false.
	  if(isJSONSchemaExtension()) {
		  return jsonSchemaProperties.getReadOnly();
	  }
	  IDataMap jsonPropertiesMap =  new IDataMap(jsonProperties);
	  return jsonPropertiesMap.get(KEY_NSF_JSON_READ_ONLY)!= null ? (jsonPropertiesMap.getAsBoolean(KEY_NSF_JSON_READ_ONLY)).booleanValue(): false;
  }
  public boolean isJsonWriteOnly(){
	  if(isJSONSchemaExtension()) {
		  return jsonSchemaProperties.getWriteOnly();
	  }
	  IDataMap jsonPropertiesMap =  new IDataMap(jsonProperties);
	  return jsonPropertiesMap.get(KEY_NSF_JSON_WRITE_ONLY)!= null ? (jsonPropertiesMap.getAsBoolean(KEY_NSF_JSON_WRITE_ONLY)).booleanValue() : false;
  }
  public String getJsonSchemaVersion(){
	  IDataMap jsonPropertiesMap =  new IDataMap(jsonProperties);
	  return jsonPropertiesMap.get(KEY_NSF_JSON_SCHEMA_VER)!= null ? (String)jsonPropertiesMap.get(KEY_NSF_JSON_SCHEMA_VER) : null ;
  }
  public void setJsonProperties(IData props){
	this.jsonProperties = props;
  }
  public void setJsonProperties(Values props){
	this.jsonProperties = props.getIData();
  }
	/**
	 * Return true if field is a password field
	 */
  public boolean isPasswordField() {
    Values theHints = getHints();

    if (theHints != null) {
      return theHints.getBoolean(KEY_NSF_HINTS_PASSWORD);
    }

    return false ;
  }

  /*
     Return if this is a field with only a fixed value
   */
  public boolean isFixedField(){
    Values theHints = getHints();
    if (theHints != null) {
      return theHints.getBoolean(KEY_NSF_HINTS_FIXED);
    }
    return false ;
  }
  public void setFixedField(boolean isFixed){
    // The hints are created on first write, so isFixedField and getDefaultValue still see null
    // hints on a field that was never set.
    Values theHints = getHints();
    if (theHints == null) {
      theHints = new Values();
      setHints(theHints);
    }
    theHints.put(KEY_NSF_HINTS_FIXED, Boolean.valueOf(isFixed));
  }
  /*
     If there is a default value, return it.  Else return null.
  */
  public Object getDefaultValue(){
    Values theHints = getHints();
    if (theHints != null) {
      return theHints.get(KEY_NSF_HINTS_DEFAULT);
    }
    return null ;
  }
  public void setDefaultValue( Object defaultValue ){
    Values theHints = getHints();
    if (theHints == null) {
      theHints = new Values();
      setHints(theHints);
    }
    theHints.put(KEY_NSF_HINTS_DEFAULT, defaultValue);
  }

  /**
   * Perform initialization of the field from a <code>Values</code>
   * instance.
   */
    public void setValues(Values val) {

    // The superclass state is read first. ftype must be read before the wrapper type, because the
    // wrapper type name is looked up in a table chosen by ftype. A missing or unknown type reads
    // as FIELD_STRING.
    super.setValues(val) ;

    String tmpNS ;
    try {
      fname = val.getString(KEY_NSF_NAME);
      ftype = fieldEnum.getInt(val.getString(KEY_NSF_TYPE), 1);
      dim = val.getInt(KEY_NSF_DIM,0) ;
      String req = val.getString(KEY_NSF_OPT) ;
      opt = req != null && req.equalsIgnoreCase("true") ;
      options = (Object[])val.get(KEY_NSF_OPTS) ;
      encodingStyle = val.getString(KEY_NSF_ENCODINGSTYLE);
      originURI = val.getString(KEY_NSF_ORIGIN_URI);
      String isJsonSchema = val.getString(KEY_NSF_IS_JSONSCHEMA);
      jsonSchema = isJsonSchema != null && isJsonSchema.equalsIgnoreCase("true");
      Object values = val.get(KEY_CONTENT_TYPE);
      if(jsonSchema)
      {
      IData jProperties = IDataFactory.create();
      IDataMap jsonPropertiesMap =  new IDataMap(jProperties);
      Object extProperties = null;

      // Content type and extended properties are read out of this values object.
      if(values != null){
        jsonPropertiesMap.put(KEY_CONTENT_TYPE, values);
        Object contentObj = jsonPropertiesMap.get(KEY_CONTENT_TYPE);
        IData contentData = (contentObj instanceof IData[] && ((IData[])contentObj).length > 0) ? ((IData[])contentObj)[0] : (contentObj instanceof IData ? (IData)contentObj : null);
        if(contentData != null){
          extProperties = IDataUtil.get(contentData.getCursor(),"extendedProperties");
        }
      }

      // Without "extendedProperties" the JSON attributes are kept as raw strings in
      // jsonProperties. With them, a JSONSchemaProperties instance is built instead.
      if(extProperties == null){
      setValuesWrapper(val);
      jsonPropertiesMap.put(KEY_NSF_JSON_ID, val.getString(KEY_NSF_JSON_ID));
      jsonPropertiesMap.put(KEY_NSF_JSON_TITLE, val.getString(KEY_NSF_JSON_TITLE));
      jsonPropertiesMap.put(KEY_NSF_JSON_DESC, val.getString(KEY_NSF_JSON_DESC));
      jsonPropertiesMap.put(KEY_NSF_JSON_SCHEMA_VER, val.getString(KEY_NSF_JSON_SCHEMA_VER));
      jsonPropertiesMap.put(KEY_NSF_JSON_IS_NULL, val.getString(KEY_NSF_JSON_IS_NULL));
      jsonPropertiesMap.put(KEY_NSF_JSON_SCHEMA_CORR_ID, val.getString(KEY_NSF_JSON_SCHEMA_CORR_ID));
      jsonPropertiesMap.put(KEY_NSF_JSON_READ_ONLY, val.getString(KEY_NSF_JSON_READ_ONLY));
      jsonPropertiesMap.put(KEY_NSF_JSON_WRITE_ONLY, val.getString(KEY_NSF_JSON_WRITE_ONLY));
      setJsonProperties(jProperties);
      }
      else{
        setValuesWrapper(val);
        nillable = val.getBoolean(KEY_NSF_NILLABLE);
        setJSONExtendedProperties((IData) extProperties, val);
      }
        // JSON schema fields stop here, so none of the XML, enhanced or substitution settings
        // below are read for them.
        return;
      }

      if(values instanceof Values){
        contenttype = ContentTypeFactory.create( getNamespace(), (Values)values);
      }
      else{
    	   contenttype = null;
      }
      enhanced = val.getBoolean(KEY_NSF_ENHANCED);
      isText = val.getBoolean(KEY_NSF_IS_TEXT);
      isXmlContent = val.getBoolean(KEY_NSF_IS_XML);
      isAttribute = val.getBoolean(KEY_NSF_IS_ATTRIBUTE);
      // The defaults match the constructor: min 0 if optional, else 1; max unbounded for arrays
      // and tables, else 1.
      min = val.getInt(KEY_NSF_MIN, opt ? 0 : 1);
      max = val.getInt(KEY_NSF_MAX, dim > 0 ? OCCURS_UNBOUNDED : 1);
      anyMode =(byte)val.getInt(KEY_NSF_ANYMODE, 0);
      role =(byte)val.getInt(KEY_NSF_ROLE, 0);
      processContents =(byte)val.getInt(KEY_NSF_PC, PC_STRICT);
      schemaDomain = val.getString(KEY_NSF_SCHEMA_DOMAIN);
      docTypeDomain = val.getString(KEY_NSF_DOCTYPE_DOMAIN);
      protobufKey = val.getInt(KEY_NSF_PROTOBUF_KEY , 0);
      anyURIList = val.getString(KEY_NSF_ANYMODE_URILIST);
      // An absent list is stored as "" so the contains() checks in isAny do not meet null.
      if ( anyURIList == null )
      	anyURIList = "";
      qnameList = val.getString(KEY_NSF_ANYMODE_QNAMELIST);
      if ( qnameList == null )
      	qnameList = "";
      tmpNS = val.getString(KEY_NSF_XMLNS);

      if(tmpNS != null && tmpNS.length() > 0){
      	xmlns = Name.create(tmpNS);
      }
      setValuesWrapper(val);
      String strNillable = val.getString(KEY_NSF_NILLABLE);
      // An absent nillable entry means nillable.
      if (strNillable==null) {
        nillable = true;
      }
      else {
        nillable = (strNillable.equalsIgnoreCase("true"));
      }
      String substitutionGroupNameString = val.getString(KEY_NSF_SUBSTITUTION_GROUP_NAME);
      if (substitutionGroupNameString != null && substitutionGroupNameString.length() > 0)
        setSubstitutionGroupName(substitutionGroupNameString);
      String substitutionGroupMembersString = val.getString(KEY_NSF_SUBSTITUTION_GROUP_MEMBERS);
      if(substitutionGroupMembersString != null && substitutionGroupMembersString.length() > 0)
        setSubstitutionGroupParents(substitutionGroupMembersString);

      String strSoapArray = val.getString(KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED);
      // In this Values form an absent soap-array entry means true, even for scalars.
      if (strSoapArray == null) {
        soapArrayEncodingUsed = true;
      }
      else {
        soapArrayEncodingUsed = (strSoapArray.equalsIgnoreCase("true"));
      }
      
      String strFormQualified = val.getString(KEY_NSF_FORM_QUALIFIED);
      if (strFormQualified == null || xmlns == null || xmlns.toString().length() == 0) {
      	formQualified = false;
      }
      else {
      	formQualified = (strFormQualified.equalsIgnoreCase("true"));
      }
      
      String strIsGlobal = val.getString(KEY_NSF_IS_GLOBAL);
      if (strIsGlobal == null) {
      	isGlobal = false;
      }
      else {
      	isGlobal = (strIsGlobal.equalsIgnoreCase("true"));
      }
    }
    catch(Exception e){
    }
  }

  /**
   * Produce a canonical <code>IData</code> representation of the field.
   *
   * @return an <code>IData</code> instance containing this field's
   * information.
   *
   * @see #setFromData
   */
  public IData getAsData() {

    // Keys are appended in order after the superclass entries. JSON schema fields leave early, so
    // the XML and enhanced keys below are written only for other fields.
    IData val = super.getAsData();
    IDataCursor ic = val.getCursor();

    ic.insertAfter(KEY_NSF_NAME, getNCName());
    ic.insertAfter(KEY_NSF_TYPE, fieldEnum.getString(getType(), "unknown"));
    ic.insertAfter(KEY_NSF_DIM, Integer.toString(getDimensions()));
    ic.insertAfter(KEY_NSF_OPT, opt ? "true" : null);

    if(options != null) {
      ic.insertAfter(KEY_NSF_OPTS, options);
    }
    if(encodingStyle != null){
      ic.insertAfter(KEY_NSF_ENCODINGSTYLE, encodingStyle);
    }
    if(originURI != null){
      ic.insertAfter(KEY_NSF_ORIGIN_URI, originURI);
    }

    if(jsonSchema){
      if(jsonSchemaProperties != null && !Strings.isEmpty(jsonSchemaProperties.getExtensionName())) {
      	JsonPropertiesContainer[] coreProperties =  jsonSchemaProperties.getCoreProperties();
      	ic.insertAfter(KEY_NSF_IS_JSONSCHEMA, "true");
      	ic.insertAfter(KEY_NSF_JSON_TITLE, jsonSchemaProperties.getTitle());
      	ic.insertAfter(KEY_NSF_JSON_DESC, jsonSchemaProperties.getDescription());
      	ic.insertAfter(KEY_NSF_JSON_READ_ONLY, jsonSchemaProperties.getReadOnly());
      	ic.insertAfter(KEY_NSF_JSON_WRITE_ONLY, jsonSchemaProperties.getWriteOnly());
        IData jsonContentData = IDataFactory.create();
        IDataCursor jsonContentCursor = jsonContentData.getCursor();
        for(JsonPropertiesContainer coreProp : coreProperties) {
          jsonContentCursor.insertAfter(coreProp.getKey(), coreProp.getAsData());
        }
        IData extendedData = IDataFactory.create();
        IDataCursor extendedCursor = extendedData.getCursor();
        for(JsonPropertiesContainer extProp : jsonSchemaProperties.getExtendedPropertiesForSave()) {
          extendedCursor.insertAfter(extProp.getKey(), extProp.getAsData());
        }
        jsonContentCursor.insertAfter("extendedProperties",extendedData);
        ic.insertAfter(KEY_CONTENT_TYPE, new IData[]{jsonContentData});
        ic.insertAfter(KEY_NSF_NILLABLE, nillable ? "true" : "false");
      	// The extension layout returns here, and its content type is always a one-element array.
      	getAsDataWrapper(ic);
      	ic.destroy();

        return val;
      }
    	ic.insertAfter(KEY_NSF_JSON_SCHEMA_CORR_ID, getJsonSchemaCorrID());
      IDataMap jsonPropertiesMap = new IDataMap(jsonProperties);
    	 if(jsonPropertiesMap.get(KEY_CONTENT_TYPE) != null){
    	    ic.insertAfter(KEY_CONTENT_TYPE, jsonPropertiesMap.get(KEY_CONTENT_TYPE));
      }

      // The wrapper type goes in before the JSON keys. setFromDataWrapper reads it by name, so the
      // position does not matter on read.
      getAsDataWrapper(ic);

      ic.insertAfter(KEY_NSF_IS_JSONSCHEMA, "true");
      ic.insertAfter(KEY_NSF_JSON_ID, jsonPropertiesMap.get(KEY_NSF_JSON_ID));
      ic.insertAfter(KEY_NSF_JSON_TITLE, jsonPropertiesMap.get(KEY_NSF_JSON_TITLE));
      ic.insertAfter(KEY_NSF_JSON_DESC, jsonPropertiesMap.get(KEY_NSF_JSON_DESC));
      ic.insertAfter(KEY_NSF_JSON_SCHEMA_VER, jsonPropertiesMap.get(KEY_NSF_JSON_SCHEMA_VER));
      ic.insertAfter(KEY_NSF_JSON_IS_NULL, jsonPropertiesMap.get(KEY_NSF_JSON_IS_NULL));
      ic.insertAfter(KEY_NSF_JSON_READ_ONLY, jsonPropertiesMap.get(KEY_NSF_JSON_READ_ONLY));
      ic.insertAfter(KEY_NSF_JSON_WRITE_ONLY, jsonPropertiesMap.get(KEY_NSF_JSON_WRITE_ONLY));

      ic.destroy();

      return val;
    }

    if (contenttype != null) {
      ic.insertAfter(KEY_CONTENT_TYPE, contenttype.getIData());
    }

    if (schemaDomain != null)
      ic.insertAfter(KEY_NSF_SCHEMA_DOMAIN, schemaDomain);

    if (docTypeDomain != null)
      ic.insertAfter(KEY_NSF_DOCTYPE_DOMAIN, docTypeDomain);

    if ( protobufKey > 0 )
      ic.insertAfter(KEY_NSF_PROTOBUF_KEY, protobufKey);


    // Enhanced keys are written only when enhanced is set, matching getValues.
    if  ( enhanced ) {
      ic.insertAfter(KEY_NSF_MIN, Integer.toString(min));
      ic.insertAfter(KEY_NSF_MAX, Integer.toString(max));
      ic.insertAfter(KEY_NSF_ENHANCED, enhanced ? "true" : null);
      ic.insertAfter(KEY_NSF_IS_ATTRIBUTE, isAttribute ? "true" : null);
      ic.insertAfter(KEY_NSF_IS_TEXT, isText ? "true" : null);
      ic.insertAfter(KEY_NSF_IS_XML, isXmlContent ? "true" : null);
      ic.insertAfter(KEY_NSF_ANYMODE, Byte.toString(anyMode));
      ic.insertAfter(KEY_NSF_ROLE, Byte.toString(role));
      ic.insertAfter(KEY_NSF_ANYMODE_URILIST, anyURIList != null ? anyURIList : "");
      ic.insertAfter(KEY_NSF_ANYMODE_QNAMELIST, qnameList != null ? qnameList : "");
      ic.insertAfter(KEY_NSF_PC, Byte.toString(processContents));
    }
    getAsDataWrapper(ic);

    ic.insertAfter(KEY_NSF_NILLABLE, nillable ? "true" : "false");
    ic.insertAfter(KEY_NSF_XMLNS, xmlns != null && xmlns.toString().length() > 0 ? xmlns.toString() : null);
    if (getSubstitutionGroupName() != null)
      ic.insertAfter(KEY_NSF_SUBSTITUTION_GROUP_NAME, getSubstitutionGroupName());
    if (getSubstitutionGroupParents() != null)
      ic.insertAfter(KEY_NSF_SUBSTITUTION_GROUP_MEMBERS, getSubstitutionGroupParents());
    if(dim != DIM_SCALAR) {
      ic.insertAfter(KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED, soapArrayEncodingUsed ? "true" : "false");
    }
    // form_qualified is written as true only when a non-empty namespace is present.
    ic.insertAfter(KEY_NSF_FORM_QUALIFIED, formQualified && xmlns != null && xmlns.toString().length() > 0  ? "true": "false");
    ic.insertAfter(KEY_NSF_IS_GLOBAL, isGlobal ? "true" : "false");
    ic.destroy();

    return val;
  }

  /**
   * Perform in-place initialization of the field from an <code>IData</code>
   * instance.
   *
   * @param val the <code>IData</code> instance containing field data.
   *
   * @see #getAsData
   */
  public void setFromData(IData val) {

    // This mirrors setValues for the IData form. ftype is again read before the wrapper type, and
    // a missing type reads as FIELD_STRING.
    super.setFromData(val) ;

    String tmpNS ;
    IDataCursor ic = val.getCursor();
    try{
      fname = IDataUtil.getString(ic, KEY_NSF_NAME);
      ftype = fieldEnum.getInt(IDataUtil.getString(ic, KEY_NSF_TYPE), 1);
      dim = IDataUtil.getInt(ic, KEY_NSF_DIM, 0) ;
      String req = IDataUtil.getString(ic, KEY_NSF_OPT) ;
      opt = req != null && req.equalsIgnoreCase("true") ;
      options = (Object[])IDataUtil.get(ic, KEY_NSF_OPTS) ;
      encodingStyle = IDataUtil.getString(ic, KEY_NSF_ENCODINGSTYLE);
      // originURI is overwritten only when the key is present, so an existing value survives input
      // that lacks it.
      if(ic.first(KEY_NSF_ORIGIN_URI)){
        originURI = IDataUtil.getString(ic);
      }
      String isJsonSchema = IDataUtil.getString(ic, KEY_NSF_IS_JSONSCHEMA);
      jsonSchema = isJsonSchema != null && isJsonSchema.equalsIgnoreCase("true");
      Object values = IDataUtil.get(ic, KEY_CONTENT_TYPE);
      if(jsonSchema)
      {
        jsonSchemaCorrID = IDataUtil.getString(ic, KEY_NSF_JSON_SCHEMA_CORR_ID);
      IData jsonProps =  IDataFactory.create();
      IDataMap jsonPropertiesMap =  new IDataMap(jsonProps);
      Object extProperties  =null;
      if(IDataUtil.get(ic, KEY_CONTENT_TYPE)!=null){
        jsonPropertiesMap.put(KEY_CONTENT_TYPE, IDataUtil.get(ic, KEY_CONTENT_TYPE));

        // In the IData form the content type is an IData array, and only its first element is
        // checked for "extendedProperties".
        IData[] contentData = (IData[])jsonPropertiesMap.get(KEY_CONTENT_TYPE);
        if(contentData != null && contentData.length > 0){
      	  extProperties = IDataUtil.get(contentData[0].getCursor(),"extendedProperties");
        }
    }
      if(extProperties == null){
      setFromDataWrapper(ic);
      jsonPropertiesMap.put(KEY_NSF_JSON_ID, IDataUtil.getString(ic, KEY_NSF_JSON_ID));
      jsonPropertiesMap.put(KEY_NSF_JSON_TITLE, IDataUtil.getString(ic, KEY_NSF_JSON_TITLE));
      jsonPropertiesMap.put(KEY_NSF_JSON_DESC, IDataUtil.getString(ic, KEY_NSF_JSON_DESC));
      jsonPropertiesMap.put(KEY_NSF_JSON_SCHEMA_VER, IDataUtil.getString(ic, KEY_NSF_JSON_SCHEMA_VER));
      jsonPropertiesMap.put(KEY_NSF_JSON_IS_NULL, IDataUtil.getString(ic, KEY_NSF_JSON_IS_NULL));
      jsonPropertiesMap.put(KEY_NSF_JSON_READ_ONLY, IDataUtil.getString(ic, KEY_NSF_JSON_READ_ONLY));
      jsonPropertiesMap.put(KEY_NSF_JSON_WRITE_ONLY, IDataUtil.getString(ic, KEY_NSF_JSON_WRITE_ONLY));
      setJsonProperties(jsonProps);
      }
      else{
        setFromDataWrapper(ic);
        nillable = IDataUtil.getBoolean(ic, KEY_NSF_NILLABLE);
        setJSONExtendedProperties((IData) extProperties, val);
      }
        // JSON schema fields stop here, as in setValues.
        ic.destroy();
        return;
      }

      if(values instanceof IData){
          contenttype = ContentTypeFactory.create( getNamespace(), (IData)values);
      }
      else {
          contenttype = null;
      }
      enhanced = IDataUtil.getBoolean(ic, KEY_NSF_ENHANCED, false);
      isText = IDataUtil.getBoolean(ic, KEY_NSF_IS_TEXT, false);
      isXmlContent  = IDataUtil.getBoolean(ic, KEY_NSF_IS_XML, false);
      isAttribute  = IDataUtil.getBoolean(ic, KEY_NSF_IS_ATTRIBUTE, false);
      anyMode =(byte)IDataUtil.getInt(ic, KEY_NSF_ANYMODE, 0);
      role =(byte)IDataUtil.getInt(ic, KEY_NSF_ROLE, 0);
      processContents =(byte)IDataUtil.getInt(ic, KEY_NSF_PC, PC_STRICT);
      // The two domains are kept as they were when their keys are absent.
      if ( ic.first( KEY_NSF_SCHEMA_DOMAIN ) ) {
        schemaDomain = IDataUtil.getString(ic);
      }
      if ( ic.first( KEY_NSF_DOCTYPE_DOMAIN ) ) {
        docTypeDomain = IDataUtil.getString(ic);
      }
      // The defaults match the constructor: min 0 if optional, else 1; max unbounded for arrays
      // and tables, else 1.
      min = IDataUtil.getInt(ic, KEY_NSF_MIN, opt ? 0 : 1);
      max = IDataUtil.getInt(ic, KEY_NSF_MAX, dim > 0 ? OCCURS_UNBOUNDED : 1);
      anyURIList = IDataUtil.getString(ic, KEY_NSF_ANYMODE_URILIST);
      if ( anyURIList == null )
      	anyURIList = "";
      qnameList = IDataUtil.getString(ic, KEY_NSF_ANYMODE_QNAMELIST);
      if ( qnameList == null )
      	qnameList = "";
      tmpNS = IDataUtil.getString(ic, KEY_NSF_XMLNS);

      if(tmpNS != null && tmpNS.length() > 0){
      	xmlns = Name.create(tmpNS);
      }
      setFromDataWrapper(ic);
      String strNillable = IDataUtil.getString(ic, KEY_NSF_NILLABLE);
      if (strNillable==null) {
        nillable = true;
      }
      else {
        nillable = (strNillable.equalsIgnoreCase("true"));
      }
      String substitutionGroupNameString = IDataUtil.getString(ic, KEY_NSF_SUBSTITUTION_GROUP_NAME);
      if (substitutionGroupNameString != null && substitutionGroupNameString.length() > 0)
        setSubstitutionGroupName(substitutionGroupNameString);
      String substitutionGroupMemberString = IDataUtil.getString(ic, KEY_NSF_SUBSTITUTION_GROUP_MEMBERS);
      if (substitutionGroupMemberString != null && substitutionGroupMemberString.length() > 0)
        setSubstitutionGroupParents(substitutionGroupMemberString);
      String strSoapArray = IDataUtil.getString(ic, KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED);
      // Here an absent soap-array entry is true only for non-scalar fields.
      if (strSoapArray==null) {
        if(dim != DIM_SCALAR) {
          soapArrayEncodingUsed = true;
        }
        else{
          soapArrayEncodingUsed = false;
        }
      }
      else {
        soapArrayEncodingUsed = (strSoapArray.equalsIgnoreCase("true"));
      }
      
      String strFormQualified = IDataUtil.getString(ic, KEY_NSF_FORM_QUALIFIED);
      if (strFormQualified == null) {

      	formQualified = false;
      }
      else {
      	formQualified = (strFormQualified.equalsIgnoreCase("true"));
      }
      
      String strIsGlobal = IDataUtil.getString(ic, KEY_NSF_IS_GLOBAL);
      if (strIsGlobal == null) {
      	isGlobal = false;
      }
      else {
      	isGlobal = (strIsGlobal.equalsIgnoreCase("true"));
      }
      protobufKey = IDataUtil.getInt(ic, KEY_NSF_PROTOBUF_KEY , 0);
    }catch(Exception e){
      e.printStackTrace();
    }

    ic.destroy();
  }

  /**
   * The extension name and version each come wrapped in a property container; their values choose
   * the JSONSchemaProperties implementation. Title, description and the read/write flags are set
   * first, and then the full record is handed to the instance.
   */
  private void setJSONExtendedProperties(IData extProperties, IData val) {
    IDataCursor ic = val.getCursor();
    JsonPropertiesContainer extNameContainer = new JsonPropertiesContainer(IDataUtil.getIData(extProperties.getCursor(), "extensionName"));
    JsonPropertiesContainer extVersionContainer = new JsonPropertiesContainer(IDataUtil.getIData(extProperties.getCursor(), "extensionVersion"));
    String extName = extNameContainer.getValue().toString();
    String extVersion = extVersionContainer.getValue().toString();
    jsonSchemaProperties = JSONSchemaExtensionFactory.getInstance().create(extName, extVersion);
    jsonSchemaProperties.setTitle(IDataUtil.getString(ic, KEY_NSF_JSON_TITLE));
    jsonSchemaProperties.setDescription(IDataUtil.getString(ic, KEY_NSF_JSON_DESC));
    jsonSchemaProperties.setReadOnly(IDataUtil.getBoolean(ic, KEY_NSF_JSON_READ_ONLY));
    jsonSchemaProperties.setWriteOnly(IDataUtil.getBoolean(ic, KEY_NSF_JSON_WRITE_ONLY));
    jsonSchemaProperties.setFromIData(val);
  }

  public String getOriginURI(){
    return originURI;
  }

  public void setOriginURI(String originURI){
    this.originURI = originURI;
  }
  /*
   * For IS schema objects, retrieves name in the form:
   *          Name#NameSpace
   * For all others, returns the field's name
   */
  public String getName() {
    // For XML content this builds a key that tells apart local elements sharing a QName.
    // Element-like roles get a "{particleId}" prefix; attribute, type, simple, reserved and
    // attribute-bag roles do not. Example: fname "item", xmlns "urn:a", particle id 2 gives
    // "{2}item#urn:a" for an element and "item#urn:a" for an attribute. Fields that are not XML
    // content return the bare name.
    if(isXmlContent) {
      String tempFname = fname;
      Name tempXmlns = xmlns;
      // A reference reports the name and namespace of its target, not its own.
      if (role == ROLE_ELEMENTREF || role == ROLE_ATTRIBUTEREF) {
        if (this instanceof NSRecordRef) {
          tempFname = ((NSRecordRef)this).getNSRecord().fname;
          tempXmlns = ((NSRecordRef)this).getNSRecord().xmlns;
        }
        else if (this instanceof NSFieldRef) {
          tempFname = ((NSFieldRef)this).getNSField().fname;
          tempXmlns = ((NSFieldRef)this).getNSField().xmlns;
        }
      }
      // A wrapper record shows the name of its first actual field, so the wrapper and the wrapped
      // element produce the same key.
      if (role == ROLE_ELEMENT && this instanceof NSRecord) {
        if (((NSRecord)this).isWrapper()) {
          NSField child = ((NSRecord)this).getActualField(0);
          tempFname = child.fname;
          tempXmlns = child.xmlns;
        }
      }
      if(role == ROLE_ANYATTRIBUTE || role == ROLE_TYPE || role == ROLE_SIMPLE || role == ROLE_ATTRIBUTEREF ||
         role == ROLE_ATTRIBUTE_BAG || role == ROLE_RESERVED || role == ROLE_ATTRIBUTE) {
        if(tempXmlns == null) {
          return tempFname;
        }
        if(tempFname == null) {
          return null;
        }
        return tempFname + "#" + tempXmlns;
      }
      if(tempXmlns == null) {
        return "{" + getParticleId() + "}" + tempFname;
      }
      if(tempFname == null) {
        return null;
      }
      return "{" + getParticleId() + "}" + tempFname + "#" + tempXmlns;
    }
    return fname;
  }

  public String getDisplayName(){
    if(isXmlContent) {
      String tempFname = fname;
       if (role == ROLE_ELEMENTREF || role == ROLE_ATTRIBUTEREF) {
         if (this instanceof NSRecordRef) {
           tempFname = ((NSRecordRef)this).getNSRecord().fname;
         }
         else if (this instanceof NSFieldRef) {
           tempFname = ((NSFieldRef)this).getNSField().fname;
         }
       }
       return tempFname;
     }
  	 return fname;
  }

  /**
   * This is the same as getName without the particle prefix: "name#ns", or just the name when
   * there is no namespace.
   * computeParticleIds groups siblings by this value.
   */
  public String getPartialName () {
    if(isXmlContent) {
      String tempFname = fname;
      Name tempXmlns = xmlns;
      if(role == ROLE_ELEMENTREF || role == ROLE_ATTRIBUTEREF){
        if ( this instanceof NSRecordRef) {
          NSRecord target = ((NSRecordRef)this).getNSRecord();
          // A wrapper target is replaced by its first actual field before the name is taken,
          // matching getName.
          if (target.isWrapper()) {
            target = (NSRecord) target.getActualField(0);
          }
          tempFname = target.fname;
          tempXmlns = target.xmlns;
        }
        else if ( this instanceof NSFieldRef) {
          tempFname = ((NSFieldRef)this).getNSField().fname;
          tempXmlns = ((NSFieldRef)this).getNSField().xmlns;
        }
      }
      if(tempXmlns == null)
        return tempFname;
      if(tempFname == null)
        return null;
      return tempFname + "#" + tempXmlns;
    } else {
      return fname;
    }
  }

  public synchronized int getProtobufKey(){
    return protobufKey;
  }
  public synchronized void clearProtobufKey(){
    protobufKey = 0;
  }
  /**
   * The first assigned key sticks: later calls return it unchanged, whatever the parent. A field
   * named "_env" always gets the same fixed key and never draws from the parent's sequence. Every
   * other field takes the next key from realParent. This is synchronized so two callers cannot
   * both draw a key for one field.
   */
  public synchronized int setProtobufKey(NSRecord realParent){
    if ( protobufKey > 0 )
      return protobufKey;
    String name = getName();
    if ("_env".equals(name))
      protobufKey = 536870910;
    else
      protobufKey = realParent.getNextProtobufKey();
    return protobufKey;
  }
  /**
   * Retrieves the name of the field.
   */
  public String getNCName()
  {
    return fname;
  }

  /**
   * Retrieves the type of the field.
   */
  public int getType()
  {
    return ftype;
  }

  /**
   * Retrieves the dimensionality of the field.
   */
  public int getDimensions()
  {
    return dim;
  }

  /**
   * Returns whether this field is an optional or required one.
   */
  public boolean isOptional()
  {
    return opt;
  }

  /**
   * Returns the mininum number of occurrences for this field.
   * Enhanced fields only.
   */
  public int getMin()
  {
    return min;
  }

  /**
   * Returns the maxinum number of occurrences for this field.
   * value of -1 (<code>OCCURS_UNBOUNDED</code>) means any
   * number of occurrences is available.
   *
   * Enhanced fields only.
   */
  public int getMax()
  {
    return max;
  }

  /**
   * Returns whether this field represents an XML attribute.
   */
  public boolean isAttribute() {
    return isAttribute;
  }

  /**
   * Returns whether this field represents text
   * Enhanced fields only.
   */
  public boolean isText() {
    return isText;
  }

  /**
   * Returns whether this field represents enhance XML content
   * Enhanced fields only.
   */
  public boolean isXml() {
    return isXmlContent;
  }

  public byte role() {
    return role;
  }

  /**
   * Returns process mode code of this field
   * Enhanced fields only.
   */
  public byte process() {
    return processContents;
  }

  /**
   * Returns process mode name of this field
   * Enhanced fields only.
   */
  public String processName() {
    return processNames[processContents == PC_SKIP ? 2 : (processContents == PC_LAX ? 1 : processContents)];
  }


  /**
   * Returns _any mode_ code of this field
   * Enhanced fields only.
   */
  public byte anyMode() {
    // Modes 4 and 5 reuse the anyMode byte for fixed and default values. They are reported as
    // ANYMODE_NONE so that anyModeNames, which has four entries, is never indexed past its end.
    if (anyMode >= VALUEMODE_FIXED)
      return ANYMODE_NONE;
    return anyMode;
  }

  /**
   * Returns anyURIList of this field
   * Enhanced fields only.
   */
  public String getAnyURIList() {
    // In the fixed and default value modes anyURIList holds that value, not URIs, so it is hidden
    // here.
    if (anyMode == VALUEMODE_FIXED || anyMode == VALUEMODE_DEFAULT)
      return null;
    return anyURIList;
  }
  public String getSchemaDefaultValue() {
    if (anyMode == VALUEMODE_DEFAULT)
      return anyURIList;
    return null;
  }
  public String getSchemaFixedValue() {
    if (anyMode == VALUEMODE_FIXED)
      return anyURIList;
    return null;
  }
  /**
   * This overwrites any URI list and any-mode, because both share storage with the fixed value.
   */
  public void setSchemaFixedValue(String value) {
    anyURIList = value;
    anyMode = VALUEMODE_FIXED;
  }
  public void setSchemaDefaultValue(String value) {
    anyURIList = value;
    anyMode = VALUEMODE_DEFAULT;
  }

  /**
   * Returns _any mode_ name of this field
   * Enhanced fields only.
   */
  public String anyModeName() {
    // fixed/default value modes map to "none"
    return anyModeNames[anyMode()];
  }

  /**
   * Tells if this field is enhanced
   * Enhanced fields only.
   */
  public boolean isEnhanced() {
    return enhanced;
  }


  /**
   * Retrieves the parent record of this field, if any.  NOTE: Most of the
   * time, this will be the immediate parent.
   */
  public NSRecord getParentRecord()
  {
    return (NSRecord)parent;
  }

  /**
   * Retrieves the immediate parent of this field, if any.
   */
  public NSField getParentField()
  {
    return parent;
  }

  /**
   * Retrieves the root parent record of this field, if any.  NOTE: Most of
   * the time, this will be equal to getParentRecord().
   */
  public NSRecord getRootRecord()
  {
    // This walks up while a parent record exists. With no parent it returns this field only if it
    // is itself a record, otherwise null. Every parent on the chain must be an NSRecord, or the
    // cast in getParentRecord fails.
    NSField root = this;
    while (root.getParentRecord() != null)
      root = root.getParentRecord();
    return root instanceof NSRecord ? (NSRecord)root : null;
  }

  /**
   * Retrieves the stringified options for this field, if any.
   * NOTE: The elements of the list are Strings.
   *
   * @return an array of options or <code>null</code>, if no options.
   */
  public String[] getStringOptions()
  {
    return options instanceof String[] ? (String[])options : null;
  }

  /**
   * Retrieves the field <code>ContentType</code>.
   */
  public ContentType getContentType() {
    return contenttype;
  }

  /**
   * Retrieves the field's XML namespace, if any.
   */
  public Name getXmlNamespace()
  {
    // An empty namespace name is reported as no namespace.
    return xmlns != null && xmlns.toString().length() != 0 ? xmlns : null;
  }

  /**
   * Get the name of the Namespace representing the substitution group field to
   * which this field belongs, if any.
   */
  public String getSubstitutionGroupName() {
    SubstitutionInfo subsInfo = getExistingSubstitutionInfo();
    if (subsInfo==null)
      return null;
    return subsInfo.getMemberOf();
  }

  /**
   * Get list of Namespaces representing fields that are members of this
   * substitution group, if any.  List is unsorted.  A null is returned if no
   * members or this field is not a substitution group.
   */
  public String getSubstitutionGroupParents() {
    SubstitutionInfo subsInfo = getExistingSubstitutionInfo();
    if (subsInfo==null)
      return null;
    return subsInfo.getMemberList();
  }

  public String getSortedSubstitutionGroupParents() {
    SubstitutionInfo subsInfo = getExistingSubstitutionInfo();
    if (subsInfo==null)
      return null;
    return subsInfo.getSortedMemberList();
  }

  /**
   * Changes the Xml namespace associated with the field.
   * @param name  the <code>Name</code> of the new namespace.
   */
  public void setXmlNamespace(Name name) {
    xmlns = name;
  }

  /**
   * Changes the Xml namespace associated with the field.
   * @param name  namespace of the new namespace.
   */
  public void setXmlNamespaceFromString(String name) {
    xmlns = Name.create(name);
  }


  /**
   * Changes the name (and namespace) of this field.
   *
   * @param name the new name of this schema element.
   * For XML content fields the name can have embeded namespace
   */
  public void setName(String name)
  {
    // This reverses getName: a leading "{...}" particle prefix is stripped and the text after the
    // first '#' becomes the namespace. Example: "{2}item#urn:a" sets fname "item" and xmlns
    // "urn:a". A '#' at position 0 is not treated as a separator. The constructor calls this
    // before isXmlContent can be true, so constructed names are never split.
    if(isXmlContent && name != null){
      if (name.indexOf("{") == 0){
        int h = name.indexOf("}");
        if(h > 0){
            name = name.substring(h+1);
        }
      }
      int i = name.indexOf("#");
      if(i > 0){
        // The protobuf key belongs to the old name, so a real rename clears it. Setting the same
        // name again keeps the key.
        if(fname != null && !fname.equals(name.substring(0, i))){
          protobufKey = 0;
        }
        fname = name.substring(0, i);
        xmlns = Name.create(name.substring(i+1));
      }
      else{
        if(fname != null && !fname.equals(name)){
          protobufKey = 0;
        }
        fname = name;
        // A name without '#' also clears any namespace left from an earlier name.
        xmlns = null;
      }
    }
    else{
      if(fname != null && !fname.equals(name)){
        protobufKey = 0;
      }
      fname = name;
    }
  }

  public void setNCName(String name)
  {
    if(fname != null && !fname.equals(name)){
      protobufKey = 0;
    }
    fname = name;
  }

  /**
   * Changes the type of the field.
   * It does not change the subtype of the field.
   * Use setJavaWrapperType() or setRecordType to reset the subtype.
   * @param ftype the type of the field.
   */
  public void setType(int ftype)
  {
    this.ftype = ftype;
  }
  public void setSchemaDomain(String s) {
    schemaDomain = s;
  }
  public void setDocTypeDomain(String s) {
    docTypeDomain = s;
  }
  public String getSchemaDomain() {
    return schemaDomain;
  }
  public String getDocTypeDomain() {
    return docTypeDomain;
  }
  /**
  * QName of the schema component that this node (or some referenced child node)
	* represents.  This is used when requesting schema node to propagate warnings
	* that might happen while processing this node or related nodes.
	*/
  /** The role of the field in an XML document type: ROLE_ELEMENT, ROLE_TYPE, ROLE_ATTRIBUTE, ... */
  public byte getRole() {
    return role;
  }

  public QName getSchemaComponentName() {
    // This is valid only for XML content. A substitution node, role 11, reports the component of
    // its first child and must be an NSRecord.
    if (!isXmlContent)
      throw new RuntimeException("internal error");
    if(role() == ROLE_SUBS){
      NSField f = ((NSRecord)this).getField(0);
      return f.getSchemaComponentName();
    }
    return getQName();
  }
  /**
  * QName of a user defined type declared in schema against which this node
	* is declared.  For instance, if some namespace defines a type Email, and you
	* declare <element name="em" type="Email"> in some Schema, and then this
	* NSNode represents an em element, this method will return the QName of
	* an Email type.  This method returns null if the type is an inline or
	* built-in type.
	*/
	public QName getDeclaredSchemaType() {
    // Only type roles, elements and element references can report a declared type. A non-wrapper
    // record is inline, so it reports null. A plain element reports a type only when its content
    // type is a Datatype.
    if (!isXmlContent)
      throw new RuntimeException("internal error");
    if(role() == ROLE_TYPE) {
      return getQName();
    }
    else if(role() == ROLE_ELEMENT) {
      if (this instanceof NSRecordRef) {
        return ((NSRecordRef)this).getNSRecord().getDeclaredSchemaType();
      }
      else if (this instanceof NSRecord) {
        if(((NSRecord)this).isWrapper()) {
          return ((NSRecord)this).getActualField(0).getDeclaredSchemaType();
        }
        return null;
      }
      ContentType ct = getContentType();
      if (ct instanceof Datatype) {
        return ((Datatype)ct).getQName();
      }
      return null;
    }
    else if(role() == ROLE_ELEMENTREF){
      if (this instanceof NSRecordRef) {
        return ((NSRecordRef)this).getNSRecord().getDeclaredSchemaType();
      }
      else {
        return ((NSFieldRef)this).getNSField().getDeclaredSchemaType();
      }
    }
    return null;
  }

  /**
   * Changes the dimensionality of the field.
   * @param dim the <code>int</code> value of the dimensionality.
   */
  public void setDimensions(int dim)
  {
    // This keeps dim and max consistent. A scalar is capped at 1 occurrence. An array whose max is
    // 0 or 1 becomes unbounded. Tables are left as they are.
    this.dim = dim;
    if (dim == DIM_SCALAR && (max > 1 || max == OCCURS_UNBOUNDED))
      max = 1;
    if (dim == DIM_ARRAY && (max == OCCURS_EMPTY || max == 1))
      max = OCCURS_UNBOUNDED;
  }

  /**
   * Changes the optionality of the field.
   * @param opt the <code>boolean</code> value of the optionality.
   */
  public void setOptional(boolean opt)
  {
    // Clearing optionality does not restore min; only setting it to true changes min.
    this.opt = opt;
    if (opt)
      min = 0;
  }

  /**
   * Changes the mimimum occurrences for this field.
   *
   * @param i the <code>int</code> value of minimum occurrences.
   */
  public void setMin(int i)
  {
    // min of 0 also means optional. A bounded max below the new min is raised to it. Example:
    // setMin(3) with max 1 sets max to 3, and a scalar becomes an array.
    min = i;
    opt = (min == 0);
    if (max>=0 && min > max)
      max = min;
    if (max > 1 && dim == DIM_SCALAR)
      dim = DIM_ARRAY;
  }

  /**
   * Changes the maxinum occurrences for this field.
   * value of -1 (<code>OCCURS_UNBOUNDED</code>) means any
   * number of occurrences is available.
   *
   * @param i the <code>int</code> value of maximum occurrences.
   *
   * @see #OCCURS_UNBOUNDED
   */
  public void setMax(int i)
  {
    // min is lowered to a bounded max. Unbounded or >1 turns a scalar into an array. A max of 0 or
    // 1 forces scalar, even from a table.
    max = i;
    if (max != OCCURS_UNBOUNDED && max < min)
      min = max;
    if ((max == OCCURS_UNBOUNDED || max > 1) && dim == DIM_SCALAR)
      dim = DIM_ARRAY;
    if ((max == 1 || max == OCCURS_EMPTY) && dim != DIM_SCALAR)
      dim = DIM_SCALAR;
   }

  /**
   * Change whether this field is an XML attribute.
   *
   * @param b <true> if the field is an attribute,
   *          <false> if it is not.
   */
  public void setAttribute(boolean b)
  {
    isAttribute = b;
  }

  /**
   * Change whether this field is an XML text.
   *
   * @param b <true> if the field is an XML text,
   *          <false> if it is not.
   */
  public void setText(boolean b)
  {
    // Text content is always optional.
    isText = b;
    if (b)
      setOptional(true);
  }

  /**
   * Change whether this field is an enhanced XML content.
   *
   * @param b <true> if the field is an XML content,
   *          <false> if it is not.
   */
  public void setXml(boolean b)
  {
    // XML content implies enhanced. setEnhanced(false) clears XML content in turn, so the two
    // flags cannot be out of step.
    isXmlContent = b;
    if (isXmlContent)
      this.enhanced = true;
  }

  public void setRole(byte b)
  {
    role = b;
  }

  /**
   * Sets process mode attribute (skip, strict, lax)
   *
   * @param b one of the process mode constants
   *
   */
  public void setProcess(byte b)
  {
    processContents = b;
  }

  /**
   * Sets anyMode attribute
   *
   * @param m one of any mode constants
   *
   */
  public void setAnyMode(byte m)
  {
    anyMode = m;
  }

  /**
   * Sets anyMode attribute and anyURIList
   *
   * @param m one of any mode constants
   * @param URIs anyURIList for modes other or list
   *
   */
  public void setAnyMode(byte m, String URIs)
  {
    anyMode = m;
    anyURIList = URIs;
  }

  /**
   * Sets anyURIList
   *
   * @param s a string representing space separated URI list
   *
   */
  public void setAnyURIList(String s)
  {
    anyURIList = s;
  }

  /**
   * Sets QName list
   *
   * @param s a string representing a space separated list of QNames
   *
   */
  public void setQNameList(String s)
  {
    qnameList = s;
  }

  /**
   * Get QName list
   *
   * @return A String representing a space separated list of QNames
   */
  public String getQNameList()
  {
    return qnameList;
  }

  /**
   * Change whether this field is enhanced.
   *
   * @param b <true> if the field is enhanced,
   *          <false> if it is not.
   */

  public void setEnhanced(boolean b)
  {
    enhanced = b;
    if (!enhanced)
      isXmlContent = false;
  }

  /**
   * Changes the list of stringified options for this field.
   *
   * NOTE: The elements of the list are Strings.
   *
   * @param opt the <code>String[]</code> instance for this field.
   */
  public void setStringOptions(String[] opt)
  {
    this.options = opt;
  }

  /**
   * Sets the parent record of this field.
   */
  public void setParent(NSRecord parent)
  {
    this.parent = parent;
  }

  /**
   * Sets the parent field of this field.
   */
  public void setParent(NSField parent)
  {
    this.parent = parent;
  }

  /**
   * Sets the <code>ContentType</code> of this field.
   */
  public void setContentType(ContentType t) {
    contenttype = t;
  }

  /**
   * Sets the substitution group name of this field.
   */
  public void setSubstitutionGroupName(String name) {
    SubstitutionInfo subsInfo = getSubstitutionInfo();
    subsInfo.setMemberOf(name);
  }

  /**
   * Sets list of Namespaces for fields that are members of this
   * substitution group.
   */
  public void setSubstitutionGroupParents(String list) {
    SubstitutionInfo subsInfo = getSubstitutionInfo();
    subsInfo.setMemberList(list);
  }

  /**
   * Retrieves a meaningful, short textual description of the field.
   */
  public String toString()
  {
    // Example: "n=a;t=1;d=0;m/m=1/1" for a required scalar string named a.
    String str;
    if (fname == null)
      str = Strings.cat("<unnamed>",
                        ";t=", Integer.toString(ftype),
                        ";d=", Integer.toString(dim),
                        ";m/m=" + min + "/" + max);
    else
      str = Strings.cat("n=", fname,
                        ";t=", Integer.toString(ftype),
                        ";d=", Integer.toString(dim),
                        ";m/m=" + min + "/" + max);
    return str;
  }

  /**
   * Returns a prettied signature string containing the name and attributes
   * of this field.
   *
   * @param in is <code>true</code> if this is an input variable,
   * <code>false</code> otherwise.
   * @param depth is the depth in a record structure
   *
   * @return the signature string or <code>null</code> if this field
   * is unnamed.
   */

  public String getSigString(boolean in, int depth)
  {
    // An unnamed field has no signature. Example: input, depth 2, required scalar string "a" gives
    // "[i] -- field:0:required a". A field reference gets no type prefix.
    if (getName() == null)
      return null;
    StringBuffer sb = new StringBuffer(30);
    sb.append(in ? "[i] " : "[o] ");

    if (depth > 0) {
      for(int i=0;i<depth;i++)
        sb.append('-');
      sb.append(' ');
    }
    switch (getType()) {

    case FIELD_STRING:
      sb.append("field:");
      break;
    case FIELD_RECORD:
      sb.append("record:");
      break;
    case FIELD_OBJECT:
      sb.append("object:");
      break;
    case FIELD_RECORDREF:
      sb.append("recref:");
      break;
    }
    sb.append(Integer.toString(getDimensions()));
    sb.append(':');
    sb.append(isOptional() ? "optional " : "required ");
    sb.append(getName());

    if (getType() == FIELD_RECORDREF) {
      sb.append(" " + ((NSRecordRef)this).getTargetName());
    }
    String[] s = getStringOptions();
    if (s != null && s.length > 0) {
      sb.append(" {");
      for (int i = 0; i < s.length; i++) {
        if (i > 0)
          sb.append(',');
            sb.append('"');
        sb.append(s[i]);
        sb.append('"');
      }
      sb.append('}');
    }
    return sb.toString();
  }

  /**
   * Retrieves a Hyperlinkable path to this field.
   * <p>
   * The field path is generated so as to be a hyperlinkable path within
   * HTML contexts. The path begins with '<code>/</code>' and contains
   * pairs of names and types ('<code>;</code>') interspersed with
   * '<code>/</code>' until the field is reached.
   *
   * @return the path string or <code>null</code> if the field is floating
   * loose without any parents at the root level.
   *
   * @see #getPath(String,int,int)
   * @see #getPath(String[],int[],int[])
   */
  public String getPath()
  {
    return WmPathInfo.createPath(this);
  }

  public static String getPath(String name, int type, int dim)
  {
    return WmPathInfo.getPath(name, type, dim);
  }

  public static String getPath(String[] paths, int[] types, int[] dims)
  {
    return WmPathInfo.getPath(paths, types, dims);
  }

  public static String getPath(String name, int type, int dim, NSName referenceName)
  {
    return WmPathInfo.getPath(name, type, dim, referenceName);
  }

  /**
   * Splits given path by '<code>/</code>' and '<code>;</code>', then
   * converts name, type and dim strings to corresponding types.
   * <p>
   * It also handles the conventions for field names in paths:<br>
   * 1. if dim == 0 then name is single field name<br>
   * 2. if dim == 1 then name ends with '<code>[</code>' - path points to some array field.<br>
   * 3. if dim == 2 then names consist of two parts:
   * table name ends with '<code>[</code>' and records index within table<br>
   *
   * @param path path string
   *
   * @return array of arrays:<br> String [paths][i]<br> int [types][i]<br> int [dims][i]<br> String [nsnames][i]<br> or null in case of wrong mpath
   *
   */

  public static Object[] parsePath(String path)
  {
    // The result holds four arrays of equal length, in the order names, types, dims and namespace
    // names. It is null when the path cannot be parsed.
    WmPathItem [] pathInfo = WmPathInfo.parsePath(path);
    if(pathInfo == null){
      return null;
    }
    String [] names = new String[pathInfo.length];
    int [] types = new int[pathInfo.length];
    int [] dims = new int[pathInfo.length];
    String [] nsNames = new String[pathInfo.length];
    WmPathItem item;
    for(int i = 0, iSize = pathInfo.length; i < iSize; i++) {
      item = pathInfo[i];
      names[i] = item.getName();
      types[i] = item.getType();
      dims[i] = item.getDimension();
      nsNames[i] = item.getNSName();
    }
    Object [] result = new Object[4];
    result[0] = names;
    result[1] = types;
    result[2] = dims;
    result[3] = nsNames;
    return result;
  }


  public static final boolean isRecordType(int type) {
    return type == FIELD_RECORD || type == FIELD_RECORDREF;
  }


  public static String encodePathName(String name) {
  	return WmPathInfo.encodePathName(name);
  }


  /**
   * Validates a value to ensure that it is acceptable
   * for this field.
   *
   * @param value the value specified.
   * @param workspace a context object.
   */
  public void validateContent(String value, Object workspace) {
    if (contenttype != null) {
      contenttype.validate(value, workspace);
    }
  }

  /**
   * Retrieves a Hyperlinkable mpath to this field.
   * <p>
   * The field mpath is generated in a hyperlinkable format within
   * HTML contexts. For example:<br>
   *
   * <code>/output[table]array[0]string&lt;string&gt;/newVar</code><br>
   *
   * @return the mpath string or <code>null</code> if the field is floating
   * loose without any parents at the root level.
   */
  public String getMPath()
  {
    return WmPathInfo.createPath(this, -1);
  }

  /**
   * Returns readonly/editable state of the node from user interface perspective.
   *
   * @return boolean state
   */
  public boolean isUIEditable()
  {
    return isUIEditable;
  }

  /**
   * Sets readonly/editable state of the node from user interface perspective.
   * Editable by default.
   *
   * @param b the readonly/editable state
   */
  public void setUIEditable(boolean b)
  {
    isUIEditable = b;
  }

  /**
   * Deep clone of the field.  The cloned field shares the parent of the
   * original and gets its own copy of the content type.
   */
  public Object deepClone() {
    // The content type is rebuilt from its IData so that editing the clone's content type leaves
    // this field's unchanged. The subtype is copied explicitly.
    NSField clone = (NSField)super.deepClone();
    clone.setUIEditable(isUIEditable());
    clone.setParent(parent);
    if (contenttype != null) {
      ContentType contentTypeClone = ContentTypeFactory.create(getNamespace(), contenttype.getIData());
      contentTypeClone.setIData(contenttype.getIData());
      clone.contenttype = contentTypeClone;
    }
    clone.setSubType(this._subType);
    return clone;
  }


  /**
   * Produces a clone of the Node.  The cloned field shares the parent of the
   * original and gets its own copy of the content type.
   */
  public Object clone() {
    NSField clone = (NSField)super.clone();
    clone.setUIEditable(isUIEditable());
    clone.setParent(parent);
    if (contenttype != null) {
      ContentType contentTypeClone = ContentTypeFactory.create(getNamespace(), contenttype.getIData());
      contentTypeClone.setIData(contenttype.getIData());
      clone.contenttype = contentTypeClone;
    }
    clone.setSubType(this._subType);
    return clone;
  }

  /**
	 * Returns a deep clone of the Node except that the parent field
	 * is not cloned and content type is also not cloned.  In fact, the cloned field
	 * contains the same content type instance.  This method should be used if
	 * content type is not going to be changed.
	 */
  public Object fastDeepClone() {
    // Unlike deepClone, this shares the content type instance with the original.
    NSField clone = (NSField)super.deepClone();
    clone.setUIEditable(isUIEditable());
    clone.setParent(parent);
    clone.setSubType(this._subType);
    return clone;
  }

  /**
   * Returns a  clone of the Node.
   * except that the parent and child record / field structures are
   * not cloned and content type is also not cloned.  In fact, the cloned field
   * contains the same content type instance.  This method should be used if
   * content type is not going to be changed.
   */
  public Object fastClone() {
    NSField clone = (NSField)super.clone();
    clone.setUIEditable(isUIEditable());
    clone.setParent(parent);
    clone.setSubType(this._subType);
    return clone;
  }

  public Object deepCloneField(boolean cloneContentType) {
    return deepCloneField(new HashMap<NSName, NSField>(), cloneContentType);
  }
  /**
   * Clone of this field, except that the parent field is not cloned.
 	 *
 	 * @param stack the HashMap of NSFields cloned thus far, keyed by name.
 	 */
  protected NSField deepCloneField(HashMap<NSName, NSField> stack, boolean cloneContentType) {
    // The map is keyed by NSName so a field reached twice during one clone maps to a single copy.
    // Unnamed fields are never cached and are cloned every time.
    NSName nsname = getNSName();
    if (nsname != null && stack.containsKey(nsname))
      return stack.get(nsname);

    NSField clone = (NSField)clone();

    if (nsname != null)
      stack.put(nsname, clone);

    return clone;
  }

  /**
   * Returns a clone of the Node.
   */
  public NSField deepCloneForDeveloper() {
    return (NSField)this.clone();
  }

    public void setEncodingStyle(String encodingStyle) {
        this.encodingStyle = encodingStyle;
    }

    public String getEncodingStyle()
    {
        return encodingStyle;
    }

    public void setSchemaTypeName(QName schemaTypeName) {
    }

    /**
     * Only a proxy type definition yields a name. contenttype must be a TypeDef or null for the
     * cast to succeed.
     */
    public QName  getSchemaTypeName() {
        TypeDef typeDefinition = (TypeDef)contenttype;
        if (typeDefinition != null) {
            if (typeDefinition.isProxy())
                return typeDefinition.getQName();
        }
        return null;
    }

    /*
   *
   * Returns the valid wrapper types (i.e. Byte, Boolean, etc
   */
  public String[] getJavaWrapperTypes()
  {
    return JavaWrapperType.getNames();
  }

  /*
   * Returns the name of this field's Java wrapper type.
   */

  public String getJavaWrapperTypeString()
  {
    String[] javaWrapperTypes = JavaWrapperType.getNames();
    return javaWrapperTypes[getJavaWrapperType()];
  }

  public int getJavaWrapperType() {
      if (this instanceof NSRecord)
        return 0;
      return _subType;
  }
  
  public String getRecordTypeString(){
    return recordTypeEnum.getString(getRecordType(), "undefined");
  }
  public int getRecordType()
  {
    return _subType;
  }

  public int getSubType()
  {
  	return _subType;
  }

  //Restriction for Java wrapper types
  //If this is a record, the wrapper type should be ignored
  public void setJavaWrapperType(int wrapperType) {
      // Records never hold a wrapper subtype. A non-object field is reset to 0 whatever value is
      // passed.
      if (this instanceof NSRecord)
        return;
      _subType = (ftype == FIELD_OBJECT) ? wrapperType : RECORD_SUBTYPE_UNKOWN;
  }

  //Restriction for Record types
  //If this is not a record, the wrapper type should be ignored
  public void setRecordType(int recordType) {
      // Only record and record-reference fields keep the record subtype; other types reset it to
      // 0.
      _subType = (ftype == FIELD_RECORD || ftype == FIELD_RECORDREF) ? recordType : RECORD_SUBTYPE_UNKOWN;
  }
  void setSubType(int subType) {
  	_subType = subType;
  }

  public boolean isNillable() {
    return nillable;
  }

  public void setNillable(boolean isNillable) {
    this.nillable = isNillable;
  }

  public void setSoapArrayEncodingUsed (boolean isSoapArrayEncodingUsed) {
    this.soapArrayEncodingUsed = isSoapArrayEncodingUsed;
  }

  /** returns true if node,
	 * when working within a DOC/lit(bare) web service */
  public boolean isSoapArrayEncodingUsed() {
    return soapArrayEncodingUsed;
  }

  public void setFormQualified(boolean formQualified)
  {
  	this.formQualified = formQualified;
  }

  /** nodes form, either qualified or unqualified */
	public boolean isFormQualified()
  {
  	return formQualified;
  }
	
	public void setGlobal(boolean isGlobal)
	{
		this.isGlobal = isGlobal;
	}
	
	public boolean isGlobal()
	{
		return isGlobal;
	}

 	/**
	 * QName representing this node.  Can be used to reach top-level node in schema doms. Also used by SOAP stack.
 	 * Returns the same QName which can be obtained by concatenating xmlns with name.
	 */
	public QName getQName() {
    // XML content uses fname and xmlns directly. Other fields use a namespace only when the name
    // has a prefix. Example: "ns1:order" with xmlns "urn:x" gives QName(urn:x, order); without a
    // namespace the whole "ns1:order" is the local part.
    if (this.isXmlContent) {
      if(xmlns == null)
        return QName.create(null, fname);
      return QName.create(xmlns.toString(), fname);
    }
    QName retval = null;
    Name xmlNamespace = getXmlNamespace();
    String fName = this.getName();
    int index = fName == null ? -1 : fName.indexOf(':');
    if (xmlNamespace != null && index > 0) {
      String n = fName.substring(index + 1);
      retval = QName.create(xmlNamespace.toString(), n);
    } else {
      retval = QName.create(null, fName);
    }
    return retval;
	}

  /**
   * Methods parsing schema defined one string containing namespaces
   */

  public boolean isAny(String namespace) {
    // anyURIList is matched as " uri " with a space on each side, so the stored list must be
    // padded with spaces. A null namespace is matched as "$$unqualified". Example: list " urn:a
    // urn:b " in ANYMODE_LIST accepts "urn:a" and rejects "urn:c"; ANYMODE_OTHER inverts that.
    // Modes 4 and 5 fall through to true.
    if (anyMode == ANYMODE_NONE)
      return false;
    if (namespace == null)
      namespace = "$$unqualified";
    if (anyMode == ANYMODE_ANY)
      return true;
    else if (anyMode == ANYMODE_OTHER)
      return (! anyURIList.contains( " "+namespace+" "));
    else if (anyMode == ANYMODE_LIST)
      return anyURIList.contains( " "+namespace+" ");
    else return true; //invalid schema, so ignore
  }
  static String DEFINED = Any.QN_DEFINED.toString();

  /**
   * A null list accepts every QName. The DEFINED marker accepts only QNames that resolve in none
   * of the given doctype domains. Otherwise the check is a plain substring search of
   * qname.toString() in the list.
   */
  public boolean notQName(QName qname, String [] doctypeDomains) {
    if ( qnameList == null )
      return true;
    else if ( qnameList.contains(DEFINED) ) {
      for ( String dtd : doctypeDomains) {
        NSName n = SchemaDoctypeRegistry.resolve (qname, dtd, 1);
        if (n != null)
          return false;
      }
      return true;
    }
    if ( qnameList.contains(qname.toString()) )
      return false;
    else
      return true;
  }

  /**
   * Determines if this field is a promary type field
   *
   * @return true if this is a primary type field
   */

  public boolean isPrimary()
  {
    // _subType indexes primaryList, so it must be 0, 1 or 2 for record fields.
    return ftype == FIELD_RECORD && primaryList[_subType];
  }

  public boolean register() {
    if (this.role != ROLE_NONE) {
      return SchemaDoctypeRegistry.register(this);
    }
    return true;
  }

  public boolean unregister() {
    if (this.role != ROLE_NONE) {
      return SchemaDoctypeRegistry.unregister(this);
    }
    return true;
  }

  /**
   * Setters create the info on first use. The getters use getExistingSubstitutionInfo, so reading
   * never allocates it.
   */
  SubstitutionInfo getSubstitutionInfo() {
    if (subsInfo == null)
      subsInfo = new SubstitutionInfo();
    return subsInfo;
  }

  SubstitutionInfo getExistingSubstitutionInfo() {
    return subsInfo;
  }

  /**
   * Holds the group this field belongs to and the names of its members. Members are a set, so a
   * name added twice appears once.
   */
  class SubstitutionInfo {

    String name;
    HashSet<String> members;

    SubstitutionInfo() {
      members = new HashSet<String>();
    }

    void setMemberOf(String groupName) {
      name = groupName;
    }

    String getMemberOf() {
      return name;
    }

    /**
     * Members are joined with single spaces in hash-set order, so the order can differ between
     * runs. Use the sorted form where the output must be stable. An empty set gives null rather
     * than "".
     */
    String getMemberList() {
      if (members.size() == 0)
        return null;
      Iterator<String> i = members.iterator();
      StringBuilder sb = new StringBuilder();
      boolean trailing = false;
      while (i.hasNext()) {
        if (trailing)
          sb.append(" ");
        else
          trailing = true;
        String s = i.next();
        sb.append(s);
      }
      return sb.toString();
    }

    String getSortedMemberList() {
      if (members.size() == 0)
        return null;
      String[] sa = new String[members.size()];
      sa = members.toArray(sa);
      Arrays.sort(sa);

      StringBuilder sb = new StringBuilder();
      boolean trailing = false;
      for (String s : sa) {
        if (trailing)
          sb.append(" ");
        else
          trailing = true;
        sb.append(s);
      }
      return sb.toString();
    }

    /**
     * The list is split on spaces and runs of spaces yield no empty names. Members are added to
     * the existing set, not replacing it.
     */
    void setMemberList(String list) {
      if (list == null || list.isEmpty())
        return;
      StringTokenizer st = new StringTokenizer(list, " ", false);
      while (st.hasMoreTokens()) {
        String s = st.nextToken();
        members.add(s);
      }
    }

    void addMember(String name) {
      members.add(name);
    }

  }

  /**Particle id used for tracking local element declarations which may have the same QName*/
  public int getParticleId() {
    // Ids are computed lazily. When this field still has 0, the parent numbers all of its children
    // at once. A field with no parent keeps 0.
    if (particleId == 0 && parent != null)
      parent.computeParticleIds();
    return particleId;
  }
  /**
   * Children are numbered from 1, counting separately for each partial name. Example: children
   * named a, b, a get ids 1, 1, 2. Non-records have no children and are skipped.
   */
  void computeParticleIds() {
    if (! (this instanceof NSRecord))
      return;
    NSField [] fa = ((NSRecord)this).getFields();
    HashMap<String, Integer> particleMap = new HashMap<String, Integer>();
    for (NSField f : fa ) {
      String name = f.getPartialName();
      Integer i = particleMap.get(name);
      if (i == null)
        i = 1;
      f.particleId = i.intValue();
      particleMap.put(name, i + 1);
    }
  }
  
  /**
   * A missing wrapper type clears the subtype. An unknown name maps to 0 in both tables.
   */
  private void setValuesWrapper(Values val) {  	
  	String strWrapperType = val.getString(KEY_NSF_WRAPPER_TYPE);
  	
  	if(strWrapperType == null)
  		_subType = RECORD_SUBTYPE_UNKOWN;
  	else
  		_subType =(ftype == FIELD_OBJECT ? wrapperTypeEnum.getInt(strWrapperType, 0 ) : recordTypeEnum.getInt(strWrapperType, RECORD_SUBTYPE_UNKOWN ) );
  }
  
  /**
   * The subtype is written by name, looked up in the object or record table by ftype. 0 writes
   * null.
   */
  private void getAsDataWrapper(IDataCursor ic) {
  	ic.insertAfter(KEY_NSF_WRAPPER_TYPE, _subType != 0 ? (ftype == FIELD_OBJECT ? wrapperTypeEnum.getString(_subType, "UNKNOWN") : recordTypeEnum.getString(_subType, "UNKNOWN")) : null);
  }
  
  private void setFromDataWrapper(IDataCursor ic) {
  	String strWrapperType = IDataUtil.getString(ic, KEY_NSF_WRAPPER_TYPE);
  	if(strWrapperType == null)
  		_subType = RECORD_SUBTYPE_UNKOWN;
  	else
  		_subType =(ftype == FIELD_OBJECT ? wrapperTypeEnum.getInt(strWrapperType, 0 ) : recordTypeEnum.getInt(strWrapperType, RECORD_SUBTYPE_UNKOWN ) );
  }
 

  public JSONSchemaProperties getJsonSchemaProperties() {
    return jsonSchemaProperties;
  }

  public void setJsonSchemaProperties(JSONSchemaProperties jsonSchemaProperties) {
    this.jsonSchemaProperties = jsonSchemaProperties;
  }

  public boolean isJSONSchemaExtension() {
    if(jsonSchemaProperties != null && !Strings.isEmpty(jsonSchemaProperties.getExtensionName())) {
      return true;
    }
    return false;
  }

  /**
   * This also raises the parent's high-water mark, so getNextProtobufKey on the parent cannot hand
   * out this key again. The parent record must not be null.
   */
  public void setProtobufKey(int key) {
    this.protobufKey = key;
    NSRecord r = getParentRecord();
    if(key > r.lastProtobufKey)
      r.lastProtobufKey = key;
  }

}
