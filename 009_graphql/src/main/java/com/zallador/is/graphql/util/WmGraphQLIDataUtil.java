/*
 * Turns a parsed WmGraphQLSchema into IData documents that list the resolver services per type,
 * plus the interface-to-object and union-to-object mappings. The query operation, the optional
 * mutation operation and each object type with fields all go through getOperationData. It builds a
 * WmGraphQLTypeNode with one resolver node per field that names a resolver service. A type with no
 * such field yields null and is left out of the result arrays.
 */
package com.zallador.is.graphql.util;

import com.zallador.is.graphql.WmGraphQLResolverNode;
import com.zallador.is.graphql.WmGraphQLTypeNode;
import com.zallador.is.graphql.lang.WmFieldDefination;
import com.zallador.is.graphql.lang.WmMutationTypeDefination;
import com.zallador.is.graphql.lang.WmObjectTypeDefination;
import com.zallador.is.graphql.lang.WmQueryTypeDefination;
import com.zallador.is.graphql.lang.WmSimpleFieldDefination;
import com.zallador.is.graphql.lang.WmTypeDefination;
import com.zallador.is.graphql.schema.WmGraphQLSchema;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class WmGraphQLIDataUtil {
	
	/**
	 * The query operation is read without a null check, so the schema must have one; mutation is
	 * optional. operationTypes holds at most two entries, tagged "query" or "mutation".
	 */
	public static IData getOperationsData(WmGraphQLSchema schema,
			NSName typesFolderNSName, NSName resolversFolderNSName) {

		List<IData> list = new ArrayList();
		WmQueryTypeDefination queryOperation = schema.getQueryOperation();
		List<WmFieldDefination> fields = queryOperation.getFields();
		IData data = getOperationData(resolversFolderNSName,
				queryOperation.getName(), fields, "query");
		if (data != null) {
			list.add(data);
		}
		WmMutationTypeDefination mutationOperation = schema
				.getMutationOperation();
		if (mutationOperation != null) {
			fields = mutationOperation.getFields();
			data = getOperationData(resolversFolderNSName,
					mutationOperation.getName(), fields, "mutation");
			if (data != null) {
				list.add(data);
			}
		}
		IDataMap operations = new IDataMap();
		operations.put("operationTypes", list.toArray(new IData[0]));
		return operations.getIData();
	}

	public static IData getResolversData(WmGraphQLSchema schema,
			NSName typesFolderNSName, NSName resolversFolderNSName) {

		List<IData> list = new ArrayList();
		Map<String, WmTypeDefination> types = schema.getTypes();
		Set<String> typeKeys = types.keySet();
		List<WmFieldDefination> fields = null;
		// Only WmObjectTypeDefination entries with a non-empty field list are processed. The node
		// is named by the doc type name and its type tag is left null.
		for (String type : typeKeys) {
			fields = null;
			WmTypeDefination wmTypeDefination = types.get(type);

			if (wmTypeDefination instanceof WmObjectTypeDefination) {
				fields = ((WmObjectTypeDefination) wmTypeDefination).getFields();
			}

			if (fields == null || fields.isEmpty()) {
				continue;
			}

			IData data = getOperationData(resolversFolderNSName,
					wmTypeDefination.getDocTypeName(), fields, null);
			if (data != null) {
				list.add(data);
			}
		}

		IDataMap resolversData = new IDataMap();
		resolversData.put("types", list.toArray(new IData[0]));
		return resolversData.getIData();
	}

	/**
	 * Stores each interface name with its implementing object names as a String array under
	 * interfaceObjectMapping. Interfaces with a null or empty set are dropped, so the nested IData
	 * can be empty.
	 */
	public static IData getInterfaceObjectMappingData(WmGraphQLSchema schema) {

		IDataMap mappings = new IDataMap();
		Map<String, Set<String>> interfaceObjectMappings = schema.getInterfaceObjectMappings();
		Set<String> typeKeys = interfaceObjectMappings.keySet();

		IDataMap mapping = new IDataMap();
		Set<String> objects = null;
		for (String type : typeKeys) {
			objects = interfaceObjectMappings.get(type);

			if (objects == null || objects.isEmpty()) {
				continue;
			}

			mapping.put(type, objects.toArray(new String[0]));
		}
		mappings.put("interfaceObjectMapping", mapping);
		return mappings.getIData();
	}

	/**
	 * Same shape as the interface mapping, stored under unionObjectMapping and built from the
	 * schema's union member sets.
	 */
	public static IData getUnionObjectMappingData(WmGraphQLSchema schema) {

		IDataMap mappings = new IDataMap();
		Map<String, Set<String>> unionObjectMappings = schema.getUnionOjectMappings();
		Set<String> typeKeys = unionObjectMappings.keySet();

		IDataMap mapping = new IDataMap();
		Set<String> objects = null;
		for (String type : typeKeys) {
			objects = unionObjectMappings.get(type);

			if (objects == null || objects.isEmpty()) {
				continue;
			}

			mapping.put(type, objects.toArray(new String[0]));
		}
		mappings.put("unionObjectMapping", mapping);
		return mappings.getIData();
	}

	private static IData getOperationData(NSName resolversFolderNSName,
			String name, List<WmFieldDefination> fields, String type) {

		List<WmGraphQLResolverNode> resolvers = new ArrayList<WmGraphQLResolverNode>();
		String resolver = null;
		WmGraphQLResolverNode graphQLResolverNode;
		for (WmFieldDefination field : fields) {
			resolver = field.getResolverService();
			// Fields whose getResolverService returns null get no resolver node.
			if (Objects.nonNull(resolver)) {

				graphQLResolverNode = new WmGraphQLResolverNode(field.getName());

				// The service sits in a folder named after the type under the resolvers folder,
				// and its node name is the resolver value plus "Resolver". For example, folder
				// a.resolvers, type Query and resolver getBook give
				// a.resolvers.Query:getBookResolver.
				NSName resolverSvc = NSName.create(
						resolversFolderNSName.getFullName() +"."+ name,
						resolver + "Resolver");

				graphQLResolverNode.setService(resolverSvc.getFullName());
				// Every field that has a resolver must be a WmSimpleFieldDefination, or this cast
				// throws ClassCastException.
				graphQLResolverNode.setType(((WmSimpleFieldDefination) field).getType().getName());
				resolvers.add(graphQLResolverNode);
			}
		}

		if (resolvers.isEmpty()) {
			return null;
		}

		WmGraphQLTypeNode graphQLTypeNode = new WmGraphQLTypeNode(name);
		graphQLTypeNode.setType(type);
		
		// Clearing first makes the node hold exactly the resolvers collected above.
		graphQLTypeNode.getResolvers().clear();
		graphQLTypeNode.getResolvers().addAll(resolvers);

		return graphQLTypeNode.getIData();
	}
}
