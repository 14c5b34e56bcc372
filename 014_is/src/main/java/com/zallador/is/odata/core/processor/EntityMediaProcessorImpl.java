/*
 * Refuses reads, updates and deletes of an entity's media resource. Each method logs the
 * unsupported-method message at debug level and throws ODataNotImplementedException, so no media
 * bytes are ever returned or stored.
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
import org.apache.olingo.odata2.api.uri.info.GetMediaResourceUriInfo;
import org.apache.olingo.odata2.api.uri.info.PutMergePatchUriInfo;
import org.apache.olingo.odata2.api.processor.part.EntityMediaProcessor;

/**
 * The Class EntityMediaProcessorImpl is not implemented; media resource requests are rejected.
 */
public class EntityMediaProcessorImpl extends ProcessorImpl implements EntityMediaProcessor {

  /**
   * Only forwards the request context to the ProcessorImpl constructor.
   */
  public EntityMediaProcessorImpl(ODataContext oDataContext) {
    super(oDataContext);
  }

  @Override
  public ODataResponse readEntityMedia(GetMediaResourceUriInfo uriInfo, String contentType) throws ODataException {
    ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);

    // Even a plain read fails, so clients cannot fetch media for any entity through this
    // processor.
    throw new ODataNotImplementedException();
  }

  @Override
  public ODataResponse updateEntityMedia(PutMergePatchUriInfo uriInfo, InputStream content, String requestContentType,
      String contentType) throws ODataException {
    ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);

    // The uploaded media stream in content is neither consumed nor closed here.
    throw new ODataNotImplementedException();
  }

  @Override
  public ODataResponse deleteEntityMedia(DeleteUriInfo uriInfo, String contentType) throws ODataException {
    ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);

    // Delete is refused before any lookup, so a missing entity gets the same error as an existing
    // one.
    throw new ODataNotImplementedException();
  }

}
