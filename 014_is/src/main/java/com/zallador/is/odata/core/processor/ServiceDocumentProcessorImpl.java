package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;

import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotImplementedException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.info.GetServiceDocumentUriInfo;
import org.apache.olingo.odata2.api.processor.part.ServiceDocumentProcessor;

/**
 * A sample implementation Processor class for OData Service Document Operations. This class will provide dummy implementation
 * of OData specific functionalities, which will be used during service document operation processing call.
 *
 */

public class ServiceDocumentProcessorImpl extends ProcessorImpl implements ServiceDocumentProcessor {
    public ServiceDocumentProcessorImpl(ODataContext oDataContext) {
        super(oDataContext);
    }

    /**
     * This always throws ODataNotImplementedException after a debug log entry, so it never returns
     * a response and its arguments are ignored.
     */
    public ODataResponse readServiceDocument(GetServiceDocumentUriInfo uriInfo, String contentType)
            throws ODataException {
        ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);
        throw new ODataNotImplementedException();
    }
}
