/*
 * Holds, for one entity type, which namespace service handles each operation, and converts that
 * mapping to and from IData so NSODataService can store it in its node data. Each operation maps
 * to one service name. convert(EntityTypeReferences) writes the map out using the four key
 * constants below, and convert(IData) reads the same keys to rebuild it.
 */
package com.zallador.is.odata;

import com.zallador.is.odata.elements.WmEntityType;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * There is no equals or hashCode override, so two instances with the same name and entries count
 * as distinct members of a HashSet.
 */
public class EntityTypeReferences {
    public static final String ENTITY_TYPE_REFERENCES = "entityTypeReferences";
    public static final String ENTITY_TYPE_NAME = "entityTypeName";
    public static final String ENTITY_OPERATION_TYPE = "etOperationType";
    public static final String ENTITY_SERVICE_NAME = "etServiceName";

    public enum Operation{
        GET,
        PUT,
        POST,
        DELETE;
    }

    /**
     * Keyed by operation, so an entity type has at most one service per operation; HashMap
     * iteration order sets the order of entries in convert's output array.
     */
    private Map<Operation, String> operationReferenceMap;

    private final String entityTypeName;

    EntityTypeReferences(final String entityTypeName){
        this.entityTypeName = entityTypeName;
        operationReferenceMap = new HashMap<>();
    }

    String getEntityTypeName(){
        return entityTypeName;
    }

    /**
     * Adding an operation that is already present replaces its service name. Returning this allows
     * chaining, as in create(type).addServiceReference(GET, "a:get").addServiceReference(POST,
     * "a:post").
     */
    public EntityTypeReferences addServiceReference(Operation operationType, String nsServiceName){
        operationReferenceMap.put(operationType, nsServiceName);
        return this;
    }

    /**
     * Returns the map's live values view, so later additions show up in any iteration over it.
     */
    public Collection<String> getServiceNodes(){
        return operationReferenceMap.values();
    }

    public static final EntityTypeReferences create(final WmEntityType type){
        return new EntityTypeReferences(type.getName());
    }

    public static final IData convert(final EntityTypeReferences reference){
        IData entityRefIData = IDataFactory.create();
        Set<Operation> keySet = reference.operationReferenceMap.keySet();
        // The array is sized from the map, so an empty map gives an empty references array.
        // Example: {GET→"a:get"} becomes {entityTypeName: name, entityTypeReferences:
        // [{etOperationType: "GET", etServiceName: "a:get"}]}.
        IData[] refArray = new IData[reference.operationReferenceMap.size()];
        int i = 0;
        for (Operation operation: keySet) {
            IData refData = IDataFactory.create();
            String op = operation.toString();
            String serviceName = reference.operationReferenceMap.get(operation);
            IDataUtil.put(refData.getCursor(), ENTITY_OPERATION_TYPE, op);
            IDataUtil.put(refData.getCursor(), ENTITY_SERVICE_NAME, serviceName);
            refArray[i++] = refData;
        }
        IDataUtil.put(entityRefIData.getCursor(), ENTITY_TYPE_NAME, reference.getEntityTypeName());
        IDataUtil.put(entityRefIData.getCursor(), ENTITY_TYPE_REFERENCES, refArray);
        return entityRefIData;
    }

    public static final EntityTypeReferences convert(IData referenceIData){
        if (referenceIData == null){
            return null;
        }
        String typeName = IDataUtil.getString(referenceIData.getCursor(), ENTITY_TYPE_NAME);
        EntityTypeReferences reference = new EntityTypeReferences(typeName);

        IData[] entityTypeReferenceArray = IDataUtil.getIDataArray(referenceIData.getCursor(), ENTITY_TYPE_REFERENCES);
        for (IData entityTypeReferenceIData: entityTypeReferenceArray) {
            // Operation.valueOf needs the exact upper-case constant name, so a stored "get" throws
            // IllegalArgumentException.
            Operation operation = Operation.valueOf(IDataUtil.getString(entityTypeReferenceIData.getCursor(), ENTITY_OPERATION_TYPE));
            String serviceNodeName = IDataUtil.getString(entityTypeReferenceIData.getCursor(), ENTITY_SERVICE_NAME);
            reference.addServiceReference(operation,serviceNodeName);
        }
        return reference;
    }
}
