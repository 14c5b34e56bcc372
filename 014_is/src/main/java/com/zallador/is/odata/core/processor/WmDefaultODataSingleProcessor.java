/*
 * Passes the OData v2 processor calls made by Olingo to per-operation implementations from an
 * ODataProcessorImpls built from the request's ODataContext, and returns their responses
 * unchanged. readEntitySet and readEntity first log the request's query options through
 * ODataLogger, using getSelectStr and getExpandStr to flatten $select and $expand into readable
 * strings. The service document and metadata are not delegated: both use the superclass defaults,
 * and metadata responses are rebuilt with a DataServiceVersion header.
 */
package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolState;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.olingo.odata2.api.batch.BatchHandler;
import org.apache.olingo.odata2.api.batch.BatchResponsePart;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataProcessor;
import org.apache.olingo.odata2.api.processor.ODataRequest;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.processor.ODataSingleProcessor;
import org.apache.olingo.odata2.api.uri.NavigationPropertySegment;
import org.apache.olingo.odata2.api.uri.SelectItem;
import org.apache.olingo.odata2.api.uri.info.DeleteUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetComplexPropertyUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntityCountUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntityLinkCountUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntityLinkUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetCountUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetLinksCountUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetLinksUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntityUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetFunctionImportUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetMediaResourceUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetMetadataUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetServiceDocumentUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetSimplePropertyUriInfo;
import org.apache.olingo.odata2.api.uri.info.PostUriInfo;
import org.apache.olingo.odata2.api.uri.info.PutMergePatchUriInfo;

/**
 * This class is simply delegating the ODataSingleProcessor calls to the proper component.
 * 
 *
 */
public class WmDefaultODataSingleProcessor extends ODataSingleProcessor {

	/**
	 * Created once per processor instance from the context given to the constructor, so every
	 * delegated call on this instance goes through the same factory.
	 */
	private ODataProcessorImpls proccesorfac;

	public WmDefaultODataSingleProcessor(ODataContext ctx) {
		proccesorfac = new ODataProcessorImpls(ctx);
	}

	@Override
	public ODataResponse readEntitySet(GetEntitySetUriInfo uriInfo,
			String contentType) throws ODataException {
		// The protocol info of the current invocation is cast to ProtocolState to read the full
		// request URL for the log, so this read needs that state to be present and of that type.
		ProtocolState protocolState = (ProtocolState) InvokeState
				.getCurrentState().getProtocolInfoIf();
		// The array is positional for QUERY_OPTIONS_LOG: URL, $orderby, $top, $skip, $inlinecount,
		// $select, $filter, $format, $expand. Absent options appear as null; for example, a
		// request with only $top=5 logs the URL, 5 and nulls elsewhere.
		ODataLogger.logInfo(
				ODataMsgBundle.QUERY_OPTIONS_LOG,
				new Object[] {
						protocolState.getHttpRequestUrl(),
						uriInfo.getOrderBy() == null ? null : uriInfo
								.getOrderBy().getExpressionString(),
						uriInfo.getTop(),
						uriInfo.getSkip(),
						uriInfo.getInlineCount(),
						getSelectStr(uriInfo.getSelect()),
						uriInfo.getFilter() == null ? null : uriInfo
								.getFilter().getExpressionString(),
						uriInfo.getFormat(),
						getExpandStr(uriInfo.getExpand()) });

		// Delegation happens only after logging, so an EdmException raised while building the
		// select or expand strings aborts the read before the entity-set implementation runs.
		return proccesorfac.getEntitySetPrcImpl().readEntitySet(uriInfo,
				contentType);
	}

	@Override
	public ODataResponse readEntity(GetEntityUriInfo uriInfo, String contentType)
			throws ODataException {
		// The same message is reused for a single entity. The URL and the four collection-only
		// options are passed as null so the remaining slots keep the positions used by
		// readEntitySet.
		ODataLogger.logInfo(ODataMsgBundle.QUERY_OPTIONS_LOG,
				new Object[] {
						null,
						null,
						null,
						null,
						null,
						getSelectStr(uriInfo.getSelect()),
						uriInfo.getFilter() == null ? null : uriInfo
								.getFilter().getExpressionString(),
						uriInfo.getFormat(),
						getExpandStr(uriInfo.getExpand()) });
		return proccesorfac.getEntityPrcImpl()
				.readEntity(uriInfo, contentType);
	}

	@Override
	public ODataResponse createEntity(PostUriInfo uriInfo, InputStream content,
			String requestContentType, String contentType)
			throws ODataException {
		// A POST targets a collection, so creation goes to the entity-set implementation rather
		// than the single-entity one.
		return proccesorfac.getEntitySetPrcImpl().createEntity(uriInfo,
				content, requestContentType, contentType);
	}

	@Override
	public ODataResponse updateEntity(PutMergePatchUriInfo uriInfo,
			InputStream content, String requestContentType, boolean merge,
			String contentType) throws ODataException {
		// The merge flag is passed through untouched, leaving the implementation to tell a full
		// PUT replacement from a MERGE or PATCH.
		return proccesorfac.getEntityPrcImpl().updateEntity(uriInfo, content,
				requestContentType, merge, contentType);
	}

	@Override
	public ODataResponse deleteEntity(DeleteUriInfo uriInfo, String contentType)
			throws ODataException {
		return proccesorfac.getEntityPrcImpl().deleteEntity(uriInfo,
				contentType);
	}

	@Override
	public ODataResponse executeBatch(BatchHandler handler, String contentType,
			InputStream content) throws ODataException {
		// The whole batch goes to the batch implementation, and executeChangeSet below is served
		// by the same kind of implementation.
		return proccesorfac.getBatchPrcImpl().executeBatch(handler,
				contentType, content);
	}

	@Override
	public BatchResponsePart executeChangeSet(BatchHandler handler,
			List<ODataRequest> requests) throws ODataException {
		return proccesorfac.getBatchPrcImpl().executeChangeSet(handler,
				requests);
	}

	@Override
	public ODataResponse executeFunctionImport(
			GetFunctionImportUriInfo uriInfo, String contentType)
			throws ODataException {
		return proccesorfac.getFunctionImportPrcImpl().executeFunctionImport(
				uriInfo, contentType);
	}

	@Override
	public ODataResponse executeFunctionImportValue(
			GetFunctionImportUriInfo uriInfo, String contentType)
			throws ODataException {
		// Function imports requested with $value have their own implementation, separate from the
		// one used by executeFunctionImport.
		return proccesorfac.getFunctionImportValuePrcImpl()
				.executeFunctionImportValue(uriInfo, contentType);
	}

	@Override
	public ODataResponse readEntitySimplePropertyValue(
			GetSimplePropertyUriInfo uriInfo, String contentType)
			throws ODataException {
		// Raw $value access to a simple property uses a different implementation from
		// readEntitySimpleProperty, which serves the formatted property.
		return proccesorfac.getEntitySimplePropertyValuePrcImpl()
				.readEntitySimplePropertyValue(uriInfo, contentType);
	}

	@Override
	public ODataResponse updateEntitySimplePropertyValue(
			PutMergePatchUriInfo uriInfo, InputStream content,
			String requestContentType, String contentType)
			throws ODataException {
		return proccesorfac.getEntitySimplePropertyValuePrcImpl()
				.updateEntitySimplePropertyValue(uriInfo, content,
						requestContentType, contentType);
	}

	@Override
	public ODataResponse deleteEntitySimplePropertyValue(DeleteUriInfo uriInfo,
			String contentType) throws ODataException {
		return proccesorfac.getEntitySimplePropertyValuePrcImpl()
				.deleteEntitySimplePropertyValue(uriInfo, contentType);
	}

	@Override
	public ODataResponse readEntitySimpleProperty(
			GetSimplePropertyUriInfo uriInfo, String contentType)
			throws ODataException {
		return proccesorfac.getEntitySimplePropertyPrcImpl()
				.readEntitySimpleProperty(uriInfo, contentType);
	}

	@Override
	public ODataResponse updateEntitySimpleProperty(
			PutMergePatchUriInfo uriInfo, InputStream content,
			String requestContentType, String contentType)
			throws ODataException {
		return proccesorfac.getEntitySimplePropertyPrcImpl()
				.updateEntitySimpleProperty(uriInfo, content,
						requestContentType, contentType);
	}

	@Override
	public ODataResponse readEntityMedia(GetMediaResourceUriInfo uriInfo,
			String contentType) throws ODataException {
		return proccesorfac.getEntityMediaPrcImpl().readEntityMedia(uriInfo,
				contentType);
	}

	@Override
	public ODataResponse updateEntityMedia(PutMergePatchUriInfo uriInfo,
			InputStream content, String requestContentType, String contentType)
			throws ODataException {
		return proccesorfac.getEntityMediaPrcImpl().updateEntityMedia(uriInfo,
				content, requestContentType, contentType);
	}

	@Override
	public ODataResponse deleteEntityMedia(DeleteUriInfo uriInfo,
			String contentType) throws ODataException {
		return proccesorfac.getEntityMediaPrcImpl().deleteEntityMedia(uriInfo,
				contentType);
	}

	@Override
	public ODataResponse readEntityLinks(GetEntitySetLinksUriInfo uriInfo,
			String contentType) throws ODataException {
		// Collection link calls (read and count) use the links implementation, while single-link
		// calls below use getEntityLinkPrcImpl.
		return proccesorfac.getEntityLinksPrcImpl().readEntityLinks(uriInfo,
				contentType);
	}

	@Override
	public ODataResponse countEntityLinks(
			GetEntitySetLinksCountUriInfo uriInfo, String contentType)
			throws ODataException {
		return proccesorfac.getEntityLinksPrcImpl().countEntityLinks(uriInfo,
				contentType);
	}

	@Override
	public ODataResponse createEntityLink(PostUriInfo uriInfo,
			InputStream content, String requestContentType, String contentType)
			throws ODataException {
		return proccesorfac.getEntityLinksPrcImpl().createEntityLink(uriInfo,
				content, requestContentType, contentType);
	}

	@Override
	public ODataResponse readEntityLink(GetEntityLinkUriInfo uriInfo,
			String contentType) throws ODataException {
		return proccesorfac.getEntityLinkPrcImpl().readEntityLink(uriInfo,
				contentType);
	}

	@Override
	public ODataResponse existsEntityLink(GetEntityLinkCountUriInfo uriInfo,
			String contentType) throws ODataException {
		return proccesorfac.getEntityLinkPrcImpl().existsEntityLink(uriInfo,
				contentType);
	}

	@Override
	public ODataResponse updateEntityLink(PutMergePatchUriInfo uriInfo,
			InputStream content, String requestContentType, String contentType)
			throws ODataException {
		return proccesorfac.getEntityLinkPrcImpl().updateEntityLink(uriInfo,
				content, requestContentType, contentType);
	}

	@Override
	public ODataResponse deleteEntityLink(DeleteUriInfo uriInfo,
			String contentType) throws ODataException {
		return proccesorfac.getEntityLinkPrcImpl().deleteEntityLink(uriInfo,
				contentType);
	}

	@Override
	public ODataResponse readEntityComplexProperty(
			GetComplexPropertyUriInfo uriInfo, String contentType)
			throws ODataException {

		return proccesorfac.getEntityComplexPropertyPrcImpl()
				.readEntityComplexProperty(uriInfo, contentType);
	}

	@Override
	public ODataResponse updateEntityComplexProperty(
			PutMergePatchUriInfo uriInfo, InputStream content,
			String requestContentType, boolean merge, String contentType)
			throws ODataException {
		return proccesorfac.getEntityComplexPropertyPrcImpl()
				.updateEntityComplexProperty(uriInfo, content,
						requestContentType, merge, contentType);
	}

	@Override
	public ODataResponse countEntitySet(GetEntitySetCountUriInfo uriInfo,
			String contentType) throws ODataException {
		// Counting reuses the entity-set implementation that serves readEntitySet.
		return proccesorfac.getEntitySetPrcImpl().countEntitySet(uriInfo,
				contentType);
	}

	@Override
	public ODataResponse existsEntity(GetEntityCountUriInfo uriInfo,
			String contentType) throws ODataException {
		// An existence check reuses the single-entity implementation that serves readEntity.
		return proccesorfac.getEntityPrcImpl().existsEntity(uriInfo,
				contentType);
	}
	
	@Override
	public ODataResponse readServiceDocument(GetServiceDocumentUriInfo uriInfo,
			String contentType) throws ODataException {
		// Uses Olingo's default service document rather than a component from the factory.
		return super.readServiceDocument(uriInfo,
				contentType);
	}
	
	@Override
	public ODataResponse readMetadata(GetMetadataUriInfo uriInfo,
			String contentType) throws ODataException {
		
		// The default metadata document is built first and then copied into a new response
		// builder, so its status, body and headers are kept.
		ODataResponse response = super.readMetadata(uriInfo, contentType);
		
		// Adds the version header to the default metadata response before it is returned.
		return ODataResponse.fromResponse(response)
				.header("DataServiceVersion", "2.0")
				.build();
	}

	@Override
	public List<String> getCustomContentTypes(
			Class<? extends ODataProcessor> processorFeature)
			throws ODataException {
		// Olingo asks for extra content types one processor feature at a time, and this class
		// passes each question on unchanged.
		return proccesorfac.getCustomPrcImpl().getCustomContentTypes(
				processorFeature);
	}

	/**
	 * Builds the $select text for the log. Items without a property, such as a wildcard, are
	 * skipped. If nothing is appended, it returns null rather than an empty string, so the log
	 * slot looks like any other absent option.
	 */
	static String getSelectStr(List<SelectItem> selectList)
			throws EdmException {
		StringBuilder sb = new StringBuilder();

		for (SelectItem si : selectList) {
			if (si.getProperty() == null)
				continue;

			if (sb.length() > 0) {
				sb.append(',');
			}
			// Only the first navigation segment is written. For example, segments [Orders, Items]
			// with property Price give "Orders/Price", and selecting Name as well gives
			// "Name,Orders/Price".
			if (si.getNavigationPropertySegments().size() > 0) {
				sb.append(si.getNavigationPropertySegments().get(0)
						.getNavigationProperty().getName());
				sb.append('/');
			}
			sb.append(si.getProperty().getName());
		}

		if (sb.length() > 0) {
			return sb.toString();
		}

		return null;
	}

	/**
	 * Builds the $expand text for the log. A null list gives null, while an empty list gives an
	 * empty string.
	 */
	private String getExpandStr(
			List<ArrayList<NavigationPropertySegment>> expandList)
			throws EdmException {
		if (expandList == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();

		// Each inner list is one expand path. Paths are joined with ',' and segments within a path
		// with '/'. For example, [[Orders], [Customer, Address]] gives "Orders,Customer/Address".
		for (List<NavigationPropertySegment> propSegList : expandList) {

			// The first segment is read unconditionally, so each expand path is expected to hold
			// at least one segment.
			String str = propSegList.get(0).getNavigationProperty().getName();

			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(str);
			for (int i = 1; i < propSegList.size(); i++) {
				sb.append('/');
				sb.append(propSegList.get(i).getNavigationProperty().getName());
			}
		}

		return sb.toString();
	}

}
