/*
 * Exposes the server's user scheduled tasks as an admin REST resource with operations to list,
 * read, create, replace, patch, suspend, wake up, cancel and delete tasks, each delegating to
 * services in the wm.server.schedule folder through Service.doInvoke. Outgoing data goes through
 * getTask, which renames scheduler fields (start-date, msDelta, minuteMaskAlt) into API fields
 * (startDate, nextRun, minuteList). Incoming data goes through buildRequestData, which maps the
 * API fields back to scheduler names and codes. Writes follow a fixed order: validateInput,
 * validateRequiredFields (skipped by patch), validateFields, then buildRequestData and addTask or
 * updateTask, and finally a fresh get so the reply reflects the stored task. The only instance
 * state is the month-name map filled by the constructor and read by checkDate.
 */
package com.zallador.is.admin.res.scheduledtask;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.util.xform.DateTimeDT;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every operation takes and returns an IDataMap; the only instance field is the months map
 * consulted by checkDate.
 */
@Resource(name="Scheduled task", tags={"scheduler"})
public class ScheduledTaskResource extends BaseResource {
	
	// Namespace folder holding every scheduler service invoked here: getUserTaskList, getUserTask,
	// addTask, updateTask, suspendUserTask, wakeupUserTask, cancelUserTask, convertIDataToString
	// and getTargetNodeList.
	private static final String SCHEDULED_TASK_FOLDER = "wm.server.schedule";
	
	// task keys
	private static final String KEY_DESC		= "description";
	// Scheduler's own key for a task's identifier; the API exposes the same value under taskId.
	private static final String KEY_OID			= "oid";
	// Path parameter naming the task in the URL templates of get, put, patch, action and delete.
	private static final String KEY_TASK_ID     = "taskId";
	private static final String KEY_TYPE        = "type";
	private static final String KEY_SVC         = "service";
	private static final String KEY_INPUT       = "inputs";
	private static final String KEY_TARGET      = "target";	
	// lateness and latenessAction apply only to recurring types; validateFields rejects them for
	// "once".
	private static final String KEY_LATENESS    = "lateness";
	private static final String KEY_LATENESS_ACTION = "latenessAction";
	private static final String KEY_NEXT_RUN    = "nextRun";
	// Milliseconds until the next run as reported by the scheduler; getTask turns it into seconds
	// with one decimal for nextRun.
	private static final String KEY_DELTA       = "msDelta";	
	private static final String KEY_INTERVAL    = "interval";	
    private static final String KEY_EXEC_STATE  = "execState";
    private static final String KEY_SHED_STATE  = "schedState";
    private static final String KEY_OVERLAP     = "doNotOverlap";
    // Start and end values travel as strings, dates as yyyy/MM/dd and times as HH:mm:ss, the
    // shapes enforced by validateDateFormat and validateTimeFormat.
    private static final String KEY_START_DATE  = "startDate";
    private static final String KEY_START_TIME  = "startTime";
    private static final String KEY_END_DATE    = "endDate";
    private static final String KEY_END_TIME    = "endTime";
    // Delay is passed on as a long for recurring tasks only; validateFields rejects negative
    // values.
    private static final String KEY_DELAY       = "delay";     
    // The five list keys describe a "complex" schedule; buildRequestData sends them under the
    // scheduler names minList, hourList, mo_dayList, monthList and wk_dayList.
    private static final String KEY_MIN_LIST    = "minuteList";
    private static final String KEY_HOUR_LIST   = "hourList";
    private static final String KEY_MONTH_DAY_LIST = "dayOfMonthList";
    private static final String KEY_MONTH_LIST  = "monthList";
    private static final String KEY_WEEK_DAY_LIST = "dayOfWeekList";
    private static final String KEY_ERR         = "lastError";
    private static final String KEY_USER        = "runAsUser";
    // Result flags of suspendUserTask, wakeupUserTask and cancelUserTask, read as the strings
    // "true" or "false".
    private static final String KEY_MSG_SUSPEND = "taskSuspended";
    private static final String KEY_MSG_WAKEUP  = "taskResumed";
    private static final String KEY_MSG_CANCEL  = "taskCancelled";
    // output state keys
    private static final String KEY_EXECUTION   = "executionState";
    private static final String KEY_SCHEDULED   = "scheduledState";
    // state message values
    private static final String STATE_READY       = "ready";
	private static final String STATE_RUNNING     = "running";
	private static final String STATE_SUSPENDED   = "suspended";
	
	// Full English month name to month number starting at 1, e.g. "March" to 3; lookups are
	// case-sensitive, so "march" is not found.
	Map<String, Integer> months = new HashMap<String, Integer>();
	
	public ScheduledTaskResource() {
		// Must run before any call to checkDate, which returns false for every month name missing
		// from the map.
		initMonthsMap();
	}
	
	/**
	 * Get list of user scheduled tasks
	 */
	@ResourceOperation(description = "Retrieves all scheduled user tasks.",
			method = "GET",
			url = "/admin/scheduledtask/",
			out = "com.zallador.is.admin.rec.scheduledtask.ScheduledTasksOut",
			expandable = true)
	
	public IDataMap list(IDataMap in) throws AdminAPIException {
		// Check for invalid parameter
		if (in.size() > 0 && !in.containsKey("expand")) 
			throw new AdminAPIException("30.431", new Object[0], 400);
 		// expand chooses between full task bodies and links for each entry.
 		boolean expand = in.getAsBoolean("expand");
		IData result = null;
		try {
			// invoke service to get the task list
			result = Service.doInvoke(SCHEDULED_TASK_FOLDER, "getUserTaskList", IDataFactory.create() );
			IDataMap resultMap = new IDataMap(result);
			
			IData[] tasks = resultMap.getAsIDataArray("tasks");
			IData[] extTasks = resultMap.getAsIDataArray("extTasks");
			// The map is emptied and reused so the response holds only the scheduledTasks field.
			resultMap.clear();
			
			// Build the list of tasks or task links
			IData[] outArray = createScheduledTaskOutputArray(tasks, extTasks, expand);
			// now add outArray as the only output field
			resultMap.put("scheduledTasks", outArray);
						
			return resultMap;
		} catch (Exception e) {
			// Any failure, including scheduler service errors, is converted by
			// newAdminAPIException.
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// used by list() operation
	// return list of scheduled tasks or list of link to scheduled task that owned by the user
	private IData[] createScheduledTaskOutputArray(IData[] tasks, IData[] extTasks, boolean expand) throws AdminAPIException{
		
        // create final arrayList<IData> to be returned by the operation
        List<IData> taskList = new ArrayList<IData>();   
        // Concat extended task array to standard task array
        int len1 = (tasks != null) ? tasks.length : 0;
        // A null array counts as length zero, so 3 tasks and null extTasks yield a combined array
        // of 3.
        int len2 = (extTasks != null) ? extTasks.length : 0;
        IData[] result = new IData[len1+len2];
        if (len1 > 0) System.arraycopy(tasks, 0, result, 0, len1);
        if (len2 > 0) System.arraycopy(extTasks, 0, result, len1, len2);
        tasks = result;    

		if (tasks != null) {
			// Loop through each scheduled task
			for (IData usrTask : tasks) {
				IDataMap outMap = new IDataMap(usrTask);        				
				// The scheduler's oid becomes the taskId used in both the link and the expanded
				// body.
				String taskId = outMap.getAsString("oid");        
				String description = outMap.getAsString("description");
 		        
				if (expand) {
			        // Expanded entries use formatDateTime true and formatState false: dates come
			        // from the millisecond startDate and endDate fields and execState stays a raw
			        // code, the opposite of the flags get() passes.
			        IDataMap output = getTask(outMap, taskId, true, false);
					taskList.add(output.getIData());
				} else {
					// create link using taskId and description

					IData link = AdminAPIUtils.makeLink(description, "admin", "scheduledtask", taskId );
					taskList.add(link);
				}
			}	
		}        
        // convert list of tasks into an array
        IData[] taskArray = new IData[ taskList.size() ];
        // Entries keep the order of the combined array, standard tasks first, then extended ones.
        return taskList.toArray(taskArray);			
 	} // end of createScheduledTaskOutputArray

	/**
	 * Get configuration for a task
	 */
	@ResourceOperation(description = "Retrieves a scheduled user task.",
			method = "GET",
			url = "/admin/scheduledtask/{" + KEY_TASK_ID + "}",
			out = "com.zallador.is.admin.rec.scheduledtask.ScheduledTaskOut")
	
	public IDataMap get(IDataMap in) throws AdminAPIException {
		// The taskId path value is sent to getUserTask as the scheduler's oid.
		String taskId = AdminAPIUtils.getRequiredStrParam(in, KEY_TASK_ID);
		IData inTask = IDataFactory.create(new Object[][]{	{KEY_OID, taskId}});
		
		IData outTask;
		try {
			outTask = Service.doInvoke(SCHEDULED_TASK_FOLDER, "getUserTask", inTask);
		} catch (Exception ex) {
			// Scheduler service failures are reported as status 500 with the exception's localized
			// message.
			throw new AdminAPIException(ex.getLocalizedMessage(), 500);  
		}
		
		IDataMap outMap = new IDataMap(outTask);        
        // getUserTask reports an unknown oid through validOid equal to "false", which becomes a
        // 404 naming the taskId.
        if (outMap.getAsString("validOid").equals("false"))
        	throw new AdminAPIException("30.418", new Object[]{taskId}, 404);
        	
        try {
        	// Single reads use the scheduler's preformatted start-date and end-date strings and
        	// translate the execution state into words.
        	return getTask(outMap, taskId, false, true);		
		} catch(Exception e){
			throw new AdminAPIException(e.getLocalizedMessage(), 500);
		}
	} // get(IData in)
	
	// Builds the API view of one task from a scheduler record; formatDateTime picks millisecond
	// fields or preformatted strings for dates, formatState picks words or raw codes for the
	// execution state, and type decides which optional groups appear.
	private IDataMap getTask(IDataMap outMap, String taskId, boolean formatDateTime, boolean formatState){
		 String type = outMap.getAsString("type");
		 
	        IDataMap output= new IDataMap();
	        output.put("taskId", taskId);
	        output.put("type", type);
	        output.put("description", outMap.getAsString("description"));
	        output.put("service", outMap.getAsString("service"));
	        output.put("inputs", outMap.getAsIData("inputs"));
	        output.put("target", outMap.getAsString("target"));
		 
	        // "once" tasks get no lateness, latenessAction or doNotOverlap fields in the view.
	        if (!(type.equals("once"))) {
	        	output.put("lateness", outMap.getAsInteger("lateness"));
	        	output.put("latenessAction", outMap.getAsInteger("latenessAction"));
	        	output.put("doNotOverlap", outMap.getAsBoolean("doNotOverlap")); 
	        }

	        if (type.equals("repeat")){
	        	String intervalStr = outMap.getAsString("interval");
	        	// The interval arrives in milliseconds and is shown in seconds by integer
	        	// division, so "90500" becomes 90.
	        	if (intervalStr != null)
	        		output.put("interval", Long.parseLong(intervalStr)/1000);
	        }

	        String nextRun = outMap.getAsString("msDelta");
	        if (nextRun != null) {
		        // Milliseconds become seconds, then are rounded to one decimal: "12345" gives
		        // 12.345, formatted as "12.3".
		        Double delta = Double.parseDouble(nextRun) / 1000;
		        // An English locale with grouping off keeps the text parseable by Double.valueOf,
		        // e.g. 12345.0 seconds prints as "12345.0" rather than with a comma.
		        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH); 
		    	  nf.setMaximumFractionDigits(1); 
		    	  nf.setMinimumFractionDigits(1);
		    	  nf.setGroupingUsed(false); 
		    	  nextRun = nf.format(delta);
	        }
	      
	        // nextRun is null when the scheduler sends no msDelta.
	        output.put("nextRun", (nextRun != null) ? Double.valueOf(nextRun) : null);
	        
	        String execState = outMap.getAsString("execState");
	        if (formatState){
	        	// Code "1" maps to running, "2" to suspended, and any other code, such as "0",
	        	// falls back to ready.
	        	String execStateStr = "ready";
	        	if (execState.equals("1")) execStateStr = "running";
	        	else if (execState.equals("2")) execStateStr = "suspended";
	        	
	        	output.put("executionState", execStateStr);
	        } else {
	        	output.put("executionState", execState);
	        }    
   		       
	        // The scheduling state is passed through as the scheduler reports it, with no
	        // translation.
	        output.put("scheduledState", outMap.getAsString("schedState"));
	        
	        // Date & time values for each type 
	        if (formatDateTime){
	        	// startDate holds epoch milliseconds as a string; dateTimeFromLong splits the
	        	// instant into date and time strings.
	        	Long stDate = Long.valueOf(outMap.getAsString("startDate"));
	        	String[] stDateTime = dateTimeFromLong(stDate);
	        	output.put("startDate", stDateTime[0]);
	        	output.put ("startTime", stDateTime[1]);
	        	
	        	Long endDate = Long.valueOf(outMap.getAsString("endDate"));
	        	// An endDate of zero or less means no end, shown as "-1" in both end fields, the
	        	// marker that prepareDataForUpdate and validateDateTime treat as unset.
	        	if (endDate > 0){
	        		String[] endDateTime = dateTimeFromLong(endDate);
	        		output.put("endDate", endDateTime[0]);
	        		output.put("endTime", endDateTime[1]);
	        	} else{
	        		output.put("endDate", "-1");
	        		output.put("endTime", "-1");	        		
	        	}
	        } else{
	        	// The preformatted scheduler fields use hyphenated names; a missing end date or
	        	// end time is again shown as "-1".
	        	output.put("startDate", outMap.getAsString("start-date"));
	        	output.put("startTime", outMap.getAsString("start-time"));
	        	
	        	String endDt = outMap.getAsString("end-date");
	        	String endTime = outMap.getAsString("end-time");
	        	output.put("endDate", (endDt != null) ? endDt : "-1");
	        	output.put("endTime", (endTime != null) ? endTime : "-1");
	        }
	        
	        // For complex tasks the scheduler supplies comma-separated masks; a missing mask means
	        // no restriction and is shown as a full range such as "0..59", which
	        // prepareDataForUpdate recognises and drops when a task is patched.
	        if (type.equals("complex")){
	        	String mins = outMap.getAsString("minuteMaskAlt");
	        	String hours = outMap.getAsString("hourMaskAlt");
	        	String daysMonth = outMap.getAsString("dayOfMonthMaskAlt");
	        	String months = outMap.getAsString("monthMaskAlt");
	        	String daysWeek = outMap.getAsString("dayOfWeekMaskAlt");
	        	String[] minArray = {"0..59"};
	        	String[] hourArray = {"0..23"};
	        	String[] daysMonthArray = {"1..31"};
	        	String[] monthArray = {"January..December"};
	        	String[] daysWeekArray = {"Sunday..Saturday"};
	        	
	        	// A mask like "0, 15,30" becomes ["0","15","30"].
	        	if (mins != null) minArray = populateRunMaskElements(mins);
	        	if (hours != null) hourArray = populateRunMaskElements(hours);
	        	if (daysMonth != null) daysMonthArray = populateRunMaskElements(daysMonth);
	        	if (months != null) monthArray = populateRunMaskElements(months);
	        	if (daysWeek != null) daysWeekArray = populateRunMaskElements(daysWeek);
	        	
	        	output.put("minuteList", minArray);
	        	output.put("hourList", hourArray);
	        	output.put("dayOfMonthList", daysMonthArray);
	        	output.put("monthList", monthArray);
	        	output.put("dayOfWeekList", daysWeekArray);
	        }
	        
	        output.put("lastError", outMap.getAsString("lastError"));
	        output.put("runAsUser", outMap.getAsString("runAsUser"));
	        
	        return output;
	}// end of getTask
	
	/**
	 * Create a scheduled task
	 */
	@ResourceOperation(description = "Creates a scheduled task.",
			method = "POST",
			url = "/admin/scheduledtask/",
			in = "com.zallador.is.admin.rec.scheduledtask.ScheduledTaskPutIn",
			out = "com.zallador.is.admin.rec.scheduledtask.ScheduledTaskOut")
	
	public IDataMap post(IDataMap in) throws AdminAPIException {
		// Checks from the base class run before any type-specific validation.
		validateInput(in);
		
		// The type steers every later branch: "once", "repeat" and "complex" each allow different
		// fields.
		String type = in.getAsString(KEY_TYPE);
				
		validateRequiredFields(type, in);
		// No existing task is passed, so date ordering and the service check rely on the input
		// alone.
		validateFields(type, in, null);
		
		try {
			IDataMap inMap = buildRequestData(in);
			
			IData output;
			// addTask answers with the oid of the new task.
			output = Service.doInvoke(SCHEDULED_TASK_FOLDER, "addTask", inMap.getIData());
			IDataMap outMap = new IDataMap(output);
			
			// Copying oid into taskId lets get() reread the new task, so the reply shows what the
			// scheduler stored.
			outMap.put("taskId", outMap.getAsString("oid"));
			
			return get(outMap);
			
		} catch (Exception e) {
			// Exceptions raised inside the try, including those thrown by buildRequestData or get,
			// are reported as 500 with their message.
			throw new AdminAPIException(e.getLocalizedMessage(), 500);
		}
	}

	/**
	 * Replace a Scheduled task
	 */
	@ResourceOperation(description = "Replaces a scheduled task.",
			method = "PUT",
			url = "/admin/scheduledtask/{" + KEY_TASK_ID + "}",
			in = "com.zallador.is.admin.rec.scheduledtask.ScheduledTaskPutIn",
			out = "com.zallador.is.admin.rec.scheduledtask.ScheduledTaskOut")
	
	public IDataMap put(IDataMap in ) throws AdminAPIException {
		String taskId = AdminAPIUtils.getRequiredStrParam(in, KEY_TASK_ID);
		// Reading the current task first gives a 404 for an unknown taskId and supplies the stored
		// type and values used by the checks below.
		IDataMap existingData = get(in);
		String existingType = existingData.getAsString(KEY_TYPE);
		
		// The type of an existing task cannot change; sending a different type is rejected before
		// other checks run.
		validateType(existingType, in);
		validateInput(in);
		// A replace must supply the same required fields as a create, judged against the stored
		// type.
		validateRequiredFields(existingType, in);
		// The stored task is passed so that date ordering and the service check can fall back to
		// stored values for fields the input omits.
		validateFields(existingType, in, existingData);
		
		try {
			// With isPatch false, only fields present in the input are sent to updateTask.
			return updateTask(existingData, in, taskId, false);		
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 500);
		}
	}
	
	/**
	 * Update fields of a Scheduled task
	 */
	@ResourceOperation(description = "Updates a scheduled task.",
			method = "PATCH",
			url = "/admin/scheduledtask/{" + KEY_TASK_ID + "}",
			in = "com.zallador.is.admin.rec.scheduledtask.ScheduledTaskPatchIn",
			out = "com.zallador.is.admin.rec.scheduledtask.ScheduledTaskOut")
	
	public IDataMap patch(IDataMap in ) throws AdminAPIException {
		// Patch follows the same lookup and checks as put, except that required fields are not
		// enforced because omitted fields are filled from the stored task.
		String taskId = AdminAPIUtils.getRequiredStrParam(in, KEY_TASK_ID);
		IDataMap existingData = get(in);
		String existingType = existingData.getAsString(KEY_TYPE);
		
		validateType(existingType, in);
		validateInput(in);
		validateFields(existingType, in, existingData);
		
		try {
			// With isPatch true, updateTask merges stored values with the input before building
			// the request.
			return updateTask(existingData, in, taskId, true);		
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 500);
		}
	}
	
	private void validateType(String existingType, IDataMap in) throws AdminAPIException{
		// An absent type is accepted, and the stored type is used from then on.
		if (in.containsKey(KEY_TYPE)){
			String newType = in.getAsString(KEY_TYPE);
			if (! existingType.equals(newType))
				throw new AdminAPIException("30.411", new Object[0], 400);
		}		
	}
	
	// Translates API field names into the scheduler's field names for addTask and updateTask; keys
	// absent from the input are left out of the request, and any failure, such as an unparseable
	// month name, becomes a 500.
	private IDataMap buildRequestData(IDataMap in) throws AdminAPIException {
		try {
			IDataMap inMap = new IDataMap();
			String type = in.getAsString(KEY_TYPE);
			
			inMap.put(KEY_TYPE, type);
			if(in.containsKey(KEY_DESC)) inMap.put(KEY_DESC, in.getAsString(KEY_DESC) );
			if(in.containsKey(KEY_SVC)) inMap.put(KEY_SVC,  in.getAsString(KEY_SVC));
			if(in.containsKey(KEY_INPUT)) inMap.put(KEY_INPUT,	in.getAsIData(KEY_INPUT));
			if(in.containsKey(KEY_TARGET)) inMap.put(KEY_TARGET, in.getAsString(KEY_TARGET));
			
			// One-time tasks send their start as date and time and ignore end fields; recurring
			// tasks use the hyphenated start and end keys.
			if (type.equals("once")) {
				if(in.containsKey(KEY_START_DATE)) inMap.put("date", in.getAsString(KEY_START_DATE));
				if(in.containsKey(KEY_START_TIME)) inMap.put("time", in.getAsString(KEY_START_TIME));			
			} else{
				if(in.containsKey(KEY_START_DATE)) inMap.put("start-date", in.getAsString(KEY_START_DATE));
				if(in.containsKey(KEY_START_TIME)) inMap.put("start-time", in.getAsString(KEY_START_TIME));
				if(in.containsKey(KEY_END_DATE)) inMap.put("end-date", in.getAsString(KEY_END_DATE));
				if(in.containsKey(KEY_END_TIME)) inMap.put("end-time", in.getAsString(KEY_END_TIME));
			}
			
			// Lateness, latenessAction, doNotOverlap and delay are sent only for recurring types.
			if (! (type.equals("once")) ) { 
				if(in.containsKey(KEY_LATENESS))inMap.put(KEY_LATENESS, in.getAsInteger(KEY_LATENESS));
				if(in.containsKey(KEY_LATENESS_ACTION))inMap.put(KEY_LATENESS_ACTION, in.getAsInteger(KEY_LATENESS_ACTION));
				if(in.containsKey(KEY_OVERLAP)) inMap.put(KEY_OVERLAP, in.getAsBoolean(KEY_OVERLAP));
				if(in.containsKey(KEY_DELAY)) inMap.put(KEY_DELAY, in.getAsLong(KEY_DELAY));
			}
			
			if (type.equals("repeat")) { 
				if(in.containsKey(KEY_INTERVAL)) inMap.put(KEY_INTERVAL, in.getAsLong(KEY_INTERVAL));
			}
			
			if (type.equals("complex")) {
				if (in.containsKey(KEY_MIN_LIST)){
					String[] mins = in.getAsStringArray(KEY_MIN_LIST);
					inMap.put("minList", mins); 
				}	
				if (in.containsKey(KEY_HOUR_LIST)) {
					String[] hours = in.getAsStringArray(KEY_HOUR_LIST);
					inMap.put("hourList", hours);
				}
				
				if (in.containsKey(KEY_MONTH_DAY_LIST)) {
					String[] daysMonth = in.getAsStringArray(KEY_MONTH_DAY_LIST);
					if (daysMonth != null){
						for(int i=0; i<daysMonth.length;i++){
							// Days of the month go from 1-based to 0-based, so "1" becomes "0" and
							// "31" becomes "30"; the array returned by getAsStringArray is
							// rewritten in place.
							int day = Integer.valueOf(daysMonth[i]) - 1;
							daysMonth[i] = Integer.toString(day);	
					 	}
					}
					
					inMap.put("mo_dayList", daysMonth);
				}
				
				if (in.containsKey(KEY_MONTH_LIST)) {
			
					String[] months = in.getAsStringArray(KEY_MONTH_LIST);
					if (months != null){
						for(int i=0; i<months.length;i++){
							// Each English month name is parsed and replaced by Calendar's
							// zero-based month, so "March" becomes "2".
							Date date = new SimpleDateFormat("MMMM", Locale.ENGLISH).parse(months[i]);
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							months[i] =  Integer.toString(cal.get(Calendar.MONTH));
					 	}
					}
				
					inMap.put("monthList", months);
				}
				
				if (in.containsKey(KEY_WEEK_DAY_LIST)) {

					String[] daysWeek = in.getAsStringArray(KEY_WEEK_DAY_LIST);
					if (daysWeek != null){
						for(int i=0; i<daysWeek.length;i++){
							// Each English day name is parsed, and Calendar's DAY_OF_WEEK minus 1
							// gives Sunday "0" through Saturday "6".
							Date date = new SimpleDateFormat("EE", Locale.ENGLISH).parse(daysWeek[i]);
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							daysWeek[i] =  Integer.toString(cal.get(Calendar.DAY_OF_WEEK) - 1);
					 	}
					}
					
					inMap.put("wk_dayList", daysWeek);
				}
			}
			
			// runAsUser is passed through for every type.
			if(in.containsKey(KEY_USER)) inMap.put(KEY_USER, in.getAsString(KEY_USER));
			
			return inMap;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 500);
		}
	}

	private void validateRequiredFields(String type, IDataMap in) throws AdminAPIException {
		
		// One-time tasks need both a start date and a start time; a missing key and a blank value
		// raise different message keys.
		if (type.equals("once")) {
			if (!in.containsKey(KEY_START_DATE)) {
				throw new AdminAPIException("30.5", new Object[]{KEY_START_DATE}, 400);
			} else {
				String date = in.getAsString(KEY_START_DATE);
				if (date == null || date.trim().length() == 0){
					throw new AdminAPIException("30.409",  new Object[]{KEY_START_DATE}, 400);
				
				}
			}
			
			if (!in.containsKey(KEY_START_TIME)) {
				throw new AdminAPIException("30.5", new Object[]{KEY_START_TIME}, 400);
			}else {
				String time = in.getAsString(KEY_START_TIME);
				if (time == null || time.trim().length() == 0){
					throw new AdminAPIException("30.409",  new Object[]{KEY_START_TIME}, 400);
				
				}
			}
		}			

		// A repeat task needs an interval key; its value is checked later in validateFields.
		if (type.equals("repeat")) {
			if (!in.containsKey(KEY_INTERVAL)) 
				throw new AdminAPIException("30.5", new Object[]{KEY_INTERVAL}, 400);
		}

		// Recurring types, repeat and complex, must carry a non-null latenessAction.
		if (!(type.equals("once"))) { 
			Integer latenessAction = in.getAsInteger(KEY_LATENESS_ACTION);
			if (latenessAction == null)
				throw new AdminAPIException("30.409", new Object[]{KEY_LATENESS_ACTION}, 400);
		}
	}
	
	// validation based on ScheduledTaskPutIn.record and Scheduled task view/edit type description
	private void validateFields(String type, IDataMap in, IDataMap existingTask) throws AdminAPIException {

        // check format here
        validateDateTimeFormat(in);
        
        // check that the end is not before the start
        if(!(type.equals("once"))) validateDateTime(in, existingTask);		

        // fields can be present but empty string. For recurring tasks empty ones are dropped
        if (in.containsKey(KEY_START_DATE) && !type.equals("once")) {
        	// For recurring tasks a blank start or end field is removed from the caller's map
        	// itself, so buildRequestData and the patch merge no longer see it; this runs after
        	// validateDateTime, which has already read these fields.
        	String date = in.getAsString(KEY_START_DATE);
        	if (date == null || date.trim().length() == 0) in.remove(KEY_START_DATE);
        }
        if (in.containsKey(KEY_START_TIME) && !(type.equals("once"))) {
        	String time = in.getAsString(KEY_START_TIME);
        	if (time == null || time.trim().length() == 0){ 
        		in.remove(KEY_START_TIME);
        	}
       	}
       if (in.containsKey(KEY_END_DATE) && !(type.equals("once"))) {
    	   String date = in.getAsString(KEY_END_DATE);
    	   if (date == null || date.trim().length() == 0){
    		   in.remove(KEY_END_DATE);
    	   }
    	}
      if (in.containsKey(KEY_END_TIME) && !(type.equals("once"))) {
    	  String time = in.getAsString(KEY_END_TIME);
    	  if (time == null || time.trim().length() == 0){
    		  in.remove(KEY_END_TIME);
    	  }
      } 

      // interval is allowed only for repeat tasks, with separate message keys for once and
      // complex; zero is accepted but a negative or null value is not.
      if (in.containsKey(KEY_INTERVAL)) {
    	  if (type.equals("once")) {
				throw new AdminAPIException("30.461", new Object[]{KEY_INTERVAL}, 400);
				
    	  }
    	  if (type.equals("complex")) {
				throw new AdminAPIException("30.463", new Object[]{KEY_INTERVAL}, 400);
				
    	  }
    	  
    	  Long interval = in.getAsLong(KEY_INTERVAL);
    	  if (interval == null || interval < 0)
    		  throw new AdminAPIException("30.422", new Object[]{KEY_INTERVAL}, 400);
      }
 
	  // doNotOverlap is refused on one-time tasks and must carry a non-null value.
	  if (in.containsKey(KEY_OVERLAP)) { 
	    	  if (type.equals("once")) {
					throw new AdminAPIException("30.461", new Object[]{KEY_OVERLAP}, 400);
					
	    	  }
	    	  Object doNotOverlap = in.get(KEY_OVERLAP);
	    	  if (doNotOverlap == null)
	    		  throw new AdminAPIException("30.291", new Object[]{KEY_OVERLAP}, 400);
	    	  
	    } 

        validateServiceAndInputs(in, existingTask);
       
      // Both lateness fields are refused on one-time tasks.
      if (in.containsKey(KEY_LATENESS) && type.equals("once")) {
    	  throw new AdminAPIException("30.461", new Object[]{KEY_LATENESS}, 400);
     	} 
      	if (in.containsKey(KEY_LATENESS_ACTION) && type.equals("once")) {
      		throw new AdminAPIException("30.461", new Object[]{KEY_LATENESS_ACTION}, 400);
    	 } 
      	Integer latenessAction = in.getAsInteger(KEY_LATENESS_ACTION);
      	Integer lateness = in.getAsInteger(KEY_LATENESS);
      	// Without a lateness value, latenessAction 1 or 2 is rejected while other actions pass.
      	if (lateness == null && latenessAction != null) {
      		// lateness is needed for action 1 or 2 otherwise optional
      		if (latenessAction == 1  || latenessAction == 2 )
     			throw new AdminAPIException("30.409", new Object[]{KEY_LATENESS}, 400); 	
      	}
    	
		// Lateness must lie between 0 and 35000 inclusive.
		if (lateness != null) {
    		 if (lateness < 0 )
    		    throw new AdminAPIException("30.170", new Object[]{KEY_LATENESS}, 400); 
    		 if (lateness > 35000 )
     		    throw new AdminAPIException("30.0410", new Object[0], 400); 
		}
	
      // delay is refused on one-time tasks; a null value passes, a negative one does not.
      if (in.containsKey(KEY_DELAY)) {
    	  if (type.equals("once")) {
				throw new AdminAPIException("30.461", new Object[]{KEY_DELAY}, 400);
   	  	}	  
    	  Long delay = in.getAsLong(KEY_DELAY);
    	  if (delay != null && delay < 0 )
    		 throw new AdminAPIException("30.422", new Object[]{KEY_DELAY}, 400);
      } 
      
      // Day-of-month lists belong to complex tasks only; each entry must be an integer from 1 to
      // 31, so "0", "32" and "x" are all rejected.
      if (in.containsKey(KEY_MONTH_DAY_LIST)) {
    	  if (type.equals("once")) {
				throw new AdminAPIException("30.461", new Object[]{KEY_MONTH_DAY_LIST}, 400);
			
    	  }
    	  if (type.equals("repeat")) {
				throw new AdminAPIException("30.462", new Object[]{KEY_MONTH_DAY_LIST}, 400);
    	  }
    	  String[] daysMonth = in.getAsStringArray(KEY_MONTH_DAY_LIST);
    	  if (daysMonth != null){
    		  for (String day : daysMonth){
    			  if (day == null || day.equals("") || !isIntInRange(day, 1, 31))
    				  throw new AdminAPIException("30.196", new Object[]{KEY_MONTH_DAY_LIST, 1, 31}, 400);
    		  }
    	  }
      }
 
      // Minute entries must be integers from 0 to 59, and only complex tasks may carry them.
      if (in.containsKey(KEY_MIN_LIST)) {    	  
    	  if (type.equals("once")) {
				throw new AdminAPIException("30.461", new Object[]{KEY_MIN_LIST}, 400); 
			
      	 }
      	 if (type.equals("repeat")) {
    		 throw new AdminAPIException("30.462", new Object[]{KEY_MIN_LIST}, 400);
    		    	  
      	 }
      	String[] mins = in.getAsStringArray(KEY_MIN_LIST);
      	if (mins != null){
      		  for (String min : mins) {
      			if (min == null || min.equals("") || !isIntInRange(min, 0, 59))
      				throw new AdminAPIException("30.196", new Object[]{KEY_MIN_LIST, 0, 59}, 400);    			  
      		  }
      	  }
      } 
         
      // Hour entries must be integers from 0 to 23, and only complex tasks may carry them.
      if (in.containsKey(KEY_HOUR_LIST)) { 
     	  if (type.equals("once")) {
     			throw new AdminAPIException("30.461", new Object[]{KEY_HOUR_LIST}, 400);
     					
     	  }
     	  if (type.equals("repeat")) {
     			throw new AdminAPIException("30.462", new Object[]{KEY_HOUR_LIST}, 400);
     	  }
     	  String[] hours = in.getAsStringArray(KEY_HOUR_LIST);
     	  if (hours != null){
     		  for (String hour : hours) {
     			 if (hour == null || hour.equals("") || !isIntInRange(hour, 0, 23)) 
     				throw new AdminAPIException("30.196", new Object[]{KEY_HOUR_LIST, 0, 23}, 400);    	    			  
     		  }
     	  }
      } 
          
      // Only the type is checked for weekday names here; the names themselves are parsed later in
      // buildRequestData.
      if (in.containsKey(KEY_WEEK_DAY_LIST)) {        
    	  if (type.equals("once")) {
				throw new AdminAPIException("30.461", new Object[]{KEY_WEEK_DAY_LIST}, 400);
   	  	}
    	  if (type.equals("repeat")) {
				throw new AdminAPIException("30.462", new Object[]{KEY_WEEK_DAY_LIST}, 400);
    		  
    	  }
      } 
     
      // Only the type is checked for month names here; validateDaysAndMonthsList then reads them
      // through the months map.
      if (in.containsKey(KEY_MONTH_LIST)) {
        	if (type.equals("once")) {
  				throw new AdminAPIException("30.461", new Object[]{KEY_MONTH_LIST}, 400);
     	  	}
        	if (type.equals("repeat")) {
  				throw new AdminAPIException("30.462", new Object[]{KEY_MONTH_LIST}, 400);
      		  
      	    }

      }
      
      // Runs after the day-of-month entries above have passed their range check, so checkDate can
      // parse them.
      validateDaysAndMonthsList(in);
      
      if (in.containsKey(KEY_TARGET)) {
    	  // A blank target is skipped; a non-blank one must be "$any" or a known node.
    	  String target = in.getAsNonEmptyString(KEY_TARGET);
    	  if (target != null) validateTargetNode(target);
      }
 
      // A runAsUser key that is present must hold a non-blank name.
      if (in.containsKey(KEY_USER)) {
    	  String user = in.getAsString(KEY_USER);
    	  if (user == null || user.trim().length() == 0) {
					throw new AdminAPIException("30.5", new Object[]{KEY_USER}, 400);
      	  }
      }
	}
	
	// validation for service and inputs
	private void validateServiceAndInputs(IDataMap in, IDataMap existingTask) throws AdminAPIException {
		String service = null;
		// The stored service is the default, and a service key in the input overrides it, so a
		// patch that leaves out the service still checks inputs against the stored one.
		if (existingTask != null) service = existingTask.getAsNonEmptyString(KEY_SVC);
		if (in.containsKey("service")) {
			service = in.getAsString("service");
		}
		
	    if (service != null) {
	    	// checks if it is in correct format folder:service. This has to match one of the services in IS
	    	int idx = service.lastIndexOf(":");
	    	if (service == "" || idx < 0 || idx > service.length()-1) throw new AdminAPIException("30.406", new Object[0], 400);
	    }
	    
        // The named service is looked up in the server namespace and must exist.
        NSName name = NSName.create(service);
        BaseService baseService = Namespace.getService(name);
        
        // the service must exist
        if (baseService == null)
        	throw new AdminAPIException("30.624", new Object[]{service}, 400);
        
		// inputs must be a record; a string or array value is rejected.
		if (in.containsKey("inputs")) {
			Object  inputs = in.get("inputs");
			// anything other than a record is rejected
			if (!(inputs instanceof IData)) throw new AdminAPIException("30.419", new Object[]{"inputs"}, 400);
			
			IData inputField = in.getAsIData("inputs");
		    
			if (inputField != null) {
				IDataMap inputFieldMap = new IDataMap(inputField);
				// empty is_record in an input
		    	if (inputFieldMap.isEmpty())
					throw new AdminAPIException("30.420", new Object[]{"inputs"}, 400);
		    	// inputs contains a key with empty string
		    	IDataCursor cursor = inputField.getCursor();
		    	while (cursor.next()){
		    		if (cursor.getKey() == null || cursor.getKey().trim().length() == 0) {
		    			throw new AdminAPIException("30.421", new Object[]{KEY_INPUT}, 400);
		    		}
		    	}			        
	        
	            // retrieve the input signature of the service
	            NSSignature sig = baseService.getSignature();
	            NSRecord inputSig = sig.getInput();
	       	    // retrieve the input fields of the signature
	            try {
					IData inputData =  Service.doInvoke(SCHEDULED_TASK_FOLDER, "convertIDataToString", inputSig.getValues());
					IDataMap origInput= new IDataMap(inputData);
					IData [] origFields = origInput.getAsIDataArray("rec_fields");
					
					// The supplied inputs must match the signature's field count exactly, so a
					// service with 3 inputs given 2 is rejected.
					if (origFields == null || origFields.length != inputFieldMap.size() )  
						throw new AdminAPIException("30.623", new Object[]{service}, 400);
					
					// add inputs to a map
					if (origFields.length > 0){
						// Field names map to type names; each supplied key must be one of these
						// fields.
						HashMap<String, String> origFieldsHM = new HashMap<>();
						for (IData origField : origFields){
							IDataMap fieldMap = new IDataMap(origField);
							origFieldsHM.put(fieldMap.getAsNonEmptyString("field_name"), fieldMap.getAsNonEmptyString("field_type")); 
						}
						// validate with each key in inputFields
						cursor = inputField.getCursor();
				    	while (cursor.next()){
				    		String key= cursor.getKey();
				    		if (!origFieldsHM.containsKey(key))
				    			throw new AdminAPIException("30.623", new Object[]{service}, 400);
				    		
				    		Object keyVal = inputFieldMap.get(key);	
							// Only fields typed "string" are type-checked, and they accept a
							// String or null; other field types are not checked.
							if(origFieldsHM.get(key).equals("string") && keyVal != null && !(keyVal instanceof String))
								throw new AdminAPIException("30.623", new Object[]{service}, 400);
				    		
				    	}
					}
				} catch (Exception e) {	
					// Every failure in the try, including the rejections thrown above, goes
					// through newAdminAPIException with the flag false.
					throw AdminAPIUtils.newAdminAPIException(e, false);
				}
			}
		} // .if("inputs")
	}
	
	private IDataMap updateTask(IDataMap existingData, IDataMap in, String taskId, boolean isPatch) throws AdminAPIException{
		IDataMap inMap;
		// A patch first merges the stored view with the input so that the request carries a full
		// task; a put sends only what it received.
		if (isPatch){
			IDataMap mergedData = prepareDataForUpdate(existingData, in);
			inMap = buildRequestData(mergedData);
		} else {
			inMap = buildRequestData(in);
		}
		// oid tells updateTask which task to replace.
		inMap.put(KEY_OID, taskId);
			
		try {
			Service.doInvoke(SCHEDULED_TASK_FOLDER, "updateTask", inMap.getIData());
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 500);
		}

		// The task is reread through the original input, which still holds taskId, so the reply
		// shows the stored result.
		return get(in);
	}
	
	// Combine existing values to update values for Patch operation
	private IDataMap prepareDataForUpdate(IDataMap existingData, IDataMap in) throws AdminAPIException{
		// The merged map is then cleared of the placeholders that getTask writes for unset fields,
		// so they are not sent back as real values.
		IDataMap mergedData = AdminAPIUtils.mergeInputs(in, existingData, new String[]{});
		
		// "-1" marks an unset end date or time
		if(mergedData.containsKey(KEY_END_DATE)){
			String endDate = mergedData.getAsString(KEY_END_DATE);
			// "-1" is the marker getTask writes for a task with no end, so the key is dropped
			// rather than sent.
			if(endDate == null || endDate.equals("-1") ){
				mergedData.remove(KEY_END_DATE);			
			}
		}
		
		if(mergedData.containsKey(KEY_END_TIME)){
			String endTime = mergedData.getAsString(KEY_END_TIME);
			if(endTime == null || endTime.equals("-1") ){
				mergedData.remove(KEY_END_TIME);				
			}
		}	
		
		// default ranges such as "0..59" mean no restriction
		if(mergedData.containsKey(KEY_MIN_LIST)){
			String[] mins = mergedData.getAsStringArray(KEY_MIN_LIST);
			// Only the first element is compared: a list that starts with the full-range
			// placeholder from getTask means no restriction and is dropped.
			if ( mins != null && mins[0].equals("0..59")){
				mergedData.remove(KEY_MIN_LIST);			
			}
		}
		
			if(mergedData.containsKey(KEY_HOUR_LIST)){
				String[] hours = mergedData.getAsStringArray(KEY_HOUR_LIST);
				if (hours != null && hours[0].equals("0..23") ){
					mergedData.remove(KEY_HOUR_LIST);	
				
				}
			}
			
			if(mergedData.containsKey(KEY_MONTH_DAY_LIST)){
				String[] moDay = mergedData.getAsStringArray(KEY_MONTH_DAY_LIST);
				if (moDay != null && moDay[0].equals("1..31")){
					mergedData.remove(KEY_MONTH_DAY_LIST);				 
				}
			}
				
		
			if(mergedData.containsKey(KEY_MONTH_LIST)){
				String[] months = mergedData.getAsStringArray(KEY_MONTH_LIST);
				if (months != null && months[0].equals("January..December") ){
					mergedData.remove(KEY_MONTH_LIST);
				    
				}
			}
			
			if(mergedData.containsKey(KEY_WEEK_DAY_LIST)){
				String[] wkDay = mergedData.getAsStringArray(KEY_WEEK_DAY_LIST);
				if (wkDay != null && wkDay[0].equals("Sunday..Saturday") ){
					mergedData.remove(KEY_WEEK_DAY_LIST);
				}
			}
			
		return mergedData;
	
	}
	
	/**
	 * Suspend, wakeup or cancel a scheduled task
	 */
	@ResourceOperation(description = "Suspends, wakes up, or cancels a scheduled task.",
			method = "POST",
			url = "/admin/scheduledtask/{" + KEY_TASK_ID + "}",
			out = "com.zallador.is.admin.rec.scheduledtask.ScheduledTaskActionOut")
	@Parameter(description = "The action to take on a scheduled task.",
			name = "action",
			values = {"suspend", "wakeup", "cancel"})
	
	public IDataMap action(IDataMap in) throws AdminAPIException {
		// The taskId comes from the path and is used as the oid for every scheduler call below.
		String taskId = AdminAPIUtils.getRequiredStrParam(in, KEY_TASK_ID);
		
		validateInput(in);
		try {	
			String action = in.getAsNonEmptyString("action");
			IData result = null;
			String message = null;
			IData inTask = IDataFactory.create(new Object[][]{	{KEY_OID, taskId}});
			
			// Task existence is checked before the action value, so an unknown task with an
			// invalid action gets a 404.
			IData outTask = Service.doInvoke(SCHEDULED_TASK_FOLDER, "getUserTask", inTask);
			IDataMap outMap = new IDataMap(outTask);        
	        if (outMap.getAsString("validOid").equals("false"))
	        	throw new AdminAPIException("30.418", new Object[]{taskId}, 404);
	
			// Each action calls its scheduler service, reads the matching "true" or "false" flag
			// and replaces it with a success or failure message text.
			if ("suspend".equals(action)) {
				result = Service.doInvoke(SCHEDULED_TASK_FOLDER, "suspendUserTask", inTask);
				IDataMap resultMap = new IDataMap(result);
				message = resultMap.getAsString(KEY_MSG_SUSPEND);
				if(message.equals("true")){
					message = AdminAPIUtils.formatMessage("30.412");
				} else{
					message = AdminAPIUtils.formatMessage("30.413");
				}
		
			} else if ("wakeup".equals(action)) {
				result = Service.doInvoke(SCHEDULED_TASK_FOLDER, "wakeupUserTask", inTask);
				IDataMap resultMap = new IDataMap(result);
				message = resultMap.getAsString(KEY_MSG_WAKEUP);
				if(message.equals("true")){
					message = AdminAPIUtils.formatMessage("30.414");
				} else{
					message = AdminAPIUtils.formatMessage("30.415");
				}
			} else if ("cancel".equals(action)) {
				result = Service.doInvoke(SCHEDULED_TASK_FOLDER, "cancelUserTask", inTask);
				IDataMap resultMap = new IDataMap(result);
				message = resultMap.getAsString(KEY_MSG_CANCEL);
				if(message.equals("true")){
					message = AdminAPIUtils.formatMessage("30.416");
				} else{
					message = AdminAPIUtils.formatMessage("30.417");
				}
			} else {
				// A null or unknown action lands here and the 400 lists the three accepted values.
				List<String> validValueList = Arrays.asList("suspend", "wakeup", "cancel");
				throw new AdminAPIException("30.9997", new Object[]{"action", validValueList}, 400);
			}
			final Object[][] out = {				
				{"message", message}		       	
			};
			return new IDataMap(out);
		} catch (Exception e) {
			// Every failure, including the 404 and 400 above, goes through newAdminAPIException
			// with the flag false.
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
	}

	/**
	 * Delete a scheduled task
	 */
	@ResourceOperation(description = "Deletes a scheduled task.",
			method = "DELETE",
			url = "/admin/scheduledtask/{" + KEY_TASK_ID + "}")
	
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		// Deletion is a cancel: the task is first looked up for a 404, then cancelUserTask removes
		// it.
		String taskId = AdminAPIUtils.getRequiredStrParam(in, KEY_TASK_ID);
		
		try {
			IData inTask = IDataFactory.create(new Object[][]{ { KEY_OID, taskId } });
			// check if given taskId is valid one
			IData outTask = Service.doInvoke(SCHEDULED_TASK_FOLDER, "getUserTask", inTask);
			IDataMap outMap = new IDataMap(outTask);        
	        if (outMap.getAsString("validOid").equals("false"))
	        	throw new AdminAPIException("30.418", new Object[]{taskId}, 404);
	        
	        // delete the task
	        outTask = Service.doInvoke(SCHEDULED_TASK_FOLDER, "cancelUserTask", inTask);
			IDataMap output= new IDataMap(outTask);
			// A "false" cancel flag becomes a 500; on success the reply is an empty map.
			if(output.getAsString(KEY_MSG_CANCEL).equals("false")){
				throw new AdminAPIException("30.417", new Object[0], 500);
			}
					
			return new IDataMap();
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
		
	}
	
	// splits a comma-separated run mask and trims each element
	private String[] populateRunMaskElements(String value){
		
		// Splits on commas and trims each piece, so "1, 2 ,3" gives ["1","2","3"]; an empty string
		// gives one empty element.
		String[] values = value.split(",");
		Arrays.parallelSetAll(values, i -> values[i].trim());
		return values;
	}
	
	// convert long to dateTime string used by getTask operation
	private String[] dateTimeFromLong(long when){
		// Formats the same instant twice, as yyyy/MM/dd and HH:mm:ss, the shapes
		// validateDateFormat and validateTimeFormat accept, so a read value can be sent back
		// unchanged.
		String[] dt = new String[2];
		
		dt[0] = DateTimeDT.dateTimeFormat(when, "yyyy/MM/dd");
		dt[1] = DateTimeDT.dateTimeFormat(when, "HH:mm:ss");
		
		return dt;
	}
	
	// a date or time without a value is "-1"
	
	private void validateDateTime(IDataMap in, IDataMap existingTask) throws AdminAPIException {
		// Each value starts as "-1" (unset), then takes the stored value and then any input value,
		// in that order.
		String startDate = "-1";
		String endDate="-1";
		String startTime="-1"; 
		String endTime="-1";
		
		if (existingTask != null) {
			startDate = existingTask.getAsNonEmptyString(KEY_START_DATE);
			endDate = existingTask.getAsNonEmptyString(KEY_END_DATE);
			startTime = existingTask.getAsNonEmptyString(KEY_START_TIME);
			endTime = existingTask.getAsNonEmptyString(KEY_END_TIME);
		}
		
		if (in.containsKey(KEY_START_DATE)) {
			startDate = in.getAsNonEmptyString(KEY_START_DATE);
		}
		if (in.containsKey(KEY_END_DATE)) {
			endDate = in.getAsNonEmptyString(KEY_END_DATE);
		}
		if (in.containsKey(KEY_START_TIME)) {
			startTime = in.getAsNonEmptyString(KEY_START_TIME);
		}
		if (in.containsKey(KEY_END_TIME)) {
			endTime = in.getAsNonEmptyString(KEY_END_TIME);
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
		
		Date startDateTime = null;
		Date endDateTime = null;
		
		try {
			// Date and time together are parsed as one instant; a date alone becomes midnight of
			// that day and a time alone is parsed with no date part.
			if (startDate != null && !(startDate.equals("-1")) && startTime != null && !(startTime.equals("-1"))) {
				String dateTime = startDate + " " + startTime; 
				startDateTime = sdf.parse(dateTime);
			}
			else if (startDate != null && !(startDate.equals("-1"))) {
				startDateTime = sdfDate.parse(startDate);
			} else if (startTime != null && !(startTime.equals("-1"))) {
				startDateTime = sdfTime.parse(startTime);
			}
			if (endDate != null && !(endDate.equals("-1"))  && endTime != null && !(endTime.equals("-1")) ) {
				String dateTime = endDate + " " + endTime; 
				endDateTime = sdf.parse(dateTime);
			}
			else if (endDate != null && !(endDate.equals("-1")) ) {
				endDateTime = sdfDate.parse(endDate);
			} else if (endTime != null && !(endTime.equals("-1"))) {
				endDateTime = sdfTime.parse(endTime);
			}
		} catch (ParseException e) {
			// A value that matched the format check but still fails to parse becomes a 500.
			throw new AdminAPIException(e.getLocalizedMessage(), 500);
		}
		
		// Only an end strictly before the start is rejected; an end equal to the start passes.
		if (startDateTime != null && endDateTime != null && endDateTime.before(startDateTime)) {
			throw new AdminAPIException("30.618", new Object[0], 400);
		}
		return;
		
	}

	// Only keys present in the input are checked; blank values pass both format checks.
	private void validateDateTimeFormat(IDataMap in) throws AdminAPIException {
		
		if (in.containsKey(KEY_START_DATE)) {
			String startDate = in.getAsNonEmptyString(KEY_START_DATE);
			if (!validateDateFormat(startDate)) throw new AdminAPIException("30.619", new Object[]{KEY_START_DATE}, 400);
		}
		if (in.containsKey(KEY_END_DATE)) {
			String endDate = in.getAsNonEmptyString(KEY_END_DATE);
			if (!validateDateFormat(endDate)) throw new AdminAPIException("30.619", new Object[]{KEY_END_DATE}, 400);
		}
		if (in.containsKey(KEY_START_TIME)) {
			String startTime = in.getAsNonEmptyString(KEY_START_TIME);
			if (!validateTimeFormat(startTime)) throw new AdminAPIException("30.620", new Object[]{KEY_START_TIME}, 400);
		}
		if (in.containsKey(KEY_END_TIME)) {
			String endTime = in.getAsNonEmptyString(KEY_END_TIME);
			if (!validateTimeFormat(endTime)) throw new AdminAPIException("30.620", new Object[]{KEY_END_TIME}, 400);
		}
		
	}
	private boolean validateTimeFormat(String time) {
		if (time == null || "".equals(time.trim())) return true;
		// Only the digit shape is checked: "9:05:00" fails because each part needs two digits.
		Pattern p = Pattern.compile("\\d\\d:\\d\\d:\\d\\d");
		Matcher m = p.matcher(time);
		return (m.matches());
	}
	private boolean validateDateFormat(String time) {
		if (time == null || "".equals(time.trim())) return true;
		// A date needs four year digits and two digits each for month and day, separated by
		// slashes.
		Pattern p = Pattern.compile("\\d\\d\\d\\d/\\d\\d/\\d\\d");
		Matcher m = p.matcher(time);
		return (m.matches());
	}
	
	// Bounds are inclusive; non-numeric text, including a value with spaces such as " 5", returns
	// false.
	private boolean isIntInRange(String value, int min, int max) {
		try {
			int v = Integer.parseInt(value);
			return v >= min && v <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	private void validateDaysAndMonthsList(IDataMap in) throws AdminAPIException { 
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // The year defaults to the current one and is replaced by the year of startDate when that
        // is given.
        int year = cal.get(cal.YEAR); 

        if (in.containsKey(KEY_START_DATE)) {
        	String date = in.getAsNonEmptyString(KEY_START_DATE);
        	if (date != null) {
        		// The first four characters are taken as the year; validateDateTimeFormat has
        		// already required the yyyy/MM/dd shape for a non-blank start date.
        		String yearStr = date.substring(0,4);
        	    year = Integer.parseInt(yearStr);
        	} 
        } 
 	
        String[] months = {"January", "February", "March", "April", "May", "June", 
        			"July", "August", "September", "October","November", "December"};
		// Without a month list all twelve months are candidates; with one, only the listed names
		// count.
		if (in.containsKey(KEY_MONTH_LIST) && in.getAsStringArray(KEY_MONTH_LIST) != null) {
			months = in.getAsStringArray(KEY_MONTH_LIST);
		} 		
		
		 String[] days = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", 
				 "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", 
				 "27", "28", "29", "30", "31"};
		 if (in.containsKey(KEY_MONTH_DAY_LIST) && in.getAsStringArray(KEY_MONTH_DAY_LIST) != null) {
				days = in.getAsStringArray(KEY_MONTH_DAY_LIST);
		 }
		
		 // Only a single-day list is checked; a list of several days, or the default of all 31,
		 // returns at once.
		 if (days.length != 1) return;

		 // a single day must exist in at least one of the months
		 int count= 0;
		 // counts the months in which the single day does not exist; if that is every month, the
		 // schedule could never fire and is rejected, e.g. day "31" with months February and
		 // April.
		 for (String month : months) {
			 if(!checkDate(days[0], month, year)) count++;
		 }
		 
		if(count == months.length){
			throw new AdminAPIException("30.621", new Object[0], 400);
		}		
	}
	
	private boolean checkDate(String day, String month, int year) {
		
		// A fresh array on each call keeps the leap-year increment from carrying over to later
		// calls.
		int[] daysOfMonth = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

		int dd = Integer.parseInt(day);
		// A month name absent from the map, such as a lowercase or abbreviated name, counts as a
		// month where the day does not exist.
		if (!months.containsKey(month)) return false;
		int mm = months.get((month));

		// Years outside 1901 to 9999 give false for every day.
		if (year > 1900 && year <= 9999) {

			// Leap years are divisible by 4 but not by 100, or by 400; a year such as 2100 keeps
			// February at 28 days.
			if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
				daysOfMonth[1] += 1;
			}
			
			if (mm > 0 && mm <= 12) {
				if (dd > 0 && dd <= daysOfMonth[mm - 1]) {
					return true;
				}
			}
			
		} 
		return false;
	}
	
	// Month numbers here start at 1, unlike Calendar.MONTH in buildRequestData, which starts at 0.
	private void initMonthsMap() {
		months.put("January", 1);	
		months.put("February", 2);	
		months.put("March", 3);	
		months.put("April", 4);	
		months.put("May", 5);		
		months.put("June", 6);	
		months.put("July", 7);	
		months.put("August", 8);	
		months.put("September", 9);	
		months.put("October", 10);	
		months.put("November", 11);	
		months.put("December", 12);	
	}

	private void validateTargetNode(String target) throws AdminAPIException {
		// "$any" is accepted without asking the scheduler for its node list.
		if (target.equals("$any")) return;
		
		try {
			IData output = Service.doInvoke(SCHEDULED_TASK_FOLDER, "getTargetNodeList", IDataFactory.create());

			IDataMap outMap = new IDataMap(output);
			IData [] hosts=outMap.getAsIDataArray("hosts");
			
			Set<String> hostSet = new HashSet<String>();
			// Collects the logical server name of each host from getTargetNodeList; the target
			// must equal one of them.
			for (IData host: hosts){
				IDataMap hostMap = new IDataMap(host);
				String serverName = hostMap.getAsString("logicalServerName");
				hostSet.add(serverName);
			
			}
			if(!(hostSet.contains(target))){
				throw new AdminAPIException("30.622", new Object[]{target}, 400);
			}
		} catch (Exception e) {
			// The 400 for an unknown target also passes through newAdminAPIException with the flag
			// false.
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
			   
	}
	
}
