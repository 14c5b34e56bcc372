/*
 * Builds an OData service node from definition values, with the caller choosing the namespace. It
 * follows the same version-to-transformer-to-schema steps as NSOdataServiceFactory, but it
 * attaches no entity type references and logs no debug output. The private constructor leaves only
 * static use.
 */
package com.zallador.is.odata.core;

import com.zallador.is.odata.NSODataService;
import com.zallador.is.odata.NSODataServiceFacade;
import com.zallador.is.odata.ODataException;
import com.zallador.is.odata.elements.ODataKeys;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.factory.ODataVersion;
import com.zallador.is.odata.factory.ODataVersionHelper;
import com.zallador.is.odata.factory.Transformer;
import com.zallador.is.odata.factory.TransformerMaker;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.util.Values;

public final class ODataHelper {

    private ODataHelper() {
    }

    public static NSODataService createODataServiceNode(Namespace namespace, NSPackage nsPackage, NSName nsName, Values in) {
        IData schemaData = IDataUtil.getIData(in.getCursor(), ODataKeys.ODATA.ODATA_SCHEMA.toString());
        String oDataVersion = IDataUtil.getString(schemaData.getCursor(), ODataKeys.ODATA.VERSION.toString());
        ODataVersion version = ODataVersionHelper.toODataVersion(oDataVersion);
        Transformer transformer = TransformerMaker.getInstance().makeTransformer(version);
        WmODataSchema schema = null;
        try {
            // A transform failure is logged and swallowed, so the facade receives a null schema
            // rather than an exception.
            schema = transformer.transform(in);
        } catch (ODataException e) {
        	ODataLogger.logError(ODataMsgBundle.ODATA_SCHEMA_TRANSFORMATION_ERROR, e);
        }

        return NSODataServiceFacade.create(namespace, nsPackage, nsName, schema);
    }

}
