/*
 * Runs a server service through Service.doInvoke, named by interface and service, and wraps its
 * output in an IDataMap; the two-argument form sends an empty input.
 */
package com.zallador.is.admin.util;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;

public class InvokeUtil 
{
	
	private InvokeUtil() 
	{
		
	}
	
	
	public static IDataMap execute(String ifc, String svc) throws Exception 
	{
		return execute(ifc, svc, new IDataMap());
	}
	
	
	public static IDataMap execute(String ifc, String svc, IDataMap input) throws Exception
	{
		IData output = Service.doInvoke(ifc, svc, input.getIData());
    	return new IDataMap(output);
	}

}
