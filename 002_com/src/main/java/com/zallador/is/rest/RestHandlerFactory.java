package com.zallador.is.rest;

import com.zallador.is.rest.openapi.OpenAPIDocHandler;
import com.zallador.is.rest.openapi.OpenAPIFormat;
import com.zallador.is.rest.openapi.RequestHandler;
import com.wm.app.b2b.server.AccessException;
import com.wm.app.b2b.server.HTTPHandler;
import com.wm.app.b2b.server.NotFoundException;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.RADHandler;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSNode;

import java.io.IOException;

/**
 * Routes each request by the namespace node named in its path. One instance of each handler is
 * created with the factory and reused for every call to process.
 */
public class RestHandlerFactory implements HTTPHandler {
	RADHandler radHandler = new RADHandler();
	RequestHandler requestHandler = new RequestHandler();
	OpenAPIDocHandler docHandler = new OpenAPIDocHandler();
			
	@Override
	/**
	 * Determine whether this is an OpenApiProvider or Restv2 service. 
	 * If this is an OpenApiProvider, then route the request to the correct handler. 
	 * OpenAPIDocHandler: serve out the OpenApi .json or .yml doc
	 * RequestHandler: process an HTTP request to the OpenApiProvider
	 */
	public boolean process(ProtocolState state) throws IOException, AccessException {
		NSNode rad = getRADNode(state);
		if(rad == null) {
			//invalid path
			throw new NotFoundException();
		}
        // Only the "openAPIProvider" subtype goes to the OpenAPI handlers. Any other subtype falls
        // through to the RESTv2 handler.
        if(rad.getNodeTypeObj().getSubType().equals("openAPIProvider")) {
        	OpenAPIFormat format = OpenAPIFormat.getOpenAPIFormat(state.getUrlQuery());

        	// A query naming an OpenAPI format asks for the document itself. Without one, the
        	// request is a call to the provider.
        	if(format != null) {
        		return docHandler.process(state);
        	}
        	else {
        		return requestHandler.process(state);
        	}
        }
        else {
        	//it's a RestV2 service
        	return radHandler.process(state);
        }
	}

	private NSNode getRADNode(ProtocolState state) {
		NSNode rad = null;
    	String url = state.getReqUrl();
    	// A leading slash makes the first element empty: "/a/b" gives ["", "a", "b"]. Trailing
    	// empties are dropped, so "/" gives a zero-length array and null is returned.
    	String []pathParams = url.split("/");
    	if(pathParams != null && pathParams.length >= 2) {
    		// the second path segment names the namespace node
    		rad = Namespace.current().getNode(pathParams[1]);
    	}
    	return rad;
	}

}
