/*
 * Keeps remote server aliases as one map of alias records, loaded from remote.cnf through
 * security.cnf on each call and saved back after each change. Passwords are held apart in the
 * outbound password store under a handle built from the alias. Every service is static
 * synchronized on this class, so the load, modify and save steps of addServer and deleteServer do
 * not interleave with each other.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The server's built-in services of the folder wm.server.remote: the remote server aliases (alias,
 * host, port, user, ssl yes/no, keepalive, timeout and the other settings given), kept in
 * config/remote.cnf, the password (pass) in the outbound password store under the record's handle.
 * The services answer message, and statusCode -1 when they fail.
 */
public final class remote {

    /**
     * The single file name used for every load and save of the alias map.
     */
    private static final String FILE = "remote.cnf";

    private remote() {
    }

    public static synchronized void serverList(IData pipeline) throws ServiceException {
        new IDataMap(pipeline).put("servers", security.cnf.load(FILE));
    }

    public static synchronized void aliasExists(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        // True only when a record is stored under exactly this alias key.
        p.put("exists", security.cnf.load(FILE).containsKey(p.getAsString("alias")));
    }

    /** The alias's settings as aliasValues, its password as pass. */
    public static synchronized void getAliasValues(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap a = security.cnf.load(FILE).getAsIDataMap(p.getAsString("alias"));
        // A missing alias is thrown as a ServiceException here, whereas testAlias and deleteServer
        // answer statusCode -1.
        if (a == null) {
            throw new ServiceException("No remote server alias " + p.getAsString("alias"));
        }
        IDataMap out = new IDataMap();
        out.putAll(a);
        // The password is read from the store through the record's handle and added only to the
        // output map. A record without a handle gives a null pass.
        out.put("pass", password(a.getAsString("handle")));
        p.put("aliasValues", out);
    }

    /** Adds the alias, or replaces the one of that name. */
    public static synchronized void addServer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String alias = p.getAsNonEmptyString("alias");
        IDataMap all = security.cnf.load(FILE);
        IDataMap a = new IDataMap();
        for (java.util.Map.Entry<String, Object> e : p.entrySet()) {
            // Every other non-null pipeline entry is stored as text, so a port of 5555 is stored
            // as "5555". The new record replaces the old one whole, so settings not sent this time
            // are dropped. pass is never written to the file.
            if (!e.getKey().equals("pass") && !e.getKey().equals("expand") && !e.getKey().equals("action") && e.getValue() != null) {
                a.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        // The handle is derived from the alias, so alias "hub" gives "wm.is.admin.remote.hub".
        String handle = "wm.is.admin.remote." + alias;
        try {
            // A null pass, or the mask "******", leaves the stored password as it is.
            if (p.getAsString("pass") != null && !"******".equals(p.getAsString("pass"))) {
                OutboundPasswordManager.storePassword(handle, new WmSecureString(p.getAsString("pass")));
            }
        } catch (PasswordManagerException e) {
            throw new ServiceException(e);
        }
        // The handle is set after the copy, so a handle given in the pipeline is overwritten.
        a.put("handle", handle);
        all.put(alias, a);
        // The file is saved only after the password store succeeds, so a store failure leaves
        // remote.cnf unchanged.
        security.cnf.save(FILE, all);
        p.put("statusCode", 0);
        p.put("message", "Remote server alias " + alias + " saved");
    }

    public static synchronized void deleteServer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap all = security.cnf.load(FILE);
        // remove returning null signals an unknown alias, and then nothing is saved.
        if (all.remove(p.getAsString("alias")) == null) {
            p.put("statusCode", -1);
            p.put("message", "No such alias");
            return;
        }
        security.cnf.save(FILE, all);
        p.put("statusCode", 0);
        p.put("message", "Remote server alias " + p.getAsString("alias") + " deleted");
    }

    /** Connects to the alias's host and port within its timeout (seconds, 10 when not set). */
    public static synchronized void testAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap a = security.cnf.load(FILE).getAsIDataMap(p.getAsString("alias"));
        if (a == null) {
            p.put("statusCode", -1);
            p.put("message", "No such alias");
            return;
        }
        String host = a.getAsString("host");
        // Only IOException is caught below, so a missing or non-numeric port throws
        // NumberFormatException out of the service.
        int port = Integer.parseInt(a.getAsString("port"));
        String t = a.getAsString("timeout");
        // The timeout is in seconds and may be fractional: "2.5" gives 2500 ms, and a missing or
        // empty value gives 10000 ms.
        int timeout = t == null || t.isEmpty() ? 10000 : (int) (Float.parseFloat(t) * 1000);
        try (Socket s = new Socket()) {
            // A computed value of zero or less, for example "0.0004" giving 0, falls back to 10000
            // ms, because Socket.connect treats 0 as no timeout and rejects negatives.
            s.connect(new InetSocketAddress(host, port), timeout <= 0 ? 10000 : timeout);
            p.put("statusCode", 0);
            p.put("message", "Remote server " + host + ":" + port + " is reachable");
        } catch (IOException e) {
            // Unresolvable hosts, refused connections and timeouts all arrive here, and
            // try-with-resources closes the socket.
            p.put("statusCode", -1);
            p.put("message", "Remote server " + host + ":" + port + " cannot be reached: " + e.getMessage());
        }
    }

    private static String password(String handle) throws ServiceException {
        try {
            // Without a handle there is no store lookup, and the result is null.
            WmSecureString s = handle == null ? null : OutboundPasswordManager.retrievePassword(handle);
            return s == null ? null : s.toString();
        } catch (PasswordManagerException e) {
            throw new ServiceException(e);
        }
    }
}
