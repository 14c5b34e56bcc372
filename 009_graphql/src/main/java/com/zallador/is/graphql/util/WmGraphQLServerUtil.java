/*
 * Lists the non-operation types of a parsed GraphQL TypeDefinitionRegistry as IData records with a
 * name and a graphqlType. Object, interface, union and enum definitions come from types(),
 * skipping operation roots; enums also carry their value names. Scalars come from scalars() and
 * also get a wmType resolved through WmScalarTypeRegistry. A null registry gives an empty array.
 */
package com.zallador.is.graphql.util;

import com.zallador.is.graphql.lang.WmDataType;
import com.zallador.is.graphql.schema.WmScalarTypeRegistry;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.JavaWrapperType;

import graphql.language.EnumTypeDefinition;
import graphql.language.EnumValueDefinition;
import graphql.language.InterfaceTypeDefinition;
import graphql.language.ObjectTypeDefinition;
import graphql.language.OperationTypeDefinition;
import graphql.language.SchemaDefinition;
import graphql.language.TypeDefinition;
import graphql.language.TypeName;
import graphql.language.UnionTypeDefinition;
import graphql.schema.idl.TypeDefinitionRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class WmGraphQLServerUtil {


	public static IData[] getOtherTypes(TypeDefinitionRegistry typeRegistry) {
	
		List<IData> alltypeList = new ArrayList<IData>();
		if(typeRegistry == null){
			return alltypeList.toArray(new IData[] {});
		}
		Iterator<Map.Entry<String, TypeDefinition>> typeIterator = typeRegistry.types().entrySet().iterator();
		List<String> operations = new ArrayList<String>();
		// Root type names declared in a schema block are collected so that custom-named roots are
		// skipped as well as the default names isOperation checks.
		Optional<SchemaDefinition> optional = typeRegistry.schemaDefinition();
		if(optional.isPresent()){
			SchemaDefinition schemaDefinition = optional.get();
			List<OperationTypeDefinition> operationTypeDefinitions = schemaDefinition.getOperationTypeDefinitions();
			for(OperationTypeDefinition o : operationTypeDefinitions){
				operations.add(((TypeName)o.getType()).getName());
			}
		}
		while(typeIterator.hasNext()){
			Map.Entry<String,TypeDefinition> entry = typeIterator.next();

			TypeDefinition value = entry.getValue();
			
			if(isOperation(value,operations))
				continue;
			
			// These checks are independent ifs, so definitions of any other kind, such as input
			// types, add no record.
			if(value instanceof ObjectTypeDefinition){
				alltypeList.add(getTypeData(value.getName(),WmDataType.OBJECT.name()));
			}

			if(value instanceof InterfaceTypeDefinition){
				alltypeList.add(getTypeData(value.getName(),WmDataType.INTERFACE.name()));
			}

			if(value instanceof UnionTypeDefinition){
				alltypeList.add(getTypeData(value.getName(),WmDataType.UNION.name()));
			}
			
			if(value instanceof EnumTypeDefinition){
				IDataMap map = new IDataMap(getTypeData(value.getName(),WmDataType.ENUM.name()));
				List<EnumValueDefinition> fields = ((EnumTypeDefinition)value).getEnumValueDefinitions();
				// An enum with no values still gets a record, just without the values key.
				if(fields!= null && fields.size() > 0){
					String[] values = new String[fields.size()];
					int i = 0;
					for(EnumValueDefinition field : fields) {
						values[i++] = field.getName();
					}
					map.put("values",values);
				}
				alltypeList.add(map.getIData());
			}
			
		}
		
		Set<String> scalars = typeRegistry.scalars().keySet();
		for(String s : scalars){
			IDataMap typeDataMap = new IDataMap(getTypeData(s, WmDataType.SCALAR.name()));
			
			// A wrapper index maps to its name in JavaWrapperType.getNames(); otherwise field-type
			// code 1 maps to "String". Anything left falls to "Object", including an index outside
			// the names array, whose exception is swallowed. For example, ID has no wrapper entry
			// (-1) and field type 1, so its wmType is String.
			Integer javaWrapperType = WmScalarTypeRegistry.getInstance().getJavaWrapperType(s);
			String javaType = null;
			if (javaWrapperType == -1) {
				Integer fieldType = WmScalarTypeRegistry.getInstance().getFieldType(s);
				if (fieldType != null && fieldType == 1) {
					javaType= "String";
				}
			} else {
				try {
					javaType = JavaWrapperType.getNames()[javaWrapperType];
				} catch (Exception e) {
				}
				
			}
			// unresolved scalars fall back to a generic object type
			if(javaType == null) {
				javaType = "Object";
			}
			typeDataMap.put("wmType", javaType);
			alltypeList.add(typeDataMap.getIData()); 
		}

		
		return alltypeList.toArray(new IData[]{});
	}
	
	private static IData getTypeData(String name,String type){
		IDataMap typeDataMap = new IDataMap();
		typeDataMap.put("name",name);
		typeDataMap.put("graphqlType",type);
		return typeDataMap.getIData();
	}
	
	/**
	 * A type counts as an operation if its name matches a declared root or one of the three
	 * default root names.
	 */
	private static boolean isOperation(TypeDefinition value,List<String> operations){
		String name = value.getName();
		if(operations.contains(name)){
			return true;
		}
		
		if("Query".equals(name) || "Mutation".equals(name) || "Subscription".equals(name)){
			return true;
		}
		
		return false;
	}
}
