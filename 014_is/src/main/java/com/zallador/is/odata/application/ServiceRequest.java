/*
 * Wraps one incoming HTTP call, read from an IData pipeline, into the request view that the OData
 * interceptor uses. The constructor reads the query, method and headers from the pipeline, splits
 * the Host header into host and port, and derives the service context and the base URI. Headers
 * are kept in pipeline order as a name-to-values map, and lookups by name ignore case. The body
 * stream, scheme and port are not read from the pipeline; they are set only through setters.
 */
package com.zallador.is.odata.application;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the Service Request
 *
 */
public class ServiceRequest
{

	private InputStream stream;
	private String requestUrl;
	private String query;
	private String method;
	private String scheme;
	private String localHost;
	private int localPort;
	private String serviceContext;
  private String baseURI;

  public String getBaseURI()
  {
    return baseURI;
  }

	/**
	 * Map of HTTP Request headers
	 */
	private Map<String, List<String>> headers;
	
  public void setRequestUrl(String url)
  {
    requestUrl = url;
  }
	
  public ServiceRequest(final String requestUrl, IData request, String serviceName)
  {
    if(request != null)
    {
      IDataCursor cursor = request.getCursor();
      // The pipeline's requestUrl is used only to derive baseURI; the constructor argument becomes
      // the stored request URL.
      String requestUrlFromAlias = IDataUtil.getString(cursor, "requestUrl");
      this.requestUrl=requestUrl;
      query = IDataUtil.getString(cursor, "query");
      method = IDataUtil.getString(cursor, "method");
      // Each key in requestHdrs is taken as a header name, and its value must be a String, because
      // initHeaders casts it.
      IData rawHeaders = IDataUtil.getIData(cursor, "requestHdrs");
      initHeaders(rawHeaders);
      cursor.destroy();
      // Without a Host header, host and port stay unset.
      String hostHeader = getHTTPHeader("Host");
      if(hostHeader != null)
      {
        initIPInfo(hostHeader);
      }
      
      // With serviceName "Svc" the context is "/odata/Svc/"; with a null name it is "/odata/".
      StringBuilder serviceContext = new StringBuilder("/");
      serviceContext.append("odata").append("/");
      if(serviceName!=null)
      {
        serviceContext.append(serviceName).append("/");
      }

      this.serviceContext=serviceContext.toString();
      
      // The part of the request URL past the context is the resource path, for example "Orders(1)"
      // after "/odata/Svc/". The base URI is the alias URL cut at the first occurrence of that
      // path, so an alias of "/a/Orders(1)" gives "/a/".
      int idx = this.serviceContext.length();
      String newPath="";
      if(idx < requestUrl.length())
      {
        newPath = requestUrl.substring(idx);
      }
      // A request URL no longer than the context leaves no resource path, so the whole alias URL
      // becomes the base.
      if(newPath.isEmpty())
      {
        baseURI = requestUrlFromAlias;
      }
      else
      {
        baseURI = requestUrlFromAlias.substring(0, requestUrlFromAlias.indexOf(newPath));
      }      
    }
    else
    {
      // All fields stay unset here, so getServiceContext falls back to "/".
      ODataLogger.logDebug(ODataMsgBundle.ODATA_REQUEST_NULL);
    }
  }

  /**
   * Initializes host name and port
   * @param applicationHost Host name and port as a String formatted like hostname:port
   */
  private void initIPInfo(String applicationHost)
  {
    // "host:8080" gives localHost "host" and port 8080. Without a colon the port stays 0 unless
    // setLocalPort is called. Non-numeric port text throws NumberFormatException.
    if(applicationHost.indexOf(':') == -1)
    {
      localHost=applicationHost;
    }
    else
    {
      int idx = applicationHost.indexOf(':');
      localHost=applicationHost.substring(0, idx);      
      localPort = Integer.parseInt(applicationHost.substring(idx+1));
      
    }

  }
  
  

  public String getLocalHost()
  {
    return localHost;
  }

  public void setLocalPort(int port)
  {
    localPort = port;
  }
  
  public int getLocalPort()
  {
    return localPort;
  }
	public void setInputStream(InputStream stream)
	{
		this.stream = stream;
	}

	/**
	 * 
	 * @return HTTP Request body
	 */
	public InputStream getInputStream()
	{
		return stream;
	}

	/**
	 * 
	 * @return Request URL
	 */
	public String getRequestURL()
	{
		return requestUrl;
	}

	/**
	 * 
	 * @return Query String
	 */
	public String getQueryString()
	{
		return query;
	}

	/**
	 * 
	 * @return HTTP method
	 */
	public String getHTTPMethod()
	{
		return method;
	}

	/**
	 * Initializes HTTP headers map
	 * @param rawHeaders Headers in raw form
	 */
	private void initHeaders(IData rawHeaders)
	{
		// A header name that is seen again appends its value to the same list. Map keys stay
		// case-sensitive, while getHTTPHeader ignores case.
		headers = new LinkedHashMap<>();	
		if(rawHeaders != null)
		{
			IDataCursor cursor = rawHeaders.getCursor();
			
			while(cursor.next())
			{
				String headerName = cursor.getKey();
				String headerValue = (String)cursor.getValue();
				List<String> headerValues = null;
				if(headers.containsKey(headerName))
				{
					headerValues = headers.get(headerName);
				}
				else
				{
					headerValues = new ArrayList<>();
					headers.put(headerName, headerValues);
				}
				
				headerValues.add(headerValue);
			}
			cursor.destroy();
		}
	}
	
	/**
	 * 
	 * @return HTTP request headers
	 */
	public Map<String, List<String>> getHTTPHeaders()
	{
		// The map itself is returned, so changes made by callers show up in later lookups.
		return headers;
	}
	
	/**
	 * 
	 * @param key
	 * @return HTTP Request header corresponding to the key, if exists null otherwise
	 */
	public String getHTTPHeader(String key)
	{
		// The name is matched ignoring case. Only the first value of a multi-valued header is
		// returned.
		for(Map.Entry<String, List<String>> entry : headers.entrySet())
		{
			if(entry.getKey().equalsIgnoreCase(key) && entry.getValue().isEmpty() == false)
			{
				return entry.getValue().get(0);
			}
		}
		
		return null;
	}
	
	@Override
	public String toString()
	{
		return "URL: "+requestUrl + ", QueryString: "+query + ", Method: "+method + "\nHTTP Headers: "+headers;
	}

  public String getServiceContext()
  {
    // An unset context reads as "/".
    return serviceContext == null ? "/" : serviceContext;
  }

  public void setServiceContext(String context)
  {
    // A missing leading slash is added, so "odata/Svc/" becomes "/odata/Svc/". Null is stored as
    // is.
    if(context != null && context.startsWith("/") == false)
    {
      context = "/"+context;
    }
    serviceContext = context;
  }
  
  public void setScheme(String scheme)
  {
    // The scheme is lowercased, so "HTTPS" is stored as "https".
    this.scheme=scheme.toLowerCase();
  }
  
  public String getScheme()
  {
    return scheme;
  }
  
}
