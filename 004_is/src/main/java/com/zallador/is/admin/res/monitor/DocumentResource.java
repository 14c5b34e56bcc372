/*
 * Serves the admin REST operations for monitored documents: listing, a time-bucketed summary, one
 * document or its details, a document type's input signature, and single or multiple resubmits.
 * Each public operation calls MonitorHelper.throwExIfNotEnabled for WmMonitor and then delegates
 * to a private invoke helper, wrapping any exception from it in a 400 AdminAPIException. The
 * helpers build an IData pipeline from request parameters, call a monitor service, and reshape the
 * returned Table or array into the response map. The summary path sorts rows by AUDITTIMESTAMP and
 * hands them to the inherited getSummaryDetails, while the overridden hooks below supply the
 * timestamp column, the DocumentInterval counters and the output shape.
 */
package com.zallador.is.admin.res.monitor;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.IDataMapUtil;
import com.zallador.is.admin.util.PageUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

@Resource(name = "Document monitor", internal = true)
public class DocumentResource extends AbstractMonitorResource
{
	/**
	 * Service folders and pipeline keys shared by the invoke helpers; several names hold the same
	 * text, e.g. OUT_DOC_ID and DOC_ID_COL_KEY are both DOCUMENTID, and INPUT_PIPELINE equals
	 * TOP_LEVEL_DOC.
	 */
	private static final String WS_MON_SVC_DOC_FOLDER = "ws.monitor.document";
	   private static final String WS_MON_SVC_DOC_CTL_FOLDER = "ws.monitor.documentControl";
	   private static final String PUB_MON_SVC_DOC_CTL_FOLDER = "pub.monitor.documentControl";
	   private static final String GET_DOC = "getDocument";
	   private static final String GET_DETAILS = "getDetails";
	   private static final String GET_LIST = "getList";
	   private static final String TOP_LEVEL_DOCS = "documents";
	   private static final String TOP_LEVEL_DOC = "document";
	   private static final String TOP_LEVEL_DOC_DETAILS = "details";
	   private static final String DOC_ID = "documentID";
	   private static final String OUT_DOC_ID = "DOCUMENTID";
	   private static final String OUT_DOC = "DOCUMENT";
	   private static final String INPUT_PIPELINE = "document";
	   private static final String BAR_GRAPH_TYPE = "barGraphType";
	   private static final String DOC_SUMMARY_ARRAY = "documentArray";
	   private static final String EXECUTIONS = "numberOfExecutions";
	   private static final String EXECUTION_STATUS = "status";
	   private static final String STATUS_DETAILS = "statusDetails";
	   private static final String DOC_ID_COL_KEY = "DOCUMENTID";
	   private static final String TABLE_ROWS = "rows";
	   private static final String IS_AND = "isAnd";
	   private static final String STATUS = "STATUS";
	   private static final String TOTAL = "total";
	   private static final String IN_DOUBT = "In Doubt";
	   private static final String BROKER = "Broker";
	   private static final String FAILED = "Failed";
	   private static final String RETRIES_EXCEEDED = "Retries Exceeded";
	   private static final String TOTAL_IN_DOUBT = "totalInDoubt";
	   private static final String TOTAL_FAILED = "totalFailed";
	   private static final String TOTAL_BROKER = "totalBroker";
	   private static final String TOTAL_RETRIES_EXCEEDED = "totalRetriesExceeded";
	   /**
	    * Values compared against each row's STATUS column in updateIntervalStats; both
	    * STATUS_RESUBMITTED and STATUS_IN_DOUBT feed the inDoubt counter.
	    */
	   private static final int STATUS_BROKER = 0;
	   private static final int STATUS_FAILED = 4;
	   private static final int STATUS_RETRIES_EXCEEDED = 512;
	   private static final int STATUS_RESUBMITTED = 32768;
	   private static final int STATUS_IN_DOUBT = 32770;
	   private static final String LIST_SUFFIX = "List";
	   private static final String DOC_IDS = "docIDs";
	   /**
	    * Request keys read by setStringListParameter for multi-resubmit; DOC_IDS_PARAM_LIST works
	    * out to "docIDs[]List", and the values end up under "docIDs" in the service input.
	    */
	   private static final String DOC_IDS_PARAM = "docIDs[]";
	   private static final String DOC_IDS_PARAM_LIST = DOC_IDS_PARAM + LIST_SUFFIX;

	   private static final String TYPE_SET = "typeSet";
	   /**
	    * Same pattern for the list filter: "typeSet[]" and "typeSet[]List" are read and written to
	    * "typeSet".
	    */
	   private static final String TYPE_SET_PARAM = TYPE_SET + "[]";
	   private static final String TYPE_SET_PARAM_LIST = TYPE_SET_PARAM + LIST_SUFFIX;

	   /**
	    * Keys copied by MonitorHelper.copyNonEmptyString from the request into the getList service
	    * input, for both list and summary; isAnd is among them, so setIsAnd must run before the
	    * copy for its default to reach the service.
	    */
	   private static String[] GET_LIST_STRING_INPUT_PARAMETERS =
		   {
		       "keyword",
		       "documentID",
		       "type",
		       "documentName",
		       "documentNameExact",

		       "clientID",
		       "clientIDExact",

		       "range",
		       "maxRows",
		       IS_AND,

		       "fromDate",
		       "toDate",
		       };

	   /**
	    * Never reassigned in this class, so it stays true; only invokeGetDocumentDetails passes
	    * it, while invokeGetDocument passes false.
	    */
	   private boolean bypassCheck = true;

	   @ResourceOperation(description = "Retrieves the list of documents.",
	                      method ="GET", url = "/admin/monitor/document/",
	                      expandable = true)
	   public IDataMap list(IDataMap input)
	throws AdminAPIException
	   {
	       // The enabled check sits outside the try, so its exception propagates as thrown instead
	       // of being rewrapped as a 400.
	       MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
	       try
	       {
	           return invokeGetList(input);
	       }
	       catch (Exception e)
	       {
	           // Every failure from the helper, including an AdminAPIException it already built,
	           // is rewrapped with status 400 and the original's localized message.
	           throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
	       }
	   }

	   @ResourceOperation(description = "Gets the summary of documents.",
	                      method = "GET", url = "/admin/monitor/document/summary",
	                      expandable = true)
	   public IDataMap getSummary(IDataMap input)
	throws AdminAPIException
	   {
	       MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
	       try
	       {
	           return invokeGetSummay(input);
	       }
	       catch (Exception e)
	       {
	           throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
	       }
	   }

	   @ResourceOperation(description = "Retrieves a document.",
	                      method ="GET", url = "/admin/monitor/document/{documentID}",
	                      expandable = true)
	   public IDataMap get(IDataMap input)
	throws AdminAPIException
	   {
	       MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
	       try
	       {
	           // Also reached internally from addExpandedDocToList once per listed row when expand
	           // is set.
	           return invokeGetDocument(input);
	       }
	       catch (Exception e)
	       {
	           throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
	       }
	   }

	   @ResourceOperation(description = "Retrieves a document.",
	                      method = "GET", url = "/admin/monitor/document/{documentID}/details",
	                      expandable = false)
	   public IDataMap getDetails(IDataMap input)
	throws AdminAPIException
	   {
	       MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
	       try
	       {
	           return invokeGetDocumentDetails(input);
	       }
	       catch (Exception e)
	       {
	           throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
	       }
	   }

	   @ResourceOperation(description = "Retrieves a document type.",
	                      method = "GET", url = "/admin/monitor/document/{name}/input_signature",
	                      expandable = true)
	   public IDataMap getDocumentInput(IDataMap input)
	throws AdminAPIException

	   {
	       MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
	       try
	       {
	           // The {name} path value is resolved to a namespace record by getNSRecord.
	           return invokeGetInputSignature(input);
	       }
	       catch (Exception e)
	           {
	           throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
	       }
	   }

	   @ResourceOperation(description = "Resubmits a document.",
	                      method = "POST", url = "/admin/monitor/document/{documentID}")
	   @Parameter(description = "Action to take on a document.", name ="action",
	              values = "resubmit", required = true)
	   public IDataMap resubmit(IDataMap input)
	throws AdminAPIException
	   {
	       MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
	       try
	       {
	           return invokeDocumentResubmit(input);
	       }
	       catch (Exception e)
	       {
	           throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
	       }
	   }

	   @ResourceOperation(description = "Resubmits multiple documents.",
	                      method = "POST", url = "/admin/monitor/document")
	   @Parameter(description = "Action to take on a list of documents.", name ="action",
	              values = "resubmit", required = true)
	   public IDataMap multiResubmit(IDataMap input)
	throws AdminAPIException
	   {
	       MonitorHelper.throwExIfNotEnabled("WmMonitor", "Monitor");
	       try
	       {
	           return invokeDocumentMultiResubmit(input);
	       }
	       catch (Exception e)
	       {
	           throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
	       }
	   }


	   /**
	    * Calls pub.monitor.documentControl:resubmit and ignores its output, so a successful
	    * resubmit answers with an empty map.
	    */
	   private IDataMap invokeDocumentResubmit(IDataMap input)
	throws Exception
	   {
	       IData inData = createResubmitInput(input);
	       Service.doInvoke(PUB_MON_SVC_DOC_CTL_FOLDER, "resubmit", inData);
	       return new IDataMap();
	   }

	    private IData createResubmitInput(IDataMap input)
	throws Exception
	    {
	        String did = AdminAPIUtils.getRequiredStrParam(input, DOC_ID);
	        
	        String action = AdminAPIUtils.getRequiredStrParam(input, "action");
	        // Only the exact value "resubmit" is accepted; anything else raises error 30.361 with
	        // the parameter name, the given value and the expected value.
	        if (!"resubmit".equals(action)) {
	      
	            throw new AdminAPIException("30.361",
	                    new Object[]{"action", action, "resubmit"},
	                    400);
	        }

	        
	        IDataMap serviceIn = new IDataMap();
	        
	        serviceIn.put(DOC_ID, did);
	        
	        // An edited pipeline under "document" is forwarded only when it is an IData; when it
	        // is absent or of another type, the service gets just the document ID.
	        Object pipeline = input.get(INPUT_PIPELINE);
	        if (pipeline instanceof IData) {
	        	pipeline = convertIData(input, (IData)pipeline);
	        	
	            serviceIn.put(INPUT_PIPELINE, pipeline);
	        }
	        
	        // The bypass flag is set on the map before it is turned into IData, so the flag
	        // travels with the service input.
	        MonitorHelper.setBypassCheck(serviceIn);
	        return serviceIn.getIData();
	    }

	   private IData createMultiResubmitInput(IDataMap input)
	throws AdminAPIException, IOException
	   {
	       String action = AdminAPIUtils.getRequiredStrParam(input, "action");
	       // Same action check as the single resubmit, so both POST operations reject any action
	       // other than "resubmit".
	       if (!action.equals("resubmit"))
	       {
	           throw new AdminAPIException("30.361", new Object[] { "action", action, "resubmit" }, 400);
	       }

	       IDataMap serviceIn = new IDataMap();

	       setStringListParameter(input, serviceIn, DOC_IDS_PARAM, DOC_IDS_PARAM_LIST, DOC_IDS);
	       MonitorHelper.setBypassCheck(serviceIn);
	       return serviceIn.getIData();
	   }

	   private IDataMap invokeDocumentMultiResubmit(IDataMap input)
	throws Exception
	   {
	       IData inData = createMultiResubmitInput(input);
	       // Multiple resubmits go to ws.monitor.documentControl:multiResubmit rather than the pub
	       // folder used for a single document.
	       IData result = Service.doInvoke(WS_MON_SVC_DOC_CTL_FOLDER, "multiResubmit", inData);

	       IDataMap serviceOutMap = new IDataMap(result);
	       // Only the service's "message" value is passed back; when the service returns none, the
	       // response is an empty map.
	       Object msg = serviceOutMap.get("message");
	       
	       IDataMap resultMap = new IDataMap();
	       if(msg != null)
	           resultMap.put("message", msg);
	       
	       return resultMap;
	   }

	    private IDataMap invokeGetInputSignature(IDataMap input)
	throws Exception
	    {
	        NSRecord nsrecord = getNSRecord(input);

	        String name = nsrecord.getNSName().toString();

	        
	        HashMap<String, String> docMap = new HashMap<String, String>();

	        // docMap starts empty and is handed to collectInputNSRecords together with the record
	        // and its full namespace name.
	        IDataMap collectedDocs = MonitorHelper.collectInputNSRecords(nsrecord, name, null, docMap);

	        IDataMap resultMap = new IDataMap();
	        resultMap.put("inputDocument", name);
	        resultMap.put("documents", collectedDocs);
	        resultMap.put("documents", collectedDocs);
	        return resultMap;
	    }

	@Override
	protected NSRecord getNSRecord(IDataMap input) throws Exception {
		String svcFolder = "wm.server.ns";
		String svcName = "getNode";
		
		String key = "name";
		// Looks up the node with wm.server.ns:getNode, using the request's "name" as the lookup
		// key.
		IData outData = MonitorHelper.invokeService(input, svcFolder, svcName, key);
		
		NSNode nsNode = (NSNode) ValuesEmulator.get(outData, "node");
		// A null node also fails instanceof, so an unknown name and a node that is not a record
		// both raise error 30.363 naming the requested node.
		if (! (nsNode instanceof NSRecord)) {
    		String name = AdminAPIUtils.getRequiredStrParam(input, "name");
			throw new AdminAPIException("30.363", 
					new Object[]{name}, 
					400);
		}
		return (NSRecord) nsNode;
	}
	   private IDataMap invokeGetList(IDataMap input)
	throws Exception
	   {
	       IData inData = createGetListInput(input);

	       IData result = Service.doInvoke(WS_MON_SVC_DOC_FOLDER, GET_LIST, inData);

	       IDataMap resultMap = new IDataMap();
	       
	       Object table = ValuesEmulator.get(result, TOP_LEVEL_DOCS);
	       // When the service returns no documents table, the response is an empty map without
	       // totalCounts.
	       if (table == null || !(table instanceof Table))
	       {
	           return resultMap;
	       }
	       
	       // Duplicates are removed before sorting and before totalSize is taken, so totalCounts
	       // counts unique document IDs.
	       removeDuplicate((Table) table);
	       MonitorHelper.sortTable((Table) table, input);

	       IData[] docs = ((Table)table).getValues();
	       // Captured before paging, so totalCounts reports every unique row; e.g. 120 unique rows
	       // shown 20 at a time still report 120.
	       int totalSize = docs.length;
	       docs = PageUtil.getPage(input, docs);
	       boolean expand = input.getAsBoolean("expand");
	       // With expand, each paged row is replaced by the full document fetched through get;
	       // rows whose fetch yields no document are dropped, so the array can be shorter than the
	       // page.
	       docs = createDocumentOutputArray(docs, expand);

	       replaceTimeStamps(input, docs);
	       
	       // The array is keyed "document" when expanded and "documents" otherwise, matching the
	       // two row shapes.
	       String nameOfOutputArray = (expand)? TOP_LEVEL_DOC : TOP_LEVEL_DOCS;
	       
	       resultMap.put("totalCounts", totalSize);
	       resultMap.put(nameOfOutputArray, docs);
	       return resultMap;
	   }

	    /**
	     * Keeps the first row for each DOCUMENTID in table order and drops later ones; e.g. rows
	     * with IDs A, B, A leave A, B. A table without that column is left unchanged.
	     */
	    private void removeDuplicate(Table table)
	    {
	        short colIndex = MonitorHelper.getColumnIndex(table, DOC_ID_COL_KEY);
	        if (colIndex < 0)
	        {
	            return;
	        }
	        
	        @SuppressWarnings("unchecked")
	        Vector<Object[]> rows = (Vector<Object[]>) table.getValue(TABLE_ROWS);
	        
	        Vector<Object[]> newRows = new Vector<Object[]>();
	        // HashMap accepts a null key, so the first row with a null ID is kept and any later
	        // null-ID rows are dropped.
	        HashMap<String, String> map = new HashMap<String, String>();
	        
	        rows.forEach(row ->
	        {
	            String doc = (String) row[colIndex];
	            if (!map.containsKey(doc))
	            {
	                map.put(doc, doc);
	                newRows.add(row);
	            }
	        });
	        
	        // The filtered vector replaces the table's rows in place, so the later sort and
	        // getValues see only unique documents.
	        table.setValue(TABLE_ROWS, newRows);
	    }

	    // Builds the output array, either with expanded documents or with linked summary rows
	    private IData[] createDocumentOutputArray(IData[] docs, boolean expand)
	throws AdminAPIException
	    {
	        List<IData> docList = new ArrayList<IData>();
	        
	        for (IData doc : docs)
	        {
	            IDataMap docMap = new IDataMap(doc);
	            String docid = docMap.getAsNonEmptyString(DOC_ID_COL_KEY);

	            if (expand)
	            {
	                addExpandedDocToList(docid, docList);
	            }
	            else
	            {
	                addDocToList(docid, doc, docList);
	            }
	        }

	        // Convert the list to IData[]
	        IData[] docArray = new IData[docList.size()];
	        
	        return docList.toArray(docArray);
	    }

	    /**
	     * Builds the same input a GET on /admin/monitor/document/{documentID} with expand would
	     * carry and calls the public get, so the enabled check repeats and any failure aborts the
	     * whole list as an AdminAPIException.
	     */
	    private void addExpandedDocToList(String docid, List<IData> list)
	throws AdminAPIException
	    {
	        IData inData = IDataFactory.create(
	                                             new Object[][] {{DOC_ID, docid},
	                                                             {"expand", true}
	                                                             });
	        IDataMap expandedDoc = get(new IDataMap(inData));

	        Object found = expandedDoc.get(TOP_LEVEL_DOC);
	        // Only the first element of the returned document array is kept; a missing or
	        // non-array result adds nothing.
	        IData[] docs = (found instanceof IData[]) ? (IData[]) found : null;
	        if (docs != null && docs.length > 0)
	        {
	            list.add(docs[0]);
	        }
	    }

	    /**
	     * Mutates the row itself: the DOCUMENT payload is removed to keep the summary small, and a
	     * LINK built from the ID with the segments admin, monitor, document and the ID is added.
	     */
	    private void addDocToList(String docid, IData doc, List<IData> list)
	    {
	        ValuesEmulator.remove(doc, OUT_DOC);

	        IData docLink = AdminAPIUtils.makeLink(docid, 
	        		                "admin", "monitor", "document", docid);

	        ValuesEmulator.put(doc, "LINK", docLink);

	        list.add(doc);
	    }

	   /**
	    * Mutates the caller's input (date parameters, isAnd, serverId rename) before copying the
	    * allowed keys into a fresh service map.
	    */
	   private IData createGetListInput(IDataMap input)
	throws InvalidDatatypeException, IOException
	   {
	       setParameters(input);
	       
	       // rename serverId to clientID
	       setServerId(input);

	       IDataMap serviceIn = new IDataMap(IDataFactory.create());

	       MonitorHelper.copyNonEmptyString(input, serviceIn, GET_LIST_STRING_INPUT_PARAMETERS);
	       setTypeSet(input, serviceIn);
	       MonitorHelper.setBypassCheck(serviceIn);
	       return serviceIn.getIData();
	   }

	    /**
	     * Date parameters are set first, then isAnd, so both are in place before
	     * copyNonEmptyString runs.
	     */
	    private void setParameters(IDataMap input)
	    {
	        setDateRelatedParameters(input);
	        setIsAnd(input);
	    }

	    private void setServerId(IDataMap input)
	    {
	        // Lets callers filter by serverId while the getList service receives it as clientID,
	        // which is in the copied key list.
	        IDataMapUtil.renameKeys(input, "serverId", "clientID");
	    }

	    private void setIsAnd(IDataMap input)
	    {
	        String ia = input.getAsNonEmptyString(IS_AND);
	        // Defaults to true: only "false" in any letter case turns it off, e.g. "FALSE" gives
	        // "false" while "no" or a missing value gives "true".
	        Boolean isAnd = ia == null || !ia.equalsIgnoreCase("false");
	        
	        // Written back as a string so the copy step forwards it like the other string
	        // parameters.
	        input.put(IS_AND, isAnd.toString());
	    }

	   private void setTypeSet(IDataMap input, IDataMap serviceIn)
	   {
	       setStringListParameter(input, serviceIn, TYPE_SET_PARAM, TYPE_SET_PARAM_LIST, TYPE_SET);
	   }

	   private IDataMap invokeGetDocumentDetails(IDataMap input)
	throws Exception
	   {
	       // Details are fetched from ws.monitor.document:getDetails keyed by documentID, with the
	       // bypass flag from the field.
	       IData outData = invokeService(input, GET_DETAILS, DOC_ID, bypassCheck);

	       IDataMap resultMap = new IDataMap();
	       Object table = ValuesEmulator.get(outData, TOP_LEVEL_DOC_DETAILS);
	       if (table instanceof Table)
	       {
	           Values[] values = ((Table) table).getValues();
	           if (values.length > 0)
	           {
	               replaceTimeStamps(input, values);

	               resultMap.put(TOP_LEVEL_DOC_DETAILS, values);
	               return resultMap;
	           }
	       }
	       // When the service returns no details table, or one with no rows, "details" holds an
	       // empty IData instead of an array.
	       resultMap.put(TOP_LEVEL_DOC_DETAILS, IDataFactory.create());
	       return resultMap;
	   }

	    private IDataMap invokeGetDocument(IDataMap input)
	throws Exception
	    {
	        // Unlike the details call, this passes false for the bypass flag.
	        IData outData = invokeService(input, GET_DOC, DOC_ID, false);

	        IDataMap resultMap = new IDataMap();
	        Object idataArray = ValuesEmulator.get(outData, TOP_LEVEL_DOC);

	        if (idataArray instanceof IData[])
	        {
	            resultMap.put(TOP_LEVEL_DOC, idataArray);
	        }
	        else
	        {
	            // A missing or non-array result is answered with an empty IData under "document",
	            // so callers always find the key.
	            resultMap.put(TOP_LEVEL_DOC, IDataFactory.create());
	        }
	        return resultMap;
	    }

	   private IDataMap invokeGetSummay(IDataMap input)
	throws Exception
	   {
	       IData inData = createGetSummaryInput(input);

	       IData result = Service.doInvoke(WS_MON_SVC_DOC_FOLDER, GET_LIST, inData);

	       // With no table, getSummaryDetails still runs, receiving null for the rows.
	       Table table = MonitorHelper.getTable(result, TOP_LEVEL_DOCS);
	       if (table == null)
	       {
	           Values[] docs = null;
	           return getSummaryDetails(docs, input);
	       }

	       // sort by audit timestamp, ascending
	       input.put("sortColumn", "AUDITTIMESTAMP");
	       input.put("sortAscending", "true");
	       
	       // The two sort keys are written into the caller's input map, so any sort the request
	       // asked for is replaced here.
	       MonitorHelper.sortTable(table, input);

	       Values[] docs = table.getValues();

	       replaceTimeStamps(input, docs);

	       return getSummaryDetails(docs, input);
	   }

	@Override
	protected String getTimestampColumn() {
		// Same column the summary rows are sorted by in invokeGetSummay.
		return "AUDITTIMESTAMP";
	}

	@Override
	protected Interval createInterval(long startTime, long endTime) {
		// Every interval created here is a DocumentInterval, which collectStats and
		// createOutputInterval rely on when they cast.
		return new DocumentInterval(startTime, endTime);
	}

	@Override
	protected void collectStats(IData service, Interval interval) {
		// A null interval is skipped, so that row adds to no counter.
		if (interval != null) {
    		updateIntervalStats(service, (DocumentInterval) interval);
    	}
	}

	@Override
	protected IDataMap createSummaryOutput(List<Interval> intervals, Graph.GraphType type) {
	    // Start and end of -1 mark this as a totals holder rather than a real time bucket; it is
	    // passed to createOutputIntervals and its counters are read afterwards for the totals.
	    DocumentInterval stats = new DocumentInterval(-1, -1);
	    
	    IData[] documents = createOutputIntervals(intervals, stats);
	    
	    IDataMap resultMap = new IDataMap();
	    
	    // The total is the sum of the four counters from getTotal, so rows whose status matched no
	    // constant are not included.
	    resultMap.put(TOTAL, stats.getTotal());
	    resultMap.put(TOTAL_IN_DOUBT, stats.inDoubt);
	    resultMap.put(TOTAL_BROKER, stats.broker);
	    resultMap.put(TOTAL_FAILED, stats.failed);
	    resultMap.put(TOTAL_RETRIES_EXCEEDED, stats.exceeded);
	    resultMap.put(BAR_GRAPH_TYPE, type.toString());
	    // totalCounts here is the number of intervals, not the number of documents.
	    resultMap.put("totalCounts", intervals.size());
	    resultMap.put(DOC_SUMMARY_ARRAY, documents);
	    
		return resultMap;
	}

	/**
	 * Turns one interval into its start and end timestamps plus a statusDetails array of count and
	 * status-label pairs.
	 */
	@Override
	protected IData createOutputInterval(Interval interval) {
		DocumentInterval stats = (DocumentInterval) interval;
		
		IDataMap resultMap = new IDataMap();
		
		resultMap.put("startTimestamp", stats.getStartTime());
	    resultMap.put("endTimestamp", stats.getEndTime());

	    IData _failed = IDataFactory.create(
	                                        new Object[][] { {EXECUTIONS, stats.failed},
	                                                                       {EXECUTION_STATUS, FAILED} });
	    IData _broker = IDataFactory.create(
	                                        new Object[][] { {EXECUTIONS, stats.broker},
	                                                                       {EXECUTION_STATUS, BROKER} });
	    IData _inDoubt = IDataFactory.create(
	                                         new Object[][] { {EXECUTIONS, stats.inDoubt},
	                                                                        {EXECUTION_STATUS, IN_DOUBT} });
	    IData _exceeded = IDataFactory.create(
	                                          new Object[][] { {EXECUTIONS, stats.exceeded},
	                                                          			{EXECUTION_STATUS, RETRIES_EXCEEDED} });

	    // The array order is Failed, In Doubt, Retries Exceeded, Broker, which differs from the
	    // order the entries are built.
	    IData[] sumary = { _failed, _inDoubt, _exceeded, _broker };
	    
	    resultMap.put(STATUS_DETAILS, sumary);
	    
	    return resultMap.getIData();
	}

	/**
	 * Each row adds to at most one counter; e.g. a row with STATUS_RESUBMITTED increments inDoubt,
	 * and a status equal to none of the five constants is not counted.
	 */
	private void updateIntervalStats(IData document, DocumentInterval interval)
	{
	    int status = ValuesEmulator.getInt(document, STATUS);
	    if (status == STATUS_BROKER)
	    {
	    	interval.broker++;
	    }
	    else if (status == STATUS_FAILED)
	    {
	    	interval.failed++;
	    }
	    else if (status == STATUS_RETRIES_EXCEEDED)
	    {
	    	interval.exceeded++;
	    }
	    else if (status == STATUS_IN_DOUBT || status == STATUS_RESUBMITTED)
	    {
	    	interval.inDoubt++;
	    }
	}

	   /**
	    * Builds the same getList input as the list operation, but without the serverId rename or
	    * the typeSet filter.
	    */
	   private IData createGetSummaryInput(IDataMap input)
	   {
	       setParameters(input);
	       IDataMap serviceIn = new IDataMap(IDataFactory.create());

	       MonitorHelper.copyNonEmptyString(input, serviceIn, GET_LIST_STRING_INPUT_PARAMETERS);
	       MonitorHelper.setBypassCheck(serviceIn);
	       return serviceIn.getIData();
	   }

	   private IData invokeService(IDataMap input, String name, String key, boolean bypassCheck)
	throws Exception
	   {
	       // GET_DOC and GET_DETAILS both come through here, so both use the ws.monitor.document
	       // folder and the documentID key.
	       return MonitorHelper.invokeService(input, WS_MON_SVC_DOC_FOLDER, name, key, key, bypassCheck);
	   }

	   /**
	    * Per-interval counters of documents by status group; the fields are package-visible so
	    * updateIntervalStats and createSummaryOutput read and increment them directly.
	    */
	   class DocumentInterval extends Interval
    {
        //Number of failures within this interval
        int failed = 0;
        
        //Number of inDoubts within this interval
        int inDoubt = 0;
        
        //Number of brokers within this interval
	    int broker = 0;
        
        //Number of exceededs within this interval
        int exceeded = 0;

	    /**
	     * Called with real bucket bounds from createInterval, or with -1, -1 for the totals holder
	     * in createSummaryOutput.
	     */
	    public DocumentInterval(long startTime, long endTime)
        {
            super(startTime, endTime);
        }

        @Override
        public void add(Interval interval)
        {
            // The cast throws ClassCastException if another Interval subclass is passed, so only
            // DocumentInterval instances may be added.
            DocumentInterval stats = (DocumentInterval)interval;

            failed = failed + stats.failed;
            inDoubt = inDoubt + stats.inDoubt;
            broker = broker + stats.broker;
            exceeded = exceeded + stats.exceeded;
        }

        /**
         * Sums the four counters; e.g. failed 2, inDoubt 1, broker 0 and exceeded 3 give 6.
         */
        public int getTotal()
        {
            return failed + inDoubt + broker + exceeded;
        }
    }
}
