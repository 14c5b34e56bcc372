/*
 * Serves entity-set requests: reading a feed, counting it, and creating an entity from a POST
 * body. Each read builds a RetrieveOperation from the URI, runs it, and passes the rows it returns
 * (maps of property name to value) to the Olingo EntityProvider to write the response. The choice
 * of code path depends on whether the schema marks the entity type as external. For internal types
 * the inherited systemQueries works the URI's query options over the retrieved rows. For external
 * types the writer gets only select, expand and inline count settings. The schema, the context and
 * systemQueries all come from ProcessorImpl.
 */
package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.zallador.is.odata.runtime.operations.CreateOperation;
import com.zallador.is.odata.runtime.operations.CrudServiceResult;
import com.zallador.is.odata.runtime.operations.RetrieveOperation;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.commons.InlineCount;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmEntityType;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderException;
import org.apache.olingo.odata2.api.ep.EntityProviderReadProperties;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;
import org.apache.olingo.odata2.api.ep.entry.ODataEntry;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotImplementedException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.NavigationSegment;
import org.apache.olingo.odata2.api.uri.UriParser;
import org.apache.olingo.odata2.api.uri.expression.FilterExpression;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetCountUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetUriInfo;
import org.apache.olingo.odata2.api.uri.info.PostUriInfo;
import org.apache.olingo.odata2.api.processor.part.EntitySetProcessor;

public class EntitySetProcessorImpl extends ProcessorImpl implements EntitySetProcessor {

	/**
	 * Media type of the $count response body.
	 */
	private static final String TEXT_PLAIN = "text/plain";

	public EntitySetProcessorImpl(ODataContext oDataContext) {
		super(oDataContext);
	}

	/**
	 * Returns the feed for a GET on an entity set or on a navigation path ending in one.
	 */
	@Override
	public ODataResponse readEntitySet(final GetEntitySetUriInfo uriInfo,
			final String contentType) throws ODataException {

		List<Map<String, Object>> entityList = null;
		String userfilter = null;
		String inlineCountValue = null;
		WmEntityType wmEntityType = null;

		FilterExpression filterExp = uriInfo.getFilter();
		// userfilter holds the raw $filter text only when a filter is present and the schema uses
		// a custom filter service; otherwise it is null. The non-navigation branch still passes
		// the filter through setQueryOptions whatever this value is.
		userfilter = (filterExp != null && getOdataService().getODataSchema()
				.isUseCustomFilterService()) ? filterExp.getExpressionString()
				: null;

		EdmEntitySet entitySet;
		// Navigation path: the entity type is taken from the target set, keys come from the start
		// entity, and no query options are set, so the inline count is the size of the result.
		if (uriInfo.getNavigationSegments().size() > 0) {
			EdmEntitySet startEntitySet = uriInfo.getStartEntitySet();
			wmEntityType = odataService.getODataSchema().getEntityType(
					uriInfo.getTargetEntitySet().getEntityType().getName());

			Map<String, String> primaryKey = extractKeys(uriInfo.getKeyPredicates());
			entitySet = uriInfo.getTargetEntitySet();

			ODataLogger.logInfo(ODataMsgBundle.ODATA_NAVIGATIONS_DETAILS,
					new Object[] { startEntitySet.getName(), entitySet.getName() });

			RetrieveOperation retrieveOperation = new RetrieveOperation(
					getContext(), entitySet, null, primaryKey, startEntitySet,
					userfilter);
			CrudServiceResult crudServiceResult = retrieveOperation.execute();

			entityList = crudServiceResult.getData();
			inlineCountValue = String.valueOf(entityList.size());
		} else {
			entitySet = uriInfo.getStartEntitySet();
			wmEntityType = odataService.getODataSchema().getEntityType(
					entitySet.getEntityType().getName());

			RetrieveOperation retrieveOperation = new RetrieveOperation(
					getContext(), entitySet, null, null, null, userfilter);
			retrieveOperation.setExternalEntity(wmEntityType.isExternal());
			// Copies $filter, $orderby, $top, $skip and $inlinecount onto the operation as
			// strings. The inline count on this branch is therefore read from the result, not
			// counted from the rows.
			setQueryOptions(retrieveOperation, uriInfo, entitySet);
			CrudServiceResult crudServiceResult = retrieveOperation.execute();

			entityList = crudServiceResult.getData();
			inlineCountValue = crudServiceResult.getInlineCountValue();
		}

		// Both branches below add their settings to this one builder, and build() runs only once,
		// when the feed is written.
		EntityProviderWriteProperties.ODataEntityProviderPropertiesBuilder properties = EntityProviderWriteProperties
				.serviceRoot(getContext().getPathInfo().getServiceRoot());

		// Internal types: systemQueries gets the URI, the rows, navigation callbacks and the
		// builder, and the list it returns replaces the retrieved rows.
		if (!(wmEntityType.isExternal())) {
			entityList = systemQueries.applySystemQueries(uriInfo, entitySet,
					entityList, getCallbacks(entitySet.getEntityType()),
					properties);
		} else {
			// External types: the rows are written as returned, and only the writer's settings are
			// changed.
			if (uriInfo.getSelect().size() > 0) {
				properties.serviceRoot(oDataContext.getPathInfo().getServiceRoot())
				.expandSelectTree(UriParser.createExpandSelectTree(
						uriInfo.getSelect(), uriInfo.getExpand()));
			}
			if (uriInfo.getExpand().size() > 0) {
				// Without navigation the target set is the start set, so the callbacks follow the
				// requested type.
				EdmEntityType entityType = uriInfo.getTargetEntitySet().getEntityType();
				properties.expandSelectTree(UriParser.createExpandSelectTree(
						uriInfo.getSelect(), uriInfo.getExpand())).callbacks(
								getCallbacks(entityType));
			}
			if (uriInfo.getInlineCount() != null
					&& uriInfo.getInlineCount().compareTo(InlineCount.ALLPAGES) == 0) {
				// Integer.valueOf throws NumberFormatException if the result has no numeric inline
				// count, for example when it is null.
				Integer count = Integer.valueOf(inlineCountValue);

				ODataLogger.logDebug(ODataMsgBundle.ODATA_INLINE_COUNT, new Object[] { count });

				properties.serviceRoot(oDataContext.getPathInfo().getServiceRoot())
				.inlineCount(count).inlineCountType(InlineCount.ALLPAGES);
			}
		}
		// Example: 3 rows with an inline count of 10 give a feed of 3 entries that announces 10 in
		// all.
		return EntityProvider.writeFeed(contentType, entitySet, entityList,
				properties.build());
	}


	/**
	 * Answers $count as plain text. Internal types get the size of the locally filtered row list;
	 * external types get the count string the service returned.
	 */
	@Override
	public ODataResponse countEntitySet(final GetEntitySetCountUriInfo uriInfo,
			final String contentType) throws ODataException {

		WmEntityType wmEntityType = null;
		String userfilter = null;
		String countValue = null;

		FilterExpression filterExp = uriInfo.getFilter();
		userfilter = (filterExp != null && getOdataService().getODataSchema()
				.isUseCustomFilterService()) ? filterExp.getExpressionString()
				: null;

		EdmEntitySet entitySet;
		List<Map<String, Object>> entityList = null;

		// Navigation path: rows of the target set are fetched by the start entity's keys; no query
		// options are set and countValue stays null.
		if (uriInfo.getNavigationSegments().size() > 0) {
			entitySet = uriInfo.getTargetEntitySet();

			wmEntityType = odataService.getODataSchema().getEntityType(
					entitySet.getEntityType().getName());
			Map<String, String> primaryKey;

			EdmEntitySet startEntitySet = uriInfo.getStartEntitySet();
			primaryKey = extractKeys(uriInfo.getKeyPredicates());
			RetrieveOperation retrieveOperation = new RetrieveOperation(
					getContext(), entitySet, null, primaryKey, startEntitySet,
					userfilter);

			CrudServiceResult crudServiceResult = retrieveOperation.execute();

			entityList = crudServiceResult.getData();
		} else {
			entitySet = uriInfo.getStartEntitySet();
			wmEntityType = odataService.getODataSchema().getEntityType(
					entitySet.getEntityType().getName());
			RetrieveOperation retrieveOperation = new RetrieveOperation(
					getContext(), entitySet, null, null, null, userfilter);

			retrieveOperation.setExternalEntity(wmEntityType.isExternal());
			// The count overload asks for a count and passes filter, top and skip.
			setQueryOptions(retrieveOperation, uriInfo, entitySet);
			CrudServiceResult crudServiceResult = retrieveOperation.execute();

			entityList = crudServiceResult.getData();
			countValue = crudServiceResult.getCountValue();
		}

		final byte[] cnt;
		if (!wmEntityType.isExternal()) {
			// applyFilter gets the list and returns nothing, so the count taken next is the list's
			// size after that call.
			systemQueries.applyFilter(uriInfo.getFilter(), entitySet,
					entityList);

			int count = entityList.size();

			try {
				// UTF-8 is a charset every JVM must support, so this catch exists only for the
				// checked exception.
				cnt = Integer.toString(count).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				ODataLogger.logError(ODataMsgBundle.ODATA_ENCODING_ERROR, e);
				throw new ODataException("Encoding error", e);
			}
		} else {
			// External types: a null count is rejected, and text that Integer.decode cannot parse
			// throws NumberFormatException. A count that passes is sent exactly as the service
			// returned it.
			if (countValue == null || Integer.decode(countValue) == null)
				throw new ODataException(
						"External services did not return value for $count");
			try {
				cnt = countValue.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				ODataLogger.logError(ODataMsgBundle.ODATA_ENCODING_ERROR, e);
				throw new ODataException("Encoding error", e);
			}
		}

		return EntityProvider.writeBinary(TEXT_PLAIN, cnt);
	}

	/**
	 * Creates the posted entity and writes its properties back as an entry. With navigation
	 * segments, create runs once for each segment against that segment's entity set; the last map
	 * returned is written under the target set.
	 */
	@Override
	public ODataResponse createEntity(final PostUriInfo uriInfo,
			final InputStream content, final String requestContentType,
			final String contentType) throws ODataException {

		Map<String, Object> data;

		EdmEntitySet entitySet = null;

		if (uriInfo.getNavigationSegments().size() > 0) {
			List<NavigationSegment> navigationprops = uriInfo.getNavigationSegments();
			data = null;
			for (NavigationSegment ns : navigationprops) {
				entitySet = ns.getEntitySet();
				data = create(uriInfo, content, requestContentType, entitySet);

			}
			return EntityProvider
					.writeEntry(
							contentType,
							uriInfo.getTargetEntitySet(),
							data,
							EntityProviderWriteProperties
							.serviceRoot(
									getContext().getPathInfo()
									.getServiceRoot()).build());

		} else {
			entitySet = uriInfo.getStartEntitySet();
			data = create(uriInfo, content, requestContentType, entitySet);
			return EntityProvider
					.writeEntry(
							contentType,
							uriInfo.getStartEntitySet(),
							data,
							EntityProviderWriteProperties
							.serviceRoot(
									getContext().getPathInfo()
									.getServiceRoot()).build());
		}
	}

	/**
	 * Parses the body as an entry of the given set, hands its properties to a CreateOperation and
	 * returns that same map for the response. A null set or a start type with a media stream is
	 * rejected before any content is read.
	 */
	private Map<String, Object> create(final PostUriInfo uriInfo,
			final InputStream content, final String requestContentType,
			EdmEntitySet entitySet) throws ODataException, EdmException,
			ODataNotImplementedException, EntityProviderException {
		Map<String, Object> data;
		if (entitySet == null) {
			throw new ODataException("EntitySet is empty");
		}

		if (uriInfo.getStartEntitySet().getEntityType().hasStream()) {
			throw new ODataNotImplementedException();
		}

		final EntityProviderReadProperties properties = EntityProviderReadProperties
				.init().mergeSemantic(false).build();

		final ODataEntry entry = EntityProvider.readEntry(requestContentType,
				entitySet, content, properties);

		data = entry.getProperties();

		new CreateOperation(getContext(), entitySet, data).execute();
		return data;
	}

	/**
	 * Turns the feed's query options into strings for the retrieve call; an option that is absent
	 * is passed as null. Example: $top=10&$skip=20 becomes "10" and "20".
	 */
	private void setQueryOptions(final RetrieveOperation retrieveOperation,
			final GetEntitySetUriInfo uriInfo, EdmEntitySet entitySet)
					throws EdmException {
		String filterOption = uriInfo.getFilter() != null ? uriInfo.getFilter()
				.getExpressionString() : null;
				String orderByOption = uriInfo.getOrderBy() != null ? uriInfo
						.getOrderBy().getExpressionString() : null;
						// only ALLPAGES is passed on, anything else is sent as null
						String inlineCountOption = uriInfo.getInlineCount() != null
								&& uriInfo.getInlineCount() == InlineCount.ALLPAGES ? uriInfo
										.getInlineCount().toString() : null;
										String topOption = uriInfo.getTop() != null ? uriInfo.getTop().toString()
												: null;
												String skipOption = uriInfo.getSkip() != null ? uriInfo.getSkip()
														.toString() : null;

														retrieveOperation.setFilter(filterOption);
														retrieveOperation.setOrderBy(orderByOption);
														retrieveOperation.setInlineCount(inlineCountOption);
														retrieveOperation.setTop(topOption);
														retrieveOperation.setSkip(skipOption);
	}

	/**
	 * Count variant: it always sets the count flag to "true" and passes filter, top and skip.
	 * Order by and inline count are not passed.
	 */
	private void setQueryOptions(final RetrieveOperation retrieveOperation,
			final GetEntitySetCountUriInfo uriInfo, EdmEntitySet entitySet)
					throws EdmException {
		String filterOption = uriInfo.getFilter() != null ? uriInfo.getFilter()
				.getExpressionString() : null;
				String topOption = uriInfo.getTop() != null ? uriInfo.getTop().toString()
						: null;
						String skipOption = uriInfo.getSkip() != null ? uriInfo.getSkip()
								.toString() : null;

								retrieveOperation.setCount(Boolean.TRUE.toString());
								retrieveOperation.setFilter(filterOption);
								retrieveOperation.setTop(topOption);
								retrieveOperation.setSkip(skipOption);
	}

}
