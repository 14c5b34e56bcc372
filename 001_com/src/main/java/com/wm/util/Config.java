/*
 * Keeps server settings as JVM system properties and offers typed, defaulted access to them. Reads
 * and writes go straight through System.getProperties(); the setters also copy a value into a
 * static field. Loading a property file or a -config switch ends in processProperties, which
 * pushes the network settings into those fields. Command-line parsing applies the switches it
 * knows and hands back the rest. The class also records reasons that a restart is needed, raising
 * one alert per batch of new reasons, and can produce a copy of the properties with password-like
 * values masked.
 */
package com.wm.util;

import com.zallador.is.alert.AlertConstants;
import com.zallador.is.alert.AlertFrameworkDelegate;
import com.zallador.is.alert.AlertFrameworkDelegateHolder;
import com.wm.util.resources.UtilExceptionBundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Config
{
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private Config()
    {
    }

    public static boolean isRestartNeeded()
    {
        return restartNeeded.get();
    }


    /**
     * Only reasons not already recorded count, so repeating a known reason raises no second alert.
     * Duplicates inside one call are not collapsed: with {A} recorded, [A, B, B] gives content "B"
     * newline "B" and the list becomes [A, B, B].
     */
    public static void notifyRestartNeeded(Collection<String> reasons)
    {
        if(reasons != null )
        {
            Stream<String> filteredStream = reasons.stream().filter(reason -> !restartReasons.contains(reason));
            java.util.List<String> newReasons = filteredStream.collect(Collectors.toList());
            if(!newReasons.isEmpty())
            {
                restartNeeded.set(true);
                ResourceBundle bundle = ResourceBundle.getBundle(UtilExceptionBundle.class.getCanonicalName());
                String subject = bundle.getString(UtilExceptionBundle.SERVER_NEEDS_RESTART);
                String content = newReasons.stream().collect(Collectors.joining(System.lineSeparator()));
                //include all new reasons in the alert
                AlertFrameworkDelegate delegate = AlertFrameworkDelegateHolder.getInstance().getDelegate();
                // With no delegate registered the alert is skipped, but the flag is still set and
                // the reasons are still recorded.
                if(delegate != null) {
                    delegate.emit(AlertConstants.Channel.ServerConfiguration.getId(), AlertConstants.Severity.Warning, subject, AlertConstants.ContentType.PLAIN, content);
                }
                restartReasons.addAll(newReasons);
            }
        }
    }

    /**
     * Wraps the reason in a one-element list so the same filtering and alerting apply.
     */
    public static void notifyRestartNeeded(String reason)
    {
        notifyRestartNeeded(Collections.singletonList(reason));
    }

    /**
     * Read-only view backed by the live list, so reasons added later show through it.
     */
    public static java.util.List<String> getRestartReasons()
    {
        return Collections.unmodifiableList(restartReasons);
    }

    /**
     * Zero until processProperties or a setter assigns a value; the setters also mirror each value
     * into a system property.
     */
    private static int timeout = 0;
    private static int retries = 0;
    private static final String DEFAULT_USER_AGENT = "Mozilla/4.0 [en] (WinNT; I)";
    private static boolean useCookies = true;
    private static int maxRedirects = 5;
    private static String eol = System.getProperty("line.separator");

    private static String encoding;

    private static ArrayList userAgentList = new ArrayList();

    /**
     * Set to false in the static block and only ever set to true in this class.
     */
    private static AtomicBoolean restartNeeded = new AtomicBoolean();
    private static java.util.List<String> restartReasons = new ArrayList<>();

    static {
        restartNeeded.set(false);

        // Takes the default charset name that an OutputStreamWriter reports for System.out,
        // falling back to ISO8859_1 if that throws.
        try {
            encoding = new OutputStreamWriter(System.out).getEncoding();
        } catch (Exception e) {
            System.err.println("Unable to obtain encoding from System. Using ISO8859_1.");
            encoding = "ISO8859_1";
        }
    }

    /**
     * Each value falls back to the current static field when the property is unset, then goes back
     * through a setter so field and property agree. A non-numeric integer value makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public static void processProperties()
    {
        // An unset or empty property leaves localhost unchanged, so getLocalHost can still resolve
        // it lazily.
        setLocalHost(getProperty("watt.net.localhost"));
        setUserAgent(getProperty(DEFAULT_USER_AGENT, "watt.net.userAgent"));
        setRetries(Integer.parseInt(getProperty(retries, "watt.net.retries")));
        setTimeout(Integer.parseInt(getProperty(timeout, "watt.net.timeout")));
        setMaxRedirects(Integer.parseInt(getProperty(maxRedirects, "watt.net.maxRedirects")));

        // The default is never null, so val always holds a value; new Boolean(val) is true only
        // for "true" in any case.
        String val = getProperty(new Boolean(useCookies).toString(), "watt.net.useCookies");
        if (val != null)
            setUseCookies(new Boolean(val).booleanValue());
    }

    /**
     * Consumes recognized switches (matched in any case) along with their values and returns the
     * remaining arguments in their original order. Example: {"-port", "5555", "foo"} sets
     * watt.server.port to 5555 and returns {"foo"}. A switch that lacks its value, such as
     * {"-port"} alone, fails the length check and is returned as a plain argument.
     */
    public static String[] processCmdLine(String[] args)
    {
        if (args == null)
            return new String[0];

        Vector v = new Vector();
        for (int i=0; i<args.length; ++i)
        {
            if (args[i].equalsIgnoreCase("-config") && args.length > i+1)
            {
                try {
                    // An IOException from opening or reading the file is ignored; the file name is
                    // still skipped.
                    loadProperties(new FileInputStream(args[i+1]));
                } catch (IOException e) {
                }
                // Skips the value that was just consumed so it is not treated as a switch.
                ++i;
            }
            else
            if (args[i].equalsIgnoreCase("-quiesce"))
            {
                String quiesceWattProperty = getProperty("watt.server.quiesce.mode");
                // null (property undefined) or "true" SHOULD start in quiesce mode
                // "false" SHOULD override and start normally
                if (!("false".equals(quiesceWattProperty)))
                {
                    setProperty("watt.server.quiesce.mode", "true");
                }
            }
            else
            if (args[i].equalsIgnoreCase("-proxy") && args.length > i+1)
            {
                ProxySettings.setProxy(args[i+1]);
                ++i;
            }
            else
            if (args[i].equalsIgnoreCase("-port") && args.length > i+1)
            {
                setPort(args[i+1], false);
                ++i;
            }
            else
            if (args[i].equalsIgnoreCase("-secureport") && args.length > i+1)
            {
                setPort(args[i+1], true);
                ++i;
            }
            else
            if (args[i].equalsIgnoreCase("-httpauth") && args.length > i+2)
            {
                // Takes the next two arguments as user and password and skips both.
                setHttpAuth(args[i+1], args[i+2]);
                i += 2;
            }
            else
            if (args[i].equalsIgnoreCase("-proxyauth") && args.length > i+2)
            {
                ProxySettings.setProxyAuth(args[i+1], args[i+2]);
                i += 2;
            }
            else
            {
                v.addElement(args[i]);
            }
        }

        String[] res = new String[v.size()];
        v.copyInto(res);

        return res;
    }

    /**
     * These setters keep the static field and the matching watt.net property in step.
     */
    public static void setRetries(int retryVal)
    {
        retries = retryVal;
        Config.setProperty("watt.net.retries", Integer.toString(retryVal));
    }

    public static void setMaxRedirects(int maxRedir)
    {
        maxRedirects = maxRedir;
        Config.setProperty("watt.net.maxRedirects", Integer.toString(maxRedir));
    }

    public static void setTimeout(int timeoutVal)
    {
        timeout = timeoutVal;
        Config.setProperty("watt.net.timeout", Integer.toString(timeoutVal));
    }

    public static void setUseCookies(boolean acceptCookies)
    {
        useCookies = acceptCookies;
        Config.setProperty("watt.net.useCookies", new Boolean(acceptCookies).toString());
    }

    public static void setUserAgent(String newAgent)
    {
        // A null agent is ignored, leaving any earlier value in place.
        if (newAgent != null)
            Config.setProperty("watt.net.userAgent", newAgent);
    }

    private static void setHttpAuth(String user, String password)
    {
        Config.setProperty("watt.net.httpUser", user);
        Config.setProperty("watt.net.httpPass", password);
    }

    private static void setPort(String port, boolean secure)
    {
        if (secure)
            Config.setProperty("watt.server.securePort", port);
        else
            Config.setProperty("watt.server.port", port);
    }

    public static String getEncoding()
    {
        return(encoding);
    }


    private static InetAddress localhost = null;
    /**
     * Resolved once and cached. The local host is resolved again from its numeric address string,
     * so the cached address comes from that address.
     */
    public static InetAddress getLocalHost() throws UnknownHostException
    {
        if (localhost == null) {
            localhost = InetAddress.getLocalHost();
            localhost = InetAddress.getByName(localhost.getHostAddress());
        }

        return(localhost);
    }

    /**
     * Resolves the given name, then looks up the resolved host name again. If the first lookup
     * succeeds and the second fails, localhost keeps the first result; any failure is logged.
     */
    public static void setLocalHost(String hostname)
    {
        if (hostname == null || hostname.length() == 0)
            return;

        try {
            localhost = InetAddress.getByName(hostname);
            localhost = InetAddress.getByName(localhost.getHostName());
        } catch(Exception e) {
            String[] parms = { e.toString()};
            JournalLogger.log(1, 77, 1, parms);
        }
    }

    public static String getUserDir()
    {
        return(System.getProperty("user.dir"));
    }

    public static String getFileSeparator()
    {
        return(System.getProperty("file.separator"));
    }

    public static int timeout()
    {
        return(timeout);
    }

    public static int retries()
    {
        return(retries);
    }

    /**
     * A null value removes the key, since Hashtable-based Properties rejects null values in put.
     */
    public static void setProperty(String key, Object value)
    {
        if (value == null)
            java.lang.System.getProperties().remove(key);
        else
            java.lang.System.getProperties().put(key, value);
    }

    /**
     * The default comes first and the key second; getProperty(5, "watt.net.maxRedirects") returns
     * "5" when the property is unset.
     */
    static String getProperty(int value, String key)
    {
        return(getProperty(Integer.toString(value), key));
    }

    static public String getProperty(String value, String key)
    {
        final String v = getProperty(key);
        if (v != null)
            return(v);
        return(value);
    }

    public static String getProperty(String key)
    {
        return(java.lang.System.getProperty(key));
    }

    /**
     * A missing or empty value returns the default without logging. Otherwise the value is trimmed
     * and parsed: " 42 " gives 42, while "4x" logs and gives the default. The length is checked
     * before trimming, so "   " becomes "" after trim, fails to parse, and is logged.
     */
    public static int getIntProperty(int defaultValue, String key)
    {
        String v = getProperty(key);
        if ((v == null) || (v.length() < 1)){
            return defaultValue;
        }

        int value;
        v = v.trim();
        try {
            value = Integer.parseInt(v);
        } catch (NumberFormatException nfe) {
            value = defaultValue;
            String[] parms = { key, v, String.valueOf(defaultValue) };
            JournalLogger.logError(6,
                                   77,
                                   parms );
        }

        return value;
    }

      /**
       * Get an integer property value for the specified key, validating that it is not negative.
       *
       * @param defaultValue - the value to use if the key can't be found, or if the value is invalid.
       * @param key - the key for the property.
       * @return the value for the key, or defaultValue if the key doesn't exist or the value is invalid.
       */
    public static int getPositiveIntProperty(int defaultValue, String key)
    {
        String v = getProperty(key);
        if ((v == null) || (v.length() < 1)){
            return defaultValue;
        }

        int value;
        v = v.trim();
        try {
            value = Integer.parseInt(v);
            // Zero is accepted; only values below zero are replaced by the default and logged.
            if ( value < 0 ) {
                value = defaultValue;
                String[] parms = { key, v, String.valueOf(defaultValue) };
                JournalLogger.logError(6,
                                       77,
                                       parms );
            }

        } catch (NumberFormatException nfe) {
            value = defaultValue;
            String[] parms = { key, v, String.valueOf(defaultValue) };
            JournalLogger.logError(6,
                                   77,
                                   parms );
        }

        return value;
    }


    /**
     * After trimming, only "true" or "false" in any case are accepted; "yes" logs and returns the
     * default, and an empty value returns the default silently.
     */
    public static boolean getBooleanProperty(boolean defaultValue, String key)
    {
        String v = getProperty(key);
        if ((v == null) || (v.length() < 1)){
            return defaultValue;
        }

        boolean value;
        v = v.trim();
        if (v.equalsIgnoreCase("true")) {
            value = true;
        } else if (v.equalsIgnoreCase("false")) {
            value = false;
        } else {
            value = defaultValue;
            String[] parms = { key, v, String.valueOf(defaultValue) };
            JournalLogger.logError(6,
                                   77,
                                   parms );
        }

        return value;
    }

    public static Properties getProperties()
    {
        return(java.lang.System.getProperties());
    }

    /**
     * Loaded keys overwrite existing system properties. An IOException is ignored, and
     * processProperties still runs so the static network fields are refreshed either way.
     */
    public static void loadProperties(InputStream inputStream)
    {
        try {
            java.lang.System.getProperties().load(inputStream);
        } catch (IOException e) {
        }

        processProperties();
    }

    public static void saveProperties(FileOutputStream outputStream, String label)
    {
        // Writes every current system property, including those set by this class, with the label
        // as the header comment.
        java.lang.System.getProperties().save(outputStream, label);
    }

    private static String rootProp = "watt.";

    /**
     * Does nothing.
     */
    public static void setProtocolPath()
    { }

    /**
     * Reads a comma-separated list of key=value entries and sets each one as a system property.
     * Entries are split at the first '=', so x=y=z sets x to "y=z". Only the key is trimmed, and
     * entries without '=' are skipped.
     */
    public static void setupSystemProperties()
    {
        final String pstring = Config.getProperty("watt.config.systemProperties");
        String list[] = Strings.parseCSL(pstring);
        if (list != null)
        {
            for (int i=0; i<list.length; ++i)
            {
                int idx = list[i].indexOf('=');
                if (idx != -1)
                {
                    String key = list[i].substring(0, idx);
                    String val = list[i].substring(idx+1);
                    java.lang.System.setProperty(key.trim(), val);
                }
            }
        }
    }

    /**
     * Splits on ';' and lowercases each agent. Entries are appended to the existing list, so each
     * call adds its entries again.
     */
    public static void setupReAuthAgentList()
    {
        String reauthAgents = Config.getProperty("watt.server.http.reauth.user-agent.list");

        if (reauthAgents != null)
        {
            //Get the list of User-Agents
            StringTokenizer sTknzr = new StringTokenizer(reauthAgents, ";");
            while (sTknzr.hasMoreTokens())
            {
                userAgentList.add(sTknzr.nextToken().toLowerCase());
            }
        }
    }

    /**
     * Returns the live list itself, so callers see and can change the shared list.
     */
    public static ArrayList getReAuthAgentList()
    {
        return userAgentList;
    }

    /**
    * Get the HTTP security realm.
    */
    public static String getHttpSecurityRealm()
    {
        final String realm = java.lang.System.getProperty("watt.server.http.securityRealm");
        // A missing or all-whitespace value falls back to the built-in realm name.
        if (realm != null && realm.trim().length() != 0)
            return realm;
        return "Integration Server";
    }

    /**
    * Get the encoding used for HTTP authorization headers.
    */
    public static String getHttpAuthEncoding()
    {
        final String authEnc = java.lang.System.getProperty("watt.server.http.authorizationEncoding");
        // A missing or blank property gives UTF-8.
        if (authEnc != null && authEnc.trim().length() != 0)
            return authEnc;
        return "UTF-8";
    }

    /**
     * Callbacks work only when the system Properties object is a ServerProperties; otherwise
     * nothing is registered and null is returned.
     */
    public static ServerPropertyCallbackHandle registerPropertyChangeCallback(String pattern,
        ServerPropertyChangeEvent callback)
    {
        final Properties props = java.lang.System.getProperties();
        if (props instanceof ServerProperties)
            return ((ServerProperties)props).registerCallBack(pattern, callback);

        return null;
    }

    /**
     * Does nothing unless the system Properties object is a ServerProperties.
     */
    public static void unregisterPropertyChangeCallback(ServerPropertyCallbackHandle handle)
    {
        final Properties props = java.lang.System.getProperties();
        if (props instanceof ServerProperties)
            ((ServerProperties)props).unregisterCallBack(handle);
    }

    /**
    * Resolves the <code>-log</code> command-line switch.<br>
    *  Return:<br>Boolean: <code>true</code> if <code>-log both</code> was given; <code>false</code> otherwise.
    */
    public static boolean resolveCommandLineLogSwitch(String[] args)
    {
        String optLog = null;
        if (args != null)
        {
            // Only the first -log that has a following value counts; later ones are ignored.
            for (int i=0; i<args.length; ++i)
            {
                if (args[i].equalsIgnoreCase("-log") && args.length > i+1)
                {
                    optLog = args[i+1];
                    break;
                }
            }
        }

        boolean logBoth = false;
        if (optLog != null && optLog.equalsIgnoreCase("both"))
        {
            logBoth = true;
        }

        return logBoth;
    }


    private static final String PASSWORD_MASK = "********";
    /**
     * Filled on the first call to isSensitive and holds the name suffixes that mark a property as
     * sensitive.
     */
    private static final Set<String> PASSWORDS = new HashSet<String>();


    /**
     * Obtain a copy of {@link System#getProperties()} with masked password properties.
     * @return {@link Properties} with masked password properties
     */
    public static Properties getSysPropsWithMaskedPwd()
    {
        // Works on a copy, so masking never changes the real system properties. Only entries that
        // stringPropertyNames reports, meaning String keys with String values, are checked.
        final Properties props = new Properties();
        props.putAll(java.lang.System.getProperties());
        for (String propName : props.stringPropertyNames())
        {
            if (isSensitive(propName))
            {
                props.put(propName, PASSWORD_MASK);
            }
        }
        return props;
    }


    /**
     * Determine if a property contains sensitive information
     * @param propName property name
     * @return {@code true} if the property name contains sensitive information; {@code false} otherwise
     */
    private static boolean isSensitive(final String propName)
    {
        // The suffix match is case-sensitive: "db.adminPassword" and "a.password" are masked, but
        // "a.PASSWORD" is not.
        if (PASSWORDS.isEmpty())
        {
            PASSWORDS.add("password");
            PASSWORDS.add("Password");
        }

        for (String pwd : PASSWORDS)
        {
            if (propName.endsWith(pwd))
                return true;
        }

        return false;
    }

}
