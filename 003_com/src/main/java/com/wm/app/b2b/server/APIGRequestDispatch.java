/*
 * Forwards API gateway requests: it asks the registered request processor whether a URL is a
 * mediator request, hands mediation to that processor, and sends the mediated request over a
 * pooled internal socket to the listener registered under an alias. handleMediatorRequest builds
 * an APIGState that carries this dispatcher, which gives the processor a handle back to
 * forwardToInternalServer. Forwarding gets a socket through getInternalSocket, which registers a
 * waiter on the pool until a socket is ready, then writes the header and body and reads the
 * response into the state. Failed socket attempts are retried up to ten times when the body can be
 * replayed. A finally block pools or closes the socket, clears a pending waiter and decrements the
 * DoS in-progress counters. The waiter flag is instance state shared by every call on the same
 * dispatcher.
 */
package com.wm.app.b2b.server;

import com.zallador.is.apigateway.APIGException;
import com.zallador.is.apigateway.APIGHandler;
import com.zallador.is.apigateway.APIGRequestProcessor;
import com.zallador.is.apigateway.APIGState;
import com.zallador.is.enterprisegateway.EnterpriseGatewayUtil;
import com.zallador.is.enterprisegateway.processors.GlobalDoSFilterProcessor;
import com.zallador.is.enterprisegateway.processors.IPDoSFilterProcessor;
import com.wm.net.HttpFormatException;
import com.wm.net.HttpHeader;
import com.wm.net.HttpInputStream;
import com.wm.net.HttpOutputStream;
import com.wm.net.NetException;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.SocketWrapper;
import com.wm.resources.B2BServMsgBundle;
import com.wm.resources.HttpMessageBundle;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Base64;
import com.wm.util.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;

public class APIGRequestDispatch {
	
	/**
	 * Pool that internal sockets are borrowed from and returned to, keyed by port.
	 */
	private SocketPoolManager socketPool;

	/**
	 * Looked up once at construction; if it is null, isMediatorRequest and handleMediatorRequest
	 * throw a RuntimeException.
	 */
	private APIGRequestProcessor apigRequestProcessor;
	
	/**
	 * Milliseconds getInternalSocket may spend polling the pool; zero or less means it waits
	 * without limit.
	 */
	private int requestTimeout;

	/**
	 * Milliseconds slept between empty polls of the pool, and before each retry after the first.
	 */
	private int sleepInterval;

	private static final int DEFAULT_SLEEP_INTERVAL = 1000; // in ms
	/**
	 * Zero disables the polling timeout.
	 */
	private static final int DEFAULT_REQUEST_TIMEOUT = 0;

	private static final Class<HttpMessageBundle> BUNDLE = HttpMessageBundle.class;

	// 26 == Expectation Failed
	private static final HttpFormatException EXPECTATION_FAILED_EXCEPTION = new HttpFormatException(BUNDLE, "26", "", 417);

	/**
	 * Shared, prebuilt exceptions keyed by HTTP status; the same instance is thrown on every use.
	 * They serve the 100-continue check and the 500 fallback in handleInternalSocketError.
	 */
	private static final Map<Integer, HttpFormatException> FORMAT_EXCEPTIONS = new HashMap<Integer, HttpFormatException>();

	/**
	 * Passed to the pool on each get.
	 */
	private boolean testConnection = false;
	
	/**
	 * True from addWaiter until removeWaiter, so the finally block in forwardToInternalServer can
	 * remove a waiter that getInternalSocket left behind when it threw.
	 */
	private boolean isRemoveWaiterPending = false;
	
	/**
	 * When set, headers and payloads are printed to standard output at each mediation stage.
	 */
	private boolean debug = false;

	static {

		// Only these five statuses have entries; any other non-100 status falls back to
		// Expectation Failed.
		FORMAT_EXCEPTIONS.put(400, new HttpFormatException(BUNDLE, "24", "",
				400)); // 24 = Bad Request
		FORMAT_EXCEPTIONS.put(401, new HttpFormatException(BUNDLE, "13", "",
				401)); // 13 = Unauthorized
		FORMAT_EXCEPTIONS.put(403, new HttpFormatException(BUNDLE, "12", "",
				403)); // 12 = Forbidden
		FORMAT_EXCEPTIONS.put(500,
				new HttpFormatException(BUNDLE, "28", "", 500)); // 28 = Server Error
		FORMAT_EXCEPTIONS.put(411,
				new HttpFormatException(BUNDLE, "15", "", 411)); // 15 == Length Required
	}

	public APIGRequestDispatch(SocketPoolManager socketPool) {
		this.apigRequestProcessor = APIGHandler.getInstance().getRegisteredReqProcessor();
		this.socketPool = socketPool;
		// Integer.getInteger falls back to the default when the property is missing or not a valid
		// integer.
		this.requestTimeout = Integer.getInteger(
				"watt.server.rg.internalsocket.timeout", DEFAULT_REQUEST_TIMEOUT);
		this.sleepInterval = Integer.getInteger(
				"watt.server.rg.internalsocket.sleepInterval", DEFAULT_SLEEP_INTERVAL);

		String testConnProperty = System
				.getProperty("watt.server.rg.internalsocket.testConnection");

		if (testConnProperty != null) {
			// Boolean.getBoolean is true only when the property equals "true" ignoring case, so
			// any other value leaves the flag false.
			this.testConnection = Boolean
					.getBoolean("watt.server.rg.internalsocket.testConnection");
		}
		
		String debugProperty = System
        				.getProperty("watt.server.apig.dispatch.debug");

		if (debugProperty != null) {
		    this.debug = Boolean
        	    			.getBoolean("watt.server.apig.dispatch.debug");
		}
	}

	/**
	 * Resolves the alias to its listener's port. A missing listener or a negative port is logged
	 * and raised as an APIGException naming the thread hash, the remote host and the URL.
	 */
	private static int getRegistrationPortFromAlias(String registrationAlias,
			String remoteHost, String requestUrl) throws Exception {

		int internalPortNumber = -1;
		ServerListenerIf listener = ListenerAdmin
				.getListenerByAlias(registrationAlias);

		if (listener != null) {
			internalPortNumber = listener.getPort();
		}

		if (internalPortNumber < 0) {

			JournalLogger.logError(15, 53,
					new String[] { String.valueOf(Thread.currentThread().hashCode()),
							registrationAlias });
			throw new APIGException(B2BServMsgBundle.class,
					"53.16", "",
					new Object[] {
							String.valueOf(Thread.currentThread()
									.hashCode()), remoteHost, requestUrl });
		}

		return internalPortNumber;

	}

	/**
	 * Delegates the decision to the registered processor.
	 */
	public boolean isMediatorRequest(String requestUrl) {

		if (this.apigRequestProcessor == null) {
			throw new RuntimeException("APIGRequestProcessor is null!");
		}

		return this.apigRequestProcessor.isMediatorRequest(requestUrl);
	}

	/**
	 * Debug output is wrapped in its own try blocks so that a printing failure never stops
	 * mediation.
	 */
	public APIGState handleMediatorRequest(ProtocolState protocolState) {

		if (this.apigRequestProcessor == null) {
			throw new RuntimeException("APIGRequestProcessor is null!");
		}
		
		if (this.debug) {
			try {
			    HttpHeader requestHeader = protocolState.getRequestHeader();
			    printHeaders("Request headers> Before request mediation", requestHeader);
			    System.out.println("Version: " + requestHeader.getVersion());
			    System.out.println("Request Type: " + requestHeader.getRequestType());
			    System.out.println("Request URL: " + requestHeader.getRequestUrl());
                printPayload("Request payload> Before request mediation", protocolState.getInStream().getClonedStream(-1L), StandardCharsets.UTF_8);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		// A fresh state per request holds this dispatcher and the protocol state for the
		// processor.
		APIGState apigState = new APIGState();
		apigState.setAPIGReqDispatchInstance(this);
		apigState.setProtocolState(protocolState);
		APIGState returnState = this.apigRequestProcessor.processRequest(apigState);

		if (this.debug) {
            try {
                HttpHeader responseHeader = returnState.getRespHeader();
                printHeaders("Response headers> After response mediation", responseHeader);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

		return returnState;
	}

	/**
	 * The protocol state is cast to HTTPState before the try block, so a non-HTTP state fails
	 * before the cleanup in finally runs.
	 */
	public APIGState forwardToInternalServer(APIGState apigState, String registrationAlias) throws Exception {

		HTTPState httpState = (HTTPState) apigState.getProtocolState();
		
		if (this.debug) {
		    try {
		        HttpHeader requestHeader = httpState.getRequestHeader();
                printHeaders("Request headers> After request mediation", requestHeader);
                System.out.println("Version: " + requestHeader.getVersion());
                System.out.println("Request Type: " + requestHeader.getRequestType());
                System.out.println("Request URL: " + requestHeader.getRequestUrl());
                printPayload("Request payload> After request mediation", httpState.getInStream().getClonedStream(-1L), StandardCharsets.UTF_8);
            }catch (Exception e){
		        e.printStackTrace();
            }
        }
	
		// marked records that the request stream was marked, so later attempts can reset it and
		// finally can reset the client stream; releaseSocket is cleared whenever the socket may be
		// mid-stream or broken.
		boolean marked = false;
		boolean releaseSocket = true;
		Socket internalSocket = null;
		int internalPortNumber = -1;

		boolean requestBodyRead = false;
		Exception lastException = null;
		// Attempts are capped at ten; the retry counter only advances on a retryable socket
		// failure.
		final int maxTries = 10;
		// Body length sent on the first attempt, compared against each retry.
		int requestLength = -1;

		try {

			internalPortNumber = getRegistrationPortFromAlias(registrationAlias, httpState.getRemoteHost(),
					httpState.getRequestUrl());
			
			HttpOutputStream clientOutputStream = httpState.getOutStream();

			HttpHeader internalResponseHeader = null;
			HttpInputStream internalInputStream = null;

			int retryCount = 0;

			while ((retryCount < maxTries)) {

				boolean canRetry = true;

				// Header and body are fetched again on every attempt, and the hidden client
				// headers are re-added to that header.
				final HttpHeader internalRequestHeader = apigState.getReqHeader();
				internalResponseHeader = new HttpHeader(2,
						internalRequestHeader.getURL());

				final InputStream requestInputStream = apigState.getRequest();

				// Add hidden headers describing the original client connection
				processSpecialHeaders(httpState, internalRequestHeader);

				try {

					/*
					 * Step 1) Get internal socket to server. Internal socket can be
					 * retrieved from pool or created.
					 */
					internalSocket = getInternalSocket(retryCount > 0, internalPortNumber,
							httpState.getLocalPort());

					/*
					 * Step 2) Connect HttpOutputStream to server's output stream
					 */
					HttpOutputStream internalOutputStream = new HttpOutputStream(
							internalSocket.getOutputStream(), internalRequestHeader);

					/*
					 * Step 3) Connect HttpInputStream to server's input stream
					 */
					internalInputStream = new HttpInputStream(
							internalSocket.getInputStream(), internalResponseHeader);

					// Rewinds a body that an earlier attempt consumed, so the retry resends it
					// from the start.
					if (marked) {
						// Reset to beginning of stream.
						requestInputStream.reset();
						requestBodyRead = false;
					}

					// prepare for retry
					if (requestInputStream.markSupported()) {

						// The mark limit is Integer.MAX_VALUE so a body of any length stays
						// replayable.
						requestInputStream.mark(Integer.MAX_VALUE);
						marked = true;
						canRetry = true;

					} else if (((retryCount > 0) && requestBodyRead)) {
						// skip putting anything into pool since we haven't finished the
						// request and unreproducible output

						canRetry = false;
						// A body that cannot be rewound and was already partly sent cannot be
						// reproduced. The attempt fails with the previous error, and
						// canRetry=false makes the inner IOException catch rethrow it.
						// lastException is non-null here because retries only begin after that
						// catch sets it.
						releaseSocket = false;

						JournalLogger.logError(14, 53, new String[] { String.valueOf(Thread
								.currentThread().hashCode()), lastException.getMessage(), String.valueOf(retryCount) });

						throw lastException;
					}

					/*
					 * write the request header out to the server
					 */
					internalOutputStream.writeHeader(true);

					/*
					 * Step 4) If we have Expect: 100-continue, then check if we should send
					 * the body
					 */

					if (internalRequestHeader.expectsContinue()) {

						// got header, wait for ok/fail-------
						internalOutputStream.flush(true);

						// now process the response to that
						internalResponseHeader.read(internalInputStream);

						// parse response
						if (!internalInputStream.isResponseValid()) {
							// short-circuit
							throw new NetException(NetExceptionBundle.class,
									NetExceptionBundle.CONNECTION_CLOSED, "");
						}

						// anything other than 100 is written to the client and thrown
						int status = internalResponseHeader.getResponseCode();
						// For example, 401 maps to the Unauthorized exception, 302 has no entry
						// and is not 100 so it becomes Expectation Failed, and 100 yields null so
						// the body is sent.
						HttpFormatException formatExp = FORMAT_EXCEPTIONS.get(Integer.valueOf(status));

						if ((formatExp == null) && (status != 100)) {
							formatExp = EXPECTATION_FAILED_EXCEPTION;
						}

						// A rejected 100-continue is written straight to the client before the
						// exception is thrown.
						if (formatExp != null) {
							// copy headers
							clientOutputStream.setHeader(internalResponseHeader);
							// write out the response
							internalResponseHeader.write(clientOutputStream);

							String transferEncoding = internalResponseHeader
									.getFieldValue("Transfer-Encoding");

							// A chunked reply leaves unread data on the socket, so the socket must
							// not go back to the pool.
							if ("chunked".equals(transferEncoding)) {
								// don't clean it up for reuse since its in midstream
								releaseSocket = false;
							}

							throw formatExp;
						}

						// The interim 100 reply is set aside; the body is sent next and the final
						// reply is read into a fresh header.
						internalResponseHeader = new HttpHeader(2,
								internalRequestHeader.getURL());
						// The stream is pointed at the new header so the final response is read
						// into it.
						internalInputStream.setHeader(internalResponseHeader);
					}

					if (retryCount > 0) {

						JournalLogger.logInfo(8, 53, new String[] {
								String.valueOf(Thread.currentThread().hashCode()), lastException.getMessage(),
								String.valueOf(retryCount), internalRequestHeader.getRequestUrl(),
								httpState.getClientHost(), httpState.getClientPort() });
					}

					// Set before piping, so a failure part-way through the body counts as the body
					// having been read.
					requestBodyRead = true;

					int length = Streams.pipe(requestInputStream, internalOutputStream,
							2048, -1, false);

					// Example: the first attempt sends 500 bytes and a retry sends 300. The
					// mismatch is logged, canRetry is cleared, and the previous error is rethrown
					// without another attempt. A first length of zero or less skips this check.
					if (retryCount == 0) {
						// we've just finished sending real data
						requestLength = length;
					} else if ((requestLength > 0) && (length != requestLength)) {
						JournalLogger
								.logWarning(11, 53,
										new Object[] {
												String.valueOf(Thread.currentThread().hashCode()),
												String.valueOf(length), String.valueOf(requestLength),
												Integer.valueOf(retryCount) });

						canRetry = false;
						throw lastException;
					}

					// flush request to server
					internalOutputStream.flush(true);

					/*
					 * handle the response
					 */
					internalResponseHeader.read(internalInputStream);

					// parse response
					if (!internalInputStream.isResponseValid()) {
						// short-circuit
						throw new NetException(NetExceptionBundle.class,
								NetExceptionBundle.CONNECTION_CLOSED, "");
					}
					// set the response headers and apigstate.response type to
					// inputstream here
					apigState.setRespHeader(internalResponseHeader);
					// The response stream reads from the internal socket; the method returns the
					// state to the caller rather than consuming it here.
					apigState.setResponse(internalInputStream);
					
					// Print the response headers and stream to Console, if debug logging is on
					if (this.debug) {
					    try {
					        printHeaders("Response headers> Before response mediation", internalResponseHeader);
                            printPayload("Response payload> Before response mediation", internalInputStream.getClonedStream(-1L), StandardCharsets.UTF_8);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

					// Returning from inside the loop still runs the finally block.
					return apigState;

				} catch (final HttpFormatException | SocketTimeoutException e) {
					JournalLogger.logError(9999, 53, new String[]{e.getMessage()});
					throw e;
				} catch (final IOException ioe) {

					Server.logError(ioe);
					lastException = ioe;

					JournalLogger.logError(9999, 53, new String[]{ioe.getMessage()});

					// Only socket failures that the pool recognises are retried. The broken socket
					// is closed, and there is no pause before the first retry.
					if (canRetry && SocketPoolManager.isSocketFailure(ioe, true)) {

						// get rid of it.

						SocketPoolManager.closeSocket(internalSocket);

						try {

							// pause before retrying again
							if (retryCount > 0) {
								Thread.sleep(this.sleepInterval);
							}

						} catch (final InterruptedException e) {
							// ignore
						}
						retryCount++;
					} else {
						throw ioe;
					}
				}
			}

			// Reached only after all ten attempts failed, in which case lastException holds the
			// final failure.
			if (lastException != null) {
				throw lastException;
			}

		} catch (IOException | RuntimeException e) {

			// For an IOException, handleInternalSocketError throws either the exception itself if
			// it is a format exception or the shared 500 exception. The throw below is therefore
			// reached only for RuntimeExceptions, after the socket has been closed.
			boolean throwFormatException = (e instanceof HttpFormatException)
					|| (e instanceof IOException);
			releaseSocket = false;
			handleInternalSocketError(e, internalSocket, throwFormatException);

			throw e;

		} finally {

			// Runs on success and on failure alike.
			JournalLogger.logDebugPlus(9999, 149, new Object[] { "APIGRequestDispatch- Finally..." });
			
			if ( EnterpriseGatewayUtil.isEnterpriseGatewayLicensed()) {
			    // The flag on HTTPState makes each request decrement the IP and global in-progress
			    // counters once, even if another path has already done so.
			    if( !httpState.isRGInProgressCountDecreased() ) {
    			    String dMsg = "APIGRequestDispatch - invoking methods to decrement the in-progress request counters.";
                    JournalLogger.logDebugPlus(9999, 149, new Object[] { dMsg });
    			    // Decrement the counter for in-progress requests
    				IPDoSFilterProcessor.getInstance().decrementInprogressRequestForIP(httpState);
    				GlobalDoSFilterProcessor.getInstance().decrementInprogressRequestForIP();
    				httpState.setRGInProgressCountDecreased(true);			    
		        }else {
		            String dMsg = "APIGRequestDispatch - request counter is already decremented.";
		            JournalLogger.logDebugPlus(9999, 149, new Object[] { dMsg });
			    }
			}
	
			// Covers getInternalSocket throwing after addWaiter but before removeWaiter, for
			// example when writing the begin marker fails.
			if (this.isRemoveWaiterPending) {
				removeWaiter(internalPortNumber);
			}

			// Sockets are pooled unless an attempt left them mid-request or failed; those are
			// closed instead and close errors are ignored.
			if (releaseSocket) {
				releaseInternalSocket(internalSocket, internalPortNumber);
			} else if (internalSocket != null) {
				try {
					SocketPoolManager.closeSocket(internalSocket);
				} catch (final Throwable t) {
					// ignore
				}
			}

			// Rewinds the client's input stream to its mark; any failure is ignored so it cannot
			// hide the method's result.
			if (marked) {
				try {
					httpState.getInStream().reset();
				} catch (Throwable t) {
					// ignore
				}
			}
		}

		return apigState;
	}

	/**
	 * Passes the client connection and the local listener to the internal server as hidden header
	 * fields. Each client certificate is Base64-encoded into its own field, so a chain of two
	 * gives $$$WebmCertCount "2", $$$WebmCert-0 and $$$WebmCert-1. Encoding errors are rethrown as
	 * an IOException that keeps only the message.
	 */
	private void processSpecialHeaders(HTTPState httpState, HttpHeader httpHeader) throws Exception {

		// Pass in some information out-of-band
		// Add special hidden headers
		httpHeader.addField("$$$WebmReverseInvokeClientHost", httpState.getRemoteHost());
		httpHeader.addField("$$$WebmReverseInvokeClientPort", httpState.getRemotePort());
		httpHeader.addField("$$$WebmReverseInvokeClientHostPort", httpState.getReqHdr().getFieldValue("Host"));
		httpHeader.addField("$$$WebmReverseInvokeHost", httpState.getLocalHost());
		httpHeader.addField("$$$WebmReverseInvokePort", httpState.getLocalPort());
		httpHeader.addField("$$$WebmReverseInvokeProtocol", httpState.getProtocol());
		httpHeader.addField("$$$WebmReverseInvokeSubProtocol", httpState.getSubProtocol());

		// Pass in client certs, if any
		X509Certificate chain[] = httpState.getCertificateChain();
		if ((chain != null) && (chain.length > 0)) {
			httpHeader.addField("$$$WebmCertCount", Integer.toString(chain.length));
			int i = 0;
			try {
				while (i < chain.length) {
					String attr = "$$$WebmCert-" + i;
					String value = new String(Base64.encode(chain[i].getEncoded(), false));
					httpHeader.addField(attr, value);
					i++;
				}
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
		}
	}

	/**
	 * Polls the pool until it yields a socket, sleeping sleepInterval after each empty poll. The
	 * timeout check runs after each get, so a socket obtained on the poll that times out is
	 * returned to the pool before the SocketTimeoutException. On a retry, sockets that fail the RG
	 * validity check are closed and polling continues immediately.
	 */
	private Socket getInternalSocket(boolean isRetry, int internalPortNumber, int localPort)
			throws Exception {

		long start = System.currentTimeMillis();

		this.addWaiter(internalPortNumber);

		Socket internalSocket = null;

		ResourceBundle bundle = com.zallador.is.resources.ResourceBundle
				.getBundle("com.wm.resources.HttpMessageBundle");

		String[] params = new String[] { Integer.toString(localPort) };
		// The timeout message is built once, before polling starts.
		final String msg = JournalLogger.getString(bundle, "31", params);

		while (true) {

			internalSocket = this.socketPool.get(internalPortNumber, this.testConnection);

			if (this.requestTimeout > 0
					&& System.currentTimeMillis() - start > this.requestTimeout) {

				this.removeWaiter(internalPortNumber);

				releaseInternalSocket(internalSocket, internalPortNumber);

				throw new SocketTimeoutException(msg);
			}

			if (internalSocket == null) {

				try {
					Thread.sleep(this.sleepInterval);
				} catch (final Exception e) {
					// ignore
				}
			} else {
				// on retry, only accept a valid socket
				if (isRetry && !SocketWrapper.isValidRGSocket(internalSocket)) {
					// close it and keep going
					SocketPoolManager.closeSocket(internalSocket);
					continue;
				} else {
					break;
				}
			}
		}

		try {

			// The begin marker is written and flushed before the socket is used for the request.
			internalSocket.getOutputStream().write(
					HTTPRevInvokeDispatch.RG_BEGIN);
			internalSocket.getOutputStream().flush();

			/*
			 * set up timeout on socket
			 */
			int timeout = Config.timeout() * 1000;
			internalSocket.setSoTimeout(timeout);

			this.removeWaiter(internalPortNumber);

		} catch (final IOException ioe) {

			// On failure the socket is closed and the waiter stays registered, leaving the finally
			// block in forwardToInternalServer to remove it.
			SocketPoolManager.closeSocket(internalSocket);
			Server.logError(ioe);
			throw ioe;
		}

		return internalSocket;
	}

	/**
	 * Keeps the pool's waiter registration and the pending flag in step.
	 */
	private void addWaiter(int port) {
		this.socketPool.addWaiter(port);
		this.isRemoveWaiterPending = true;
	}

	private void removeWaiter(int port) {
		this.socketPool.removeWaiter(port);
		this.isRemoveWaiterPending = false;
	}

	/**
	 * Null is ignored. The read timeout is reset to zero (no limit) before pooling so an idle
	 * pooled socket does not time out. The socket is keyed by its remote address and the given
	 * port, which callers pass as the internal port.
	 */
	protected void releaseInternalSocket(Socket socket, int localPort) {
		if (socket != null) {
			try {

				socket.setSoTimeout(0);

			} catch (SocketException so) {
				Server.logError(so);
			}

			this.socketPool.put(socket.getInetAddress().getHostAddress(),
					localPort, socket);
		}
	}

	/**
	 * Always closes the socket first. It then returns only when throwFormatException is false, and
	 * otherwise throws the format exception or the shared 500 exception.
	 */
	private void handleInternalSocketError(Exception io, Socket socket,
			boolean throwFormatException) throws IOException {

		closeSocket(socket);

		if (!throwFormatException) {
			return;
		}

		if (io instanceof HttpFormatException) {
			throw (HttpFormatException) io;
		} else {
			throw FORMAT_EXCEPTIONS.get(500);
		}
	}

	/**
	 * Close errors are logged and not thrown, so cleanup continues.
	 */
	private void closeSocket(Socket socket) {
		try {
			this.socketPool.close(socket);
		} catch (final Exception ee) {
			Server.logError(ee);
		}
	}

	public static void printHeaders(String id, HttpHeader httpHeader) {
		System.out.println("---------------------------------------------");
		System.out.println("| " + id + " |");
		System.out.println("---------------------------------------------");

		// A null header prints only the banner lines.
		if(httpHeader!= null) {
			Map<String, String> headers = httpHeader.getFieldsMap();

			for (String key : headers.keySet()) {
				String value = headers.get(key);
				System.out.println(key + ": " + value);
			}
		}
		System.out.println("---------------------------------------------");
	}

	/**
	 * Reads the whole stream into one string, so the stream it is given is used up; read errors
	 * are printed and not thrown.
	 */
	public static void printPayload(String id, InputStream inputStream, Charset charset) {
		System.out.println("---------------------------------------------");
		System.out.println("| " + id + " |");
		System.out.println("---------------------------------------------");

		if(inputStream != null) {
			try {
				System.out.println(IOUtils.toString(inputStream, charset));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("---------------------------------------------");
	}
}
