/*
 * Connects GraphQL field resolution to Integration Server services in both directions.
 * prepareInput reads the resolver's input signature and turns GraphQL arguments into an "args"
 * document: prepareInputMap walks the signature fields, and parseObjectArrayForInput and
 * parseDocArrayForInput handle nested lists and input objects. invokeDataFetcher and
 * invokeDataLoader check the execute ACL and the HTTP method, then run the service.
 * populateOutData turns the service output into OutputWrapper trees for GraphQL, and
 * populateParentDetailsInInput turns a parent wrapper back into IData for a child resolver. No
 * method keeps state between calls; each one looks up services in the namespace again.
 */
package com.zallador.is.graphql.core;

import com.zallador.is.graphql.WmGraphQLException;
import com.zallador.is.graphql.WmGraphQLRuntimeException;
import com.zallador.is.graphql.logging.WmGraphQLLogger;
import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.zallador.is.graphql.util.WmGraphQLBundleUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.HTTPServerUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.util.JavaWrapperType;
import com.wm.util.Strings;
import com.wm.util.Values;

import graphql.schema.DataFetchingEnvironment;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers with no fields; callers usually run prepareInput, then
 * populateParentDetailsInInput, then invokeDataFetcher or invokeDataLoader, then populateOutData
 * on the result.
 */
public class WmDataFetcherHelper {

    public static IData prepareInput(DataFetchingEnvironment environment, String resolverService,
            String fieldName, Map<String, String> graphqlTypeToDocumentMapping) throws WmGraphQLException {
        IDataMap input = new IDataMap();
        Map<String, Object> arguments = environment.getArguments();
        Namespace ns = Namespace.current();
        // The resolver is looked up by its full namespace name; a missing node is reported before
        // the signature is read.
        NSNode node = ns.getNode(NSName.create(resolverService));
        if (node == null) {
            throw new WmGraphQLException(getMessage(WmGraphQLMsgBundle.RESOLVER_NOT_FOUND,
                    new Object[] { resolverService }));
        }
        if (node instanceof NSService) {
            NSService svc = (NSService) node;
            NSRecord inputSig = svc.getSignature().getInput();
            // Only the "args" record of the input signature is filled; a resolver with no such
            // field gets an empty pipeline.
            NSRecord args = (NSRecord) inputSig.getField("args", 2, 0);
            if (args != null) {
                IDataMap argsMaps = new IDataMap();
                // prepareInputMap fills argsMaps in place, and its IData is then stored under
                // "args" in the returned input.
                prepareInputMap(resolverService, args, arguments, argsMaps, graphqlTypeToDocumentMapping);
                input.put("args", argsMaps.getIData());
            }
            return input.getIData();
        } else {
            throw new WmGraphQLException(
                    getMessage(WmGraphQLMsgBundle.INVALID_RESOLVER, new Object[] { resolverService, fieldName }));
        }
    }

    public static void populateParentDetailsInInput(DataFetchingEnvironment environment, IData input) {
        IDataMap inputMap = new IDataMap(input);
        // The source is an OutputWrapper only when a resolved parent object exists; for any other
        // source no "parent" entry is added.
        Object parent = environment.getSource();
        if (parent instanceof OutputWrapper) {
            // The parent is stored as plain IData converted by massageParentData, so the service
            // sees documents rather than wrappers.
            inputMap.put("parent", massageParentData(parent));
        }
    }

    public static IData invokeDataFetcher(String resolverService, String fieldName, IData input) throws Exception {
        WmGraphQLLogger.logDebug(WmGraphQLMsgBundle.DEBUG_RESOLVING_FIELD, new Object[] { resolverService, fieldName });
        // The ACL is checked before the HTTP method so that an unauthorized user gets the ACL
        // error and the current user name.
        boolean allowed = ACLManager.executeAcl(resolverService);
        if (!allowed) {
            throw new WmGraphQLRuntimeException(getMessage(WmGraphQLMsgBundle.ERROR_INVALID_EXECUTE_ACL_FOR_RESOLVER,
                    new Object[] { resolverService, InvokeState.getCurrentUser() }));
        }
        BaseService se = Namespace.getService(NSName.create(resolverService));
        // If getService returns null, the HTTP method check is skipped and Service.doInvoke
        // handles the missing service.
        if (se != null) {
            String method = HTTPServerUtil.getHTTPMethod();
            // An empty method skips the check, so calls made outside an HTTP request are not
            // restricted by the service's allowed methods.
            if (!Strings.isEmpty(method) && !se.isHTTPMethodAllowed(method)) {
                throw new WmGraphQLRuntimeException(
                        getMessage(WmGraphQLMsgBundle.ERROR_METHOD_NOT_ALLOWED_FOR_RESOLVER,
                                new Object[] { method, resolverService }));
            }
        }
        return Service.doInvoke(NSName.create(resolverService), input);
    }

    public static IData invokeDataLoader(String loaderService, IData input) throws Exception {
        WmGraphQLLogger.logDebug(WmGraphQLMsgBundle.DEBUG_LOADING_KEYS,
                new Object[] { loaderService, input.toString() });
        Namespace ns = Namespace.current();
        // Unlike invokeDataFetcher, the loader is first checked for existence in the namespace, so
        // a missing loader gives LOADER_SERVICE_NOT_FOUND rather than an invoke failure.
        NSNode node = ns.getNode(NSName.create(loaderService));
        if (node == null) {
            throw new WmGraphQLException(
                    getMessage(WmGraphQLMsgBundle.LOADER_SERVICE_NOT_FOUND, new Object[] { loaderService }));
        }
        boolean allowed = ACLManager.executeAcl(loaderService);
        if (!allowed) {
            throw new WmGraphQLRuntimeException(getMessage(WmGraphQLMsgBundle.ERROR_INVALID_EXECUTE_ACL_FOR_LOADER,
                    new Object[] { loaderService, InvokeState.getCurrentUser() }));
        }
        BaseService se = Namespace.getService(NSName.create(loaderService));
        if (se != null) {
            String method = HTTPServerUtil.getHTTPMethod();
            if (!Strings.isEmpty(method) && !se.isHTTPMethodAllowed(method)) {
                throw new WmGraphQLRuntimeException(
                        getMessage(WmGraphQLMsgBundle.ERROR_METHOD_NOT_ALLOWED_FOR_LOADER,
                                new Object[] { method, loaderService }));
            }
            // The loader service is marked not stateless before it is invoked.
            se.setStateless(false);
        }
        return Service.doInvoke(NSName.create(loaderService), input);
    }

    public static Object populateOutData(IData output, String resolverService, String fieldName, boolean isLoader)
            throws WmGraphQLException {
        if (output == null) {
            return null;
        }
        IDataMap serviceOutMap = new IDataMap(output);
        // The value is taken from the output key that matches the GraphQL field name; other output
        // keys are ignored here apart from $outputObjectType.
        Object outObj = serviceOutMap.get(fieldName);
        Namespace ns = Namespace.current();
        NSNode node = ns.getNode(NSName.create(resolverService));
        String message = null;
        // isLoader only chooses which message is used; both cases throw the same exception type.
        if (node == null) {
            if (isLoader) {
                message = getMessage(WmGraphQLMsgBundle.LOADER_SERVICE_NOT_FOUND, new Object[] { resolverService });
            } else {
                message = getMessage(WmGraphQLMsgBundle.RESOLVER_NOT_FOUND, new Object[] { resolverService });
            }
            throw new WmGraphQLException(message);
        }
        if (node instanceof NSService) {
            NSService svc = (NSService) node;
            NSRecord outSig = svc.getSignature().getOutput();
            NSField field = outSig.getFieldByName(fieldName);
            if (isLoader) {
                // Loader outputs may nest their fields in a "values" record. If that record
                // exists, the field is looked up inside it, and if it lacks fieldName the field
                // becomes null and the check below is skipped.
                NSField valuesField = outSig.getFieldByName("values");
                if (valuesField != null && valuesField.getType() == NSField.FIELD_RECORD) {
                    NSRecord valuesRecord = (NSRecord) valuesField;
                    field = valuesRecord.getFieldByName(fieldName);
                }
            }
            // Example: the signature declares fieldName as a single document reference, but the
            // service puts an IData[] there; this is rejected instead of returning a list for a
            // non-list field.
            if (field != null && field.getType() == NSField.FIELD_RECORDREF && field.getDimensions() == NSField.DIM_SCALAR
                    && outObj instanceof Object[]) {
                throw new WmGraphQLRuntimeException(
                        getMessage(WmGraphQLMsgBundle.ERROR_INVALID_VALUE_LIST_FOR_FIELD, new Object[] { fieldName }));
            }
        }

        // The type read from the top-level output becomes the default type for every wrapper built
        // below, including nested ones.
        String type = serviceOutMap.getAsString("$outputObjectType");
        if (outObj instanceof IData) {
            return transformOutData((IData) outObj, type);
        } else if (outObj instanceof Values) {
            return transformOutData(((Values) outObj).getIData(), type);
        } else if (outObj instanceof Object[]) {
            boolean isWrapperArray = checkIfIDataArray(outObj);
            if (isWrapperArray) {
                // Arrays are wrapped only when their first non-null element is a document;
                // String[] and other arrays are returned unchanged.
                return convertIDataToWrapper(outObj, type);
            }
            return outObj;
        } else {
            return outObj;
        }
    }

    /** Recursively transform Service output to Output Wrapper
     */
    private static Object transformOutData(IData serviceOutData, String type) throws WmGraphQLException {
        // Builds one OutputWrapper per document and copies every key; nested documents and
        // document arrays are converted recursively, and all other values are copied as they are.
        if (serviceOutData == null) {
            return null;
        }
        IDataMap serviceOutMap = new IDataMap(serviceOutData);
        OutputWrapper wrapper = new OutputWrapper();
        Set<String> keySet = serviceOutMap.keySet();
        for (String key : keySet) {
            Object o = serviceOutMap.get(key);
            // A non-empty $typeName sets this wrapper's type, and the key is still copied into the
            // wrapper like any other.
            if ("$typeName".equals(key) && !Strings.isEmpty((String) o)) {
                wrapper.setType((String) o);
            }
            // A Values object is first turned into IData, then converted through
            // convertIDataToWrapper, which leads back here for the nested document.
            if (o instanceof IData || o instanceof Values) {
                if (o instanceof Values) {
                    o = ((Values) o).getIData();
                }
                o = convertIDataToWrapper(o, type);
            } else if (o instanceof Object[]) {
                boolean isWrapperArray = checkIfIDataArray(o);
                if (isWrapperArray) {
                    o = convertIDataToWrapper(o, type);
                }
            }
            wrapper.put(key, o);
        }
        // The default type applies only when no $typeName was set. Example:
        // {"$typeName":"Dog","owner":{...}} with type "Animal" gives a Dog wrapper whose nested
        // owner wrapper has type Animal.
        if (!Strings.isEmpty(type) && Strings.isEmpty(wrapper.getType())) {
            wrapper.setType(type);
        }
        return wrapper;
    }

    /** Recursively convert IData to Output Wrapper - helper method for {@link WmDataFetcherHelper#transformOutData(IData, String)}
     */
    private static Object convertIDataToWrapper(Object inObj, String type) throws WmGraphQLException {
        // Nested arrays keep their depth. Example: an IData[][] becomes an Object[] whose elements
        // are OutputWrapper[].
        if (inObj instanceof Object[]) {
            Object[] inArray = (Object[])inObj;
            List<Object> outList = new ArrayList<Object>();
            for (Object o : inArray) {
                Object oo = convertIDataToWrapper(o, type);
                outList.add(oo);
            }
            // An empty array comes back as an empty Object[], because there is no first element to
            // choose an array type from.
            if (outList.isEmpty()) {
                return outList.toArray();
            }
            Object o = outList.get(0);
            // Only the first converted element decides the array type: nested arrays give
            // Object[], and anything else, including null, gives OutputWrapper[].
            if (o instanceof List || o instanceof Object[] ) { 
                return outList.toArray();
            } else {
                return outList.toArray(new OutputWrapper[0]);
            }
        } else if (inObj instanceof IData || inObj instanceof Values) {
            IData inData = null;
            if (inObj instanceof Values) {
                inData = ((Values)inObj).getIData();
            } else {
                inData = (IData)inObj;
            }
            return transformOutData(inData, type);
        } else {
            return inObj;
        }

    }
    
    private static boolean checkIfIDataArray(Object inObj) {
        // Decides by the first non-null element, going down through nested arrays; an empty or
        // all-null array gives false. Example: {null, {doc}} gives true.
        boolean retValue = false;
        if (inObj instanceof Object[]) {
            Object[] inArray = (Object[])inObj;
            for (Object o : inArray) {
                if (o != null) {
                    retValue = checkIfIDataArray(o);
                    return retValue;
                }
            }
        } else {
            retValue = (inObj instanceof IData || inObj instanceof Values);
        }
        return retValue;
    }

    public static String getMessage(int id, Object[] args) {
        // Looks up the message id in the bundle and fills in the given arguments.
        return WmGraphQLBundleUtil.getMessage(id, args);
    }

    public static String getMessage(int id) {
        return WmGraphQLBundleUtil.getMessage(id);
    }

    protected static NSName getDocumentTypeNSName(String outType,
            Map<String, String> graphqlTypeToDocumentMapping) {
        // Returns null when the GraphQL type name has no entry in the mapping.
        String name = graphqlTypeToDocumentMapping.get(outType);
        if (name == null) {
            return null;
        }
        return NSName.create(name);
    }

    /* Recursively walk through the input record and arguments Values, so that Java Wrapper or Doctypes field are handled appropriately. */
    private static void prepareInputMap(String resolverService, NSRecord argsNSRecord, Map<String, Object> argsValue,
            IDataMap argsDataMap, Map<String, String> graphqlTypeToDocumentMapping)
            throws WmGraphQLException {
        try {
            // A null argument map leaves argsDataMap empty. Keys in the arguments that are not in
            // the signature are never read, so they are dropped.
            if (argsValue == null) {
                return;
            }
            NSField[] fields = argsNSRecord.getFields();
            int fieldType = -1;
            String fieldName = null;
            Object fieldValue = null;
            for (NSField field : fields) {
                fieldName = field.getName();
                fieldType = field.getType();
                Values hints = field.getHints();
                // A GraphQL list nested more than one level is declared as a one-dimension Object
                // array, and its hints carry the real depth and element kind. When gqlDim is above
                // 1, a new field with that depth replaces the declared one for the conversion
                // below.
                if (field.getType() == NSField.FIELD_OBJECT && hints != null && field.getDimensions() == NSField.DIM_ARRAY) {
                    int actualDim = hints.getInt("gqlDim");
                    if (actualDim > 1) {
                        boolean isScalar = hints.getBoolean("gqlIsScalar");
                        if (isScalar) {
                            boolean isString = hints.getBoolean("gqlIsString");
                            if (isString) {
                                // Example: gqlDim 2 with gqlIsScalar and gqlIsString gives a
                                // two-dimension String field, which sends the value into the
                                // String-table handling below.
                                field = argsNSRecord.createField(fieldName, NSField.FIELD_STRING, actualDim, null);
                                fieldType = NSField.FIELD_STRING;
                            } else {
                                // Non-string scalars stay object fields, but with the hinted Java
                                // wrapper type, so that parseJavaWrapper and
                                // castInputArrayToWrapperType build typed values.
                                field = argsNSRecord.createField(fieldName, fieldType, actualDim, null);
                                field.setJavaWrapperType(hints.getInt("gqlScalarType"));
                            }
                        } else {
                            String recRef = hints.getString("gqlDocType");
                            NSName nsrecRef = getDocumentTypeNSName(recRef, graphqlTypeToDocumentMapping);
                            fieldType = NSField.FIELD_RECORDREF;
                            // Lists of input objects become record references to the document type
                            // mapped from gqlDocType, so that mapping must contain the hinted
                            // type.
                            field = argsNSRecord.createField(fieldName, fieldType, actualDim, nsrecRef.getFullName());
                        }
                    }
                }
                // This switch uses fieldType as changed above; fields of any other type are
                // skipped and never put into argsDataMap.
                switch (fieldType) {
                case NSField.FIELD_STRING: {
                    // A signature field with no matching argument gives null, and null is passed
                    // through to put unchanged.
                    fieldValue = argsValue.get(fieldName);
                    Object parseObjectArrayForInput = parseObjectArrayForInput(fieldValue, field, false);
                    if (parseObjectArrayForInput != null && field.getDimensions() == NSField.DIM_TABLE) {
                        // Handling for Object[][] to String[][] 
                        Object[] objArray = (Object[])parseObjectArrayForInput;
                        List<String[]> objList = new ArrayList<String[]>();
                        for (Object o : objArray) {
                            // An empty inner list comes back as an Object[] that cannot be cast to
                            // String[], so it is replaced here. Example: [["a","b"],[]] becomes
                            // String[][] {{"a","b"},{}}.
                            objList.add(o instanceof Object[] && ((Object[]) o).length == 0 ? new String[0] : (String[]) o);
                        }
                        parseObjectArrayForInput = objList.toArray(new String[objList.size()][]);
                    }
                    argsDataMap.put(fieldName, parseObjectArrayForInput);
                    break;
                }
                case NSField.FIELD_OBJECT: {
                    fieldValue = argsValue.get(fieldName);
                    argsDataMap.put(fieldName, parseObjectArrayForInput(fieldValue, field, true));
                    break;
                }
                case NSField.FIELD_RECORD:
                case NSField.FIELD_RECORDREF: {
                    fieldValue = argsValue.get(fieldName);
                    // Only record references have their target document type checked; inline
                    // records are converted directly against their own fields.
                    if (field instanceof NSRecordRef) {
                        NSRecordRef refToInputArgDocType = (NSRecordRef) field;
                        NSNode nodeFromNamespace = Namespace.current().getNode(refToInputArgDocType.getTargetName());
                        if (nodeFromNamespace == null) {
                            throw new WmGraphQLException(
                                    getMessage(WmGraphQLMsgBundle.DOCTYPE_NOT_FOUND_FOR_INPUT_FIELD,
                                            new Object[] { refToInputArgDocType.getTargetName().getFullName(), fieldName,
                                                    resolverService }));
                        }
                    }
                    argsDataMap.put(fieldName, parseDocArrayForInput(fieldValue, field, graphqlTypeToDocumentMapping));
                    break;
                }
                default:
                    break;
                }
            }
        } catch (WmGraphQLRuntimeException | WmGraphQLException e) {
            // The module's own exceptions are rethrown as they are, so errors from nested calls
            // are not wrapped twice.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a failed cast on an argument value, is reported as an
            // input-preparation error for the resolver, with the cause attached.
            throw new WmGraphQLException(
                    getMessage(WmGraphQLMsgBundle.ERROR_IN_PREPARING_RESOLVER_INPUT,
                            new Object[] { resolverService, e.getMessage() }),
                    e);
        }
    }

    /**
     * Recursively turns GraphQL List values into arrays. The array type comes from the first
     * converted element: nested arrays give Object[], String fields give String[], and object
     * fields give an array typed by their wrapper type. Leaf values pass through unless
     * isJavaWrapper is set, in which case parseJavaWrapper converts them.
     */
    @SuppressWarnings("unchecked")
    private static Object parseObjectArrayForInput(Object fieldValue, NSField field, boolean isJavaWrapper) {
        if (fieldValue instanceof List) {
            List<Object> inList = (List<Object>)fieldValue;
            List<Object> outList = new ArrayList<Object>();
            for (Object o : inList) {
                Object oo = parseObjectArrayForInput(o, field, isJavaWrapper);
                outList.add(oo);
            }
            // An empty list gives an empty Object[] whatever the field type; the String-table step
            // in prepareInputMap depends on this.
            if (outList.isEmpty()) {
                return outList.toArray();
            }
            Object o = outList.get(0);
            if (o instanceof List || o instanceof Object[] ) {
                return outList.toArray();
            } else {
                if (field.getType() == NSField.FIELD_STRING) {
                    return outList.toArray(new String[0]);
                } else if (field.getType() == NSField.FIELD_OBJECT) {
                    return castInputArrayToWrapperType(outList,field.getJavaWrapperType());
                }
                return outList.toArray();
            }
        } else {
            // Null leaves and leaves of String fields are returned as they are, without type
            // checks.
            if (!isJavaWrapper || fieldValue == null) {
                return fieldValue;
            } else {
                return parseJavaWrapper(fieldValue, field);
            }
        }
    }

    private static Object parseJavaWrapper(Object fieldVaue, NSField field) {
        // A value is accepted only if its class exactly matches the wrapper class, or if it is a
        // String, which valueOf parses. Example: an Integer given for a field whose wrapper class
        // is Long throws INVALID_ARG_VALUE.
        Class clz = JavaWrapperType.getClazz(field.getJavaWrapperType());
        if (clz == fieldVaue.getClass()) {
            return fieldVaue;
        } else if (fieldVaue.getClass() == String.class) {
            return JavaWrapperType.valueOf(field.getJavaWrapperType(), fieldVaue);
        } else {
            throw new WmGraphQLRuntimeException(
                    getMessage(WmGraphQLMsgBundle.INVALID_ARG_VALUE, new Object[] { field.getName() }));
        }
    }

    /** Convert the list to an array of the type given by the Java wrapper type.
     */
    protected static Object[] castInputArrayToWrapperType(List<Object> inObj,int wrapperType) {
        // Each listed wrapper code builds the array class named in its case, and codes 4 and 5
        // both build Double[]; an unlisted code gives a plain Object[]. toArray throws
        // ArrayStoreException if an element does not match the chosen class.
        switch (wrapperType) {
        
            case 1: {
                return inObj.toArray(new Boolean[0]);
            }
    
            case 3: {
                return inObj.toArray(new Character[0]);
            }
    
            case 4:
            case 5: {
                return inObj.toArray(new Double[0]);
            }
    
            case 6: {
                return inObj.toArray(new Integer[0]);
            }
    
            case 7: {
                return inObj.toArray(new Long[0]);
            }
    
            case 8: {
                return inObj.toArray(new Short[0]);
            }
    
            case 11: {
                return inObj.toArray(new BigDecimal[0]);
            }
    
            case 12: {
                return inObj.toArray(new BigInteger[0]);
            }
    
            default:
                return inObj.toArray();
            }
    }

    private static Object massageParentData(Object data) {
        // Works the reverse of transformOutData: a wrapper becomes a new IData with the same keys,
        // and nested wrappers and wrapper arrays become IData again; any other value is returned
        // as it is.
        if (data == null) {
            return null;
        } else if (data instanceof OutputWrapper) {
            IDataMap copiedData = new IDataMap();
            OutputWrapper parentOutputWrapper = (OutputWrapper) data;
            IData parentData = parentOutputWrapper.getIData();
            IDataMap parentDataMap = new IDataMap(parentData);
            Set<String> keys = parentDataMap.keySet();
            for (String key : keys) {
                Object o = parentDataMap.get(key);
                if (o instanceof OutputWrapper) {
                    o = convertWrapperToIData(o);
                } else if (o instanceof Object[]) {
                    // Arrays are converted only when their first non-null element is a wrapper;
                    // other arrays are copied unchanged.
                    boolean isWrapperArray = checkIfWrapperArray(o);
                    if (isWrapperArray) {
                        o = convertWrapperToIData(o);
                    }
                }
                copiedData.put(key, o);
            }
            return copiedData.getIData();
        } else {
            return data;
        }
    }

    private static Object convertWrapperToIData(Object inObj) {
        // Mirrors convertIDataToWrapper: arrays keep their depth, the innermost level becomes
        // IData[], and an empty array gives an empty Object[].
        if (inObj instanceof Object[]) {
            Object[] inArray = (Object[])inObj;
            List<Object> outList = new ArrayList<Object>();
            for (Object o : inArray) {
                Object oo = convertWrapperToIData(o);
                outList.add(oo);
            }
            if (outList.isEmpty()) {
                return outList.toArray();
            }
            Object o = outList.get(0);
            if (o instanceof List || o instanceof Object[] ) { 
                return outList.toArray();
            } else {
                return outList.toArray(new IData[0]);
            }
        } else if (inObj instanceof OutputWrapper) {
            // A single wrapper goes back through massageParentData, which handles the recursion
            // into its keys.
            return massageParentData(inObj);
        } else {
            return inObj;
        }
    }

    private static boolean checkIfWrapperArray(Object inObj) {
        // The first non-null element decides, going down through nested arrays; an empty or
        // all-null array gives false.
        boolean retValue = false;
        if (inObj instanceof Object[]) {
            Object[] inArray = (Object[])inObj;
            for (Object o : inArray) {
                if (o != null) {
                    retValue = checkIfWrapperArray(o);
                    return retValue;
                }
            }
        } else {
            retValue = (inObj instanceof OutputWrapper);
        }
        return retValue;
    }

    private static Object parseDocArrayForInput(Object fieldValue, NSField field,
            Map<String, String> graphqlTypeToDocumentMapping) throws WmGraphQLException {
        // GraphQL input-object lists become arrays: IData[] at the innermost level, and Object[]
        // for levels that hold further arrays.
        if (fieldValue instanceof List) {
            List<Object> inList = (List<Object>)fieldValue;
            List<Object> outList = new ArrayList<Object>();
            for (Object o : inList) {
                Object oo = parseDocArrayForInput(o, field, graphqlTypeToDocumentMapping);
                outList.add(oo);
            }
            if (outList.isEmpty()) {
                return outList.toArray();
            }
            Object o = outList.get(0);
            if (o instanceof List || o instanceof Object[] ) { 
                return outList.toArray();
            } else {
                return outList.toArray(new IData[0]);
            }
        } else if (fieldValue == null) {
            return fieldValue;
        } else if (fieldValue instanceof Map) {
            IDataMap fieldData = new IDataMap();
            prepareInputMap(null, (NSRecord) field, (Map<String, Object>) fieldValue, fieldData,
                    graphqlTypeToDocumentMapping);
            return fieldData.getIData();
        } else {
            // Any non-null value that is neither a list nor a map cannot fill a document field, so
            // it is rejected with the field name.
            throw new WmGraphQLRuntimeException(
                    getMessage(WmGraphQLMsgBundle.INVALID_ARG_VALUE, new Object[] { field.getName() }));
        }
    }
}
