/*
 * Serves two admin GET operations over monitored service executions. list calls
 * pub.monitor.service:getList and get calls getDetails keyed by contextID, and each first checks
 * that the monitor package is enabled and turns failures into HTTP 400 AdminAPIExceptions. list
 * takes the services IData array from the result, pages it in memory and reports the unpaged
 * count. It then either adds a LINK to each row or, when expand is set, replaces each row with the
 * first details row that get returns for that row's context id.
 */
package com.zallador.is.admin.res.internal.monitor;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ServiceResource {
	private static final String MON_SVC_SERVICE_FOLDER = "pub.monitor.service";
	private static final String GET_DETAILS = "getDetails"; 
	private static final String GET_LIST = "getList"; 
	private static final String CONTEXT_ID = "contextID";
	private static final String TOP_LEVEL_SERVICE = "details"; 
	private static final String TOP_LEVEL_SERVICES = "services"; 
	private static final String OUT_CONTEXT_ID = "CONTEXTID";
	/**
	 * statusSet arrives as a JSON array and is converted to IData before getList is called.
	 */
	private static String[] GET_LIST_JSON_ARRAY_INPUT_PARAMETERS= {"statusSet"};
	private static String[] GET_LIST_LONG_INPUT_PARAMETERS= {"fromDate","toDate"};
	/**
	 * Only these request keys, when non-empty, are copied into the getList input; other request
	 * keys such as paging and expand never reach the service.
	 */
	private static String[] GET_LIST_STRING_INPUT_PARAMETERS= {
			"serviceName","serviceNameExact","serverID",
			"serverIDExact","rootContextID","parentContextID","contextID",
			"customContextID","username","status",
			"range","maxRows","isAnd","sortColumn","sortAscending" };
	
	@ResourceOperation(description = "Retrieves the list of Services.", method = "GET", url = "/admin/monitor/service/", expandable = true)
	public IDataMap list(IDataMap input) throws AdminAPIException {
		AdminAPIUtils.throwExIfNotEnabled(ResourceConstants.WM_MONITOR, ResourceConstants.MONITOR);
		try {
			return invokeGetList(input);
		}catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	@ResourceOperation(description = "Retrieves a specific service.", method = "GET", url = "/admin/monitor/service/{contextID}", expandable = true)
	public IDataMap get(IDataMap in) throws AdminAPIException {
		AdminAPIUtils.throwExIfNotEnabled(ResourceConstants.WM_MONITOR, ResourceConstants.MONITOR);
		try {
			return invokeGetService(in);
		}catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	private IDataMap invokeGetList(IDataMap input) throws AdminAPIException {
		
		IData result;
		try {
			IData inData = createGetListInput(input);
			result = Service.doInvoke(MON_SVC_SERVICE_FOLDER, GET_LIST, inData);
			AdminAPIUtils.handleServiceInvocationError(result);
		}catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
		
		IDataMap resultMap = new IDataMap();
		Object servicesObj = ValuesEmulator.get(result,  TOP_LEVEL_SERVICES);
		// getList is read here as an IData array, not as a Table; any other type leaves the result
		// map empty with no totalCounts.
		if(servicesObj != null && servicesObj instanceof IData[]) {
			
			IData[] services = (IData[])servicesObj;
						
			Integer number = input.getAsInteger(ResourceConstants.PAGE_NUMBER);
			Integer size = input.getAsInteger(ResourceConstants.PAGE_SIZE);
			// Paging applies only when pageNumber is at least 0 and pageSize is at least 1;
			// otherwise every row passes through.
			if(number != null && number.intValue() >= 0 && size != null && size.intValue() > 0) {
				services = AdminAPIUtils.getRange(services, number, size);
			}
			
			boolean expand = input.getAsBoolean(ResourceConstants.EXPAND);			
			services = createServiceOutputArray(services, input, expand);
			String nameOfOutputArray = expand? TOP_LEVEL_SERVICE : TOP_LEVEL_SERVICES;
			// The count is read from the original unpaged array, so it reflects every matching
			// row, not just the page.
			resultMap.put(ResourceConstants.PAGE_COUNT, ((IData[])servicesObj).length);
			resultMap.put(nameOfOutputArray, services);
		}
		
		return resultMap;
	}
	
	private IData[] createServiceOutputArray(IData[] services, IDataMap input, boolean expand) throws AdminAPIException {
		
		List<IData> serviceList = new ArrayList<>();
		for(IData service : services) {
			IDataMap serviceMap = new IDataMap(service);
			// The row's CONTEXTID drives both the link and the expanded lookup.
			String cid = serviceMap.getAsNonEmptyString(OUT_CONTEXT_ID);
			if(expand) {
				addExpandedServiceToList(cid, serviceList);
			}else {
				addServiceToList(cid, service, serviceList);
			}
		}
		
		IData[] serviceArray = new IData[serviceList.size()];
		return serviceList.toArray(serviceArray);
	}
	
	private void addExpandedServiceToList(String cid, List<IData> list) throws AdminAPIException {
		
		// Re-enters the public get per row, so expanding N rows makes N getDetails calls, each
		// with its own enablement check.
		IData inData = IDataFactory.create(new Object[][]{{CONTEXT_ID, cid}, {ResourceConstants.EXPAND, true}});
		IDataMap expandedService = get(new IDataMap(inData));
		// get always stores either the first details row or a newly created empty IData, so a row
		// without details adds an empty entry rather than being dropped.
		IData service = (IData)expandedService.get(TOP_LEVEL_SERVICE);
		if(service != null) {
			list.add(service);
		}
	}
	
	private void addServiceToList(String cid, IData service, List<IData> list) {
		// The link path is admin/monitor/service/{cid}; unlike documents, the row keeps all its
		// other fields.
		IData serviceLink = AdminAPIUtils.makeLink(cid, "admin", "monitor", "service", cid);
		ValuesEmulator.put(service, ResourceConstants.LINK, serviceLink);
		list.add(service);
	}
	
	private IData createGetListInput(IDataMap input) throws InvalidDatatypeException, IOException {
		
		IDataMap serviceIn = new IDataMap(IDataFactory.create());
		AdminAPIUtils.copyNonEmptyString(input, serviceIn, GET_LIST_STRING_INPUT_PARAMETERS);		
		AdminAPIUtils.convertLongsToDates(input, serviceIn, GET_LIST_LONG_INPUT_PARAMETERS);		
		AdminAPIUtils.convertJSONArraysToIDatas(input, serviceIn, GET_LIST_JSON_ARRAY_INPUT_PARAMETERS);		
		return serviceIn.getIData();
	}
	
	/**
	 * contextID is required. getDetails returns a Table, and only its first row is returned under
	 * details; a missing or empty table yields an empty IData.
	 */
	private IDataMap invokeGetService(IDataMap input) throws AdminAPIException {
		
		try {
			IDataMap resultMap = new IDataMap();
			String contextID = AdminAPIUtils.getRequiredStrParam(input, CONTEXT_ID);
			IData inData = IDataFactory.create(new Object[][]{{CONTEXT_ID, contextID}});
			IData outData = Service.doInvoke(MON_SVC_SERVICE_FOLDER, GET_DETAILS, inData);
			AdminAPIUtils.handleServiceInvocationError(outData);
			Object table = ValuesEmulator.get(outData, TOP_LEVEL_SERVICE);
			// The length test guards the list[0] access below against an empty table.
			if(table instanceof Table && ((Table)table).getValues().length > 0) {
				Values[] list = ((Table)table).getValues();
				resultMap.put(TOP_LEVEL_SERVICE, list[0]);
			}else {
				resultMap.put(TOP_LEVEL_SERVICE, IDataFactory.create());
			}
			return resultMap;
		}catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}	
}
