package com.zallador.is.graphql.core;

import com.zallador.is.graphql.WmGraphQLResolverNode;
import com.zallador.is.graphql.WmGraphQLRuntimeException;
import com.zallador.is.graphql.loader.WmDataLoaderRegistry;
import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.util.JournalLogger;

import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;

import java.util.Map;

/**
 * Fetches object fields/sub fields for the super operation fetching method. Also handles any futures waiting for the result to get available and return them as it is. The future would be eventually resolved by
 * graphql engine.
 *
 */
public class WmObjectDataFetcher implements DataFetcher<Object> {

    private String fieldName;
    private String resolverService;
    private String outputType;
    /**
     * The same registry instance is shared by every fetcher built for one request.
     */
    private final WmDataLoaderRegistry registry;
    private final WmGraphQLResolverNode resolverNode;
    private Map<String, String> graphqlTypeToDocumentMapping;

    /**
     * Constructor
     * @param resolverNode
     * @param graphqlTypeToDocumentMapping
     * @param registry
     */
    public WmObjectDataFetcher(WmGraphQLResolverNode resolverNode, Map<String, String> graphqlTypeToDocumentMapping, WmDataLoaderRegistry registry) {
        this.resolverNode = resolverNode;
        this.registry = registry;

        fieldName = resolverNode.getName();
        resolverService = resolverNode.getService();
        outputType = resolverNode.getType();
        this.graphqlTypeToDocumentMapping = graphqlTypeToDocumentMapping;
    }

    /**
     * Gets the object fields/sub fields data
     */
    public Object get(DataFetchingEnvironment environment) {
    	
        Object out = null;
        try {
            IData  input = WmDataFetcherHelper.prepareInput(environment, resolverService, fieldName, graphqlTypeToDocumentMapping);
            // Parent field values are added so nested resolvers can see the enclosing object.
            WmDataFetcherHelper.populateParentDetailsInInput(environment, input);
            IDataMap inputMap = new IDataMap(input);
            IDataMap internal = new IDataMap();
            // $internal hands the registry and output type to the resolver service, so it can
            // queue the key on a data loader instead of resolving directly.
            internal.put("registry", registry);
            // This is the resolver node's output type, stored under the key operationType.
            internal.put("operationType", resolverNode.getType());
            inputMap.put("$internal", internal);
            IData output = WmDataFetcherHelper.invokeDataFetcher(resolverService, fieldName, input);

            
            IDataMap outputMap = new IDataMap(output);

            internal = outputMap.getAsIDataMap("$internal");
            Object future = internal.get("computableFuture");
            // $internal is removed before the output is returned, so internal keys never reach the
            // response.
            outputMap.remove("$internal");
            
            // A future is returned unchanged, and the engine completes it when the data loader
            // dispatches.
            if (future != null) {
                return future;
            }
            
            out = WmDataFetcherHelper.populateOutData(output, resolverService, fieldName, false);
			return out;

        } catch (WmGraphQLRuntimeException e) {
            // Passed through unwrapped, so an existing message is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            // Other failures are logged with the field name, and the stack trace is logged only at
            // debug level. They are then rethrown as WmGraphQLRuntimeException with a localized
            // message.
            JournalLogger.logError(WmGraphQLMsgBundle.ERROR_RESOLVING_FIELD, WmGraphQLMsgBundle.FAC, new Object[]{fieldName, e.getMessage()});
            if (JournalLogger.isLogEnabledDebugPlus(1, 0, WmGraphQLMsgBundle.FAC)) {
                Server.logError(e);
            }
            String message = WmDataFetcherHelper.getMessage(WmGraphQLMsgBundle.ERROR_INTERNAL_ERROR_WHILE_RESOLVING_FIELD, new Object[]{fieldName});
            throw new WmGraphQLRuntimeException(message, e);
        }
    }

    /**
     * Used by subclasses to specialize this class. In this case, to support interface resolvers
     * @param output
     * @return
     */
    protected String getOutputType(IData output) {
        // The base class always returns the declared output type. Subclasses override this to
        // choose a concrete type from the data.
        return outputType;
    }

    /**
     * Gets field name
     *
     * @return returns field name for which data fetcher logic has been registered with graphql engine
     */
     public String getFieldName() {
        return fieldName;
    }

    /**
     * Get resolver service
     *
     * @return returns resolver service
     */
    public String getResolverService() {
        return resolverService;
    }

    /**
     * Get output type
     *
     * @return returns output type of the resolver service
     */
    public String getOutputType() {
        return outputType;
    }

    /**
     * Get Graphql type to document type mapping
     *
     * @return returns graphql object type to document type mappings
     */
     public Map<String, String> getGraphqlTypeToDocumentMapping() {
        return graphqlTypeToDocumentMapping;
    }
    
}
