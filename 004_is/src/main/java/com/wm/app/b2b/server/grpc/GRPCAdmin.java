/*
 * Keeps the gRPC channels, and each provider descriptor's enabled state and channel, in one
 * XML-encoded file, and runs a gRPC server for each enabled channel. Every read goes to the file
 * through load, and every change rewrites the whole file through save, so the channels and
 * descriptors sections are written back side by side. The listening map is shared by init, change
 * and the shutdown hook and ties each channel name to its running server. change stops a channel's
 * server before starting one with the new settings, and restarts the old one when the new one
 * cannot start. Changes are serialized on the class lock.
 */
package com.wm.app.b2b.server.grpc;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.ServerException;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;


/**
 * The server's gRPC channels and provider descriptors. A channel (name, description, port,
 * isDefault, packageName, keystoreAlias, keystoreEntry, truststoreAlias, enabled) is kept in
 * config/grpc.cnf; an enabled channel listens on its port with a gRPC server, from the server's start
 * on, over TLS when it has a keystore alias, then requiring client certificates that its truststore
 * alias trusts when it has one. A provider descriptor
 * is a namespace node of type grpc; whether it is enabled and its channel are kept in the same file.
 */
public final class GRPCAdmin {

    /**
     * Resolved by file() through the server's resources; the file holds the array channels and the
     * record descriptors.
     */
    private static final String FILE = "grpc.cnf";
    /**
     * A concurrent map because init, change and the shutdown hook reach it from different threads;
     * a name is absent when its channel is disabled or failed to start.
     */
    private static final Map<String, io.grpc.Server> listening = new ConcurrentHashMap<>();

    private GRPCAdmin() {
    }

    /** Opens the enabled channels at the server's start; they close when it stops. */
    public static void init() {
        // The hook removes each entry before stopping it, so the map ends empty; stop waits up to
        // five seconds per server.
        Server.onShutdown(() -> listening.keySet().forEach(n -> stop(listening.remove(n))));
        try {
            for (IData d : channels()) {
                IDataMap c = new IDataMap(d);
                // Each channel has its own try, so one channel whose port is taken or whose key
                // cannot be read is logged and the others still start.
                try {
                    if ("true".equals(c.getAsString("enabled")))
                        listen(c);
                } catch (ServiceException e) {
                    Server.logError(e);
                }
            }
        } catch (ServiceException e) {
            // When the file cannot be read, no channel starts and init itself does not fail.
            Server.logError(e);
        }
    }

    public static IData[] getChannelsAsData() throws ServiceException {
        // In file order; an absent file or channels array gives an empty array.
        return channels().toArray(new IData[0]);
    }

    /** The channel of that name. */
    public static IData getChannelAsData(String name) throws ServerException {
        // The ServiceException of an unknown channel or unreadable file is rethrown as
        // ServerException, keeping only its message.
        try {
            return channel(name);
        } catch (ServiceException e) {
            throw new ServerException(e.getMessage());
        }
    }

    /** The services of the enabled provider descriptors on the channel (serviceName, providerDescriptor). */
    public static IData[] getServiceRegistryAsData(String channelName) {
        List<IData> out = new ArrayList<>();
        try {
            for (IData d : getGRPCDescriptorServicesAsData()) {
                IDataMap m = new IDataMap(d);
                // enabled arrives as a Boolean from getGRPCDescriptorServicesAsData, with its
                // defaults already applied; serviceName and providerDescriptor are both the
                // descriptor's full name and methods is left empty.
                if (Boolean.TRUE.equals(m.getAsBoolean("enabled")) && channelName.equals(m.getAsString("channel")))
                    out.add(new IDataMap("serviceName", m.getAsString("node_nsName"), "providerDescriptor", m.getAsString("node_nsName"),
                        "methods", new IData[0]).getIData());
            }
        } catch (ServiceException e) {
            // no descriptors can be read: no services
        }
        return out.toArray(new IData[0]);
    }

    /** Every provider descriptor as node_nsName, node_pkg, enabled and channel. */
    public static IData[] getGRPCDescriptorServicesAsData() throws ServiceException {
        // Saved state is keyed by the descriptor's full name and may be absent for the whole file
        // or for a single descriptor.
        IDataMap state = load().getAsIDataMap("descriptors");
        List<IData> out = new ArrayList<>();
        // Walks every node of every package, keeping only the nodes of the gRPC record type.
        for (NSPackage pkg : Namespace.current().getAllPackages()) {
            for (NSNode n : Namespace.current().getNodes(pkg)) {
                if (NSRecord.GRPC_TYPE_KEY.equals(n.getNodeType())) {
                    String name = n.getNSName().getFullName();
                    // Example: descriptor "a.b:svc" in package Pkg with no saved state gives
                    // enabled true and channel "Pkg"; saved enabled "false" with channel "c1"
                    // gives enabled false and channel "c1".
                    IDataMap s = state == null || state.getAsIData(name) == null ? new IDataMap() : new IDataMap(state.getAsIData(name));
                    // Only the exact string "false" disables a descriptor; any other or missing
                    // value counts as enabled.
                    out.add(new IDataMap("node_nsName", name, "node_pkg", pkg.getName(), "enabled",
                        Boolean.valueOf(!"false".equals(s.getAsString("enabled"))), "channel", s.getAsString("channel", pkg.getName())).getIData());
                }
            }
        }
        return out.toArray(new IData[0]);
    }

    /** Every provider descriptor, as NSName. */
    public static IData[] getGRPCDescriptorList() throws ServiceException {
        List<IData> out = new ArrayList<>();
        for (IData d : getGRPCDescriptorServicesAsData())
            out.add(new IDataMap("NSName", new IDataMap(d).getAsString("node_nsName")).getIData());
        return out.toArray(new IData[0]);
    }

    /** The provider descriptor of that name, or null. */
    public static IData getGRPCDescriptor(NSName name) {
        // Linear search by full name; a file read failure is answered with null, the same as a
        // name that is not found.
        try {
            for (IData d : getGRPCDescriptorServicesAsData()) {
                if (name.getFullName().equals(new IDataMap(d).getAsString("node_nsName")))
                    return d;
            }
        } catch (ServiceException e) {
            return null;
        }
        return null;
    }

    /**
     * Shares the class lock with change, so this read-modify-write of the file does not interleave
     * with a channel update.
     */
    public static synchronized void enableProvider(NSName name, boolean enable) throws ServiceException {
        // Only descriptors present in the namespace can get state.
        if (getGRPCDescriptor(name) == null)
            throw new ServiceException("No gRPC provider descriptor " + name);
        IDataMap all = load();
        IDataMap state = all.getAsIDataMap("descriptors") == null ? new IDataMap() : all.getAsIDataMap("descriptors");
        // Other saved fields, such as channel, are kept; only enabled is replaced, with "true" or
        // "false".
        IDataMap s = state.getAsIData(name.getFullName()) == null ? new IDataMap() : new IDataMap(state.getAsIData(name.getFullName()));
        s.put("enabled", String.valueOf(enable));
        state.put(name.getFullName(), s.getIData());
        // The descriptors record goes back into the freshly loaded file, so the channels section
        // is written unchanged.
        all.put("descriptors", state.getIData());
        save(all);
    }

    /** Enables (listening on its port) or disables the channel. */
    public static void updateChannel(String name, boolean enable) throws ServiceException {
        change(name, "enabled", String.valueOf(enable));
    }

    public static void updateChannel(String name, int port) throws ServiceException {
        change(name, "port", String.valueOf(port));
    }

    public static void updateChannel(String name, String keyStore, String keyAlias) throws ServiceException {
        // A null or empty keystoreAlias makes listen serve plain text.
        change(name, "keystoreAlias", keyStore, "keystoreEntry", keyAlias);
    }

    public static void updateChannel(String name, String trustStore) throws ServiceException {
        // Client certificates are required only when the channel also has a keystore alias.
        change(name, "truststoreAlias", trustStore);
    }

    public static void updateChannel(String name, int port, String keyStore, String keyAlias, String trustStore) throws ServiceException {
        // All four transport settings in one change, so the server restarts once.
        change(name, "port", String.valueOf(port), "keystoreAlias", keyStore, "keystoreEntry", keyAlias, "truststoreAlias", trustStore);
    }

    /**
     * keysAndValues holds pairs: [0] is a key, [1] its value, and so on; each caller passes an
     * even count.
     */
    private static synchronized void change(String name, String... keysAndValues) throws ServiceException {
        List<IData> all = channels();
        // channel returns a clone, so edits to c leave the list untouched until replaceAll.
        IDataMap c = new IDataMap(channel(name));
        for (int i = 0; i < keysAndValues.length; i += 2)
            c.put(keysAndValues[i], keysAndValues[i + 1]);
        // A second clone keeps the settings from before the change, for restarting the old server.
        IDataMap old = new IDataMap(channel(name));
        // Stopped first so the new server can bind the port the old one held; with no entry, stop
        // does nothing.
        stop(listening.remove(name));
        try {
            if ("true".equals(c.getAsString("enabled")))
                listen(c);
        } catch (ServiceException e) {
            // When the new settings cannot listen, the old server comes back if it was enabled,
            // and the error is rethrown before saving, so file and running state stay as they
            // were.
            if ("true".equals(old.getAsString("enabled")))
                listen(old);
            throw e;
        }
        all.replaceAll(d -> name.equals(new IDataMap(d).getAsString("name")) ? c.getIData() : d);
        // Reloaded so the descriptors section is written back as it currently is.
        IDataMap file = load();
        file.put("channels", all.toArray(new IData[0]));
        save(file);
    }

    private static void stop(io.grpc.Server server) {
        if (server == null)
            return;
        try {
            // shutdownNow cancels calls in progress; the wait is bounded, so the server may still
            // be terminating afterwards.
            server.shutdownNow().awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller's thread.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Serves the channel on its port: over TLS with the key keystoreEntry of keystoreAlias when set,
     * then requiring client certificates trusted by truststoreAlias when that is set.
     */
    private static void listen(IDataMap c) throws ServiceException {
        // A missing port gives 0, which lets the system pick a free port.
        int port = Integer.parseInt(c.getAsString("port", "0"));
        try {
            String ks = c.getAsNonEmptyString("keystoreAlias");
            String ts = c.getAsNonEmptyString("truststoreAlias");
            // Without a keystore alias the truststore alias is ignored; with one, clientAuth is
            // REQUIRE only when a truststore alias is set.
            io.grpc.ServerCredentials creds = ks == null ? io.grpc.InsecureServerCredentials.create()
                : io.grpc.TlsServerCredentials.newBuilder().keyManager(keyManagers(ks, c.getAsNonEmptyString("keystoreEntry")))
                    .trustManager(trustManagers(ts)).clientAuth(ts == null ? io.grpc.TlsServerCredentials.ClientAuth.NONE
                        : io.grpc.TlsServerCredentials.ClientAuth.REQUIRE).build();
            // start() binds the port; a port in use throws IOException, which becomes a
            // ServiceException naming the channel and port.
            listening.put(c.getAsString("name"), io.grpc.Grpc.newServerBuilderForPort(port, creds).build().start());
        } catch (IOException | GeneralSecurityException | ServerException e) {
            throw new ServiceException("The gRPC channel " + c.getAsString("name") + " cannot listen on port " + port + ": " + e.getMessage());
        }
    }

    private static KeyManager[] keyManagers(String keyStore, String keyAlias) throws GeneralSecurityException, ServerException, IOException {
        KeyStore.PrivateKeyEntry key = ISKeyStoreAccessorUtil.getPrivateKeyEntry(keyStore, keyAlias);
        // The fixed password only locks the entry inside the in-memory store; setKeyEntry and
        // kmf.init must use the same one.
        char[] pass = "key".toCharArray();
        // An in-memory PKCS12 store holding just this entry, so the key manager offers only this
        // key; load(null, null) makes it empty before use.
        KeyStore one = KeyStore.getInstance("PKCS12");
        one.load(null, null);
        one.setKeyEntry("key", key.getPrivateKey(), pass, key.getCertificateChain());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(one, pass);
        return kmf.getKeyManagers();
    }

    /** The certificates of the truststore alias (the default ones of the JDK when none is named). */
    private static TrustManager[] trustManagers(String trustStore) throws GeneralSecurityException, ServerException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null store makes the factory use the JDK's default trusted certificates.
        tmf.init(trustStore == null ? null : ISKeyStoreManager.getInstance().load("trust", trustStore));
        return tmf.getTrustManagers();
    }

    private static IData channel(String name) throws ServiceException {
        for (IData d : channels()) {
            // A null name matches no channel; the clone keeps callers from changing the IData held
            // in the list.
            if (name != null && name.equals(new IDataMap(d).getAsString("name")))
                return IDataUtil.clone(d);
        }
        // Unknown names fail here, before change stops or saves anything.
        throw new ServiceException("No gRPC channel " + name);
    }

    private static List<IData> channels() throws ServiceException {
        IData[] a = load().getAsIDataArray("channels");
        // Copied into an ArrayList so change can replace entries; an absent file or array gives an
        // empty list.
        return new ArrayList<>(Arrays.asList(a == null ? new IData[0] : a));
    }

    private static File file() {
        return Server.getResources().getConfigFile(FILE);
    }

    private static IDataMap load() throws ServiceException {
        try {
            // A missing file reads as an empty record, so the first save creates it.
            return new IDataMap(file().isFile() ? new IDataXMLCoder().readFromFile(file()) : com.wm.data.IDataFactory.create());
        } catch (IOException e) {
            throw new ServiceException("Cannot read " + file() + ": " + e.getMessage());
        }
    }

    private static void save(IDataMap all) throws ServiceException {
        try {
            // Overwrites the whole file; callers load it first and change only their own section.
            new IDataXMLCoder().writeToFile(file(), all.getIData());
        } catch (IOException e) {
            throw new ServiceException("Cannot write " + file() + ": " + e.getMessage());
        }
    }
}
