package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.Scheduler;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.Config;
import com.wm.util.CronJob;
import com.wm.util.JournalLogger;
import com.wm.util.coder.IDataBinCoder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's built-in services of the folder wm.server.schedule: user tasks that run a service
 * once, every interval or at the minutes, hours, days and months of their masks, on the server's
 * {@link Scheduler}, kept in the table IS_USER_TASKS of ISInternal for this host.
 */
public final class schedule {

    private static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private static volatile boolean paused;

    private schedule() {
    }

    /** A user task: its settings as addTask got them, and its state. */
    private static final class Task implements Runnable {
        String oid = UUID.randomUUID().toString();
        IDataMap def;
        long start, end, interval;
        String[][] masks;
        volatile boolean suspended, running, missed;
        volatile String lastError;
        CronJob job;

        public void run() {
            long now = System.currentTimeMillis();
            if (end > 0 && now > end) {
                Scheduler.cancelTask(job);
                return;
            }
            if (paused || suspended || (running && Boolean.TRUE.equals(def.getAsBoolean("doNotOverlap")))
                || (masks != null && !matches(now))) {
                if (interval <= 0 && masks == null) {
                    missed = true;
                    rerun(this);
                }
                return;
            }
            running = true;
            InvokeState.setCurrentState(InvokeState.create());
            InvokeState.setCurrentUser(UserManager.getUser(def.getAsString("runAsUser", UserManager.ADMINISTRATOR)));
            try {
                IData in = def.getAsIData("inputs");
                Service.doInvoke(NSName.create(def.getAsString("service")), in == null ? IDataFactory.create() : IDataUtil.deepClone(in));
                lastError = null;
            } catch (Exception e) {
                lastError = String.valueOf(e.getMessage() != null ? e.getMessage() : e);
                JournalLogger.logError(1, 137, "Scheduled task " + oid + " failed: " + lastError);
            } finally {
                running = false;
            }
            if (interval <= 0 && masks == null) {
                synchronized (this) {
                    tasks.remove(oid);
                    save(oid, null);
                }
            }
        }

        /** Whether the time is in every mask (minute, hour, day of month from 0, month from 0, weekday from 0). */
        boolean matches(long time) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            int[] now = { c.get(Calendar.MINUTE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.DAY_OF_MONTH) - 1,
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_WEEK) - 1 };
            for (int i = 0; i < now.length; i++) {
                if (masks[i] != null && masks[i].length > 0 && !List.of(masks[i]).contains(String.valueOf(now[i])))
                    return false;
            }
            return true;
        }

        /** The task's settings and state under the keys of getUserTask. */
        IData toIData() {
            IDataMap m = new IDataMap();
            m.put("oid", oid);
            for (String k : new String[] { "type", "description", "service", "inputs", "lateness", "latenessAction",
                "doNotOverlap", "runAsUser" })
                m.put(k, def.get(k));
            m.put("target", def.getAsString("target", "$any"));
            m.put("interval", String.valueOf(interval));
            long next = job == null ? 0 : job.getNextRun();
            m.put("msDelta", String.valueOf(Math.max(0, next - System.currentTimeMillis())));
            m.put("execState", running ? "1" : suspended ? "2" : "0");
            m.put("schedState", suspended ? "suspended" : end > 0 && System.currentTimeMillis() > end ? "expired" : "active");
            m.put("startDate", String.valueOf(start));
            m.put("endDate", String.valueOf(end));
            SimpleDateFormat d = new SimpleDateFormat("yyyy/MM/dd"), t = new SimpleDateFormat("HH:mm:ss");
            m.put("start-date", d.format(new Date(start)));
            m.put("start-time", t.format(new Date(start)));
            if (end > 0) {
                m.put("end-date", d.format(new Date(end)));
                m.put("end-time", t.format(new Date(end)));
            }
            if (masks != null) {
                String[] keys = { "minuteMaskAlt", "hourMaskAlt", "dayOfMonthMaskAlt", "monthMaskAlt", "dayOfWeekMaskAlt" };
                for (int i = 0; i < keys.length; i++) {
                    if (masks[i] != null && masks[i].length > 0)
                        m.put(keys[i], maskText(i, masks[i]));
                }
            }
            m.put("lastError", lastError);
            return m.getIData();
        }
    }

    private static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
        "August", "September", "October", "November", "December" };
    private static final String[] DAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

    /** A mask as the task lists show it: days of the month from 1, months and weekdays by name. */
    private static String maskText(int i, String[] mask) {
        List<String> out = new ArrayList<>();
        for (String v : mask) {
            int n = Integer.parseInt(v.trim());
            out.add(i == 2 ? String.valueOf(n + 1) : i == 3 ? MONTHS[n] : i == 4 ? DAYS[n] : String.valueOf(n));
        }
        return String.join(",", out);
    }

    /** state: running or paused. */
    public static void getSchedulerState(IData pipeline) {
        new IDataMap(pipeline).put("state", paused ? "paused" : "running");
    }

    public static void pauseScheduler(IData pipeline) {
        paused = true;
        new IDataMap(pipeline).put("message", "Scheduler paused");
    }

    public static void resumeScheduler(IData pipeline) {
        paused = false;
        tasks.values().forEach(schedule::rerun);
        new IDataMap(pipeline).put("message", "Scheduler resumed");
    }

    /** tasks: the tasks that run once or every interval; extTasks: those that run by their masks. */
    public static void getUserTaskList(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        p.put("tasks", tasks.values().stream().filter(t -> t.masks == null).map(Task::toIData).toArray(IData[]::new));
        p.put("extTasks", tasks.values().stream().filter(t -> t.masks != null).map(Task::toIData).toArray(IData[]::new));
    }

    /** The task of oid, with validOid true, or only validOid false when there is none. */
    public static void getUserTask(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        Task t = tasks.get(p.getAsString("oid", ""));
        if (t != null)
            IDataUtil.merge(t.toIData(), pipeline);
        p.put("validOid", String.valueOf(t != null));
    }

    /** Schedules a new task and gives its oid. */
    public static void addTask(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        Task t = new Task();
        synchronized (t) {
            define(t, p);
            tasks.put(t.oid, t);
            save(t.oid, t.def.getIData());
        }
        p.put("oid", t.oid);
    }

    /** Replaces the settings of the task oid and schedules it anew. */
    public static void updateTask(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        Task t = tasks.get(p.getAsString("oid", ""));
        if (t == null)
            throw new ServiceException("No scheduled task " + p.getAsString("oid"));
        IDataMap old = t.def;
        Scheduler.cancelTask(t.job);
        try {
            define(t, p);
        } catch (ServiceException | RuntimeException e) {
            define(t, old);
            throw e;
        }
        save(t.oid, t.def.getIData());
    }

    public static void suspendUserTask(IData pipeline) {
        Task t = tasks.get(new IDataMap(pipeline).getAsString("oid", ""));
        if (t != null)
            t.suspended = true;
        new IDataMap(pipeline).put("taskSuspended", String.valueOf(t != null));
    }

    public static void wakeupUserTask(IData pipeline) {
        Task t = tasks.get(new IDataMap(pipeline).getAsString("oid", ""));
        if (t != null) {
            t.suspended = false;
            rerun(t);
        }
        new IDataMap(pipeline).put("taskResumed", String.valueOf(t != null));
    }

    /** Schedules again a once task that came due while paused or suspended, when neither holds any more. */
    private static synchronized void rerun(Task t) {
        if (t.missed && !t.suspended && !paused) {
            t.missed = false;
            t.job = Scheduler.scheduleTask("User task " + t.oid, t, 0);
        }
    }

    public static void cancelUserTask(IData pipeline) {
        Task t = tasks.remove(new IDataMap(pipeline).getAsString("oid", ""));
        if (t != null) {
            Scheduler.cancelTask(t.job);
            save(t.oid, null);
        }
        new IDataMap(pipeline).put("taskCancelled", String.valueOf(t != null));
    }

    /** At the server's start: schedules anew the tasks of this host that IS_USER_TASKS keeps. */
    public static void init() {
        tasks.clear();
        try {
            Connection c = connection();
            try (PreparedStatement ps = c.prepareStatement("SELECT OID, TASK FROM IS_USER_TASKS WHERE TARGET = ?")) {
                ps.setString(1, Config.getLocalHost().getHostName());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Task t = new Task();
                        t.oid = rs.getString(1);
                        define(t, new IDataMap(new IDataBinCoder().decodeFromBytes(rs.getBytes(2))));
                        tasks.put(t.oid, t);
                    }
                }
            } finally {
                JDBCConnectionManager.releaseConnection(JDBCConnectionManager.IS_INTERNAL, c);
            }
        } catch (Exception e) {
            JournalLogger.logError(1, 137, "Scheduled tasks were not loaded: " + e);
        }
    }

    /** Writes the settings of task oid, with this host as its TARGET, into IS_USER_TASKS; null def takes it out. */
    private static void save(String oid, IData def) {
        try {
            Connection c = connection();
            try (PreparedStatement del = c.prepareStatement("DELETE FROM IS_USER_TASKS WHERE OID = ?");
                 PreparedStatement ins = c.prepareStatement("INSERT INTO IS_USER_TASKS (OID, TARGET, TASK, LAST_UPDATED) VALUES (?, ?, ?, ?)")) {
                del.setString(1, oid);
                del.executeUpdate();
                if (def != null) {
                    ins.setString(1, oid);
                    ins.setString(2, Config.getLocalHost().getHostName());
                    ins.setBytes(3, new IDataBinCoder().encodeToBytes(def));
                    ins.setLong(4, System.currentTimeMillis());
                    ins.executeUpdate();
                }
            } finally {
                JDBCConnectionManager.releaseConnection(JDBCConnectionManager.IS_INTERNAL, c);
            }
        } catch (Exception e) {
            JournalLogger.logError(1, 137, "Scheduled task " + oid + " was not saved: " + e);
        }
    }

    /** A connection to ISInternal, whose component script (db/embedded/ISInternal) makes the table IS_USER_TASKS. */
    private static Connection connection() throws Exception {
        Connection c = JDBCConnectionManager.getConnection(JDBCConnectionManager.IS_INTERNAL);
        c.setAutoCommit(true);
        return c;
    }

    /** rec_fields: the name (field_name) and type (field_type) of each field of a record's values. */
    public static void convertIDataToString(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        IData[] fields = p.getAsIDataArray("rec_fields");
        List<IData> out = new ArrayList<>();
        for (IData f : fields == null ? new IData[0] : fields) {
            if (f != null) {
                IDataMap m = new IDataMap(f);
                out.add(IDataFactory.create(new Object[][] { { "field_name", m.getAsString("field_name") },
                    { "field_type", m.getAsString("field_type") } }));
            }
        }
        p.put("rec_fields", out.toArray(new IData[0]));
    }

    /** hosts: the servers a task may run on, each by its logicalServerName; here only this one. */
    public static void getTargetNodeList(IData pipeline) {
        new IDataMap(pipeline).put("hosts", new IData[] {
            IDataFactory.create(new Object[][] { { "logicalServerName", ServerAPI.getInstanceName() } }) });
    }

    /**
     * Takes the settings of a task (type once with date and time; repeat with interval in seconds;
     * complex with minList, hourList, mo_dayList, monthList, wk_dayList; start-date, start-time,
     * end-date, end-time, delay) and puts it on the scheduler.
     */
    private static void define(Task t, IDataMap p) throws ServiceException {
        t.def = new IDataMap(IDataUtil.deepClone(p.getIData()));
        String type = p.getAsString("type", "once");
        long now = System.currentTimeMillis();
        t.start = "once".equals(type) ? time(p.getAsString("date"), p.getAsString("time"), now)
            : time(p.getAsString("start-date"), p.getAsString("start-time"), now);
        t.end = p.containsKey("end-date") || p.containsKey("end-time")
            ? time(p.getAsString("end-date", new SimpleDateFormat("yyyy/MM/dd").format(new Date(t.start))), p.getAsString("end-time", "23:59:59"), 0) : 0;
        t.interval = "repeat".equals(type) ? Long.parseLong(p.getAsString("interval", "0")) * 1000 : 0;
        t.masks = null;
        t.missed = false;
        long first = t.start + Long.parseLong(p.getAsString("delay", "0")) * 1000;
        if ("complex".equals(type)) {
            t.masks = new String[][] { p.getAsStringArray("minList"), p.getAsStringArray("hourList"),
                p.getAsStringArray("mo_dayList"), p.getAsStringArray("monthList"), p.getAsStringArray("wk_dayList") };
            t.interval = 60000;
            first = Math.max(first, now) / 60000 * 60000 + 60000;
        } else if (t.interval > 0 && first < now) {
            first += (now - first + t.interval - 1) / t.interval * t.interval;
        }
        t.job = new CronJob("User task " + t.oid, t, first, t.interval);
        Scheduler.scheduleTask(t.job);
    }

    /** A date (yyyy/MM/dd) and time (HH:mm:ss) in ms; a missing date is today, both missing give def. */
    private static long time(String date, String time, long def) throws ServiceException {
        if (date == null && time == null)
            return def;
        String d = date != null ? date : new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(d + " " + (time != null ? time : "00:00:00")).getTime();
        } catch (ParseException e) {
            throw new ServiceException(e.getMessage());
        }
    }
}
