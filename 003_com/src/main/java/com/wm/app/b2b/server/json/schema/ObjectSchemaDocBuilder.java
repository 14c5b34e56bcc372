/*
 * Turns an object schema into a record. Each property is described through the base class
 * dispatcher, required properties are made mandatory, and the object-level keywords are collected
 * as containers. The containers gather in the instance's propertiesList and are written to the
 * record's "field_content_type" by setContentType. Each instance therefore serves one record,
 * because a second setObjectSchemaContainer call would append every keyword again.
 */
package com.wm.app.b2b.server.json.schema;

import org.everit.json.schema.ConditionalSchema;
import org.everit.json.schema.ObjectSchema;
import org.everit.json.schema.Schema;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ObjectSchemaDocBuilder extends JsonDocBuilder {
	/**
	 * Keyword names used as container keys.
	 */
	public static String minProperties = "minProperties";
	public static String maxProperties = "maxProperties";
	public static String required = "required";
	public static String patternProperties = "patternProperties";
	public static String additionalProperties = "additionalProperties";
	public static String dependencies = "dependencies";
	public static String propertyNames = "propertyNames";

	ObjectSchema objectSchema = null;

	List<JsonPropertiesContainer> propertiesList = new ArrayList<>();

	protected ObjectSchemaDocBuilder(DocBuilderInfo info) {
		super(info);
		objectSchema = (ObjectSchema) (info.getSchema());
	}

	/**
	 * Creates the nested record with the caller's dimension and attaches it to nsRec only after it
	 * is fully populated.
	 */
	void describePropertiesToDoc(Namespace ns, String name, NSRecord nsRec, int dim) {

		NSRecord nsChildRec = new NSRecord(ns, name, dim);
		setObjectProperties(ns,nsChildRec);

		nsRec.addField(nsChildRec);
	}

	/**
	 * Order matters: properties must exist before setRequiredFields can look them up by name. The
	 * super call goes to the base five-argument dispatcher, with child properties at dimension 0.
	 */
	public void setObjectProperties(Namespace ns,NSRecord nsChildRec) {
		nsChildRec.setJson(true);
		setAnnotations(nsChildRec, objectSchema.getId(), objectSchema.getTitle(), objectSchema.getDescription(),
				objectSchema.isReadOnly(), objectSchema.isWriteOnly());

		Map<String, Schema> propertySchemas = objectSchema.getPropertySchemas();
		if (!propertySchemas.isEmpty()) {
			propertySchemas.entrySet()
					.forEach(entry -> super.describePropertiesToDoc(ns, entry.getKey(), entry.getValue(), nsChildRec, 0));

		}
		setRequiredFields(nsChildRec);
		setObjectSchemaContainer(nsChildRec);
		
	}

	/**
	 * Collects min/max properties, conditional statements, not, required, patternProperties,
	 * additionalProperties, dependencies and propertyNames, then annotates nsF and stores the
	 * list.
	 */
	void setObjectSchemaContainer(NSField nsF) {

		propertiesList.add(populateContainer(minProperties, objectSchema.getMinProperties()));
		propertiesList.add(populateContainer(maxProperties, objectSchema.getMaxProperties()));
		ConditionalSchemaDocBuilder conditionalDocBuilderObj = new ConditionalSchemaDocBuilder();
		conditionalDocBuilderObj.describeConditionalSchema(propertiesList, conditionalDocBuilderObj.getConditionalSchema(objectSchema));
		if (ConditionalSchemaDocBuilder.getNotSchema(objectSchema) != null) {

			// A negated conditional is rendered as a statement through getConditionalSchemaStmt;
			// any other negated schema is stored by its string form.
			if (ConditionalSchemaDocBuilder.getNotSchema(objectSchema).getMustNotMatch() instanceof ConditionalSchema) {
				StringBuilder stringBuilder = new StringBuilder();

				conditionalDocBuilderObj
						.getConditionalSchemaStmt((ConditionalSchema) ConditionalSchemaDocBuilder.getNotSchema(objectSchema).getMustNotMatch(), stringBuilder);
				propertiesList.add(populateContainer(NOT, stringBuilder.toString()));
			}

			else {

				propertiesList.add(populateContainer(NOT, ConditionalSchemaDocBuilder.getNotSchema(objectSchema).getMustNotMatch().toString()));
			}
		}

		setContainerForRequired(required, objectSchema.getRequiredProperties());
		setContainerForPatternProperties(patternProperties, objectSchema.getPatternProperties());
		setContainerForAdditionalProperties(additionalProperties);
		setContainerForDependencies();
		setContainerForPropertyNames(propertyNames,objectSchema.getPropertyNameSchema());
		
		setAnnotations(nsF, objectSchema.getId(), objectSchema.getTitle(), objectSchema.getDescription(),
				objectSchema.isReadOnly(), objectSchema.isWriteOnly());
		setContentType(nsF,propertiesList);
	}

	/**
	 * Required names that match no field in the record are ignored.
	 */
	void setRequiredFields(NSRecord nsChildRec) {
		List<String> requiredFields = objectSchema.getRequiredProperties();
		if (requiredFields != null) {
			for (String requiredField : requiredFields) {
				NSField field = nsChildRec.getFieldByName(requiredField);
				if (field != null)
					field.setOptional(false);
			}
		}

	}

	private void setContainerForRequired(String key, List<String> value) {

		if (value != null && !value.isEmpty()) {
			propertiesList.add(new JsonPropertiesContainer(key, (value.toArray(new String[value.size()]))));
		}
	}

	/**
	 * One container maps each regex source to the subschema text, followed by any conditional
	 * statement derived from that subschema.
	 */
	private void setContainerForPatternProperties(String key, Map<Pattern, Schema> value) {

		/** Pattern properties are stored as container key value pair */

		if (value != null && !value.isEmpty()) {
			IData container = IDataFactory.create();
			IDataCursor cursor = container.getCursor();
			for (Map.Entry<Pattern, Schema> entry : value.entrySet()) {
				StringBuilder stringBuilder = new StringBuilder();
				ConditionalSchemaDocBuilder conditionalDocBuilderObj = new ConditionalSchemaDocBuilder();
				
				
				conditionalDocBuilderObj.getConditionalSchemaStmt(
						conditionalDocBuilderObj.getConditionalSchema(entry.getValue()), stringBuilder);
				cursor.insertAfter(entry.getKey().pattern(), entry.getValue().toString() + stringBuilder.toString());
			}

			propertiesList.add(new JsonPropertiesContainer(key, container));
		}

	}

	/**
	 * Adds nothing when the keyword is absent. A subschema is stored as its text, a permitted
	 * value with no subschema as "true", and a forbidden one as "false".
	 */
	private void setContainerForAdditionalProperties(String key) {

		Schema schema = null;
		if (!(ConditionalSchemaDocBuilder.isAdditionalPropertiesPresent(objectSchema))) {
			return;
		}

		if (objectSchema.permitsAdditionalProperties()) {
			schema = objectSchema.getSchemaOfAdditionalProperties();
			if (schema != null) {
				StringBuilder stringBuilder = new StringBuilder();
				ConditionalSchemaDocBuilder conditionalDocBuilderObj = new ConditionalSchemaDocBuilder();
				conditionalDocBuilderObj.getConditionalSchemaStmt(conditionalDocBuilderObj.getConditionalSchema(schema),
						stringBuilder);
				propertiesList.add(new JsonPropertiesContainer(key, schema.toString() + stringBuilder.toString()));
			} else {
				propertiesList.add(new JsonPropertiesContainer(key, Boolean.toString(true)));
			}
		} else {
			propertiesList.add(new JsonPropertiesContainer(key, Boolean.toString(false)));
		}
	}

	/**
	 * Puts schema dependencies and property dependencies into one IData. A property dependency
	 * such as a → {b, c} is stored as "b,c", in the order the set gives.
	 */
	private void setContainerForDependencies() {

		IData container = IDataFactory.create();
		IDataCursor cursor = container.getCursor();

		Map<String, Schema> schemaDependencies = objectSchema.getSchemaDependencies();

		if (schemaDependencies != null && !schemaDependencies.isEmpty()) {

			for (Map.Entry<String, Schema> entry : schemaDependencies.entrySet()) {
				cursor.insertAfter(entry.getKey(), entry.getValue().toString());
			}

		}

		Map<String, Set<String>> propertiesDependencies = objectSchema.getPropertyDependencies();

		if (propertiesDependencies != null && !propertiesDependencies.isEmpty()) {

			for (Map.Entry<String, Set<String>> entry : propertiesDependencies.entrySet()) {
				cursor.insertAfter(entry.getKey(), String.join(",", entry.getValue()));
			}

		}
		
		// last() succeeds only when an entry was inserted, so an empty dependencies container is
		// never added.
		if(cursor.last()) {
			propertiesList.add(new JsonPropertiesContainer(dependencies, container));
		}

	}

	private void setContainerForPropertyNames(String key,Schema propertyNames) {
		if(propertyNames != null) {
			propertiesList.add(new JsonPropertiesContainer(key, propertyNames.toString()));
		}

		
	}

}
