/*
 * Computes thread statistics for JvmMetric definitions that name the dumpAllThreads operation;
 * MBeanUtils.invokeMetric loads it by name as a JvmMetricInvoker. One call dumps every thread
 * through the MBean, sums per-thread counters, counts threads per state, and stores all of them
 * together in one map in SimpleCacheMap under the metric's key. The value for the metric's field
 * is taken from that map by field name, and MBeanUtils.invokeMetric can later narrow the cached
 * map by attribute name. Any other operation name is rejected.
 */
package com.zallador.is.monitor.conf.jvmstats;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.lucene.SimpleCacheMap;
import com.zallador.is.monitor.lucene.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

public class ThreadingInvoker implements JvmMetricInvoker
{
    /**
     * The only operation name this invoker accepts, compared with JvmMetric.getOperName().
     */
    private static final String DUMP_ALL_THREADS = "dumpAllThreads";

    //Field names from CompositeData for java.lang.management.ThreadInfo
    private static final String THREAD_NAME = "threadName";// | java.lang.String | The name of the thread. |
    private static final String THREAD_STATE = "threadState";// | javax.management.openmbean.SimpleType.STRING | The thread state: NEW, RUNNABLE, BLOCKED, WAITING, TIMED_WAITING, or TERMINATED. |
    private static final String THREAD_ID = "threadId"; // | java.lang.Long | The thread ID of the thread. |
    private static final String THREAD_IN_NATIVE = "inNative";//  | javax.management.openmbean.SimpleType.BOOLEAN | true if the thread is running native code. |
    private static final String THREAD_SUSPENDED = "suspended";// | javax.management.openmbean.SimpleType.BOOLEAN | true if the thread is suspended. |
    private static final String THREAD_BLOCKED_COUNT = "blockedCount";// | java.lang.Long | The number of times the thread was blocked to enter or reenter a monitor. If thread contention monitoring is disabled, the returned value is undefined. |
    private static final String THREAD_WAITED_COUNT = "waitedCount";// | java.lang.Long | The number of times that the thread was waiting for notification. If thread contention monitoring is disabled, the returned value is undefined. |
    private static final String THREAD_BLOCKED_TIME = "blockedTime";// | java.lang.Long | Approximate accumulated elapsed time (in milliseconds) that the thread blocked to enter or reenter a monitor. If thread contention monitoring is disabled, the returned value is undefined. |
    private static final String THREAD_WAITED_TIME = "waitedTime";//  | java.lang.Long | Approximate accumulated elapsed time (in milliseconds) that this thread waited for notification. If thread contention monitoring is disabled, the returned value is undefined. |

    private CompositeInvoker compInvoker = null;

    public ThreadingInvoker()
    {
        compInvoker = new CompositeInvoker();
    }

    /**
     * args is only checked for null and shown in the error message; the counts come from the
     * thread dump, not from an attribute value. Returns null when args is null or the map has no
     * entry for the field's name.
     */
    @Override
    public Serializable invokeOperation(JvmMetric jvmMetric, ObjectName objName, Object... args)
    {
        final String metricKey = jvmMetric.getKey();
        Serializable serVal = null;

        if (args != null && jvmMetric != null)
        {
            boolean all = false;
            Map<String, Long> tMap = null;
            final String domainKey = SimpleCacheMap.makeDomainKey(JvmMetric.class, metricKey);
            // Reuses a map cached by an earlier call under the same key, so each run overwrites
            // its entries in place; anything else in the slot, including nothing, starts a fresh
            // map.
            Object cacheObj = SimpleCacheMap.instance().getValue(domainKey);
            if (cacheObj instanceof Map)
            {
                tMap = (Map<String, Long>) cacheObj;
            }
            else
            {
                tMap = new HashMap<String, Long>();
            }
            jvmMetric.getAttrName();
            String opName = jvmMetric.getOperName();

            try
            {
                SimpleCacheMap.instance().lockForUpdate(domainKey);
                if (DUMP_ALL_THREADS.equals(opName))
                {
                    // Calls dumpAllThreads(lockedMonitors, lockedSynchronizers) with both false,
                    // so lock details are not gathered; the two type names give the primitive
                    // boolean signature the server matches on.
                    Object value = MBeanUtils.invokeMbeanOperation(objName, opName, new Object[] { all, all }, new String[] {
                            "boolean", "boolean" });

                    String tState = "";
                    long totBlockCount = 0, totBlockTime = 0, totWaitCount = 0, totWaitTime = 0, totInNativeCount = 0, totSuspendedCount = 0;
                    boolean boolValue;

                    // Over JMX the ThreadInfo array arrives as CompositeData; any other result
                    // leaves tMap unchanged.
                    if (value instanceof CompositeData[])
                    {
                        // Every Thread.State name starts at zero, so a state with no threads still
                        // reports 0 below.
                        Map<String, Long> stateMap = new HashMap<String, Long>();
                        //initialize state attributes
                        for (Thread.State state : Thread.State.values())
                        {
                            stateMap.put(state.name(), 0L);
                        }

                        CompositeData[] tInfos = (CompositeData[]) value;
                        int threadCount = tInfos == null ? 0 : tInfos.length;
                        for (int idx = 0; idx < threadCount; idx++)
                        {
                            // The state arrives as its name text; an unfamiliar name gets its own
                            // counter instead of failing. Example: three RUNNABLE threads and one
                            // WAITING thread leave RUNNABLE=3 and WAITING=1.
                            tState = (String) CompositeInvoker.invokeComposite(tInfos[idx], THREAD_STATE);
                            if (!stateMap.containsKey(tState))
                            {
                                stateMap.put(tState, 0L);
                            }
                            long lVal = stateMap.get(tState);
                            stateMap.put(tState, ++lVal);

                            // inNative and suspended count threads whose flag is true; they are
                            // not summed values.
                            boolValue = (Boolean) CompositeInvoker.invokeComposite(tInfos[idx], THREAD_IN_NATIVE);
                            if (boolValue)
                            {
                                totInNativeCount++;
                            }

                            boolValue = (Boolean) CompositeInvoker.invokeComposite(tInfos[idx], THREAD_SUSPENDED);
                            if (boolValue)
                            {
                                totSuspendedCount++;
                            }

                            lVal = 0;
                            lVal = (Long) CompositeInvoker.invokeComposite(tInfos[idx], THREAD_BLOCKED_COUNT);
                            // Counts and times are added only when positive, so a -1 reported for
                            // an unavailable time does not lower a total.
                            if (lVal > 0)
                            {
                                totBlockCount += lVal;
                            }

                            lVal = (Long) CompositeInvoker.invokeComposite(tInfos[idx], THREAD_BLOCKED_TIME);
                            if (lVal > 0)
                            {
                                totBlockTime += lVal;
                            }

                            lVal = (Long) CompositeInvoker.invokeComposite(tInfos[idx], THREAD_WAITED_COUNT);
                            if (lVal > 0)
                            {
                                totWaitCount += lVal;
                            }

                            lVal = (Long) CompositeInvoker.invokeComposite(tInfos[idx], THREAD_WAITED_TIME);
                            if (lVal > 0)
                            {
                                totWaitTime += lVal;
                            }
                        }

                        //set the bulk data from the above loop
                        tMap.put("tBlockedCount", totBlockCount);
                        // Totals go under fixed keys, and a metric's field name must match one of
                        // them to be returned.
                        tMap.put("tBlockedTime", totBlockTime);
                        tMap.put("tWaitedCount", totWaitCount);
                        tMap.put("tWaitedTime", totWaitTime);
                        tMap.put("tNativeCount", totInNativeCount);
                        tMap.put("tSuspendCount", totSuspendedCount);

                        //set the sub-bucket of threadState attribute counters and collect from above loop
                        tMap.put("sRun", 0L);
                        tMap.put("sNew", 0L);
                        tMap.put("sBlocked", 0L);
                        tMap.put("sWait", 0L);
                        tMap.put("sTimedWait", 0L);
                        tMap.put("sDead", 0L);

                        // Copies each state's count to its short key; for example TIMED_WAITING
                        // goes to sTimedWait and TERMINATED to sDead.
                        for (Thread.State state : Thread.State.values())
                        {
                            switch (state)
                            {
                                case RUNNABLE:
                                    tMap.put("sRun", stateMap.get(state.name()));
                                    break;
                                case NEW:
                                    tMap.put("sNew", stateMap.get(state.name()));
                                    break;
                                case BLOCKED:
                                    tMap.put("sBlocked", stateMap.get(state.name()));
                                    break;
                                case WAITING:
                                    tMap.put("sWait", stateMap.get(state.name()));
                                    break;
                                case TIMED_WAITING:
                                    tMap.put("sTimedWait", stateMap.get(state.name()));
                                    break;
                                case TERMINATED:
                                    tMap.put("sDead", stateMap.get(state.name()));
                                    break;
                                default:
                                    Utils.logInternalEvent(EventType.DEBUG, null, "45.9999", new Object[] { String
                                            .format("Unexpected java.lang.Thread$State value! (%s)"
                                                    + " This is ignored in JVM stats collector.", state) });
                            }
                        }
                    }
                }
                else
                {
                    // Any other operation fails here and reaches the caller wrapped in a
                    // RuntimeException by the catch below.
                    throw new UnsupportedOperationException(String.format("%s is not a supported operation.", opName));
                }
            }
            catch (Exception e)
            {
                // The message shows args[0], the attribute value MBeanUtils passed in, or null
                // when no value was passed.
                throw new RuntimeException(
                        String
                                .format(
                                        "Error jvm stats data from a custom method %s(jvmMetric,%s).  Details: %s",
                                        "invokeThreadingOperation", args.length > 0 ? args[0] : null, e.getMessage()), e);
            }

            // Stored after each successful call, so MBeanUtils.invokeMetric can also read the
            // whole map from the cache and pick an entry by attribute name.
            SimpleCacheMap.instance().putValue(domainKey, tMap);
            // Returns the entry named after the metric's field; for example, a field named
            // sBlocked gets the count of BLOCKED threads as a Long.
            serVal = tMap.get(jvmMetric.getField().getName());
        }
        return serVal;
    }

}
