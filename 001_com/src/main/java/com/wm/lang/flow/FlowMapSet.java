/*
 * Models one MAPSET step of a flow service: a target pipeline path (field) and a value (data)
 * written there, with overwrite, variable-substitution and global-variable flags. The element is
 * stored in two forms. getValues and setValues turn data into XML text through an XMLCoder,
 * optionally Base64-encoded, while getAsData and setFromData carry the value object directly.
 * invoke always throws; instead init parses the path, compiles it against the target record and
 * builds a MapSet, which set() then applies to the pipeline. The search methods match a name
 * against the field path, against keys inside nested IData values and against $-variable paths
 * inside string values; when fast search is on they use variableList, which setInput and setValues
 * precompute.
 */
package com.wm.lang.flow;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.Base64;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * FlowMapSet represents a point within the flow service which modifies the
 * pipeline variables.  It represents a MAPSET operation within the flow 
 * service.
 **/
public class FlowMapSet extends FlowElement implements MapIf
{
    
    /**
     * FIELD and FIELD_VALUE name the property in the flow paths of search results; IS_STRING is a
     * key in the reportable values.
     */
    public static final String FIELD = "field";
    public static final String FIELD_VALUE = "field_value";
    public static final String IS_STRING = "isString";
    /**
     * Values of d_enc: with b64 the coder's XML bytes are also Base64-encoded, with XMLValues the
     * XML text is stored as is; getValues and setValues only log any other value.
     */
    public static final String ENCODING_BASE64 = "b64";
    public static final String ENCODING_XML_VALUES = "XMLValues";
    
    /**
     * addXMLHeader puts one of these declarations in front of stored XML before decoding, because
     * the coder writes its XML with the header turned off.
     */
    static final String XMLHEADER      = "<?xml version=\"1.0\"?>\n\n";

    static final String XMLUTF8HEADER  = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n";
    
    /**
     * Created on first use and then reused; whether it reads and writes UTF-8 is fixed by
     * sourceIsUTF8 at the moment it is created.
     */
    XMLCoder     coder;

    String 		field;
	/**
	 * Set from the mapseti18n entry on read (absent or anything but "false" means true); getValues
	 * and getAsData force it to true because they always write mapseti18n as "true".
	 */
	boolean     sourceIsUTF8 = false;
	String 		position, encoding;
	boolean 	overwrite, variables, globalVariables;
	String 		className;
	NSField     dtype;
	/**
	 * The value to set; the search code handles String, String[], String[][], IData and IData[]
	 * and skips any other shape.
	 */
	Object      data;
	
	/** A list of set and get variables. */
	Collection<String> variableList;

	/* Set the watt.server.search.fast property */
	public static final String WATT_FAST_SEARCH = "watt.server.search.fast";

	/* Set switch to enable(true) or disable(false) fast search */
	static final Boolean IS_FAST_SEARCH = Boolean.valueOf(Config
		.getProperty(WATT_FAST_SEARCH, Boolean.FALSE.toString()));

	public boolean isGlobalVariables() {
		return globalVariables;
	}

	public void setGlobalVariables(boolean globalVariable) {
		this.globalVariables = globalVariable;
	}

    /**
     * Keys under which getValues and getAsData store the properties and under which setValues and
     * setFromData read them back.
     */
    public static final String KEY_RULE_FIELD           = "field";
    public static final String KEY_RULE_OVERWRITE       = "overwrite";
    public static final String KEY_RULE_VARIABLES       = "variables";
    public static final String KEY_RULE_GLOBAL_VARIABLES        = "globalVariables";
    public static final String KEY_RULE_CLASSNAME       = "className";
    public static final String KEY_RULE_DATA            = "data";
    public static final String KEY_RULE_DENC            = "d_enc";
    public static final String KEY_RULE_I18N            = "mapseti18n";
    public static final String KEY_RULE_POSITION        = "fieldPosition";
    public static final String POSITION_SOURCE          = "source";
    public static final String POSITION_TARGET          = "target";

    /**
     * Built by init; while it is null, set() leaves the pipeline untouched.
     */
    MapSet    mapSet;

    /**
     * Parsed form of field, refreshed by setField, setValues and init, or created lazily by
     * getParsedPath.
     */
    MapWmPathInfo mapPath;

	public FlowMapSet(Values val)
    {
		super(val);
		type = "MAPSET"; 
	}

	public FlowMapSet(IData data)
    {
		super(data);
		type = "MAPSET"; 
	}

	public Object deepClone()
    {
		// Only IData[] data is copied deeply, element by element; for any other shape the clone
		// keeps whatever super.deepClone gave it.
		FlowMapSet clonedFlowMapSet = (FlowMapSet)super.deepClone();

        try
        {
            if (!(data instanceof IData[]))
                return clonedFlowMapSet;

			IData[] _local = (IData[]) data;
            IData[] _data = new IData[_local.length];

            for (int i = 0; i < _local.length; i++)
				_data[i] = IDataUtil.deepClone(_local[i]);

            // Going through setInput also rebuilds the clone's variableList when fast search is
            // on.
            clonedFlowMapSet.setInput(_data);
        }
        catch (Exception x)
        {
            System.err.println(x);
        }
        return clonedFlowMapSet;
	}

	public void invoke(FlowState state)
    {
		// A MAPSET has no effect of its own when run; its work is done through set() after init().
		throw new RuntimeException("Cannot invoke " + getFlowType() + " elements");
	}

	public boolean hasNodes()
    {
		return false;
	}

	public String getField()
    {
		return field;
	}

	public String getEncoding()
    {
		return encoding;
	}

	public boolean isOverwrite()
    {
		return overwrite;
	}

	public boolean isVariables()
    {
		return variables;
	}

	public String getClassName()
    {
		return className;
	}

	public Object getInput()
    {
		return data;
	}

	public NSField getInputType()
    {
		return dtype;
	}

	public String getFieldPosition()
    {
		return position;
	}
	
	public void setEncoding(String encode)
    {
		this.encoding = encode;
	}

	public void setOverwrite(boolean b)
    {
		this.overwrite = b;
	}

	public void setVariables(boolean b)
    {
		this.variables = b;
	}

	public void setClassName(String name)
    {
		this.className = name;
	}

	public void setInput(Object data)
    {
		this.data = data;
		// A fresh list replaces the old one, so paths taken from the previous data do not linger
		// in fast search results.
		if(IS_FAST_SEARCH) {
			variableList = new ArrayList<String>();
			populateVariableList(data);
		}
	}

	public void setInputType(NSField dtype)
    {
		this.dtype = dtype;
	}

	public void setFieldPosition(String position)
    {
		this.position = position;
	}

	public void setField(String field)
    {
		this.field = field;
		// The path is parsed at once so that an unparsable path fails here with
		// IllegalArgumentException; mapSet is not rebuilt, so init must run again before set()
		// uses the new path.
		mapPath = MapWmPathInfo.create(field);
		if(mapPath==null){
			throw new IllegalArgumentException("Illegal path: "+field);
		}
	}

	public void setField(String name, int type, int dim)
    {
		// The path string is built by WmPathInfo from the name, type code and dimension.
		setField(WmPathInfo.getPath(name, type, dim));
	}

	public void setField(String[] names, int[] types, int[] dims)
    {
		setField(WmPathInfo.getPath(names, types, dims));
	}
	public Values getValues() {
        // Writes flags as the strings "true"/"false" and data as a Values {xml: data, type: dtype}
        // encoded by the coder; for example, with encoding null and data "abc" it first stores
        // XMLValues as the encoding and then puts the UTF-8 XML text under the data key.
        Values parData = super.getValues();

		// A coder built for platform-encoded input is dropped so that it is rebuilt for UTF-8.
		if(!this.sourceIsUTF8)
			coder = null;
		// Whatever was read before, the output is written as UTF-8, matching the mapseti18n "true"
		// put below.
		this.sourceIsUTF8     = true;

		parData.put(KEY_RULE_FIELD, field);
		if(this.encoding == null)
			this.encoding = ENCODING_XML_VALUES;
		parData.put(KEY_RULE_DENC, encoding);
        
		parData.put(KEY_RULE_OVERWRITE, overwrite?"true":"false");
		parData.put(KEY_RULE_VARIABLES, variables?"true":"false");
		parData.put(KEY_RULE_GLOBAL_VARIABLES, globalVariables?"true":"false");
		if(className !=null)
        	parData.put(KEY_RULE_CLASSNAME, className);
		if(position !=null)
        	parData.put(KEY_RULE_POSITION, position);
    
		if(data !=null)
        {
			// The keys xml and type are the ones setValues reads back after decoding.
			Object[][] in = { { "xml", data }, { "type", dtype }, };
			// The coder is created once and reused; any coder left here was built for UTF-8.
			if(coder == null) {
				coder = new XMLCoder(true);
				coder.setUseXMLHeader(false);
			}
			if(encoding.equals(ENCODING_BASE64)) {
				try {
					byte[] encData = coder.encodeToBytes(new Values(in));
					parData.put(KEY_RULE_DATA, new String(Base64.encode( encData ), "UTF8" ) );
				} catch (Exception e){
					JournalLogger.log(13, 49, 4, e);
				}
			
            } else if(encoding.equals(ENCODING_XML_VALUES)) {
				
				try {
					ByteOutputBuffer os = new ByteOutputBuffer();
					coder.encode ( os, new Values(in));
					byte[] encData = os.toByteArray();
					parData.put(KEY_RULE_DATA, new String( encData, "UTF8" ) );
				} catch (Exception e) {
					JournalLogger.log(13, 49, 4, e);
				}
			
			} else {
				// An unknown encoding writes no data entry at all; it is only logged.
				JournalLogger.log(12, 49, 4, encoding);
            }
        }
		// Tells readers the data text is UTF-8, which turns sourceIsUTF8 on in setValues and
		// setFromData.
		parData.put(KEY_RULE_I18N, "true");
        return super.getValues().copyFrom(parData);
	}

	public void setValues(Values val) {

		// A null argument leaves every property as it was.
		if(val == null)
			return;

		super.setValues(val);
		this.field                = val.getString(KEY_RULE_FIELD);
		this.mapPath              = (this.field == null) ? null : MapWmPathInfo.create(this.field);
		this.encoding 			  = val.getString(KEY_RULE_DENC);
		if(this.encoding == null)
			this.encoding = ENCODING_XML_VALUES;
		String str				  = val.getString(KEY_RULE_OVERWRITE);
		// overwrite and variables default to true: only the exact string "false" turns them off,
		// so "no" or an absent key both give true.
		this.overwrite		      = (str == null) || (!str.equals("false"));
		str 			  		  = val.getString(KEY_RULE_VARIABLES);
		this.variables 	          = (str == null) || (!str.equals("false"));
		str										= val.getString(KEY_RULE_GLOBAL_VARIABLES);
		// globalVariables, by contrast, is true only for the exact string "true".
		this.globalVariables = "true".equals(str);
		this.className 	  		  = val.getString(KEY_RULE_CLASSNAME);
		this.position             = val.getString(KEY_RULE_POSITION);
		str 			  = val.getString(KEY_RULE_I18N);
		this.sourceIsUTF8 = (str == null) || (!str.equals("false"));
		String raw = val.getString(KEY_RULE_DATA);
		// With no data entry, data, dtype and variableList keep their earlier values.
		if(raw == null) {
			return;
		}
		// An existing coder is kept, so its UTF-8 mode stays as it was when it was first built
		// even if sourceIsUTF8 has changed since.
		if(coder == null) {
			coder = new XMLCoder(sourceIsUTF8 );
			coder.setUseXMLHeader(false);
		}
        
		if(encoding.equals(ENCODING_BASE64)){
			try {
				Values decData;
				if(sourceIsUTF8) {
					// The Base64 payload is decoded as UTF-8 text, given a declaration and turned
					// back into UTF-8 bytes for the coder.
					raw = addXMLHeader(Base64.decodeUTF8( raw ));
					decData = coder.decodeFromBytes(raw.getBytes("UTF8"));
				} else {
					raw = addXMLHeader(Base64.decode( raw ));
					// Legacy text is turned into bytes with the network encoding, unless that is
					// "UTF8", in which case the file encoding is used instead.
					if(!EncUtil.getNetEncoding().equals("UTF8"))
						decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getNetEncoding()));
					else
						decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getFileEncoding()));
				}

				// Decoding errors are caught below and logged, leaving data and dtype as they were
				// before this call.
				this.data =  decData.get("xml");

				// The list is rebuilt only when fast search is on and data was decoded here.
				// setInput fills it the same way for data set there.
				if(IS_FAST_SEARCH) {
					variableList = new ArrayList<String>();
					populateVariableList(this.data);
				}

				// dtype is rebuilt from the decoded type entry with no parent record.
				dtype = NSField.create(null, decData.getValues("type"));
			} catch (Exception e) {
				JournalLogger.log(13, 49, 4, e);
			}
		} else if( encoding.equals(ENCODING_XML_VALUES) ) {
			try {
				// The stored XML has no declaration, so one matching sourceIsUTF8 is added before
				// decoding.
				raw =	addXMLHeader(raw);
				Values decData;

				if(sourceIsUTF8) {
					decData = coder.decodeFromBytes(raw.getBytes("UTF8"));
				} else {
					if(!EncUtil.getNetEncoding().equals("UTF8"))
						decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getNetEncoding()));
					else
						decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getFileEncoding()));
				}
				this.data =  decData.get("xml");

				if(IS_FAST_SEARCH) {
					variableList = new ArrayList<String>();
					populateVariableList(this.data);
				}

				dtype = NSField.create(null, decData.getValues("type"));
			} catch (Exception e) {
				JournalLogger.log(13, 49, 4, e);
			}
		} else {
			JournalLogger.log(12, 49, 4, encoding);
		}
	}

	private void populateVariableList(Object data) {
		// Strings are parsed for $-variable paths; IData is walked through its values only, so
		// keys never enter the list; rows of a String[][] recurse as String[]; null and other
		// types add nothing, and duplicate paths are kept.
		if (data instanceof String) {
			variableList.addAll(SearchUtil.getPathFromExpression((String) data,false));
		}
		else if (data instanceof String[]) {
			for (String str1 : (String[]) data) {
				variableList.addAll(SearchUtil.getPathFromExpression(str1,false));
			}
		}
		else if (data instanceof IData) {
			IDataMap dataMap = new IDataMap((IData) data);
			Set<Map.Entry<String, Object>> entrySet = dataMap.entrySet();
			for (Map.Entry<String, Object> entry : entrySet) {
				Object value = entry.getValue();
				populateVariableList(value);
			}
		}
		else if (data instanceof IData[]) {
			for (IData str2 : (IData[]) data) {
				populateVariableList(str2);
			}
		}
		else if (data instanceof String[][]) {
			for (String[] str3 : (String[][]) data) {
				populateVariableList(str3);
			}
		}
	}

	public IData getAsData() {
        // Stores the same keys as getValues, but data goes in as the object itself with no XML or
        // Base64 step, and dtype is not written.
        IData parData = super.getAsData();
        IDataCursor ic = parData.getCursor();
		
		// Set to true to match the mapseti18n "true" written below.
		this.sourceIsUTF8     = true;

		IDataUtil.put(ic, KEY_RULE_FIELD,field);
		if(this.encoding == null)
			this.encoding = ENCODING_XML_VALUES;
		IDataUtil.put(ic,KEY_RULE_DENC,encoding);
        
		IDataUtil.put(ic,KEY_RULE_OVERWRITE,overwrite?"true":"false");
		IDataUtil.put(ic,KEY_RULE_VARIABLES,variables?"true":"false");
		IDataUtil.put(ic,KEY_RULE_GLOBAL_VARIABLES,globalVariables?"true":"false");
		if(className !=null)
        	IDataUtil.put(ic,KEY_RULE_CLASSNAME,className);
		if(position !=null)
        	IDataUtil.put(ic,KEY_RULE_POSITION,position);
    
		if(data !=null){
			IDataUtil.put(ic, KEY_RULE_DATA, data );
        }
		IDataUtil.put(ic, KEY_RULE_I18N, "true");
        // The cursor is released only after all writes.
        ic.destroy();
        return parData;
	}

	/**
	 * Sets the properties of this element from an IData structure.
	 * @param val The IData structure that contains the values for this FlowMapSet
	 */
	public void setFromData(IData val) {

		if(val == null)
			return;

		super.setFromData(val);
        IDataCursor ic = val.getCursor();
		// Unlike setValues, field is not parsed into mapPath here; init or getParsedPath does that
		// later.
		this.field                = IDataUtil.getString(ic, KEY_RULE_FIELD);
		this.encoding 			  = IDataUtil.getString(ic, KEY_RULE_DENC);
		if(this.encoding == null)
			this.encoding = ENCODING_XML_VALUES;
		String str				  = IDataUtil.getString(ic, KEY_RULE_OVERWRITE);
		this.overwrite		      = (str == null) || (!str.equals("false"));
		str 			  		  = IDataUtil.getString(ic, KEY_RULE_VARIABLES);
		this.variables 	          = (str == null) || (!str.equals("false"));
		str										= IDataUtil.getString(ic, KEY_RULE_GLOBAL_VARIABLES);
		this.globalVariables = "true".equals(str);
		this.className 	  		  = IDataUtil.getString(ic, KEY_RULE_CLASSNAME);
		this.position             = IDataUtil.getString(ic, KEY_RULE_POSITION);
		str 			  = IDataUtil.getString(ic, KEY_RULE_I18N);
		this.sourceIsUTF8 = (str == null) || (!str.equals("false"));
		// setInput stores the object unchanged and rebuilds variableList when fast search is on;
		// dtype is left as it was.
		setInput(IDataUtil.get(ic, KEY_RULE_DATA));
		ic.destroy();

	}
	
	public void set(IData pipeline, FlowState fs)
    {
		set(pipeline,pipeline,fs);
	}

	public void set(IData pipeline)
    {
		set(pipeline,pipeline,null);
	}

	public void set(IData pipeline, IData source, FlowState fs)
    {

		// Nothing happens until init has built mapSet, and nothing happens while data is null.
		if(mapSet != null && data != null){

			try{
				mapSet.set(pipeline,source,fs);
				// After a successful set, the pipeline's map error record, if any, notes the path
				// id of the last field set.
				MapError mapError = MapError.create(pipeline);
				if(mapError !=null)
					mapError.logLastField(getParsedPath().getPathID());
			} catch (java.lang.Exception e) {
				// Exceptions are caught; the message is logged and recorded as a Set error only
				// when this journal category is enabled.
				if (JournalLogger.isLogEnabled(5, 50, 7)) {
					JournalLogger.log(5, 50, 7, e.getMessage(), field);
					MapError mapError = MapError.create(pipeline);
					if(mapError !=null)
						mapError.logError("Set", e.getMessage() + "  field=" + field);
				}
			}
			return;
		}
	}

	public boolean isValid()
    {
		// Checks in order: with dtype, the parsed path's type and dimension must both equal
		// dtype's; otherwise data, if present, is checked against the path's data item; with
		// neither, the element is valid.
		MapWmPathInfo mapPath = MapWmPathInfo.create(field);
		if(dtype != null){
			return mapPath.getDataType() == dtype.getType() && mapPath.getDataDimension()==dtype.getDimensions();
		} else if(data != null){
			return MapWmPathUtil.dataCheck(data,mapPath.getDataPathItem(),null);
		} else {
			return true;
		}
	}

    protected String addXMLHeader(String data)
    {
        // Null text, or text that already starts with an XML declaration, is returned unchanged.
        if(data == null || data.startsWith("<?xml"))
            return data;
        if(sourceIsUTF8)
            return XMLUTF8HEADER + data;
        else
            return XMLHEADER + data;
    }

    /** Initialize or Precompile the MAPSET */
    public void init(NSRecord source, NSRecord target)
    {
    	// The path is parsed and compiled afresh against the target record, using className.
    	// MapSet gets the flags and data reference as they are now, so later setInput or flag
    	// changes take effect only after init runs again.
    	mapPath = MapWmPathInfo.create(field);
    	if (mapPath!=null){
    		mapPath.setClassName(className);
    		mapPath.compile(target);
    		mapSet = new MapSet(data, variables, globalVariables, overwrite, mapPath);
    	} else
    		mapSet = null;
    }

    /** Get "parsed" or precompiled wmpath info object */
    public MapWmPathInfo getParsedPath(){
    	// Parses field lazily and caches it; returns null when no field is set.
    	if (mapPath!=null){
    		return mapPath;
    	} else if (this.field !=null){
    		mapPath = MapWmPathInfo.create(field);
    		return mapPath;
    	} else {
    		return null;
    	}
    }

    public Values getReportable()
    {
        // Flags go in as "true"/"false" strings and data as the raw object; the plain field string
        // is later replaced by a field description when one can be built.
        Values reportableData = new Values();
    	reportableData.put(KEY_RULE_FIELD,field);
    	reportableData.put(KEY_RULE_OVERWRITE, overwrite ? "true" : "false");
    	reportableData.put(KEY_RULE_VARIABLES, variables ? "true" : "false");
    	reportableData.put(KEY_RULE_GLOBAL_VARIABLES, globalVariables ? "true" : "false");
		reportableData.put(KEY_RULE_DATA,data);
		
		Values aField = null;
		MapWmPathInfo parsedPath = getParsedPath();
		
		NSRecord root = new NSRecord( null );
		// Resolving the path against an empty scratch record creates the field definitions it
		// names; if none appear, the field entry stays the plain path string.
		NSField b = NSRecordWmPathProcessor.create( root, field );
		if( root.getFields() != null && root.getFields().length > 0 ) {
			// If we found the field definition using the wmpath info, include all of it's reportable information.
    		if( b != null ) {
    			aField = b.getReportable();
    		}
    		// If we didn't find the field definition using the wmpath info, include just the base reportable information.
    		else {
    			aField = root.getFields()[0].getReportable();
    		}
    		
    		// When the first type code of the path is 4, the description is marked recref and gets
    		// the node name of the first path item's namespace name, or null when that name cannot
    		// be parsed.
    		int fieldType = parsedPath.getTypeInfo()[0];
    		if( fieldType == 4 ) {
    			aField.put( "field_type", "recref" );
    			String refNSName = parsedPath.getPathItems()[0].getNSName();
    			NSName refName = NSName.create( refNSName );
    			aField.put( "ref_name", (refName != null ? refName.getNodeName() : null) );
    		}
    		reportableData.put(KEY_RULE_FIELD, aField);
		}
        
        // Password information is added only for a scalar string path; it comes from dtype's
        // field_password hint and is null when there are no hints.
        boolean isScalarString = (parsedPath.getDataType() == NSField.FIELD_STRING && parsedPath.getDataDimension() == NSField.DIM_SCALAR);
        reportableData.put(IS_STRING, isScalarString ? "true" : "false");
        if (isScalarString){
            String isPassword = null;
            if(dtype != null && dtype.getHints() != null){
                IDataCursor ic = dtype.getHints().getCursor();
                isPassword = (String)IDataUtil.get(ic, "field_password");
                ic.destroy();
            }
            reportableData.put("field_password", isPassword);
        }
        return super.getReportable().copyFrom(reportableData);
    }

    public void regexSearchCurrent(String searchString,
            Collection<Item> items) {
        // A match on the data name of the target path adds one item for the field itself and
        // stops; otherwise the value is searched.
        String fieldName = mapPath.getDataName();

        if (SearchUtil.matchInPath(searchString, fieldName)) {
            String flowPath = FlowPathInfo.current()
                    .createPath(this, KEY_RULE_FIELD, mapPath.path);
            items.add(new Item(new FlowBody(), flowPath));
            return;
        }
        if (IS_FAST_SEARCH) {
			performSearchInVariableList(searchString, items);
		} else {
			performSearchInData(searchString, items);
		}
    }

	private void performSearchInData(String searchString, Collection<Item> items) {

	      Object mapSetData = getInput();
	        
	      if (mapSetData instanceof String) {
	         regexSearchInDataValue((String) mapSetData, searchString, items);
	        }
	        else if (mapSetData instanceof String[]) {
	         for (String dataVal : (String[]) mapSetData) {
	             regexSearchInDataValue(dataVal, searchString, items);
	         }
	        }
	        else if (mapSetData instanceof IData) {
	         regexSearchInIData((IData) mapSetData, searchString, items);
	        }

		else if (mapSetData instanceof IData[]) {
			for (IData str2 : (IData[]) mapSetData) {
				regexSearchInIData(str2, searchString, items);
			}
		}
		else if (mapSetData instanceof String[][]) {
			for (String[] str3 : (String[][]) mapSetData) {
				for (String str4 : str3)
				 regexSearchInDataValue(str4, searchString, items);
			}
		}
	}

	private void performSearchInVariableList(String searchString, Collection<Item> items) {

		// Precomputed paths from string values are matched first; the walk below then looks only
		// at IData and IData[] values, for key matches.
		if(variableList != null && !variableList.isEmpty()){
			items.addAll(variableList.stream()
					.filter(valuePath -> SearchUtil.matchInPath(searchString, valuePath))
					.map(valuePath -> new Item(new FlowBody(), FlowPathInfo.current().createPath(this, FIELD, valuePath)))
					.collect(Collectors.toList()));
		}
	
		Object mapSetData = getInput();

		if (mapSetData instanceof IData) {
			fastRegexSearchInIData((IData) mapSetData, searchString, items);
		}
		else if (mapSetData instanceof IData[]) {
			for (IData str2 : (IData[]) mapSetData) {
				fastRegexSearchInIData(str2, searchString, items);
			}
		}
	}

	/**
	 * Keys are matched here at every level. Nested strings are left to the precomputed list.
	 */
	private void fastRegexSearchInIData(IData data, String searchString, Collection<Item> flowItems) {
		IDataMap dataMap = new IDataMap(data);
		Set<Map.Entry<String, Object>> entrySet = dataMap.entrySet();
		for (Map.Entry<String, Object> entry : entrySet) {
			String key = entry.getKey();
			Object value = entry.getValue();

			// Each matching key adds an item that points at this field rather than at the key, so
			// two matching keys give two identical items.
			if (SearchUtil.simpleMatches(searchString, key)) {
				String flowPath = FlowPathInfo.current().createPath(this, KEY_RULE_FIELD, field );
				flowItems.add(new Item(new FlowBody(), flowPath));
			}

			if (value instanceof IData) {
				fastRegexSearchInIData((IData) value, searchString, flowItems);
			}
			else if (value instanceof IData[]) {
				for (IData str2 : (IData[]) value) {
					fastRegexSearchInIData(str2, searchString, flowItems);
				}
			}
		}
	}

	private void regexSearchInIData(IData data, String searchString, Collection<Item> items) {
		
		IDataMap dataMap = new IDataMap(data);
		Set<Map.Entry<String, Object>> entrySet = dataMap.entrySet();
		for (Map.Entry<String, Object> entry : entrySet) {
			String key = entry.getKey();
			Object value = entry.getValue();

			if (SearchUtil.simpleMatches(searchString, key)) {
				String flowPath = FlowPathInfo.current().createPath(this, KEY_RULE_FIELD, field );
				items.add(new Item(new FlowBody(), flowPath));
			}

			if (value instanceof String) {
				regexSearchInDataValue((String) value, searchString,items);
			}
			else if (value instanceof String[]) {
				for (String str2 : (String[]) value) {
					regexSearchInDataValue(str2, searchString,items);
				}
			}
			else if (value instanceof IData) {
				regexSearchInIData((IData) value, searchString,items);
			}

			else if (value instanceof IData[]) {
				for (IData str2 : (IData[]) value) {
					regexSearchInIData(str2, searchString,items);
					
				}
			}
		}
	
		
	}

	private void regexSearchInDataValue(String data, String searchString, Collection<Item> items) {

		// Each $-variable path in the string that matches becomes an item under FIELD whose path
		// is the variable path itself.
		List<String> valuePaths = SearchUtil.getPathFromExpression(data,false);
		items.addAll(valuePaths.stream()
				.filter(valuePath -> SearchUtil.matchInPath(searchString, valuePath))
				.map(valuePath -> new Item(new FlowBody(), FlowPathInfo.current().createPath(this, FIELD, valuePath)))
				.collect(Collectors.toList()));
	}

    public void exactSearchCurrent(SearchData searchData) {

        /*
		 * Wmfile = "IData/IData" , Path = "foundField/Wmfile"
		 * Wmfile = "IData/IData[*]" , path = "foundField[*]/Wmfile"
		 */
        String fieldName = SearchUtil.pathMatcher(mapPath.path,
                searchData.getSearchPath(), searchData.getLoopArrays());

		/*
		 * Search nested wmfile "IData/IData" for "foundField/Wmfile1" Here:
		 * fieldName = Wmfile mapPath = "IData/IData" search Path =
		 * "foundField/Wmfile1"
		 * --------------------------------------------------------------------
		 * Search nested array "IData/IData[*]" for "foundField[1]/Wmfile1" Here:
		 * fieldName = "Wmfile, loopSignature = "[1]" mapPath = "IData/IData[*]"
		 * search Path = "foundField[1]/Wmfile1"
		 */

        if (!Strings.isEmpty(fieldName)) {
            searchData.getList().add(
                    new Item(new FlowBody(), FlowPathInfo
                            .current().createPath(this, FIELD, fieldName)));
        } else if(!(getInput() instanceof String)) {
            // Matcher arguments are swapped compared with the first stage, testing whether mapPath
            // is a prefix of the search path.
            WmPathItem[] searchPathItems = WmPathInfo.parsePath(searchData
                    .getSearchPath());
            if (!Strings.isEmpty(SearchUtil.pathMatcher(
                    searchData.getSearchPath(), mapPath.path, searchData
                            .getLoopArrays()))) {
                WmPathItem[] mapPathItem = WmPathInfo.parsePath(mapPath.path);
                // Strips mapPath's items from the front: for a two-item mapPath and search path
                // a/b/c/d, the items left are c and d.
                WmPathItem[] filteredPathItem = Arrays.copyOfRange(
                        searchPathItems, mapPathItem.length,
                        searchPathItems.length);
                IData input = null;
				if (getInput() instanceof IData) {
					input = (IData) getInput();
					recursiveSearchInIData(input, filteredPathItem, searchData);
				}
				else if (getInput() instanceof IData[]) {
					IData[] dataArr = (IData[]) getInput();
					Arrays.asList(dataArr)
							.forEach(a -> recursiveSearchInIData(a, filteredPathItem, searchData));
				}
            }
        }
        /* Handle $variable search */
        Object mapSetData = getInput();
		if (mapSetData instanceof String) {
            exactSearchInDataValue((String) mapSetData, searchData);
        }
		else if (mapSetData instanceof String[]) {
            for (String dataVal : (String[]) mapSetData) {
                exactSearchInDataValue(dataVal, searchData);
            }
        }
		else if (mapSetData instanceof IData) {
            pathSearchInIData((IData)mapSetData, searchData);
        }
		else if (mapSetData instanceof IData[]) {
			for (IData str2 : (IData[]) mapSetData) {
				pathSearchInIData(str2, searchData);
			}
		} else if (mapSetData instanceof String[][]) {
			for (String[] str3 : (String[][]) mapSetData)
				for (String str4 : str3)
					exactSearchInDataValue(str4, searchData);
		}
	}

    /*
	 * FIND last item of mapPath in input, ie, "X", IF X is IData search the
	 * remaining of search path, ie, "Y" in this IData && Form the path using
	 * mapPath + filtered search path if AllOK
	 */
    private void recursiveSearchInIData(IData data,
            WmPathItem[] filteredPathItem, SearchData searchData) {
        // The result path is mapPath.path with each remaining item's string appended; no separator
        // is added here.
        StringBuilder sb = new StringBuilder(mapPath.path);
        for (WmPathItem foundPathItem : filteredPathItem) {
            sb.append(foundPathItem.toString());
        }
        boolean found = false;
        // The walk descends through each item in turn; a node that is not found leaves data where
        // it was, and for a non-empty array the first element is followed. Only the last item's
        // lookup decides whether an item is added, and an empty item list adds nothing.
        for (WmPathItem foundPathItem : filteredPathItem) {
            found = false;
            Object obj = IDataWmPathProcessor.getNode(data, foundPathItem
                    .toString());
            if (obj != null) {
                found = true;
                if (obj instanceof IData) {
                    data = (IData) obj;
                } else if (obj instanceof IData[] && ((IData[]) obj).length > 0) {
                    // TODO..Make sure all elements has the foundPathItem
                    data = ((IData[]) obj)[0];
                }
            }
        }
        if (found) {
            searchData.getList().add(
                    new Item(new FlowBody(), FlowPathInfo
                            .current().createPath(this, FIELD, sb.toString())));
        }

    }

    private void pathSearchInIData(IData mapSetData, SearchData searchData) {
		// Only values are searched here; keys are not matched in exact search.
		IDataMap mapSetDataMap = new IDataMap(mapSetData);
		Set<Map.Entry<String, Object>> entrySet = mapSetDataMap.entrySet();
		for (Map.Entry<String, Object> entry1 : entrySet) {
			Object value = entry1.getValue();
			if (value instanceof String) {
                exactSearchInDataValue((String) value, searchData);
            }
			else if (value instanceof String[]) {
				for (String str2 : (String[]) value) {
					exactSearchInDataValue(str2, searchData);
				}
            }
			else if (value instanceof IData) {
                pathSearchInIData((IData)value, searchData);
            }
			else if (value instanceof IData[]) {
				for (IData str2 : (IData[]) value) {
					pathSearchInIData(str2, searchData);
				}
			}
		}

	}

    /* Handle only $ vars */
    private void exactSearchInDataValue(String data, SearchData searchData) {
        // Parses the $ variables in the string and stops at the first path that matches the search
        // path, service signature and loop arrays. At most one item is added per string, and its
        // path is field + "#" + the whole string value.
        Object[] objList = MapSet.processPath(MapSet.parseVars(data));
        List<String> paths = SearchUtil.getPathFromObjectList(objList);
        boolean varFound = false;
        for (String path : paths) {
            varFound = !Strings.isEmpty(SearchUtil.matchExpressions(path,
                    searchData.getSearchPath(), searchData.getSvcSignature(),
                    searchData.getLoopArrays()));
            if (varFound) {
                break;
            }
        }
        if (varFound)
            searchData.getList().add(
                    new Item(new FlowBody(), FlowPathInfo
                            .current().createPath(this, FIELD_VALUE, field
                            + "#" + data)));
    }

	
}
