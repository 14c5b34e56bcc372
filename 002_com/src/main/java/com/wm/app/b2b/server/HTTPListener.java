package com.wm.app.b2b.server;

import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A plain HTTP port: accepts connections and runs one {@link HTTPDispatch} per connection on the
 * server's thread pool (watt.server.threadPool threads, default 75). Idle keep-alive connections
 * are closed after watt.server.keepAliveTimeout milliseconds (default 20000).
 */
public class HTTPListener implements HTTPServerListenerIf, Runnable {

    private final int port;
    private final String bindAddress;
    private final String pkg;
    private volatile ServerSocket serverSocket;
    private ExecutorService pool;
    private Thread acceptor;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private boolean primary;
    private String alias;
    private String clientAuth;

    public HTTPListener(int port, String bindAddress, String pkg) {
        this.port = port;
        this.bindAddress = bindAddress;
        this.pkg = pkg;
    }

    public String getKey() {
        return "HTTPListener@" + getPort();
    }

    public String getAlias() {
        return alias != null ? alias : primary ? "DefaultPrimary" : "HTTP" + getPort();
    }

    /** The name users gave the port. */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The client authentication of the port (its setting clientAuth), handed to each request. */
    public void setClientAuth(String clientAuth) {
        this.clientAuth = clientAuth;
    }

    /** The port listened on; once listening on port 0, the port the system chose. */
    public int getPort() {
        ServerSocket ss = serverSocket;
        return ss != null ? ss.getLocalPort() : port;
    }

    public String getProtocol() {
        return "HTTP";
    }

    public String getPackage() {
        return pkg;
    }

    public boolean isEnabled() {
        return serverSocket != null;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /** By the IP access settings of this port, else the global ones (PortManager). */
    public boolean isAccessAllowed(InetAddress addr) {
        return PortManager.isAccessAllowed(getKey(), addr);
    }

    public boolean isReverseInvokeListener() {
        return false;
    }

    public void handleConnectionClose(Dispatch dispatch) {
        // the socket was closed by the dispatcher; nothing is kept for it
    }

    public synchronized void startListening() throws IOException {
        if (serverSocket != null)
            return;
        ServerSocket ss = createServerSocket();
        try {
            ss.setReuseAddress(true);
            ss.bind(bindAddress == null || bindAddress.isEmpty() ? new InetSocketAddress(port) : new InetSocketAddress(bindAddress, port));
        } catch (IOException | RuntimeException e) {
            ss.close();
            throw e;
        }
        serverSocket = ss;
        pool = Executors.newFixedThreadPool(Config.getIntProperty(75, "watt.server.threadPool"));
        acceptor = new Thread(this, "HTTP Listener " + getPort());
        acceptor.start();
        JournalLogger.logInfo(1, 33, "Listening on " + getProtocol() + " port " + getPort());
    }

    /** An unbound server socket; HTTPS ports make an SSL one. */
    protected ServerSocket createServerSocket() throws IOException {
        return new ServerSocket();
    }

    public void run() {
        ServerSocket ss = serverSocket;
        int timeout = Config.getIntProperty(20000, "watt.server.keepAliveTimeout");
        Values context = new Values();
        context.put("ssl", Boolean.valueOf("HTTPS".equals(getProtocol())));
        context.put("clientAuth", clientAuth);
        while (ss != null && !ss.isClosed()) {
            try {
                Socket s = ss.accept();
                if (!isAccessAllowed(s.getInetAddress())) {
                    s.close();
                    continue;
                }
                s.setSoTimeout(timeout);
                open.add(s);
                pool.execute(() -> serve(s, context));
            } catch (SocketException e) {
                if (ss.isClosed() || serverSocket != ss)
                    break;
                Server.logError(e);
            } catch (IOException e) {
                Server.logError(e);
            }
        }
    }

    private void serve(Socket s, Values context) {
        try {
            new HTTPDispatch(s, getKey(), context).run();
        } catch (IOException e) {
            Server.logError(e);
        } finally {
            open.remove(s);
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
            InvokeState.setCurrentState(null);
        }
    }

    /** Closes the port and the open connections and waits a little for requests in progress. */
    public synchronized void stopListening() {
        ServerSocket ss = serverSocket;
        if (ss == null)
            return;
        serverSocket = null;
        try {
            ss.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Socket s : open) {
            try {
                s.shutdownInput();
            } catch (IOException e) {
                // the dispatcher ends on its own
            }
        }
        pool.shutdown();
        try {
            if (!pool.awaitTermination(10, TimeUnit.SECONDS)) {
                pool.shutdownNow();
                for (Socket s : open) {
                    open.remove(s);
                    try {
                        s.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
            acceptor.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JournalLogger.logInfo(2, 33, "Stopped listening on HTTP port " + ss.getLocalPort());
    }
}
