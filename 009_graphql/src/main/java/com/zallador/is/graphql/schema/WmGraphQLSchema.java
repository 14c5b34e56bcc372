/*
 * Holds an in-memory GraphQL schema: named type definitions in insertion order, the query
 * operation and the optional mutation operation. It also records which object types belong to each
 * interface and each union, along with the scalar names. The builders read it through getTypes and
 * the operation getters. getIData and setIData convert it to and from an IData tree so that it can
 * be stored. updateDocTypeForDuplicateTypes gives generated document types unique names before
 * they are created.
 */
package com.zallador.is.graphql.schema;

import com.zallador.is.graphql.lang.WmEnumTypeDefination;
import com.zallador.is.graphql.lang.WmGraphQLObjectFactory;
import com.zallador.is.graphql.lang.WmInterfaceTypeDefination;
import com.zallador.is.graphql.lang.WmMutationTypeDefination;
import com.zallador.is.graphql.lang.WmObjectTypeDefination;
import com.zallador.is.graphql.lang.WmQueryTypeDefination;
import com.zallador.is.graphql.lang.WmTypeDefination;
import com.zallador.is.graphql.lang.WmUnionTypeDefination;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WmGraphQLSchema {
	/**
	 * Keyed by GraphQL type name. LinkedHashMap keeps schema order, which fixes the order in which
	 * types are processed and renamed.
	 */
	private Map<String, WmTypeDefination> types = new LinkedHashMap<>();
	private WmQueryTypeDefination queryOperation;
	private WmMutationTypeDefination mutationOperation;
	private Map<String, Set<String>> interfaceObjectMappings = new LinkedHashMap<>();
	private Map<String, Set<String>> unionObjectMappings = new LinkedHashMap<>();
	private Set<String> scalars = new LinkedHashSet<>();
	
	public WmQueryTypeDefination getQueryOperation() {
		return queryOperation;
	}
	public void setQueryOperation(WmQueryTypeDefination queryOperation) {
		this.queryOperation = queryOperation;
	}

	public WmMutationTypeDefination getMutationOperation() {
		return mutationOperation;
	}
	public void setMutationOperation(WmMutationTypeDefination mutationOperation) {
		this.mutationOperation = mutationOperation;
	}
	
	public Map<String, WmTypeDefination> getTypes() {
		return types;
	}
	
	public void addType(String name, WmTypeDefination type) {
		types.put(name, type);
	}
	
	public Set<String> getScalars() {
		return scalars;
	}
	
	public void setScalars(Set<String> scalars) {
		this.scalars = scalars;
	}
	
	/**
	 * Enum types are skipped, and so are types without a document type name. The list is processed
	 * in order, and each rename is visible to the checks made for later types.
	 */
	public void updateDocTypeForDuplicateTypes() {
		if(types.isEmpty()) {
			return;
		}
		Set<String> typeNames = types.keySet();
		List<String> typeList = new ArrayList<>(typeNames);
		for(int i=0;i<typeList.size();i++) {
			String name = typeList.get(i);
			WmTypeDefination type  = types.get(name);
			if(type instanceof WmEnumTypeDefination) {
				continue;
			}
			String tempDocTypeName = type.getDocTypeName();
			if(tempDocTypeName!=null) {
				String docTypeName = getDocName(typeList, i, tempDocTypeName);
				type.setDocTypeName(docTypeName);
			}
		}
		
	}
	/**
	 * Compares the candidate case-insensitively with the document type names of all other non-enum
	 * types and of both operations. On a clash it tries name+1, name+2 and so on, rescanning from
	 * the start each time. Example: if two types carry "Book" and "book", the first becomes
	 * "Book1"; the second then clashes with nothing and keeps "book".
	 */
	private String getDocName(List<String> typeList, int i, String name) {
		boolean foundUniqueName = false;
		int index = 1;
		String docName = name;
		while(!foundUniqueName) {
			for(int j=0;j<typeList.size();j++) {
				WmTypeDefination type = types.get(typeList.get(j));
				if(!(type instanceof WmEnumTypeDefination) && (j!=i) && ((docName.equalsIgnoreCase(type.getDocTypeName()))
						||(queryOperation != null && docName.equalsIgnoreCase(queryOperation.getDocTypeName()))
						||(mutationOperation != null && docName.equalsIgnoreCase(mutationOperation.getDocTypeName())))){
					docName = name + index;
					index++;
					break;
				}
				else if(j==typeList.size()-1) {
					// checked with all and didn't match, every name is unique now
					foundUniqueName = true;
				}
			}
		}
		return docName;
	}
	
	public Set<String> listObjectsImplementingInterface(String intf){
		return interfaceObjectMappings.get(intf);
	}
	
	/**
	 * The interface entry is created even when obj is empty, so an interface that no object
	 * implements still appears with an empty set.
	 */
	public void addObjectForInterface(String intf, String obj) {
		Set<String> objList = interfaceObjectMappings.get(intf);
		if(objList == null) {
			objList = new LinkedHashSet<>();
			interfaceObjectMappings.put(intf, objList);
		}
		if(!Strings.isEmpty(obj))
		   objList.add(obj);
	}

	public Map<String, Set<String>> getInterfaceObjectMappings() {
		return interfaceObjectMappings;
	}
	
	public Map<String, Set<String>> getUnionOjectMappings() {
		return unionObjectMappings;
	}
	public void addUnionOjectMappings(String union, String obj) {
		Set<String> objList = unionObjectMappings.get(union);
		if(objList == null) {
			objList = new LinkedHashSet<>();
			unionObjectMappings.put(union, objList);
		}
		objList.add(obj);
	}
	public Set<String> listObjectsForUnion(String union){
		return unionObjectMappings.get(union);
	}
	
	@Override
	public String toString() {
		return "WmGraphQLSchema [types=" + types + ", queryOperation=" + queryOperation + ", mutationOperation="
				+ mutationOperation + ", interfaceObjectMappings=" + interfaceObjectMappings+", unionOjectMappings="+unionObjectMappings+"]";
	}
	
	/**
	 * The query operation is always written, and read without a null check. The mutation operation
	 * is written only if present. The mapping sets are written as String arrays.
	 */
	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("queryOperation", queryOperation.getIData());
		if(mutationOperation!=null) {
			map.put("mutationOperation", mutationOperation.getIData());
		}
		IDataMap interfaceObjectMappingsData = new IDataMap();
		for(Map.Entry<String, Set<String>> entry :  interfaceObjectMappings.entrySet()) {
			interfaceObjectMappingsData.put(entry.getKey(), entry.getValue().toArray(new String[0]));
		}
		map.put("interfaceObjectMappings", interfaceObjectMappingsData.getIData());
		
		IDataMap unionObjectMappingsData = new IDataMap();
		for(Map.Entry<String, Set<String>> entry :  unionObjectMappings.entrySet()) {
			unionObjectMappingsData.put(entry.getKey(), entry.getValue().toArray(new String[0]));
		}
		map.put("unionObjectMappings", unionObjectMappingsData.getIData());
		
		IDataMap typesData = new IDataMap();
		for (Map.Entry<String, WmTypeDefination> entry : types.entrySet()) {
			typesData.put(entry.getKey(), entry.getValue().getIData());
		}
		map.put("types", typesData.getIData());
		return map.getIData();
	}
	
	/**
	 * Entries are added to the existing maps, which are not cleared first. The "types" and
	 * "interfaceObjectMappings" entries are used without a null check, while "unionObjectMappings"
	 * may be absent. Restored mapping sets are HashSets, so their iteration order can differ from
	 * the order before saving.
	 */
	public void setIData(IData data) {
		IDataMap map = new IDataMap(data);
		IData queryOperationData = map.getAsIData("queryOperation");
		queryOperation = new WmQueryTypeDefination();
		queryOperation.setIData(queryOperationData);
		IData mutationOperationData = map.getAsIData("mutationOperation");
		if(mutationOperationData != null) {
			mutationOperation = new WmMutationTypeDefination();
			mutationOperation.setIData(mutationOperationData);
		}
		IDataMap typesDataMap = map.getAsIDataMap("types");
		Set<String> typeKeys = typesDataMap.keySet();
		Iterator<String> typesItr = typeKeys.iterator();
		while(typesItr.hasNext()) {
			String next = typesItr.next();
			IData val = typesDataMap.getAsIData(next);
			WmTypeDefination typeDefination = WmGraphQLObjectFactory.getTypeDefination(val);
			types.put(next, typeDefination);
		}
		IDataMap interfaceObjectMappingsMap = map.getAsIDataMap("interfaceObjectMappings");
		Set<String> interfaceKeys = interfaceObjectMappingsMap.keySet();
		Iterator<String> interfaceItr = interfaceKeys.iterator();
		while(interfaceItr.hasNext()) {
			String next = interfaceItr.next();
			String[] val = interfaceObjectMappingsMap.getAsStringArray(next);
			Set<String> objs = new HashSet<>();
			if(val!=null) {
				for (String s : val) {
					objs.add(s);
				}
			}
			interfaceObjectMappings.put(next, objs);
		}
		
		IDataMap unionObjectMappingsMap = map.getAsIDataMap("unionObjectMappings");
		if(unionObjectMappingsMap != null) {
			Set<String> unionKeys = unionObjectMappingsMap.keySet();
			Iterator<String> unionItr = unionKeys.iterator();
			while(unionItr.hasNext()) {
				String next = unionItr.next();
				String[] val = unionObjectMappingsMap.getAsStringArray(next);
				Set<String> objs = new HashSet<>();
				if(val!=null) {
					for (String s : val) {
						objs.add(s);
					}
				}
				unionObjectMappings.put(next, objs);
			}
		}
	}
	/**
	 * Lists the names of interface, enum, union and object types in schema order, followed by the
	 * scalars. Any other kind of definition is left out, and a scalar with the same name as a type
	 * appears only once.
	 */
	public Set<String> listTypeNames() {
		Set<String> names = new LinkedHashSet<>();
		for(String type : types.keySet()) {
			WmTypeDefination def = types.get(type);
			if(def instanceof WmInterfaceTypeDefination ||
					def instanceof WmEnumTypeDefination ||
					def instanceof WmUnionTypeDefination ||
					def instanceof WmObjectTypeDefination) {
				// do nothing
			}else {
				// ignore other type definitions
				continue;
			}
			names.add(type);
		}
		names.addAll(scalars);
		return names;
	}
}
