/*
 * Services that list, read, add, change, remove, export and import named global variables, either
 * the server's own or one package's, chosen by packageName. Each service reads the whole list from
 * its file with read(), finds or changes entries, and writes the whole list back with write().
 * Every public method is static synchronized, so within this class these read-modify-write steps
 * do not interleave. Secure values set through add or edit go through store() on the way in and
 * secret() on the way out, so the file holds only their handle.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.passman.PasswordManagerException;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.security.WmSecureString;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's built-in services of the folder wm.server.globalvariables: the global variables (key,
 * value, isSecure), the server's in config/globalVariables.cnf and a package's (packageName given)
 * in the package's config/globalVariables.cnf, each file holding the array globalVariables. A
 * secure variable's value is kept in the outbound password store; the file holds its handle.
 */
public final class globalvariables {

    /**
     * FILE names the server's file and each package's file, and is also the fileName given on
     * export. LIST is the key of the array inside it.
     */
    private static final String FILE = "globalVariables.cnf";
    private static final String LIST = "globalVariables";

    private globalvariables() {
    }

    /** The variables of the package named by packageName, or without it those of the server and of every package. */
    public static synchronized void listGlobalVariables(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        // A blank packageName counts as absent, which means the server's variables.
        String pkg = p.getAsNonEmptyString("packageName");
        List<IData> all = new ArrayList<>(read(pkg));
        if (pkg == null) {
            // Package entries are tagged with packageName so callers can tell them from the
            // server's, which carry none. A package whose directory is missing makes read throw,
            // which fails the whole listing.
            for (com.wm.app.b2b.server.Package pk : PackageManager.getAllPackages()) {
                String name = pk.getName();
                for (IData v : read(name)) {
                    new IDataMap(v).put("packageName", name);
                    all.add(v);
                }
            }
        }
        p.put(LIST, all.toArray(new IData[0]));
    }

    /** The value and isSecure of the variable named by key; fails when there is none. */
    public static synchronized void getGlobalVariableValue(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap v = find(read(p.getAsNonEmptyString("packageName")), p.getAsString("key"));
        boolean secure = Boolean.TRUE.equals(v.getAsBoolean("isSecure"));
        // Secure values are looked up through the handle kept as value, and plain values are
        // returned as stored.
        p.put("value", secure ? secret(v.getAsString("value")) : v.get("value"));
        p.put("isSecure", secure);
    }

    public static synchronized void addGlobalVariable(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String pkg = p.getAsNonEmptyString("packageName");
        String key = p.getAsNonEmptyString("key");
        // The list is read before the key is checked, so an unknown package fails first.
        List<IData> vars = read(pkg);
        // Keys allow letters, digits, _, . and -: db.url passes and db url fails. Duplicates are
        // compared case-sensitively.
        if (key == null || !key.matches("[A-Za-z0-9_.\\-]+")) {
            throw new ServiceException("Invalid global variable name: " + key);
        }
        for (IData v : vars) {
            if (key.equals(new IDataMap(v).getAsString("key"))) {
                throw new ServiceException("Global variable " + key + " already exists");
            }
        }
        boolean secure = Boolean.TRUE.equals(p.getAsBoolean("isSecure"));
        // A missing value is stored as an empty string.
        String value = p.getAsString("value") == null ? "" : p.getAsString("value");
        vars.add(new IDataMap("key", key, "value", secure ? store(pkg, key, value) : value, "isSecure", secure).getIData());
        write(pkg, vars);
        p.put("Success", "Global variable " + key + " added");
    }

    /** Changes the value (and isSecure, when given) of the variable named by key. */
    public static synchronized void editGlobalVariable(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String pkg = p.getAsNonEmptyString("packageName");
        List<IData> vars = read(pkg);
        IDataMap v = find(vars, p.getAsString("key"));
        // isSecure changes only when it is given. The value is then stored by the variable's
        // resulting isSecure, so turning it on moves the new value into the password store.
        if (p.containsKey("isSecure")) {
            v.put("isSecure", Boolean.TRUE.equals(p.getAsBoolean("isSecure")));
        }
        // The value is taken as given even when absent, and for a secure variable store() turns
        // null into an empty password.
        String value = p.getAsString("value");
        v.put("value", Boolean.TRUE.equals(v.getAsBoolean("isSecure")) ? store(pkg, p.getAsString("key"), value) : value);
        write(pkg, vars);
        p.put("Success", "Global variable " + p.getAsString("key") + " changed");
    }

    public static synchronized void removeGlobalVariable(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String pkg = p.getAsNonEmptyString("packageName");
        List<IData> vars = read(pkg);
        IDataMap v = find(vars, p.getAsString("key"));
        vars.remove(v.getIData());
        // The file is written before the password is removed, so if the removal fails the variable
        // is already gone from the file while its secret is still stored.
        write(pkg, vars);
        if (Boolean.TRUE.equals(v.getAsBoolean("isSecure"))) {
            try {
                OutboundPasswordManager.removePassword(v.getAsString("value"));
            } catch (PasswordManagerException e) {
                throw new ServiceException(e);
            }
        }
    }

    /** The variables of the server or of the package as the file's bytes (bytes, fileName). */
    public static synchronized void exportGlobalVariables(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String pkg = p.getAsNonEmptyString("packageName");
        try {
            // Secure entries are exported as their handles, not their values.
            p.put("bytes", new IDataXMLCoder().encodeToBytes(new IDataMap(LIST, read(pkg).toArray(new IData[0])).getIData()));
        } catch (IOException e) {
            throw new ServiceException(e);
        }
        p.put("fileName", FILE);
    }

    /** Replaces the variables of the server or of the package with those of the file given as contentStream. */
    public static synchronized void importGlobalVariables(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String pkg = p.getAsNonEmptyString("packageName");
        try {
            // Any read or decode failure, including a contentStream that is not an InputStream, is
            // reported as FAILURE instead of being thrown.
            IData[] vars = new IDataMap(new IDataXMLCoder().decode((InputStream) p.get("contentStream"))).getAsIDataArray(LIST);
            if (vars == null) {
                p.put("status", "FAILURE");
                p.put("message", "The file holds no " + LIST);
                return;
            }
            // The decoded entries replace the whole list without the key and duplicate checks of
            // add; 3 entries give the message "3 global variables imported".
            write(pkg, new ArrayList<>(List.of(vars)));
            p.put("status", "SUCCESS");
            p.put("message", vars.length + " global variables imported");
        } catch (IOException | RuntimeException e) {
            p.put("status", "FAILURE");
            p.put("message", "The file cannot be read: " + e.getMessage());
        }
    }

    /** Keeps a secure value in the outbound password store; the handle stands in the file for it. */
    private static String store(String pkg, String key, String value) throws ServiceException {
        // For example, package Orders with key db.pass gives wm.is.globalvariable.Orders.db.pass,
        // and a server variable db.pass gives wm.is.globalvariable.db.pass.
        String handle = "wm.is.globalvariable." + (pkg == null ? "" : pkg + ".") + key;
        try {
            OutboundPasswordManager.storePassword(handle, new WmSecureString(value == null ? "" : value));
        } catch (PasswordManagerException e) {
            throw new ServiceException(e);
        }
        return handle;
    }

    private static String secret(String handle) throws ServiceException {
        try {
            WmSecureString s = OutboundPasswordManager.retrievePassword(handle);
            // This gives null when the store returns nothing for the handle.
            return s == null ? null : s.toString();
        } catch (PasswordManagerException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * The first entry whose key matches exactly is returned. A miss is thrown, so callers need no
     * null check.
     */
    private static IDataMap find(List<IData> vars, String key) throws ServiceException {
        for (IData v : vars) {
            if (new IDataMap(v).getAsString("key").equals(key)) {
                return new IDataMap(v);
            }
        }
        throw new ServiceException("Global variable " + key + " does not exist");
    }

    private static File file(String pkg) throws ServiceException {
        if (pkg == null) {
            return Server.getResources().getConfigFile(FILE);
        }
        // A package must already have a directory, and its file sits in that directory's config
        // folder, which write creates when absent.
        File dir = Server.getResources().getPackageDir(pkg);
        if (!dir.isDirectory()) {
            throw new ServiceException("Package " + pkg + " does not exist");
        }
        return new File(new File(dir, "config"), FILE);
    }

    private static List<IData> read(String pkg) throws ServiceException {
        File f = file(pkg);
        List<IData> vars = new ArrayList<>();
        // A missing file, or one without the array, gives an empty list. It is a new ArrayList, so
        // callers can add and remove entries.
        if (f.isFile()) {
            try {
                IData[] a = new IDataMap(new IDataXMLCoder().readFromFile(f)).getAsIDataArray(LIST);
                if (a != null) {
                    vars.addAll(List.of(a));
                }
            } catch (IOException e) {
                throw new ServiceException(e);
            }
        }
        return vars;
    }

    private static void write(String pkg, List<IData> vars) throws ServiceException {
        File f = file(pkg);
        // The config folder is created for a package that has none yet, then the file is
        // overwritten with the full list.
        f.getParentFile().mkdirs();
        try {
            new IDataXMLCoder().writeToFile(f, new IDataMap(LIST, vars.toArray(new IData[0])).getIData());
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
