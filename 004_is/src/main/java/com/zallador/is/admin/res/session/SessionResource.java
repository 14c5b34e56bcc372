/*
 * Lists, identifies and kills server sessions through services in the wm.server.query and
 * wm.server.admin folders. The list path invokes getSessionList, converts numeric fields, sorts
 * the whole set and takes one page. It then fetches the current session id and flags each paged
 * session with isCurrentUser, masking ids for read-only administrators. The kill path validates
 * the action, then either kills every session but the caller's or kills the one named by
 * sessionID. It returns only the message text.
 */
package com.zallador.is.admin.res.session;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.IDataMapUtil;
import com.zallador.is.admin.util.PageUtil;
import com.zallador.is.admin.util.TableUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.User;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Values;

@Resource(name = "Session", internal = true)
public class SessionResource {
	final static String WM_SERVER_QUERY_FOLDER = "wm.server.query";
	final static String WM_SERVER_ADMIN_FOLDER = "wm.server.admin";
	final static String GET_SESSION_LIST = "getSessionList";
	final static String GET_CURRENT_SESSION = "getCurrentSession";
	final static String KILL_SESSION = "killSession";
	final static String KILL_ALL_SESSION_BUT_YOURS = "killAllExceptYourSession";

	final static String CURRENTSESSIONID_K = "currentSessionID";
	final static String SESSIONS_TOTAL_K = "sessionCount";
	final static String SESSIONS_K = "sessions";
	final static String SSNID_K = "ssnid";
	final static String NAME_K = "name";
	final static String CALLS_K = "calls";
	final static String USER_K = "user";
	final static String TIME_K = "time";
	final static String LAST_K = "last";
	final static String EXPIRES_K = "expires";
	final static String STATEFUL_K = "stateful";
	final static String IS_CURRENT_USER_K = "isCurrentUser";

	final static String SESSION_ID_K = "sessionID";
	final static String ACTION = "action";
	final static String KILL_SESSION_ACTION = "killSession";
	final static String KILL_OTHERS_ACTION = "killOthers";
	final static String KILL_MESSAGE_K = "message";
	final static String KILL_NEW_MESSAGE = "newmessage";

	private final static String READ_ONLY_GROUPNAME = "ReadOnlyAdministrators";
	private final static String MASK = "******";

	/**
	 * Column names handed to TableUtil.sortTable together with the request input.
	 */
	String[] columns = new String[] { SSNID_K, NAME_K, CALLS_K, USER_K, TIME_K, LAST_K, EXPIRES_K, STATEFUL_K };

	public SessionResource() {
	}

	@ResourceOperation(description = "Gets the list of sessions.", method = "GET", url = "/admin/sessions")
	public IDataMap getSessionList(IDataMap input) throws AdminAPIException {
		try {
			IData result = Service.doInvoke(WM_SERVER_QUERY_FOLDER, GET_SESSION_LIST, IDataFactory.create());

			return createSessionsOutput(input, result);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Gets the current session.", method = "GET", url = "/admin/sessions/current")
	public IDataMap getCurrentSession(IDataMap input) throws AdminAPIException {
		try {
			// Unlike the list call, this forwards the caller's input as the service input;
			// createSessionsOutput calls it with an empty map.
			IData result = Service.doInvoke(WM_SERVER_QUERY_FOLDER, GET_CURRENT_SESSION, input.getIData());

			IDataMap resultMap = new IDataMap();
			IDataMapUtil.copyNonEmptyStrings(new IDataMap(result), resultMap, CURRENTSESSIONID_K);

			return resultMap;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Kill a session or other sessions but the current.", method = "POST", url = "/admin/sessions")
	@Parameter(description = "Action to take on session.", name = ACTION, values = { KILL_SESSION_ACTION, KILL_OTHERS_ACTION }, required = true)
	public IDataMap killSession(IDataMap input) throws AdminAPIException {
		try {
			String action = getAction(input);

			IData result;

			// The comparison ignores case here, but getAction has already required an exact match,
			// so any other value reaching this point is killSession, which needs a sessionID.
			if (KILL_OTHERS_ACTION.equalsIgnoreCase(action)) {
				result = Service.doInvoke(WM_SERVER_ADMIN_FOLDER, KILL_ALL_SESSION_BUT_YOURS, IDataFactory.create());
			} else {
				String sessionID = AdminAPIUtils.getRequiredStrParam(input, SESSION_ID_K);
				IDataMap serviceInput = new IDataMap();
				serviceInput.put(SESSION_ID_K, sessionID);

				result = Service.doInvoke(WM_SERVER_ADMIN_FOLDER, KILL_SESSION, serviceInput.getIData());
			}

			IDataMap sourceMap = new IDataMap(result);
			IDataMap resultMap = new IDataMap();
			IDataMapUtil.copyNonEmptyStrings(sourceMap, resultMap, KILL_MESSAGE_K);
			// This runs after the message copy and writes to the same message key, so when
			// newmessage is non-empty it is what the caller gets as message.
			IDataMapUtil.copyNonEmptyString(sourceMap, resultMap, KILL_NEW_MESSAGE, KILL_MESSAGE_K);

			return resultMap;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	// private methods

	private IDataMap createSessionsOutput(IDataMap input, IData result) throws AdminAPIException {
		IDataMap resultMap = new IDataMap(result);
		IDataMap outputMap = new IDataMap();

		// replace sessions list with paging information
		Values[] array = (Values[]) resultMap.get(SESSIONS_K);

		// Sorting the full array before paging makes each page a slice of one overall order rather
		// than a separately sorted page.
		array = sortSessions(input, array);

		IData[] sessions = PageUtil.getPage(input, array);

		// The current session id is fetched after paging, and only the paged sessions are compared
		// against it.
		IDataMap currentSession = getCurrentSession(new IDataMap());
		String currentSessionId = currentSession.getAsNonEmptyString(CURRENTSESSIONID_K);
		createSessionsOutput(sessions, currentSessionId);

		// sessionCount is the size of the whole sorted list, not of the page: with 45 sessions and
		// a 20-entry page it is 45 while sessions holds 20.
		outputMap.put(SESSIONS_TOTAL_K, array.length);
		outputMap.put(CURRENTSESSIONID_K, currentSessionId);
		outputMap.put(SESSIONS_K, sessions);

		return outputMap;
	}

	private Values[] sortSessions(IDataMap input, Values[] values) {
		// Converts time and last to longs and calls to integers in each session before sorting, so
		// the sort works on the converted values.
		prepareFields(values);

		return TableUtil.sortTable(columns, values, input);
	}

	private void prepareFields(Values[] sessions) {
		for (IData session : sessions) {
			IDataMap idataMap = new IDataMap(session);
			IDataMapUtil.replaceLongs(idataMap, TIME_K, LAST_K);
			IDataMapUtil.replaceIntegers(idataMap, CALLS_K);
		}
	}

	private static boolean isReadOnlyAdmin() {
		User user = InvokeState.getCurrentUser();

		if (ACLManager.allow(READ_ONLY_GROUPNAME, user)) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private void createSessionsOutput(IData[] sessions, String currentSessionId) {
		boolean isReadOnly = isReadOnlyAdmin();

		for (IData session : sessions) {
			IDataMap idataMap = new IDataMap(session);

			IDataMapUtil.replaceNonEmptyStrings(idataMap, SSNID_K, NAME_K, USER_K, EXPIRES_K);

			IDataMapUtil.replaceBooleans(idataMap, STATEFUL_K);

			// Determine if this session is the current user
			String ssnId = idataMap.getAsNonEmptyString(SSNID_K, null);

			boolean isCurrent = false;

			// A missing id on either side leaves isCurrent false; the comparison ignores case.
			if (ssnId != null && currentSessionId != null) {
				isCurrent = currentSessionId.equalsIgnoreCase(ssnId);
			}

			idataMap.put(IS_CURRENT_USER_K, isCurrent);

			// Masking comes after the isCurrent check, so the flag is still computed from the real
			// id. Only a non-empty id is replaced; a missing one stays missing.
			if (isReadOnly) {
				String value = idataMap.getAsNonEmptyString(SSNID_K, null);

				if (value != null) {
					idataMap.put(SSNID_K, MASK);
				}
			}
		}
	}

	private String getAction(IDataMap input) throws AdminAPIException {
		String action = AdminAPIUtils.getRequiredStrParam(input, ACTION);

		// Checks the action against its two allowed values with exact case; anything else throws,
		// with the rejected value and both allowed values as message arguments.
		if (!KILL_SESSION_ACTION.equals(action) && !KILL_OTHERS_ACTION.equals(action)) {
			throw new AdminAPIException("30.451", new Object[] { action, KILL_SESSION_ACTION, KILL_OTHERS_ACTION }, 400);
		}
		return action;
	}
}
