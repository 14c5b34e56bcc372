/*
 * Adapts the iaik.security.ssl library to the server's socket provider and socket factory
 * interfaces. Client sockets can be layered on an existing socket, connected directly with or
 * without a connect timeout, run through an HTTP CONNECT tunnel, or run through a SOCKS proxy.
 * Each of them shares this instance's lazily built client context, whose trust decider is replaced
 * on every call. Server sockets get their own context, built from a keystore alias, a key alias
 * and a truststore alias. initProperties must set those fields before setupServer runs, and
 * setupServer must run before setupClientCert, which configures gServerContext. Static state holds
 * the protocol bounds and cipher lists computed once from config, plus the FIPS and
 * unlimited-policy flags that shape the default cipher lists.
 */
package com.wm.ext.iaik;

import com.entrust.toolkit.security.fips.SecurityEngine;
import com.entrust.toolkit.security.provider.Initializer;
import com.entrust.toolkit.x509.directory.EntrustHostnameVerifier;
import com.zallador.net.IPAddressUtil;
import com.wm.cert.CertManager;
import com.wm.cert.X509CertIf;
import com.wm.ext.jsse.JSSEUtils;
import com.wm.net.HttpHeader;
import com.wm.net.HttpInputStream;
import com.wm.net.HttpOutputStream;
import com.wm.net.ISProxy;
import com.wm.net.JSocksUtil;
import com.wm.net.SocketProviderIf;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle_en;
import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.TCPSocketFactory;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.security.ClientSecurityCredentials;
import com.wm.security.TrustDeciderManager;
import com.wm.security.TrustManager;
import com.wm.security.WmSecurityProvider;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.security.cert.wmChainVerifier;
import com.wm.security.wmTrustDecider;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.SecurityUtil;
import com.wm.util.ServerException;
import com.wm.util.Values;
import com.wm.util.Strings;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;
import iaik.utils.Util;
import iaik.x509.V3Extension;
import iaik.x509.extensions.ExtendedKeyUsage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;

public class IaikSecureSocket implements SocketProviderIf, ISocketFactory, ISTruststoreListenerIf
{
	/**
	 * Created as the last step of the static initializer, outside its try block, so it exists even
	 * when earlier steps fail; verifyHostName uses it and getIaikHostnameVerifier returns it.
	 */
	private static EntrustHostnameVerifier hostnameVerifier;
	static final String CLIENT_TIMEOUT_PROPERTY = "watt.net.ssl.server.clientHandshakeTimeout";
    /**
     * Milliseconds applied as the socket read timeout while startHandshake runs; the static
     * initializer replaces it from the system property and falls back to 20000 when the value
     * doesn't parse.
     */
    static int clientTimeout = 20000; /* 20 seconds */
    
    public static void setEntrustProperties()
	{
		Config.setProperty("com.entrust.toolkit.chainVerifierV1", "true");
	}
    
    /**
     * Message codes passed to JournalLogger; in the calls below they appear together with
     * SSL_RESTRICTED.
     */
    static final int SSL_SETUP_ERROR = 4;
    static final int SSL_RESTRICTED    = 6;
    static final int SSL_CIPHER_INFO = 7;
    static final int LOAD_CERT_FROM = 8;
    static final int LOAD_NOCERT_FROM = 9;
    static final int PORT_REQ_CERT = 10;
    static final int START_SSL_HANDSHAKE = 11;
    static final int FINISHED_SSL_HANDSHAKE = 12;
    static final int NULL_PEER_CERT_CHAIN = 13;
    static final int PEER_CERT_NOT_MAPPED = 14;
    static final int PEER_CERT_CHAIN_NOT_TRUSTED = 15;
    static final int SSL_HANDSHAKE_FAILED = 16;
    static final int SSL_NOT_STRONG_CIPHER = 19;
    static final int SSL_CIPHER_NOT_FOUND=20;
    static final int ASYMMETRIC_EXPORT_GRADE = 512; 
    
    /**
     * Set either by the Values constructor or by the first createServerSocket or
     * createSocket(host, port, context) call; once set, contexts passed to later calls no longer
     * re-run initProperties.
     */
    protected Values _context;
    protected boolean _usingServerDefaults = false;
    /**
     * initProperties only ever sets these two flags to true, from clientAuth
     * "request"/"requestKrb" (request only) or "require" (both), so a later call cannot clear
     * them.
     */
    protected boolean _requestCerts = false;
    protected boolean _requireCerts = false;
    /**
     * Alias names handed to ISKeyStoreAccessorUtil and the trust decider; setupServer and
     * setupClientCert may fill in config defaults temporarily and then null them again in their
     * finally blocks.
     */
    protected String _alias, _keyStore, _trustStore;
    /**
     * Built by setupClientCert; checkClientCert uses it, and trustStoreRefreshed empties and
     * refills it.
     */
    protected wmChainVerifier _verifier;

    /**
     * Property names read by getProtocolVersion; the client pair is evaluated once in the static
     * initializer, the server pair on each server setup.
     */
    static final String MIN_VERSION_PROP = "watt.net.ssl.client.handshake.minVersion";
    static final String MAX_VERSION_PROP = "watt.net.ssl.client.handshake.maxVersion";
    
    public static final String SERVER_MIN_VERSION_PROP = "watt.net.ssl.server.handshake.minVersion";
    public static final String SERVER_MAX_VERSION_PROP = "watt.net.ssl.server.handshake.maxVersion";
    
    /**
     * Only the exact value "true" turns these on; cipher lists then keep only suites whose
     * getKeyLength() is at least 16.
     */
    static final String CLIENT_STRONG_CIPHERS_PROP = "watt.net.ssl.client.strongcipheronly";
    static final String SERVER_STRONG_CIPHERS_PROP = "watt.net.ssl.server.strongcipheronly";
    
    /**
     * A value other than "default" is parsed by com.wm.security.Util.parseCiphersProperty; a
     * FileNotFoundException during parsing is reported with both the value and the property name.
     */
    static final String CLIENT_CIPHERS_PROP = "watt.net.ssl.client.cipherSuiteList";
    static final String SERVER_CIPHERS_PROP = "watt.net.ssl.server.cipherSuiteList";
    /**
     * Last value already parsed, so an unchanged value isn't parsed twice; starting at "default"
     * means the default value never triggers parsing.
     */
    static String prevClientCiphersProp = "default";
    static String prevServerCiphersProp = "default";
    
    
    /**
     * Default lists are computed on first use and cached for the life of the class; flags that
     * change after that first call no longer affect them.
     */
    static CipherSuiteList defaultClientCiphers = null;
    static CipherSuiteList defaultServerCiphers = null;
    static CipherSuiteList customClientCiphers = null;
    static CipherSuiteList customServerCiphers = null;
    /**
     * The client flag is decided once in the static initializer; the server flag is re-decided on
     * every setupCipherSuiteList call.
     */
    static boolean useCustomClientCiphers = false;
    static boolean useCustomServerCiphers = false;
    /**
     * Both feed CipherSuiteHelper when the default lists are first built, so initFIPSMode has to
     * run before the first getDefault*Ciphers call for its result to count.
     */
    static boolean isUnlimitedPolicyFound = false;
    static boolean runningInFipsMode = false;

    /**
     * Enables only auto handshake; no SSL context exists until setup() or getClientContext() runs.
     */
    public IaikSecureSocket() {
    	gAutoHandshake = true;
    }
    /**
     * Reads the aliases and clientAuth from the context and builds the client context at once, so
     * sockets from this instance can use those aliases.
     */
    public IaikSecureSocket(Values context) {
    	this();
    	_context = context;
    	initProperties(_context);
    	setup();
     }
    
     /**
      * Every client path goes through here, so the context is built on first use when the
      * no-argument constructor was used.
      */
     private SSLClientContext getClientContext() {
    	if (gClientContext == null) {
    		setup();
    	}   
    	 return gClientContext;
    }
     
	/**
	 * called once to create secure socket providers
     */
	public void setup() {
        // Each call replaces the whole client context, which discards any trust decider installed
        // on the previous one; the custom list wins over the default when the static initializer
        // accepted a cipher property.
        gClientContext = new SSLClientContext(newRandomGenerator());
        
        if(useCustomClientCiphers)
        {
        	gClientContext.setEnabledCipherSuiteList(customClientCiphers);
        }
        else
        {
	        gClientContext.setEnabledCipherSuiteList(getDefaultClientCiphers());
        }
        // Bounds come from the static initializer, which has already raised MaxVersion to
        // MinVersion when the configured minimum was higher.
        gClientContext.setAllowedProtocolVersions(MinVersion, MaxVersion);
       
       //set PrintStream for debug output
        if (sslDebug)
            gClientContext.setDebugStream(System.out);
	}
	
	/**
	 * Client lower bound from MIN_VERSION_PROP (default 769); MaxVersion comes from
	 * MAX_VERSION_PROP (default 771).
	 */
	static int MinVersion;
	    
	static int MaxVersion;
	
	/**
	 * Synchronized so concurrent callers can't interleave the compare, the parse and the update of
	 * the three static fields; the custom list is installed even when none of the names resolved
	 * and it is empty.
	 */
	private static synchronized void processClientCiphersProp(String propName, String clientCiphersProp) throws ServerException
	{
		if(prevClientCiphersProp.equals(clientCiphersProp))
			return;
		// Config.getProperty takes the default first and the property name second here, so an
		// unset property reads as "false".
		boolean strongCiphersOnly = Config.getProperty("false",CLIENT_STRONG_CIPHERS_PROP).equals("true");
		customClientCiphers =  new CipherSuiteList(getCipherSuiteList(propName, clientCiphersProp, strongCiphersOnly));
		prevClientCiphersProp = clientCiphersProp;
		useCustomClientCiphers = true;
	}
	
	private static synchronized void processServerCiphersProp(String propName, String serverCiphersProp) throws ServerException
	{
		if(prevServerCiphersProp.equals(serverCiphersProp))
			return;
		boolean strongCiphersOnly = Config.getProperty("false",SERVER_STRONG_CIPHERS_PROP).equals("true");
		customServerCiphers = new CipherSuiteList(getCipherSuiteList(propName, serverCiphersProp, strongCiphersOnly));
		prevServerCiphersProp = serverCiphersProp;
		useCustomServerCiphers = true;
	}
	
	/**
	 * Resolves each parsed token as the name of a public static field of CipherSuite by reflection
	 * and keeps the resolved suites in the parsed order. Unknown names are logged as
	 * SSL_CIPHER_NOT_FOUND and weak suites, in strong-only mode, as SSL_NOT_STRONG_CIPHER; both
	 * are skipped instead of failing the whole list.
	 */
	private static CipherSuiteList getCipherSuiteList(String propName, String propertyValue, boolean strongCiphersOnly) throws ServerException 
	{
		CipherSuiteList selectedCiphers = new CipherSuiteList();
		ArrayList<String> ciphers = new ArrayList<String>();
		try {
			// An I/O failure other than a missing file becomes a ServerException that carries only
			// the message.
			ciphers = com.wm.security.Util.parseCiphersProperty(propertyValue);
		} catch (FileNotFoundException fnf) {
			throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.CIHPERS_FILE_NOTFOUND, null, new String[] {propertyValue, propName});
		} catch (IOException e) {
			throw new ServerException(e.getMessage());
		}
		
		Class<?> csc = CipherSuite.class;
		
		for(String token : ciphers.toArray(new String[0]))
		{
			try {
				Field f = csc.getField(token);
				if(f!=null)
				{
					try {
						// The field is static, so it is read with a null receiver; a reflective
						// access failure leaves the token out without any log entry.
						CipherSuite cipher = (CipherSuite)f.get(null);
						if(strongCiphersOnly)
						{
							// Example: with strong-only on, a suite reporting key length 5 is
							// logged and dropped, while one reporting 16 is kept.
							if(cipher.getKeyLength()>=16)
								selectedCiphers.add(cipher);
							else
								JournalLogger.logWarning(SSL_NOT_STRONG_CIPHER, SSL_RESTRICTED,  token);
						}
						else
							selectedCiphers.add(cipher);
					}
					catch (IllegalArgumentException | IllegalAccessException e)
					{
						
					}
				}
				else
				{
					JournalLogger.logWarning(SSL_CIPHER_NOT_FOUND, SSL_RESTRICTED,  token);
				}
			} catch (NoSuchFieldException e) {
				JournalLogger.logWarning(SSL_CIPHER_NOT_FOUND, SSL_RESTRICTED,  token);
			}
		}
		return selectedCiphers;
	}
	
	/**
	 * Reflects the decision made at class load from CLIENT_CIPHERS_PROP; nothing later in this
	 * class changes it.
	 */
	public static boolean isCustomClientCiphers() {
		return useCustomClientCiphers;
	}
	
	public static CipherSuiteList getCustomClientCiphers() {
		return customClientCiphers;
	}
	
	public static void setUnlimitedPolicyFound(boolean unlimitedPolicyFound) {
		isUnlimitedPolicyFound = unlimitedPolicyFound;
	}
	
	public static void setRunningInFipsMode(boolean runningInFipsMode) {
		IaikSecureSocket.runningInFipsMode = runningInFipsMode;
	}
	
	/**
	 * @return the default client cipher suite list
	 */
	public static CipherSuiteList getDefaultClientCiphers() 
	{
		// The first caller fixes the cached list from the strong-only property and the
		// unlimited-policy and FIPS flags as they stand at that moment; the true argument requests
		// the client list, and getDefaultServerCiphers passes false.
		if(defaultClientCiphers!=null)
			return defaultClientCiphers;
		boolean strongCiphersOnly = Config.getProperty("false",CLIENT_STRONG_CIPHERS_PROP).equals("true");
		defaultClientCiphers =  CipherSuiteHelper.getDefaultCipherSuiteList(true, strongCiphersOnly, isUnlimitedPolicyFound, runningInFipsMode);
		return defaultClientCiphers;
	}
	
    /**
     * Read from the system property watt.ssl.iaik.debug at class load; client contexts then write
     * debug output to System.out and setupServer writes to System.err.
     */
    static boolean sslDebug = false;
	
    /**
      * initialization used by Watt to construct provider
      * @return                      a secure random generator
      */
    public SecureRandom newRandomGenerator() {
        // Each client or server context gets its own generator from SecureRandomProvider through
        // this method.
        return SecureRandomProvider.getSecureRandom();
    }
    /**
     * Does nothing before the client context exists; an argument that isn't a SecureRandom fails
     * the cast.
     */
    public void setRandomGenerator(Object randomgenerator) {
      if (gClientContext != null)   
 	     gClientContext.setRandomGenerator((SecureRandom) randomgenerator);
    }

    /**
     * Built by setupServer and used by createServerSocket; newServerSocket builds a separate
     * context and leaves this field alone.
     */
    protected SSLServerContext gServerContext = null;
    /**
     * Shared by all client sockets made by this instance; every newSocket/createSocket call
     * installs a new trust decider on it, so the most recent call's decider is the one on the
     * context.
     */
    protected SSLClientContext gClientContext = null;
    protected boolean gAutoHandshake;
    /**
     * Set when getKeyAndCert substitutes config defaults, so setupServer's finally block can null
     * the fields again; they are never reset to false, so later setups null the fields as well.
     */
    boolean useDefKS = false;
    boolean useDefAlias = false;
    

    /**
      * initialization used by Watt to configure auto handshake
      * @param b                     true means perform ssl negotiation
	  *                              immediately
      *                             false means wait until app is ready
      */
    public void setAutoHandshake(boolean b) {
    	gAutoHandshake = b;
    }


    /**
      * initialization used by Watt to construct client socket
      * @param sock                  any generic socket
      * @return                      a secure socket
      * @exception                   IOException general error not recoverable
      */
    public Socket newSocket(Socket sock) throws IOException {
        // Wraps an already connected socket; the trust decider is initialized with its own
        // defaults, because this overload has no aliases to give it.
        TrustDeciderManager tdm = TrustManager.getManager();
        if(tdm != null)
        {
	        wmTrustDecider wmtd = (wmTrustDecider)tdm.createTrustDecider();
	        if(wmtd != null)
	        {
	         	wmtd.init();
	         	getClientContext().setTrustDecider(wmtd);
	        }
        }
        SSLSocket sslsock = new SSLSocket(sock,getClientContext());
        sslsock.setAutoHandshake(gAutoHandshake);
        // With auto handshake on, the handshake happens here under clientTimeout; otherwise the
        // caller must start it later.
        if (gAutoHandshake) {
        	startHandshake(sslsock);
        }
         return sslsock;
   }

    /**
      * initialization used by Watt to construct client socket using the key store settings from the context values
      * @param sock                  any generic socket
      * @param context               values holding keyStore, trustStore and alias
      * @return                      a secure socket
      * @exception                   IOException general error not recoverable
      */
    public Socket newSocket(Socket sock, Values context) throws IOException {
    	// Both keyStore and alias must be non-empty for the explicit init; trustStore is passed as
    	// is and may be null.
    	String keyStore = context.getString("keyStore");
    	String trustStore = context.getString("trustStore");
    	String alias = context.getString("alias");    	
        
        TrustDeciderManager tdm = TrustManager.getManager();
        if(tdm != null)
        {
	        wmTrustDecider wmtd = (wmTrustDecider)tdm.createTrustDecider();
	        if(wmtd != null)
	        {
	        	// Example: keyStore "ks1" with an empty alias falls back to init() and ignores any
	        	// trustStore value.
	        	if(!Strings.isEmpty(keyStore) && !Strings.isEmpty(alias))
	        	{
	        		try {
						wmtd.init(trustStore, keyStore, alias);
					} catch (ServerException e) {
						// The ServerException is kept as the cause so callers that only handle
						// IOException still see the original error.
						throw new IOException(e);
					}
	        	}
	        	else
	        		wmtd.init();
	         	getClientContext().setTrustDecider(wmtd);
	        }
        }
        SSLSocket sslsock = new SSLSocket(sock,getClientContext());
        sslsock.setAutoHandshake(gAutoHandshake);
        if (gAutoHandshake) {
        	startHandshake(sslsock);
        }
         return sslsock;
   }


    /**
      * initialization used by Watt to construct server socket
      * @param port                  a port to take client connection
      * @return                      a secure server socket
      * @exception                   IOException general error not recoverable
      */
    public ServerSocket newServerSocket(int port) throws IOException {
        // A fresh context per call; it copies the debug stream and enabled suites from the client
        // context, so the client cipher settings, not the server cipher property, apply to this
        // socket. No server credentials are added here.
        SSLServerContext context = new SSLServerContext(newRandomGenerator());
        context.setDebugStream(getClientContext().getDebugStream());
        context.setEnabledCipherSuites(getClientContext().getEnabledCipherSuites());
        int Server_MinVersion = getProtocolVersion(SERVER_MIN_VERSION_PROP);
        
        int Server_MaxVersion = getProtocolVersion(SERVER_MAX_VERSION_PROP);

        // Example: minimum "tls" gives 769 and maximum "sslv3" gives 768, so the maximum is raised
        // to 769 rather than leaving an empty range.
        if (Server_MinVersion > Server_MaxVersion) {
        	Server_MaxVersion = Server_MinVersion;
        }
        context.setAllowedProtocolVersions(Server_MinVersion, Server_MaxVersion);         
        TrustDeciderManager tdm = TrustManager.getManager();
        if(tdm != null)
        {
	         wmTrustDecider wmtd = (wmTrustDecider)tdm.createTrustDecider();
	         if(wmtd != null)
	         {
	        	 // A non-blank truststore alias selects the explicit init with all three instance
	        	 // aliases; otherwise the decider uses its defaults.
	        	 if(_trustStore != null && _trustStore.trim().length()!=0 )
	        	 {
		        	 try
		        	 {
		        		 wmtd.init(_trustStore, _keyStore, _alias);
		        	 }catch(ServerException e)
		        	 {
		        		throw new IOException(e);
		        	 }
		         }
	        	 else
	        	 {
	        		wmtd.init();
	        	 }
	        	 context.setTrustDecider(wmtd);
	         }
        }
        return new SSLServerSocket(port,context);
    }

	/**
	 * A timeout of -1 makes newSocket(host, port, connectTimeout) take its plain-connect branch,
	 * the same as any value of 0 or less.
	 */
	public Socket newSocket(String host, int port) throws IOException {
		return newSocket(host, port, -1);	
	}
	
	/**
	 * Opens a SOCKS socket for the destination through the proxy and connects it to the
	 * destination address, with the timeout when it is positive, then layers SSL on it.
	 */
	private Socket createSocketViaSOCKS(String host,int port, int connectTimeout, ISProxy proxy) throws IOException
	{
		SSLSocket gSocket = null;
		Socket socksSocket = JSocksUtil.createJSOCKSSocket(host, port,  proxy);
		InetSocketAddress dest = new InetSocketAddress(host, port);
		if(connectTimeout > 0)
			socksSocket.connect(dest, connectTimeout);
		else
			socksSocket.connect(dest);
		
		// The host and port are passed to SSLSocket as well, since the underlying socket was
		// connected through the proxy.
		gSocket = new SSLSocket(socksSocket,getClientContext(), host, port);
		gSocket.setAutoHandshake(gAutoHandshake);
		if (gAutoHandshake) 
		{
			startHandshake(gSocket);
		}
		JSSEUtils.extendedCertificateValidations(gSocket, host);
		 return gSocket;
	}
	
    /**
     * Installs a trust decider from the instance aliases, connects, and optionally handshakes; the
     * socket is closed when the handshake fails.
     */
    public Socket newSocket(String host, int port, int connectTimeout) throws IOException {
    	 SSLSocket gSocket = null;
    	TrustDeciderManager tdm = TrustManager.getManager();
        if(tdm != null)
        {
	         wmTrustDecider wmtd = (wmTrustDecider)tdm.createTrustDecider();
	         if(wmtd != null)
	         {
		        	// Default init only when all three aliases are empty; if any one of them is
		        	// set, all three go to init, empty or null ones included.
		        	if(Strings.isEmpty(_trustStore) && Strings.isEmpty(_keyStore) &&  Strings.isEmpty(_alias)){		        		
		        		wmtd.init();
		        	}else
		        	{
		        		try
		        		{
		        			wmtd.init(_trustStore, _keyStore, _alias);
		        		}catch(ServerException e)
		        		{
		        			throw new IOException(e);
		        		}
		        	}
	        	 
	        	 getClientContext().setTrustDecider(wmtd);
	         }
        }
        // A positive timeout connects through TCPSocketFactory with that timeout; otherwise
        // SSLSocket opens the connection itself without one.
        if(connectTimeout>0)
        {
        	TCPSocketFactory fac = new TCPSocketFactory(new Values());
        	Socket socket = fac.createSocket(host, port, connectTimeout);
        	gSocket = new SSLSocket(socket,getClientContext());
        }
        else
        	gSocket = new SSLSocket(host,port,getClientContext());
        gSocket.setAutoHandshake(gAutoHandshake);
        if (gAutoHandshake) 
        {
        	try {
        		startHandshake(gSocket);
        	} catch (IOException e) {
        		// Closing releases the connection; errors from close are dropped so the handshake
        		// failure is what the caller sees.
        		try { gSocket.close(); } catch (IOException ce) { }
        		throw e;
        	}
        }
        if (SocketPoolManager.DEBUG) {
        	SocketPoolManager.log("<IaikSecureSocket> Created IAIK Socket " + gSocket.hashCode());
        }
        JSSEUtils.extendedCertificateValidations(gSocket, host);
        return gSocket;
        
   }
    
	/**
	 * Client credentials are placed on the trust decider before init; if setting them fails, the
	 * error is logged and the connection continues without them. This overload has no connect
	 * timeout.
	 */
	public Socket newSocket(String host, int port, KeyAndCert keyAndCert) throws IOException {
		SSLSocket gSocket = null;
		TrustDeciderManager tdm = TrustManager.getManager();
		if (tdm != null) {
			wmTrustDecider wmtd = (wmTrustDecider) tdm.createTrustDecider();
			if (wmtd != null) {
				try {
					if (keyAndCert != null)
						wmtd.setKeyAndCert(keyAndCert);
				} catch (Exception e) {
					JournalLogger.logError(9998, SSL_RESTRICTED, e);
				}
				
				wmtd.init();
				getClientContext().setTrustDecider(wmtd);
			}
		}

		gSocket = new SSLSocket(host, port, getClientContext());
		gSocket.setAutoHandshake(gAutoHandshake);
		if (gAutoHandshake) {
			try {
				startHandshake(gSocket);
			} catch (IOException e) {
				try { gSocket.close(); } catch (IOException ce) { }
				throw e;
			}
		}

		JSSEUtils.extendedCertificateValidations(gSocket, host);
		return gSocket;
	}
	
    /**
     * Always checks the unlimited policy first, which also records the result in SecurityUtil and
     * in this class. FIPS requested with unlimited policy initializes the FIPS engine and sets the
     * flag. FIPS requested without it logs a critical entry and returns before providers are
     * registered and the encoding is set. No FIPS request only logs an info entry.
     */
    public static void initFIPSMode() throws SecurityException
    {
    	boolean fipsMode = Boolean.getBoolean("watt.security.fips.mode");

    	boolean unlimitedPolicyFound = isUnlimitedSecurityPolicyConfigured();
		if(fipsMode)
		{
    		try
    		{
    			if(unlimitedPolicyFound)
    			{
    				SecurityEngine.initialize(true);
    				JournalLogger.logWarning(40, 25);
    				setRunningInFipsMode(true);
    			}
    			else
    			{
    				JournalLogger.logCritical(56, 25);
    				return;
    			}
    		}
    		catch (SecurityException se)
    		{
    			JournalLogger.logCritical(42,25,se.getMessage());
    			// Logged with the message and then rethrown, so startup sees the failure.
    			throw se;
    		}
    	}else
    	{
    		JournalLogger.logInfo(41,25);
    	}
		// register the security providers
		Initializer.getInstance().setProviders(4);
		// Also set in the static initializer; setting it again here keeps it in place after
		// provider registration.
		Util.setEncoding("ISO8859_1");
    }
    
	/**
	 * @return true if unlimited strength cryptography is allowed, false otherwise.
	 */
	private static boolean isUnlimitedSecurityPolicyConfigured() 
	{
		// assertVeryStrongCryptoAllowed throws when strong crypto isn't allowed; NoSuchMethodError
		// is an Error, not an Exception, so it needs its own catch for a toolkit that lacks the
		// method. Both failure paths store false.
		boolean unlimitedPolicyFound = false;
			try
			{
				Initializer.assertVeryStrongCryptoAllowed();
				unlimitedPolicyFound = true;
				JournalLogger.logInfo(49, 25);
			}
			catch (Exception e)
			{
				JournalLogger.logWarning(50, 25);
			}catch(NoSuchMethodError nsme)
			{
				unlimitedPolicyFound = false;
				JournalLogger.logInfo(51, 25);
			}
		SecurityUtil.setJCEUnlimitedPolicyFound(unlimitedPolicyFound);
		setUnlimitedPolicyFound(unlimitedPolicyFound);
		return unlimitedPolicyFound;
	}
 

    /**
     * A positive watt.net.ssl.entrustProvider.position moves the Entrust provider to that 1-based
     * position and IAIK right after it; the default 0 leaves the provider order untouched.
     */
    public static void moveEntrustProvider()
	{
		Provider[] providers ;
		Provider entrust = null;
		Provider iaik = null;
		int position = Config.getIntProperty(0, "watt.net.ssl.entrustProvider.position");
		if(position > 0)
		{
			providers = Security.getProviders();
			for (Provider provider : providers) 
			{
				if("Entrust".equalsIgnoreCase(provider.getName()))
				{
					entrust = provider;
				}
				else if("IAIK".equalsIgnoreCase(provider.getName()))
				{
					iaik = provider;
				}
			}
			// Security.insertProviderAt does nothing for a provider name already installed, so
			// both are removed first. Example: position 2 puts Entrust at 2 and IAIK at 3.
			Security.removeProvider(entrust.getName());
			Security.removeProvider(iaik.getName());
			Security.insertProviderAt(entrust, position);
			Security.insertProviderAt(iaik, position+1);
		}
	}    

	/**
     * static initialization used by Watt to construct provider
     *
     */
    static {
        // Runs once at class load: handshake timeout, encoding, algorithm ID, session and trust
        // managers, debug flag, client version bounds, then the client cipher property. An
        // exception stops the remaining steps of the second block; for example MinVersion and
        // MaxVersion stay 0 when an earlier step fails.
        try {
        	// Throwable is caught, so a value such as "abc" simply leaves the 20000 ms default.
        	clientTimeout = Integer.parseInt(System.getProperty(CLIENT_TIMEOUT_PROPERTY,"20000"));
        } catch (Throwable t) {
        	clientTimeout = 20000;
        }

        try {
            Util.setEncoding("ISO8859_1"); 

            // register the sha1WithRSAEncryption algorithm id
            new AlgorithmID("1.2.840.113549.1.1.5","sha1WithRSAEncryption","SHA/RSA");

            // instantiate session manager singleton
            wmSessionManager.init();

            // instantiate trust manager
            TrustManager.init();
            
            sslDebug = Boolean.getBoolean("watt.ssl.iaik.debug");

            Util.setEncoding("ISO8859_1");
            
            MinVersion = getProtocolVersion(MIN_VERSION_PROP);
            MaxVersion = getProtocolVersion(MAX_VERSION_PROP);
            
            if (MinVersion > MaxVersion) {
            	MaxVersion = MinVersion;
            }
            
            // The client cipher property is processed only here, so later changes to it don't
            // reach client contexts until the class is loaded again.
            String clientCiphersProp = Config.getProperty("default", CLIENT_CIPHERS_PROP);
            if(clientCiphersProp!=null && !"default".equalsIgnoreCase(clientCiphersProp))
        	{
            	// prevClientCiphersProp still holds "default" at class load and the outer test
            	// excludes "default", so this test passes whenever it is reached.
            	if(!prevClientCiphersProp.equals(clientCiphersProp))
    			{
            		processClientCiphersProp(CLIENT_CIPHERS_PROP, clientCiphersProp);
    			}
        	}
            else
            {
            	useCustomClientCiphers = false;
            }

         
         }
         catch (Exception e) {
            e.printStackTrace();
         }
        
		// Built after the try block so host name checks have a verifier even if initialization
		// failed.
		hostnameVerifier = new EntrustHostnameVerifier();
    }

	/**
     * startHandshake fix for iaik protocol
     * @param conn                  socket to startHandshake
     * @exception                   IOException if fails
     */
    public static void startHandshake(Socket conn) throws IOException {
    	// Null or non-SSL sockets are ignored without error, which lets callers pass any socket.
    	if ((conn == null) || (!(conn instanceof SSLSocket))) {
			return;
    	}
    	// handshake with the configured client timeout, then restore the old one
    	int oldTimeout = conn.getSoTimeout();

    	// Reads during the handshake time out after clientTimeout ms, 20000 by default, instead of
    	// the socket's usual timeout.
    	conn.setSoTimeout(clientTimeout);

    	JournalLogger.logDebugPlus(5, START_SSL_HANDSHAKE,SSL_RESTRICTED,"");
    	try {
    		SSLSocket ss = (SSLSocket)conn;

			ss.startHandshake();
    	}
    	catch (IOException ioe) {
    		// Logs the exception and a generic handshake failure, then rethrows it to the caller.
    		JournalLogger.logError(9998, SSL_RESTRICTED, ioe);
    		JournalLogger.logError(SSL_HANDSHAKE_FAILED, SSL_RESTRICTED, "");
			throw ioe;
    	}
    	JournalLogger.logDebugPlus(5, FINISHED_SSL_HANDSHAKE,SSL_RESTRICTED,"");

    	// restore timeout
		conn.setSoTimeout(oldTimeout);
    }

    /**
     * Always reports the exception as not handled.
     */
    public boolean handleIOException(IOException e) {
    	return false;
	}

    /**
     * Blank aliases are replaced by the config defaults and flagged, then both are trimmed.
     * Example: keyStore " ks " becomes "ks". A "regularinternal" listener with neither alias set
     * gets null (no client credentials); otherwise an empty alias throws KEY_STORE_EMPTY or
     * KEY_ALIAS_EMPTY. The key entry's chain is converted to IAIK certificates.
     */
    private KeyAndCert getKeyAndCert(Values context) throws ServerException 
	{
		if(_keyStore == null || _keyStore.trim().length() == 0)
		{
			_keyStore = Config.getProperty("watt.security.ssl.keyStoreAlias");
			useDefKS = true;
		}
		
		if(_alias == null || _alias.trim().length() == 0)
		{
			_alias = Config.getProperty("watt.security.ssl.keyAlias");
			useDefAlias = true;
		}
		
		_keyStore = _keyStore==null ? "" : _keyStore.trim();
		_alias = _alias == null ? "" : _alias.trim();
		
		// Only this listener type may run without credentials; every other caller gets an
		// exception for empty aliases.
		if("regularinternal".equals( context.getString( "listenerType" ) ) && _keyStore.length() == 0 && _alias.length() == 0)
			return null;
		
		if(_keyStore.length()==0)
	    	throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.KEY_STORE_EMPTY, null);
	    if(_alias.length()==0)
	    	throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.KEY_ALIAS_EMPTY, null);
	    
		KeyStore.PrivateKeyEntry keyEntry = ISKeyStoreAccessorUtil.getPrivateKeyEntry( _keyStore, _alias);
		return new KeyAndCert(ISKeyStoreAccessorUtil.getIaikCertificates( (X509Certificate[]) keyEntry.getCertificateChain()), keyEntry.getPrivateKey());
	}

    /**
     * Returns one X509CertIf per peer certificate, or null for a null or non-SSL socket, a chain
     * that fails to convert, or an empty chain.
     */
    public static Object[] getClientCredentials(Socket socket) {
        if (socket == null || (!(socket instanceof SSLSocket)))
           return null;
        SSLSocket sslSocket = (SSLSocket)socket;
		iaik.x509.X509Certificate[] chain = null;
		try {
			chain = Util.convertCertificateChain(sslSocket.getPeerCertificateChain());
		} catch (Exception e) {
			return null;
		}

        if (chain == null || chain.length == 0)
	        return null;
	    X509CertIf[] certList = CertManager.newInstanceArray(chain.length);
        for (int i = 0; i < certList.length; i++)  {
        	certList[i].setCertificate(chain[i]);
		}
        return certList;
    }
    
    /**
     * Re-reads the server cipher property on every call, so a changed value applies at the next
     * server setup. A parse failure is only printed: the previous custom list and flag stay in
     * place, and the unchanged prevServerCiphersProp lets the next call retry.
     */
    public static void setupCipherSuiteList(SSLServerContext serverContext)
	{
		String serverCiphersProp = Config.getProperty("default", SERVER_CIPHERS_PROP);

        if(serverCiphersProp!=null && !"default".equalsIgnoreCase(serverCiphersProp))
		{
			if(!prevServerCiphersProp.equals(serverCiphersProp))
			{
				try
				{
					processServerCiphersProp(SERVER_CIPHERS_PROP, serverCiphersProp);
				}
				catch (ServerException se)
				{
					se.printStackTrace();
				}
			}
		}
		else
		{
			useCustomServerCiphers = false;
		}
		if(useCustomServerCiphers)
		{
			serverContext.setEnabledCipherSuiteList(customServerCiphers);
		}
		else
		{
			serverContext.setEnabledCipherSuiteList(getDefaultServerCiphers());
		}
	}
    
    /**
     * Same lazy caching as the client default, with false selecting the server list.
     */
    public static CipherSuiteList getDefaultServerCiphers() 
	{
		if(defaultServerCiphers!=null)
			return defaultServerCiphers;
		boolean strongCiphersOnly = Config.getProperty("false",SERVER_STRONG_CIPHERS_PROP).equals("true");
        defaultServerCiphers = CipherSuiteHelper.getDefaultCipherSuiteList(false, strongCiphersOnly, isUnlimitedPolicyFound, runningInFipsMode);
		return defaultServerCiphers;
	}

    /**
     * Adopts the given context on first use. setupServer has to run before setupClientCert,
     * because the latter configures gServerContext. Any setup failure is reduced to an IOException
     * carrying the message.
     */
    public ServerSocket createServerSocket(int port, int backlog, InetAddress address, Values context) throws java.io.IOException {
    	SSLServerSocket socket = null;
    	
    	if (_context == null) {
        	_context = context;
        	initProperties(_context);
    	}
    	try {
		setupServer();
		setupClientCert();
    	}
    	catch (Exception e) {
    		throw new IOException(e.getMessage());
    	}
    	if (address != null) {
    		socket = new SSLServerSocket(port,backlog,address,gServerContext);
    	}
    	else {
       		socket = new SSLServerSocket(port,backlog,gServerContext);
    	}
    	return socket;
    }
 
    public ServerSocket createServerSocket(int port, int backlog, Values context) throws java.io.IOException {
    	return createServerSocket(port,backlog,null,context);
    }
     
    /**
     * With no local address and port 0 the socket isn't bound locally and newSocket(host, port)
     * handles it, extended validation included; otherwise the bound socket is created and then
     * validated here.
     */
    public Socket createSocket(InetAddress localAddress, int localPort, InetAddress remoteAddress, int port, Values context) throws java.io.IOException {
    	if (localAddress == null && localPort == 0)
    		return newSocket(remoteAddress.getHostAddress(),port);
    	// The cast holds because the five-argument createSocket returns an SSLSocket.
    	SSLSocket gSocket = (SSLSocket)createSocket(remoteAddress.getHostAddress(), port, localAddress, localPort, context);
    	JSSEUtils.extendedCertificateValidations(gSocket, remoteAddress.getHostAddress());
    	return gSocket;
    }

    /**
     * The trust decider here always uses its defaults, and the instance aliases are not applied;
     * the socket is closed if the handshake fails.
     */
    public Socket createSocket(String host, int port, InetAddress clientaddr, int clientport, Values context) throws java.io.IOException {
    	SSLSocket gSocket = null;
        TrustDeciderManager tdm = TrustManager.getManager();
        if(tdm != null)
        {
        	 wmTrustDecider wmtd = (wmTrustDecider)tdm.createTrustDecider();
	         if(wmtd != null)
	         {
	        	 wmtd.init();
	        	 getClientContext().setTrustDecider(wmtd);
	         }
         }
    	gSocket = new SSLSocket(host,port, clientaddr, clientport,getClientContext()); 
    	gSocket.setAutoHandshake(gAutoHandshake);	 	
	 	if (gAutoHandshake) { 	
	 		try {
	 			startHandshake(gSocket);
	 		} catch (IOException e) {
	 			try { gSocket.close(); } catch (IOException ce) { }
	 			throw e;
	 		}
	 	}	 	
	 	return gSocket; 
   }
    
    /**
     * A "regularinternal" listener presents client credentials from getKeyAndCert, which may be
     * null so that none are set; non-I/O failures become IOExceptions with the original stack
     * trace.
     */
    public Socket createSocket(InetAddress hostAddress, int port, Values context) throws java.io.IOException {
    	
    	if( "regularinternal".equals( context.getString( "listenerType" ) ) )
    	{
    		try
    		{
    			return newSocket( hostAddress.getHostAddress( ), port, getKeyAndCert( context ) );
    		}
    		catch ( Exception e )
    		{
    			if ( e instanceof IOException )
    			{
    				throw ( IOException ) e;
    			}
    			
    			IOException ioe = new IOException( e.getLocalizedMessage( ) );
    			ioe.setStackTrace( e.getStackTrace( ) );
    			throw ioe;
    		}
    	}

		return newSocket(hostAddress.getHostAddress(),port);
    }
    
	/**
	 * When the context holds a proxy, the tunnel takes host and port from the context's "host" and
	 * "port" entries, not from these parameters.
	 */
	public Socket createSocket(String host, int port, Values context)
    throws java.io.IOException {
    	
    	if (_context == null) {
        	_context = context;
        	initProperties(_context);
    	}
    	
    	// A missing connectTimeout becomes -1, which means connecting without a timeout.
    	int connectTimeout = context.getInt("connectTimeout", -1);
    	ISProxy proxy = (ISProxy) context.get("proxy");
    	if(proxy != null)
		{
			return newTunnelSocket(proxy, connectTimeout, context);
		}
    	return newSocket(host, port, connectTimeout);
	}    
    
    public Socket createSocket(String host, int port) throws IOException {
        return newSocket(host, port);
    }
    
	public Socket createSocket(String host, int port, int timeout) throws IOException {
		return newSocket(host, port, timeout);
	}
    /**
     * Reports the current fields; while setupServer or setupClientCert runs they may briefly hold
     * config defaults.
     */
    public Values getProperties(Values props) {
		props.put("alias", _alias);
		props.put("keyStore", _keyStore);
		props.put("trustStore", _trustStore);
		return props;
    }
    
    public String getProtocol() {
        return "ssl";
    }
    
    /*
     * Set new props from context
     */
    public void initProperties(Values properties)  {

        // Matching is case-insensitive; any other value leaves both flags as they were.
        String s = properties.getString("clientAuth");

        if (s != null && s.length() > 0) {
        	if (s.equalsIgnoreCase("request") || s.equalsIgnoreCase("requestKrb")  ) {
    	    	_requestCerts = true;
        	}
        	if (s.equalsIgnoreCase("require")) {
    	    	_requestCerts = true;
    	    	_requireCerts = true;
           }
        }

        // The three fields are overwritten even with null. Credentials, when present, replace the
        // keystore and key aliases, and they replace the truststore only when their truststore
        // alias is non-empty.
        _alias = properties.getString("alias");
        _keyStore = properties.getString("keyStore");
        _trustStore = properties.getString("trustStore");
        ClientSecurityCredentials clientSecurityCredentials = (ClientSecurityCredentials)properties.get("clientSecurityCredentials");
    	if(clientSecurityCredentials != null)
    	{
    		_keyStore = clientSecurityCredentials.getKeystoreAlias();
    		_alias = clientSecurityCredentials.getKeyAlias();
    		if(!Strings.isEmpty(clientSecurityCredentials.getTrustStoreAlias()))
    			_trustStore = clientSecurityCredentials.getTrustStoreAlias();
    	}
    }
    
    private void setupCipherSuiteList()
	{
        setupCipherSuiteList(gServerContext);
	}

    /**
     * For RSA keys the private modulus must equal that of the public key in the first certificate
     * of the chain, else INVALID_KEYPAIR; keys that aren't RSA pass without a check.
     */
    private void validatePvtPubModulus(KeyAndCert kac) throws ServerException{
    	
    	PrivateKey privateKey = kac.getPrivateKey();
        Certificate[] certs = kac.getCertificateChain();  
        PublicKey publicKey = certs[0].getPublicKey(); 

        if(privateKey instanceof RSAKey && publicKey instanceof RSAKey){
        	
        	BigInteger privateMod = ((RSAPrivateKey)privateKey).getModulus();
        	BigInteger publicMod = ((RSAPublicKey)publicKey).getModulus();
        	
        	if(!privateMod.equals(publicMod)){
        		throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.INVALID_KEYPAIR, null);
        	}         	
        }
    }
    
    /**
     * Loads the server key and chain and requires an RSA key with a matching modulus. It then
     * registers an HSM provider when needed and builds a new server context with version bounds,
     * cipher list and credentials. Errors are logged as critical and rethrown as ServerException;
     * the finally block nulls aliases that came from defaults.
     */
    private void setupServer() throws ServerException {
    	
   	try {
    		
		KeyAndCert kac = getKeyAndCert(new Values());
		
		PrivateKey privateKey = kac.getPrivateKey();
		
		if(!(privateKey instanceof RSAKey)){

			throw new ServerException(ServerListenerExceptionBundle.class,ServerListenerExceptionBundle.INVALID_KEY_TYPE,"", privateKey.getAlgorithm());
		}
		
		validatePvtPubModulus(kac);
		boolean isHsm = ISKeyStoreAccessorUtil.isHsm(_keyStore);
		String keyStoreType = ISKeyStoreAccessorUtil.getKeyStoreType(_keyStore, true);
		
		if(isHsm){
				
			// Example: a keystore type "pkcs11" is upper-cased, contains "PKCS11" and skips
			// provider registration; other HSM types register their provider for the private key's
			// class.
			if(keyStoreType != null && !keyStoreType.trim().toUpperCase().contains("PKCS11")){
				String hsmProviderName = ISKeyStoreAccessorUtil.getProviderName(_keyStore, true);
				WmSecurityProvider.getInstance(hsmProviderName);
				WmSecurityProvider.setDebug(sslDebug);
				//register private key for hsm provider.
				WmSecurityProvider.registerProviderForKey(kac.getPrivateKey().getClass().getName(),hsmProviderName);
			}			
		}
		
    	gServerContext = new SSLServerContext(newRandomGenerator());
    	if (sslDebug)
    		gServerContext.setDebugStream(System.err);
    	int Server_MinVersion = getProtocolVersion(SERVER_MIN_VERSION_PROP);
        
        int Server_MaxVersion = getProtocolVersion(SERVER_MAX_VERSION_PROP);
        
        if (Server_MinVersion > Server_MaxVersion)
        {
        	Server_MaxVersion = Server_MinVersion;
        }
    	// Uses the same min/max clamp as newServerSocket, applied to the server properties.
    	gServerContext.setAllowedProtocolVersions(Server_MinVersion, Server_MaxVersion);
    	
    	setupCipherSuiteList();
    	
    	if (kac != null)
    		gServerContext.addServerCredentials(kac);

    	// Runs last, after the cipher list and the credentials are in place on the context.
    	gServerContext.updateCipherSuites();
    	}
    	catch (ServerException se) {
    		JournalLogger.logCritical(9998, SSL_RESTRICTED, se);
    		throw se;
    	}
    	catch (Throwable t) {
    		JournalLogger.logCritical(9998, SSL_RESTRICTED, t);
    		throw new ServerException(t.getMessage());
    	} finally {
    		if(useDefKS)
    			_keyStore = null;
    		if(useDefAlias)
    			_alias = null;
    	}
    }
 
    /**
     * A blank truststore uses wmChainVerifier.getDefault() and registers no listener; otherwise a
     * new verifier is filled from the truststore and this instance is registered for refreshes.
     * The request flag and the require flag then shape the context and verifier before the
     * verifier is installed.
     */
    private void setupClientCert() throws ServerException {
		// setup client cert authentication
    	boolean useDefTS = false;
		try {
			_trustStore = _trustStore== null ? "" : _trustStore.trim();
			if(_trustStore.length() == 0 )
				useDefTS = true;
			if(useDefTS)
			{
				_verifier = wmChainVerifier.getDefault();
			}
			else
			{
				_verifier = new wmChainVerifier();
			 
				// Registration lets trustStoreRefreshed reload the verifier when the store
				// changes; cleanup removes it.
				ISKeyStoreManager.getInstance().registerTruststoreListener(this, _trustStore);

				Certificate[] authorities = ISKeyStoreAccessorUtil.getTrustedCertificates( _trustStore);
				if (authorities != null) 
					JournalLogger.logDebug(LOAD_CERT_FROM, SSL_RESTRICTED, _trustStore, "");
				else 
					JournalLogger.logDebug(LOAD_NOCERT_FROM, SSL_RESTRICTED, _trustStore, "");
		    
		    	if (authorities != null && authorities.length > 0) {
		        	JournalLogger.logDebugPlus(5, PORT_REQ_CERT, SSL_RESTRICTED,"");
		        	for (int i = 0; i < authorities.length; i++) {
		        		_verifier.addTrustedCertificate((X509Certificate)authorities[i]);
		        	}
		    	}
		    }
	    	if (_requestCerts) {
	    		gServerContext.setRequestClientCertificate(true);
			}

	    	if (!_requireCerts) {
	          	// When getDefault() was used, this call changes the object that getDefault()
	          	// returned.
	          	_verifier.addTrustedCertificate(null);
	    	}
	    	gServerContext.setChainVerifier(_verifier);
		}
		catch (ServerException ex) {
			JournalLogger.logCritical(9998, SSL_RESTRICTED, ex);
			throw ex;
		}
		catch (Throwable t) {
			JournalLogger.logCritical(9998, SSL_RESTRICTED, t);
			throw new ServerException(t.getMessage());
		} finally {
			// Nulling the default truststore makes trustStoreRefreshed and cleanup do nothing
			// later for this instance.
			if(useDefTS)
				_trustStore = null;
		}
    }

/**
 * Starts the handshake directly, without startHandshake's timeout swap, then checks the client
 * certificate on request; any failure in that check is reduced to an IOException message.
 */
public void handleHandshake(Socket conn, boolean checkClientCert) throws java.io.IOException {
		SSLSocket sslConn = (SSLSocket)conn;  
		sslConn.startHandshake();
    	Values listProps = new Values();
    	getProperties(listProps);
	    if (checkClientCert) {
	    	try {
	        checkClientCert(conn);
	    	}
	    	catch (Exception e) {
	     		throw new IOException(e.getMessage());
	    	}
	    }
     }

/**
 * Requires setupClientCert to have run, since _verifier is used. A missing chain fails only when
 * certificates are required; a present chain must be trusted by the verifier. In both failure
 * cases the socket is closed before the throw. Returns null whenever the check passes.
 */
public String checkClientCert(Socket socket) throws IOException, ServerException {
    SSLSocket ss = (SSLSocket)socket;
    X509Certificate[] chain = getCertificateChain(socket);
    if (_requireCerts && chain == null) {
      JournalLogger.logError(NULL_PEER_CERT_CHAIN, SSL_RESTRICTED);
      ss.close();
      throw new ServerException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.NO_PEER_CERT_CHAIN,"");
    }
    if (chain != null) {
    	boolean validPeer = _verifier.isTrustedChain(chain);
    	if (!validPeer) {
    		JournalLogger.logError(PEER_CERT_CHAIN_NOT_TRUSTED, SSL_RESTRICTED);
    		ss.close();
    		throw new ServerException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.PEER_CERT_CHAIN_NOT_TRUSTED,"");
    	}
    }
    return null;
}

/**
 * The socket must be an SSLSocket from this library; any other kind fails the cast.
 */
public X509Certificate[] getCertificateChain(Socket socket) {
    SSLSocket ss = (SSLSocket)socket;
    return ss.getPeerCertificateChain();
  }

/**
 * Does nothing before setupClientCert or when the default truststore was used; otherwise it
 * empties the verifier and reloads it from this instance's own truststore alias, not from the
 * argument.
 */
@Override
public void trustStoreRefreshed(String trustStoreAlias) throws ServerException
{
	if(_verifier == null || _trustStore == null)
		return;
	_verifier.clearTrustedCertificates();
	X509Certificate[] authorities = ISKeyStoreAccessorUtil.getTrustedCertificates( _trustStore);
	if(authorities != null && authorities.length > 0)
	{
		for(int i=0; i < authorities.length; i++) {
			_verifier.addTrustedCertificate(authorities[i]);
		}
	}
	
}
/**
 * Only a non-null truststore alias has a listener registration to remove.
 */
@Override
public void cleanup() throws ServerException
{
	if(_trustStore != null)
		ISKeyStoreManager.getInstance().unregisterTruststoreListener(this, _trustStore);
}

 	public static HostnameVerifier getIaikHostnameVerifier() {
 		return hostnameVerifier;
 	}
 	
 	/**
 	 * Checks only when checkHostName is "true" or "log" and the peer's first certificate is
 	 * present; any other setting, and a chain that fails to convert, return false. Example:
 	 * checkHostName "false" returns false without any check.
 	 */
 	public static boolean verifyHostName(String host, SSLSocket socket, String checkHostName) {
		X509Certificate[] certs = socket.getSession().getPeerCertificateChain();
		if (certs != null && certs.length > 0 && certs[0] != null && ("true".equals(checkHostName) || "log".equals(checkHostName))) {
			try {
				return hostnameVerifier.verifyServer(host,Util.convertCertificateChain(certs));
			} catch (CertificateException e) {
				return false;
			}
		}
		return false;
 	} 	
 	
	/**
	 * Looks at the extended key usage extension of the first certificate. Without it, or when it
	 * isn't critical, the result is true whatever it lists. A critical one must list only
	 * serverAuth: critical with serverAuth and clientAuth gives false. An empty array or a
	 * conversion error gives false.
	 */
	public static boolean verifyExtendedKeyPurpose(Certificate[] certs, String checkExtendedKeyPurpose) {
		
		String extendedKeyUsageOID = "2.5.29.37";
		ObjectID serverAuth = ExtendedKeyUsage.serverAuth;
		
		V3Extension extension = null;
		iaik.x509.X509Certificate[] iaikCerts;

		try {
			iaikCerts = Util.convertCertificateChain(certs);
			extension = iaikCerts[0].getExtension(new ObjectID(extendedKeyUsageOID));

			if (extension instanceof ExtendedKeyUsage) {
				ExtendedKeyUsage eku = (ExtendedKeyUsage) extension;
				ObjectID[] keyPurposeIds = eku.getKeyPurposeIDs();

				boolean isKeyPurposeIds = true;
				
				if (keyPurposeIds == null || keyPurposeIds.length == 0)
					isKeyPurposeIds = false;
				if (extension.isCritical()) {

					// Must be present and contain only serverAuth

					if (!isKeyPurposeIds) {
						return false;
					}

					for (int i = 0; i < keyPurposeIds.length; i++) {
						if (!serverAuth.equals(keyPurposeIds[i])) { 
							return false;
						}
					}
					
					return true;
				}
				return true;
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Using either the minVersion or the maxVersion, this method returns the
	 * minimum or maximum version to be used.
	 * 
	 * @param propertyName
	 * 
	 * @return version The finalized version to be used.
	 */
	public static int getProtocolVersion(String propertyName) {
		
		// Defaults: 769 for the client and server minimum properties, 771 for any other name, the
		// maximum properties included. Values are matched case-sensitively: "sslv3" gives 768,
		// "tls"/"tlsv1"/"tls1" give 769, anything else gives the default. Example: maximum "TLS"
		// gives 771.
		int defaultVersion = 0;
		
		if(MIN_VERSION_PROP.equals(propertyName))
		{
			defaultVersion = 769;
		}
		else if(SERVER_MIN_VERSION_PROP.equals(propertyName))
		{
			defaultVersion = 769;
		}
		else
		{
			defaultVersion = 771;
		}
				
		String propValue = Config.getProperty(propertyName);
		if (Strings.isEmpty(propValue)) {
			return defaultVersion;
		} else if (propValue.equals("sslv3")) {
			return 768;
		} else if (propValue.equals("tls") || propValue.equals("tlsv1") || propValue.equals("tls1")) {
			return 769;
		} else {
			return defaultVersion;
		}
	}
	
			
	/**
	 * Takes the host, port and URL from the context. It installs a trust decider from the instance
	 * aliases, then either delegates to SOCKS or opens a plain connection to the proxy and sends
	 * CONNECT over it. Only after that exchange succeeds does it start the SSL handshake.
	 */
	private Socket newTunnelSocket(ISProxy proxy, int connectTimeout, Values context) throws IOException
	{
		SSLSocket gSocket = null;
		URL endpointURL = (URL)context.get("url");
		String host = context.getString("host");
		int port = context.getInt("port");
		
		TrustDeciderManager tdm = TrustManager.getManager();
        if(tdm != null)
        {
        	 wmTrustDecider wmtd = (wmTrustDecider)tdm.createTrustDecider();
	         if(wmtd != null)
	         {
	        	 if(Strings.isEmpty(_trustStore) && Strings.isEmpty(_keyStore) &&  Strings.isEmpty(_alias)){
	        		 wmtd.init();
	        	 } else {
		        	 try {
		        		 wmtd.init(_trustStore, _keyStore, _alias);
		        	 } catch(ServerException e) {
		        		throw new IOException(e);
		        	 }
		         }
	        	 getClientContext().setTrustDecider(wmtd);
	         }
        }
		
		if(Proxy.Type.SOCKS == proxy.type())
		{
			if (SocketPoolManager.DEBUG) {
				SocketPoolManager.log("<IaikSecureSocket> newSocket creating Socket via SOCKS proxy..");
			}
			return createSocketViaSOCKS(host, port, connectTimeout, proxy);
		}
		else
		{
			if (SocketPoolManager.DEBUG) {
				SocketPoolManager.log("<IaikSecureSocket> Creating Tunnel Socket..");
			}
			Socket tunnel = null;
			if(connectTimeout > 0)
			{
				TCPSocketFactory fac = new TCPSocketFactory(new Values());
	        	tunnel = fac.createSocket(proxy.getHostName(), proxy.getPort(), connectTimeout);
			}
			else
			{
				tunnel = new Socket(proxy.getHostName(), proxy.getPort());
			}
			if (SocketPoolManager.DEBUG) {
				SocketPoolManager.log("<IaikSecureSocket> Tunnel Socket Created: " + tunnel.hashCode());
			}

			// A missing "timeout" gives 0, which the socket API treats as no read timeout while
			// waiting for the proxy and the handshake.
			tunnel.setSoTimeout(context.getInt("timeout", 0));
			
			// The CONNECT exchange below uses the raw tunnel streams; the SSL handshake starts
			// only after the proxy has answered 200.
			gSocket = new SSLSocket(tunnel,getClientContext(), host, port);
			
			try {
				doTunnelHandshake(tunnel, host, port, proxy, endpointURL);
				gSocket.setAutoHandshake(gAutoHandshake);
		        if (gAutoHandshake) 
		        {
		        	startHandshake(gSocket);
		        }
			} catch (IOException e) {
				// On CONNECT or handshake failure the raw tunnel is closed, which also releases
				// the SSL socket layered on it.
				try { tunnel.close(); } catch (IOException ce) { }
				throw e;
			}
			JSSEUtils.extendedCertificateValidations(gSocket, host);
	        if (SocketPoolManager.DEBUG) {
	        	SocketPoolManager.log("<IaikSecureSocket> Created IAIK Socket " + gSocket.hashCode() + " Using Tunnel Socket " + tunnel.hashCode());
	        }
	        return gSocket;
		}
				
	}
	
	
	/**
	 * Sends an HTTP CONNECT request over the proxy connection to open a tunnel to host
	 * 
	 * @throws IOException if the proxy does not answer with 200
	 */
	private void doTunnelHandshake(Socket tunnel, String host, int port, ISProxy proxy,
			URL endpointURL) throws IOException {
		if (SocketPoolManager.DEBUG) {
			SocketPoolManager.log("<IaikSecureSocket> Sending HTTP CONNECT Request...");
		}
		// The CONNECT target port is set separately from the endpoint URL; the Host field carries
		// host and port joined by IPAddressUtil.
		HttpHeader requestHeader = new HttpHeader(HttpHeader.REQUEST, endpointURL); 
		requestHeader.setConnectPort(port);
		requestHeader.setRequestType(4);
		requestHeader.setUsingProxy(true);
		requestHeader.setField("Host",IPAddressUtil.concatHostAndPortString(host, port));
		// Basic proxy authentication is sent only when both username and password are non-empty,
		// as Base64 of "user:password" in UTF-8.
		if(!Strings.isEmpty(proxy.getUsername()) && !Strings.isEmpty(proxy.getPassword()))
		{
			String base64passwd = Base64.encodeUTF8(Strings.cat(proxy.getUsername(), ":", proxy.getPassword()));
			requestHeader.addField("Proxy-Authorization",Strings.cat("Basic ", base64passwd));
		}
		HttpOutputStream outputStream = new HttpOutputStream(tunnel.getOutputStream(), requestHeader);
		outputStream.setHeader(requestHeader);
		requestHeader.write(outputStream);
		outputStream.flush(true); //Force a flush of the output
		HttpHeader responseHeader = new HttpHeader(HttpHeader.RESPONSE); 
		HttpInputStream inputStream = new HttpInputStream(tunnel.getInputStream(), responseHeader);
		responseHeader.read(inputStream);
		// Only exactly 200 opens the tunnel; the Connection-header checks inside only write debug
		// log entries and never fail the tunnel.
		if (responseHeader.getResponseCode() == 200) {
			if (SocketPoolManager.DEBUG) {
				SocketPoolManager.log("<IaikSecureSocket> Proxy response (Success): 200 " + 
					responseHeader.getResponseMessage());
				String version = responseHeader.getVersion();
				String connectionHeader = responseHeader.getFieldValue("Connection");
				if ("HTTP/1.1".equalsIgnoreCase(version) && "close".equalsIgnoreCase(connectionHeader)) {
					 SocketPoolManager.log("<IaikSecureSocket> Found Close header in HTTP 1.1 proxy response " + tunnel.hashCode());
				}
				if ("HTTP/1.0".equalsIgnoreCase(version) && !"Keep-Alive".equalsIgnoreCase(connectionHeader))
				{
					 SocketPoolManager.log("<IaikSecureSocket> Not Found keep-alive header in HTTP 1.0 proxy response " + tunnel.hashCode());
				}
			}
			if (SocketPoolManager.DEBUG)
				SocketPoolManager.log("<IaikSecureSocket> Tunnel Created Successfully");
		} else {
			String error = String.valueOf(responseHeader.getResponseCode()) + " " + responseHeader.getResponseMessage();
			if (SocketPoolManager.DEBUG)
				SocketPoolManager.log("<IaikSecureSocket> Proxy response (Error): " + error);
			// The tunnel is closed here before the throw; the caller's catch closes it again and
			// ignores any error from that.
			tunnel.close();
			throw new IOException(error);
		}
	}
	
	/**
	 * Returns false without doing anything; sockets from this class are handshaken through
	 * startHandshake(Socket), and the two stream getters below always throw.
	 */
	@Override
	public boolean startHandshake() throws IOException {
		return false;
	}
	@Override
	public InputStream getSocketInputStream() throws IOException {
			throw new IOException(new UnsupportedOperationException("Not Implemented."));
	}
	@Override
	public OutputStream getSocketOutputStream() throws IOException {
			throw new IOException(new UnsupportedOperationException("Not Implemented."));
	}
}
