/*
 * Registers the OData service node factory under the service node type and an HTTP handler under
 * "odata" when constructed, then logs that initialization finished.
 */
package com.zallador.is.odata.core;

import com.zallador.is.odata.NSODataService;
import com.zallador.is.odata.handler.ODataHandler;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.wm.app.b2b.server.HTTPDispatch;
import com.wm.app.b2b.server.NodeMaster;

/**
 * Initializes the stuff needed for OData
 */
public class Init {
	public Init(){
		NodeMaster.registerFactory(NSODataService.TYPE.getValue(), new NSOdataServiceFactory());
		HTTPDispatch.addHandler("odata", new ODataHandler());
		
		ODataLogger.logInfo(ODataMsgBundle.ODATA_INITIALIZED);
	}
}
