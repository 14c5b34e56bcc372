/*
 * Converts a JSON Schema tree, as parsed by the everit library, into webMethods document records
 * and fields. The describeToDoc overloads start at a root schema, and describePropertiesToDoc
 * sends each property schema to a builder for its type. Each builder gets a new DocBuilderInfo
 * carrying the shared state: the nsRecords table, the root record, the interface and record names,
 * the schema version and the package. Schema facts with no native field equivalent go into each
 * field's JSON properties: annotations, an isNull flag, "$schema", and a "field_content_type" list
 * of keyword containers.
 */
package com.wm.app.b2b.server.json.schema;

import org.everit.json.schema.ArraySchema;
import org.everit.json.schema.BooleanSchema;
import org.everit.json.schema.CombinedSchema;
import org.everit.json.schema.ConditionalSchema;
import org.everit.json.schema.ConstSchema;
import org.everit.json.schema.EmptySchema;
import org.everit.json.schema.EnumSchema;
import org.everit.json.schema.NotSchema;
import org.everit.json.schema.NullSchema;
import org.everit.json.schema.NumberSchema;
import org.everit.json.schema.ObjectSchema;
import org.everit.json.schema.ReferenceSchema;
import org.everit.json.schema.Schema;
import org.everit.json.schema.SchemaException;
import org.everit.json.schema.StringSchema;
import org.everit.json.schema.loader.SpecificationVersion;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.resources.B2BCoreMsgBundle;
import com.wm.util.JournalLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

public class JsonDocBuilder {
	Schema jSchema;
	/**
	 * Table of generated records keyed by NSName; the same instance is passed to every
	 * sub-builder, so records they register end up here.
	 */
	Hashtable nsRecords;
	String ifcName;
	String rootRecordName;
	NSRecord rootRecord;
	String schemaVersion;
	String packageName;
	/**
	 * Static and shared by every instance; getJsonSchemaAsString writes it.
	 */
	public static String jsonSchema = null;


	static final ResourceBundle _bundle = new B2BCoreMsgBundle();
	public static final int CORSVC0041 = 41;
	public static final int CORSVC0043 = 43;

	public static final String NOT = "not";

	public JsonDocBuilder() {
		jSchema = null;
		rootRecordName = null;
		rootRecord = null;
		schemaVersion = null;
		packageName = null;

	}

	public JsonDocBuilder(DocBuilderInfo info) {
		jSchema = null;
		rootRecordName = null;
		rootRecord = null;
		schemaVersion = null;
		packageName = null;
		if (info != null) {
			this.jSchema = info.getSchema();
			this.nsRecords = info.getNsRecords();
			this.rootRecord = info.getRootNSRecord();
			this.ifcName = info.getIfcName();
			this.rootRecordName = info.getRootRecordName();
			this.schemaVersion = info.getSchemaVersion();
			this.packageName = info.getPackageName();
		}
	}

	/**
	 * Builds the configured rootRecord from jSchema. It needs the fields set by the DocBuilderInfo
	 * constructor and does nothing when jSchema is null. Root schemas other than object or
	 * combined schemas add nothing apart from the "$schema" property.
	 */
	public void describeToDoc(Namespace ns) {
		if (jSchema != null) {
			setSchemaVersionProperty(rootRecord);
			DocBuilderInfo info = new DocBuilderInfo(jSchema, ifcName, rootRecordName, rootRecord, nsRecords,
					schemaVersion, packageName);
			if (jSchema instanceof ObjectSchema) {
				rootRecord.setJson(true);
				ObjectSchemaDocBuilder rootDocBuilder = new ObjectSchemaDocBuilder(info);
				// This stores the object-level keywords and annotations on the root and marks the
				// root optional through setAnnotations.
				rootDocBuilder.setObjectSchemaContainer(rootRecord);
				Map<String, Schema> propertySchemas = ((ObjectSchema) jSchema).getPropertySchemas();
				if (!propertySchemas.isEmpty()) {
					propertySchemas.entrySet().forEach(entry -> describePropertiesToDoc(ns, entry.getKey(),
							entry.getValue(), rootRecord, 0));

				}
				// This must come after the property loop: setAnnotations makes every described
				// field optional, and this step finds the required names among the fields just
				// added and makes them mandatory again.
				rootDocBuilder.setRequiredFields(rootRecord);
			}

			else if (jSchema instanceof CombinedSchema) {
				CombinedSchemaDocBuilder rootDocBuilderObj = new CombinedSchemaDocBuilder(info);
				rootDocBuilderObj.processRootCombinedSchema(ns, rootRecord);
			}
		}
	}

	/**
	 * Builds a new top-level record named recordName from the given schema instead of the
	 * configured root. An object schema's record is registered in nsRecords under ifcName and
	 * recordName before its properties are added.
	 */
	public void describeToDoc(Schema schema, Namespace ns, String recordName)

	{
		DocBuilderInfo info = new DocBuilderInfo(schema, ifcName, rootRecordName, rootRecord, nsRecords, schemaVersion,
				packageName);
		NSRecord nsRootRec;
		if (schema instanceof ObjectSchema) {
			nsRootRec = new NSRecord(ns, recordName, NSField.DIM_SCALAR);
			nsRootRec.setJson(true);
			nsRecords.put(NSName.create(ifcName, recordName), nsRootRec);
			ObjectSchemaDocBuilder rootDocBuilder = new ObjectSchemaDocBuilder(info);
			rootDocBuilder.setObjectSchemaContainer(nsRootRec);
			Map<String, Schema> propertySchemas = ((ObjectSchema) schema).getPropertySchemas();
			if (!propertySchemas.isEmpty()) {
				propertySchemas.entrySet().forEach(entry -> describePropertiesToDoc(ns, entry.getKey(), entry.getValue(),
						nsRootRec, 0));
			}
		}

		else if (schema instanceof CombinedSchema) {
			CombinedSchemaDocBuilder combinedDocBuilderObj = new CombinedSchemaDocBuilder(info);
			combinedDocBuilderObj.processRootCombinedSchema(ns, recordName);
		}
	}

	/**
	 * Central dispatcher that every builder calls back into to add one property named name to
	 * nsRec. The dim argument is passed on as the field dimension. Schema types matched by no
	 * branch add nothing.
	 */
	void describePropertiesToDoc(Namespace ns, String name, Schema fieldSchema, NSRecord nsRec, int dim) {
		NSField field;

		DocBuilderInfo subsetInfo = new DocBuilderInfo(fieldSchema, ifcName, rootRecordName, rootRecord, nsRecords,
				schemaVersion, packageName);

		if (fieldSchema instanceof ObjectSchema) {
			ObjectSchemaDocBuilder objectSchemaDocBldrObj = new ObjectSchemaDocBuilder(subsetInfo);
			objectSchemaDocBldrObj.describePropertiesToDoc(ns, name, nsRec, dim);

		} else if (fieldSchema instanceof BooleanSchema) {
			// A boolean becomes a generic object field; wrapper type 1 is the value the code
			// assigns for booleans.
			field = new NSField(ns, name, NSField.FIELD_OBJECT, dim);
			field.setJavaWrapperType(1);
			field.setJson(true);
			setAnnotations(field, fieldSchema.getId(), fieldSchema.getTitle(), fieldSchema.getDescription(),
					fieldSchema.isReadOnly(), fieldSchema.isWriteOnly());
			nsRec.addField(field);
		} else if (fieldSchema instanceof StringSchema) {
			StringSchemaDocBuilder stringSchemaDocBuilderObj = new StringSchemaDocBuilder(subsetInfo);
			stringSchemaDocBuilderObj.describePropertiesToDoc(ns, name, nsRec, dim);
		} else if (fieldSchema instanceof NumberSchema) {
			NumberSchemaDocBuilder numberSchemaDocBuilderObj = new NumberSchemaDocBuilder(subsetInfo);
			numberSchemaDocBuilderObj.describePropertiesToDoc(ns, name, nsRec, dim);

		} else if (fieldSchema instanceof ArraySchema) {
			ArraySchemaDocBuilder arraySchemaDocBuilderObj = new ArraySchemaDocBuilder(subsetInfo);
			arraySchemaDocBuilderObj.describePropertiesToDoc(ns, name, nsRec, dim);
		} else if (fieldSchema instanceof ReferenceSchema) {
			ReferenceSchemaDocBuilder refSchemaDocBuilderObj = new ReferenceSchemaDocBuilder(subsetInfo);
			refSchemaDocBuilderObj.describeReferenceProperties(ns, name, nsRec, dim);
		} else if (fieldSchema instanceof EnumSchema) {
			EnumSchemaDocBuilder enumSchemaDocBuilderObj = new EnumSchemaDocBuilder(subsetInfo);
			enumSchemaDocBuilderObj.describeEnumProperties(ns, name, nsRec, dim);
		} else if (fieldSchema instanceof CombinedSchema) {
			CombinedSchemaDocBuilder combinedSchemaDocBuilderObj = new CombinedSchemaDocBuilder(subsetInfo);
			combinedSchemaDocBuilderObj.describePropertiesToDoc(ns, name, nsRec, dim);
		} else if (fieldSchema instanceof NotSchema) {
			NotSchemaDocBuilder notDocBuilder = new NotSchemaDocBuilder(subsetInfo);
			notDocBuilder.describePropertiesToDoc(ns, name, nsRec, dim);
		} else if (fieldSchema instanceof NullSchema) {
			// A null-typed property becomes an object field whose JSON properties carry
			// isNull=true.
			field = new NSField(ns, name, NSField.FIELD_OBJECT, dim);
			field.setJson(true);
			setAnnotations(field, fieldSchema.getId(), fieldSchema.getTitle(), fieldSchema.getDescription(),
					fieldSchema.isReadOnly(), fieldSchema.isWriteOnly());
			setNullSchema(field, true);
			nsRec.addField(field);
		} else if (fieldSchema instanceof ConstSchema) {
			ConstSchemaDocBuilder constSchemaDocBuilderObj = new ConstSchemaDocBuilder(subsetInfo);
			constSchemaDocBuilderObj.describeConstProperties(ns, name, nsRec, dim);

		}

		else if (fieldSchema instanceof EmptySchema) {

			// A schema with no constraints becomes a bare object field with no annotations, so
			// setAnnotations does not mark it optional.
			field = new NSField(ns, name, NSField.FIELD_OBJECT, dim);
			field.setJson(true);
			nsRec.addField(field);
		}

		else if (fieldSchema instanceof ConditionalSchema)

		{
			// Unlike the other branches, this builder is created without the shared
			// DocBuilderInfo.
			ConditionalSchemaDocBuilder conditionalDocBuilderObj = new ConditionalSchemaDocBuilder();
			conditionalDocBuilderObj.describeConditionalSchema((ConditionalSchema) fieldSchema, ns, name, nsRec, dim);

		}
	}

	/**
	 * Returns null when the keyword is absent from the schema, for example a missing
	 * minProperties. setContentType later drops these nulls, so callers can add the result
	 * unchecked.
	 */
	JsonPropertiesContainer populateContainer(String minProperties, Object Value) {
		JsonPropertiesContainer container = null;

		if (Value != null) {
			container = new JsonPropertiesContainer(minProperties, Value);
		}

		return container;
	}

	JsonPropertiesContainer populateContainer(String minProperties, Object value,
			JsonPropertiesContainer.Types stringType) {
		JsonPropertiesContainer container = null;

		if (value != null) {

			container = new JsonPropertiesContainer(minProperties, value, stringType);
		}

		return container;
	}

	void setNullSchema(NSField nsF, boolean isNullSchema) {
		IData jsonProperties = nsF.getJsonProperties();
		IDataMap map = new IDataMap(jsonProperties);
		map.put("isNull", Boolean.valueOf(isNullSchema));
	}

	/**
	 * Null values are still stored under their keys. Every annotated field becomes optional here,
	 * and only setRequiredFields reverses that.
	 */
	void setAnnotations(NSField nsF, String id, String title, String desc, Boolean isReadOnly, Boolean isWriteOnly) {
		if (nsF != null) {
			IData jsonProperties = nsF.getJsonProperties();
			IDataMap map = new IDataMap(jsonProperties);
			map.put("$id", id);
			map.put("title", title);
			map.put("description", desc);
			map.put("readOnly", isReadOnly);
			map.put("writeOnly", isWriteOnly);
			nsF.setOptional(true);
		}
	}

	/**
	 * Stores the builder's schemaVersion, possibly null, under "$schema" on the given field.
	 */
	void setSchemaVersionProperty(NSField nsF) {

		IData jsonProperties = nsF.getJsonProperties();
		IDataMap map = new IDataMap(jsonProperties);
		map.put("$schema", schemaVersion);
	}

	/**
	 * Merges new keyword containers with any already stored under "field_content_type" and writes
	 * the combined list back. Nulls are removed into a filtered copy, so the caller's list is not
	 * changed. Nothing is written when every entry is null or field is null.
	 */
	public void setContentType(NSField field, List<JsonPropertiesContainer> propertiesList) {

		List<JsonPropertiesContainer> containerList = null;

		propertiesList = propertiesList.stream().filter(Objects::nonNull).collect(Collectors.toList());

		if (!propertiesList.isEmpty() && field != null) {

			IData jsonProperties = field.getJsonProperties();
			IDataMap jsonPropertiesMap = new IDataMap(jsonProperties);
			// Existing entries are appended after the new ones, so earlier keywords are kept
			// rather than replaced.
			if (jsonPropertiesMap.get("field_content_type") != null) {
				containerList = JsonPropertiesContainer
						.setFromDataList(jsonPropertiesMap.getAsIDataArray("field_content_type"));
				propertiesList.addAll(containerList);
			}

			jsonPropertiesMap.put("field_content_type",
					JsonPropertiesContainer.getAsDataFromList(propertiesList));

		}
	}

	/**
	 * Appends propertiesList to the record's current content-type list, starting from an empty
	 * list when the record has none, and stores the result under "field_content_type". Null
	 * entries are not filtered here.
	 */
	public void setContentTypeRecordIfPresent(NSRecord record, List<JsonPropertiesContainer> propertiesList) {

		if (record != null) {

			IData jsonProperties = null;
			List<JsonPropertiesContainer> jsonPropertiesList = record.getJsonContentType();
			if (jsonPropertiesList == null) {
				jsonPropertiesList = new ArrayList<>();
			}
			jsonPropertiesList.addAll(propertiesList);
			jsonProperties = record.getJsonProperties();
			if (jsonProperties == null) {
				jsonProperties = IDataFactory.create();
			}
			IDataMap jsonPropertiesMap = new IDataMap(jsonProperties);
			jsonPropertiesMap.put("field_content_type",
					JsonPropertiesContainer.getAsDataFromList(jsonPropertiesList));
		}
	}

	/**
	 * Joins each subschema's string form with newlines; an empty collection gives "".
	 */
	public String formatSchema(Collection<Schema> childSubSchemas) {
		String formatSchema = "";
		if(childSubSchemas.isEmpty() ) {
			return formatSchema;
		}

		 formatSchema = childSubSchemas.stream().map(s -> s.toString())
		 .collect(Collectors.joining("\n"));

		return formatSchema;
	}

	public String getSchemaVersion() {
		return schemaVersion;
	}

	public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
	}

	public void setjSchema(Schema jSchema) {
		this.jSchema = jSchema;
	}

	public static String getSchemaVersionFromSchema(Schema schema) {
		// a meta-schema URL of a known version is that version's URL
		return SpecificationVersion.lookupByMetaSchemaUrl(schema.getSchemaLocation()).map(v -> schema.getSchemaLocation()).orElse(null);
	}
	
	/**
	 * Despite the name, nothing is returned: the text goes into the static jsonSchema field.
	 * jSchema must be non-null.
	 */
	public void getJsonSchemaAsString() {
        JsonDocBuilder.jsonSchema = jSchema.toString();
	}
	
	/**
	 * Encodes one random long in base 62, which gives at most 11 characters.
	 */
	public static String generateCorrelationId( ) {
		
		
		Random random = new Random();
		int MAX_ID_SIZE=50;
		long randomNum = random.nextLong(); 
		return encodeBase62(randomNum);
		
	}
	
	/**
	 * Emits digits least significant first, so for 125 (2·62+1) the result is "12" and 0 gives
	 * "0".
	 */
	public static String encodeBase62(long n) {
	    String base62Chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	    StringBuilder builder = new StringBuilder();
	    // The first step is unsigned so negative inputs work. After one unsigned division by 62
	    // the value fits in a non-negative long, so the loop can use signed % and /.
	    long index = Long.remainderUnsigned(n, 62);
	    builder.append(base62Chars.charAt((int)index));
	    
	    n = Long.divideUnsigned(n, 62);
	    while (n > 0) {
	        index = n % 62;
	        builder.append( base62Chars.charAt((int)index));
	        n = n / 62;
	    }     
	    return  builder.toString();
	}

	/**
	 * Accepts an object schema, or a combined schema whose direct subschemas, leaving out nested
	 * combined schemas, are all object schemas. Nested combined schemas are not inspected. A
	 * combined schema with no non-combined subschemas passes because 0 equals 0. Every other
	 * schema type fails.
	 */
	public static boolean checkValidSchemaForIS(Schema jSchema) {
		boolean result = true;
		if (jSchema instanceof ObjectSchema) {
			result = true;
		}
		else if (jSchema instanceof CombinedSchema) {
			CombinedSchema combinedSchema = (CombinedSchema) jSchema;
			Collection<Schema> subSchemas = combinedSchema.getSubschemas();

			List<Schema> subSchemaList = subSchemas.stream()
					.filter(s -> !(s instanceof CombinedSchema))
					.collect(Collectors.toList());
			List<ObjectSchema> objectSubSchemaList = subSchemaList.stream().filter(s -> s instanceof ObjectSchema)
					.map(s -> (ObjectSchema) s).collect(Collectors.toList());

			if (subSchemaList.size() == objectSubSchemaList.size()) {
				result = true;
			}

			else {
				result = false;
			}
		}
		else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Always throws. "#" stands in for a null location, and the message names the schema as
	 * ifcName:rootRecordName.
	 */
	public static void throwInvalidJsonSchema(String schemaLocation,String ifcName,String rootRecordName) {
		String errStr = "#";
		if (schemaLocation != null) {
			errStr = schemaLocation;
		}
		throw new SchemaException(errStr, 
				JournalLogger.getString(_bundle, 
                        62, JsonDocBuilder.CORSVC0043, 
                        new Object[]{ifcName + ":" + rootRecordName }));
	}
}
