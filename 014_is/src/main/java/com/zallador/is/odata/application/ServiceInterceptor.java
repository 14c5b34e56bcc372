package com.zallador.is.odata.application;

import com.zallador.is.odata.common.WmODataConstants;
import com.zallador.is.odata.core.WmDefaultODataServiceFactory;
import com.zallador.is.odata.core.WmODataFactory;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.LinkedList;
import java.util.List;

import org.apache.olingo.odata2.api.ODataService;
import org.apache.olingo.odata2.api.ODataServiceFactory;
import org.apache.olingo.odata2.api.commons.ODataHttpMethod;
import org.apache.olingo.odata2.api.processor.ODataRequest;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.core.ODataContextImpl;
import org.apache.olingo.odata2.core.ODataRequestHandler;
import org.apache.olingo.odata2.core.servlet.RestUtil;

/**
 * This class is the main entrance for OData calls from IS
 * !
 */


public class ServiceInterceptor
{
  /** number of path segments to split off; set to 0 on every call */
  private int splitPath; 	
  private ODataServiceFactory serviceFactory;
	
	/**
	 * Handles a service request with the default service factory.
	 * 
	 * @param request
	 *            ServiceRequest object containing all necessary service
	 *            request data
	 * @param response
	 *            ServiceResponse object where the service response details are
	 *            to be populated
	 * @throws ServiceException
	 */
  public void service(ServiceRequest request, ServiceResponse response) throws ServiceException{
	  service(request,response,new WmDefaultODataServiceFactory());
  }
  
  /**
   *  Handles the different methods and pass it to the main function
	 * @param request
	 * @param response
	 * @param serviceFactory
	 * @throws ServiceException
   */
	public void service(ServiceRequest request, ServiceResponse response, WmODataFactory serviceFactory) throws ServiceException
	{
	  // The split count is parsed from a fixed constant on every call, so it is always 0 here and
	  // the constant must stay a parseable integer.
	  splitPath = Integer.parseInt(WmODataConstants.PROP_ODATA2_PATH_SPLIT_VALUE);
	  // The factory passed in must also be an ODataServiceFactory, or this cast throws
	  // ClassCastException before any request handling starts.
	  this.serviceFactory = (ODataServiceFactory)serviceFactory;
		String method = request.getHTTPMethod();
		// Methods match case-sensitively against the enum names; a null or any other method falls
		// through to the not-implemented branch.
		if (ODataHttpMethod.GET.name().equals(method)) 
		{			
			ODataLogger.logDebug(ODataMsgBundle.ODATA_RECEIVED_HTTP_GET, new Object[]{request.getRequestURL()});			
			handleRequest(request, ODataHttpMethod.GET, response);
		} 
		else if (ODataHttpMethod.POST.name().equals(method)) 
		{			
			ODataLogger.logDebug(ODataMsgBundle.ODATA_RECEIVED_HTTP_POST, new Object[]{request.getRequestURL()});
			handleRequest(request, ODataHttpMethod.POST, response);
		} 
		else if (ODataHttpMethod.PUT.name().equals(method)) 
		{			
			ODataLogger.logDebug(ODataMsgBundle.ODATA_RECEIVED_HTTP_PUT, new Object[]{request.getRequestURL()});
			handleRequest(request, ODataHttpMethod.PUT, response);
		} 
		else if (ODataHttpMethod.DELETE.name().equals(method)) 
		{			
			ODataLogger.logDebug(ODataMsgBundle.ODATA_RECEIVED_HTTP_DELETE, new Object[]{request.getRequestURL()});
			handleRequest(request, ODataHttpMethod.DELETE,	response);
		} 
		else if (ODataHttpMethod.MERGE.name().equals(method)) 
		{			
			handleRequest(request, ODataHttpMethod.MERGE, response);
		} 
		else 
		{			
			ODataLogger.logInfo(ODataMsgBundle.ODATA_INVALID_OR_UNSUPPORTED_HTTP_METHOD, new Object[] { request.getRequestURL() });
			// Always throws, so an unsupported method never reaches Olingo.
			handleMethodNotImplemented();
		}
	}  
  
	/***
	 * Main method to read and redirect the Request to Olingo's Execution method
	 * @param request
	 * @param method
	 * @param response
	 * @throws ServiceException
	 */
	private void handleRequest(ServiceRequest request, ODataHttpMethod method, ServiceResponse response) throws ServiceException 
	{
		try 		
		{
			String queryString = request.getQueryString();
			if (queryString != null) 
			{
				// '+' stands for a space; RestUtil splits the query string into parameters and then
				// decodes each name and value as UTF-8.
				queryString = queryString.replace('+', ' ');
			}		
				
			// build the Olingo OData request			
			ODataRequest odRequest = ODataRequest.method(method)
					.httpMethod(method.name())
					.contentType(RestUtil.extractRequestContentType(request.getHTTPHeader("Content-Type")).toContentTypeString())
					.acceptHeaders(RestUtil.extractAcceptHeaders(request.getHTTPHeader("Accept")))
					.acceptableLanguages(RestUtil.extractAcceptableLanguage(request.getHTTPHeader("Accept-Language")))
					.pathInfo(ServiceUtil.buildODataPathInfo(request,splitPath))
					.queryParameters(RestUtil.extractQueryParameters(queryString))
					.requestHeaders(request.getHTTPHeaders())
					.body(request.getInputStream())
					.build();
				
			// build the context
			ODataContextImpl oDataContext = new ODataContextImpl(odRequest, serviceFactory);
			// build the service			
			ODataService oService = serviceFactory.createService(oDataContext);
			// Both the context and the processor must know the service before the request handler
			// runs, because the handler is built from all three.
			oDataContext.setService(oService);
			oService.getProcessor().setContext(oDataContext);
			
			// build the request handler (using olingo code)
			ODataRequestHandler resthandler = new ODataRequestHandler(serviceFactory, oService, oDataContext);

			// Call OLINGO's handle method to process the OData request
			ODataResponse odResponse = resthandler.handle(odRequest);

			// rebuild the OData response with the DataServiceVersion header							
			odResponse = ODataResponse.fromResponse(odResponse)
					.header("DataServiceVersion", "2.0").build();
				
			// populate the response with the response details
			populateResponse(response, odResponse);
			
			/** The response data is only logged in detail when it is a String. */			

			ODataLogger.logInfo(ODataMsgBundle.ODATA_LOG_RESPONSE_CODE,new Object[]{request.getRequestURL(),response.getResponseCode()});
			if(response.getResponseData() instanceof String)
				ODataLogger.logDebug(ODataMsgBundle.ODATA_LOG_RESPONSE,new Object[]{request.getRequestURL(),response.getResponseData()});
			
		} 
		catch (Exception e) 
		{
			ODataLogger.logError(ODataMsgBundle.ODATA_ERROR_DURING_PROCESSING, e);
			throw new ServiceException(e);
		}
	}

  private void handleMethodNotImplemented() throws ServiceException
  {
    throw new ServiceException(ODataMsgBundle.class, String.valueOf(1));
  }
  
  /***
   * Populates the service response with response code, data, content type
   * and headers.
   * 
   * @param response
   * @param oDataResponse
   * @throws ServiceException
   */
	private static void populateResponse(ServiceResponse response, ODataResponse oDataResponse)
	    throws ServiceException 
	{
		try 
		{
			// set response code and data
			response.setResponseCode(oDataResponse.getStatus().getStatusCode());
			// The entity is passed on unchanged; it may be a String or another type, which is why
			// detailed logging checks the type.
			response.setResponseData(oDataResponse.getEntity());
			response.setContentType(oDataResponse.getContentHeader());
			
			// set response headers
			List<IData> headersList = new LinkedList<IData>();
			Iterable<String> headernames = oDataResponse.getHeaderNames();
			// Each header becomes one IData with the keys fieldName and fieldValue, in the order
			// Olingo returns the names.
			for (String headerName : headernames) 
			{
				IData header = IDataFactory.create();
				IDataCursor cursor = header.getCursor();
				IDataUtil.put(cursor, "fieldName",
				    headerName);
				IDataUtil.put(cursor, "fieldValue",
				    oDataResponse.getHeader(headerName));
				// The cursor is released before the header document is stored.
				cursor.destroy();
				headersList.add(header);
			}
			response.setHeaders(headersList);
		} 
		catch (Exception e) 
		{
			ODataLogger.logError(ODataMsgBundle.ODATA_ERROR_DURING_POPULATING, e);
			throw new ServiceException(e);
		}
	}
}
