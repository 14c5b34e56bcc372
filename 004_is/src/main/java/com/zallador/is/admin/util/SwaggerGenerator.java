package com.zallador.is.admin.util;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.route.RequestRouter;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Strings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Utility to retrieve the Swagger.
 *
 */
public final class SwaggerGenerator {

    // name added to swagger title
    private static final String API_NAME = " Administrative API";

    // schema names
    private static final String SCHEMA = "schema";
    private static final String CONTENT = "content";
    private static final String STRING = "string";
    private static final String BOOLEAN = "boolean";

    // JSON associations
    private static final String FORMAT = "format";
    private static final String DEFAULT = "default";
    private static final String REQUIRED = "required";

    // java type references
    private static final String SHORT = "short";

    // schema reference types
    private static final String INTEGER = "integer";
    private static final String FLOAT = "float";
    private static final String DOUBLE = "double";
    private static final String NUMBER = "number";

    // other
    private static final String DESCRIPTION = "description";

    /**
     * Used to build $ref paths, so it must match the key under which getSwagger inserts the
     * schemas.
     */
    private static final String SCHEMA_SECTION_NAME = "schemas";
    private static final String COMPONENTS_SECTION_NAME = "components";

    private static final int TWO = 2;
    /**
     * Start index of the sub-package in getTags. It is the length of the 25-character prefix
     * "com.zallador.is.admin.res" plus its trailing dot.
     */
    private static final int TWENTYSIX = 26;
    private static final int MSGKEY_BAD_DEFAULT_TYPE = 17;
    private static final int MSGKEY_BAD_DISCRIM_MAPPING = 20;
    private static final int MSGKEY_BAD_DISCRIM_MAPPING_REF = 21;
    private static final int MSGKEY_BAD_ONE_OF_REF = 22;
    private static final int MSGKEY_BAD_RESOP_IN_OUT = 23;
    private static final int MSGKEY_BAD_ENUM_TYPE = 31;


    // Service-level fields
    private final String          productName;
    private ClassLoader           productClassloader;

    // for building components/schemas section
    private final ConcurrentSkipListSet<String> nestedSchemas = new ConcurrentSkipListSet<String>();

    public SwaggerGenerator(String productName) {
        this.productName = productName;
    }
    public IData getSwagger(IDataMap in, String host, String port) throws ClassNotFoundException, IllegalStateException {
        return getSwagger(in, host, port, false);
    }

    public IData getSwagger(IDataMap in, String host, String port, boolean includeInternal)
            throws ClassNotFoundException, IllegalStateException {
        // get the product display name
        final String prodDisplayName = RequestRouter.getProductDisplayName(productName);

        IData swagger = IDataFactory.create();
        // Insertion order sets the key order in the output: openapi, info, servers, security,
        // paths, components.
        IDataCursor cursor = swagger.getCursor();

        // add openapi key:value
        cursor.insertAfter("openapi", "3.0.0");

        // add info
        cursor.insertAfter("info", getInfoObject(prodDisplayName));

        // add servers
        cursor.insertAfter("servers", getServersObject(in, prodDisplayName, host, port));

        // add security
        cursor.insertAfter("security", getSecurityArray());

        // Must be set before any getClass call below. getSwaggerSchema, called for the components
        // section, also loads classes through it. When it is null, getClass falls back to
        // Class.forName.
        productClassloader = RequestRouter.getResourceClassLoader(productName);

        IData[] resources = RequestRouter.getResourceConfiguration(productName);
        // Because this is a HashMap, paths come out in hash order, not configuration order.
        // Several operations on one URL share a single path item.
        Map<String, IData> pathsMap = new HashMap<>();
        for (IData resource : resources) {
            IDataCursor resourceCur = resource.getCursor();
            // Each resource entry is keyed by its class name, and only the first key is read.
            resourceCur.first();
            String classNm = resourceCur.getKey();

            // load the resource class
            Class<?> clazz = getClass(classNm);
            Resource resAnnotation = clazz.getAnnotation(Resource.class);

            // Unless includeInternal is true, every configured resource class must carry
            // @Resource, because resAnnotation is dereferenced directly.
            if (includeInternal || (!resAnnotation.internal())) {
                Method[] methods = clazz.getMethods();

                for (Method method : methods) {
                    ResourceOperation resOp = method.getAnnotation(ResourceOperation.class);

                    if (resOp != null && (includeInternal || !resOp.internal())) {
                        addPath(pathsMap, resOp, method);
                    }
                }
            }

            resourceCur.destroy();
        }

        IData pathsArray = IDataFactory.create();
        IDataCursor pathsCursor = pathsArray.getCursor();

        Set<String> pathKeys = pathsMap.keySet();
        for (String key : pathKeys) {
            IData pathData = pathsMap.get(key);
            pathsCursor.insertAfter(key, pathData);
        }
        pathsCursor.destroy();

        cursor.insertAfter("paths", pathsArray);

        // add components
        IData components = IDataFactory.create();
        IDataCursor componentsCur = components.getCursor();

        componentsCur.insertAfter(SCHEMA_SECTION_NAME, getSwaggerSchema(productName, includeInternal));
        componentsCur.insertAfter("securitySchemes", getSecuritySchemes());

        cursor.insertAfter(COMPONENTS_SECTION_NAME, components);

        componentsCur.destroy();

        cursor.destroy();
        return swagger;
    }

    private IData getSwaggerSchema(String productName, boolean includeInternal)
            throws ClassNotFoundException, IllegalStateException {

        IData[] resources = RequestRouter.getResourceConfiguration(productName);

        // map of schemas we will add
        Map<String, IData> schemas = new HashMap<>();

        for (IData resource : resources) {
            IDataCursor resourceCur = resource.getCursor();
            resourceCur.first();
            String classNm = resourceCur.getKey();

            // load the resource class
            Class<?> clazz = getClass(classNm);
            Resource resAnnotation = clazz.getAnnotation(Resource.class);

            // process resource operations.
            if (includeInternal || (!resAnnotation.internal())) {
                Method[] methods = clazz.getMethods();

                for (Method method : methods) {
                    ResourceOperation resOp = method.getAnnotation(ResourceOperation.class);

                    if (resOp != null && (includeInternal || !resOp.internal())) {
                        addInputOutputSchemas(schemas, resOp);
                    }
                }
            }
        }

        // add schemas that are referenced within another schema
        nestedSchemas.add("com.zallador.is.admin.rec.Error");
        nestedSchemas.add("com.zallador.is.admin.rec.Link");
        // Must run after the loop above, which fills nestedSchemas through addFieldTypeInfo and
        // addOneOfInfo.
        addNestedSchemas(schemas);

        IData schemaData = IDataFactory.create();
        IDataCursor cursor = schemaData.getCursor();

        Set<String> schemaKeys = schemas.keySet();
        for (String key : schemaKeys) {
            IData schema = schemas.get(key);
            IDataCursor schemaCursor = schema.getCursor();

            // Unwraps the one-entry IData stored by addInputOutputSchemas or addNestedSchemas.
            schemaCursor.first(key);
            IData sch = (IData) schemaCursor.getValue();
            schemaCursor.destroy();

            cursor.insertAfter(key, sch);
        }
        cursor.destroy();

        return schemaData;
    }
    private IData getSecuritySchemes() {
        // add basic authorization
        IData basic = IDataFactory.create(new Object[][] { { "type", "http" }, { "scheme", "basic" }, });

        // add bearer token
        IData bearer = IDataFactory.create(new Object[][] { { "type", "http" }, { "scheme", "bearer" }, });
        // These keys are the names getSecurityArray refers to.
        IData security = IDataFactory.create(new Object[][] { { "BasicAuth", basic }, { "BearerToken", bearer } });

        return security;
    }

    /**
     * get the nested schemas from each schema and all the nested schemas they contain.
     *
     * @param schemas
     *            the map of schemas to add to
     */
    private void addNestedSchemas(Map<String, IData> schemas) throws ClassNotFoundException {
        int previousSize = 0;
        // Repeat full passes until one adds nothing. Generating a schema can add more class names
        // to nestedSchemas while it is being iterated, and the skip-list iterator may or may not
        // see entries added during a pass. The set allows this without a
        // ConcurrentModificationException.
        while (nestedSchemas.size() > previousSize) {
            previousSize = nestedSchemas.size();
            for (String nestedSchemaItem : nestedSchemas) {
                // entries of the form "true+className" are patch input schemas
                String[] arr = nestedSchemaItem.split("\\+");
                // Entries are either a plain class name or "true+" followed by a class name, as
                // written by addNestedSchema. For example, "true+com.x.Foo" splits into "true" and
                // "com.x.Foo" and marks a patch-input schema.
                String schemaClassName = (arr.length == 1) ? arr[0] : arr[1];
                String schemaNm = getClass(schemaClassName).getSimpleName();

                // Here schemas are keyed by simple name with no "_Patch" suffix. Whichever variant
                // of a class is generated first under that name is the one kept.
                if (!schemas.containsKey(schemaNm)) {
                    // Entries with the "true+" prefix are generated in patch mode, so nested types
                    // reached from a PATCH body also omit required fields and defaults.
                    IData schema = getSwaggerSchemaObject(schemaClassName, arr.length == 1 ? false : true);
                    // Each map value wraps the schema in a one-entry IData under its own name.
                    // getSwaggerSchema unwraps it when building the components section.
                    schemas.put(schemaNm, IDataFactory.create(new Object[][] { { schemaNm, schema } }));
                }
            }
        }
    }

    private void addInputOutputSchemas(Map<String, IData> schemas, ResourceOperation resOp)
            throws ClassNotFoundException {

        // add schema for the request body
        if (!resOp.in().isEmpty()) {
            AdminAPILogUtil.trace("*** getting input for " + resOp);
            String inputClassNm = resOp.in();

            if (!Strings.isEmpty(inputClassNm)) {
                // The "_Patch" suffix must match the name getRequestBody builds for the same
                // operation. Otherwise the request body $ref points at a schema that is never
                // generated.
                boolean patchInput = "PATCH".equalsIgnoreCase(resOp.method());
                String schemaNm = getClass(inputClassNm).getSimpleName();

                if (patchInput) {
                    schemaNm = schemaNm + "_Patch";
                }

                if (!schemas.containsKey(schemaNm)) {
                    IData schema = getSwaggerSchemaObject(inputClassNm, patchInput);
                    schemas.put(schemaNm, IDataFactory.create(new Object[][] { { schemaNm, schema } }));
                }
            }
        }

        // add schema for the response body
        if (!resOp.out().isEmpty()) {
            AdminAPILogUtil.trace("*** getting output for " + resOp);
            String outputClassNm = resOp.out();

            if (!Strings.isEmpty(outputClassNm)) {
                String schemaNm = getClass(outputClassNm).getSimpleName();

                if (!schemas.containsKey(schemaNm)) {
                    IData schema = getSwaggerSchemaObject(outputClassNm, false);
                    schemas.put(schemaNm, IDataFactory.create(new Object[][] { { schemaNm, schema } }));
                }
            }
        }
    }

    private List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks up to and including Object, subclass fields first, so inherited @ApiField fields
        // are documented too.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Field[] declaredFieldsArray = c.getDeclaredFields();
            List<Field> declaredFields = Arrays.asList(declaredFieldsArray);
            fields.addAll(declaredFields);
        }
        return fields;
    }

    private IData getSwaggerSchemaObject(String className, boolean patchInput) throws ClassNotFoundException {

        IDataMap props = new IDataMap();

        // load the record class
        Class<?> clazz = getClass(className);
        List<Field> fields = getAllFields(clazz);

        // list of fields that are required
        List<String> reqdFlds = new ArrayList<>();

        // process record fields
        for (Field field : fields) {
            // get field annotation
            ApiField fldAnno = field.getAnnotation(ApiField.class);
            if (fldAnno != null) {

                IDataMap fieldData = new IDataMap();
                // Put before the type information so that addNestedSchema can remove it again when
                // the field becomes a $ref.
                fieldData.put(DESCRIPTION, fldAnno.description());

                // if field is required put name into the required array
                if (fldAnno.required() && !patchInput) {
                    reqdFlds.add(field.getName());
                }

                // if oneOf is present treat it as oneOf
                if (fldAnno.oneOf().length > 0) {

                    // add oneOf information
                    addOneOfInfo(fieldData, fldAnno.oneOf(), className, field.getType().getName());

                    // add the discriminator if present
                    if (!Strings.isEmpty(fldAnno.discriminatorField())) {
                        addDiscriminator(fieldData, fldAnno.discriminatorField(), fldAnno.discriminatorMapping(),
                                fldAnno.oneOf(), className + "." + field.getName());
                    }
                }

                // else handle field as non-oneOf
                else {
                    // add the field properties
                    addFieldTypeInfo(fieldData, field, fldAnno.validValues(), className, patchInput);

                    // Array fields, whose type name starts with "[", get their enum on items in
                    // recursiveAddFieldTypeInfo instead. Here the simple name, such as "int" or
                    // "String", selects the conversion in getEnumValues.
                    if ((fldAnno.validValues().length > 0) && (!field.getType().getName().startsWith("["))) {
                        fieldData.put("enum", getEnumValues(fldAnno.validValues(), field.getType().getSimpleName(),
                                field.getName(), className));
                    }

                    // In a merge patch an absent member leaves the target unchanged, so patch
                    // schemas carry no defaults.
                    if (!patchInput && !Strings.isEmpty(fldAnno.defaultValue())) {
                        fieldData.put("default", getDefaultValue(fldAnno.defaultValue(), field.getType().getName(),
                                className, field.getName()));
                    }
                }

                // get the field from the field map
                IData fieldSchema = fieldData.getIData();

                // put the field into the props map keyed on the field name
                props.put(field.getName(), fieldSchema);
            }
        }

        // get the map we're going to use
        IDataMap schemaObj = new IDataMap();

        // insert the type
        schemaObj.put("type", "object");

        String[] reqdFldArray = new String[reqdFlds.size()];
        reqdFldArray = reqdFlds.toArray(reqdFldArray);

        // The required key is left out entirely when no field is required, rather than written as
        // an empty array.
        if (reqdFldArray.length > 0) {
            schemaObj.put(REQUIRED, reqdFldArray);
        }

        schemaObj.put("properties", props);

        // create schema and add it to the map
        return schemaObj.getIData();
    }

    /**
     * Adds a oneOf section with references to other schemas defined above.
     *
     * @param fieldData
     * @param oneOf
     * @param className
     * @param fieldType
     */
    private void addOneOfInfo(IDataMap fieldData, String[] oneOf, String className, String fieldType) {
        IData[] oneOfRefs = getOneOfSchemaRefs(oneOf, className + "." + fieldType);
        // For an array field the oneOf list goes under items; for a single value it goes directly
        // on the field.
        if (fieldType.startsWith("[")) {
            fieldData.put("type", "array");
            fieldData.put("items", IDataFactory.create(new Object[][] { { "oneOf", oneOfRefs } }));
        } else {
            fieldData.put("oneOf", oneOfRefs);
        }
    }

    /**
     * Add the discriminator and mappings.
     *
     * @param fieldData
     * @param discriminator
     * @param mappings
     * @param oneOf
     * @param fldName
     */
    private void addDiscriminator(IDataMap fieldData, String discriminator, String[] mappings, String[] oneOf, String fldName) {
        // create the discrimination field
        IDataMap discMap = new IDataMap();
        discMap.put("propertyName", discriminator);

        // create map for field mappings
        IDataMap mappingMap = new IDataMap();

        // init each mapping record and add it to the discrimination map
        for (String mapping : mappings) {
            // Each mapping must have the form "value,fully.qualified.Class"; entries with more or
            // fewer commas are logged and skipped. For example, "disk, com.x.Disk" maps "disk" to
            // "#/components/schemas/Disk".
            String[] oneMapping = mapping.split(",");
            if (oneMapping.length == TWO) {
                String classNm = oneMapping[1].trim();
                String ref = getSchemaRef(classNm);

                // The mapped class must be one of the field's oneOf names.
                if (this.isValidReference(classNm, oneOf, fldName)) {
                    mappingMap.put(oneMapping[0].trim(), ref);
                }
            } else {
                AdminAPILogUtil.warn(MSGKEY_BAD_DISCRIM_MAPPING, fldName, mapping);
            }
        }

        // add map to the discrimination
        discMap.put("mapping", mappingMap);

        // add the discrimination to the field
        fieldData.put("discriminator", discMap);
    }

    /**
     * Check if a given className is a valid java class.
     *
     * @param className
     *            the class to check
     * @return true if it is a java class false otherwise
     */
    private boolean isValidReference(String className) {
        // The only check is whether the class loads through the product class loader.
        try {
            getClass(className);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    // Helper for oneOf + discriminator
    private static boolean isValidReference(String className, String[] oneOf, String fldName) {
        for (String one : oneOf) {
            // Compared as exact, case-sensitive strings against the full class names listed in
            // oneOf.
            if (className.equals(one)) {
                return true;
            }
        }
        AdminAPILogUtil.warn(MSGKEY_BAD_DISCRIM_MAPPING_REF, fldName, className);
        return false;
    }

    private String getSchemaRef(String className) {
        // Uses the last dot-separated segment; for example, "com.x.rec.Foo" gives
        // "#/components/schemas/Foo".
        String[] name = className.split("\\.");
        String schemaName = (name.length == 0) ? "" : name[name.length - 1];
        return String.format("#/%s/%s/%s", COMPONENTS_SECTION_NAME, SCHEMA_SECTION_NAME, schemaName);
    }




    /**
     * @param oneOf
     * @return
     */
    private IData[] getOneOfSchemaRefs(String[] oneOf, String fieldName) {
        // Slots for oneOf names that fail to load stay null in the returned array.
        IData[] array = new IData[oneOf.length];
        for (int i = 0; i < oneOf.length; i++) {
            // ensure a valid classname
            if (!isValidReference(oneOf[i])) {
                AdminAPILogUtil.warn(MSGKEY_BAD_ONE_OF_REF, fieldName, oneOf[i]);
            } else {
                String ref = getSchemaRef(oneOf[i]);
                // create the $ref
                array[i] = IDataFactory.create(new Object[][] { { "$ref", ref } });
            }
            // add the schema to the nested list
            // -- discriminators: duplicates removed when added to the
            // concurrent skip list, AND schema will not be created since map of
            // schemas will already contain the generated schema name
            this.nestedSchemas.add(oneOf[i]);
        }
        return array;
    }

    /**
     * Adds the field type information whether primitive, simple class or nested class.
     *
     * @param fieldData
     * @param field
     * @param validValues
     * @param className
     * @param patchInput
     * @throws ClassNotFoundException
     */
    private void addFieldTypeInfo(IDataMap fieldData, Field field, String[] validValues, String className,
            boolean patchInput) throws ClassNotFoundException {
        String fieldType = field.getType().getName();
        String fieldName = field.getName();
        recursiveAddFieldTypeInfo(fieldData, fieldType, fieldName, validValues, className, patchInput);
    }

    /**
     * Adds field type info for an input string which may represent an array of arrays of this or that class, so can be recursive.
     *
     * @param fieldData
     * @param fieldType
     * @param fieldName
     * @return the fieldData after it has been modified.
     * @throws ClassNotFoundException
     */
    private IDataMap recursiveAddFieldTypeInfo(IDataMap fieldData, String fieldType, String fieldName,
            String[] validValues, String className, boolean patchInput) throws ClassNotFoundException {
        // fieldType is in Class.getName form, so arrays are peeled one "[" at a time. For example,
        // "[Lcom.x.Foo;" becomes an array whose items are handled as "Lcom.x.Foo;" and then as
        // "com.x.Foo". "[[Ljava.lang.String;" yields an array of arrays of strings.
        if (fieldType.startsWith("[")) {
            fieldData.put("type", "array");
            fieldType = fieldType.substring(1);
            // A primitive element descriptor, e.g. "I" of "[I", is named by its type, "int".
            if (fieldType.length() == 1) {
                fieldType = Class.forName("[" + fieldType).getComponentType().getName();
            }
            // Object arrays get "type": "array" with no items schema.
            if (!fieldType.contains("java.lang.Object")) {
                IDataMap itemsData = recursiveAddFieldTypeInfo(new IDataMap(), fieldType, fieldName, validValues,
                        className, patchInput);
                // An enum on an array field is placed on its items; getSwaggerSchemaObject skips
                // the field-level enum for arrays.
                if (validValues != null && validValues.length > 0) {
                    itemsData.put("enum", getEnumValues(validValues, fieldType, fieldName, className));
                }
                fieldData.put("items", itemsData);
            }
        } else if (fieldType.startsWith("L")) {
            // Strips the leading "L" and trailing ";" of an element descriptor, e.g.
            // "Ljava.lang.String;" becomes "java.lang.String".
            fieldType = fieldType.substring(1, fieldType.length() - 1);
            recursiveAddFieldTypeInfo(fieldData, fieldType, fieldName, validValues, className, patchInput);
        } else {
            // Only these names produce inline types. Any other class, including boxed wrappers
            // such as java.lang.Integer, becomes a $ref to a component schema through the default
            // branch.
            switch (fieldType) {
                case "java.lang.String":
                    fieldData.put("type", "string");
                    break;
                case "com.wm.data.IData":
                    fieldData.put("type", "object");
                    break;
                case BOOLEAN:
                    fieldData.put("type", "boolean");
                    break;
                case "int":
                case SHORT:
                case "byte":
                    fieldData.put("type", "integer");
                    fieldData.put(FORMAT, "int32");
                    break;
                case "long":
                    fieldData.put("type", "integer");
                    fieldData.put(FORMAT, "int64");
                    break;
                case FLOAT:
                    fieldData.put("type", "number");
                    fieldData.put(FORMAT, "float");
                    break;
                case DOUBLE:
                    fieldData.put("type", "number");
                    fieldData.put(FORMAT, "double");
                    break;
                default:
                    // The name must load through getClass; otherwise ClassNotFoundException
                    // propagates out of getSwagger.
                    addNestedSchema(fieldData, fieldType, patchInput);
                    break;
            }
        }
        return fieldData;
    }

    /**
     * Fill in the fieldData with a reference to a sub schema and cache the schema classname.
     *
     * @param fieldData
     * @param fieldType
     * @throws ClassNotFoundException
     */
    private void addNestedSchema(IDataMap fieldData, String fieldType, boolean patchInput)
            throws ClassNotFoundException {
        String nestedSchemaName = getClass(fieldType).getSimpleName();
        String ref = String.format("#/%s/%s/%s", COMPONENTS_SECTION_NAME, SCHEMA_SECTION_NAME, nestedSchemaName);
        fieldData.put("$ref", ref);

        // DESCRIPTION isn't alowed when $ref is present.
        fieldData.remove(DESCRIPTION);

        // add the schema to the nested list: because the nested list uses a skip list, duplicates won't be added.
        // add the nested class-name to the collection
        if (patchInput) {
            // The prefix carries patch mode to addNestedSchemas, which strips it off and generates
            // the schema without required fields or defaults.
            nestedSchemas.add("true+" + fieldType);
        } else {
            nestedSchemas.add(fieldType);
        }
    }

    /**
     * For enum values, convert the string values of java enums into the correctly typed java object for output as a swagger enum.
     *
     * @param annotatedValues
     *            Array of field values from the annotation values for the field.
     * @param fieldType
     *            Java field type, or its simple name
     * @param fieldName
     *            The name of the field as defined in the java field.
     * @return The array of values converted to the correct type.
     */
    private static Object[] getEnumValues(String[] annotatedValues, String fieldType, String fieldName, String className) {
        Object[] enumValues;
        // Reached from the array path in recursiveAddFieldTypeInfo, where the element descriptor
        // is passed instead of a simple name.
        if ("Ljava.lang.String;".equals(fieldType)) {
            enumValues = annotatedValues;
        } else {
            // fieldType is either a simple name ("int", "String") or a Parameter.type() value, so
            // the match ignores case; "String" and "string" both reach the string case.
            switch (fieldType.toLowerCase(Locale.getDefault())) {
                case "boolean":
                    // Any value other than "true", in any case, becomes false; for example,
                    // {"TRUE", "yes"} gives {true, false}.
                    enumValues = Arrays.stream(annotatedValues).map("true"::equalsIgnoreCase).toArray();
                    break;
                case "int":
                    // A value that does not parse throws NumberFormatException out of this method;
                    // only getDefaultValue catches it.
                    enumValues = Arrays.stream(annotatedValues).map(Integer::parseInt).toArray();
                    break;
                case SHORT:
                    enumValues = Arrays.stream(annotatedValues).map(Short::parseShort).toArray();
                    break;
                case "long":
                    enumValues = Arrays.stream(annotatedValues).map(Long::parseLong).toArray();
                    break;
                case "float":
                    enumValues = Arrays.stream(annotatedValues).map(Float::parseFloat).toArray();
                    break;
                case "double":
                    enumValues = Arrays.stream(annotatedValues).map(Double::parseDouble).toArray();
                    break;
                case "string":
                    enumValues = annotatedValues;
                    break;
                default:
                    // Unknown types keep the annotation strings unconverted after a warning is
                    // logged.
                    AdminAPILogUtil.warn(MSGKEY_BAD_ENUM_TYPE, fieldName, className, fieldType);
                    enumValues = annotatedValues;
            }
        }
        return enumValues;
    }

    /**
     * Return the default value based on the appropriate type, or the original String value if the conversion fails, and a warning will be logged, using the calling class as the detected location for the warning.
     *
     * @param annotatedDefault
     *            The default value String that would be used if there were no conversion
     * @param fieldType
     *            The fully qualified java type name, e.g. "java.lang.String" "int", etc.
     * @param className
     *            The name of the class with the field being processed
     * @param fieldName
     *            The name of the field being processed
     * @return The correctly-typed object representing the default value or the original String if the conversion fails/
     */
    private static Object getDefaultValue(String annotatedDefault, String fieldType, String className,
            String fieldName) {
        try {
            // fieldType is either a full type name from a Field or a Parameter.type(); the
            // "string" case covers the latter. Types not listed here, such as "byte", log a
            // warning and keep the string.
            switch (fieldType) {
                case BOOLEAN:
                    // Boolean cannot fail to parse: "yes" simply yields false, with no warning.
                    return "true".equalsIgnoreCase(annotatedDefault);
                case SHORT:
                    return Short.parseShort(annotatedDefault);
                case "int":
                    return Integer.parseInt(annotatedDefault);
                case "long":
                    return Long.parseLong(annotatedDefault);
                case FLOAT:
                    return Float.parseFloat(annotatedDefault);
                case DOUBLE:
                    return Double.parseDouble(annotatedDefault);
                case STRING:
                case "java.lang.String":
                    return annotatedDefault;
                default: // NOSONAR
                    AdminAPILogUtil.warn(MSGKEY_BAD_DEFAULT_TYPE, className, fieldName, annotatedDefault, fieldType);
            }
            return annotatedDefault;
        } catch (NumberFormatException nfe) {
            // A value such as "abc" for an int logs the same warning as an unknown type and
            // returns "abc" unchanged.
            AdminAPILogUtil.warn(MSGKEY_BAD_DEFAULT_TYPE, className, fieldName, annotatedDefault, fieldType);
            return annotatedDefault;
        }
    }

    /////////////////////////////////////////
    // INFO
    ////////

    /**
     * Builds the info section of the swagger.
     *
     * @param productName The name of the product to return the info for
     *
     * @return the info map
     */
    private static IData getInfoObject(String productName) {
        IData info = IDataFactory.create();
        IDataCursor cursor = info.getCursor();
        cursor.insertAfter("title", (productName + API_NAME));
        cursor.insertAfter(DESCRIPTION, (productName + API_NAME));
        cursor.insertAfter("version", "1.0");

        // add contact info
        IData contact = IDataFactory.create();
        IDataCursor contcur = contact.getCursor();
        contcur.insertAfter("name", "Vendor Help Desk");
        contcur.insertAfter("url", "https://vendor.example/help");
        contcur.insertAfter("email", "helpdesk@vendor.example");
        cursor.insertAfter("contact", contact);
        contcur.destroy();

        // add license info
        IData license = IDataFactory.create();
        IDataCursor liccur = license.getCursor();
        liccur.insertAfter("name", "Vendor Terms");
        liccur.insertAfter("url", "https://vendor.example/terms");
        cursor.insertAfter("license", license);
        liccur.destroy();

        cursor.destroy();
        return info;
    }

    /////////////////////////////////////////
    // SERVERS
    ///////////

    /**
     * Job to put together the servers section.
     *
     * @param in The input document to the service
     * @param productName The name of the product generating the swagger
     * @param host
     * @param port
     *
     * @return array of IData servers
     */
    private static IData[] getServersObject(IDataMap in, String productName, String host, String port) {
        IData servers = IDataFactory.create();
        IDataCursor svrcur = servers.getCursor();
        String protocolHostPort;
        // The URL is built from host and port only when both are given; otherwise the current
        // request's scheme and authority are used. The server variables below come from the input
        // document, not from these arguments.
        if ((host != null) && (port != null)) {
            String scheme = AdminAPIUtils.getCurrentScheme();
            protocolHostPort = (scheme == null) ? null : scheme + host + ":" + port + "/";
        } else {
            protocolHostPort = AdminAPIUtils.getCurrentSchemeAndAuthority();
        }

        svrcur.insertAfter("url", protocolHostPort);
        svrcur.insertAfter(DESCRIPTION, (productName + " URL"));

        // add server variables
        IData variables = IDataFactory.create();
        IDataCursor varcur = variables.getCursor();
        varcur.insertAfter("host", getHostName(in, productName));
        varcur.insertAfter("port", getPort(in, productName));
        svrcur.insertAfter("variables", variables);

        varcur.destroy();
        svrcur.destroy();

        return new IData[] { servers };
    }

    /**
     * determine the host name.
     *
     * @param in The input document to the service.
     * @param productName The name of the product generating the swagger.
     *
     * @return an IData containing the hostname.
     */
    private static IData getHostName(IDataMap in, String productName) {

        String hostName = null;
        String newHostname = in.getAsString("host");

        // A non-empty "host" in the input overrides the local machine name.
        if ((newHostname == null) || newHostname.isEmpty()) {
            String name = null;
            try {
                name = InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                // Falls back only when an exception occurs; an empty local name leaves hostName
                // null.
                hostName = "localhost";
                AdminAPILogUtil.warn(AdminAPILogUtil.LOGMSG_KEY, "Unable to determine local hostname. Using \"localhost\".");
            }

            if ((name != null) && !name.isEmpty()) {
                hostName = name;
            }
        } else {
            hostName = newHostname;
        }

        return IDataFactory.create(new Object[][] { { DEFAULT, hostName },
                { DESCRIPTION, ("Host name for " + productName + API_NAME) } });
    }

    /**
     * Get the port for this product.
     *
     * @param in The IData input to the service.
     * @param productName
     *
     * @return An IData describing the port.
     */
    private static IData getPort(IDataMap in, String productName) {
        // A non-empty "port" in the input overrides the system property; if neither is set, the
        // default is null.
        String port = System.getProperty("watt.server.port");
        String userPort = in.getAsString("port");

        if ((userPort != null) && !userPort.isEmpty()) {
            port = userPort;
        }

        return IDataFactory.create(new Object[][] { { DEFAULT, port },
                { DESCRIPTION, productName + " Administrative API port number" } });
    }

    ////////////////////////////////////////////////////
    // SECURITY
    /////////////////

    /**
     * Builds the security section of the swagger.
     *
     * @return an array containing security objects
     */
    private static IData[] getSecurityArray() {
        // Two separate requirement objects mean that either scheme satisfies an operation, and the
        // empty arrays list no scopes. The names must match the keys in getSecuritySchemes.
        IData basic = IDataFactory.create(new Object[][] { { "BasicAuth", new Object[0] }, });
        IData bearer = IDataFactory.create(new Object[][] { { "BearerToken", new Object[0] }, });
        return new IData[] { basic, bearer };
    }

    //////////////////////////////////////////
    // PATHS
    ///////////

    /**
     * Builds and adds a swagger path to the paths map.
     *
     * @param pathsMap The paths map that holds all paths
     * @param resOp The resourceOperation to add
     * @param method The method
     */
    private void addPath(Map<String, IData> pathsMap, ResourceOperation resOp, Method method) {

        // use the url as the path key
        String pathKey = resOp.url();

        // get the path if it already exists
        IData path = pathsMap.get(pathKey);

        // if we did not get a path data object then create a new one and
        // add the data to
        // the paths map
        if (path == null) {
            path = IDataFactory.create();
            pathsMap.put(pathKey, path);
        }

        // put the method:methodData pair into the path
        IDataCursor pathCursor = path.getCursor();

        // put method into path (Key = httpmethod, Value = method data)
        String httpmethod = resOp.method();
        httpmethod = httpmethod.toLowerCase();
        // Within a path item, operations are keyed by the lower-cased HTTP method; for example,
        // "GET" becomes "get".
        pathCursor.insertAfter(httpmethod, getPathSwagger(resOp, method));
    }

    /**
     * build the data for a specific path and method.
     *
     * @param resOp The resource operation
     * @param method
     *
     * @return the path for this method
     */
    private IData getPathSwagger(ResourceOperation resOp, Method method) {
        // build data
        IData meth = IDataFactory.create();
        IDataCursor mcur = meth.getCursor();
        mcur.insertAfter("summary", resOp.description());

        // add tags
        String[] tags = getTags(method);
        // tags is null only when the declaring class has no Package object, and then no tags key
        // is written.
        if (tags != null) {
            mcur.insertAfter("tags", tags);
        }

        // add parameters, if any
        IData[] params = getParameters(resOp, method);
        if (params.length > 0) {
            mcur.insertAfter("parameters", params);
        }

        // add requestBody, if any
        if (!resOp.in().isEmpty()) {
            mcur.insertAfter("requestBody", getRequestBody(resOp));
        }

        // add responses
        mcur.insertAfter("responses", getResponses(resOp, method));
        mcur.destroy();
        return meth;
    }

    /**
     * Get the tags for the method.
     *
     * @param method
     * @return An array of tag values.
     */
    private static String[] getTags(Method method) {
        String[] tags = null;
        Class<?> resClass = method.getDeclaringClass();
        Resource res = resClass.getAnnotation(Resource.class);
        // Tags declared on @Resource take precedence over the package-derived tag.
        if (res != null && res.tags().length > 0) {
            tags = res.tags();
        } else {
            Package pkg = resClass.getPackage();
            if (pkg != null) {
                String pkgName = pkg.getName();
                // Because the prefix is 25 characters, substring(26) also drops the dot after it.
                // For example, package "com.zallador.is.admin.res.server" gives the tag
                // "server".
                if (pkgName.startsWith("com.zallador.is.admin.res") && (pkgName.length() > TWENTYSIX)) {
                    String subPkgName = pkgName.substring(TWENTYSIX);
                    tags = new String[] { subPkgName };
                } else {
                    tags = new String[] { "admin" };
                }
            }
        }

        return tags;
    }

    //////////////////////////////////////////
    // PARAMETERS
    ///////////

    /**
     * Builds the parameters data based on the resource operation.
     *
     * @param resOp The resource operation
     * @param method
     *
     * @return An array of Data objects that describe the parameters for a specific resource operation and method
     */
    private static IData[] getParameters(ResourceOperation resOp, Method method) {
        ArrayList<IData> parmArray = new ArrayList<>();

        // process path params
        String[] pathParms = getPathParms(resOp);
        for (String pathParm : pathParms) {
            IDataMap data = new IDataMap("in", "path");
            data.put("name", pathParm);
            data.put(SCHEMA, IDataFactory.create(new Object[][] { { "type", STRING } }));
            // Path parameters are always emitted as required strings, since OpenAPI demands
            // required: true for in: path.
            data.put(REQUIRED, true);
            parmArray.add(data.getIData());
        }

        // Add expand query param if the resource is expandable
        boolean expandInResOp = false;
        if (resOp.expandable()) {

            IDataMap data = new IDataMap("in", "query");

            data.put("name", "expand");
            data.put(REQUIRED, false);
            data.put(SCHEMA, IDataFactory.create(
                    new Object[][] { { DESCRIPTION, "Indicate whether links in the response should be expanded" },
                            { "type", BOOLEAN } }));
            parmArray.add(data.getIData());
            expandInResOp = true;
        }

        // add parameters from method
        Parameter[] params = method.getAnnotationsByType(Parameter.class);

        if (params != null) {
            for (Parameter param : params) {
                // When expandable has already added an "expand" parameter, a declared one with the
                // same name is skipped so it is not listed twice.
                if (!expandInResOp || (!"expand".equals(param.name()))) {
                    IDataMap data = new IDataMap("in", "query");
                    data.put("name", param.name());
                    data.put(REQUIRED, param.required());
                    data.put(SCHEMA, getParamSchema(param, method));
                    parmArray.add(data.getIData());
                }
            }
        }

        return parmArray.toArray(new IData[0]);
    }

    /**
     * Builds the data that defines the parameter schema.
     *
     * @param param The parameter
     * @param method
     *
     * @return An IData that defines the parameter schema
     */
    private static IData getParamSchema(Parameter param, Method method) {
        String[] tf = getParamTypeAndFormat(param);
        IDataMap schemaMap = new IDataMap();
        schemaMap.put(DESCRIPTION, param.description());
        schemaMap.put("type", tf[0]);
        if (tf[1] != null) {
            schemaMap.put(FORMAT, tf[1]);
        }
        String[] vals = param.values();
        if (vals.length > 0) {
            String location = method.getDeclaringClass().getCanonicalName() + "." + method.getName();
            schemaMap.put("enum", getEnumValues(param.values(), param.type(), param.name(), location));
        }
        // Defaults are emitted only for optional parameters.
        if (!param.required() && !Strings.isEmpty(param.defaultValue())) {
            String type = param.type();
            Object defVal = getDefaultValue(param.defaultValue(), type, method.getDeclaringClass().getName(),
                    param.name());
            schemaMap.put(DEFAULT, defVal);
        }
        return schemaMap.getIData();
    }

    /**
     * For integer and number types we have a format otherwise, the type and no format.
     *
     * @param param
     * @return An array with the type at element 0 and the format, if applicable, in element 1. If there's no format, element 1 will be null.
     */
    private static String[] getParamTypeAndFormat(Parameter param) {
        String type, format = null;
        switch (param.type()) {
            case "int":
                type = INTEGER;
                format = "int32";
                break;
            case "long":
                type = INTEGER;
                format = "int64";
                break;
            case FLOAT:
                type = NUMBER;
                format = FLOAT;
                break;
            case DOUBLE:
                type = NUMBER;
                format = DOUBLE;
                break;
            // Any other type is emitted as given, so for those Parameter.type must already be an
            // OpenAPI type name such as "string" or "boolean".
            default:
                type = param.type();
        }
        return new String[] { type, format };
    }

    /**
     * Get the path parameters for this resource operation.
     *
     * @param resOp The resource operation.
     * @return An string array with all the path parameters specified in URL format.
     */
    private static String[] getPathParms(ResourceOperation resOp) {

        ArrayList<String> parm = new ArrayList<>();

        // Split the url using the slash as the delimiter.
        String url = resOp.url();
        String[] tokens = url.split("/");

        // If the token string starts with "{" and ends with "}" then it's a
        // parameter.
        for (String tok : tokens) {
            // For "/a/{id}/b/{name}" this yields "id" and "name". A token must be braced exactly,
            // so "{id}.json" is not a parameter.
            if (tok.startsWith("{") && tok.endsWith("}")) {
                // Add a parameter name, skipping the first and last chars.
                parm.add(tok.substring(1, tok.length() - 1));
            }
        }

        return parm.toArray(new String[0]);
    }

    //////////////////////////////////////////
    // REQUEST BODY
    ///////////////

    /**
     * Builds the requestBody data if we have an 'in' class.
     *
     * @param resOp The resource operation
     *
     * @return An IData that describes the request body
     */
    private IData getRequestBody(ResourceOperation resOp) {
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();
        // The request body is always marked required.
        cursor.insertAfter(REQUIRED, true);

        String schemaNm;

        // check to see if this is a merge patch operation
        boolean patchInput = "PATCH".equalsIgnoreCase(resOp.method());
        Class<?> clazz = null;

        try {
            // get the class for this resource
            clazz = getClass(resOp.in());

            // get the schemaName based on the simple name of the class
            schemaNm = clazz.getSimpleName();
        } catch (Exception e) {
            // For a non-PATCH operation, the empty name makes addSchemaRef emit a plain string
            // schema.
            schemaNm = "";
            AdminAPILogUtil.warn(MSGKEY_BAD_RESOP_IN_OUT, resOp.method(), resOp.url(), resOp.in());
        }

        // get the schemaName based on the class in the 'in' object
        if (patchInput) {
            schemaNm = schemaNm + "_Patch";
        }

        if (clazz != null) {
            ApiRec apiRec = clazz.getAnnotation(ApiRec.class);
            if (apiRec != null) {
                // add the description
                cursor.insertAfter(DESCRIPTION, apiRec.description());
            }
        }
        // add the content
        cursor.insertAfter(CONTENT, addContent(schemaNm, patchInput));

        cursor.destroy();
        return data;
    }

    /**
     * Add content.
     *
     * @param schemaName The schema name for this resource
     *
     * @return the schema reference
     */
    private static IData addContent(String schemaName, boolean patchInput) {
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();

        // if we have a patch then add a merge patch type
        if (patchInput) {
            // PATCH operations list both media types, and each one references the same "_Patch"
            // schema.
            cursor.insertAfter("application/merge-patch+json", addSchema(schemaName));
        }

        // add standard json
        cursor.insertAfter("application/json", addSchema(schemaName));
        cursor.destroy();
        return data;
    }

    /**
     * Add the schema based on the schema name.
     *
     * @param schemaNm The schema name for this resource
     *
     * @return the schema ref object
     */
    private static IData addSchema(String schemaNm) {
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();
        cursor.insertAfter(SCHEMA, addSchemaRef(schemaNm));
        cursor.destroy();
        return data;
    }

    /**
     * Add the schema reference based on the schema name.
     *
     * @param schemaNm The name of the schema in this resource
     *
     * @return The $ref object or just a type
     */
    private static IData addSchemaRef(String schemaNm) {
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();

        // If we have a valid schema name then add the $ref to it
        if (schemaNm == null || schemaNm.isEmpty()) {
            cursor.insertAfter("type", STRING);
        } else {
            // add the $ref to the schema
            cursor.insertAfter("$ref", ("#/components/schemas/" + schemaNm));
        }

        cursor.destroy();
        return data;
    }

    //////////////////////////////////////////
    // RESPONSES
    ///////////////

    /**
     * Get the responses object for a path.
     *
     * @param resOp The resource operation
     * @param method
     *
     * @return An IData that describes the responses for a specific path and method
     */
    private IData getResponses(ResourceOperation resOp, Method method) {
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();

        // add success response
        addSuccessfulResponse(cursor, resOp, method);

        // add error response
        addErrorResponse(cursor);
        cursor.destroy();
        return data;
    }

    /**
     * The response to use with a successful operation.
     *
     * 2XX Response - add specific type based on getting the success code and the operation, currently hard coded to 3 values
     *
     * @param cur The responses' cursor
     * @param resOp The resource operation
     * @param method
     */
    private void addSuccessfulResponse(IDataCursor cur, ResourceOperation resOp, Method method) {

        // determine the successful return code based on the operation
        String successCode = getSuccessCode(resOp, method);

        try {
            if (Strings.isEmpty(resOp.out())) {
                // add the response to the list of responses
                IData responseData = IDataFactory.create(new Object[][] { { DESCRIPTION, "operation succeeded" } });

                // insert the response data
                cur.insertAfter(successCode, responseData);
            } else {
                // get the class for this resource
                Class<?> clazz = getClass(resOp.out());
                // The out class is expected to carry @ApiRec, whose description becomes the
                // response description.
                ApiRec apiRec = clazz.getAnnotation(ApiRec.class);

                // add the response to the list of responses
                IData responseData = IDataFactory.create();
                IDataCursor cursor = responseData.getCursor();

                cursor.insertAfter(DESCRIPTION, apiRec.description());

                // get the simpleName for the 'out' ref
                cursor.insertAfter(CONTENT, addContent(clazz.getSimpleName(), false));
                cursor.destroy();

                // insert the response data
                cur.insertAfter(successCode, responseData);
            }
        } catch (ClassNotFoundException e) {
            // If the out class cannot be loaded, no success response is added, leaving only 4XX
            // and 5XX.
            AdminAPILogUtil.warn(MSGKEY_BAD_RESOP_IN_OUT, resOp.method(), resOp.url(), resOp.out());
        }
    }

    /**
     * Determine the success code, typically a 200 but could be a 201 or a 204.
     *
     * @param resOp The resource operation object.
     * @param method
     *
     * @return The success code.
     */
    private static String getSuccessCode(ResourceOperation resOp, Method method) {

        // default success return code
        String successCode = "200";

        // POST returns 201 unless a @Parameter, single or in its container, is named "action";
        // with no parameters it also returns 201. DELETE returns 204, and every other method
        // returns 200.
        if ("POST".equalsIgnoreCase(resOp.method())) {

            boolean isAdminAction = false;
            // If there is an action parm then is not an insert.
            // If there are no parameters return a 201
            Parameter[] params = method.getAnnotationsByType(Parameter.class);
            if (params.length > 0) {
                for (Parameter param : params) {
                    if ("action".equals(param.name())) {
                        isAdminAction = true;
                        break;
                    }
                }
                if (!isAdminAction) {
                    successCode = "201";
                }

            } else {
                successCode = "201";
            }
        } else if ("DELETE".equalsIgnoreCase(resOp.method())) {
            successCode = "204";
        }

        return successCode;
    }

    /**
     * Add the common error response.
     *
     * 4XX response - typical common response
     *
     * @param cur The responses' cursor
     */
    private static void addErrorResponse(IDataCursor cur) {
        // get the schema for the common error response
        IData schemaRef = IDataFactory.create(new Object[][] { { "$ref", "#/components/schemas/Error" } });

        // add the schema to the list of schemas
        IData schema = IDataFactory.create(new Object[][] { { SCHEMA, schemaRef } });

        // add the application/json type to the list of types
        IData mediaType = IDataFactory.create(new Object[][] { { "application/json", schema } });

        // add the response to the list of responses
        IData clientErr = IDataFactory.create(
                new Object[][] { { DESCRIPTION, "client error" }, { CONTENT, mediaType } });

        // insert the response data
        cur.insertAfter("4XX", clientErr);

        // add the response to the list of responses
        IData serverErr = IDataFactory.create(
                new Object[][] { { DESCRIPTION, "server error" }, { CONTENT, mediaType } });

        // insert the response data
        cur.insertAfter("5XX", serverErr);
    }

    //////////////////////////////////////////
    // UTILITY
    ///////////
    private Class<?> getClass(String classNm) throws ClassNotFoundException {
        Class<?> clazz;
        if (productClassloader == null) {
            // no product classloader, use the default one
            clazz = Class.forName(classNm);
        } else {
            // Passing true runs the static initializers of the loaded class.
            clazz = Class.forName(classNm, true, productClassloader);
        }
        return clazz;
    }
}
