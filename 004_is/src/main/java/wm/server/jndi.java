package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.util.Values;

/**
 * The server's built-in services of the folder wm.server.jndi: the user directory the server asks
 * (provider local or LDAP) with the size (CacheSize) and lifetime in minutes (CacheExpire) of its
 * cache of LDAP users, kept in config/ldap.cnf.
 */
public final class jndi {

    private jndi() {
    }

    /** provider, cdsRunning and properties (name and value of CacheSize and CacheExpire). */
    public static void getSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap s = security.cnf.load(ldap.FILE);
        p.put("provider", s.getAsString("provider", "local"));
        p.put("cdsRunning", "false");
        p.put("properties", new Values[] { property("CacheSize", s.getAsString("CacheSize", "10")),
            property("CacheExpire", s.getAsString("CacheExpire", "60")) });
    }

    /** Sets provider (local or LDAP) and, when given, CacheSize and CacheExpire. */
    public static void setSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String provider = p.getAsString("provider", "local");
        if (!"local".equalsIgnoreCase(provider) && !"LDAP".equalsIgnoreCase(provider))
            throw new ServiceException("The user directory provider must be local or LDAP, not " + provider);
        IDataMap s = security.cnf.load(ldap.FILE);
        s.put("provider", "local".equalsIgnoreCase(provider) ? "local" : "LDAP");
        for (String k : new String[] { "CacheSize", "CacheExpire" }) {
            if (p.get(k) != null)
                s.put(k, p.getAsString(k));
        }
        security.cnf.save(ldap.FILE, s);
    }

    private static Values property(String name, String value) {
        Values v = new Values();
        v.put("name", name);
        v.put("value", value);
        return v;
    }

    /** The JNDI aliases (jndiData); see messaging.Jndi. */
    public static void getJNDIAliases(IData pipeline) throws ServiceException {
        messaging.Jndi.getJNDIAliases(new IDataMap(pipeline));
    }

    public static void getJNDIAliasData(IData pipeline) throws ServiceException {
        messaging.Jndi.getJNDIAliasData(new IDataMap(pipeline));
    }

    public static void setJNDIAliasData(IData pipeline) throws ServiceException {
        messaging.Jndi.setJNDIAliasData(new IDataMap(pipeline));
    }

    public static void deleteJNDIAliasData(IData pipeline) throws ServiceException {
        messaging.Jndi.deleteJNDIAliasData(new IDataMap(pipeline));
    }

    public static void testJNDILookup(IData pipeline) throws ServiceException {
        messaging.Jndi.testJNDILookup(new IDataMap(pipeline));
    }

}
