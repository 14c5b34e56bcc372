package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server's built-in services of the folder wm.server.enterprisegateway: the settings of the
 * gateway kept in config/enterprisegateway.cnf: the default alert options, the denial of service
 * limits (global and by IP), the denied IP addresses, the mobile applications and device types, and
 * the rules (ruleName, action DENY or ALERT, their filters) in the order of their priority.
 */
public final class enterprisegateway {

    private static final String FILE = "enterprisegateway.cnf";
    private static final String RULES = "rules";

    private enterprisegateway() {
    }

    /** alertType, alertOnEvery, alertInterval, emailTo, flowServiceName, runAsUser. */
    public static void getEnterpriseGatewayAlertOptions(IData pipeline) throws ServiceException {
        IDataMap s = section("alertOptions");
        if (s.isEmpty()) {
            s.put("alertType", "None");
            s.put("alertOnEvery", "true");
        }
        copy(s, new IDataMap(pipeline));
    }

    /** Keeps the alert options given; answers message and status. */
    public static void saveAlertOptions(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String type = p.getAsString("alertType", "None");
        if (!Arrays.asList("None", "email", "Email", "flowService").contains(type))
            throw new ServiceException("alertType must be None, Email or FlowService, not " + type);
        if ("flowService".equals(type) && p.getAsNonEmptyString("flowServiceName") == null)
            throw new ServiceException("An alert by flow service needs flowServiceName");
        IDataMap all = security.cnf.load(FILE);
        all.put("alertOptions", IDataUtil.clone(pipeline));
        security.cnf.save(FILE, all);
        answer(p, "Alert options saved");
    }

    /** The denial of service limits of limitBy (GLOBALIP or IP). */
    public static void getDOS(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap s = section("dos" + p.getAsString("limitBy"));
        if (s.isEmpty())
            s.put("isDOSEnabled", "false");
        copy(s, p);
    }

    /** Keeps the denial of service limits of limitBy; answers message and status. */
    public static void saveDOS(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String limitBy = p.getAsString("limitBy");
        if (!"GLOBALIP".equals(limitBy) && !"IP".equals(limitBy))
            throw new ServiceException("limitBy must be GLOBALIP or IP");
        IDataMap all = security.cnf.load(FILE);
        all.put("dos" + limitBy, IDataUtil.clone(pipeline));
        security.cnf.save(FILE, all);
        answer(p, "Denial of service settings saved");
    }

    /** The denied IP addresses, as deniedIPList. */
    public static void getDeniedIPList(IData pipeline) throws ServiceException {
        String[] ips = security.cnf.load(FILE).getAsStringArray("deniedIPList");
        new IDataMap(pipeline).put("deniedIPList", ips == null ? new String[0] : ips);
    }

    /** Removes IP from the denied IP addresses. */
    public static void deleteIPFromDeniedList(IData pipeline) throws ServiceException {
        IDataMap all = security.cnf.load(FILE);
        String[] ips = all.getAsStringArray("deniedIPList");
        List<String> l = new ArrayList<>(Arrays.asList(ips == null ? new String[0] : ips));
        l.remove(new IDataMap(pipeline).getAsString("IP"));
        all.put("deniedIPList", l.toArray(new String[0]));
        security.cnf.save(FILE, all);
    }

    /** mobileApplications (kept one a line) as a list. */
    public static void listMobileApplications(IData pipeline) throws ServiceException {
        new IDataMap(pipeline).put("mobileApplications", lines(security.cnf.load(FILE).getAsString("mobileApplications", "")));
    }

    /** mobileAppDeviceTypes (kept one a line) as a list. */
    public static void listMobileDeviceTypes(IData pipeline) throws ServiceException {
        new IDataMap(pipeline).put("mobileAppDeviceTypes", lines(security.cnf.load(FILE).getAsString("mobileAppDeviceTypes", "")));
    }

    private static String[] lines(String s) {
        return s.trim().isEmpty() ? new String[0] : s.trim().split("\\s*\n\\s*");
    }

    public static void updateMobileApplications(IData pipeline) throws ServiceException {
        keep(pipeline, "mobileApplications");
    }

    public static void updateMobileDeviceTypes(IData pipeline) throws ServiceException {
        keep(pipeline, "mobileAppDeviceTypes");
    }

    /** The rules, as denyRuleList and alertRuleList, each in the order of priority. */
    public static void getRulesList(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        p.put("denyRuleList", rules("DENY").toArray(new IData[0]));
        p.put("alertRuleList", rules("ALERT").toArray(new IData[0]));
    }

    /** Adds the rule ruleName of action (DENY or ALERT), last in priority; answers message and status. */
    public static void addRule(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("ruleName");
        String action = p.getAsString("action", "").toUpperCase();
        if (name == null || !("DENY".equals(action) || "ALERT".equals(action)))
            throw new ServiceException("A rule needs ruleName and the action DENY or ALERT");
        if (index(name, action) >= 0)
            throw new ServiceException("The rule " + name + " exists already");
        List<IData> all = rules(null);
        all.add(rule(p, action));
        saveRules(all);
        answer(p, "Rule " + name + " added");
    }

    /** Replaces the rule ruleName of ruleType (keeping its priority); answers message and status. */
    public static void updateRule(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String old = p.getAsNonEmptyString("rule", p.getAsString("ruleName"));
        String name = p.getAsNonEmptyString("ruleName", old);
        p.put("ruleName", name);
        String type = p.getAsString("ruleType", p.getAsString("action", "")).toUpperCase();
        int i = existing(old, type);
        List<IData> all = rules(null);
        all.set(i, rule(p, p.getAsString("action", type).toUpperCase()));
        saveRules(all);
        answer(p, "Rule " + name + " updated");
    }

    /** The fields of the rule rule of ruleType, with those of its Filters at the top (filters off unless set), else an error. */
    public static void getRuleByName(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        for (String f : new String[] { "isOAuthEnabled", "isMessageSizeEnabled", "isSQLInjectionFilterEnabled", "isAntiVirusScanEnabled",
            "isMobileAppProtectionEnabled", "isCustomFilterEnabled" })
            p.put(f, "false");
        IDataMap rule = new IDataMap(rules(null).get(existing(p.getAsString("rule"), p.getAsString("ruleType"))));
        copy(rule, p);
        IData[] filters = rule.getAsIDataArray("Filters");
        for (IData f : filters == null ? new IData[0] : filters)
            copy(new IDataMap(f), p);
    }

    /** Removes the rule rule of ruleType. */
    public static void deleteRule(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        List<IData> all = rules(null);
        all.remove(existing(p.getAsString("rule"), p.getAsString("ruleType")));
        saveRules(all);
    }

    /** The priority (1 first) of the rule rule among the rules of its ruleType. */
    public static void getRulePriority(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String type = p.getAsString("ruleType", "").toUpperCase();
        existing(p.getAsString("rule"), type);
        List<IData> same = rules(type);
        for (int i = 0; i < same.size(); i++) {
            if (p.getAsString("rule").equals(new IDataMap(same.get(i)).getAsString("ruleName")))
                p.put("priority", Integer.valueOf(i + 1));
        }
    }

    public static void moveUp(IData pipeline) throws ServiceException {
        move(new IDataMap(pipeline), -1);
    }

    public static void moveDown(IData pipeline) throws ServiceException {
        move(new IDataMap(pipeline), 1);
    }

    /** Swaps the rule with its neighbour (of the same type) before or after it. */
    private static void move(IDataMap p, int by) throws ServiceException {
        String type = p.getAsString("ruleType", "").toUpperCase();
        int i = existing(p.getAsString("rule"), type);
        List<IData> all = rules(null);
        for (int j = i + by; j >= 0 && j < all.size(); j += by) {
            if (type.equals(new IDataMap(all.get(j)).getAsString("action"))) {
                IData t = all.get(j);
                all.set(j, all.get(i));
                all.set(i, t);
                saveRules(all);
                return;
            }
        }
    }

    private static IData rule(IDataMap p, String action) {
        IDataMap r = new IDataMap(IDataUtil.clone(p.getIData()));
        r.remove("rule");
        r.remove("ruleType");
        r.put("action", action);
        return r.getIData();
    }

    private static int existing(String name, String type) throws ServiceException {
        int i = index(name, type == null ? "" : type.toUpperCase());
        if (i < 0)
            throw new ServiceException("No rule " + name + " of type " + type);
        return i;
    }

    private static int index(String name, String action) throws ServiceException {
        List<IData> all = rules(null);
        for (int i = 0; i < all.size(); i++) {
            IDataMap r = new IDataMap(all.get(i));
            if (r.getAsString("ruleName", "").equals(name) && action.equals(r.getAsString("action")))
                return i;
        }
        return -1;
    }

    /** The rules of that action (DENY or ALERT), all with null, in priority order. */
    private static List<IData> rules(String action) throws ServiceException {
        IData[] a = security.cnf.load(FILE).getAsIDataArray(RULES);
        List<IData> out = new ArrayList<>();
        for (IData d : a == null ? new IData[0] : a) {
            if (action == null || action.equals(new IDataMap(d).getAsString("action")))
                out.add(d);
        }
        return out;
    }

    private static void saveRules(List<IData> rules) throws ServiceException {
        IDataMap all = security.cnf.load(FILE);
        all.put(RULES, rules.toArray(new IData[0]));
        security.cnf.save(FILE, all);
    }

    private static void keep(IData pipeline, String key) throws ServiceException {
        IDataMap all = security.cnf.load(FILE);
        all.put(key, new IDataMap(pipeline).getAsString(key, ""));
        security.cnf.save(FILE, all);
    }

    private static IDataMap section(String key) throws ServiceException {
        IData d = security.cnf.load(FILE).getAsIData(key);
        return d == null ? new IDataMap() : new IDataMap(d);
    }

    private static void copy(IDataMap from, IDataMap to) {
        for (String k : from.keySet())
            to.put(k, from.get(k));
    }

    private static void answer(IDataMap p, String message) {
        p.put("message", message);
        p.put("status", "success");
    }
}
