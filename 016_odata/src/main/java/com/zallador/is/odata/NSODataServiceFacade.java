/*
 * Static entry points that build NSODataService nodes, either from a node name plus a ready schema
 * or from stored Values, and that replace the schema of an existing node from new node data.
 */
package com.zallador.is.odata;

import com.zallador.is.odata.elements.ODataKeys;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.factory.ODataVersion;
import com.zallador.is.odata.factory.ODataVersionHelper;
import com.zallador.is.odata.factory.Transformer;
import com.zallador.is.odata.factory.TransformerMaker;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

public class NSODataServiceFacade {

    private NSODataServiceFacade() {}

    /**
     * Only the schema is replaced; comment and references stay. A failed transform propagates as
     * ODataException, where setFromData wraps it in a RuntimeException.
     */
    public static NSODataService update(NSODataService nsODataService, IData nodeData) throws ODataException {
        // The version comes from the schema sub-document, but the transformer gets the whole
        // nodeData, as in NSODataService.setFromData. An unrecognised version ends in the
        // RuntimeException from makeTransformer.
        IData schemaData = IDataUtil.getIData(nodeData.getCursor(), ODataKeys.ODATA.ODATA_SCHEMA.toString());
        String oDataVersionString = IDataUtil.getString(schemaData.getCursor(), ODataKeys.ODATA.VERSION.toString());
        ODataVersion version = ODataVersionHelper.toODataVersion(oDataVersionString);
        Transformer transformer = TransformerMaker.getInstance().makeTransformer(version);
        WmODataSchema schema = transformer.transform(nodeData);
        nsODataService.setSchema(schema);
        return nsODataService;
    }

    /**
     * The new node has no references and the custom-filter flag false; references can be attached
     * with ReferenceSetter.
     */
    public static NSODataService create(Namespace namespace, NSPackage nsPackage, NSName nodeName, WmODataSchema schema) {
        NSODataService serviceNode = new NSODataService(namespace, nsPackage, nodeName);
        serviceNode.setSchema(schema);
        return serviceNode;
    }

    /**
     * Parsing happens inside the constructor, so a bad schema fails here and not on first use.
     */
    public static NSODataService create(Namespace namespace, Values nodeValues) {
        return new NSODataService(namespace, nodeValues);
    }
}
