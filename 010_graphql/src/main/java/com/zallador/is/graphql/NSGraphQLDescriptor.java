/*
 * Holds a GraphQL descriptor as a namespace node: setFromData parses stored IData into operation
 * and other type nodes, interface and union mappings, a GraphQL-type-to-document mapping, data
 * loader configs and other types, and getAsData and getValues write them back under the same keys.
 * When a schema parent directory is given, the inline schema is written to the "_schema0" file
 * there if that file is missing; otherwise the schema is read from that file. register builds the
 * runtime GraphQL object through the proxy, and getOperations turns operation types into
 * operations whose fields carry signatures taken from resolver services. Data loader methods
 * validate first, then add, update or delete entries in the shared dataLoaders list.
 */
package com.zallador.is.graphql;

import com.zallador.is.graphql.models.WmDataLoaderConfig;
import com.zallador.is.graphql.models.WmDataLoaderKey;
import com.zallador.is.graphql.models.WmGraphQLField;
import com.zallador.is.graphql.models.WmGraphQLOperation;
import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.util.Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NSGraphQLDescriptor extends NSNode {
	/**
	 * Operation type nodes; their resolvers feed getDependencies and getOperations, and the list
	 * is passed as is to the proxy in register.
	 */
	private List<WmGraphQLTypeNode> operationTypes;

	private List<WmGraphQLTypeNode> types;

	/**
	 * Interface name to the object type names behind it; LinkedHashMap and LinkedHashSet keep the
	 * stored order through a round trip.
	 */
	private Map<String, Set<String>> interfaceObjectMappings;

	private Map<String, Set<String>> unionObjectMapping;

	/**
	 * GraphQL type name to document type name, kept in insertion order.
	 */
	private Map<String, String> graphqlTypeToDocumentMapping;

	/**
	 * Set to -1 when the stored data has no value; the setter ignores anything below -1.
	 */
	private int maxQueryComplexity;

	private int maxQueryDepth;

	/**
	 * Directory that holds the "_schema0" file; while it is null, getSchemaFile returns null and
	 * no file is read or written.
	 */
	private File schemaParentDir;

	public static final String TYPE_KEY = "graphqldescriptor";

	public static final NSType TYPE = NSType.create("graphqldescriptor",
			"unknown");

	private IWmGraphQL graphql;

	private String graphQLSchema;

	/**
	 * Cached errors record, built on the first getErrorSig call and shared by every output
	 * signature after that.
	 */
	private NSRecord errorSig;

	private String sourceUri;

	private List<WmDataLoaderConfig> dataLoaders;

	/**
	 * Other type entries keyed by their "name" value; the key set is used by data loader type
	 * validation and by getAllTypeNames.
	 */
	private Map<String, IData> otherTypes;

	protected NSGraphQLDescriptor(Namespace ns, IData values) {
		super(ns, values);
	}

	/**
	 * Starts with empty loader and other-type collections, so data loaders can be added before any
	 * stored data is applied.
	 */
	public NSGraphQLDescriptor(Namespace ns, NSPackage pkg, NSName nsName,
			NSType nodeType) {
		super(ns, pkg, nsName, nodeType);
		dataLoaders = new ArrayList<WmDataLoaderConfig>();
		otherTypes = new LinkedHashMap<String, IData>();
	}

	public NSGraphQLDescriptor(Namespace ns, Values values) {
		super(ns, values);
	}

	@Override
	public void setValues(Values values) {
		// Routes Values through the IData parser so both entry points set the same fields.
		setFromData(values.getIData());
	}

	public void setFromData(IData values) {
		// Base node values are applied first, then each descriptor field is rebuilt from the same
		// IData, replacing whatever the node held before.
		super.setValues(Values.use(values));
		IDataMap map = new IDataMap(values);
		operationTypes = getTypesFromData(map.getAsIDataArray("operationTypes"));
		types = getTypesFromData(map.getAsIDataArray("types"));
		interfaceObjectMappings = getMappingsFromData(map
				.getAsIData("interfaceObjectMapping"));
		unionObjectMapping = getMappingsFromData(map
				.getAsIData("unionObjectMapping"));
		maxQueryComplexity = map.getAsInteger("maxQueryComplexity", -1);
		maxQueryDepth = map.getAsInteger("maxQueryDepth", -1);
		sourceUri = map.getAsNonEmptyString("sourceUri");
		graphQLSchema = map.getAsNonEmptyString("graphQLSchema");
		graphqlTypeToDocumentMapping = getGraphQLDocumentMapping(map
				.getAsIDataArray("graphqlTypeToDocumentMapping"));
		dataLoaders = getDataLoadersFromData(map.getAsIDataArray("dataLoaders"));
		otherTypes = getOtherTypesFromData(map.getAsIDataArray("otherTypes"));

		// Schema file work happens only when a directory is given, for example dir set with inline
		// schema writes the file, dir set without it reads the file into graphQLSchema.
		String schemaParentDir = map.getAsNonEmptyString("schemaParentDir");
		if (!Strings.isEmpty(schemaParentDir)) {
			this.schemaParentDir = new File(schemaParentDir);
			if (!Strings.isEmpty(graphQLSchema)) {
				// The write is skipped when "_schema0" already exists, so an existing file keeps
				// its content while graphQLSchema holds the inline value.
				copyContentToFile(graphQLSchema);
			} else {
				loadSchema();
			}
		}
	}

	/**
	 * Null or empty input gives an empty map; two entries with the same name leave the later IData
	 * under the position of the first.
	 */
	private Map<String, IData> getOtherTypesFromData(IData[] asIDataArray) {
		Map<String, IData> otherTypes = new LinkedHashMap<String, IData>();
		if (asIDataArray != null && asIDataArray.length > 0) {
			for (IData o : asIDataArray) {
				otherTypes.put(new IDataMap(o).getAsString("name"), o);
			}
		}
		return otherTypes;
	}

	/**
	 * Each IData becomes a new config in array order; a null array gives an empty list.
	 */
	private List<WmDataLoaderConfig> getDataLoadersFromData(IData[] dataArray) {
		List<WmDataLoaderConfig> loaders = new ArrayList<WmDataLoaderConfig>();
		WmDataLoaderConfig loader = null;
		if (dataArray != null) {
			for (IData data : dataArray) {
				loader = new WmDataLoaderConfig();
				loader.setIData(data);
				loaders.add(loader);
			}
		}

		return loaders;
	}

	/**
	 * Returns an empty array when there are no loaders, otherwise each loader's IData in list
	 * order.
	 */
	private IData[] getDataLoadersData() {
		IData[] loadersData = {};
		if (dataLoaders.size() > 0) {
			loadersData = new IData[dataLoaders.size()];
			int i = 0;
			for (WmDataLoaderConfig loader : dataLoaders) {
				loadersData[i++] = loader.getIData();
			}
		}

		return loadersData;
	}

	/**
	 * Each element contributes one pair; a repeated graphqlTypeName keeps the later
	 * documentTypeName. Null or empty input gives an empty map.
	 */
	private Map<String, String> getGraphQLDocumentMapping(
			IData[] graphqlTypeToDocumentMappings) {
		Map<String, String> mapping = new LinkedHashMap<String, String>();
		if (graphqlTypeToDocumentMappings == null
				|| graphqlTypeToDocumentMappings.length == 0)
			return mapping;
		for (IData one : graphqlTypeToDocumentMappings) {
			IDataMap datamap = new IDataMap(one);
			mapping.put(datamap.getAsString("graphqlTypeName"),
					datamap.getAsString("documentTypeName"));
		}
		return mapping;
	}

	/**
	 * Reverse of getGraphQLDocumentMapping: one two-key IData per entry in insertion order, so a
	 * save and reload keeps the same pairs and order.
	 */
	private IData[] getGraphQLDocumentMappingData() {
		List<IData> mapping = new ArrayList<IData>();
		if (graphqlTypeToDocumentMapping == null
				|| graphqlTypeToDocumentMapping.isEmpty())
			return mapping.toArray(new IData[0]);
		Iterator<Map.Entry<String, String>> iterator = graphqlTypeToDocumentMapping
				.entrySet().iterator();
		IDataMap datamap = null;
		while (iterator.hasNext()) {
			Map.Entry<String, String> next = iterator.next();
			datamap = new IDataMap();
			datamap.put("graphqlTypeName", next.getKey());
			datamap.put("documentTypeName", next.getValue());
			mapping.add(datamap.getIData());
		}
		return mapping.toArray(new IData[0]);
	}

	/**
	 * Reads line by line and appends the platform line separator after every line, so on Unix a
	 * file "a\nb" becomes "a\nb\n". Any exception is printed and graphQLSchema keeps its previous
	 * value.
	 */
	private void loadSchema() {
		if (getSchemaFile() != null) {
			try (BufferedReader reader = new BufferedReader(new FileReader(
					getSchemaFile()))) {
				String line = null;
				StringBuilder stringBuilder = new StringBuilder();
				String ls = System.getProperty("line.separator");
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
					stringBuilder.append(ls);
				}
				graphQLSchema = stringBuilder.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * graphQLSchemaFile is always "_schema0", the same fixed name getSchemaFile uses under
	 * schemaParentDir.
	 */
	public IData getAsData() {
		IDataMap map = new IDataMap(super.getAsData());
		map.put("node_type", TYPE.getType());
		map.put("node_subtype", TYPE.getSubType());
		map.put("operationTypes", getDataFromTypes(operationTypes));
		map.put("types", getDataFromTypes(types));
		// Other type entries are written in the map's insertion order.
		map.put("otherTypes", this.otherTypes.values().toArray(new IData[0]));
		map.put("dataLoaders", getDataLoadersData());
		map.put("interfaceObjectMapping",
				getDataFromMappings(interfaceObjectMappings));
		map.put("unionObjectMapping", getDataFromMappings(unionObjectMapping));

		map.put("graphQLSchemaFile", "_schema0");
		map.put("maxQueryComplexity", maxQueryComplexity);
		map.put("maxQueryDepth", maxQueryDepth);
		map.put("graphQLSchema", graphQLSchema);
		map.put("graphqlTypeToDocumentMapping",
				getGraphQLDocumentMappingData());
		map.put("sourceUri", sourceUri);
		return map.getIData();
	}

	/**
	 * Writes the same keys and values as getAsData, but onto the Values from the base node.
	 */
	public Values getValues() {
		Values v = super.getValues();

		v.put("node_type", TYPE.getType());
		v.put("node_subtype", TYPE.getSubType());
		v.put("operationTypes", getDataFromTypes(operationTypes));
		v.put("types", getDataFromTypes(types));
		v.put("otherTypes", this.otherTypes.values().toArray(new IData[0]));
		v.put("dataLoaders", getDataLoadersData());
		v.put("interfaceObjectMapping",
				getDataFromMappings(interfaceObjectMappings));
		v.put("unionObjectMapping", getDataFromMappings(unionObjectMapping));

		v.put("graphQLSchemaFile", "_schema0");
		v.put("maxQueryComplexity", maxQueryComplexity);
		v.put("maxQueryDepth", maxQueryDepth);
		v.put("graphQLSchema", graphQLSchema);
		v.put("graphqlTypeToDocumentMapping",
				getGraphQLDocumentMappingData());
		v.put("sourceUri", sourceUri);

		return v;
	}

	/**
	 * Collects one reference per resolver service, operation types first, then the other types; a
	 * service used by two resolvers appears twice. Types with a null or empty resolver list add
	 * nothing.
	 */
	public NSReference[] getDependencies() {
		List<NSReference> references = new ArrayList<NSReference>();
		for (WmGraphQLTypeNode oper : operationTypes) {
			List<WmGraphQLResolverNode> resolvers = oper.getResolvers();
			if (resolvers == null || resolvers.isEmpty())
				continue;
			addDependencies(references, resolvers);
		}
		for (WmGraphQLTypeNode type : types) {
			List<WmGraphQLResolverNode> resolvers = type.getResolvers();
			if (resolvers == null || resolvers.isEmpty())
				continue;
			addDependencies(references, resolvers);
		}

		// An array sized exactly to the list is filled in place by toArray.
		NSReference[] refs = new NSReference[(references.size())];

		return references.toArray(refs);
	}

	/**
	 * Each resolver's service string is used both to build the NSName and as the reference's
	 * second argument.
	 */
	public void addDependencies(List<NSReference> references,
			List<WmGraphQLResolverNode> resolvers) {
		String resolverSvc = null;
		NSName nsName = null;
		NSReference ref = null;
		for (WmGraphQLResolverNode rn : resolvers) {
			resolverSvc = rn.getService();
			nsName = NSName.create(resolverSvc);
			ref = new NSReference(nsName, resolverSvc);
			references.add(ref);
		}
	}

	/**
	 * Every key of the IData is a type name whose value is read as a string array; repeated names
	 * in that array collapse into one set entry, first position kept.
	 */
	private Map<String, Set<String>> getMappingsFromData(IData data) {
		Map<String, Set<String>> mappings = new LinkedHashMap<String, Set<String>>();
		IDataMap dataMap = new IDataMap(data);
		Set<String> keys = dataMap.keySet();
		Set<String> objSet = null;
		for (String key : keys) {
			String[] objects = dataMap.getAsStringArray(key);
			objSet = new LinkedHashSet<String>();
			for (String o : objects) {
				objSet.add(o);
			}
			mappings.put(key, objSet);
		}
		return mappings;
	}

	/**
	 * One type node per element in order; null or empty input gives an empty list.
	 */
	private List<WmGraphQLTypeNode> getTypesFromData(IData[] operationsData) {
		List<WmGraphQLTypeNode> types = new ArrayList<WmGraphQLTypeNode>();
		WmGraphQLTypeNode type = null;
		if (operationsData != null && operationsData.length > 0) {
			for (IData o : operationsData) {
				type = new WmGraphQLTypeNode(o);
				types.add(type);
			}
		}
		return types;
	}

	/**
	 * Inverse of getTypesFromData; null or empty lists give an empty array.
	 */
	private IData[] getDataFromTypes(List<WmGraphQLTypeNode> types) {
		IData[] array = {};
		if (types != null && types.size() > 0) {
			array = new IData[types.size()];
			int i = 0;
			for (WmGraphQLTypeNode t : types) {
				array[i] = t.getIData();
				i++;
			}
		}
		return array;
	}

	/**
	 * Each type name maps back to a string array in the set's iteration order.
	 */
	private IData getDataFromMappings(Map<String, Set<String>> map) {
		Set<String> typeKeys = map.keySet();
		IDataMap mapping = new IDataMap();
		for (String type : typeKeys) {
			Set<String> objects = map.get(type);
			mapping.put(type, objects.toArray(new String[0]));
		}
		return mapping.getIData();
	}

	/**
	 * Writes the schema content to the schema file if it does not exist yet.
	 * 
	 * @param schemaContent
	 */
	private void copyContentToFile(String schemaContent) {
		// Writes only when the file is absent; an IOException is printed and not passed on.
		try {
			File file = getSchemaFile();
			if (!file.exists()) {
				save(file, schemaContent);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the raw bytes in 1024-byte chunks until read returns -1 and decodes them as UTF-8
	 * only at the end, so a multibyte character split across chunks still decodes correctly.
	 */
	public String streamToString(InputStream stream) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		while ((length = stream.read(buffer)) != -1) {
			result.write(buffer, 0, length);
		}

		return result.toString("UTF-8");

	}

	/**
	 * The file name is fixed, so each descriptor directory holds at most one schema file.
	 */
	private File getSchemaFile() {
		if (schemaParentDir != null) {
			String name = "_schema0";
			return new File(schemaParentDir, name);
		}
		return null;
	}

	/**
	 * Creates missing parent directories, then writes the contents as UTF-8, replacing any
	 * existing file content.
	 */
	public static void save(File file, String contents) throws IOException {
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (file != null) {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				Writer out = new OutputStreamWriter(fos, "UTF8");
				BufferedWriter bw = new BufferedWriter(out);
				bw.write(contents);
				bw.flush();
				bw.close();
			} finally {
				// Closing fos in finally also releases the file when the write throws before
				// bw.close runs.
				fos.close();
			}
		}
	}

	/*
	 * According to input signature of resolver, create NS input signature
	 */
	private NSRecord getInputSignatureForField(String inputSvc) {
		// A null service name gives a null input signature.
		if (inputSvc == null)
			return null;
		NSRecord record = null;
		NSField[] fields = null;
		// The signature always starts with a "query" string and ends with an optional
		// "operationName"; any "variables" records come between them.
		NSRecord input = new NSRecord(getNamespace());
		input.addField("query", NSField.FIELD_STRING, NSField.DIM_SCALAR);

		// When the name resolves to no service, the result holds only "query" and "operationName".
		NSNode node = getNamespace().getNode(NSName.create(inputSvc));
		if (node instanceof NSService) {
			NSService svc = (NSService) node;
			NSRecord inputSig = svc.getSignature().getInput();
			fields = inputSig.getFields();
			for (NSField field : fields) {
				// Only service input fields named "args" are used; each one adds an optional
				// "variables" record holding copies of its child fields.
				if (!field.getName().equals("args"))
					continue;
				record = new NSRecord(getNamespace());
				record.setName("variables");
				// The "args" field is cast to a record to reach its children.
				NSRecord argsRec = (NSRecord) field;
				NSField[] argsRecFields = argsRec.getFields();
				if (argsRecFields != null && argsRecFields.length > 0) {
					for (NSField f : argsRecFields) {
						record.addField(f);
					}
				}
				input.addField(record).setOptional(true);
			}
		}

		input.addField("operationName", NSField.FIELD_STRING, NSField.DIM_SCALAR).setOptional(true);
		return input;
	}

	/**
	 * Builds the response shape: a "data" record copied from the service output, plus the shared
	 * optional "errors" record.
	 */
	private NSRecord getOutputSignatureForField(String outputSvc) {
		Namespace ns = getNamespace();
		NSRecord output = new NSRecord(ns);
		NSRecord record = null;
		NSField[] fields = null;

		if (outputSvc == null)
			return null;

		// When the name does not resolve to a service, no "data" record is added but "errors"
		// still is.
		NSNode node = ns.getNode(NSName.create(outputSvc));
		if (node instanceof NSService) {
			NSService svc = (NSService) node;
			NSRecord outputSig = svc.getSignature().getOutput();
			record = new NSRecord(ns);
			record.setName("data");
			fields = outputSig.getFields();
			if (fields != null && fields.length > 0) {
				for (NSField f : fields) {
					// These two output fields are left out of "data"; every other output field is
					// copied in.
					if ("$outputObjectType".equals(f.getName())
							|| "$typeName".equals(f.getName())) {
						continue;
					}
					record.addField(f);
				}
			}
			output.addField(record);
		}
		// Need to add errors field
		output.addField(getErrorSig()).setOptional(true);
		return output;
	}

	/*
	 * Creates the GraphQL object from the schema, resolvers and settings and
	 * fills the other types from it when none are known yet.
	 */
	public boolean register() {		
		WmGraphQLProxy proxy = WmGraphQLProxy.getInstance();
		IWmGraphQLFactory factory = proxy.getGraphQLFactory();
		// With no factory or an empty schema, graphql keeps its previous value and the method
		// still returns true.
		if (factory != null && !Strings.isEmpty(graphQLSchema)) {
			// Initialize GraphQL object from the schema
			graphql = proxy.createGraphQL(graphQLSchema, operationTypes, types,
					dataLoaders, interfaceObjectMappings, unionObjectMapping,
					graphqlTypeToDocumentMapping, maxQueryComplexity,
					maxQueryDepth);
			// Stored other types take precedence; those reported by the GraphQL object fill the
			// map only when it is null or empty.
			if (otherTypes == null || otherTypes.size() == 0) {
				otherTypes = getOtherTypesFromData(graphql.getOtherTypes());
			}
		}

		return true;
	}

	/**
	 * One operation per operation type, in list order, each rebuilt on every call.
	 */
	public List<WmGraphQLOperation> getOperations() {
		List<WmGraphQLOperation> operations = new ArrayList<WmGraphQLOperation>();
		WmGraphQLOperation operation = null;
		for (WmGraphQLTypeNode type : operationTypes) {
			operation = constructOperation(type);
			operations.add(operation);
		}
		return operations;
	}

	public String getSchema() {
		return graphQLSchema;
	}

	/**
	 * Each resolver becomes a field named after the resolver and bound to its service, with input
	 * and output signatures derived from that same service.
	 */
	private WmGraphQLOperation constructOperation(WmGraphQLTypeNode type) {
		WmGraphQLOperation oper = new WmGraphQLOperation(type.getName(),
				type.getType());
		List<WmGraphQLResolverNode> resolvers = type.getResolvers();
		WmGraphQLField field = null;
		for (WmGraphQLResolverNode r : resolvers) {
			field = new WmGraphQLField(r.getName(), r.getService());
			field.setInput(getInputSignatureForField(r.getService()));
			field.setOutput(getOutputSignatureForField(r.getService()));
			oper.addField(field);
		}

		return oper;
	}

	/*
	 * Get NS Signature for Errors
	 */
	private NSRecord getErrorSig() {
		// Built once per descriptor and cached, so later calls return the same record.
		if (errorSig == null) {
			NSRecord errors = new NSRecord(getNamespace(), "errors", 1);
			errors.addField("message", NSField.FIELD_STRING, NSField.DIM_SCALAR).setOptional(true);
			errors.addField("description", NSField.FIELD_STRING, NSField.DIM_SCALAR).setOptional(true);
			errors.addField("validationErrorType", NSField.FIELD_STRING, NSField.DIM_SCALAR).setOptional(true);
			errors.addField("queryPath", NSField.FIELD_STRING, NSField.DIM_ARRAY).setOptional(true);

			// The same locations record instance is added both inside underlyingErrors and
			// directly under errors.
			NSRecord underlyingErrors = getUnderlyingErrorSig();
			NSRecord locations = getLocationsSig();
			underlyingErrors.addField(locations);
			errors.addField(underlyingErrors);

			errors.addField("errorType", NSField.FIELD_STRING, NSField.DIM_SCALAR).setOptional(true);
			errors.addField("path", NSField.FIELD_OBJECT, NSField.DIM_ARRAY).setOptional(true);
			errors.addField("extensions", NSField.FIELD_RECORD, NSField.DIM_SCALAR).setOptional(true);
			errors.addField(locations);
			// The finished record is marked non-modifiable and optional before it is cached.
			errors.setModifiable(false);
			errors.setOptional(true);
			this.errorSig = errors;
		}
		return errorSig;
	}

	/**
	 * Builds an optional "locations" record with "line" and "column" object fields and a
	 * "sourceName" string.
	 */
	private NSRecord getLocationsSig() {
		NSRecord locations = new NSRecord(getNamespace(), "locations", 1);
		NSField f = locations.createField("line", NSField.FIELD_OBJECT, NSField.DIM_SCALAR, null);
		f.setJavaWrapperType(6);
		locations.addField(f).setOptional(true);
		f = locations.createField("column", NSField.FIELD_OBJECT, NSField.DIM_SCALAR, null);
		f.setJavaWrapperType(6);
		locations.addField(f).setOptional(true);
		locations.addField("sourceName", NSField.FIELD_STRING, NSField.DIM_SCALAR).setOptional(true);
		locations.setModifiable(false);
		locations.setOptional(true);
		return locations;
	}

	/**
	 * Holds the same optional fields as errors apart from underlyingErrors and locations;
	 * getErrorSig adds locations to it afterwards.
	 */
	private NSRecord getUnderlyingErrorSig() {
		NSRecord underlyingErrors = new NSRecord(getNamespace(),
				"underlyingErrors", 1);
		underlyingErrors.addField("message", NSField.FIELD_STRING, NSField.DIM_SCALAR).setOptional(true);
		underlyingErrors.addField("description", NSField.FIELD_STRING, NSField.DIM_SCALAR).setOptional(true);
		underlyingErrors.addField("validationErrorType", NSField.FIELD_STRING, NSField.DIM_SCALAR).setOptional(true);
		underlyingErrors.addField("queryPath", NSField.FIELD_STRING, NSField.DIM_ARRAY).setOptional(true);
		underlyingErrors.addField("errorType", NSField.FIELD_STRING, NSField.DIM_SCALAR).setOptional(true);
		underlyingErrors.addField("path", NSField.FIELD_OBJECT, NSField.DIM_ARRAY).setOptional(true);
		underlyingErrors.addField("extensions", NSField.FIELD_RECORD, NSField.DIM_SCALAR).setOptional(true);
		underlyingErrors.setModifiable(false);
		underlyingErrors.setOptional(true);
		return underlyingErrors;
	}

	public List<WmGraphQLTypeNode> getTypes() {
		return types;
	}

	public Map<String, Set<String>> getInterfaceObjectMappings() {
		return interfaceObjectMappings;
	}

	public Map<String, Set<String>> getUnionObjectMapping() {
		return unionObjectMapping;
	}

	public IWmGraphQL getGraphQL() {
		return graphql;
	}

	/**
	 * Drops the GraphQL object; getGraphQL returns null until register runs again.
	 */
	public boolean unregister() {
		graphql = null;
		return true;
	}

	public int getMaxQueryComplexity() {
		return maxQueryComplexity;
	}

	/**
	 * Values below -1 are ignored silently, for example -5 leaves the old value while -1 and 0 are
	 * stored.
	 */
	public void setMaxQueryComplexity(int maxQueryComplexity) {
		if (maxQueryComplexity < -1)
			return;
		this.maxQueryComplexity = maxQueryComplexity;
	}

	public int getMaxQueryDepth() {
		return maxQueryDepth;
	}

	/**
	 * Same rule as setMaxQueryComplexity: anything below -1 leaves the current depth unchanged.
	 */
	public void setMaxQueryDepth(int maxQueryDepth) {
		if (maxQueryDepth < -1)
			return;
		this.maxQueryDepth = maxQueryDepth;
	}

	public List<WmGraphQLTypeNode> getOperationTypes() {
		return operationTypes;
	}

	public File getSchemaParentDir() {
		return schemaParentDir;
	}

	public void setSchemaParentDir(File schemaParentDir) {
		this.schemaParentDir = schemaParentDir;
	}

	public Map<String, String> getGraphqlTypeToDocumentMapping() {
		return graphqlTypeToDocumentMapping;
	}

	public void setGraphqlTypeToDocumentMapping(
			Map<String, String> graphqlTypeToDocumentMapping) {
		this.graphqlTypeToDocumentMapping = graphqlTypeToDocumentMapping;
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	public List<WmDataLoaderConfig> getDataLoaders() {
		return dataLoaders;
	}

	/**
	 * Looks up by a probe config carrying only the name; indexOf compares with equals, and the
	 * stored instance, not the probe, is returned.
	 */
	public WmDataLoaderConfig getDataLoader(String name) {
		WmDataLoaderConfig config = new WmDataLoaderConfig();
		config.setName(name);
		int index = dataLoaders.indexOf(config);
		if (index != -1)
			return this.dataLoaders.get(index);
		else
			return null;
	}

	/**
	 * Returns the live key set of otherTypes, so it reflects later changes to the map.
	 */
	public Set<String> getAllTypeNames() {
		return this.otherTypes.keySet();
	}

	public Map<String, IData> getOtherTypes() {
		return otherTypes;
	}

	public String validateDataLoaderName(String name) {
		return WmGraphQLValidator.validateDataLoaderName(name);
	}

	public String validateDataloaderType(String type) {
		return WmGraphQLValidator.validateDataloaderType(type, otherTypes.keySet());
	}

	public String validateDataloaderDim(int dim) {
		return WmGraphQLValidator.validateDataloaderDim(dim);
	}

	/**
	 * Common property checks come first and their message wins; a name already present then gives
	 * an already-exists message. Null means the loader is valid.
	 */
	public String validateDataLoaderConfigForAdd(WmDataLoaderConfig loader) {
		String message = WmGraphQLValidator.validateCommonPropertiesOfDataLoader(loader, otherTypes.keySet());
		if (message != null)
			return message;
		if (isLoaderNameAlreadyPresent(loader.getName())) {
			message = WmGraphQLValidator.getValidationMessage(
					WmGraphQLMsgBundle.ERROR_DATA_LOADER_ALREADY_EXISTS,
					loader.getName());
		}

		return message;
	}

	/**
	 * Same common checks as for add, but here the name must already exist.
	 */
	public String validateDataLoaderConfigForUpdate(WmDataLoaderConfig loader) {
		String message = WmGraphQLValidator.validateCommonPropertiesOfDataLoader(loader, otherTypes.keySet());
		if (message != null)
			return message;
		if (!isLoaderNameAlreadyPresent(loader.getName())) {
			message = WmGraphQLValidator.getValidationMessage(
					WmGraphQLMsgBundle.ERROR_DATA_LOADER_NOT_FOUND,
					loader.getName());
		}

		return message;
	}

	/**
	 * Only a loader that passes validation gets its service and key names filled in and is
	 * appended; otherwise the validation message is returned and the list is left unchanged.
	 */
	public String addDataLoader(WmDataLoaderConfig loader) {
		String message = validateDataLoaderConfigForAdd(loader);
		if (message != null)
			return message;
		updateLoaderCommonProps(loader);
		dataLoaders.add(loader);
		return null;
	}

	/**
	 * Derives names from the descriptor's full name: for "a.b:gql" and loader "user", the service
	 * is "a.b.gql_.loaders:user" and the key document is "a.b.gql_.loaders.keys:UserKey".
	 */
	private void updateLoaderCommonProps(WmDataLoaderConfig loader) {
		String loadersFolder = this.getNSName().getFullName().replace(":", ".")
				+ "_." + "loaders";
		String keysFolder = loadersFolder + "."
				+ "keys";
		loader.setLoaderService(loadersFolder + ":" + loader.getName());
		// Only the first character of the loader name is upper-cased before "Key" is appended.
		String keyDocName = loader.getName().substring(0, 1).toUpperCase()
				+ loader.getName().substring(1) + "Key";
		WmDataLoaderKey key = loader.getKey();
		// An existing key object is kept and only its document name is replaced; a new key is
		// created only when none is set.
		if (key == null)
			key = new WmDataLoaderKey();
		key.setDocumentName(keysFolder + ":" + keyDocName);
		loader.setKey(key);
	}

	/**
	 * The stored instance is updated in place from the incoming loader's IData, so holders of that
	 * instance see the change; service and key names are taken from the incoming data without
	 * being derived again.
	 */
	public String updateDataLoader(WmDataLoaderConfig loader) {
		String message = validateDataLoaderConfigForUpdate(loader);
		if (message != null)
			return message;
		// A second lookup by the same equals test guards the update; not finding an entry returns
		// a not-found message.
		int index = dataLoaders.indexOf(loader);
		if (index == -1) {
			return WmGraphQLValidator.getValidationMessage(
					WmGraphQLMsgBundle.ERROR_DATA_LOADER_NOT_FOUND,
					loader.getName());
		} else {
			WmDataLoaderConfig config = this.dataLoaders.get(index);
			config.setIData(loader.getIData());
		}

		return null;
	}

	/**
	 * remove(Object) deletes the first element equal to the name-only probe, and a missing name
	 * returns a not-found message.
	 */
	public String deleteDataLoader(String name) {
		WmDataLoaderConfig config = new WmDataLoaderConfig();
		config.setName(name);
		int index = dataLoaders.indexOf(config);
		if (index == -1) {
			return WmGraphQLValidator.getValidationMessage(
					WmGraphQLMsgBundle.ERROR_DATA_LOADER_NOT_FOUND, name);
		} else {
			this.dataLoaders.remove(config);
		}

		return null;
	}

	/**
	 * An empty name counts as absent without searching; otherwise contains uses equals against a
	 * name-only probe.
	 */
	private boolean isLoaderNameAlreadyPresent(String name) {
		if (Strings.isEmpty(name))
			return false;
		WmDataLoaderConfig config = new WmDataLoaderConfig();
		config.setName(name);

		return this.dataLoaders.contains(config);
	}
}
