package com.zallador.is.graphql.schema;

import com.zallador.is.graphql.WmGraphQLException;
import com.zallador.is.graphql.lang.WmComplexFieldDefination;
import com.zallador.is.graphql.lang.WmComplexInputFieldDefination;
import com.zallador.is.graphql.lang.WmDataType;
import com.zallador.is.graphql.lang.WmEnumFieldDefination;
import com.zallador.is.graphql.lang.WmEnumTypeDefination;
import com.zallador.is.graphql.lang.WmFieldDefination;
import com.zallador.is.graphql.lang.WmInputFieldDefination;
import com.zallador.is.graphql.lang.WmInputTypeDefination;
import com.zallador.is.graphql.lang.WmInterfaceTypeDefination;
import com.zallador.is.graphql.lang.WmMutationTypeDefination;
import com.zallador.is.graphql.lang.WmObjectTypeDefination;
import com.zallador.is.graphql.lang.WmQueryTypeDefination;
import com.zallador.is.graphql.lang.WmSimpleFieldDefination;
import com.zallador.is.graphql.lang.WmTypeDefination;
import com.zallador.is.graphql.lang.WmUnionFieldDefination;
import com.zallador.is.graphql.lang.WmUnionTypeDefination;
import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.zallador.is.graphql.util.WmGraphQLBundleUtil;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.resources.ValidationBundle;
import com.wm.util.Values;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class is responsible for adding type document to
 * the types folder node for each type present in the schema
 * 
 */
public class WmGraphQLDocTypeBuilder {
	/**
	 * Schema for which type is added.
	 */
	protected WmGraphQLSchema schema;
	
	
	/**
	 * NS Name of the types folder below the descriptor
	 */
	protected NSName typesFolderNSName;
	
	/**
	 * Pkg for doc type
	 */
	protected String pkg; 
	
	
	/**
	 * Map containing mapping of TypeDefination Name and NSName of doc type added for the same
	 */
	private Map<String, NSName> typeNSNodes;
	
	
	/**
	 * Constructor
	 * 
	 * @param schema
	 * @param pkg
	 * @param descriptor
	 */
	public WmGraphQLDocTypeBuilder(WmGraphQLSchema schema, String pkg, NSName descriptor) {
		this.schema = schema;
		// The types folder sits directly below the descriptor, named descriptor + ".types".
		typesFolderNSName = NSName.create(descriptor + "." + "types");
		this.pkg = pkg;
		// LinkedHashMap keeps insertion order, so the returned map lists types in the order their
		// doc types were created, which can differ from the schema order when references pull a
		// type in early.
		typeNSNodes = new LinkedHashMap<>();
	}

	
	/**
	 * This method generates a NSNode for each TypeDefination present in the given schema
	 * 
	 * @return
	 * @throws Exception
	 */
	public Map<String, NSName> addTypesToNS() throws Exception {
		WmTypeDefination typeDefination;
		Map<String, WmTypeDefination> types = schema.getTypes();
		
		Set<String> keySet = types.keySet();
		for(String key :keySet) {
			typeDefination = types.get(key);
			
			addNSNode(typeDefination);
		}
		
		// Query and mutation types are not looked up in schema.getTypes(). They get a doc type
		// here only when a field of the query or mutation has one of them as its complex type.
		generateDocTypesForOperationsIfRequired();
		
		return typeNSNodes;
	}
	
	
	private void generateDocTypesForOperationsIfRequired() throws Exception {

		WmQueryTypeDefination query = schema.getQueryOperation();
		WmMutationTypeDefination mutation = schema.getMutationOperation();
		// A missing operation leaves its name null; the equals checks in generateDocTypeForOper
		// are then false for it.
		String qName = query != null ? query.getName() : null;
		String mName = mutation != null ? mutation.getName() : null;
		List<WmFieldDefination> fields = null;
		if(query != null) {
			fields = query.getFields();
			generateDocTypeForOper(query, mutation, qName, mName, fields);
		}
		if(mutation != null) {
			fields = mutation.getFields();
			generateDocTypeForOper(query, mutation, qName, mName, fields);
		}
	}

	/**
	 * @param query
	 * @param mutation
	 * @param qName
	 * @param mName
	 * @param fields
	 * @throws Exception
	 */
	private void generateDocTypeForOper(WmQueryTypeDefination query, WmMutationTypeDefination mutation, String qName,
			String mName, List<WmFieldDefination> fields) throws Exception {
		for(WmFieldDefination field: fields) {
			
			if(field instanceof WmComplexFieldDefination ) {
				String typeName = ((WmComplexFieldDefination)field).getType().getName();
				if(typeName.equals(qName)) {
					addNSNode(query);
				}else if(typeName.equals(mName)) {
					addNSNode(mutation);
				}
			}
			
		}
	}
	
	/**
	 * This method creates and add new NSRecord to the types folder and then add all the fields
	 * present in the TypeDefination to it
	 * 
	 * @param typeDefination
	 * @throws Exception
	 */
	private void addNSNode(WmTypeDefination typeDefination) throws Exception {
		// Enum and scalar types get no doc type of their own; enum fields become string fields
		// with options instead.
		if (typeDefination instanceof WmObjectTypeDefination || typeDefination instanceof WmInterfaceTypeDefination
				|| typeDefination instanceof WmInputTypeDefination||typeDefination instanceof WmUnionTypeDefination) {
			//doc type for Object, Interface, Input and Union Type only
			
			if(!typeNSNodes.containsKey(typeDefination.getName())) {
				String docTypeName = typeDefination.getDocTypeName();
				// validateWord returns an error message for a name that cannot be used as a node
				// name, and null otherwise.
				String errorMsg = NSName.validateWord(docTypeName);
				if (errorMsg != null) throw new WmGraphQLException(errorMsg);
				NSRecord node = createNSNode(docTypeName);

				//Map TypeDefinationName to NSName
				typeNSNodes.put(typeDefination.getName(), node.getNSName());
				
				// The map entry made just above has to exist before the fields are added: a field
				// that points back to this type, directly or through a cycle, then finds it in
				// typeNSNodes and does not recurse into addNSNode again.
				addFields(node, typeDefination);
				
				// The doc type is marked unmodifiable before makeNode creates it.
				node.setModifiable(false);
				String nodeComment = typeDefination.getDescription();
				if (Objects.nonNull(nodeComment)) {
					node.setComment(nodeComment);
				}
				
				IData nodeAsData = node.getAsData();
				// Add doctype even if lock is held by other service or user.
				IDataUtil.put(nodeAsData.getCursor(), "LOCK_REQUIRED", "false");
				// Referenced types not yet present are created by recursive addNSNode calls while
				// the fields are added, so they reach makeNode before the type that refers to
				// them; the only exception is a type still being built further up a cycle.
				Service.doInvoke("wm.server.ns", "makeNode", nodeAsData);

			}
			
		}

	}
	
	
	/**
	 * This method creates NSRecord with given name in the types folder
	 * 
	 * @return
	 */
	private NSRecord createNSNode(String name) {
		Namespace ns = Namespace.current();
		NSRecord nsRecord = new NSRecord(ns);

		nsRecord.setNSName(NSName.create(typesFolderNSName.getFullName(), name));
		// The record is attached to the package named by pkg in the current namespace.
		nsRecord.setPackage(ns.getPackage(pkg));
		return nsRecord;
	}
	
	
	/**
	 *  This method adds the fields of the given type to this type doc.
	 * 
	 * @param nsRecord
	 * @param typeDefination
	 * @throws Exception 
	 */
	private void addFields(NSRecord nsRecord, WmTypeDefination typeDefination) throws Exception {
		
		if (typeDefination instanceof WmObjectTypeDefination) { // Output Type

			addFieldsForObjectType(nsRecord, (WmObjectTypeDefination) typeDefination);
			// $typeName is added after the real fields. It is required and has the object's own
			// name as its only option.
			addObjectTypeField(nsRecord, typeDefination);

		} else if (typeDefination instanceof WmInterfaceTypeDefination) { // Output type

			addFieldsForInterfaceType(nsRecord, (WmInterfaceTypeDefination) typeDefination);

			// This is null when no object type is mapped to the interface; in that case no
			// $typeName field is added.
			Set<String> set = schema.getInterfaceObjectMappings().get(typeDefination.getName());
			addObjectTypeFieldForInterfaceOrUnion(nsRecord, set);

		} else if (typeDefination instanceof WmInputTypeDefination) { //Input Type
			addFieldsForInputType(nsRecord, (WmInputTypeDefination) typeDefination);
		} else if (typeDefination instanceof WmUnionTypeDefination) { // OutputType
			addFieldsForUnionType(nsRecord, (WmUnionTypeDefination) typeDefination);
			Set<String> set = schema.getUnionOjectMappings().get(typeDefination.getName());
			addObjectTypeFieldForInterfaceOrUnion(nsRecord, set);

		}

	}
	
	
	/**
	 * This method add $typeName fields optional 
	 * 
	 * @param nsRecord
	 * @param set
	 */
	private void addObjectTypeFieldForInterfaceOrUnion(NSRecord nsRecord, Set<String> set) {
		if (nsRecord.getFieldByName("$typeName") != null) {
			return;
		}
		// $typeName reference would be added only once.
		NSField nsField = nsRecord.createField("$typeName", NSField.FIELD_STRING, NSField.DIM_SCALAR, null);
		nsField.setOptional(true);
		// With no mapping the field is created but never added, so the record has no $typeName at
		// all.
		if (set != null) {
			nsField.setStringOptions(set.toArray(new String[0]));
			nsRecord.addField(nsField);
		}

	}
	
	
	/**
	 * This method add $typeName fields required
	 * 
	 * @param nsRecord
	 * @param typeDefination
	 */
	private void addObjectTypeField(NSRecord nsRecord, WmTypeDefination typeDefination) {
		if (nsRecord.getFieldByName("$typeName") != null) {
			return;
		}
		// $typeName reference would be added only once.
		NSField field = nsRecord.createField("$typeName", NSField.FIELD_STRING, NSField.DIM_SCALAR, null);
		field.setOptional(false);
		field.setStringOptions(new String[] { typeDefination.getName() });
		nsRecord.addField(field);

	}
	
	
	/**
	 * Add from this ObjectType to nsRecord
	 * 
	 * @param nsRecord
	 * @param typeDefination
	 * @throws Exception 
	 */
	private void addFieldsForObjectType(NSRecord nsRecord, WmObjectTypeDefination typeDefination) throws Exception {
		
		// Object types are handled as interface types, which also makes the cast in the
		// self-reference branch valid for them.
		addFieldsForInterfaceType(nsRecord, typeDefination);
		
	}
	
	
	/**
	 * Add from this InterfaceType to nsRecord
	 * 
	 * @param nsRecord
	 * @param typeDefination
	 * @throws Exception 
	 */
	private void addFieldsForInterfaceType(NSRecord nsRecord, WmInterfaceTypeDefination typeDefination) throws Exception {
		
		List<WmFieldDefination> fields = typeDefination.getFields();
		for(WmFieldDefination field: fields) {
			// An invalid field name throws and stops the whole build at that field.
			isReservedWord(field);
			if(field instanceof WmComplexFieldDefination) {
				WmComplexFieldDefination f = (WmComplexFieldDefination)field;
				// The record's node name is compared with the GraphQL type name. If the doc type
				// name differs from the type name, a self reference falls through to
				// addComplexFieldForType, which still finds the entry made before the fields were
				// added.
				if(nsRecord.getNSName().getNodeName().toString().equals(f.getType().getName())) {
				/**
				 * This field points to the node being added.
				 * It could be an array and is added as a self reference.
				 */
					addSelfRefField(nsRecord, f, typeDefination);
				}else {
					
					// A complex field can still name a scalar or enum type, and it is then added
					// like a simple field.
					if( WmDataType.SCALAR.equals(f.getType().getDataType())) {
						addSimpleField(nsRecord,f);
					}else if( WmDataType.ENUM.equals(f.getType().getDataType())) {
						addEnumField(nsRecord,f);
					} else {
						addComplexFieldForType(nsRecord,f,typeDefination);
					}
				}
			}else if(field instanceof WmSimpleFieldDefination) {
				WmSimpleFieldDefination f = (WmSimpleFieldDefination)field;
				if( WmDataType.ENUM.equals(f.getType().getDataType())) {
					addEnumField(nsRecord,f);
				}else {
					addSimpleField(nsRecord,f);
				}
			}
		}
		
	}
	
	/**
	 * Checks if field name is a reserved word by Webmethods internal code.
	 * 
	 * @param field
	 * @throws WmGraphQLException
	 */
	public void isReservedWord(WmFieldDefination field) throws WmGraphQLException {
		// Only the exact name "_env" is rejected.
		if("_env".equals(field.getName())) {
			throw new  WmGraphQLException(NSName.getValidationMessage(ValidationBundle.RESERVED_WORD_MSG, null, new Object[] { field.getName() }));
		}
		
	}
	
	
	/**
	 * Add from this InputType to nsRecord
	 * 
	 * @param nsRecord
	 * @param typeDefination
	 * @throws Exception 
	 */
	private void addFieldsForInputType(NSRecord nsRecord, WmInputTypeDefination typeDefination) throws Exception {
		List<WmInputFieldDefination> fields = typeDefination.getFields();
		
		for(WmInputFieldDefination field: fields) {
			isReservedWord(field);
			if(field instanceof WmComplexInputFieldDefination) {
				addComplexFieldForType(nsRecord, (WmComplexInputFieldDefination) field, typeDefination);
			}else if ( field instanceof WmInputFieldDefination){
				WmInputFieldDefination f = field;
				if( WmDataType.ENUM.equals(f.getType().getDataType())) {
					addEnumField(nsRecord,f);
				}else {
					addSimpleField(nsRecord,f);
				}
			}
		    
		}
	}

	
	/**
	 * Add from this UnionType to nsRecord
	 * 
	 * @param nsRecord
	 * @param typeDefination
	 * @throws Exception 
	 */
	private void addFieldsForUnionType(NSRecord nsRecord, WmUnionTypeDefination typeDefination) throws Exception {
		List<WmUnionFieldDefination> memberDefinations = typeDefination.getMemberDefinations();
		String mName = null;
		// Fields of every member type are merged into one record. Simple and complex fields that
		// match an existing field exactly are skipped, but a field with the same name and any
		// other difference is added as a second field of that name.
		for(WmFieldDefination memberDefination : memberDefinations) {
			mName = memberDefination.getName();// The Type Name.
			WmTypeDefination memberTypedef = schema.getTypes().get(mName);
			if(memberTypedef == null) {
				if(schema.getQueryOperation().getName().equals(mName)) {
					memberTypedef = schema.getQueryOperation();
					
				}else if(schema.getMutationOperation().getName().equals(mName)) {
					memberTypedef = schema.getMutationOperation();
				}
			}
			
			if(memberTypedef == null) {
				throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(
						WmGraphQLMsgBundle.ERROR_DOC_TYPE_NOT_FOUND, mName));
			}
			// Each member must resolve to an object type definition, or the cast fails.
			addFieldsForObjectType(nsRecord , (WmObjectTypeDefination)memberTypedef);
		}
		
	}
	
	
	/**
	 * This method adds self referencing field to the nsRecord
	 * 
	 * @param nsRecord
	 * @param field
	 * @param typeDefination
	 */
	private void addSelfRefField(NSRecord nsRecord, WmComplexFieldDefination field, WmInterfaceTypeDefination typeDefination) {
		String name = field.getName();
		int dim = field.getType().getDimension();
		boolean isRequired = field.getType().isRequired();
		
		NSField nsField = null;
		
		// Lists nested deeper than one level are stored as a kind 3 field of one dimension, and
		// hints carry the real depth. For example, [[T]] has dim 2 and becomes dimension 1 with
		// gqlDim 2 and gqlDocType T.
		if (dim>1) {
			nsField = nsRecord.createField(name, NSField.FIELD_OBJECT, NSField.DIM_ARRAY, null);
			setHintsForObjectArray(nsField, field.getType().getName(), dim);
		} else {
			nsField = nsRecord.createField(name, NSField.FIELD_RECORDREF, dim, nsRecord.getNSName().toString());
		}
		
		// Optional and nillable both follow the GraphQL non-null flag: a required field is
		// neither.
		nsField.setOptional(!isRequired);
		nsField.setNillable(!isRequired);

		addCommentForField(field, nsField);

		nsRecord.addField(nsField);
		
		
	}

	/**
	 * Add Description of a field as comment to NSField
	 * 
	 * @param field
	 * @param nsField
	 */
	private void addCommentForField(WmFieldDefination field, NSField nsField) {
		
		String comment = field.getDescription();
		if (Objects.nonNull(comment)) {
			// Descriptions are trimmed before being stored as comments.
			nsField.setComment(comment.trim());
		}
	}
	
	/**
	 * Returns true if the field is already present.
	 * 
	 * @param nsField
	 * @param fieldsByName
	 * @return
	 */
	private boolean isDuplicateField(NSField nsField, NSField[] fieldsByName) {
		if (fieldsByName != null) {
			for (NSField field : fieldsByName) {
				// A field counts as a duplicate only when name, dimensions, type, optional and
				// nillable all match.
				if (nsField.getName().equals(field.getName()) 
						&& nsField.getDimensions() == field.getDimensions() 
						&& nsField.getType() == field.getType()
						&& nsField.isOptional() == field.isOptional()
						&& nsField.isNillable() == field.isNillable()) {

					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 *  Add complex field to nsRecord and add reference to other record and if not already added will add it.
	 * 
	 * @param nsRecord
	 * @param field
	 * @param typeDefination
	 * @throws Exception 
	 */
	protected void addComplexFieldForType(NSRecord nsRecord, WmSimpleFieldDefination field, WmTypeDefination typeDefination) throws Exception {
		
		String name = field.getName();
		String type = field.getType().getName();
		int dim = field.getType().getDimension();
		boolean isRequired = field.getType().isRequired();
		
		NSField nsField = null;
		//Should reference to the doc type since is cyclic or points to the already present fields associated with types
		NSName child = typeNSNodes.get(type);

		// A referenced type that has no doc type yet is created now, so its NSName can be used as
		// the reference target.
		if (child==null) {
			WmTypeDefination  typeDef = schema.getTypes().get(type);
			if(typeDef == null) {
				if(schema.getQueryOperation().getName().equals(type)) {
					typeDef = schema.getQueryOperation();
					
				}else if(schema.getMutationOperation().getName().equals(type)) {
					typeDef = schema.getMutationOperation();
				}
			}
			if (typeDef!=null) {
				addNSNode(typeDef);
			}
		}
		
		// This is still null when the type is unknown, or when it is not one of the four kinds
		// addNSNode handles.
		child = typeNSNodes.get(type);
		if(child == null) {
			throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(
					WmGraphQLMsgBundle.ERROR_DOC_TYPE_NOT_FOUND, type));
		}
		
		if(dim>1) {
			nsField = nsRecord.createField(name, NSField.FIELD_OBJECT, NSField.DIM_ARRAY, null);
			setHintsForObjectArray(nsField, field.getType().getName(), dim);
		} else {
			nsField = nsRecord.createField(name, NSField.FIELD_RECORDREF, dim, child.toString());
		}
		
		
		nsField.setOptional(!isRequired);
		nsField.setNillable(!isRequired);

		// The duplicate check runs before the comment is set, so a skipped duplicate keeps the
		// first field's comment.
		NSField[] fieldsByName = nsRecord.getFieldsByName(name);
		
		if(isDuplicateField(nsField, fieldsByName)) {
			return;
		}
		
		addCommentForField(field, nsField);

		nsRecord.addField(nsField);
		
	}
	
	
	/**
	 * Add scalar field to nsRecord.
	 * 
	 * 
	 * @param nsRecord
	 * @param field
	 * @throws WmGraphQLException 
	 */
	protected void addSimpleField(NSRecord nsRecord, WmSimpleFieldDefination field) throws WmGraphQLException {
		String name = field.getName();
		String type = field.getType().getName();
		int dim = field.getType().getDimension();
		boolean isRequired = field.getType().isRequired();
		
		NSField nsField = null;
		Integer javaWrapperType = WmScalarTypeRegistry.getInstance().getJavaWrapperType(type);
		// -1 means no Java wrapper type is registered for this scalar, so the plain field type
		// registry is used instead.
		if(javaWrapperType == -1) {
			Integer fieldType = WmScalarTypeRegistry.getInstance().getFieldType(type);
			if(fieldType == null) {
				throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(
						WmGraphQLMsgBundle.ERROR_UNKNOWN_SCALAR_TYPE, type));
			}
			
			// Fields of type 1 keep up to two dimensions directly, and only deeper lists fall back
			// to hints. For example, [[[String]]] has dim 3 and becomes a kind 3 field with gqlDim
			// 3 and gqlIsString.
			if(fieldType == NSField.FIELD_STRING) {
				nsField = nsRecord.createField(name, dim>2 ? NSField.FIELD_OBJECT : fieldType, dim>2 ? NSField.DIM_ARRAY : dim, null);
				if(dim>2) {
					setHintsForStringArray(nsField, fieldType, dim);
				}
			}else {
				// Other scalar types keep at most one dimension directly, so [[Int]] with dim 2
				// already uses hints.
				nsField = nsRecord.createField(name, dim>1 ? NSField.FIELD_OBJECT : fieldType, dim>1 ? NSField.DIM_ARRAY : dim, null);
				if(dim>1) {
					setHintsForScalarArray(nsField, fieldType, dim);
				}
			}
			
		}else {
			// Wrapper-typed scalars are always kind 3. The wrapper type sits on the field for dim
			// 0 or 1 and in the hints for deeper lists.
			nsField = nsRecord.createField(name, NSField.FIELD_OBJECT, dim>1 ? NSField.DIM_ARRAY : dim, null);
			if(dim>1) {
				setHintsForScalarArray(nsField, javaWrapperType, dim);//wrapper type is kept in the hints
			}else {
				nsField.setJavaWrapperType( javaWrapperType);
			}
		}

		nsField.setOptional(!isRequired);
		nsField.setNillable(!isRequired);
		
		NSField[] fieldsByName = nsRecord.getFieldsByName(name);
		
		if(isDuplicateField(nsField, fieldsByName)) {
			return;
		}
		
		addCommentForField(field, nsField);

		nsRecord.addField(nsField);
		
	}
	
	/**
	 * Add Enum Field to typeDoc. The enum values are set as options when the enum type is known.
	 * 
	 * 
	 * @param typeDoc
	 * @param field
	 */
	protected void addEnumField(NSRecord typeDoc, WmSimpleFieldDefination field) {
		String name = field.getName();
		int dim = field.getType().getDimension();
		
		NSField nsField = null;
		// Enums follow the same depth rule as type 1 scalars.
		if(dim>2) {
			nsField = typeDoc.createField(name, NSField.FIELD_OBJECT, NSField.DIM_ARRAY, null);	
			setHintsForStringArray(nsField, 1, dim);
		}else {
			nsField = typeDoc.createField(name, NSField.FIELD_STRING, dim, null);
		}
		
		boolean isRequired = field.getType().isRequired();
		
		nsField.setOptional(!isRequired);
		nsField.setNillable(!isRequired);

		// Options are set only when the named type is an enum in schema.getTypes() and has at
		// least one value; otherwise the field accepts any string.
		WmTypeDefination wmTypeDefination = schema.getTypes().get(field.getType().getName());
		if (wmTypeDefination instanceof WmEnumTypeDefination) {
			WmEnumTypeDefination enumType = (WmEnumTypeDefination) wmTypeDefination;
			List<WmEnumFieldDefination> enumFields = enumType.getFields();
			if (enumFields != null && !enumFields.isEmpty()) {
				List<String> enumVals = enumFields.stream().map(f -> f.getName()).collect(Collectors.toList());
				nsField.setStringOptions(enumVals.toArray(new String[] {}));
			}
		}

		NSField[] fieldsByName = typeDoc.getFieldsByName(name);
		
		if(isDuplicateField(nsField, fieldsByName)) {
			return;
		}
		
		addCommentForField(field, nsField);

		typeDoc.addField(nsField);
		
	}
	
	
	/**
	 * Hint key "gqlIsScalar" is set to true so that the array can be converted to corresponding java type object
	 * and back.
	 * 
	 * @param nsField
	 * @param type
	 * @param dim
	 */
	protected void setHintsForScalarArray(NSField nsField, int type, int dim) {
		Values hints = new Values();
		
		hints.put("gqlIsScalar", true);
		hints.put("gqlScalarType", type);
		hints.put("gqlDim", dim);
		
		nsField.setHints(hints);
		
	}
	
	
	
	/**
	 * Hint keys "gqlIsScalar" and "gqlIsString" are set to true.
	 * 
	 * 
	 * @param nsField
	 * @param type
	 * @param dim
	 */
	protected void setHintsForStringArray(NSField nsField, int type, int dim) {
		
		Values hints = new Values();
		
		hints.put("gqlIsString", true);
		hints.put("gqlIsScalar", true);
		hints.put("gqlScalarType", type);
		hints.put("gqlDim", dim);
		
		nsField.setHints(hints);
		
	}
	
	/**
	 * Hint key "gqlIsScalar" is set to false and docType is set so that each element of this array can have corresponding 
	 * doc type.
	 * 
	 * @param nsField
	 * @param docType
	 * @param dim
	 */
	protected void setHintsForObjectArray(NSField nsField, String docType,  int dim) {
		
		Values hints = new Values();
		
		hints.put("gqlIsScalar", false);
		hints.put("gqlDocType", docType);
		hints.put("gqlDim", dim);
		
		nsField.setHints(hints);
		
	}


}
