/*
 * Creates client and server sockets for TLS from the JVM's default SSL socket factories, reading
 * nothing from the context except a connect timeout. Each client socket passes through prepare,
 * which starts the handshake at once unless setAutoHandshake(false) was called, and closes the
 * socket when the handshake fails; server sockets are returned without it. The static helpers
 * build trust managers from the JVM's default trust store, wrapped as JSSETrustManager, and pick
 * the protocols to enable from the context, a client or server setting, or the JVM's defaults.
 */
package com.wm.ext.jsse;

import com.wm.net.socket.ISocketFactory;
import com.wm.util.Config;
import com.wm.util.ServerException;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * ISocketFactory for secure protocols, backed by the JVM's JSSE provider and its default key and
 * trust stores.
 */
public class JSSESecureSocketFactory implements ISocketFactory
{
    /**
     * Fetched once per instance; both default factories take their keys and trust from the JVM's
     * default SSLContext.
     */
    private final SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    private final SSLServerSocketFactory serverSocketFactory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
    /**
     * When false, the caller starts the handshake, or JSSE starts it on the socket's first read or
     * write.
     */
    private boolean autoHandshake = true;

    public JSSESecureSocketFactory(Values context)
    {
        // the JVM's default key and trust stores are used whatever the context
    }

    /**
     * Return the trust managers of the JVM's default trust store.
     * @param allowExpiredChains "true" to accept certificate chains that have expired
     */
    public static TrustManager[] getJVMTrustManagers(String allowExpiredChains) throws IOException
    {
        try
        {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the JVM's default trust store.
            tmf.init((KeyStore) null);
            List<TrustManager> managers = new ArrayList<>();
            for (TrustManager tm : tmf.getTrustManagers())
            {
                // Only X509 managers are kept and the others are dropped, so the returned array
                // may be empty.
                if (tm instanceof X509TrustManager)
                {
                    JSSETrustManager jtm = new JSSETrustManager((X509TrustManager) tm);
                    // parseBoolean gives true only for "true" in any letter case; null or any
                    // other text gives false.
                    jtm._allowExpiredChains = Boolean.parseBoolean(allowExpiredChains);
                    managers.add(jtm);
                }
            }
            return managers.toArray(new TrustManager[0]);
        }
        catch (GeneralSecurityException e)
        {
            // Algorithm and key store failures come out as IOException with the cause kept.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Return the protocols to enable: the "enabledProtocols" of the context, else the setting
     * watt.net.jsse.server.enabledProtocols or watt.net.jsse.client.enabledProtocols (comma
     * separated), else the JVM's defaults.
     */
    public static String[] getEnabledProtocols(boolean server, Values context) throws NoSuchAlgorithmException
    {
        String list = context == null ? null : context.getString("enabledProtocols");
        if (list == null)
        {
            list = Config.getProperty(server ? "watt.net.jsse.server.enabledProtocols" : "watt.net.jsse.client.enabledProtocols");
        }
        // A blank value, from the context as well, skips the setting and gives the JVM's defaults.
        if (list == null || list.trim().isEmpty())
        {
            return SSLContext.getDefault().getDefaultSSLParameters().getProtocols();
        }
        // Splits at commas and the spaces around them: " TLSv1.2 , TLSv1.3 " gives TLSv1.2 and
        // TLSv1.3.
        return list.trim().split("\\s*,\\s*");
    }

    private Socket prepare(Socket socket) throws IOException
    {
        if (autoHandshake)
        {
            try
            {
                ((SSLSocket) socket).startHandshake();
            }
            catch (IOException e)
            {
                // Closing the socket means a failed handshake leaves no open connection; a failure
                // to close is attached to the handshake error, which is then rethrown.
                try
                {
                    socket.close();
                }
                catch (IOException ce)
                {
                    e.addSuppressed(ce);
                }
                throw e;
            }
        }
        return socket;
    }

    public Socket createSocket(InetAddress _localaddr, int _localport, InetAddress _remoteaddr, int _remoteport, Values _context) throws IOException
    {
        // The JSSE factory takes the remote end first, then the local bind address and port.
        return prepare(socketFactory.createSocket(_remoteaddr, _remoteport, _localaddr, _localport));
    }

    public Socket createSocket(String _host, int _port, Values _context) throws IOException
    {
        // Only connectTimeout is read from the context; zero, a negative value or no entry gives
        // the plain connect, which sets no timeout.
        int connectTimeout = _context == null ? 0 : _context.getInt("connectTimeout", 0);
        return connectTimeout > 0 ? createSocket(_host, _port, connectTimeout) : createSocket(_host, _port);
    }

    public Socket createSocket(String _host, int _port) throws IOException
    {
        return prepare(socketFactory.createSocket(_host, _port));
    }

    public Socket createSocket(String _host, int _port, int connectTimeout) throws IOException
    {
        // An unconnected socket lets connect apply the timeout in milliseconds before prepare runs
        // the handshake.
        Socket sock = socketFactory.createSocket();
        sock.connect(new InetSocketAddress(_host, _port), connectTimeout);
        return prepare(sock);
    }

    public Socket createSocket(InetAddress _hostAddress, int _port, Values _context) throws IOException
    {
        return prepare(socketFactory.createSocket(_hostAddress, _port));
    }

    public ServerSocket createServerSocket(int _port, int _backlog, InetAddress _ifAddress, Values _context) throws IOException
    {
        // Server sockets skip prepare; each accepted socket handshakes on its first read or write.
        return serverSocketFactory.createServerSocket(_port, _backlog, _ifAddress);
    }

    public ServerSocket createServerSocket(int _port, int _backlog, Values _context) throws IOException
    {
        return serverSocketFactory.createServerSocket(_port, _backlog);
    }

    public String getProtocol()
    {
        return "https";
    }

    public Values getProperties(Values in)
    {
        return in;
    }

    public void setAutoHandshake(boolean flag)
    {
        autoHandshake = flag;
    }

    public void cleanup() throws ServerException
    {
        // the JVM's factories hold nothing to release
    }
}
