package com.zallador.is.admin.res.thread;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.IDataMapUtil;
import com.zallador.is.admin.util.PageUtil;
import com.zallador.is.admin.util.TableUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletResponse;

/**
 * Registered as an internal resource. Every operation hands its work to a service in the
 * wm.server.query folder.
 */
@Resource( name = "Thread", internal = true )
public class ThreadResource {

	/* INPUT PARAMS FOR SERVICES */
	/** The Server folder for queries */
	final static String WM_SERVER_QUERY_FOLDER = "wm.server.query";
	final static String GET_THREAD_LIST = "getThreadList";
	final static String KILL_THREAD = "killThread";
	/**
	 * The cancelThread action is served by the interruptThread service. For the kill action, the
	 * action value and the service name are the same.
	 */
	final static String CANCEL_THREAD = "interruptThread";
	final static String GET_THREAD_DUMP = "getThreadDump";
	final static String GET_THREAD_DUMP_FOR_THREAD = "getThreadDumpForThread";

	final static String CHECKED_K = "checked";

	/* OUTPUT PARAMS FROM SERVICES */
	final static String THREAD_COUNT_K = "srvThreadCount";
	final static String THREAD_COUNT_PEAK_K = "srvThreadCountPeak";
	final static String THREAD_CAB_BE_KILLED_K = "showthreadscanbekilled";

	final static String THREADS_TOTAL_K = "threadCount";
	final static String THREADS_K = "threads";
	final static String NAME_K = "name";
	final static String PRIORITY_K = "priority";
	final static String ALIVE_K = "alive";
	final static String DAEMON_K = "daemon";
	final static String INTERRUPTED_K = "interrupted";

	final static String THREADID_K = "threadid";

	final static String CANKILL_K = "cankill";
	final static String CANCANCEL_K = "cancancel";
	final static String STARTEDAT_K = "startedat";
	final static String PROTOCOL_K = "protocol";
	final static String ISTIMEDOUT_K = "istimedout";

	final static String THREADID_IN_K = "threadID";
	final static String THREAD_DUMP_OUT_K = "threadDump";

	final static String THREADKILLSUPPORTED_K = "threadkillsupported";

	/* THREAD ACTIONS */
	final static String ACTION = "action";
	final static String KILL_THREAD_ACTION = "killThread";
	final static String CANCEL_THREAD_ACTION = "cancelThread";

	/* PRIVATE ATTRIBUTES */
	private final String[] threadList_keys = { CHECKED_K, THREAD_COUNT_K, THREAD_COUNT_PEAK_K };
	private final String[] thread_keys_long = { THREADID_K, };
	private final String[] thread_keys_int = { PRIORITY_K, };
	private final String[] thread_keys_string = { NAME_K, CANKILL_K, CANCANCEL_K, STARTEDAT_K, PROTOCOL_K, };
	private final String[] thread_keys_boolean = { ALIVE_K, DAEMON_K, INTERRUPTED_K, ISTIMEDOUT_K };

	String[] columns = { NAME_K, PRIORITY_K, ALIVE_K, DAEMON_K, INTERRUPTED_K, THREADID_K, CANKILL_K, CANCANCEL_K,
			STARTEDAT_K, PROTOCOL_K, ISTIMEDOUT_K };

	/**
	 * Retrieves thread list.
	 * 
	 * @param input The input
	 * @return The state
	 * @throws AdminAPIException In case of error
	 */
	@ResourceOperation( description = "Gets the list of threads of Integration Server.", method = "GET", url = "/admin/thread" )
	public IDataMap getThreadList( IDataMap input ) throws AdminAPIException {
		try {

			IDataMap serviceInput = new IDataMap();
			// Only a non-empty checked value is passed on. The same flag later decides whether the
			// list is grouped or sorted.
			IDataMapUtil.copyNonEmptyStrings( input, serviceInput, CHECKED_K );

			IData result = Service.doInvoke( WM_SERVER_QUERY_FOLDER, GET_THREAD_LIST, serviceInput.getIData() );
			return createThreadListOutput( input, result );

		} catch ( Exception e ) {
			// Every failure reaches the caller as an AdminAPIException. This includes a result
			// with no threads entry.
			throw AdminAPIUtils.newAdminAPIException( e );
		}
	}

	/**
	 * Retrieves thread dump for a given thread.
	 * 
	 * @param input The input
	 * @return The state
	 * @throws AdminAPIException In case of error
	 */
	@ResourceOperation( description = "Gets the thread dump for a thread.", method = "GET", url = "/admin/thread-dump/{threadID}" )
	public IDataMap getThreadDump( IDataMap input ) throws AdminAPIException {
		try {

			String threaID = AdminAPIUtils.getRequiredStrParam( input, THREADID_IN_K );
			IDataMap serviceInput = new IDataMap();
			serviceInput.put( THREADID_IN_K, threaID );

			IData result = Service.doInvoke( WM_SERVER_QUERY_FOLDER, GET_THREAD_DUMP_FOR_THREAD, input.getIData() );

			IDataMap resultMap = new IDataMap();
			IDataMapUtil.copyNonEmptyStrings( new IDataMap( result ), resultMap, THREAD_DUMP_OUT_K );
			return resultMap;

		} catch ( Exception e ) {
			throw AdminAPIUtils.newAdminAPIException( e );
		}
	}

	/**
	 * Retrieves JVM thread dump.
	 * 
	 * @param input The input
	 * @return The state
	 * @throws AdminAPIException In case of error
	 */
	@ResourceOperation( description = "Gets the JVM thread dump.", method = "GET", url = "/admin/thread-dump" )
	public IDataMap getJVMThreadDump( IDataMap input ) throws AdminAPIException {
		try {

			// The JVM-wide dump takes no input, so an empty IData is passed.
			IData result = Service.doInvoke( WM_SERVER_QUERY_FOLDER, GET_THREAD_DUMP, IDataFactory.create() );
			IDataMap resultMap = new IDataMap();
			// Keys with empty values are left out of the response.
			IDataMapUtil.copyNonEmptyStrings( new IDataMap( result ), resultMap, THREAD_DUMP_OUT_K,
					THREADKILLSUPPORTED_K );
			return resultMap;

		} catch ( Exception e ) {
			throw AdminAPIUtils.newAdminAPIException( e );
		}
	}

	/**
	 * 
	 * Kill or cancel a given thread.
	 * 
	 * @param input The input
	 * @return The state
	 * @throws AdminAPIException In case of error
	 */
	@ResourceOperation( description = "Kill or cancel a thread.", method = "POST", url = "/admin/thread/{threadID}" )
	@Parameter( description = "Action to take on thread.", name = ACTION, values = { KILL_THREAD_ACTION,
			CANCEL_THREAD_ACTION }, required = true )
	public IDataMap killSession( IDataMap input ) throws AdminAPIException {
		try {

			// Get action
			String action = getAction( input );
			final String serviceToInvoke;
			// getAction accepts only the two exact values, so the else branch handles cancelThread
			// alone.
			if ( KILL_THREAD_ACTION.equalsIgnoreCase( action ) )
				serviceToInvoke = KILL_THREAD;
			else
				serviceToInvoke = CANCEL_THREAD;

			String threadID = AdminAPIUtils.getRequiredStrParam( input, THREADID_IN_K );
			IDataMap serviceInput = new IDataMap();
			serviceInput.put( THREADID_IN_K, threadID );

			Service.doInvoke( WM_SERVER_QUERY_FOLDER, serviceToInvoke, serviceInput.getIData() );

			// On success the response is an empty map, and the service output is not used.
			return new IDataMap();

		} catch ( Exception e ) {
			throw AdminAPIUtils.newAdminAPIException( e );
		}
	}

	/* PRIVATE METHODS */

	/**
	 * Create the thread list output.
	 * 
	 * @param in     The service input
	 * @param result The thread list result
	 * @return the output IDataMap
	 */
	private IDataMap createThreadListOutput( IDataMap in, IData result ) {
		IDataMap resultMap = new IDataMap( result );
		IDataMap outputMap = new IDataMap();

		// If there is no threads entry, the array is null and the steps below throw. getThreadList
		// wraps that error.
		Values[] array = (Values[]) resultMap.get( THREADS_K );

		// An absent checked value counts as false and leads to the sorted view.
		Boolean checked = in.getAsBoolean( CHECKED_K, false );
		if ( checked ) {
			// Grouping replaces sorting. Server order is kept inside each group, and prepareFields
			// is not run on this path.
			array = bubbleUpKillAndCancelThreads( array );
		} else {
			array = sortThreads( in, array );
		}

		// Paging comes after grouping or sorting, so the page is cut from the reordered list.
		IData[] threads = PageUtil.getPage( in, array );
		// The total counts every thread, not just the page. For example, 120 threads with a page
		// size of 20 still report 120.
		outputMap.put( THREADS_TOTAL_K, Integer.valueOf( array.length ) );
		outputMap.put( THREADS_K, threads );

		// Boolean and string fields are converted only for the threads on the returned page.
		createThreadOutput( threads );

		// Adds checked, srvThreadCount and srvThreadCountPeak from the service result when they
		// are non-empty.
		IDataMapUtil.copyNonEmptyStrings( resultMap, outputMap, threadList_keys );

		return outputMap;
	}

	/**
	 * Example of the reordering: [A, B(cankill), C, D(cancancel)] becomes [B, D, A, C].
	 */
	private Values[] bubbleUpKillAndCancelThreads( Values[] threads ) {
		// Split into threads that can be killed or cancelled and the rest, keeping the former first
		ArrayList<Values> list = new ArrayList<>();
		ArrayList<Values> checkedList = new ArrayList<>();
		Arrays.stream( threads ).forEach( thread -> {
			IDataMap map = new IDataMap( thread );
			boolean kill = map.getAsBoolean( CANKILL_K );
			boolean cancel = map.getAsBoolean( CANCANCEL_K );
			if ( !cancel && !kill )
				list.add( thread );
			else
				checkedList.add( thread );
		} );

		// If no thread can be killed or cancelled, the input array is returned unchanged.
		if ( checkedList.size() == 0 )
			return threads;

		checkedList.addAll( list );

		return checkedList.toArray( new Values[ 0 ] );
	}

	private Values[] sortThreads( IDataMap in, Values[] values ) {

		// Runs before the sort so that threadid is handled as a long and priority as an integer.
		prepareFields( values );

		return TableUtil.sortTable( columns, values, in );
	}

	/**
	 * Prepare the output field.
	 * 
	 * @param threads The array of threads
	 */
	private void prepareFields( Values[] threads ) {

		for ( IData thread : threads ) {
			IDataMap idataMap = new IDataMap( thread );
			IDataMapUtil.replaceLongs( idataMap, thread_keys_long );
			IDataMapUtil.replaceIntegers( idataMap, thread_keys_int );
		}
	}

	/**
	 * Create the threads output.
	 * 
	 * @param threads The array of threads
	 */
	private void createThreadOutput( IData[] threads ) {

		for ( IData thread : threads ) {
			IDataMap idataMap = new IDataMap( thread );
			IDataMapUtil.replaceBooleans( idataMap, thread_keys_boolean );
			IDataMapUtil.replaceNonEmptyStrings( idataMap, thread_keys_string );
		}
	}

	/**
	 * Retrieve the action input.
	 * 
	 * @param in The service input
	 * @return the action String
	 * @throws AdminAPIException If the action parameter is not valid
	 */
	private String getAction( IDataMap in ) throws AdminAPIException {
		String action = AdminAPIUtils.getRequiredStrParam( in, ACTION );
		// This match is case-sensitive, unlike the comparison in killSession. Any other value
		// gives a 400 that names the rejected value and both allowed ones.
		if ( !KILL_THREAD_ACTION.equals( action ) && !CANCEL_THREAD_ACTION.equals( action ) )
			throw new AdminAPIException( "30.450", new Object[] { action, KILL_THREAD_ACTION, CANCEL_THREAD_ACTION },
					HttpServletResponse.SC_BAD_REQUEST );

		return action;
	}
}
