/*
 * Rejects OData batch requests: both the whole-batch entry point and the change-set entry point
 * write one info-level log entry with the unsupported-method message and then throw
 * ODataNotImplementedException, so no part of the batch content is read or executed.
 */
package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;

import java.io.InputStream;
import java.util.List;

import org.apache.olingo.odata2.api.batch.BatchHandler;
import org.apache.olingo.odata2.api.batch.BatchResponsePart;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotImplementedException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataRequest;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.processor.part.BatchProcessor;

/**
 * The Class BatchProcessorImpl is not implemented; batch requests are rejected.
 */
public class BatchProcessorImpl extends ProcessorImpl implements BatchProcessor {

  /**
   * Only forwards the request context to the ProcessorImpl constructor.
   */
  public BatchProcessorImpl(ODataContext oDataContext) {
    super(oDataContext);
  }

  @Override
  public ODataResponse executeBatch(BatchHandler handler, String contentType, InputStream content)
      throws ODataException {
    // Logged at info level, unlike the link and media processors, which log the same message at
    // debug level.
    ODataLogger.logInfo(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);
    throw new ODataNotImplementedException();
  }

  @Override
  public BatchResponsePart executeChangeSet(BatchHandler handler, List<ODataRequest> requests) throws ODataException {
    // The requests list is never iterated, so none of the change set's operations run here.
    ODataLogger.logInfo(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);
    throw new ODataNotImplementedException();
  }

}
