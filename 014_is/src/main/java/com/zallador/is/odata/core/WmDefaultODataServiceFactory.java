/*
 * Olingo calls this factory for each request to build a service. createService turns the request's
 * service root path into a service name, following a URL alias if one exists. It then loads the
 * matching service node from the current namespace, wraps that node's schema in a
 * WmDefaultEdmProvider and pairs it with a processor created for the same context. getCallback
 * hands out the error callback.
 */
package com.zallador.is.odata.core;

import com.zallador.is.odata.NSODataService;
import com.zallador.is.odata.core.processor.WmDefaultODataSingleProcessor;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.zallador.is.odata2.error.handler.WmOdataErrorCallBack;
import com.wm.app.b2b.server.URLAliasAdmin;
import com.wm.app.b2b.server.UrlAlias;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSNode;

import org.apache.olingo.odata2.api.ODataCallback;
import org.apache.olingo.odata2.api.ODataService;
import org.apache.olingo.odata2.api.ODataServiceFactory;
import org.apache.olingo.odata2.api.edm.provider.EdmProvider;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotFoundException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataSingleProcessor;

public class WmDefaultODataServiceFactory extends ODataServiceFactory implements WmODataFactory {
	/*
	 * (non-Javadoc)
	 * @see org.apache.olingo.odata2.api.ODataServiceFactory#createService(org.apache.olingo.odata2.api.processor.ODataContext)
	 */
	@Override
	public ODataService createService(ODataContext ctx) throws ODataException {
		        
		/*Get the fully qualified name of the Nsodataservice node from the context servicename
		 *
		 *If the endpoint is an alias, then corresponding nsodataservice node must be returned 
		 */
		String path = ctx.getPathInfo().getServiceRoot().getPath();
		// The name can come either from an alias target or directly from the path; see
		// getServiceName.
		String serviceName = getServiceName(path);
		
		// A null, empty or whitespace-only name ends the request as not found before any namespace
		// lookup.
		if(serviceName == null || serviceName.trim().equals("")){
			throw new ODataNotFoundException(ODataNotFoundException.ENTITY);
		}
		
		// A missing node and a node of another type both produce the same not-found error, so a
		// client cannot tell the two apart.
		NSNode node =  Namespace.current().getNode(serviceName);
		if (node != null) {			
			if(!(node instanceof NSODataService)){
				throw new ODataNotFoundException(ODataNotFoundException.ENTITY);
			}
		}else{
			throw new ODataNotFoundException(ODataNotFoundException.ENTITY);
		}
		
 		
		// The node is looked up a second time; the check above guarantees that this cast succeeds.
		NSODataService odataService = (NSODataService)Namespace.current().getNode(serviceName);
		EdmProvider edmProvider = new WmDefaultEdmProvider(odataService.getODataSchema(),serviceName);

		
		// Create the processor
		ODataSingleProcessor singleProcessor = new WmDefaultODataSingleProcessor(ctx);
		ODataLogger.logDebug(ODataMsgBundle.WMDEFAULTSERVICEFACTORY_CREATE, new Object[]{serviceName});
		return createODataSingleProcessorService(edmProvider, singleProcessor);
	}

	
	/**
	 * Returns the service name
	 * @param path
	 * @return servicename
	 */
	public static String getServiceName(String path){
		String serviceName = null;
		String aliasName = path;
		
		// Slashes are trimmed only when the path starts with "/", and the trailing one only in
		// that case, so "/x/" gives the alias key "x".
		if(path.startsWith("/")){
			aliasName = path.substring(1);
			if(aliasName.endsWith("/")){
				aliasName = aliasName.substring(0, aliasName.length()-1);
			}
		}
		
		// The trimmed key is used only for the alias lookup; the else branch below still slices
		// the untrimmed path.
		UrlAlias urlAlias = URLAliasAdmin.getAlias(aliasName);
		
		if(urlAlias != null){
			path = urlAlias.getDefaultTargetUrlPath();
			// The alias target path keeps everything after its first 6 characters, with no
			// trailing-slash removal.
			serviceName = path.substring(6, path.length());
		}else{
			 // Strip the fixed 7-character prefix and the trailing slash.
			 serviceName = path.substring(7, path.length()-1);
		}
		
		return serviceName;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.olingo.odata2.api.ODataServiceFactory#getCallback(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends ODataCallback> T getCallback(Class<T> callbackInterface) {

		T callback = null;
		// The callback is created only when the requested interface is WmOdataErrorCallBack or a
		// supertype of it; any other request gets null.
		if (callbackInterface.isAssignableFrom(WmOdataErrorCallBack.class)) {
			callback = (T) new WmOdataErrorCallBack();
		}
		return callback;
	}

}
