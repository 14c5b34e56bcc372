package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.route.RequestRouter;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.SwaggerGenerator;
import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code SwaggerResource} object is an Admin API resource that returns the Swagger document for a product's API,
 * or a list of links to the Swagger documents of all products registered in the Integration Server.
 * <p>
 * A GET request to {@code /admin/swagger/{productName}} returns the Swagger document for that product; a GET request
 * to {@code /admin/swagger} returns the list of registered products' Swagger documents.
 */
public class SwaggerResource
{
    /**
     * Returns the Swagger document for the requested product's API.
     * <p>
     * <b>Params</b>
     * <dl>
     *     <dt>productName<br>&nbsp;</dt>
     *     <dd>String Required. Product name of the API whose Swagger document is returned.<br>&nbsp;</dd>
     *     <dt>host<br>&nbsp;</dt>
     *     <dd>String host for request, replacing the default host, if necessary.<br>&nbsp;</dd>
     *     <dt>port<br>&nbsp;</dt>
     *     <dd>String Port for request, replacing the default port, if necessary. Must be an integer value.<br>&nbsp;</dd>
     * </dl>
     * @param in
     *            Request parameters
     * @return IDataMap
     * @throws AdminAPIException
     */
    @ResourceOperation(
            description = "Retrieves the Swagger document for a product's API.",
            method = "GET",
            url = "/admin/swagger/{productName}")
    public IDataMap get(IDataMap in) throws AdminAPIException
    {
        String productName = AdminAPIUtils.getRequiredStrParam(in, "productName");
        String host = in.getAsNonEmptyString("host");
        String port = in.getAsNonEmptyString("port");
        try {
            // The parsed value is discarded; this only checks that port is an integer. A
            // NumberFormatException is caught before the generic handler so it becomes a 400 with
            // message 30.179 rather than a wrapped error.
            if (port != null) Integer.parseInt(port);
            return new IDataMap(SwaggerGenerator.getSwagger(in, productName, host, port));
        } catch (NumberFormatException nfe) {
            // port is not an integer value
            throw new AdminAPIException("30.179", new Object[0], 400);
        } catch (Exception e) {
            // Every other failure, including any from getSwagger, is converted into an
            // AdminAPIException here.
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Returns a list of links to the Swagger documents of all the products registered in the Integration Server.
     *
     * If only one product is registered, the Swagger document for the Admin API product is returned instead.
     * <p>
     * <b>Params</b>
     * <dl>
     *     <dt>host<br>&nbsp;</dt>
     *     <dd>String host for request, replacing the default host, if necessary.<br>&nbsp;</dd>
     *     <dt>port<br>&nbsp;</dt>
     *     <dd>String Port for request, replacing the default port, if necessary. Must be an integer value.<br>&nbsp;</dd>
     * </dl>
     * @param in
     *            Request parameters
     * @return IDataMap
     * @throws AdminAPIException
     */
    @ResourceOperation(
            description = "Retrieves the Swagger documents for all administrative APIs in the Integration Server.",
            method = "GET",
            url = "/admin/swagger")
    public IDataMap list(IDataMap in) throws AdminAPIException
    {
        String host = in.getAsNonEmptyString("host");
        String port = in.getAsNonEmptyString("port");
        try {
            // This is the same port check as in get, done before any product lookup so a bad port
            // fails with 400 first.
            if (port != null) Integer.parseInt(port);
            String[] apis = RequestRouter.getRegisteredProductNames();
            // With exactly one registered product, the full document for
            // AdminAPIUtils.PRODUCT_NAME is returned, whatever name apis holds. With zero products
            // the else branch returns an empty apis array.
            if (apis.length == 1) {
                return new IDataMap(SwaggerGenerator.getSwagger(in, AdminAPIUtils.PRODUCT_NAME, host, port));
            } else {
                List<IData> apiList = new ArrayList<IData>();
                // This builds one link per product in the order getRegisteredProductNames returns
                // them, so three products give three entries.
                for (String api : apis) {
                    IData link = AdminAPIUtils.makeLink(api, "admin", "swagger", api);
                    apiList.add(link);
                }
                // The array is sized to the list so toArray fills and returns it as IData[].
                IData[] apiArray = new IData[apiList.size()];
                return new IDataMap("apis", apiList.toArray(apiArray));
            }
        } catch (NumberFormatException nfe) {
            // port is not an integer value
            throw new AdminAPIException("30.179", new Object[0], 400);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
}

// end class SwaggerResource
