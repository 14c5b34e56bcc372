/*
 * Rejects raw-value function import calls by logging them at debug level and throwing a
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
import org.apache.olingo.odata2.api.processor.part.FunctionImportValueProcessor;

public class FunctionImportValueProcessorImpl extends ProcessorImpl implements FunctionImportValueProcessor {

	public FunctionImportValueProcessorImpl(ODataContext oDataContext) {
		super(oDataContext);
	}
	
	/**
	 * No call returns normally; each one ends in ODataNotImplementedException, which is passed on
	 * to the caller after a debug log of the unsupported-method message.
	 */
	@Override
	public ODataResponse executeFunctionImportValue(final GetFunctionImportUriInfo uriInfo,
			final String contentType) throws ODataException {
		ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);
		throw new ODataNotImplementedException();
	}

	
}
