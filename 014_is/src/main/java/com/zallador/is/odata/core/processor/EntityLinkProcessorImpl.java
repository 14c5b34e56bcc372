/*
 * Refuses every operation on a single link between entities. Reading a link, checking that it
 * exists, replacing it and deleting it each log the unsupported-method message at debug level and
 * then throw ODataNotImplementedException, which Olingo reports to the client as a not-implemented
 * error. The URI info, request body and content type are never inspected, so invalid input fails
 * the same way as valid input.
 */
package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;

import java.io.InputStream;

import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotImplementedException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.info.DeleteUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntityLinkCountUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntityLinkUriInfo;
import org.apache.olingo.odata2.api.uri.info.PutMergePatchUriInfo;
import org.apache.olingo.odata2.api.processor.part.EntityLinkProcessor;

/**
 * The Class EntityLinkProcessorImpl is not implemented; entity link requests are rejected.
 */
public class EntityLinkProcessorImpl extends ProcessorImpl implements EntityLinkProcessor {

  /**
   * Only forwards the request context to the ProcessorImpl constructor.
   */
  public EntityLinkProcessorImpl(ODataContext oDataContext) {
    super(oDataContext);
  }

  @Override
  public ODataResponse readEntityLink(GetEntityLinkUriInfo uriInfo, String contentType) throws ODataException {
    ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);

    // The exception is thrown after logging, so the log entry is written even though the method
    // never returns a response.
    throw new ODataNotImplementedException();
  }

  @Override
  public ODataResponse existsEntityLink(GetEntityLinkCountUriInfo uriInfo, String contentType) throws ODataException {
    ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);

    throw new ODataNotImplementedException();
  }

  @Override
  public ODataResponse updateEntityLink(PutMergePatchUriInfo uriInfo, InputStream content, String requestContentType,
      String contentType) throws ODataException {
    ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);

    // The request body stream is left unread.
    throw new ODataNotImplementedException();
  }

  @Override
  public ODataResponse deleteEntityLink(DeleteUriInfo uriInfo, String contentType) throws ODataException {
    ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);

    // Delete is refused before any lookup, so a link that does not exist gets the same error as
    // one that does.
    throw new ODataNotImplementedException();
  }

}
