package com.zallador.is.graphql.core;

import com.zallador.is.graphql.IWmGraphQL;
import com.zallador.is.graphql.WmAbortExecutionException;
import com.zallador.is.graphql.WmExceptionWhileDataFetching;
import com.zallador.is.graphql.WmGraphQLError;
import com.zallador.is.graphql.WmGraphQLRuntimeWiringException;
import com.zallador.is.graphql.WmGraphQLTypeNode;
import com.zallador.is.graphql.WmInvalidSyntaxError;
import com.zallador.is.graphql.WmMissingRootTypeException;
import com.zallador.is.graphql.WmValidationError;
import com.zallador.is.graphql.instrumentations.WmMaxQueryComplexityInstrumentation;
import com.zallador.is.graphql.instrumentations.WmMaxQueryDepthInstrumentation;
import com.zallador.is.graphql.loader.WmDataLoaderRegistry;
import com.zallador.is.graphql.logging.WmGraphQLLogger;
import com.zallador.is.graphql.models.WmDataLoaderConfig;
import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.zallador.is.graphql.util.WmGraphQLBundleUtil;
import com.zallador.is.graphql.util.WmGraphQLServerUtil;
import com.wm.data.IData;
import com.wm.util.Strings;

import graphql.ErrorType;
import graphql.ExceptionWhileDataFetching;
import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphQLError;
import graphql.execution.AsyncExecutionStrategy;
import graphql.execution.instrumentation.ChainedInstrumentation;
import graphql.execution.instrumentation.Instrumentation;
import graphql.execution.instrumentation.dataloader.DataLoaderDispatcherInstrumentation;
import graphql.schema.GraphQLSchema;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.TypeDefinitionRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dataloader.BatchLoader;
import org.dataloader.DataLoader;
import org.dataloader.DataLoaderOptions;
import org.dataloader.DataLoaderRegistry;

/**
 * This is GraphQL engine for integration server. It takes input in GraphQL service schema, look up/operations/query/mutation/subscriptions information, standard and user defined types, custom scalar types,
 * resolver mappings information. Using these information, it can convert GraphQL query/mutation/subscription request into appropriate my service execution and build out data which then converted to GraphQL
 * response
 */

public class WmGraphQL implements IWmGraphQL {

	/**
	 * Iterated without a null check in buildGraphQL, so this list must not be null. The other
	 * lists and maps may be null.
	 */
	private List<WmGraphQLTypeNode> operations;
	private List<WmGraphQLTypeNode> types;
	private List<WmDataLoaderConfig> dataLoaders;
	private Map<String, Set<String>> interfaceObjectMappings;
	private Map<String, Set<String>> unionOjectMappings;
	private Map<String, String> graphqlTypeToDocumentMapping;
	/**
	 * Parsed once in the constructor and reused to build a fresh executable schema on every
	 * execute call.
	 */
	private TypeDefinitionRegistry typeRegistry;
	/**
	 * A value of zero or less disables the limit. Both limits are read when each request builds
	 * its engine.
	 */
	private int maxQueryComplexity;
	private int maxQueryDepth;

	/**
	 * Constructs a WM GraphQL object for given GraphQL service. This constructor should not be invoked directly, use {@link WmGraphQLFactory#createGraphQL}
	 * 
	 * @param schema                      Graphql service schema
	 * @param operations                  list of root fields/operation information
	 * @param types                       list of other types/object types information
	 * @param dataLoaders                 list of data loader configuration
	 * @param interfaceObjectMappings     information of object types implementing the interface
	 * @param unionOjectMappings          information of object types liked with the union
	 * @param graphqlTypeToDocumentMapping document type to graphql type mappings
	 * @param maxQueryComplexity         maximum query complexity allowed for the service
	 * @param maxQueryDepth              maximum query depth allowed for the service
	 */
	public WmGraphQL(String schema,
			List<WmGraphQLTypeNode> operations,
			List<WmGraphQLTypeNode> types,
			List<WmDataLoaderConfig> dataLoaders,
			Map<String, Set<String>> interfaceObjectMappings,
			Map<String, Set<String>> unionOjectMappings,
			Map<String, String> graphqlTypeToDocumentMapping,
			int maxQueryComplexity,
			int maxQueryDepth) {
		this.operations = operations;
		this.types = types;
		this.dataLoaders = dataLoaders;
		this.interfaceObjectMappings = interfaceObjectMappings;
		this.unionOjectMappings = unionOjectMappings;
		this.graphqlTypeToDocumentMapping = graphqlTypeToDocumentMapping;
		this.maxQueryComplexity = maxQueryComplexity;
		this.maxQueryDepth = maxQueryDepth;
		// Parsing here makes an invalid schema fail when the engine is created, not on its first
		// request.
		buildRuntimeWiring(schema);
	}

	/**
	 * Builds runtime wiring for the service
	 * 
	 * @param schema
	 */
	private void buildRuntimeWiring(String schema) {
		try {
			SchemaParser schemaParser = new SchemaParser();
			typeRegistry = schemaParser.parse(schema);
		} catch (Exception e) {
			// Any parser failure is logged and rethrown as WmGraphQLRuntimeWiringException
			// carrying the parser's message.
			WmGraphQLLogger.logError(WmGraphQLMsgBundle.ERROR_WHILE_CREATING_RUNTIME_WIRING, e.getMessage());
			throw new WmGraphQLRuntimeWiringException(e.getMessage());
		}
	}

	/**
     * Executes a GraphQL query/mutation/subscription request
     *
     * @param query     query/mutation/subscription document
     * @param operationName     operation name to execute for the document
     * @param context   contextual object passed into the graphQl engine
     * @param variables variables to execute GraphQL operation
     * @return returns the query/mutation execution result
     */
    @Override
    public Map<String, Object> execute(String query, String operationName, Object context, Map<String, Object> variables) {
        // A new registry for every request keeps data loader batches and caches from being shared
        // between requests.
        WmDataLoaderRegistry registry = new WmDataLoaderRegistry(); //Data loader registry to make use of data loaders in my service based GraphQL runtime
        // The engine is rebuilt on every call because each data fetcher holds this request's
        // registry.
        GraphQL graphQL = buildGraphQL(registry);
        ExecutionInput.Builder inputBuilder = ExecutionInput.newExecutionInput();
        inputBuilder.query(query);

        inputBuilder.root(context); //root would be always pass
        inputBuilder.context(context);

        if (!Strings.isEmpty(operationName) || variables != null) {
            // An empty operation name counts as absent.
            if (!Strings.isEmpty(operationName)) { // operation name is needed only if multiple operation queries were present
                inputBuilder.operationName(operationName);
            }
            if (variables != null) {
                inputBuilder.variables(variables);
            }
        }

        ExecutionResult result = graphQL.execute(inputBuilder.build());
        // The result is converted before the registry is cleaned up.
        Map<String, Object> resultMap = massageExecutionResult(result);

        // Clears every loader cache and unregisters every loader once the response map exists.
        cleanupRegistry(registry);

        registry = null;
        graphQL = null;

        return resultMap;
    }

    /**
     * Cleans up the data loader registry
     * 
     * @param registry
     */
    private void cleanupRegistry(DataLoaderRegistry registry) {
		// Each loader's cache is cleared before its key is unregistered.
		Set<String> dataLoaderKeys = registry.getKeys();
		for (String key : dataLoaderKeys) {
			DataLoader<Object, Object> dataLoader = registry.getDataLoader(key);
			dataLoader.clearAll();
			registry.unregister(key);
		}
	}

    /**
     * Builds GraphQL engine based on schema available in this object
     *
     * @param registry data loader registry
     * @return returns a GrapQL object that can be used to execute request 
     */
    private GraphQL buildGraphQL(WmDataLoaderRegistry registry) {
        SchemaGenerator schemaGenerator = new SchemaGenerator();
        RuntimeWiring.Builder builder = RuntimeWiring.newRuntimeWiring();

        //Step 1: Add data fetcher runtime wiring for operations/query/mutation/subscription

        for (WmGraphQLTypeNode oper : operations) {
            // Each operation field gets a data fetcher. Whether it is an interface, union or plain
            // fetcher depends on the resolver's output type.
            builder.type(WmRuntimeWiring.getTypeRuntimeWiringForObject(oper, interfaceObjectMappings, unionOjectMappings, graphqlTypeToDocumentMapping, registry));
        }

        //Step 2: Add data fetcher runtime wiring for otherTypes

        if (types != null) {
            for (WmGraphQLTypeNode type : types) {
                builder.type(WmRuntimeWiring.getTypeRuntimeWiringForObject(type, interfaceObjectMappings, unionOjectMappings, graphqlTypeToDocumentMapping, registry));
            }
        }

        //Step 3: Add type runtime wiring for interface types

        if (interfaceObjectMappings != null) {
            Set<String> keySet = interfaceObjectMappings.keySet();
            for (String intf : keySet) {
                // Each interface gets a type resolver limited to the object types mapped to it.
                builder.type(WmRuntimeWiring.getTypeRuntimeWiringForInterface(intf, interfaceObjectMappings.get(intf)));
            }
        }

        //Step 4: Add type runtime wiring for union types

        if (unionOjectMappings != null) {
            Set<String> keySet = unionOjectMappings.keySet();
            for (String union : keySet) {
                // Unions use the interface wiring, so the same type resolver rules apply.
                builder.type(WmRuntimeWiring.getTypeRuntimeWiringForInterface(union, unionOjectMappings.get(union)));
            }
        }

        //Step 5: Add data loaders to registry

        addDataLoadersToRegistry(registry);

        // Must run after addDataLoadersToRegistry, because the check below reads the registry keys
        // it fills.
        DataLoaderDispatcherInstrumentation dispatcherInstrumentation = null;

        //Step 6: if data loaders are available, register dispatcher intrumentation for the same
        if (registry.getKeys() != null && !registry.getKeys().isEmpty()) {
            dispatcherInstrumentation = new DataLoaderDispatcherInstrumentation(registry);
        }

        //Build GraphQL executable schema using the runtime wiring and schema defined using IS GraphQL Schema builder
        RuntimeWiring runtimeWiring = builder.build();
        // Combines the shared parsed schema with this request's wiring.
        GraphQLSchema executableSchema = schemaGenerator.makeExecutableSchema(typeRegistry, runtimeWiring);

        //Create GraphQL object
        GraphQL.Builder gqlBuilder = GraphQL.newGraphQL(executableSchema);

        // Instrumentations are added in this order: complexity limit, depth limit, then data
        // loader dispatch.
        List<Instrumentation> chainedInstrumentations = new ArrayList<Instrumentation>();

        //If maximum query complexity is configured, add it to chained instrumentations
        if (maxQueryComplexity > 0) {
            chainedInstrumentations.add(new WmMaxQueryComplexityInstrumentation(maxQueryComplexity));
        }

        //If maximum query depth is configured, add it to chained instrumentations
        if (maxQueryDepth > 0) {
            chainedInstrumentations.add(new WmMaxQueryDepthInstrumentation(maxQueryDepth));
        }

        // If dispatcher instrumentation is available add it to chained instrumentations
        if (dispatcherInstrumentation != null) {
            chainedInstrumentations.add(dispatcherInstrumentation);
        }

        //Add chained instrumentations to GraphQL if there are any
        if (!chainedInstrumentations.isEmpty()) {
            // ChainedInstrumentation is set only when at least one instrumentation was added.
            // Otherwise the library default applies.
            gqlBuilder.instrumentation(new ChainedInstrumentation(chainedInstrumentations));
        }

        // The async strategy lets fetchers return futures from data loaders, which the engine
        // resolves later.
        gqlBuilder.queryExecutionStrategy(new AsyncExecutionStrategy());

        return gqlBuilder.build();
    }

	/**
	 * Creates dataloader for all data loaders configured and adds dataloader to the registry
	 * 
	 * @param registry
	 */
	private void addDataLoadersToRegistry(WmDataLoaderRegistry registry) {
		BatchLoader<IData, Object> batchLoader = null;
		DataLoader<IData, Object> dataLoader = null;
		DataLoaderOptions options = null;

		if (dataLoaders != null) {
			for (WmDataLoaderConfig loader : dataLoaders) {
				// Every configuration gets its own batch loader and data loader, registered under
				// the configuration's name.
				batchLoader = new WmBatchDataLoader(loader.getName(), loader.getLoaderService());
				options = new DataLoaderOptions();
				// Batching, caching and maximum batch size come directly from each loader
				// configuration.
				options.setBatchingEnabled(loader.isBatchingEnabled());
				options.setCachingEnabled(loader.isCachingEnabled());
				options.setMaxBatchSize(loader.getMaxBatchSize());
				dataLoader = new DataLoader<>(batchLoader, options);
				registry.register(loader.getName(), dataLoader, batchLoader);
			}
		}
	}

	/**
     * Actually converts the GraphQL query execution result into Map
     *
     * @param result
     * @return returns result as Map
     */
    public Map<String, Object> massageExecutionResult(ExecutionResult result) {
        // A null result gives an empty map. Otherwise "data" is always present, even when null.
        // "errors" is added only when there is at least one error.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        if (result != null) {
            resultMap.put("data", result.getData());
            String message = null;

            List<GraphQLError> errors = result.getErrors();
            List<WmGraphQLError> wmErrors = null;

            if (errors != null && !errors.isEmpty()) {
                wmErrors = new ArrayList<WmGraphQLError>();
                for (GraphQLError e : errors) {
                    // Each library error type is mapped to its Wm error class, with a message from
                    // the bundle.
                    if (e.getErrorType().equals(ErrorType.DataFetchingException)) {
                        String exceptionMsg = null;
                        // The message joins the exception message and its cause's message with a
                        // space. For example, "Timeout" and "Refused" become "Timeout Refused".
                        if (e instanceof ExceptionWhileDataFetching) {
                            Throwable exception = ((ExceptionWhileDataFetching) e).getException();
                            exceptionMsg = exception.getLocalizedMessage();
                            Throwable cause = exception.getCause();
                            if (cause != null) {
                                exceptionMsg += " ";
                                exceptionMsg += cause.getLocalizedMessage();
                            }
                        } else {
                            exceptionMsg = e.getMessage();
                        }
                        message = WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_DATA_FETCHING, exceptionMsg);
                        wmErrors.add(new WmExceptionWhileDataFetching(message, e));
                    } else if (e.getErrorType().equals(ErrorType.ExecutionAborted)) {
                        message = WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_EXECUTION_ABORTED, e.getMessage());
                        wmErrors.add(new WmAbortExecutionException(message, e));
                    } else if (e.getErrorType().equals(ErrorType.InvalidSyntax)) {
                        message = WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INVALID_SYNTAX, e.getMessage());
                        wmErrors.add(new WmInvalidSyntaxError(message, e));
                    } else if (e.getErrorType().equals(ErrorType.OperationNotSupported)) {
                        message = WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_OPERATION_NOT_SUPPORTED, e.getMessage());
                        wmErrors.add(new WmMissingRootTypeException(message, e));
                    } else if (e.getErrorType().equals(ErrorType.ValidationError)) {
                        message = WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_VALIDATION, e.getMessage());
                        wmErrors.add(new WmValidationError(message, e));
                    } else {
                        // Handle any other exception
                        message = WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_QUERY_EXECUTION, e.getMessage());
                        // Any other error type is wrapped as a generic WmGraphQLError built from
                        // the original error.
                        wmErrors.add(new WmGraphQLError(e));
                    }
                }
                resultMap.put("errors", wmErrors);
            }
        }
        return resultMap;
    }


	/**
	 * Can update max query complexity manually
	 * 
	 * @param maxQueryComplexity
	 */
	public void updateMaxQueryComplexity(int maxQueryComplexity) {
		// Takes effect on the next execute call, since instrumentations are built per request.
		this.maxQueryComplexity = maxQueryComplexity;
	}

	/**
	 * Can update max query depthlimit manually
	 * 
	 * @param maxQueryDepth
	 */
	public void updateMaxQueryDepth(int maxQueryDepth) {
		// Takes effect on the next execute call, since instrumentations are built per request.
		this.maxQueryDepth = maxQueryDepth;
	}

	 /**
     * Returns all other types defined in service schema definition. This method uses TypeDefinitionRegistry.
     *
     * @return Array of type definition IData documents
     */
    public IData[] getOtherTypes() {
        // Derived from the schema parsed in the constructor.
        return WmGraphQLServerUtil.getOtherTypes(typeRegistry);
    }

}
