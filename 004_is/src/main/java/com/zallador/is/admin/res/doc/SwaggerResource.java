/*
 * Serves OpenAPI documents built by SwaggerGenerator, either for one named product or, with no
 * product given, for the single registered product or as a list of links to each product's
 * document. Optional host and port values are passed to the generator. A port that does not parse
 * as an integer is rejected with HTTP 400 and code 30.179. A generator IllegalStateException
 * becomes HTTP 400, and a ClassNotFoundException takes the default error mapping.
 */
package com.zallador.is.admin.res.doc;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.route.RequestRouter;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.SwaggerGenerator;
import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

@Resource(name="Swagger")
public class SwaggerResource {

	@ResourceOperation(description="Retrieves the OpenAPI document for a product's API.",
			method="GET", url="/admin/swagger/{productName}")
	public IDataMap get(IDataMap in) throws AdminAPIException {
    	String productName=AdminAPIUtils.getRequiredStrParam(in, "productName");
    	// Host and port are null when absent or empty, and the generator receives them as given.
    	String host=in.getAsNonEmptyString("host");
    	String port=in.getAsNonEmptyString("port");
    	boolean internal = in.getAsBoolean("internal");
    	
    	try {
    		// The parsed value is discarded; the parse only rejects non-numeric ports such as
    		// "80a".
    		if(port != null) {
    			// we only want this for checking
    			Integer.parseInt(port);
    		}
    	} catch (NumberFormatException e) {
    		throw AdminAPIUtils.newAdminAPIException(e, "30.179", HttpURLConnection.HTTP_BAD_REQUEST, false);
    	}
    	
    	try {
			SwaggerGenerator generator=new SwaggerGenerator(productName);
			return new IDataMap(generator.getSwagger(in, host, port, internal));
		} catch (IllegalStateException e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpURLConnection.HTTP_BAD_REQUEST, false);
		} catch (ClassNotFoundException e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}
	
	@ResourceOperation(description="Retrieves the OpenAPI documents for all administrative APIs in the Integration Server.",
			method="GET", url="/admin/swagger")
	public IDataMap list(IDataMap in) throws AdminAPIException {
    	String host=in.getAsNonEmptyString("host");
    	String port=in.getAsNonEmptyString("port");
    	
    	try {
    		if (port != null) {
        		// we only want this for checking
        		Integer.parseInt(port);
        	}
        	
        	String[] apis = RequestRouter.getRegisteredProductNames();
        	
        	// With exactly one product, this uses AdminAPIUtils.PRODUCT_NAME rather than apis[0]
        	// and calls getSwagger without the internal flag. With zero products, the else branch
        	// returns an empty "apis" array.
        	if(apis.length == 1) {
        		// only one product registered, so provide its swagger directly
    			SwaggerGenerator generator=new SwaggerGenerator(AdminAPIUtils.PRODUCT_NAME);
    			return new IDataMap(generator.getSwagger(in, host, port));
        	} else {
        		// more than one product registered, so provide a list of Swagger docs
        		List<IData> apiList = new ArrayList<IData>();
        	
        		for(String api : apis) {
        			// Each link points at this resource's per-product path,
        			// admin/swagger/{product}.
        			IData link = AdminAPIUtils.makeLink(api, "admin","swagger",api);        		
        			apiList.add(link);
        		}
        		IData[] apiArray = new IData[apiList.size()];
        		return new IDataMap("apis", apiList.toArray(apiArray));
        	}
    	} catch (NumberFormatException nfe) {
    		// Unlike get, this builds the 30.179 error directly and does not attach the parse
    		// exception as its cause.
    		throw new AdminAPIException("30.179", new Object[0], HttpURLConnection.HTTP_BAD_REQUEST);
    	} catch (IllegalStateException e) {
			throw AdminAPIUtils.newAdminAPIException(e, HttpURLConnection.HTTP_BAD_REQUEST, false);
		} catch (ClassNotFoundException e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}
}
