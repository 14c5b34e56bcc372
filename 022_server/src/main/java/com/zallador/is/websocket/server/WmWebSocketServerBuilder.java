/*
 * Gathers settings for an embedded Jetty server that accepts WebSocket connections, and turns them
 * into a WmWebSocketServer ready to start. Callers chain the setters, each of which returns the
 * builder, and then call build with a listener. build first assembles the server with its thread
 * pool and a handler chain that holds the WebSocket policy and the listener. It creates the
 * connector only after that, because the connector needs the server instance. The private helpers
 * read the fields at build time, so a change made after build affects only servers built later.
 * With ssl on, the connector gets a TLS layer whose protocols and cipher suites come from
 * JSSESecureSocketFactory and a Config property.
 */
package com.zallador.is.websocket.server;

import com.zallador.is.websocket.common.WmWebSocketPolicy;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.security.Util;
import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.Strings;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.eclipse.jetty.http.CookieCompliance;
import org.eclipse.jetty.http.HttpScheme;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

/**
 * Some size setters take kilobytes and store bytes, while every getter returns the stored value
 * unchanged. Passing a getter's result back to one of those setters therefore multiplies it by
 * 1024 a second time.
 */
public class WmWebSocketServerBuilder {

	/**
	 * Multiplier used by the kilobyte-taking setters; for example 32 * KB = 32768 bytes.
	 */
	public static final int KB = 1024;

	/**
	 * Stored in bytes; setHttpConfOutputBufferSize takes kilobytes, so an argument of 64 stores
	 * 65536.
	 */
	private int httpConfOutputBufferSize = 32 * KB;

	/**
	 * Derived only once, at construction, from the default buffer size: 32768 / 4 = 8192 bytes.
	 * Later changes to the buffer size do not update it, and its own setter takes bytes, not
	 * kilobytes.
	 */
	private int httpConfOutputAggregationSize = this.httpConfOutputBufferSize / 4;

	/**
	 * Bytes; the setter takes kilobytes, so 8 gives 8192.
	 */
	private int httpConfRequestHeaderSize = 8 * KB;

	/**
	 * Bytes; the setter takes kilobytes, the same as the request header size.
	 */
	private int httpConfResponseHeaderSize = 8 * KB;

	/**
	 * A plain count that is never scaled by KB.
	 */
	private int httpConfHeaderCacheSize = 512;

	private int httpConfSecurePort = 443;

	/**
	 * This and the blocking timeout stay -1 unless set, and both are forwarded to
	 * HttpConfiguration as they are.
	 */
	private long httpConfIdleTimeout = -1;

	private long httpConfBlockingTimeout = -1;

	private String httpConfSecureScheme = HttpScheme.HTTPS.asString();

	private boolean httpConfDelayDispatchUntilContent = true;

	private boolean httpConfPersistentConnectionsEnabled = true;

	private int httpConfMaxErrorDispatches = 10;

	private long httpConfMinRequestDataRate = 0;

	private boolean httpConfSendServerVersion = false;

	private boolean httpConfSendXPoweredBy = false;

	private boolean httpConfSendDateHeader = true;

	/**
	 * RFC6265 cookie parsing is the default; the setter accepts any other CookieCompliance value.
	 */
	private CookieCompliance httpConfCookieCompliance = CookieCompliance.RFC6265;

	/**
	 * The STS fields and the SNI check only take effect when ssl is true, because
	 * buildHttpConfiguration adds the SecureRequestCustomizer only then.
	 */
	private long httpConfStsMaxAge = -1;

	private boolean httpConfStsIncludeSubDomains = true;

	private boolean httpConfSniHostCheck = true;

	/**
	 * The thread pool fields feed buildQueuedThreadPool; its idle and stop timeouts are in
	 * milliseconds, so 60000 is one minute of idle time.
	 */
	private int threadPoolMinThreads = 10;

	private int threadPoolMaxThreads = 250;

	private int threadPoolIdleTimeout = 60000;

	private int threadPoolStopTimeout = 5000;

	private int threadPoolPriority = Thread.NORM_PRIORITY;

	private int threadPoolLowThreadsThreshold = 25;

	private boolean threadPoolDaemon = true;

	private boolean threadPoolDetailedDump = false;

	/**
	 * Passed to the connector as its accept backlog.
	 */
	private int connectorAcceptQueueSize = 6000;

	private boolean connectorInheritChannel = false;

	private long connectorIdleTimeout = 30000L;

	private long connectorStopTimeout = 30000L;

	private boolean connectorReuseAddress = true;

	/**
	 * -1 is passed to setSoLingerTime unchanged.
	 */
	private int connectorLingerTime = -1;

	private int connectorAcceptorPriorityDelta = -2;

	private String connectorHost = "0.0.0.0";

	/**
	 * Also becomes part of the thread pool name; port 80 gives a pool named WebSocketServer@80.
	 */
	private int connectorPort = 80;

	/**
	 * Switches both buildHttpConfiguration and buildServerConnector between a plain HTTP connector
	 * and a TLS-first connector.
	 */
	private boolean ssl = false;

	/**
	 * When ssl is on, the keystore path and password are always passed to the SSL factory; the key
	 * manager password is passed only if it is non-null.
	 */
	private String sslKeyStorePath;

	private String sslKeyStorePassword;

	private String sslKeyManagerPassword;

	/**
	 * The trust store is configured only when both the path and the password are non-null; if only
	 * one is set, it is ignored.
	 */
	private String sslTrustStorePath;

	private String sslTrustStorePassword;

	private boolean serverStopAtShutdown = true;

	private boolean serverDumpAfterStart = false;

	private boolean serverDumpBeforeStop = false;

	/**
	 * Milliseconds, the same unit as the connector stop timeout.
	 */
	private long serverStopTimeout = 30000L;

	/**
	 * The default is in bytes; setPolicyMaxTextMessageSize(2000000) reproduces it, because 2000000
	 * * 1024 = 2048000000.
	 */
	private int policyMaxTextMessageSize = 2048000000;

	private int policyMaxTextMessageBufferSize = 32 * KB;

	private int policyMaxBinaryMessageSize = 2048000000;

	private int policyMaxBinaryMessageBufferSize = 32 * KB;

	/**
	 * 4 * KB = 4096 bytes; the setter takes kilobytes.
	 */
	private int policyInputBufferSize = 4 * KB;

	private long policyAsyncWriteTimeout = 60000L;

	/**
	 * Milliseconds; 300000 is five minutes.
	 */
	private long policyIdleTimeout = 300000L;

	/**
	 * Builds the HTTP-layer settings from the httpConf fields, copying each value exactly as
	 * stored with no unit conversion.
	 */
	private HttpConfiguration buildHttpConfiguration() {
		HttpConfiguration httpConfiguration = new HttpConfiguration();
		httpConfiguration.setOutputBufferSize(this.httpConfOutputBufferSize);
		httpConfiguration.setOutputAggregationSize(this.httpConfOutputAggregationSize);
		httpConfiguration.setRequestHeaderSize(this.httpConfRequestHeaderSize);
		httpConfiguration.setResponseHeaderSize(this.httpConfResponseHeaderSize);
		httpConfiguration.setHeaderCacheSize(this.httpConfHeaderCacheSize);
		httpConfiguration.setIdleTimeout(this.httpConfIdleTimeout);
		httpConfiguration.setBlockingTimeout(this.httpConfBlockingTimeout);
		httpConfiguration.setSecureScheme(this.httpConfSecureScheme);
		httpConfiguration.setSecurePort(this.httpConfSecurePort);
		httpConfiguration.setCookieCompliance(this.httpConfCookieCompliance);
		httpConfiguration.setDelayDispatchUntilContent(this.httpConfDelayDispatchUntilContent);
		httpConfiguration.setMaxErrorDispatches(this.httpConfMaxErrorDispatches);
		httpConfiguration.setMinRequestDataRate(this.httpConfMinRequestDataRate);
		httpConfiguration.setPersistentConnectionsEnabled(this.httpConfPersistentConnectionsEnabled);
		httpConfiguration.setSendServerVersion(this.httpConfSendServerVersion);
		httpConfiguration.setSendXPoweredBy(this.httpConfSendXPoweredBy);
		httpConfiguration.setSendDateHeader(this.httpConfSendDateHeader);

		// The secure request customizer is added only for TLS, so STS and SNI host settings never
		// reach a plain connector.
		if (this.ssl) {
			SecureRequestCustomizer src = new SecureRequestCustomizer();
			src.setStsMaxAge(this.httpConfStsMaxAge);
			src.setStsIncludeSubDomains(this.httpConfStsIncludeSubDomains);
			src.setSniHostCheck(this.httpConfSniHostCheck);
			httpConfiguration.addCustomizer(src);
		}

		return httpConfiguration;
	}

	/**
	 * A fresh HttpConfiguration is built on each call, so each server built gets its own settings
	 * object.
	 */
	private HttpConnectionFactory buildHttpConnectionFactory() {
		return new HttpConnectionFactory(this.buildHttpConfiguration());
	}

	/**
	 * The pool is passed to the server constructor in buildServer, so it has to exist before the
	 * server does.
	 */
	private QueuedThreadPool buildQueuedThreadPool() {
		QueuedThreadPool queuedThreadPool = new QueuedThreadPool();
		// connectorPort is read at this point, so setting the port after build does not rename an
		// existing server's pool.
		queuedThreadPool.setName("WebSocketServer@" + this.connectorPort);
		queuedThreadPool.setMinThreads(this.threadPoolMinThreads);
		queuedThreadPool.setMaxThreads(this.threadPoolMaxThreads);
		queuedThreadPool.setIdleTimeout(this.threadPoolIdleTimeout);
		queuedThreadPool.setStopTimeout(this.threadPoolStopTimeout);
		queuedThreadPool.setThreadsPriority(this.threadPoolPriority);
		queuedThreadPool.setDaemon(this.threadPoolDaemon);
		queuedThreadPool.setDetailedDump(this.threadPoolDetailedDump);
		queuedThreadPool.setLowThreadsThreshold(this.threadPoolLowThreadsThreshold);
		return queuedThreadPool;
	}

	/**
	 * Takes the server that has already been built, because a Jetty ServerConnector is tied to its
	 * server when it is constructed.
	 */
	private ServerConnector buildServerConnector(WmWebSocketServer server) {
		ServerConnector serverConnector;
		HttpConnectionFactory httpConnectionFactory = this.buildHttpConnectionFactory();
		if (this.ssl) {
			// SslContextFactory.Server is the server-side variant, used here for accepting TLS
			// connections.
			SslContextFactory sslContextFactory = new SslContextFactory.Server();
			sslContextFactory.setKeyStorePath(this.sslKeyStorePath);
			sslContextFactory.setKeyStorePassword(this.sslKeyStorePassword);
			// A null key manager password leaves that setting at the factory's default.
			if (this.sslKeyManagerPassword != null) {
				sslContextFactory.setKeyManagerPassword(this.sslKeyManagerPassword);
			}
			if (this.sslTrustStorePath != null && this.sslTrustStorePassword != null) {
				sslContextFactory.setTrustStorePath(this.sslTrustStorePath);
				sslContextFactory.setTrustStorePassword(this.sslTrustStorePassword);
			}
			// The SSL factory names HTTP/1.1 as the protocol that receives the decrypted bytes,
			// which matches the HttpConnectionFactory placed after it in the connector.
			SslConnectionFactory sslConnectionFactory = new SslConnectionFactory(sslContextFactory,
					HttpVersion.HTTP_1_1.asString());
			// Starts empty so that a failed lookup below leaves Jetty's own protocol defaults in
			// place.
			String[] enabledProtocols = new String[0];

			// get the server's enabled protocols list
			try {
				// Asks the platform JSSE socket factory for its enabled protocol names, passing an
				// empty Values.
				enabledProtocols = JSSESecureSocketFactory.getEnabledProtocols(true, new Values());
			} catch (NoSuchAlgorithmException e) {
				// On NoSuchAlgorithmException the stack trace is printed and building continues
				// with the empty array.
				e.printStackTrace();
			}

			// A null or empty result means this builder does not restrict the protocols at all.
			if (enabledProtocols != null && enabledProtocols.length > 0) {
				// set the protocols as found above
				sslContextFactory.setIncludeProtocols(enabledProtocols);
			}

			// Falls back to the literal "default" when the property is absent.
			String serverCiphersProp = Config.getProperty("default", "watt.net.jsse.server.enabledCipherSuiteList");
			// An empty value, or "default" in any letter case, keeps Jetty's cipher list; any
			// other value is parsed into an explicit list of suites to include.
			if (!Strings.isEmpty(serverCiphersProp) && !("default".equalsIgnoreCase(serverCiphersProp))) {
				try {
					// The parsed list is turned into an array sized to match it before being
					// handed to the factory.
					List<String> serverCiphers = Util.parseCiphersProperty(serverCiphersProp);
					sslContextFactory.setIncludeCipherSuites(serverCiphers
							.toArray(new String[serverCiphers.size()]));
				} catch (Exception e) {
					// Any parse failure makes build throw this unchecked ISRuntimeException, so no
					// server is returned.
					throw new ISRuntimeException(e);
				}
			}
			// The TLS factory comes first, so each connection starts with the handshake and then
			// passes to the HTTP factory.
			serverConnector = new ServerConnector(server, new ConnectionFactory[] { sslConnectionFactory,
					httpConnectionFactory });
		} else {
			serverConnector = new ServerConnector(server,
					new ConnectionFactory[] { httpConnectionFactory });
		}

		// These connector settings are applied in the same way to both the TLS and the plain
		// variant.
		serverConnector.setHost(this.connectorHost);
		serverConnector.setPort(this.connectorPort);
		serverConnector.setInheritChannel(this.connectorInheritChannel);
		serverConnector.setIdleTimeout(this.connectorIdleTimeout);
		serverConnector.setStopTimeout(this.connectorStopTimeout);
		serverConnector.setAcceptQueueSize(this.connectorAcceptQueueSize);
		serverConnector.setReuseAddress(this.connectorReuseAddress);
		serverConnector.setSoLingerTime(this.connectorLingerTime);
		serverConnector.setAcceptorPriorityDelta(this.connectorAcceptorPriorityDelta);
		return serverConnector;
	}

	/**
	 * Starts from the server-side policy and overrides its size and timeout limits, using the
	 * sizes in bytes as stored.
	 */
	private WmWebSocketPolicy buildWebSocketPolicy() {
		WmWebSocketPolicy policy = WmWebSocketPolicy.newServerPolicy();
		policy.setMaxTextMessageSize(this.policyMaxTextMessageSize);
		policy.setMaxTextMessageBufferSize(this.policyMaxTextMessageBufferSize);
		policy.setMaxBinaryMessageSize(this.policyMaxBinaryMessageSize);
		policy.setMaxBinaryMessageBufferSize(this.policyMaxBinaryMessageBufferSize);
		policy.setInputBufferSize(this.policyInputBufferSize);
		policy.setAsyncWriteTimeout(this.policyAsyncWriteTimeout);
		policy.setIdleTimeout(this.policyIdleTimeout);
		return policy;
	}

	/**
	 * Sets up the server and its handler chain but no connector; build adds the connector
	 * afterwards.
	 */
	private WmWebSocketServer buildServer(WebSocketListenerIf webSocketListener) {
		WmWebSocketServer server = new WmWebSocketServer(this.buildQueuedThreadPool());
		server.setStopAtShutdown(this.serverStopAtShutdown);
		server.setDumpAfterStart(this.serverDumpAfterStart);
		server.setDumpBeforeStop(this.serverDumpBeforeStop);
		server.setStopTimeout(this.serverStopTimeout);
		// Create webSocket Handler inside a context handler
		HandlerCollection handlerCollection = new HandlerCollection();
		// No context path is set on this ContextHandler here.
		ContextHandler contextHandler = new ContextHandler();
		// The same listener is given to both the creator and the handler, so they share one
		// listener instance.
		contextHandler.setHandler(new WmWebSocketHandlerImpl(this.buildWebSocketPolicy(),
				new WmWebSocketCreatorImpl(webSocketListener),
				webSocketListener));
		// The HandlerCollection holds this one context handler and nothing else.
		handlerCollection.setHandlers(new Handler[] { contextHandler });
		server.setHandler(handlerCollection);
		return server;
	}

	/**
	 * Each call builds a new server, pool and connector from the current fields, so the same
	 * builder can be reused for further servers.
	 */
	public WmWebSocketServer build(WebSocketListenerIf webSocketListener) {
		WmWebSocketServer wmWebSocketServer = this.buildServer(webSocketListener);
		// The connector is created after the server because its constructor needs the server; the
		// server gets exactly one connector.
		wmWebSocketServer.setConnectors(new Connector[] { this.buildServerConnector(wmWebSocketServer) });
		return wmWebSocketServer;
	}

	public int getHttpConfOutputBufferSize() {
		return this.httpConfOutputBufferSize;
	}

	/**
	 * Takes kilobytes, so 16 stores 16384. The aggregation size is not recomputed.
	 */
	public WmWebSocketServerBuilder setHttpConfOutputBufferSize(int httpConfOutputBufferSize) {
		this.httpConfOutputBufferSize = httpConfOutputBufferSize * KB;
		return this;
	}

	public int getHttpConfOutputAggregationSize() {
		return this.httpConfOutputAggregationSize;
	}

	/**
	 * Takes bytes, unlike the buffer-size setter, so 4096 stores 4096.
	 */
	public WmWebSocketServerBuilder setHttpConfOutputAggregationSize(int httpConfOutputAggregationSize) {
		this.httpConfOutputAggregationSize = httpConfOutputAggregationSize;
		return this;
	}

	public int getHttpConfRequestHeaderSize() {
		return this.httpConfRequestHeaderSize;
	}

	/**
	 * Takes kilobytes, so 16 stores 16384.
	 */
	public WmWebSocketServerBuilder setHttpConfRequestHeaderSize(int httpConfRequestHeaderSize) {
		this.httpConfRequestHeaderSize = httpConfRequestHeaderSize * KB;
		return this;
	}

	public int getHttpConfResponseHeaderSize() {
		return this.httpConfResponseHeaderSize;
	}

	/**
	 * Takes kilobytes, the same as the request header setter.
	 */
	public WmWebSocketServerBuilder setHttpConfResponseHeaderSize(int httpConfResponseHeaderSize) {
		this.httpConfResponseHeaderSize = httpConfResponseHeaderSize * KB;
		return this;
	}

	public int getHttpConfHeaderCacheSize() {
		return this.httpConfHeaderCacheSize;
	}

	/**
	 * Stored exactly as given, with no KB scaling.
	 */
	public WmWebSocketServerBuilder setHttpConfHeaderCacheSize(int httpConfHeaderCacheSize) {
		this.httpConfHeaderCacheSize = httpConfHeaderCacheSize;
		return this;
	}

	public int getHttpConfSecurePort() {
		return this.httpConfSecurePort;
	}

	public WmWebSocketServerBuilder setHttpConfSecurePort(int httpConfSecurePort) {
		this.httpConfSecurePort = httpConfSecurePort;
		return this;
	}

	public long getHttpConfIdleTimeout() {
		return this.httpConfIdleTimeout;
	}

	public WmWebSocketServerBuilder setHttpConfIdleTimeout(long httpConfIdleTimeout) {
		this.httpConfIdleTimeout = httpConfIdleTimeout;
		return this;
	}

	public long getHttpConfBlockingTimeout() {
		return this.httpConfBlockingTimeout;
	}

	public WmWebSocketServerBuilder setHttpConfBlockingTimeout(long httpConfBlockingTimeout) {
		this.httpConfBlockingTimeout = httpConfBlockingTimeout;
		return this;
	}

	public String getHttpConfSecureScheme() {
		return this.httpConfSecureScheme;
	}

	public WmWebSocketServerBuilder setHttpConfSecureScheme(String httpConfSecureScheme) {
		this.httpConfSecureScheme = httpConfSecureScheme;
		return this;
	}

	public boolean isHttpConfDelayDispatchUntilContent() {
		return this.httpConfDelayDispatchUntilContent;
	}

	public WmWebSocketServerBuilder setHttpConfDelayDispatchUntilContent(boolean httpConfDelayDispatchUntilContent) {
		this.httpConfDelayDispatchUntilContent = httpConfDelayDispatchUntilContent;
		return this;
	}

	public boolean isHttpConfPersistentConnectionsEnabled() {
		return this.httpConfPersistentConnectionsEnabled;
	}

	public WmWebSocketServerBuilder setHttpConfPersistentConnectionsEnabled(boolean httpConfPersistentConnectionsEnabled) {
		this.httpConfPersistentConnectionsEnabled = httpConfPersistentConnectionsEnabled;
		return this;
	}

	public int getHttpConfMaxErrorDispatches() {
		return this.httpConfMaxErrorDispatches;
	}

	public WmWebSocketServerBuilder setHttpConfMaxErrorDispatches(int httpConfMaxErrorDispatches) {
		this.httpConfMaxErrorDispatches = httpConfMaxErrorDispatches;
		return this;
	}

	public long getHttpConfMinRequestDataRate() {
		return this.httpConfMinRequestDataRate;
	}

	public WmWebSocketServerBuilder setHttpConfMinRequestDataRate(long httpConfMinRequestDataRate) {
		this.httpConfMinRequestDataRate = httpConfMinRequestDataRate;
		return this;
	}

	public boolean isHttpConfSendServerVersion() {
		return this.httpConfSendServerVersion;
	}

	public WmWebSocketServerBuilder setHttpConfSendServerVersion(boolean httpConfSendServerVersion) {
		this.httpConfSendServerVersion = httpConfSendServerVersion;
		return this;
	}

	public boolean isHttpConfSendXPoweredBy() {
		return this.httpConfSendXPoweredBy;
	}

	public WmWebSocketServerBuilder setHttpConfSendXPoweredBy(boolean httpConfSendXPoweredBy) {
		this.httpConfSendXPoweredBy = httpConfSendXPoweredBy;
		return this;
	}

	public boolean isHttpConfSendDateHeader() {
		return this.httpConfSendDateHeader;
	}

	public WmWebSocketServerBuilder setHttpConfSendDateHeader(boolean httpConfSendDateHeader) {
		this.httpConfSendDateHeader = httpConfSendDateHeader;
		return this;
	}

	public CookieCompliance getHttpConfCookieCompliance() {
		return this.httpConfCookieCompliance;
	}

	public WmWebSocketServerBuilder setHttpConfCookieCompliance(CookieCompliance httpConfCookieCompliance) {
		this.httpConfCookieCompliance = httpConfCookieCompliance;
		return this;
	}

	public long getHttpConfStsMaxAge() {
		return this.httpConfStsMaxAge;
	}

	/**
	 * Only has an effect on servers built while ssl is true.
	 */
	public WmWebSocketServerBuilder setHttpConfStsMaxAge(long httpConfStsMaxAge) {
		this.httpConfStsMaxAge = httpConfStsMaxAge;
		return this;
	}

	public boolean isHttpConfStsIncludeSubDomains() {
		return this.httpConfStsIncludeSubDomains;
	}

	public WmWebSocketServerBuilder setHttpConfStsIncludeSubDomains(boolean httpConfStsIncludeSubDomains) {
		this.httpConfStsIncludeSubDomains = httpConfStsIncludeSubDomains;
		return this;
	}

	public boolean isHttpConfSniHostCheck() {
		return this.httpConfSniHostCheck;
	}

	public WmWebSocketServerBuilder setHttpConfSniHostCheck(boolean httpConfSniHostCheck) {
		this.httpConfSniHostCheck = httpConfSniHostCheck;
		return this;
	}

	public int getThreadPoolMinThreads() {
		return this.threadPoolMinThreads;
	}

	public WmWebSocketServerBuilder setThreadPoolMinThreads(int threadPoolMinThreads) {
		this.threadPoolMinThreads = threadPoolMinThreads;
		return this;
	}

	public int getThreadPoolMaxThreads() {
		return this.threadPoolMaxThreads;
	}

	/**
	 * Stored unchecked; the builder does not compare it with the minimum thread count.
	 */
	public WmWebSocketServerBuilder setThreadPoolMaxThreads(int threadPoolMaxThreads) {
		this.threadPoolMaxThreads = threadPoolMaxThreads;
		return this;
	}

	public int getThreadPoolIdleTimeout() {
		return this.threadPoolIdleTimeout;
	}

	public WmWebSocketServerBuilder setThreadPoolIdleTimeout(int threadPoolIdleTimeout) {
		this.threadPoolIdleTimeout = threadPoolIdleTimeout;
		return this;
	}

	public int getThreadPoolStopTimeout() {
		return this.threadPoolStopTimeout;
	}

	public WmWebSocketServerBuilder setThreadPoolStopTimeout(int threadPoolStopTimeout) {
		this.threadPoolStopTimeout = threadPoolStopTimeout;
		return this;
	}

	public int getThreadPoolPriority() {
		return this.threadPoolPriority;
	}

	public WmWebSocketServerBuilder setThreadPoolPriority(int threadPoolPriority) {
		this.threadPoolPriority = threadPoolPriority;
		return this;
	}

	public int getThreadPoolLowThreadsThreshold() {
		return this.threadPoolLowThreadsThreshold;
	}

	public WmWebSocketServerBuilder setThreadPoolLowThreadsThreshold(int threadPoolLowThreadsThreshold) {
		this.threadPoolLowThreadsThreshold = threadPoolLowThreadsThreshold;
		return this;
	}

	public boolean isThreadPoolDaemon() {
		return this.threadPoolDaemon;
	}

	public WmWebSocketServerBuilder setThreadPoolDaemon(boolean threadPoolDaemon) {
		this.threadPoolDaemon = threadPoolDaemon;
		return this;
	}

	public boolean isThreadPoolDetailedDump() {
		return this.threadPoolDetailedDump;
	}

	public WmWebSocketServerBuilder setThreadPoolDetailedDump(boolean threadPoolDetailedDump) {
		this.threadPoolDetailedDump = threadPoolDetailedDump;
		return this;
	}

	public int getConnectorAcceptQueueSize() {
		return this.connectorAcceptQueueSize;
	}

	public WmWebSocketServerBuilder setConnectorAcceptQueueSize(int connectorAcceptQueueSize) {
		this.connectorAcceptQueueSize = connectorAcceptQueueSize;
		return this;
	}

	public boolean isConnectorInheritChannel() {
		return this.connectorInheritChannel;
	}

	public WmWebSocketServerBuilder setConnectorInheritChannel(boolean connectorInheritChannel) {
		this.connectorInheritChannel = connectorInheritChannel;
		return this;
	}

	public long getConnectorIdleTimeout() {
		return this.connectorIdleTimeout;
	}

	public WmWebSocketServerBuilder setConnectorIdleTimeout(long connectorIdleTimeout) {
		this.connectorIdleTimeout = connectorIdleTimeout;
		return this;
	}

	public boolean isConnectorReuseAddress() {
		return this.connectorReuseAddress;
	}

	public WmWebSocketServerBuilder setConnectorReuseAddress(boolean connectorReuseAddress) {
		this.connectorReuseAddress = connectorReuseAddress;
		return this;
	}

	public int getConnectorLingerTime() {
		return this.connectorLingerTime;
	}

	public WmWebSocketServerBuilder setConnectorLingerTime(int connectorLingerTime) {
		this.connectorLingerTime = connectorLingerTime;
		return this;
	}

	public int getConnectorAcceptorPriorityDelta() {
		return this.connectorAcceptorPriorityDelta;
	}

	public WmWebSocketServerBuilder setConnectorAcceptorPriorityDelta(int connectorAcceptorPriorityDelta) {
		this.connectorAcceptorPriorityDelta = connectorAcceptorPriorityDelta;
		return this;
	}

	public String getConnectorHost() {
		return this.connectorHost;
	}

	public WmWebSocketServerBuilder setConnectorHost(String connectorHost) {
		this.connectorHost = connectorHost;
		return this;
	}

	public int getConnectorPort() {
		return this.connectorPort;
	}

	/**
	 * Also changes the thread pool name of any server built afterwards.
	 */
	public WmWebSocketServerBuilder setConnectorPort(int connectorPort) {
		this.connectorPort = connectorPort;
		return this;
	}

	public boolean isSsl() {
		return this.ssl;
	}

	/**
	 * When true, the keystore path and password are passed to the SSL factory without any check,
	 * even if they are null.
	 */
	public WmWebSocketServerBuilder setSsl(boolean ssl) {
		this.ssl = ssl;
		return this;
	}

	public String getSslKeyStorePath() {
		return this.sslKeyStorePath;
	}

	public WmWebSocketServerBuilder setSslKeyStorePath(String sslKeyStorePath) {
		this.sslKeyStorePath = sslKeyStorePath;
		return this;
	}

	public String getSslKeyStorePassword() {
		return this.sslKeyStorePassword;
	}

	public WmWebSocketServerBuilder setSslKeyStorePassword(String sslKeyStorePassword) {
		this.sslKeyStorePassword = sslKeyStorePassword;
		return this;
	}

	public String getSslKeyManagerPassword() {
		return this.sslKeyManagerPassword;
	}

	/**
	 * Leaving this null means the key manager password is never set on the factory.
	 */
	public WmWebSocketServerBuilder setSslKeyManagerPassword(String sslKeyManagerPassword) {
		this.sslKeyManagerPassword = sslKeyManagerPassword;
		return this;
	}

	public String getSslTrustStorePath() {
		return this.sslTrustStorePath;
	}

	/**
	 * Has no effect unless the trust store password is also non-null.
	 */
	public WmWebSocketServerBuilder setSslTrustStorePath(String sslTrustStorePath) {
		this.sslTrustStorePath = sslTrustStorePath;
		return this;
	}

	public String getSslTrustStorePassword() {
		return this.sslTrustStorePassword;
	}

	public WmWebSocketServerBuilder setSslTrustStorePassword(String sslTrustStorePassword) {
		this.sslTrustStorePassword = sslTrustStorePassword;
		return this;
	}

	public boolean isServerStopAtShutdown() {
		return this.serverStopAtShutdown;
	}

	public WmWebSocketServerBuilder setServerStopAtShutdown(boolean serverStopAtShutdown) {
		this.serverStopAtShutdown = serverStopAtShutdown;
		return this;
	}

	public boolean isServerDumpAfterStart() {
		return this.serverDumpAfterStart;
	}

	public WmWebSocketServerBuilder setServerDumpAfterStart(boolean serverDumpAfterStart) {
		this.serverDumpAfterStart = serverDumpAfterStart;
		return this;
	}

	public boolean isServerDumpBeforeStop() {
		return this.serverDumpBeforeStop;
	}

	public WmWebSocketServerBuilder setServerDumpBeforeStop(boolean serverDumpBeforeStop) {
		this.serverDumpBeforeStop = serverDumpBeforeStop;
		return this;
	}

	public long getServerStopTimeout() {
		return this.serverStopTimeout;
	}

	public WmWebSocketServerBuilder setServerStopTimeout(long serverStopTimeout) {
		this.serverStopTimeout = serverStopTimeout;
		return this;
	}

	public int getPolicyMaxTextMessageSize() {
		return this.policyMaxTextMessageSize;
	}

	/**
	 * Takes kilobytes. Inputs above 2097151 overflow int, because 2097152 * 1024 = 2^31, and the
	 * result wraps to a negative size.
	 */
	public WmWebSocketServerBuilder setPolicyMaxTextMessageSize(int policyMaxTextMessageSize) {
		this.policyMaxTextMessageSize = policyMaxTextMessageSize * KB;
		return this;
	}

	public int getPolicyMaxTextMessageBufferSize() {
		return this.policyMaxTextMessageBufferSize;
	}

	/**
	 * Takes kilobytes, so 32 stores 32768.
	 */
	public WmWebSocketServerBuilder setPolicyMaxTextMessageBufferSize(int policyMaxTextMessageBufferSize) {
		this.policyMaxTextMessageBufferSize = policyMaxTextMessageBufferSize * KB;
		return this;
	}

	public int getPolicyMaxBinaryMessageSize() {
		return this.policyMaxBinaryMessageSize;
	}

	/**
	 * Takes kilobytes, with the same int overflow above 2097151 as the text limit.
	 */
	public WmWebSocketServerBuilder setPolicyMaxBinaryMessageSize(int policyMaxBinaryMessageSize) {
		this.policyMaxBinaryMessageSize = policyMaxBinaryMessageSize * KB;
		return this;
	}

	public int getPolicyMaxBinaryMessageBufferSize() {
		return this.policyMaxBinaryMessageBufferSize;
	}

	/**
	 * Takes kilobytes, so 32 stores 32768.
	 */
	public WmWebSocketServerBuilder setPolicyMaxBinaryMessageBufferSize(int policyMaxBinaryMessageBufferSize) {
		this.policyMaxBinaryMessageBufferSize = policyMaxBinaryMessageBufferSize * KB;
		return this;
	}

	public int getPolicyInputBufferSize() {
		return this.policyInputBufferSize;
	}

	/**
	 * Takes kilobytes, so 4 stores 4096, which is the default.
	 */
	public WmWebSocketServerBuilder setPolicyInputBufferSize(int policyInputBufferSize) {
		this.policyInputBufferSize = policyInputBufferSize * KB;
		return this;
	}

	public long getPolicyAsyncWriteTimeout() {
		return this.policyAsyncWriteTimeout;
	}

	/**
	 * Milliseconds, stored exactly as given with no KB scaling.
	 */
	public WmWebSocketServerBuilder setPolicyAsyncWriteTimeout(long policyAsyncWriteTimeout) {
		this.policyAsyncWriteTimeout = policyAsyncWriteTimeout;
		return this;
	}

	public long getPolicyIdleTimeout() {
		return this.policyIdleTimeout;
	}

	/**
	 * Milliseconds; the default of 300000 is five minutes.
	 */
	public WmWebSocketServerBuilder setPolicyIdleTimeout(long policyIdleTimeout) {
		this.policyIdleTimeout = policyIdleTimeout;
		return this;
	}
}
