/*
 * Serves two admin GET operations over the monitor document services. list calls
 * pub.monitor.document:getList and get calls getDocument, and each first checks that the monitor
 * package is enabled and turns any failure into an HTTP 400 AdminAPIException. list builds the
 * service input from the listed request keys and pages the returned documents table in memory.
 * Each row then either loses its full DOCUMENT and gains a LINK, or, when expand is set, is
 * replaced by the result of calling get once for that row.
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
import com.wm.util.coder.InvalidDatatypeException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class DocumentResource {
	
	/**
	 * Service folder passed to Service.doInvoke together with the GET_DOC or GET_LIST name.
	 */
	private static final String MON_SVC_DOC_FOLDER = "pub.monitor.document";
	private static final String GET_DOC = "getDocument"; 
	private static final String GET_LIST = "getList"; 
	private static final String TOP_LEVEL_DOCS = "documents"; 
	private static final String TOP_LEVEL_DOC = "document"; 
	private static final String DOC_ID = "documentID";
	/**
	 * Rows returned by the service use upper-case field names, while DOC_ID is the lower-case key
	 * used in requests and service input.
	 */
	private static final String OUT_DOC_ID = "DOCUMENTID";
	private static final String OUT_DOC = "DOCUMENT";
	private static String[] GET_LIST_JSON_ARRAY_INPUT_PARAMETERS= {"typeSet"};
	private static String[] GET_LIST_LONG_INPUT_PARAMETERS= {"fromDate","toDate"};
	/**
	 * Only these keys are copied from the request into the getList input; DOC_ID is among them, so
	 * a list can also be filtered by document id.
	 */
	private static String[] GET_LIST_STRING_INPUT_PARAMETERS= {
			DOC_ID, "type","documentName","documentNameExact",
			"clientID","clientIDExact","range","maxRows","isAnd",
			"sortColumn","sortAscending" };
	
	@ResourceOperation(description = "Retrieves the list of documents.", method = "GET", url = "/admin/monitor/document/", expandable = true)
	public IDataMap list(IDataMap input) throws AdminAPIException {
		
		// The check runs outside the try, so its exception reaches the caller as thrown instead of
		// being rewrapped as a 400.
		AdminAPIUtils.throwExIfNotEnabled(ResourceConstants.WM_MONITOR, ResourceConstants.MONITOR);
		try {
			return invokeGetList(input);
		}catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	@ResourceOperation(description = "Retrieves a specific document.", method = "GET", url = "/admin/monitor/document/{documentID}", expandable = true)
	public IDataMap get(IDataMap input) throws AdminAPIException {
		
		AdminAPIUtils.throwExIfNotEnabled(ResourceConstants.WM_MONITOR, ResourceConstants.MONITOR);
		try {
			return invokeGetDocument(input);
		}catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	private IDataMap invokeGetList(IDataMap input) throws AdminAPIException {
		
		IData result;
		try {
			IData inData = createGetListInput(input);
			result = Service.doInvoke(MON_SVC_DOC_FOLDER, GET_LIST, inData);
			AdminAPIUtils.handleServiceInvocationError(result);
		}catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
		
		IDataMap resultMap = new IDataMap();
		Object table = ValuesEmulator.get(result, TOP_LEVEL_DOCS);
		// When the result has no documents Table, an empty map is returned with no totalCounts
		// entry.
		if(table != null && table instanceof Table) {
			
			Object[] values = ((Table)table).getValues();
			// The count is taken before paging, so a 57-row result served 10 rows at a time still
			// reports 57 in totalCounts.
			int totalSize = values.length;
			
			Integer number = input.getAsInteger(ResourceConstants.PAGE_NUMBER);
			Integer size = input.getAsInteger(ResourceConstants.PAGE_SIZE);
			// Paging applies only when both values are present, pageNumber is at least 0 and
			// pageSize is at least 1; otherwise every row is returned.
			if(number != null && number.intValue() >= 0 && size != null && size.intValue() > 0) {
				values = AdminAPIUtils.getRange((IData[])values, number, size);
			}
			
			boolean expand = input.getAsBoolean(ResourceConstants.EXPAND);			
			IData[] docs = createDocumentOutputArray((IData[])values, expand);
			// Expanded output goes under the singular key, plain output under the plural one.
			String nameOfOutputArray = expand? TOP_LEVEL_DOC : TOP_LEVEL_DOCS;
			resultMap.put(ResourceConstants.PAGE_COUNT, totalSize);
			resultMap.put(nameOfOutputArray, docs);
		}
		
		return resultMap;
	}
	
	/**
	 * Keeps row order; in expand mode a row whose lookup yields no document array is dropped, so
	 * the result can be shorter than the input.
	 */
	private IData[] createDocumentOutputArray(IData[] docs, boolean expand) throws AdminAPIException {
		
		List<IData> docList = new ArrayList<>();
		for(IData doc : docs) {
			IDataMap docMap = new IDataMap(doc);
			String docid = docMap.getAsNonEmptyString(OUT_DOC_ID);
			if(expand) {
				addExpandedDocToList(docid, docList);
			}else {
				addDocToList(docid, doc, docList);
			}
		}
		
		IData[] docArray = new IData[docList.size()];
		return docList.toArray(docArray);
	}
	
	private void addExpandedDocToList(String docid, List<IData> list) throws AdminAPIException {
		
		// Calls the public get with a fresh input for each row, which costs one getDocument call
		// per row and repeats the enablement check each time.
		IData inData = IDataFactory.create(new Object[][]{{DOC_ID, docid}, {ResourceConstants.EXPAND, true}});
		IDataMap expandedDoc = get(new IDataMap(inData));
		Object value = expandedDoc.get(TOP_LEVEL_DOC);
		// Only the first entry of the returned document array is kept.
		IData[] docs = (value instanceof IData[]) ? (IData[])value : null;
		if(docs != null && docs.length > 0) {
			list.add(docs[0]);
		}
	}
	
	private void addDocToList(String docid, IData doc, List<IData> list)  {
		//ful document should not be returned as part of list operation
		ValuesEmulator.remove(doc, OUT_DOC);		
		// The link path is admin/monitor/document/{docid}.
		IData docLink = AdminAPIUtils.makeLink(docid, "admin", "monitor", "document", docid);
		ValuesEmulator.put(doc, ResourceConstants.LINK, docLink);
		list.add(doc);
	}
	
	/**
	 * Builds the input in three passes: non-empty strings, epoch longs converted to dates for
	 * fromDate and toDate, and JSON arrays converted to IData for typeSet.
	 */
	private IData createGetListInput(IDataMap input) throws InvalidDatatypeException, IOException {
		IDataMap serviceIn = new IDataMap(IDataFactory.create());
		AdminAPIUtils.copyNonEmptyString(input, serviceIn, GET_LIST_STRING_INPUT_PARAMETERS);		
		AdminAPIUtils.convertLongsToDates(input, serviceIn, GET_LIST_LONG_INPUT_PARAMETERS);		
		AdminAPIUtils.convertJSONArraysToIDatas(input, serviceIn, GET_LIST_JSON_ARRAY_INPUT_PARAMETERS);
		return serviceIn.getIData();
	}
	
	/**
	 * documentID is required. Under the document key the result holds either the service's IData
	 * array or, when the service returned no such array, an empty IData, which
	 * addExpandedDocToList then ignores.
	 */
	private IDataMap invokeGetDocument(IDataMap input) throws AdminAPIException {
		
		try {
			String docID = AdminAPIUtils.getRequiredStrParam(input, DOC_ID);
			IDataMap resultMap = new IDataMap();
			IData inData = IDataFactory.create(new Object[][]{{DOC_ID, docID}});
			IData outData = Service.doInvoke(MON_SVC_DOC_FOLDER, GET_DOC, inData);
			AdminAPIUtils.handleServiceInvocationError(outData);
			Object idataArray = ValuesEmulator.get(outData, TOP_LEVEL_DOC);
			if(idataArray instanceof IData[]) {
				resultMap.put(TOP_LEVEL_DOC, idataArray);
			}else {
				resultMap.put(TOP_LEVEL_DOC, IDataFactory.create());
			}
			return resultMap;
		}catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
}
