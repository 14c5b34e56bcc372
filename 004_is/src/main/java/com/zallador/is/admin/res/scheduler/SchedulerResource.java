/*
 * Exposes the server's scheduler as an admin REST resource. GET makes two service calls: it reads
 * the scheduler state, then reads the user task list and merges its regular and extended task
 * arrays into one list of link records. POST maps the "action" value onto a resume or pause
 * service call and returns only that call's message. Failures inside either try block are rethrown
 * through AdminAPIUtils.newAdminAPIException.
 */
package com.zallador.is.admin.res.scheduler;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

@Resource(name = "Scheduler", tags = "scheduler")
public class SchedulerResource {

	public static final String SCHEDULER_INTERFACE = "wm.server.schedule";
	private static final String MESSAGE_KEY = "message";
	private static final String KEY_DESC = "description";

	@ResourceOperation(description = "Retrieves the current scheduler state (running or paused) and a list of scheduled tasks. ",
			method = "GET", url = "/admin/scheduler", out = "com.zallador.is.admin.rec.scheduler.SchedulerDetail")
	public IDataMap get(IDataMap in) throws AdminAPIException {
		try {
			// The caller's whole input is passed to the state service, but only its "state" value
			// is copied into the output.
			IData result = Service.doInvoke(SCHEDULER_INTERFACE, "getSchedulerState", in.getIData());
			IDataMap resultMap = new IDataMap(result);
			IDataMap outMap = new IDataMap();

			outMap.put("state", resultMap.getAsString("state"));

			// The task list call gets a fresh empty document rather than the request input.
			result = Service.doInvoke(SCHEDULER_INTERFACE, "getUserTaskList", IDataFactory.create());
			resultMap = new IDataMap(result);

			// Regular and extended tasks come back in separate arrays, and both loops below reduce
			// them to the same link shape.
			IData[] tasks = resultMap.getAsIDataArray("tasks");
			IData[] extTasks = resultMap.getAsIDataArray("extTasks");

			List<IData> taskList = new ArrayList<IData>();

			for (IData task : tasks) {
				IDataMap taskMap = new IDataMap(task);

				String description = taskMap.getAsString(KEY_DESC);

				// Each task becomes a link built from its description and its oid under the
				// "admin" and "scheduledtask" segments. All other task fields are dropped.
				IData link = AdminAPIUtils.makeLink(description, "admin", "scheduledtask", taskMap.getAsString("oid"));

				taskList.add(link);
			}

			for (IData task : extTasks) {
				IDataMap taskMap = new IDataMap(task);

				String description = taskMap.getAsString(KEY_DESC);

				IData link = AdminAPIUtils.makeLink(description, "admin", "scheduledtask", taskMap.getAsString("oid"));

				taskList.add(link);
			}

			// The array is sized to the list, so toArray fills it in place. For example, two
			// regular tasks and one extended task give a three-element scheduledTasks array.
			IData[] taskArray = new IData[taskList.size()];
			outMap.put("scheduledTasks", taskList.toArray(taskArray));

			return outMap;
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e);
		}
	}

	@ResourceOperation(description = "Resumes or pauses scheduler.", method = "POST", url = "/admin/scheduler", out = "com.zallador.is.admin.rec.scheduler.SchedulerActionOut")
	@Parameter(description = "The action to take on the scheduler.", name = "action", values = { "resume", "pause" })
	public IDataMap action(IDataMap in) throws AdminAPIException {
		// The comparisons below are exact and case-sensitive, so "Pause" falls through to the
		// error branch.
		String action = in.getAsNonEmptyString("action");

		IData result = null;

		try {
			if ("resume".equals(action)) {
				result = Service.doInvoke(SCHEDULER_INTERFACE, "resumeScheduler", in.getIData());
			} else if ("pause".equals(action)) {
				result = Service.doInvoke(SCHEDULER_INTERFACE, "pauseScheduler", in.getIData());
			} else {
				// Any other value raises a 400 that carries the rejected value and both allowed
				// values. Because it is thrown inside the try, the catch below wraps it again.
				throw new AdminAPIException("30.355", new Object[] { action, "resume", "pause" }, HttpURLConnection.HTTP_BAD_REQUEST);
			}

			IDataMap resultMap = new IDataMap(result);

			// Only the "message" entry of the resume or pause result reaches the caller.
			Object[][] out = { { MESSAGE_KEY, resultMap.getAsString(MESSAGE_KEY) } };

			return new IDataMap(out);
		} catch (Exception e) {
			throw AdminAPIUtils.newAdminAPIException(e, false);
		}
	}
}
