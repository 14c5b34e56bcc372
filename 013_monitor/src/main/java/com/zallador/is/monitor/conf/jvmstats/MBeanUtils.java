/*
 * Wraps the JVM's platform MBean server for the JVM stats collector: reading one or all attributes
 * of an MBean, building ObjectNames, looking up, querying and invoking MBeans, and turning a
 * JvmMetric definition into one Serializable value. invokeMetric reads an attribute, can hand it
 * to a JvmMetricInvoker class from this package found by reflection, and keeps results in the
 * shared SimpleCacheMap under a key built from the metric key. validateCustomMethod checks such a
 * class name before it is used. updatePerformanceMetricDelta keeps one metric MBean per name in a
 * static map, registers it on first use and pushes counters into it. Several methods rethrow
 * checked JMX exceptions wrapped in RuntimeException.
 */
package com.zallador.is.monitor.conf.jvmstats;

import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.SerializedKeyValue;
import com.zallador.is.monitor.jmx.LuceneMonitorMetricMBeanImpl;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.SimpleCacheMap;
import com.zallador.is.monitor.lucene.Utils;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;

import org.apache.commons.lang3.StringUtils;

public class MBeanUtils
{
    /**
     * Metric MBeans by metric name, shared by every caller; each read and insert here happens
     * while synchronized on this map, and nothing in this class removes entries.
     */
    private static Map<String, LuceneMonitorMetricMBeanImpl> metricsMap = new HashMap<String, LuceneMonitorMetricMBeanImpl>();
    /**
     * Cleared once the first registration failure is logged, so later failures in
     * updatePerformanceMetricDelta are not logged for the life of the class.
     */
    private static boolean logMBeanRegisterError = true;

    public static MBeanServer getMBeanServer()
    {
        // Returns the same JVM-wide server on each call, so MBeans registered through one call are
        // visible to every other method here.
        return ManagementFactory.getPlatformMBeanServer();
    }

    /**
     * Reads one attribute; any failure, including an unknown MBean or attribute name, reaches the
     * caller as an unchecked RuntimeException wrapping the JMX exception.
     */
    public static Object getMbeanAttr(ObjectName objName, String attr)
    {
        try
        {
            Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { String.format(
                    "Calling getMbeanAttr() with objName: %s", objName) });
            return getMBeanServer().getAttribute(objName, attr);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects every readable attribute of an MBean into a map from attribute name to the
     * javax.management.Attribute object, not its bare value. Returns an empty map when the MBean
     * reports no attributes; InstanceNotFoundException passes through unwrapped so callers can
     * tell a missing MBean from other failures.
     */
    public static Map<String, Object> getMbeanAttrs(ObjectName objName) throws InstanceNotFoundException
    {
        Map<String, Object> attrsMap = new HashMap<String, Object>();
        Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { String.format(
                "Calling getMbeanAttrs() with objName: %s", objName) });
        try
        {
            MBeanInfo mbInfo = getMBeanServer().getMBeanInfo(objName);
            if (mbInfo != null)
            {
                List<String> attrs = new ArrayList<String>();
                MBeanAttributeInfo[] attrInfos = mbInfo.getAttributes();
                if (attrInfos != null && attrInfos.length > 0)
                {
                    for (MBeanAttributeInfo info : attrInfos)
                    {
                        attrs.add(info.getName());
                    }
                    String[] names = attrs.toArray(new String[0]);
                    // Fetches every name in one call to the server rather than one getAttribute
                    // per name.
                    AttributeList attrList = getMBeanServer().getAttributes(objName, names);
                    if (attrList != null)
                    {
                        for (int idx = 0; idx < attrList.size(); idx++)
                        {
                            // attributes that could not be read are left out of the list, so key by the returned name
                            Attribute attribute = (Attribute) attrList.get(idx);
                            // The whole Attribute is stored, so callers use getValue() on the map
                            // entry to reach the value.
                            attrsMap.put(attribute.getName(), attribute);
                        }
                    }
                }
            }
            return attrsMap;
        }
        catch (InstanceNotFoundException infe)
        {
            throw infe;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds "domain:k1=v1,k2=v2", where each pair must already be written as key=value. Example:
     * ("java.lang", "type=Memory") gives java.lang:type=Memory. A malformed result, such as
     * "java.lang:" from no pairs at all, fails in the ObjectName constructor and is rethrown as
     * RuntimeException.
     */
    public static ObjectName createObjectName(String domainName, String... keyValuePairs)
    {
        try
        {
            StringBuilder objName = new StringBuilder(domainName);
            objName.append(":");
            int len = keyValuePairs.length;
            for (int idx = 0; idx < len; idx++)
            {
                objName.append(String.format("%s", keyValuePairs[idx]));
                // A comma goes only between pairs, never after the last one.
                if (idx + 1 < len)
                {
                    objName.append(',');
                }
            }
            return new ObjectName(objName.toString());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the attribute readers, the checked exception is not wrapped here.
     */
    public static ObjectInstance getMbeanObject(ObjectName objName) throws InstanceNotFoundException
    {
        Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { String
                .format("Invoking JMX MBeanServer#getObjectInstance(). objectName: %s", objName) });
        return getMBeanServer().getObjectInstance(objName);
    }

    /**
     * objName may be a pattern; matching names are filtered by expr, and a null expr applies no
     * filter. No match gives an empty set, not an exception.
     */
    public static Set<ObjectName> queryMbean(ObjectName objName, QueryExp expr) throws InstanceNotFoundException
    {
        Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { String
                .format("Invoking JMX MBeanServer#queryNames(). objectName: %s, expression: %s", objName, expr) });
        return getMBeanServer().queryNames(objName, expr);
    }

    /**
     * params and classParams are parallel arrays: classParams holds each argument's type name,
     * forming the signature the server uses to pick the operation. Both go through Arrays.asList
     * for the trace message, so a null array ends in a RuntimeException before the invoke.
     */
    public static Object invokeMbeanOperation(ObjectName objName, String operationName, Object[] params, String[] classParams)
    {
        try
        {
            Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { String.format(
                    "Invoking JMX MBeanServer#invoke(). objectName: %s, opName: %s, params: %s, classParams: %s",
                    objName, operationName, Arrays.asList(params), Arrays.asList(classParams)) });
            return getMBeanServer().invoke(objName, operationName, params, classParams);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves one JvmMetric to a value. For a cacheable metric a cached value is used when
     * present; otherwise the attribute is read (only when no operation is named), then handed to
     * the named custom invoker class, whose non-null result replaces it. Afterwards a Map result
     * is narrowed to the entry named by the attribute, a SerializedKeyValue is unwrapped, the
     * cached text "null" becomes null, and a collection becomes a String. A null metric gives
     * null.
     */
    public static Serializable invokeMetric(JvmMetric jvmMetric, ObjectName objName)
    {
        Object objVal = null;

        if (jvmMetric != null)
        {
            String attrName = jvmMetric.getAttrName();
            String metricKey = jvmMetric.getKey();
            // ThreadingInvoker builds the same key, so both read and write one shared cache slot
            // per metric key.
            final String domainKey = SimpleCacheMap.makeDomainKey(JvmMetric.class, metricKey);

            //check cache (if the value is cachable for the jvmMetric definition)
            //  set the objVal to null if the cache value happens to have the string "null"
            if (jvmMetric.isCacheable())
            {
                objVal = SimpleCacheMap.instance().getValue(domainKey);
            }
            if (objVal == null)
            {
                SimpleCacheMap.instance().lockForUpdate(domainKey);

                Object attrVal = null;
                //only run the MbeanAttr if no operationName was provided
                if (StringUtils.isEmpty(jvmMetric.getOperName()))
                {
                    attrVal = getMbeanAttr(objName, attrName);
                }

                // With an operation named, attrVal is still null here and only a custom method can
                // supply the value. The class is resolved inside this package, so the name is a
                // simple class name such as ThreadingInvoker.
                String customMethod = jvmMetric.getCustomName();
                if (StringUtils.isNotEmpty(customMethod))
                {
                    try
                    {
                        //locate custom class method to handle this jvmstats data
                        Class c = Class.forName(String.format("com.zallador.is.monitor.conf.jvmstats.%s", customMethod));
                        // The lookup uses the signature (JvmMetric, ObjectName, Object[]) of
                        // JvmMetricInvoker.invokeOperation; a class without it fails with
                        // NoSuchMethodException and lands in the catch.
                        Method m = c.getMethod("invokeOperation", JvmMetric.class, ObjectName.class, Object[].class);
                        if (m != null)
                        {

                            Object[] params = null;
                            //when no attribute value was read, the custom method gets no params
                            if (attrVal == null)
                            {
                                params = new Object[] {};
                            }
                            else
                            {
                                params = new Object[] { attrVal };
                            }
                            // A fresh instance is made on each call, so invoker fields are not
                            // shared between calls; the class needs an accessible no-argument
                            // constructor.
                            objVal = m.invoke(c.newInstance(), jvmMetric, objName, params);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any reflection or invoker failure, including one thrown inside
                        // invokeOperation, is rethrown with the custom class name in the message.
                        throw new RuntimeException(
                                String
                                        .format(
                                                "Error jvm stats data from a custom method (%s).  Details: %s",
                                                customMethod, e
                                                        .getMessage()), e);
                    }
                }

                //if objVal is null and the attrVal is null then cache the literal string 'null'
                //   when returning a String 'null' for the result set, it is actually null
                if (objVal == null)
                {
                    if (attrVal == null)
                    {
                        SimpleCacheMap.instance().putValue(domainKey, "null");
                    }
                    else
                    {
                        // Without a custom result, the raw attribute value becomes the result.
                        objVal = attrVal;
                    }
                }

                //remember in cache if flag is set that it is cacheable
                if (jvmMetric.isCacheable())
                {
                    SimpleCacheMap.instance().putValue(domainKey, objVal);
                }
                // Checked first so the trace message is only formatted when trace logging is on.
                if (Utils.isLogLevel(EventType.TRACE))
                {
                    Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { String
                            .format("MBeanUtils#invokeMetric(). jvmMetric: %s, objVal: %s", metricKey, objVal) });
                }
            }

            // Runs on cached and fresh values alike. Example: a cached map {sRun=5, sWait=2} with
            // attrName sWait yields 2; an attrName missing from the map leaves the whole map as
            // the result.
            if (objVal instanceof Map)
            {
                Object attrVal = null;
                attrVal = ((Map<String, Object>) objVal).get(attrName);
                if (attrVal != null)
                {
                    objVal = attrVal;
                }
            }

            if (objVal instanceof SerializedKeyValue)
            {
                objVal = ((SerializedKeyValue) objVal).getValue();
            }
            //Check for a literal string 'null' and set to null instead
            if ("null".equals(objVal))
            {
                objVal = null;
            }
            //Check for a collection and set to a String
            if (Utils.isCollection(objVal))
            {
                objVal = Utils.convertCollectionToString(objVal);
            }
        }
        // A value that is not Serializable fails here with ClassCastException.
        return (Serializable) objVal;
    }

    /**
     * Returns the problem with a configured custom class name instead of throwing it, or null when
     * the class exists in this package and implements JvmMetricInvoker. Only a null name throws;
     * lookup failures, such as an unknown name, become a ConfigurationException that carries the
     * cause.
     */
    public static ConfigurationException validateCustomMethod(String customClassName)
    {
        ConfigurationException ce = null;

        if (customClassName == null)
        {
            throw new IllegalArgumentException("'customClassName' is required parameter");
        }
        else
        {
            try
            {
                Class clazz = Class.forName(String.format("com.zallador.is.monitor.conf.jvmstats.%s", customClassName));

                if (!JvmMetricInvoker.class.isAssignableFrom(clazz))
                {
                    ce = new ConfigurationException(String.format("class: %s, does not implement in %s", customClassName,
                            JvmMetricInvoker.class.getName()));
                }
                else if (clazz.getPackage() != MBeanUtils.class.getPackage())
                {
                    // A name with dots, such as sub.Foo, resolves into a subpackage, whose Package
                    // differs from this one, and is rejected here.
                    ce = new ConfigurationException(String
                            .format("class: %s, must reside in package '%s' for security reasons.", customClassName,
                                    MBeanUtils.class.getPackage().toString()));
                }
            }
            catch (Exception e)
            {
                ce = new ConfigurationException(String.format(
                        "Unexpected exception using java Reflection for method: %s.  Details: %s", customClassName, e
                                .getMessage()), e);

            }
        }
        return ce;
    }

    /**
     * Does nothing and returns null when there is no Lucene monitor MBean. The name is registered
     * as "com.zallador:type=IS StatisticsMetric,Name=<metricName>", so metricName must be a
     * valid ObjectName value. A malformed name falls into the catch: the MBean is returned but
     * neither registered nor updated.
     */
    public static final LuceneMonitorMetricMBeanImpl updatePerformanceMetricDelta(String metricName, String desc, int tally,
            long count, long delta)
    {
        LuceneMonitorMetricMBeanImpl mbean = null;
        if (LuceneManager.instance().getLuceneMonitorMBean() != null)
        {
            try
            {
                // Lookup and insert share one lock, so two threads arriving with the same new name
                // end up with a single MBean in the map.
                synchronized (metricsMap)
                {
                    mbean = metricsMap.get(metricName);
                    if (mbean == null)
                    {
                        mbean = new LuceneMonitorMetricMBeanImpl(metricName);
                        metricsMap.put(metricName, mbean);
                    }
                }

                //register the mbean if it is not already registered, then update its performance data
                ObjectName mbName = new ObjectName(String.format("%s,Name=%s", "com.zallador:type=IS StatisticsMetric", metricName));
                // Locks on the shared metrics map, so all calls exclude each other during
                // registration.
                synchronized (metricsMap)
                {
                    // Check and register sit under one lock, so a second caller sees the name as
                    // registered instead of failing with InstanceAlreadyExistsException.
                    if (!getMBeanServer().isRegistered(mbName))
                    {
                        getMBeanServer().registerMBean(mbean, mbName);
                    }
                }
                // Runs after registration on every call; a failure in naming or registering skips
                // it, because the exception leaves the try first.
                mbean.updatePerformanceData(metricName, tally, count, delta, desc);
            }
            catch (Exception e)
            {
                // Only the first failure is logged, with the object-name prefix and the error
                // message; the MBean is still returned.
                if (logMBeanRegisterError)
                {
                    MonitorException me = new MonitorException("45.68", new Object[] { "com.zallador:type=IS StatisticsMetric",
                                                                        e.getMessage() }, e);
                    Utils.logToServerLog(EventType.WARN, me);
                    logMBeanRegisterError = false;
                }
            }
        }

        return mbean;
    }

}
