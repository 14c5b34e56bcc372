/*
 * Refuses operations on the link collections of an entity. Listing links, counting them and
 * creating a new link each log the unsupported-method message at debug level and throw
 * ODataNotImplementedException without looking at their arguments.
 */
package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;

import java.io.InputStream;

import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotImplementedException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetLinksCountUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetLinksUriInfo;
import org.apache.olingo.odata2.api.uri.info.PostUriInfo;
import org.apache.olingo.odata2.api.processor.part.EntityLinksProcessor;

/**
 * None of the three methods below uses an inherited member; each one fails before any data access.
 */
public class EntityLinksProcessorImpl extends ProcessorImpl implements EntityLinksProcessor {

  public EntityLinksProcessorImpl(ODataContext oDataContext) {
    super(oDataContext);
  }

  @Override
  public ODataResponse readEntityLinks(GetEntitySetLinksUriInfo uriInfo, String contentType) throws ODataException {
    ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);
    throw new ODataNotImplementedException();
  }

  @Override
  public ODataResponse countEntityLinks(GetEntitySetLinksCountUriInfo uriInfo, String contentType) throws ODataException {
    ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);
    // A count request gets the same exception, not a count of zero.
    throw new ODataNotImplementedException();
  }

  @Override
  public ODataResponse createEntityLink(PostUriInfo uriInfo, InputStream content, String requestContentType,
      String contentType) throws ODataException {
    ODataLogger.logDebug(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD);

    // The posted link body in content is never read.
    throw new ODataNotImplementedException();
  }

}
