/*
 * Refuses $metadata requests: each call is logged at debug level and ends in a not-implemented
 * exception, so this processor never returns a metadata document.
 */
package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;

import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotImplementedException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.info.GetMetadataUriInfo;
import org.apache.olingo.odata2.api.processor.part.MetadataProcessor;

public class MetadataProcessorImpl extends ProcessorImpl implements MetadataProcessor {
	
	public MetadataProcessorImpl(ODataContext oDataContext) {
		super(oDataContext);
	}
	
	/**
	 * The logged message is the one for an invalid or unsupported HTTP method.
	 */
	@Override
	public ODataResponse readMetadata(final GetMetadataUriInfo uriInfo, final String contentType) throws ODataException {
		ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);
		throw new ODataNotImplementedException();
	}
		
}
