package com.zallador.is.odata.application;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.olingo.odata2.api.uri.PathInfo;
import org.apache.olingo.odata2.api.uri.PathSegment;
import org.apache.olingo.odata2.core.ODataPathSegmentImpl;
import org.apache.olingo.odata2.core.PathInfoImpl;
import org.apache.olingo.odata2.core.commons.Decoder;

/**
 * Builds Olingo's view of a request path from a ServiceRequest.
 */
public class ServiceUtil
{
  private ServiceUtil()
  {
  }

  /**
   * The service root is the request's base URI ("/odata/folder:service/", or the URL alias that
   * stands for it, without query) on the request's scheme, host and port. The rest of the request path gives the
   * OData segments, decoded; the first splitPath of them are moved to the preceding segments.
   */
  public static PathInfo buildODataPathInfo(ServiceRequest request, int splitPath) throws URISyntaxException
  {
    String context = request.getServiceContext();
    String requestUrl = request.getRequestURL();
    if (requestUrl.indexOf('?') >= 0)
    {
      requestUrl = requestUrl.substring(0, requestUrl.indexOf('?'));
    }
    String odataPath = context.length() < requestUrl.length() ? requestUrl.substring(context.length()) : "";
    String root = request.getBaseURI() != null ? request.getBaseURI() : context;
    if (root.indexOf('?') >= 0)
    {
      root = root.substring(0, root.indexOf('?'));
    }
    root = (root.startsWith("/") ? "" : "/") + root + (root.endsWith("/") ? "" : "/");
    String scheme = request.getScheme() != null ? request.getScheme() : "http";
    int port = request.getLocalPort() > 0 ? request.getLocalPort() : -1;

    List<PathSegment> segments = new ArrayList<PathSegment>();
    for (String segment : odataPath.split("/"))
    {
      if (!segment.isEmpty())
      {
        segments.add(new ODataPathSegmentImpl(Decoder.decode(segment), Collections.<String, List<String>>emptyMap()));
      }
    }
    List<PathSegment> preceding = new ArrayList<PathSegment>();
    for (int i = 0; i < splitPath && !segments.isEmpty(); i++)
    {
      preceding.add(segments.remove(0));
    }

    PathInfoImpl pathInfo = new PathInfoImpl();
    pathInfo.setServiceRoot(new URI(scheme, null, request.getLocalHost(), port, root, null, null));
    URI requestUri = new URI(scheme, null, request.getLocalHost(), port, root + Decoder.decode(odataPath), null, null);
    // The constructor quotes what a URI may not hold, and every '%' too; the '%' of each escape
    // already in the query is put back.
    pathInfo.setRequestUri(request.getQueryString() == null ? requestUri : new URI(requestUri
        + new URI(null, null, null, -1, null, request.getQueryString(), null).toString().replaceAll("%25(?=\\p{XDigit}{2})", "%")));
    pathInfo.setODataPathSegment(segments);
    pathInfo.setPrecedingPathSegment(preceding);
    return pathInfo;
  }
}
