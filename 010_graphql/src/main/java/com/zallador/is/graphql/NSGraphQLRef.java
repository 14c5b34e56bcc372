/*
 * Derives namespace references from a GraphQL descriptor and rewrites them on rename. Three read
 * methods walk the same sources: resolver services on operation types and other types, loader
 * services, and document names held both as values of the type-to-document mapping and in data
 * loader keys. Each method picks a subset of these and returns the references as an array in walk
 * order. changeReferences visits the same sources, edits the descriptor's objects in place, then
 * unregisters and re-registers the descriptor.
 */
package com.zallador.is.graphql;

import com.zallador.is.graphql.models.WmDataLoaderConfig;
import com.zallador.is.graphql.models.WmDataLoaderKey;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class NSGraphQLRef {

	/**
	 * Collects every reference the descriptor uses: resolver services, then mapping documents,
	 * then loader services and key documents. Duplicates are kept. Example: one Query resolver on
	 * a.b:svc, a mapping User to a.b:UserDoc, and a loader on a.b:load keyed by a.b:Key give four
	 * references in that order.
	 */
	public static NSReference[] getDependencies(NSGraphQLDescriptor graphqlDescriptor) {
		
		List<WmGraphQLTypeNode> operationTypes = graphqlDescriptor.getOperationTypes();
		List<WmGraphQLTypeNode> types = graphqlDescriptor.getTypes();
		Map<String, String> graphqlTypeToDocumentMapping = graphqlDescriptor.getGraphqlTypeToDocumentMapping();
		
		List<NSReference> references = new ArrayList<NSReference>();

		// Null lists and empty resolver lists are skipped, so a descriptor with nothing set yields
		// an empty array.
		if(operationTypes != null) {
			for(WmGraphQLTypeNode oper : operationTypes) {
				List<WmGraphQLResolverNode> resolvers = oper.getResolvers();
				if(resolvers != null && !resolvers.isEmpty()) {
					addDependencies(references, resolvers);
				}
			}
		}

		if(types != null) {
			for(WmGraphQLTypeNode type : types) {
				List<WmGraphQLResolverNode> resolvers = type.getResolvers();
				if(resolvers != null && !resolvers.isEmpty()) {
					addDependencies(references, resolvers);
				}
			}
		}


		// Only the mapping values become references; the keys are not used here.
		if (graphqlTypeToDocumentMapping != null) {
			Set<Entry<String, String>> entrySet = graphqlTypeToDocumentMapping.entrySet();
			for (Entry<String, String> e : entrySet) {
				references.add(new NSReference(NSName.create(e.getValue()), e.getValue()));
			}
		}


		List<WmDataLoaderConfig> dataLoaders = graphqlDescriptor.getDataLoaders();
		
		if(dataLoaders != null) {
			
			String loaderService = null;
			
			for (WmDataLoaderConfig loader : dataLoaders) {
				loaderService = loader.getLoaderService();
				if (loaderService != null) {
					references.add(new NSReference(NSName.create(loaderService), loaderService));
				}
				
				// A loader may have a service, a key document, both or neither, and each one
				// present adds its own reference.
				WmDataLoaderKey key = loader.getKey();
				if(key != null) {
					String documentName = key.getDocumentName();
					if (documentName != null) {
						references.add(new NSReference(NSName.create(documentName), documentName));
					}
				}
			}
		}
		
		NSReference[] refs = new NSReference[references.size()];
		return references.toArray(refs);
	}

	/**
	 * Same walk as getDependencies but limited to resolver and loader services, with no document
	 * names; for the example above it returns a.b:svc and a.b:load.
	 */
	public static NSReference[] getServices(
			NSGraphQLDescriptor graphqlDescriptor) {

		List<WmGraphQLTypeNode> operationTypes = graphqlDescriptor.getOperationTypes();
		List<WmGraphQLTypeNode> types = graphqlDescriptor.getTypes();

		List<NSReference> references = new ArrayList<NSReference>();

		if(operationTypes != null) {
			for(WmGraphQLTypeNode oper : operationTypes) {
				List<WmGraphQLResolverNode> resolvers = oper.getResolvers();
				if(resolvers != null && !resolvers.isEmpty()) {
					addDependencies(references, resolvers);
				}
			}
		}

		if(types != null) {
			for(WmGraphQLTypeNode type : types) {
				List<WmGraphQLResolverNode> resolvers = type.getResolvers();
				if(resolvers != null && !resolvers.isEmpty()) {
					addDependencies(references, resolvers);
				}
			}
		}

		List<WmDataLoaderConfig> dataLoaders = graphqlDescriptor.getDataLoaders();
		
		if(dataLoaders != null) {
			
			String loaderService = null;
			
			for (WmDataLoaderConfig loader : dataLoaders) {
				loaderService = loader.getLoaderService();
				if (loaderService != null) {
					references.add(new NSReference(NSName.create(loaderService), loaderService));
				}
			}
		}
		
		NSReference[] refs = new NSReference[references.size()];
		return references.toArray(refs);
	}

	/**
	 * Returns only document references, mapping values first and then each loader key's document
	 * name; resolvers are not visited.
	 */
	public static NSReference[] getDocumentTypes(NSGraphQLDescriptor graphqlDescriptor) {
		
		Map<String, String> graphqlTypeToDocumentMapping = graphqlDescriptor.getGraphqlTypeToDocumentMapping();

		List<NSReference> references = new ArrayList<NSReference>();

		if (graphqlTypeToDocumentMapping != null) {
			Set<Entry<String, String>> entrySet = graphqlTypeToDocumentMapping.entrySet();
			for (Entry<String, String> e : entrySet) {
				references.add(new NSReference(NSName.create(e.getValue()), e.getValue()));
			}
		}
		
		List<WmDataLoaderConfig> dataLoaders = graphqlDescriptor.getDataLoaders();
		
		if(dataLoaders != null) {
			
			for (WmDataLoaderConfig loader : dataLoaders) {
				WmDataLoaderKey key = loader.getKey();
				if(key != null) {
					String documentName = key.getDocumentName();
					if (documentName != null) {
						references.add(new NSReference(NSName.create(documentName), documentName));
					}
				}
			}
		}
		
		NSReference[] refs = new NSReference[references.size()];
		return references.toArray(refs);
	}

	/**
	 * Renames oldName to newName wherever the descriptor refers to it, mutating resolver nodes,
	 * mapping entries and loader configs in place, and always returns true. Example: with a.b:svc
	 * renamed to a.b:svc2, each resolver whose service parses to a.b:svc gets the string a.b:svc2.
	 */
	public static boolean changeReferences(NSGraphQLDescriptor graphqlDescriptor, NSName oldName, NSName newName) {
		
		List<WmGraphQLTypeNode> operationTypes = graphqlDescriptor.getOperationTypes();
		List<WmGraphQLTypeNode> types = graphqlDescriptor.getTypes();
		Map<String, String> graphqlTypeToDocumentMapping = graphqlDescriptor.getGraphqlTypeToDocumentMapping();
		
		if (operationTypes != null) {
			for(WmGraphQLTypeNode oper : operationTypes) {
				List<WmGraphQLResolverNode> resolvers = oper.getResolvers();
				if(resolvers != null && !resolvers.isEmpty()) {
					updateDependencies(resolvers, oldName, newName);
				}
			}
		}
		
		if(types != null) {
			for(WmGraphQLTypeNode type : types) {
				List<WmGraphQLResolverNode> resolvers = type.getResolvers();
				if(resolvers != null && !resolvers.isEmpty()) {
					updateDependencies(resolvers, oldName, newName);
				}
			}
		}


		if (graphqlTypeToDocumentMapping != null) {
			Set<Entry<String, String>> entrySet = graphqlTypeToDocumentMapping.entrySet();
			for (Entry<String, String> e : entrySet) {
				// Mapping values are compared as full-name strings, while resolvers and loaders
				// compare parsed NSName objects.
				if(e.getValue().equals(oldName.getFullName())) {
					e.setValue(newName.getFullName());
				}
			}
		}


		List<WmDataLoaderConfig> dataLoaders = graphqlDescriptor.getDataLoaders();
		
		if(dataLoaders != null) {
			
			String loaderService = null;
			
			for (WmDataLoaderConfig loader : dataLoaders) {
				loaderService = loader.getLoaderService();
				if (loaderService != null && oldName.equals(NSName.create(loaderService))) {
					loader.setLoaderService(newName.getFullName());
				}
				
				WmDataLoaderKey key = loader.getKey();
				if(key != null) {
					String documentName = key.getDocumentName();
					if (documentName != null && oldName.equals(NSName.create(documentName))) {
						key.setDocumentName(newName.getFullName());
					}
				}
			}
		}

		// The descriptor is re-registered only after every edit is done, so registration sees the
		// new names.
		graphqlDescriptor.setGraphqlTypeToDocumentMapping(graphqlTypeToDocumentMapping);
		graphqlDescriptor.unregister();
		graphqlDescriptor.register();
		return true;
	}

	/**
	 * Adds one reference per resolver, using its service string both as the parsed name and as the
	 * reference text.
	 */
	private static void addDependencies(List<NSReference> references,
			List<WmGraphQLResolverNode> resolvers) {
		String resolverSvc = null;
		for(WmGraphQLResolverNode rn : resolvers) {
			resolverSvc = rn.getService();
			NSName nsName = NSName.create(resolverSvc);
			NSReference ref = new NSReference(nsName, resolverSvc);
			references.add(ref);
		}
	}

	/**
	 * Sets a resolver's service to newName's full name when the service parses to an NSName equal
	 * to oldName; other resolvers are left unchanged.
	 */
	private static void updateDependencies(List<WmGraphQLResolverNode> resolvers, NSName oldName, NSName newName) {
		String resolverSvc = null;
		for(WmGraphQLResolverNode rn : resolvers) {
			resolverSvc = rn.getService();

			NSName nsName = NSName.create(resolverSvc);
			if(oldName.equals(nsName))
				rn.setService(newName.getFullName());
		}
	}
}
