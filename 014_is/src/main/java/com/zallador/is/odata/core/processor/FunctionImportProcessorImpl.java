/*
 * Rejects function import calls: each request is logged at debug level and answered with a
 * not-implemented exception.
 */
package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;

import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotImplementedException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.info.GetFunctionImportUriInfo;
import org.apache.olingo.odata2.api.processor.part.FunctionImportProcessor;

public class FunctionImportProcessorImpl extends ProcessorImpl implements FunctionImportProcessor {
	
	public FunctionImportProcessorImpl(ODataContext oDataContext) {
		super(oDataContext);
	}

	/**
	 * Always throws, so no function import handled here returns a result. The message logged is
	 * the one for an invalid or unsupported HTTP method.
	 */
	@Override
	public ODataResponse executeFunctionImport(
			final GetFunctionImportUriInfo uriInfo, final String contentType)
			throws ODataException {
		ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);
		throw new ODataNotImplementedException();
	}
	
}
