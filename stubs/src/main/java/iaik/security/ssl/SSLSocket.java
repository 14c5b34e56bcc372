// Stand-in for the IAIK SSL socket, which no registry serves: a JSSE socket layered over a plain
// connection, set up from the IAIK-style context (see SSLContext). Its session is handed to the
// default SessionManager after each handshake.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a plain socket in a JSSE socket made by the context's jsse() factory, applying the
 * context's protocols, suites and client-certificate request. The socket calls go to the JSSE
 * socket. startHandshake passes the resulting session, seen through JsseSession, to the default
 * SessionManager.
 */
public class SSLSocket extends Socket implements SSLTransport {

    private final javax.net.ssl.SSLSocket ssl;
    private final boolean client;

    public SSLSocket(Socket socket, SSLContext context) throws IOException {
        this(socket, context, socket.getInetAddress().getHostName(), socket.getPort());
    }

    public SSLSocket(Socket socket, SSLContext context, String host, int port) throws IOException {
        this(socket, context, host, port, true);
    }

    public SSLSocket(String host, int port, SSLClientContext context) throws IOException {
        this(new Socket(host, port), context, host, port);
    }

    public SSLSocket(String host, int port, InetAddress localAddress, int localPort, SSLClientContext context) throws IOException {
        this(new Socket(host, port, localAddress, localPort), context, host, port);
    }

    /** The server side of an accepted connection. */
    SSLSocket(Socket accepted, SSLServerContext context) throws IOException {
        this(accepted, context, null, 0, false);
    }

    private SSLSocket(Socket socket, SSLContext context, String host, int port, boolean client) throws IOException {
        this.client = client;
        SSLSocketFactory f;
        try {
            f = context.jsse().getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        // The last argument makes closing the JSSE socket close the wrapped connection as well.
        ssl = (javax.net.ssl.SSLSocket) (client ? f.createSocket(socket, host, port, true) : f.createSocket(socket, null, true));
        ssl.setUseClientMode(client);
        ssl.setEnabledProtocols(context.protocols());
        String[] suites = context.suites();
        if (suites != null)
            ssl.setEnabledCipherSuites(suites);
        if (context instanceof SSLServerContext && ((SSLServerContext) context).getRequestClientCertificate())
            ssl.setWantClientAuth(true);
    }

    /** JSSE starts the handshake on the first read or write when none was started, so nothing is kept. */
    public void setAutoHandshake(boolean auto) {
    }

    public void startHandshake() throws IOException {
        ssl.startHandshake();
        // Only an explicit startHandshake reaches the SessionManager; a handshake that JSSE begins
        // on the first read or write is not cached.
        SessionManager m = SessionManager.getDefault();
        if (m != null)
            m.cacheSession(this, getSession());
    }

    /** The peer's certificate chain, or null when it sent none. */
    public X509Certificate[] getPeerCertificateChain() {
        return chain(ssl.getSession());
    }

    public Session getSession() {
        return new JsseSession(ssl.getSession());
    }

    public boolean getUseClientMode() {
        return client;
    }

    /**
     * On the server side this holds the client's source port, so two connections from the same
     * host usually get different ids.
     */
    public Object getRemotePeerId() {
        return ssl.getInetAddress() == null ? null : ssl.getInetAddress().getHostAddress() + ":" + ssl.getPort();
    }

    private static X509Certificate[] chain(SSLSession s) {
        try {
            Certificate[] c = s.getPeerCertificates();
            X509Certificate[] x = new X509Certificate[c.length];
            for (int i = 0; i < c.length; i++)
                x[i] = (X509Certificate) c[i];
            return x;
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    public InputStream getInputStream() throws IOException {
        return ssl.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return ssl.getOutputStream();
    }

    public void close() throws IOException {
        ssl.close();
    }

    public boolean isClosed() {
        return ssl.isClosed();
    }

    public boolean isConnected() {
        return ssl.isConnected();
    }

    public boolean isInputShutdown() {
        return ssl.isInputShutdown();
    }

    public boolean isOutputShutdown() {
        return ssl.isOutputShutdown();
    }

    public void setSoTimeout(int timeout) throws SocketException {
        ssl.setSoTimeout(timeout);
    }

    public int getSoTimeout() throws SocketException {
        return ssl.getSoTimeout();
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        ssl.setTcpNoDelay(on);
    }

    public void setKeepAlive(boolean on) throws SocketException {
        ssl.setKeepAlive(on);
    }

    public void setSoLinger(boolean on, int linger) throws SocketException {
        ssl.setSoLinger(on, linger);
    }

    public InetAddress getInetAddress() {
        return ssl.getInetAddress();
    }

    public InetAddress getLocalAddress() {
        return ssl.getLocalAddress();
    }

    public int getPort() {
        return ssl.getPort();
    }

    public int getLocalPort() {
        return ssl.getLocalPort();
    }

    public SocketAddress getRemoteSocketAddress() {
        return ssl.getRemoteSocketAddress();
    }

    public SocketAddress getLocalSocketAddress() {
        return ssl.getLocalSocketAddress();
    }

    public String toString() {
        return "iaik.security.ssl.SSLSocket[" + ssl + "]";
    }

    /** The JSSE session seen as an IAIK one. */
    private static class JsseSession extends Session {

        private final SSLSession s;

        JsseSession(SSLSession s) {
            this.s = s;
        }

        public SessionID getID() {
            return new SessionID(s.getId());
        }

        public long getCreationTime() {
            return s.getCreationTime();
        }

        public CipherSuite getCipherSuite() {
            return new CipherSuite(s.getCipherSuite());
        }

        public int getVersion() {
            switch (s.getProtocol()) {
                case "SSLv3": return 0x0300;
                case "TLSv1": return 0x0301;
                case "TLSv1.1": return 0x0302;
                case "TLSv1.2": return 0x0303;
                // Any other protocol name also gives 0x0304.
                default: return 0x0304;
            }
        }

        public X509Certificate[] getPeerCertificateChain() {
            return chain(s);
        }

        public boolean isValid() {
            return s.isValid();
        }

        public void invalidate() {
            s.invalidate();
        }

        public boolean equals(Object o) {
            return o instanceof JsseSession && ((JsseSession) o).s.equals(s);
        }

        public int hashCode() {
            return s.hashCode();
        }
    }
}
