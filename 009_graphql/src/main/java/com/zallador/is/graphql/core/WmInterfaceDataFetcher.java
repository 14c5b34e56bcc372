package com.zallador.is.graphql.core;

import com.zallador.is.graphql.WmGraphQLResolverNode;
import com.zallador.is.graphql.loader.WmDataLoaderRegistry;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Strings;

import java.util.Map;
import java.util.Set;

/**
 * Interface and Union types can map to multiple objects. To identify the actual object in queries, the $outputObjectType internal variable is added to the data fetch output document to identify the actual schema object of the specific data. Use {@link WmRuntimeWiring} to identify if it is a object type or interface or union type
 *
 */
public class WmInterfaceDataFetcher extends WmObjectDataFetcher {

    /**
     * May be null. In that case the resolver's declared output type is always used.
     */
    private Set<String> objectsImplementingInterface;

    public WmInterfaceDataFetcher(WmGraphQLResolverNode resolverNode, Set<String> objectsImplementingInterface, Map<String, String> graphqlTypeToDocumentMapping, WmDataLoaderRegistry registry) {
        super(resolverNode, graphqlTypeToDocumentMapping, registry);
        this.objectsImplementingInterface = objectsImplementingInterface;
    }

    @Override
    protected String getOutputType(IData output) {
        IDataMap map = new IDataMap(output);
        // The $outputObjectType value written by the resolver service picks the concrete object
        // type.
        String outputObjectType = map.getAsString("$outputObjectType");

        // The value is used only if it is non-empty and listed for this interface. For example,
        // with {Dog, Cat}, "Dog" is returned, while "Bird" falls back to the declared type.
        if (!Strings.isEmpty(outputObjectType) && objectsImplementingInterface != null && objectsImplementingInterface.contains(outputObjectType)) {
            return outputObjectType;
        }

        return super.getOutputType(output);
    }

}
