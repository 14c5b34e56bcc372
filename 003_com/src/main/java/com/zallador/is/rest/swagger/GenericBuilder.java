/*
 * Builds server namespace assets (folders, document fields, backups) from a Swagger model held in
 * a shared SwaggerData, as a base class for a chain of builders in which each builder wraps an
 * optional nested one. The public build, refresh, rollback and clearBackup calls first recurse
 * into the nested builder and then run this builder's own abstract step, so the innermost builder
 * always acts first. A failure in build or refresh is logged, the chain from this level down is
 * rolled back, and the exception is rethrown. Shared helpers call wm.server.ns services to create,
 * copy and delete nodes, turn Swagger properties into NSField, NSRecord and NSRecordRef trees, and
 * derive resource, folder and node names from paths.
 */
package com.zallador.is.rest.swagger;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Interface;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmString;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.Strings;

import io.swagger.models.Model;
import io.swagger.models.ModelImpl;
import io.swagger.models.Path;
import io.swagger.models.properties.ArrayProperty;
import io.swagger.models.properties.ComposedProperty;
import io.swagger.models.properties.ObjectProperty;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.RefProperty;
import io.swagger.models.properties.StringProperty;
import io.swagger.models.properties.UntypedProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * Abstract Class that performs generic build functions. It contains a nested builder that initially implements
 * the chain of responsibility pattern.
 */
public abstract class GenericBuilder {

    /** Nested Builder */
    private GenericBuilder nestedBuilder;

    /**
     * Set only by the main constructor to assetFolder + ".$backup"; backup copies land at
     * backupFolder.<folder>:<nodeName>.
     */
    String backupFolder;
    /**
     * Set only by the main constructor to "<folder>.<RADName>_", e.g. folder "a.b" and RAD name
     * "pets" give "a.b.pets_"; with the empty constructor this and swaggerData stay null.
     */
    String assetFolder;

    public static final String GENERATED_INPUT = "_generatedInput";
    public static final String GENERATED_RESPONSE = "_generatedResponse";

    public static final String UNNAMED_VARIABLE = "Untitled";

    SwaggerData swaggerData;
    /**
     * Makes rollbackRefreshSelf run at most once per instance; it is never reset, so a later
     * failed refresh on the same builder skips this builder's own refresh rollback.
     */
    private boolean rollbackCompleted = false;

    static final String FOLDER_BACKUP = "$backup";
    static final String TAG_DEFAULT = "_default";
    static final String RESOURCE_DEFAULT = "_default";
    /**
     * Character class of ? ' . # @ ^ = % / $ { } space, backslash, hyphen and square brackets; the
     * trailing + makes each run of them collapse into one replacement, so "a--b" with "_" becomes
     * "a_b".
     */
    private static final String ILLEGAL_CHAR_REGEX = "[?'.#@^=%/${} \\\\\\-\\[\\]]+";

    static final int FAILURE_DOCTYPES = 1;
    static final int FAILURE_SERVICES = 2;
    static final int FAILURE_RESOURCES = 3;
    static final int FAILURE_RAD = 4;

    /**
     * Loaded once per class; processArrayProperty reads message key "166.22" from it to build the
     * warning text.
     */
    private static ResourceBundle bundle = BundleUtil.getBundle("com.wm.resources.RESTMsgBundle");

    /**
     * Main Constructor
     * @param swaggerData RAD data Access Object
     * @param nestedBuilder nested Builder in Chain of Responsibility
     */
    GenericBuilder(SwaggerData swaggerData, GenericBuilder nestedBuilder) {
        this.swaggerData = swaggerData;
        this.nestedBuilder = nestedBuilder;
        // Both folder names are derived here, so getFolder and getRADName must already be set on
        // swaggerData when the builder is created.
        assetFolder = swaggerData.getFolder() + "." + swaggerData.getRADName() + "_";
        backupFolder = assetFolder + "." + FOLDER_BACKUP;

    }

    /**
     * Empty Constructor used when no nested Builder is needed.
     */
    GenericBuilder() {
    };

    /**
     * 1. Builds recursively all of the nested builders' assets.
     * 2. Invokes the build of this builder's asset
     * @throws SwaggerBuilderException
     */
    public void build() throws SwaggerBuilderException {
        // The try wraps both the nested build and buildSelf, so a failure anywhere below rolls
        // back the whole chain from this level down.
        try {
            if (nestedBuilder != null)
                nestedBuilder.build();
            buildSelf();
        } catch (Exception e) {
            JournalLogger.logError(11, 166, e.getMessage());
            // A failing nested builder has already rolled back in its own catch, and this call
            // rolls it back again, so rollbackSelf implementations can be called more than once
            // for one failure.
            rollback();
            // Rethrowing the Exception compiles against the SwaggerBuilderException clause because
            // the try can only throw that type or unchecked exceptions.
            throw e;
        }
    }

    /**
     * 1. Rolls back all the nested builders' assets.
     * 2. Invokes the rollback of this builder's asset
     * @throws SwaggerBuilderException
     */
    public void rollback() throws SwaggerBuilderException {
        // Nested first, matching build, so inner assets are undone before this builder's own.
        if (nestedBuilder != null)
            nestedBuilder.rollback();
        rollbackSelf();
    }


    /**
     * 1. Refreshes recursively all of the nested builders' assets.<br>
     * 2. Invokes the refresh of this builder's asset.<br>
     * In case of exception, it will refresh rollback all changes.
     * @throws SwaggerBuilderException
     */
    public void refresh() throws SwaggerBuilderException {
        // Same shape as build, but failures go to rollbackRefresh, whose flag keeps each builder's
        // refresh rollback from repeating as the exception climbs the chain.
        try {
            if (nestedBuilder != null)
                nestedBuilder.refresh();
            refreshSelf();
        } catch (Exception e) {
            JournalLogger.logError(11, 166, e.getMessage());
            rollbackRefresh();
            throw e;
        }
    }

    /**
     * Walks the chain innermost first; each builder's deleteBackup decides what its backup holds.
     */
    public void clearBackup() {
        if (nestedBuilder != null)
            nestedBuilder.clearBackup();
        deleteBackup();
    }

    private void rollbackRefresh() throws SwaggerBuilderException {
        if (nestedBuilder != null)
            nestedBuilder.rollbackRefresh();
        // The nested call sits outside the flag check, so the recursion always reaches the inner
        // builders, which guard themselves with their own flags.
        if (!rollbackCompleted) {
            rollbackRefreshSelf();
            rollbackCompleted = true;
        }
    }

    abstract void rollbackRefreshSelf()throws SwaggerBuilderException;

    /**
     * Specialized build abstract method
     */
    abstract void buildSelf()throws SwaggerBuilderException;

    /**
     * Specialized rollback abstract method
     */
    abstract void rollbackSelf()throws SwaggerBuilderException;

    /**
     * Specialized refresh abstract method
     */
    abstract void refreshSelf()throws SwaggerBuilderException;


    /**
     * Creates each prefix in turn, e.g. "a.b.c" calls createFolder with "a", "a.b" and "a.b.c", so
     * parents exist before children and levels that already exist are skipped by createFolder.
     */
    void createFolderRecursively(String folderName) throws SwaggerBuilderException {
        String[] folders = folderName.split("\\.");
        StringBuilder folderBuilder = new StringBuilder();

        for (int i = 0; i < folders.length; i++) {
            if (folderBuilder.length() != 0) {
                folderBuilder.append('.');
            }
            folderBuilder.append(folders[i]);
            createFolder(folderBuilder.toString());
        }
    }

    void createFolder(String folderName) throws SwaggerBuilderException {
        // The cast assumes any node found at this name is a folder.
        Interface folderNode = (Interface) swaggerData.getNamespace().getNode(NSName.create(folderName));
        com.wm.app.b2b.server.Package pkgNode = (com.wm.app.b2b.server.Package) swaggerData.getNamespace()
                .getPackage(swaggerData.getPkg().getName());
        //if pkgNode is null, will cause NPE but this should never happen in the current context.
        //folder should not exist or not exist within the current package
        if(folderNode == null || !pkgNode.getStore().descriptionExists(folderNode.getNSName())) {
            try {
                Interface ifc = new Interface(NSName.create(folderName));
                ifc.setPackage(swaggerData.getPkg());
                // The interface is bound to the builder's package before makeNode, so the folder
                // is created there; any failure is logged and wrapped.
                Service.doInvoke(NSName.create("wm.server.ns:makeNode"), ifc.getAsData());
            } catch (Exception e) {
                JournalLogger.logError(0, 166, e.getMessage());
                throw new SwaggerBuilderException(e);
            }
        }
    }

    /**
     * Starts as a scalar string field; setType may turn it into an object with a wrapper type, and
     * only properties declared "string" get length, pattern and password hints.
     */
    private NSField processProperty(Property property) {
        int dim = 0;
        NSField field = new NSField(swaggerData.getNamespace(), property.getName(), NSField.FIELD_STRING, dim);
        setType(property.getType(), property.getFormat(), field);
        if("string".equals(property.getType())){
            setContentType(property,field);
            setPasswordFieldType(property.getFormat(), field);
        }
        return field;
    }
    
    /**
     * Only StringProperty carries limits; -1 marks an absent length and an empty pattern counts as
     * absent.
     */
    protected void setContentType(Property property,NSField field) {
        if (property instanceof StringProperty) {
            StringProperty prop = (StringProperty) property;
            //set minlength,maxlength,pattern
            int maxLength = -1, minLength = -1;
            String pattern = null;
            if(prop.getMaxLength() != null) maxLength = prop.getMaxLength();
            if(prop.getMinLength() != null) minLength = prop.getMinLength();
            if(prop.getPattern() != null && !prop.getPattern().isEmpty()) pattern = prop.getPattern();
            
            ContentType type = null;
            try{
                Datatype datatype = Datatype.create("string");
                // set constraint
                ArrayList<Constraint> list = new ArrayList<Constraint>();
                // Each limit present adds one Constraint; the test is > -1, so a minLength of 0 is
                // still kept.
                if (minLength > -1)
                    list.add(Constraint.create(1, new String[] { minLength + "" }, true));
                if (maxLength > -1)
                    list.add(Constraint.create(2, new String[] { maxLength + "" }, true));
                if (pattern != null)
                    list.add(Constraint.create(3, new String[] { pattern }, true));
                // set content type
                if (!list.isEmpty()) {
                    ((WmString) (Object) datatype).setConstraints(list.toArray(new Constraint[0]));
                    field.setContentType((ContentType) datatype);
                }
            }catch(NSException e){
                JournalLogger.logError(0, 166, e.getMessage());
            }
        }

    }

    /**
     * Only nodes that already exist are copied, and map keys are ignored; e.g. "a.b:pet" with
     * folder "docs" is copied to backupFolder + ".docs:pet".
     */
    void backup(Map<String, NSName> nodes, String folder) throws SwaggerBuilderException {
        for (Map.Entry<String, NSName> nodeEntry : nodes.entrySet()) {
            NSName nsname = nodeEntry.getValue();
            if (swaggerData.getNamespace().nodeExists(nsname)) {
                copyNode(nsname.getFullName(), backupFolder + "." + folder + ":" + nsname.getNodeName());
            }
        }
    }

    @SuppressWarnings("deprecation")
    void removeAssets(Map<String, NSName> map, String rootFolder) throws SwaggerBuilderException {
        // A null map is a no-op; each node is deleted from the builder's package and then its
        // emptied parent folders are pruned up to rootFolder.
        if (map != null) {
            for (Map.Entry<String, NSName> nodeEntry : map.entrySet())
            {
                deleteNode(swaggerData.getPkg().getName(), nodeEntry.getValue());
                deleteParentIfEmpty(nodeEntry.getValue().getInterfaceNSName(), rootFolder);
             }
        }
    }

    /**
     * Walks upward one folder per call, deleting each folder left with no nodes, and stops at the
     * folder whose full name equals rootFolder or at the first non-empty one.
     */
    private void deleteParentIfEmpty(NSName interfaceNSName, String rootFolder) throws SwaggerBuilderException {
        Interface nodeFolder = (Interface) swaggerData.getNamespace().getNode(interfaceNSName);
        if (!interfaceNSName.getFullName().equals(rootFolder)) {
            NSNode[] nodesInFolder = nodeFolder.getNodes();
            if (nodesInFolder == null || nodesInFolder.length == 0) {
                deleteNode(swaggerData.getPkg().getName(), nodeFolder.getNSName());
                deleteParentIfEmpty(nodeFolder.getNSName().getParent(), rootFolder);
            }
        }
    }

    /**
     * Restores a node from backupFolder.<folder>:<nodeName> only when the original is gone and the
     * backup exists, so nodes that survived are never overwritten.
     */
    void copyBackFromBackup(Map<String, NSName> map, String folder)  throws SwaggerBuilderException{
        for (Map.Entry<String, NSName> nodeEntry : map.entrySet()) {
            NSName nsname = nodeEntry.getValue();
            NSName backupNsName = NSName.create(backupFolder + "." + folder + ":" + nsname.getNodeName());
            if (!swaggerData.getNamespace().nodeExists(nsname)
                    && swaggerData.getNamespace().nodeExists(backupNsName)) {
                copyNode(backupNsName.getFullName(), nsname.getFullName());
            }
        }
    }


    /**
     * Copies rather than moves, recursively, with source and target both in the builder's package.
     */
    void copyNode(String source, String target) throws SwaggerBuilderException {
        IDataMap dataMap = new IDataMap();
        dataMap.put("source", source);
        dataMap.put("target", target);
        dataMap.put("node_pkg", swaggerData.getPkg().getName());
        dataMap.put("targetpkg", swaggerData.getPkg().getName());
        dataMap.put("isMoveNode", Boolean.valueOf(false));
        dataMap.put("isRecursive", Boolean.valueOf(true));
        try {
            Service.doInvoke(NSName.create("wm.server.ns:copyNode"), dataMap.getIData());
        } catch (Exception e) {
            JournalLogger.logError(12, 166, new Object[] { source, target, e.getMessage() });
            throw new SwaggerBuilderException(e);
        }
    }

    void removeBackup(String sourceFolder) throws SwaggerBuilderException {
        NSName nsName=NSName.create(backupFolder+"."+sourceFolder);
        // Looks the node up through Namespace.current(), not through swaggerData's namespace as
        // the other helpers do.
        NSNode node=Namespace.current().getNode(nsName);
        // Only a folder is handled: its direct children are deleted one by one, then the folder
        // itself; any other node type or a missing node is left alone.
        if ( node !=null && node.getNodeTypeObj().equals(NSInterface.TYPE)) {
            NSNode[] nodes=((NSInterface)node).getNodes();
            for ( NSNode sNode : nodes) {
                    deleteNode(swaggerData.getPkg().getName(), sNode.getNSName());
            }
            deleteNode(swaggerData.getPkg().getName(), nsName);
        }
    }

    /**
     * Wraps wm.server.ns:deleteNode; the failure is logged with the node name and rethrown as
     * SwaggerBuilderException.
     */
    void deleteNode(String pkg, NSName nsName) throws SwaggerBuilderException {
      IDataMap inputData = new IDataMap();
      inputData.put("node_nsName", nsName.toString());
      inputData.put("node_pkg", pkg);

      try {
        Service.doInvoke(NSName.create("wm.server.ns:deleteNode"), inputData.getIData());
      } catch (Exception e) {
        JournalLogger.logError(2, 166, nsName.getFullName(), e.getMessage());
        throw new SwaggerBuilderException(e);
      }
    }

    /**
     * Resolves refs against the document types held in swaggerData.
     */
    NSField createField(String name, Property prop) {
        return createField(name,prop,swaggerData.getDoctypes());

    }

    /**
     * Dispatches on the Swagger type; whatever name the handler gave the field is replaced by the
     * name passed in.
     */
    NSField createField(String name, Property prop,Map<String,NSName> docTypes) {
        NSField field;
        String type = prop.getType();
        if ("array".equals(type)) {
            field = processArrayProperty((ArrayProperty) prop, docTypes);
        } else if ("ref".equals(type)) {
            field = processRefProperty((RefProperty) prop,docTypes);
        } else if ("object".equals(type) && prop instanceof ObjectProperty) {
            field = processObjectProperty((ObjectProperty) prop, docTypes);
        } else {
            field = processProperty(prop);
        }
        field.setName(name);
        return field;
    }


    /**
     * Builds a scalar record with one child per entry, each named by its map key and built
     * recursively through createField; null properties give an empty record.
     */
    private NSField processObjectProperty(ObjectProperty prop, Map<String, NSName> docTypes) {
        NSRecord nsRecord = new NSRecord(swaggerData.getNamespace(), prop.getName(), NSField.DIM_SCALAR);
        Map<String, Property> properties = prop.getProperties();
        if (properties != null) {
            for (Map.Entry<String, Property> propertyEntry : properties.entrySet()) {
                Property property = propertyEntry.getValue();
                nsRecord.addField(createField(propertyEntry.getKey(), property, docTypes));
            }
        }
        return nsRecord;
    }

    /**
     * Missing, composed or untyped items produce a warning on swaggerData and a scalar object
     * field instead of a list.
     */
    private NSField processArrayProperty(ArrayProperty property, Map<String, NSName> docTypes) {
        int dim = 1;
        Property prop = property.getItems();
        // Missing, composed or untyped items are not supported
        if ((prop == null || prop instanceof ComposedProperty || prop instanceof UntypedProperty)) {
            JournalLogger.logError(22, 166, new Object[0]);
            String message = BundleUtil.getString(bundle, "166.22", new Object[0]);
            Warning warning = new Warning(22, message);
            swaggerData.addWarning(warning);
            return new NSField(swaggerData.getNamespace(), property.getName(), NSField.FIELD_OBJECT, NSField.DIM_SCALAR);
        }
        NSField field;
        String type = prop.getType();
        if ("array".equals(type)) {
            field = processArrayProperty((ArrayProperty) prop, docTypes);
        } else if ("ref".equals(type)) {
            field = processRefProperty((RefProperty) prop,docTypes);
        } else if ("object".equals(type) && prop instanceof ObjectProperty
                && ((ObjectProperty) prop).getProperties() != null) {
            field = processObjectProperty((ObjectProperty) prop, docTypes);
        } else {
            field = processProperty(prop);
        }
        // This adds one dimension to whatever the item handler returned, so nested arrays of strings
        // keep their depth up to a string table. Other fields have no form beyond a list.
        field.setDimensions(field.getType() == NSField.FIELD_STRING ? Math.min(field.getDimensions() + dim, NSField.DIM_TABLE) : dim);
        return field;
    }

    /**
     * Looks the simple ref name up in docTypes, then checks the Swagger definition: a definition
     * that is not a doctype becomes a plain typed field, otherwise the result is a record
     * reference.
     */
    private NSField processRefProperty(RefProperty property,Map<String,NSName> docTypes) {
        int dim = 0;
        String refProperty = property.getSimpleRef();
        //look into doctypes
        NSName refNSName = docTypes.get(refProperty);
        //look into definitions and we will find that it is not a doctype
        if(swaggerData.getSwagger() != null){
            // A missing definition gives null, which isDoctype treats as a doctype, so the code
            // falls through to the record reference.
            Model refModel = swaggerData.getSwagger().getDefinitions().get(refProperty);
            if(!isDoctype(refModel)){
                //we can return NSField here
                NSField field = new NSField(swaggerData.getNamespace(), ((ModelImpl)refModel).getName(), NSField.FIELD_STRING, NSField.DIM_SCALAR);
                setType(((ModelImpl)refModel).getType(),((ModelImpl)refModel).getFormat(), field);
                return field;
            }
        }
        // The reference target is whatever docTypes maps the ref name to.
        return new NSRecordRef(swaggerData.getNamespace(), property.getName(), refNSName, dim);
    }


    /**
     * Maps Swagger type and format onto the field; a string with no listed format stays a plain
     * string, and unlisted types leave the field unchanged.
     */
    protected void setType(String type, String format, NSField field){
        if ("integer".equals(type)) {
            field.setType(NSField.FIELD_OBJECT);
            field.setJavaWrapperType(getJavaWrapperTypeForInteger(format));
        } else if ("number".equals(type)) {
            field.setType(NSField.FIELD_OBJECT);
            field.setJavaWrapperType(getJavaWrapperTypeForNumber(format));
        } else if ("string".equals(type)) {
            if ("byte".equals(format)) { // Base64 encoded
                                         // characters
                field.setType(NSField.FIELD_OBJECT);
                field.setJavaWrapperType(10);
            } else if ("binary".equals(format)) { // any
                                                  // sequence
                                                  // of
                                                  // octets
                field.setType(NSField.FIELD_OBJECT);
                field.setJavaWrapperType(0);
            } else if ("date".equals(format) || "date-time".equals(format)) { // As
                                                                              // defined
                                                                              // by
                                                                              // full-date
                                                                              // -
                                                                              // RFC3339
                                                                              // or
                                                                              // As
                                                                              // defined
                                                                              // by
                                                                              // date-time
                                                                              // -
                                                                              // RFC
                                                                              // 3339
                field.setType(NSField.FIELD_OBJECT);
                field.setJavaWrapperType(9);
            }
        } else if ("boolean".equals(type)) {
            field.setType(NSField.FIELD_OBJECT);
            field.setJavaWrapperType(1);
        } else if ("object".equals(type)) { // Arbitrary object
            field.setType(NSField.FIELD_OBJECT);
        } else if("file".equals(type)){
            field.setType(NSField.FIELD_OBJECT);
        }
    }
    
    /**
     * Formats other than "float" and "double", including a missing one, all share the same default
     * wrapper type.
     */
    private int getJavaWrapperTypeForNumber(String format) {
        if (StringUtils.isEmpty(format))
            return 11;
        if ("float".equals(format))
            return 5;
        else if ("double".equals(format))
            return 4;
        else
            return 11;
    }

    /**
     * A missing format, "int64" and any other format give the same wrapper type; only "int32"
     * differs.
     */
    private int getJavaWrapperTypeForInteger(String format) {
        if (StringUtils.isEmpty(format))
            return 7;
        if ("int32".equals(format))
            return 6;
        else if ("int64".equals(format))
            return 7;
        else
            return 7;
    }

    /**
     * RAD version "1.0" takes the first path segment; every other version, including null, joins
     * all literal segments.
     */
    String computeResourceName(String path) {
        if ("1.0".equals(swaggerData.getRadVersion())) {
            String resourceName = computeResourceNameFromFirstSegment(path);
            if (resourceName.startsWith("/"))
                resourceName = resourceName.substring(1);
            return resourceName;
        } else {
            return computeResourceNameFromLastSegment(path);

        }
    }

    /**
     * E.g. "/pets/{id}" gives "pets" and "/pets(x)/a" gives "pets"; text before the first slash is
     * dropped, so "a/b" gives "b"; no slash returns the whole path, and an empty path or result
     * gives "_default".
     */
    String computeResourceNameFromFirstSegment(String path) {
        String resourceName = null;
        if (StringUtils.isEmpty(path)) {
            resourceName = RESOURCE_DEFAULT;
        } else {
            int firstIndex = path.indexOf('/');
            int secondIndex = path.indexOf('/', firstIndex + 1);
            if (firstIndex >= 0) {
                if (secondIndex > 0) {
                    resourceName = path.substring(firstIndex + 1, secondIndex);
                } else {
                    resourceName = path.substring(firstIndex + 1);
                }
                int braceIndex = resourceName.indexOf('(');
                if (braceIndex >= 0)
                    resourceName = resourceName.substring(0, braceIndex);
            } else {
                resourceName = path;

            }
            if (StringUtils.isEmpty(resourceName))
                resourceName = RESOURCE_DEFAULT;
        }

        return resourceName;
    }

    /**
     * Keeps every literal segment joined by '/', cutting each at '(' or '?', and skips path
     * parameters and empty segments; e.g. "/pets/{id}/toys" gives "/pets/toys" and "/{id}" gives
     * "_default".
     */
    String computeResourceNameFromLastSegment(String path) {
        StringBuilder resourceNameBuilder = new StringBuilder();
        String[] segments = path.split("/");
        if (segments.length == 0) {
            resourceNameBuilder.append(RESOURCE_DEFAULT);
        } else {
            for (String segment : segments) {
                int segBraceIndex = segment.indexOf('(');
                if (segBraceIndex >= 0) {
                    resourceNameBuilder.append('/');
                    resourceNameBuilder.append(segment.substring(0, segBraceIndex));
                } else if (segment.contains("?")) { //It deals when parameter contains '?' character. This is unlike
                                                    //to happen, because without schema, the path may look like '/{id}'
                    int queryIndex = segment.indexOf('?');
                    if (queryIndex >= 0) {
                        resourceNameBuilder.append('/');
                        resourceNameBuilder.append(segment.substring(0, queryIndex));
                    }
                } else if (!segment.contains("{") && !StringUtils.isEmpty(segment)) { // path parameters and empty segments are skipped
                    resourceNameBuilder.append('/');
                    resourceNameBuilder.append(segment);
                }
            }
        }
        if (StringUtils.isEmpty(resourceNameBuilder.toString()))
            return RESOURCE_DEFAULT;
        return resourceNameBuilder.toString();
    }

    /**
     * Map each resource name with the interface (folder) derived from its path.
     * Only the first path yielding a given resource name is mapped.
     * @return map of resources and interface names
     */
    Map<String, String> mapResourceToInterface() {
        //Holding the service names to avoid repetition
        Map<String, String> resourceInterfaceMap = new HashMap<>();

        // Filled alongside the map but not part of the result.
        List<String> tempResName = new ArrayList<>();
        //iterate over each resource along with its methods
        Map<String,Path> paths = swaggerData.getSwagger().getPaths();
        for(String path: paths.keySet()){

            // Paths that reduce to the same resource name share one entry, kept from whichever
            // path the paths map yields first.
            String resourceName = computeResourceName(path);

            if (!resourceInterfaceMap.containsKey(resourceName)) {
                String interfaceName = getInterface(path);
                tempResName.add(interfaceName);
                resourceInterfaceMap.put(resourceName, interfaceName);
            }
        }
        return resourceInterfaceMap;
    }

    /**
     * Takes the last segment, cut at '(' and at '?', or the segment before it when the last one is
     * a path parameter; e.g. "/pets/{id}" gives "pets" and "/" gives "_default".
     */
    String getResourceName(String path) {
        String resourceName = null;
        String[] segments = path.split("/");
        if (segments.length == 0) {
            resourceName = RESOURCE_DEFAULT;
        } else {
            resourceName = segments[segments.length - 1];
            int braceIndex = resourceName.indexOf('(');
            if (braceIndex >= 0)
                resourceName = resourceName.substring(0, braceIndex);
            if(resourceName.contains("{"))
                resourceName = segments[segments.length - 2];
            int queryIndex = resourceName.indexOf('?'); //It deals when parameter has a query parameter
            if (queryIndex >= 0)
                resourceName = resourceName.substring(0, queryIndex);
        }
        return resourceName;
    }

    /**
     * Get the interface from the path. It will concatenate the segments from inception of the "path" (excluding the
     * path parameters). The parenthesis will not be included.
     *   path: /capabilities/{solutionId}
     * Service Folder is derived from the portion of the path until the path parameters.
     * For the previous example, the folder would be "capabilities".
     *
     * @return the interface
     */
    String getInterface(String path) {
        // Each literal segment, cut at '(' and cleaned of illegal characters, is followed by a
        // dot, and parameters are skipped; e.g. "/pets/toys/{id}" builds ".pets.toys." here.
        StringBuilder interfaceNameBuilder = new StringBuilder();
        String[] segments = path.split("/");
        if (segments.length == 0)
            interfaceNameBuilder.append(".");
        else {
            for (String segment : segments) {
                int segBraceIndex = segment.indexOf('(');
                if (segBraceIndex >= 0) {
                    String newSeg = segment.substring(0, segBraceIndex);
                    if (!isValidName(newSeg))
                        newSeg = replaceIllegalNodeChar(newSeg, "_");
                    interfaceNameBuilder.append(newSeg);
                    interfaceNameBuilder.append('.');
                } else if (!segment.contains("{")) {
                    String newSeg = segment;
                    if (!isValidName(newSeg))
                        newSeg = replaceIllegalNodeChar(newSeg, "_");
                    interfaceNameBuilder.append(newSeg);
                    interfaceNameBuilder.append('.');
                }
            }
        }
        // With the trailing dot gone, "/pets/toys/{id}" leaves ".pets.toys".
        if(interfaceNameBuilder.charAt(interfaceNameBuilder.length()-1) == '.') //Remove the last dot '.'
            interfaceNameBuilder.deleteCharAt(interfaceNameBuilder.length()-1);
        String interfaceName = interfaceNameBuilder.toString();
        int indexDot = interfaceName.lastIndexOf('.');
        // The substring drops the leading dot left by the empty first segment and everything from
        // the last dot on, so ".pets.toys" gives "pets" and a path with one literal segment gives
        // "".
        if (indexDot <= 0)
            interfaceName = "";
        else
            interfaceName = interfaceName.substring(1, indexDot);// remove first and last letter if it were to be folder
        return interfaceName;
    }


    abstract void deleteBackup();

    /**
     * Unlike the other delete helpers, a failure here is only logged and not thrown.
     */
    public void removeBackupFolder() {
        try {
            deleteNode(swaggerData.getPkg().getName(),  NSName.create(backupFolder));
        } catch (SwaggerBuilderException e) {
            JournalLogger.logError(0, 166, e.getMessage());
        }
    }

    /**
     * validateWord returns null when the word is acceptable as a node name.
     */
    boolean isValidName(String inputName){
        return NSName.validateWord(inputName) == null;
    }

    /**
     * Returns the first non-empty tag; a null or empty list, or one holding only empty tags, gives
     * "_default".
     */
    protected String getTagName(List<String> tagList) {
        String tagName;
        if (tagList != null && !tagList.isEmpty()) {
            for (String v : tagList) {
                if (!Strings.isEmpty(v)) {
                    tagName = v;
                    return tagName;
                }
            }
        }
        tagName = TAG_DEFAULT;
        return tagName;
    }

    String replaceIllegalNodeChar(String oldString, String replacement){
        return oldString.replaceAll(ILLEGAL_CHAR_REGEX, replacement);
    }

    /**
     * Cleans the key, then appends the lowest free "_n" suffix, comparing names without regard to
     * case; e.g. key "pet" with list ["Pet", "pet_1"] gives "pet_2". The list is only read, so the
     * caller must add the result to keep later names unique.
     */
    String computeNodeName(String key,List<String> tempDocName) {
        String nodeName = key;
        if (!isValidName(key))
            nodeName = replaceIllegalNodeChar(key,"_");
        if (tempDocName.stream().anyMatch(nodeName::equalsIgnoreCase)) {
            int docNo = 1;
            String tempNodeName = nodeName + "_" + docNo;
            while(tempDocName.stream().anyMatch(tempNodeName::equalsIgnoreCase)){
                docNo++;
                tempNodeName = nodeName + "_" + docNo;
            }
            nodeName = nodeName + "_" + docNo;
        }
        return nodeName;
    }

    /**
     * Anything that is not a ModelImpl, null included, counts as a doctype, as does a ModelImpl
     * with no type or type "object"; only a ModelImpl with another type, such as "string", does
     * not.
     */
    boolean isDoctype(Model model) {
        if (model instanceof ModelImpl) {
            ModelImpl modelImpl = (ModelImpl) model;
            if (modelImpl.getType() == null){
                return true;
            }else if (ModelImpl.OBJECT.equals(((ModelImpl) model).getType())){
                return true;
            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * Only the "password" format sets hints, passing a fresh Values that holds just the
     * field_password entry.
     */
    protected void setPasswordFieldType(String format,NSField field){
        if ("password".equals(format)) {
            Values hints = new Values();
            hints.put("field_password", "true");
            field.setHints(hints);
        }

    }

}
