/*
 * Generates webMethods flow-service stubs that serve as GraphQL resolvers. It creates one stub for
 * each field that names a resolver service, under a "resolvers" folder next to the descriptor.
 * addResolversToNS is used for a fresh build and walks the query operation, the optional mutation
 * operation and every schema type. updateResolversInNS is used for a rebuild: it first deletes
 * folders for types that are gone, then, for each type, refreshes or deletes the existing stubs
 * before creating the missing ones. Each stub's signature is built from document types under the
 * inherited types folder, so those document types must already exist in the namespace.
 */
package com.zallador.is.graphql.schema;

import com.zallador.is.graphql.NSGraphQLDescriptor;
import com.zallador.is.graphql.WmGraphQLException;
import com.zallador.is.graphql.WmGraphQLTypeNode;
import com.zallador.is.graphql.lang.WmArgumentDefination;
import com.zallador.is.graphql.lang.WmComplexArgumentDefination;
import com.zallador.is.graphql.lang.WmComplexFieldDefination;
import com.zallador.is.graphql.lang.WmDataType;
import com.zallador.is.graphql.lang.WmFieldDefination;
import com.zallador.is.graphql.lang.WmMutationTypeDefination;
import com.zallador.is.graphql.lang.WmObjectTypeDefination;
import com.zallador.is.graphql.lang.WmQueryTypeDefination;
import com.zallador.is.graphql.lang.WmSimpleFieldDefination;
import com.zallador.is.graphql.lang.WmTypeDefination;
import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.zallador.is.graphql.util.WmGraphQLBundleUtil;
import com.zallador.is.graphql.util.WmGraphQLNSUtil;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.ws.codegen.PackageUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class WmGraphQLResolverBuilder extends WmGraphQLDocTypeBuilder {

	/**
	 * Full name of the folder that holds all resolver stubs. For a descriptor "a.b" this is
	 * "a.b.resolvers"; each parent type gets a subfolder below it.
	 */
	protected NSName resolversFolderNSName;

	public WmGraphQLResolverBuilder(WmGraphQLSchema schema, String pkg, NSName descriptor) {
		super(schema, pkg, descriptor);
		resolversFolderNSName = NSName.create(descriptor + "." + "resolvers");
	}

	/**
	 * The query operation is read without a null check, so the schema must already have one.
	 * Object types contribute their fields. Every other kind of type gets an empty list, so no
	 * resolver is created for it.
	 */
	public void addResolversToNS() throws Exception {

		List<WmFieldDefination> fields = null;

		WmQueryTypeDefination queryOperation = schema.getQueryOperation();

		fields = queryOperation.getFields();
		addResolver(fields, queryOperation.getName());

		WmMutationTypeDefination mutationOperation = schema.getMutationOperation();
		if (mutationOperation != null) {
			fields = mutationOperation.getFields();
			addResolver(fields, mutationOperation.getName());
		}

		Map<String, WmTypeDefination> types = schema.getTypes();
		Set<String> typeSet = types.keySet();
		WmTypeDefination typeDefination = null;

		for (String t : typeSet) {
			typeDefination = types.get(t);
			fields = new ArrayList<>();
			if (typeDefination instanceof WmObjectTypeDefination) {
				fields = ((WmObjectTypeDefination) typeDefination).getFields();
			}
			addResolver(fields, typeDefination.getDocTypeName());
		}
	}

	/**
	 * Only fields whose resolver service is non-null produce a stub. For a resolver "getBook" on
	 * parent "Query", the stub is named "getBookResolver" in folder
	 * "<descriptor>.resolvers.Query". The folder is created on demand. A node that already has the
	 * stub's name is left as it is, which is why the update path refreshes signatures in
	 * removeOldResolvers before calling this.
	 */
	private void addResolver(List<WmFieldDefination> fields, String parentFolder) throws Exception {
		for (WmFieldDefination field : fields) {

			String resolver = field.getResolverService();
			if (Objects.nonNull(resolver)) {
				NSSignature sig = getResolverSignature(field);

				NSName pfolderNSName = NSName.create(resolversFolderNSName.getFullName() + "." + parentFolder);
				if (WmGraphQLNSUtil.folderExists(pfolderNSName, pkg) == false) {
					PackageUtil.createFolder(pfolderNSName, PackageManager.getPackage(pkg));
				}
				NSName resolverSvcName = NSName.create(pfolderNSName.getFullName(), resolver + "Resolver");
				if (Namespace.current().getNode(resolverSvcName) == null) {
					WmGraphQLNSUtil.createFlowService(Namespace.current().getPackage(pkg), resolverSvcName, sig);
				}
			}
		}
	}

	/**
	 * Builds the stub's input and output records. The output holds a single field named after the
	 * GraphQL field. A scalar or simple type becomes a plain field, an enum becomes an enum field,
	 * and any other complex type becomes a reference to its generated document type. A
	 * WmGraphQLException is thrown when the parent or output document type has not been generated
	 * yet.
	 */
	private NSSignature getResolverSignature(WmFieldDefination field) throws WmGraphQLException {

		String parentTypeName = field.getParent();
		NSName parentTypeNSName = null;
		if (parentTypeName != null) {
			parentTypeNSName = getNSNameForType(getDocTypeName(parentTypeName));

			if (Namespace.current().getNode(parentTypeNSName) == null) {
				throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_GENERATE_SIG_DOCUMENT_TYPE_NOT_EXIST, field.getResolverService() + "Resolver",
						parentTypeNSName.getNodeName().toString()));
			}
		}

		Namespace ns = Namespace.current();
		NSRecord output = new NSRecord(ns);

		// Fields that are not complex are cast to WmSimpleFieldDefination, so only these two kinds
		// of field are expected here.
		if (field instanceof WmComplexFieldDefination) {

			WmComplexFieldDefination f = (WmComplexFieldDefination) field;

			if (WmDataType.SCALAR.equals(f.getType().getDataType())) {
				addSimpleField(output, (WmComplexFieldDefination) field);
			} else if (WmDataType.ENUM.equals(f.getType().getDataType())) {
				addEnumField(output, (WmComplexFieldDefination) field);
			} else {
				NSName outputNSName = getNSNameForType(getDocTypeName(f.getType().getName()));
				if (Namespace.current().getNode(outputNSName) == null) {
					throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_GENERATE_SIG_DOCUMENT_TYPE_NOT_EXIST, field.getResolverService() + "Resolver",
							outputNSName.getNodeName().toString()));
				}
				addComplexFieldForResolver(output, (WmComplexFieldDefination) field, outputNSName);
			}

		} else {

			WmSimpleFieldDefination f = (WmSimpleFieldDefination) field;

			if (WmDataType.ENUM.equals(f.getType().getDataType())) {
				addEnumField(output, (WmSimpleFieldDefination) field);
			} else {
				addSimpleField(output, (WmSimpleFieldDefination) field);
			}

		}

		NSRecord input = getInputSignature(field, parentTypeNSName);

		// Both records are locked before they are wrapped in the signature.
		input.setModifiable(false);
		output.setModifiable(false);

		return new NSSignature(input, output);
	}

	private NSName getNSNameForType(String type) {
		return NSName.create(typesFolderNSName.getFullName(), type);
	}

	/**
	 * Resolves a GraphQL type name to the name of its generated document type. Names that are not
	 * in the types map fall back to the query operation, and to the mutation operation when the
	 * name matches it. An unknown name therefore yields the query operation's document type name.
	 */
	private String getDocTypeName(String type) {
		WmTypeDefination wmTypeDefination = schema.getTypes().get(type);
		if (wmTypeDefination == null) {
			wmTypeDefination = schema.getQueryOperation();
			if (type.equals(schema.getQueryOperation().getName())) {
				wmTypeDefination = schema.getQueryOperation();
			} else if (type.equals(schema.getMutationOperation().getName())) {
				wmTypeDefination = schema.getMutationOperation();
			}
		}
		return wmTypeDefination.getDocTypeName();
	}

	/**
	 * A dimension above 1 (nested lists) becomes an object-array field that carries type hints. A
	 * dimension of 0 or 1 becomes a document reference with that same dimension. A field that is
	 * not required is made both optional and nillable.
	 */
	private void addComplexFieldForResolver(NSRecord argsField, WmSimpleFieldDefination arg, NSName argNSName) {
		int dim = arg.getType().getDimension();
		boolean isRequired = arg.getType().isRequired();
		NSField field = null;
		if (dim > 1) {
			field = argsField.createField(arg.getName(), NSField.FIELD_OBJECT, NSField.DIM_ARRAY, argNSName.getFullName());
			setHintsForObjectArray(field, arg.getType().getName(), dim);
		} else {
			field = argsField.createField(arg.getName(), NSField.FIELD_RECORDREF, dim, argNSName.getFullName());
		}
		field.setOptional(!isRequired);
		field.setNillable(!isRequired);
		argsField.addField(field);
	}

	/**
	 * The input record has an optional "parent" reference and an "args" record. "parent" is added
	 * only when the field has a parent type. "args" is attached only when the field has at least
	 * one argument, so a field without arguments gets no "args" entry at all.
	 */
	private NSRecord getInputSignature(WmFieldDefination field, NSName parentNSName) throws WmGraphQLException {

		Namespace ns = Namespace.current();
		NSRecord nsRecord = new NSRecord(ns);

		NSField nsField = null;

		if (parentNSName != null) {
			nsField = nsRecord.createField("parent", NSField.FIELD_RECORDREF, NSField.DIM_SCALAR, parentNSName.getFullName());
			nsRecord.addField(nsField);
		}

		NSRecord argsField = (NSRecord) nsRecord.createField("args", NSField.FIELD_RECORD, NSField.DIM_SCALAR, null);

		List<WmArgumentDefination> args = null;
		if (field instanceof WmComplexFieldDefination) {
			args = ((WmComplexFieldDefination) field).getArguments();
		}

		if (args != null && args.isEmpty() == false) {

			for (WmArgumentDefination arg : args) {
				// Complex arguments point to their generated document type, which must already
				// exist. The other arguments become enum or simple fields, as in the output
				// record.
				if (arg instanceof WmComplexArgumentDefination) {
					NSName argNSName = getNSNameForType(getDocTypeName(arg.getType().getName()));
					if (Namespace.current().getNode(argNSName) == null) {
						throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_GENERATE_SIG_DOCUMENT_TYPE_NOT_EXIST, field.getResolverService() + "Resolver",
								argNSName.getNodeName().toString()));
					}
					addComplexFieldForResolver(argsField, (WmComplexArgumentDefination) arg, argNSName);
				} else {
					WmArgumentDefination f = arg;
					if (WmDataType.ENUM.equals(f.getType().getDataType())) {
						addEnumField(argsField, arg);
					} else {
						addSimpleField(argsField, arg);
					}
				}
			}

			nsRecord.addField(argsField);
		}

		return nsRecord;
	}

	/**
	 * Runs the same steps as addResolversToNS, but first removes folders belonging to operations
	 * and types that are in the old descriptor and absent from the new schema. A name is kept if
	 * it matches the new query or mutation name or any key in the types map.
	 */
	public void updateResolversInNS(NSGraphQLDescriptor graphQLDescriptor) throws Exception {

		List<WmGraphQLTypeNode> oldOperations = graphQLDescriptor.getOperationTypes();
		WmQueryTypeDefination queryOperation = schema.getQueryOperation();
		WmMutationTypeDefination mutationOperation = schema.getMutationOperation();
		Map<String, WmTypeDefination> types = schema.getTypes();
		String newQueryName = queryOperation.getName();
		String newMutationName = null;
		if (mutationOperation != null) {
			newMutationName = mutationOperation.getName();
		}
		// first delete old Query, Mutation folders if not found in new schema
		for (WmGraphQLTypeNode op : oldOperations) {
			// newMutationName may be null. equals(null) then returns false, so only the query name
			// and the type keys keep an old folder alive.
			if (!op.getName().equals(newQueryName) && !op.getName().equals(newMutationName)) {
				// delete removed ones
				if (!types.containsKey(op.getName())) {
					String name = resolversFolderNSName.getFullName() + "." + op.getName();
					NSName typeNSName = NSName.create(name);
					if (WmGraphQLNSUtil.folderExists(typeNSName, pkg)) {
						PackageUtil.deleteFolder(typeNSName, PackageManager.getPackage(pkg));
					}
				}
			}
		}

		// Now delete old Types folders if not found in new schema

		List<WmGraphQLTypeNode> oldTypes = graphQLDescriptor.getTypes();
		for (WmGraphQLTypeNode ot : oldTypes) {
			if (!ot.getName().equals(newQueryName) && !ot.getName().equals(newMutationName)) {
				if (!types.containsKey(ot.getName())) {
					NSName typeNSName = NSName.create(resolversFolderNSName.getFullName() + "." + ot.getName());
					if (WmGraphQLNSUtil.folderExists(typeNSName, pkg)) {
						PackageUtil.deleteFolder(typeNSName, PackageManager.getPackage(pkg));
					}
				}
			}
		}

		// now add Query, Mutation and Types resolvers
		List<WmFieldDefination> fields = null;
		fields = queryOperation.getFields();
		// The order matters: removeOldResolvers updates the signatures of stubs that still exist,
		// and addResolver then creates only the missing ones.
		removeOldResolvers(newQueryName, fields);
		addResolver(fields, newQueryName);
		if (mutationOperation != null) {
			fields = mutationOperation.getFields();
			removeOldResolvers(newMutationName, fields);
			addResolver(fields, newMutationName);
		}
		Set<String> typeSet = types.keySet();
		WmTypeDefination typeDefination = null;

		for (String t : typeSet) {
			typeDefination = types.get(t);
			fields = new ArrayList<>();
			if (typeDefination instanceof WmObjectTypeDefination) {
				fields = ((WmObjectTypeDefination) typeDefination).getFields();
			}
			// Old services are looked up and new ones are created under the document type name.
			removeOldResolvers(typeDefination.getDocTypeName(), fields);
			addResolver(fields, typeDefination.getDocTypeName());
		}
	}

	/**
	 * Reconciles one type folder with the new fields. A child node whose name equals some field's
	 * resolver plus "Resolver" is kept. If that node is a service, it receives a freshly built
	 * signature; any non-service node with such a name is deleted. Every child node that matches
	 * no field is deleted. The method does nothing if the folder does not exist.
	 */
	private void removeOldResolvers(String typeName, List<WmFieldDefination> fields) throws Exception {
		NSName typeFolderNSName = NSName.create(resolversFolderNSName.getFullName() + "." + typeName);
		WmFieldDefination foundResolver = null;
		if (WmGraphQLNSUtil.folderExists(typeFolderNSName, pkg)) {
			// remove old ones
			NSNode graphQLTypeFolder = Namespace.current().getNode(typeFolderNSName);
			if (graphQLTypeFolder instanceof NSInterface) {
				NSNode[] oldResolvers = ((NSInterface) graphQLTypeFolder).getNodes();
				if (null != oldResolvers) {
					for (NSNode or : oldResolvers) {
						foundResolver = null;
						for (WmFieldDefination field : fields) {
							String nr = field.getResolverService();
							if (nr != null) {
								if (or.getNSName().getNodeName().toString().equals(nr + "Resolver")) {
									foundResolver = field;
									break;
								}
							}
						}
						if (foundResolver == null) {
							// resolver is no more in schema, delete from NS tree and continue
							WmGraphQLNSUtil.deleteNSNode(or.getNSName(), pkg);
						} else {
							// found resolver so set new signature to same resolver name
							// delete the node if it is not a service
							if (or instanceof NSService) {
								NSSignature sig = getResolverSignature(foundResolver);
								((NSService) or).setSignature(sig);
							} else {
								WmGraphQLNSUtil.deleteNSNode(or.getNSName(), pkg);
							}

						}
					}
				}
			}
			// The children are read again after the deletions above. A folder left empty is
			// removed, and a failure while removing it is ignored.
			if (graphQLTypeFolder instanceof NSInterface) {
				NSInterface intf = (NSInterface) graphQLTypeFolder;
				NSNode childNodes[] = intf.getNodes();
				if ((childNodes == null) || (childNodes.length == 0)) {
					try {
						PackageUtil.deleteFolder(typeFolderNSName, PackageManager.getPackage(pkg));
					} catch (Exception e) {
						// ignore exception
					}
				}
			}
		}
	}
}
