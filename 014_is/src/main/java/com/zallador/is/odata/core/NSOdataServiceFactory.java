/*
 * Turns a stored node definition into an OData service namespace node. It reads the schema record
 * and its version, asks TransformerMaker for a transformer for that version, and transforms the
 * whole values into a WmODataSchema. NSODataServiceFacade builds the node in the current
 * namespace. The entity type references stored in the same values are then converted and bound to
 * that node by ReferenceSetter. The remaining methods return fixed type and display strings.
 */
package com.zallador.is.odata.core;

import com.zallador.is.odata.EntityTypeReferences;
import com.zallador.is.odata.NSODataService;
import com.zallador.is.odata.NSODataServiceFacade;
import com.zallador.is.odata.ODataException;
import com.zallador.is.odata.ReferenceSetter;
import com.zallador.is.odata.elements.ODataKeys;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.factory.ODataVersion;
import com.zallador.is.odata.factory.ODataVersionHelper;
import com.zallador.is.odata.factory.Transformer;
import com.zallador.is.odata.factory.TransformerMaker;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.wm.app.b2b.server.ns.NSPluginNodeFactory;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * This class is responsible to create nsOdataService node using the specification referred in
 * namespace.ndf
 *
 */

public class NSOdataServiceFactory implements NSPluginNodeFactory
{
	@Override
	public NSODataService createFromNodeDef(com.wm.app.b2b.server.Package nsPkg, NSName nsName, Values values) {
        
		// The values must carry the schema record, because the debug call below dereferences it.
		IData schemaData = IDataUtil.getIData(values.getCursor(), ODataKeys.ODATA.ODATA_SCHEMA.toString());
		
		ODataLogger.logDebug(ODataMsgBundle.ODATA_METADATA_FOR_SCHEMA, new Object[]{schemaData.toString()});
		
		String oDataVersion = IDataUtil.getString(schemaData.getCursor(), ODataKeys.ODATA.VERSION.toString());
		ODataLogger.logDebug(ODataMsgBundle.ODATA_SPEC_VERSION, new Object[]{oDataVersion});
		
        ODataVersion version = ODataVersionHelper.toODataVersion(oDataVersion);
        Transformer transformer = TransformerMaker.getInstance().makeTransformer(version);
        // Stays null if the transform throws; the error is only logged and the node is still
        // created with a null schema.
        WmODataSchema schema = null;
        try {
            schema = transformer.transform(values);
        } catch (ODataException e) {
       	 ODataLogger.logError(ODataMsgBundle.ODATA_SCHEMA_TRANSFORMATION_ERROR, e);
        } 
                 
        // Uses the namespace current on this thread, unlike ODataHelper, which takes the namespace
        // from its caller.
        NSODataService odataServiceNode = NSODataServiceFacade.create(Namespace.current(),nsPkg, nsName, schema);
        
        //Add odata entity complex references to this service node.
        
        IData[] nsODataServiceReferencesAsIData = IDataUtil.getIDataArray(values.getCursor(),"nsODataServiceNodeReferences");
        Collection<EntityTypeReferences> entityTypeReferences = new ArrayList<EntityTypeReferences>();
        // Each stored reference record becomes one EntityTypeReferences entry, in array order.
        for (IData nsODataServiceReferenceIData : nsODataServiceReferencesAsIData) {
        	EntityTypeReferences ref = EntityTypeReferences.convert(nsODataServiceReferenceIData);
        	entityTypeReferences.add(ref);	
		}
        //build references to entity nodes
        ReferenceSetter.assignReferences(odataServiceNode, entityTypeReferences);

        return(odataServiceNode);
    }
    
    /**
     * Return the namespace node type.
     */
    public String getNSType() {
    	// getNSType and getDisplayName return the same "odataService" string.
    	return "odataService";
    }

    /**
     * Return the display name.
     */
    public String getDisplayName(Locale ignore) {
    	return "odataService";
    }
    
    /**
     * Return node specific display info.
     */
    public String getDisplayInfo(Locale ignore) {
    	return "ODATADEFAULT";
    }
}
