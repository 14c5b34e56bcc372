/*
 * Maps GraphQL scalar names to type codes in two static tables. One table holds an index into
 * JavaWrapperType.getNames(); the other holds a field-type code, where 1 is what
 * WmGraphQLServerUtil reads as String. The single instance fills both tables with defaults when
 * first built, and register, unregister and the lookups all act on those shared maps.
 */
package com.zallador.is.graphql.schema;

import com.wm.util.JavaWrapperType;
import com.wm.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class WmScalarTypeRegistry {

	/**
	 * Values are positions in JavaWrapperType.getNames(), either set as defaults or found by
	 * register.
	 */
	private static Map<String, Integer> javaWrapperTypes; // for type entries which have wrapper java type registered.
	
	private static Map<String, Integer> types; // for default types like String, ID etc.
	
	private static class WmSclarTypeRegistryHolder {
		private static final WmScalarTypeRegistry instance = new WmScalarTypeRegistry();
	}
	
	/**
	 * The holder class is initialized on the first call, so the instance and its default tables
	 * are built lazily and only once.
	 */
	public static WmScalarTypeRegistry getInstance() {
		return WmSclarTypeRegistryHolder.instance;
	}
	
	private WmScalarTypeRegistry() {
		init();
	}
	
	
	private void init() {
		javaWrapperTypes = new HashMap<String, Integer>();
		types = new HashMap<String, Integer>();
		registerDefaultScalars();
	}
	
	private void registerDefaultScalars() {

        javaWrapperTypes.put("Int", 6);
        javaWrapperTypes.put("Float", 4);
        javaWrapperTypes.put("Boolean", 1);
        javaWrapperTypes.put("BigDecimal", 11);
        javaWrapperTypes.put("BigInteger", 12);
        javaWrapperTypes.put("Char", 3);
        javaWrapperTypes.put("Long", 7);
        javaWrapperTypes.put("Short", 8);
		
        types.put("String", 1);
        types.put("ID", 1);
		
    }
	
	public void register(String name, String javaWrapperType) {
		
		if (!Strings.isEmpty(name) && Strings.isEmpty(javaWrapperType)) {
			//add log
		}
		
		boolean registered = false;
		// A java.lang.String wrapper goes to the field-type table with code 1. Any other wrapper
		// name is searched in JavaWrapperType.getNames() and its index stored, so an unknown
		// wrapper leaves both tables unchanged.
		if (!"java.lang.String".equals(javaWrapperType)) {
			String[] names = JavaWrapperType.getNames();
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(javaWrapperType)) {
					javaWrapperTypes.put(name, i);
					registered = true;
					break;
				}
			}
		} else {
			types.put(name, 1);
			registered = true;
		}
		
		if (!registered) {
			//add log
		}
	}
	
	public void unregister(String name) {

		if (name == null) {
			return;
		}
		if (javaWrapperTypes.containsKey(name)) {
			javaWrapperTypes.remove(name);
		} else {
			types.remove(name);
		}

	}
	
	/**
	 * Returns -1 instead of null for names with no wrapper entry; getOtherTypes tests for -1
	 * before it falls back to getFieldType.
	 */
	public Integer getJavaWrapperType(String type) {
		if (javaWrapperTypes.get(type) == null) {
			return -1;
		}
		return javaWrapperTypes.get(type);
	}

	public Integer getFieldType(String type) {
		return types.get(type);
	}

	public boolean isRegistered(String typeName) {
		return javaWrapperTypes.containsKey(typeName) || types.containsKey(typeName);
	}
	
}
