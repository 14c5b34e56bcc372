/*
 * Base for the processor implementations: the constructor turns the request's service-root path
 * into a service name, fetches that service node from the namespace and hands it and the context
 * to a shared ODataSystemQueries. retrieveData and readDataToUpdate convert URI key predicates
 * into a name-to-string map with extractKeys and getKeyValue, decide whether the filter text is
 * passed on, and run a RetrieveOperation. readDataForUpdate parses a single property from a
 * request body, and getCallbacks supplies navigation callbacks for entity serialization.
 */
package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.NSODataService;
import com.zallador.is.odata.core.WmDefaultODataServiceFactory;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.zallador.is.odata.queries.ODataSystemQueries;
import com.zallador.is.odata.runtime.operations.RetrieveOperation;
import com.zallador.is.odata.validator.ResultValidator;
import com.wm.app.b2b.server.ns.Namespace;

import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.ODataCallback;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmEntityType;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.api.edm.EdmProperty;
import org.apache.olingo.odata2.api.edm.EdmSimpleType;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderException;
import org.apache.olingo.odata2.api.ep.EntityProviderReadProperties;
import org.apache.olingo.odata2.api.exception.ODataBadRequestException;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataProcessor;
import org.apache.olingo.odata2.api.uri.KeyPredicate;
import org.apache.olingo.odata2.api.uri.NavigationSegment;
import org.apache.olingo.odata2.api.uri.expression.FilterExpression;

/**
 * This class is the base class for all the Processor Implementation class.
 *
 */
public class ProcessorImpl implements ODataProcessor {
    /**
     * Can be replaced through setContext, but systemQueries and odataService keep what was
     * resolved from the constructor's context.
     */
    protected ODataContext oDataContext;
    protected ODataSystemQueries systemQueries = new ODataSystemQueries();
    protected FilterHandler filterHandler = new FilterHandler();
    /**
     * Stays null when the lookup throws ODataException; retrieveData and readDataToUpdate
     * dereference it whenever a filter expression is present.
     */
    protected NSODataService odataService;

    public ProcessorImpl(ODataContext oDataContext) {
        this.oDataContext = oDataContext;
        setSystemQuerySwitches(oDataContext);
        systemQueries.setContext(oDataContext);
    }

    private void setSystemQuerySwitches(ODataContext oDataContext) {
        try {
            // The service root path identifies the service; a node that is not an NSODataService
            // makes the cast throw ClassCastException, which is not caught here.
            String path = oDataContext.getPathInfo().getServiceRoot().getPath();
            String serviceName = WmDefaultODataServiceFactory.getServiceName(path);
            odataService = (NSODataService) Namespace.current().getNode(serviceName);
            systemQueries.setODataService(odataService);
        } catch (ODataException e) {
            // Only ODataException is caught and logged, so construction still completes.
            ODataLogger.logError(ODataMsgBundle.ODATA_CONTEXT_ERROR, e);
        }
    }

    public ODataContext getContext() throws ODataException {
        // Reached after setContext(null); the constructor itself would already have failed on a
        // null context.
        if (oDataContext == null) {
            ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);
            throw new ODataException("OData Context is not initialized");
        } else {
            return oDataContext;
        }
    }

    /**
     * Every navigation property name maps to the same WmEntryCallBack; for example, properties
     * Orders and Customer give two entries sharing one callback. Returns null, not an empty map,
     * when the type has no navigation properties.
     */
    public Map<String, ODataCallback> getCallbacks(EdmEntityType entityType) throws ODataException {
        URI serviceRoot = getContext().getPathInfo().getServiceRoot();
        List<String> navigationPropertyNames = entityType.getNavigationPropertyNames();
        if (!navigationPropertyNames.isEmpty()) {
            WmEntryCallBack callback = new WmEntryCallBack(this, serviceRoot);
            Map<String, ODataCallback> callbacks = new HashMap<String, ODataCallback>();
            for (String name : navigationPropertyNames) {
                callbacks.put(name, callback);
            }
            return callbacks;
        }
        return null;
    }

    /**
     * Returns the primary key value
     *
     * @throws ODataException
     */
    protected Object getKeyValue(KeyPredicate key) throws ODataException {
        // Converts the URI literal to a typed value using the property's facets; for an Int32 key
        // with literal 5 the result is the Integer 5.
        EdmProperty property = key.getProperty();
        EdmSimpleType type = (EdmSimpleType) property.getType();
        return type
                .valueOfString(key.getLiteral(), EdmLiteralKind.DEFAULT, property.getFacets(), type.getDefaultType());
    }

    public void setContext(ODataContext oDataContext) {
        this.oDataContext = oDataContext;
    }

    public NSODataService getOdataService() {
        return odataService;
    }

    protected List<Map<String, Object>> retrieveData(EdmEntitySet targetEntitySet, List<KeyPredicate> keys,
            EdmEntitySet startEntitySet, List<NavigationSegment> navigationprops, FilterExpression filterExp,
            boolean isExternalEntity) throws ODataException {
        // A null target is rejected before any key is parsed.
        if (targetEntitySet == null) {
            throw new ODataException("EntitySet is empty");
        }
        Map<String, String> primaryKeys = extractKeys(keys);
        String userfilter = null;
        List<Map<String, Object>> entityList;

        if (filterExp != null) {
            // The raw filter text is forwarded only for external entities or when the schema uses
            // a custom filter service; otherwise userfilter stays null.
            if (isExternalEntity || getOdataService().getODataSchema().isUseCustomFilterService()) {
                userfilter = filterExp.getExpressionString();
            }
        }
        if (navigationprops.size() > 0) {
            Map<String, String> navigationKeys = null;
            // Each pass replaces navigationKeys, so only the last segment's keys reach the
            // operation; for segments Orders(1) and Items(7), only Items' key is kept.
            for (NavigationSegment ns : navigationprops) {
                navigationKeys = extractKeys(ns.getKeyPredicates());
            }
            ODataLogger.logInfo(ODataMsgBundle.ODATA_NAVIGATIONS_DETAILS,
                    new Object[] { startEntitySet.getName(), targetEntitySet.getName() });
            // In this branch navigation keys come before primary keys, and the external-entity
            // flag is not set.
            entityList = new RetrieveOperation(getContext(), targetEntitySet, navigationKeys, primaryKeys,
                    startEntitySet, userfilter).execute().getData();
        } else {
            // Without navigation, the primary keys take the third position and the navigation keys
            // and start set are null.
            RetrieveOperation retrieveOperation = new RetrieveOperation(getContext(), targetEntitySet, primaryKeys,
                    null, null, userfilter);
            retrieveOperation.setExternalEntity(isExternalEntity);
            entityList = retrieveOperation.execute().getData();
        }
        return entityList;
    }

    /**
     * Extracts the key elements present in the request URI and adds the key, value pair to the map.
     *
     * @param keys
     *            KeyPredicate list
     * @return Map key value map
     * @throws EdmException
     *
     */
    protected Map<String, String> extractKeys(List<KeyPredicate> keys) throws EdmException, ODataException {
        // Keeps predicate order; for (OrderID=10,Item='A') the map is {OrderID=10, Item=A}, with
        // later duplicates overwriting earlier ones.
        Map<String, String> primaryKeys = new LinkedHashMap<String, String>();
        for (KeyPredicate key : keys) {
            primaryKeys.put(key.getProperty().getName(), String.valueOf(getKeyValue(key)));
        }
        return primaryKeys;
    }

    public Map<String, Object> readDataToUpdate(EdmEntitySet targetEntitySet, List<KeyPredicate> keys,
            FilterExpression filterExpression) throws EdmException, ODataException {
        String userfilter = null;
        List<Map<String, Object>> entityList = null;

        Map<String, String> primaryKeys = extractKeys(keys);
        if (filterExpression != null) {
            // Unlike retrieveData, only the custom filter service setting decides whether the
            // filter text is forwarded.
            if (getOdataService().getODataSchema().isUseCustomFilterService()) {
                userfilter = filterExpression.getExpressionString();
            }
        }
        entityList = new RetrieveOperation(getContext(), targetEntitySet, primaryKeys, null, null, userfilter, false)
                .execute().getData();
        // Checked before indexing, and the filter is applied to the list after this check; only
        // the first entry is returned.
        ResultValidator.checkInvalidResult(targetEntitySet, entityList);
        systemQueries.applyFilter(filterExpression, targetEntitySet, entityList);
        return entityList.get(0);
    }

    /**
     * Method for reading the input data, prior to do the update/insert operation.
     *
     * @param propertyPath
     * @param content
     * @param requestContentType
     * @param merge
     * @return
     * @throws ODataBadRequestException
     */
    public Map<String, Object> readDataForUpdate(List<EdmProperty> propertyPath, InputStream content,
            String requestContentType, boolean merge) throws ODataBadRequestException {
        // The last property in the path is the one read; an empty path throws
        // IndexOutOfBoundsException.
        EdmProperty property = propertyPath.get(propertyPath.size() - 1);
        EntityProviderReadProperties properties = EntityProviderReadProperties.init().mergeSemantic(merge).build();
        Map<String, Object> newData;
        try {
            newData = EntityProvider.readProperty(requestContentType, property, content, properties);
        } catch (EntityProviderException e) {
            // Any parsing failure of the body is reported to the client as a bad request.
            throw new ODataBadRequestException(ODataBadRequestException.BODY, e);
        }
        return newData;
    }
}
