/*
 * Holds one JSON schema keyword as a key, an arbitrary value and an optional type tag, and
 * converts it to and from IData and Values. The type is either given explicitly or looked up by
 * key in a shared static table filled once at class load, so a container can report a type even
 * when none was stored. Static helpers turn a list of containers into an IData array and back.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonPropertiesContainer implements ValuesCodable, IDataPortable, Serializable {
	
	private static final long serialVersionUID = 1L;

	private String key;
	
	private Object value;
	
	private Types type;
		
	public static final String KEY_NAME = "key";
	public static final String KEY_VALUE = "value";
	public static final String KEY_TYPE = "type";
	
	/**
	 * Public and mutable; keys not listed in the static block, such as "items", map to null.
	 */
	public static Map<String, Types> keyTypeMap = new HashMap<>();

	public enum Types {
		STRING,
		LIST,
		TABLE,
		TABLE_OF_LIST,
		SCHEMA
	}
	
	static {
		// The list is cleared between groups so each group maps only its own keys and never
		// overwrites earlier keys with a different type.
		List<String> keys = new ArrayList<>();
		keys.addAll(Arrays.asList("minProperties", "maxProperties", 
				"minimum", "maximum", "multipleOf",
				"minLength", "maxLength", "pattern",
				"format", "$id", "title", "description", "maxItems","minItems",
				"additionalProperties", "propertyNames", "additionalItems",
				"contains","uniqueItems", "$schema", "exclusiveMinimum", "exclusiveMaximum",
				"const", "not", "oneOf", "allOf", "anyOf", "condition"));
		for (String key : keys) {
			keyTypeMap.put(key, Types.STRING);
		}
		
		keys.clear();
		keys.addAll(Arrays.asList("patternProperties","dependencies"));
		for (String key : keys) {
			keyTypeMap.put(key, Types.TABLE);
		}
		
		keys.clear();
		keys.addAll(Arrays.asList("required", "enum"));
		for (String key : keys) {
			keyTypeMap.put(key, Types.LIST);
		}
		
	}
	
	public JsonPropertiesContainer(String key, Object value, Types type)	{
		this.key = key;
		this.value = value;
		this.type = type;
	}
	
	public JsonPropertiesContainer(String key, Object value)	{
		this.key = key;
		this.value = value;
		this.type = null;
	}
	
	public JsonPropertiesContainer(IData property)	{
		this.setFromData(property);
	}
	
	public String getKey() {
		return key;
	}
	
	public Object getValue() {
		return value;
	}
	
	/**
	 * With no explicit type the key table decides, so key "required" gives LIST and an unlisted
	 * key gives null.
	 */
	public Types getType() {
		if (this.type == null) {
			return keyTypeMap.get(this.key);
		} else {
			return this.type;
		}
	}
	
	@Override
	public IData getAsData() {
		IData property = IDataFactory.create();
		IDataCursor cursor = property.getCursor();
		cursor.insertAfter(KEY_NAME,  key);
		cursor.insertAfter(KEY_VALUE,value);
		// A null type is left out, so a later setFromData recomputes it from the key table.
		if (this.type != null) {
			cursor.insertAfter(KEY_TYPE,type.toString());
		}
		return property;
	}

	@Override
	public void setFromData(IData data) {
		IDataCursor cursor = data.getCursor();
		
		cursor.first(KEY_NAME);
		this.key = (String)cursor.getValue();
		cursor.first(KEY_VALUE);
		this.value = cursor.getValue();	
		if (cursor.first(KEY_TYPE)) {
			// valueOf throws IllegalArgumentException if the stored string isn't exactly one of
			// the enum constant names.
			this.type = Types.valueOf((String) cursor.getValue());
		} else {
			// No explicit type stored, look it up from the key
			this.type = keyTypeMap.get(this.key);			
		}
		
	}

	@Override
	public void setValues(Values values) {
		this.setFromData(values.getIData());
	}

	@Override
	public Values getValues() {
		return Values.use(this.getAsData());
	}
	
	public static IData[] getAsDataFromList(List<JsonPropertiesContainer> list) {
		// Null and empty lists both give an empty array, never null.
		if (list == null || list.isEmpty()) return new IData[] {};		
		return list.stream()
			.map(JsonPropertiesContainer::getAsData)
			.toArray(IData[]::new)
			;
	}
	
	public static List<JsonPropertiesContainer> setFromDataList(IData[] list) {
		List<JsonPropertiesContainer> listOfProperties = new ArrayList<>();
		// A null array yields an empty list.
		if (list != null) {
			for (IData property : list) {
				listOfProperties.add(new JsonPropertiesContainer(property));
			}
		}		
		
		return listOfProperties;
	}
	
}
