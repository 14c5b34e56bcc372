package com.zallador.is.metadata.apiportal.publish;

import com.ibm.icu.text.MessageFormat;
import com.zallador.is.metadata.api.APIConnection;
import com.zallador.is.metadata.api.APIPortalConstants;
import com.zallador.is.metadata.api.exception.AbstractException;
import com.zallador.is.metadata.api.exception.AuthorizationException;
import com.zallador.is.metadata.api.exception.InvalidSwaggerException;
import com.zallador.is.metadata.api.exception.PublishException;
import com.zallador.is.metadata.api.exception.StreamCreationException;
import com.zallador.is.metadata.api.exception.UUIDException;
import com.zallador.is.metadata.resources.APMessageBundle;
import com.zallador.is.metadata.util.APLog;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.net.HttpContext;
import com.wm.net.HttpHeader;
import com.wm.net.mime.MimeData;
import com.wm.net.mime.MimeDataException;
import com.wm.net.mime.MimeDataUtil;
import com.wm.util.ValidationsUtil;
import com.wm.util.Values;
import com.wm.util.coder.IDataJSONCoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.net.ssl.SSLHandshakeException;

/**
 * APIPortal Rest Client used to invoke the API Portal interface. This is used
 * for all REST calls made to the API Portal to register or update a service in
 * the API Portal.
 * 
 * 
 */
public class APIPortalRestClient {

	private APIConnection connection;
	private InputStream swaggerStream;
	private String apiportalIdentifier;
	private String rsdName;
	private HttpContext ctx;
	private String type;

	public APIPortalRestClient(APIConnection connection, InputStream swaggerStream, String apiportalIdentifier,
			String type, String rsdName) {
		super();
		this.connection = connection;
		this.swaggerStream = swaggerStream;
		this.apiportalIdentifier = apiportalIdentifier;
		this.rsdName = rsdName;
		this.type = type;

	}

	/**
	 * Setup HTTPContext with auth information. Set headers and invoke makeCall
	 * method.
	 * 
	 * @return String identifier in API Portal for this swagger.
	 * @throws AbstractException
	 */
	public String invoke() throws AbstractException {
		ctx = Session.getHttpContext(true, "(httpclient)");
		ctx.setAuth(connection.getUserName(), connection.getPassword());

		try {
			// Order matters: the headers are parsed off the front of the stream, leaving it at the
			// body, which is then posted.
			InputStream mimeStream = prepareMimeStream();

			Values headers = prepareHttpHeader(mimeStream);

			String identifier = makeRestCall(headers, mimeStream);

			return identifier;

		} catch (MessagingException | IOException e) {
			// An UnknownHostException is an IOException, so when rethrown below it also ends here,
			// wrapped as StreamCreationException.
			throw new StreamCreationException(e, "API_PORTAL", rsdName);
		}
	}

	/**
	 * Creates a mime stream and adds each body part to the stream.
	 * 
	 * @return the mimeStream.
	 * @throws MimeDataException
	 */
	private InputStream prepareMimeStream() throws MimeDataException {

		IData headerIData = IDataFactory.create();
		// The outer envelope is multipart/form-data. The same header data is then reused for the
		// single body part after its content type is swapped.
		IDataUtil.put(headerIData.getCursor(), "Content-type", "multipart/form-data");
		MimeData mimeData = (MimeData) MimeDataUtil.createMimeMessage(null, null, headerIData);

		// add swagger template to request
		IDataUtil.remove(headerIData.getCursor(), "Content-type");
		IDataUtil.put(headerIData.getCursor(), "Content-type", "text/json");
		IDataUtil.put(headerIData.getCursor(), "Content-Disposition",
				"form-data; name=\"api-package\";filename=\"api-package.json\"");
		MimeDataUtil.addBodyPart(mimeData, swaggerStream, null, null, null, true, true, headerIData,
				false);

		InputStream mimestream = MimeDataUtil.getEnvelopeStream(mimeData, null, true);

		// Both accepted types support mark/reset; any other stream is wrapped, so the result
		// always does.
		if (!(mimestream instanceof ByteArrayInputStream) && !(mimestream instanceof BufferedInputStream)) {
			mimestream = new BufferedInputStream(mimestream);
		}

		return mimestream;

	}

	/**
	 * Set headers from the mime stream to submit with the http request.
	 * 
	 * @param mimeStream. contains headers and body parts.
	 * @return headers with the headers from mimeStream
	 * @throws MessagingException
	 */
	private Values prepareHttpHeader(InputStream mimeStream) throws MessagingException {
		InternetHeaders mimeHeaders = new InternetHeaders(mimeStream);
		Enumeration headers = mimeHeaders.getAllHeaders();
		IData headerData = IDataFactory.create();
		IDataCursor headerCursor = headerData.getCursor();

		while (headers.hasMoreElements()) {
			Header header = (Header) headers.nextElement();
			// Appending at the end keeps the stream's header order, and repeated names stay as
			// separate entries.
			headerCursor.last();
			headerCursor.insertAfter(header.getName(), header.getValue());
		}

		headerCursor.destroy();
		return Values.use(headerData);
	}

	/**
	 * Posts the mime stream to the API Portal upsert URL, appending urlSuffix as
	 * the identifier when present.
	 * 
	 * @param headers,             headers to use in http request
	 * @param mimeStream,          stream with body parts
	 * @param urlSuffix,           identifier in API Portal for this swagger (used
	 *                             for update), may be null.
	 * @return apiportalIdentifier.
	 * @throws AbstractException
	 * @throws IOException
	 */
	private String makeRestCall(Values headers, InputStream mimeStream, String urlSuffix)
			throws AbstractException, IOException {
		String identifier = null;

		ctx.setTempHdr(headers);
		// Make request.
		InputStream responseStream = null;

		// generate url information
		String url;
		// The suffix is either empty or "/" plus the identifier, so create and update share one
		// URL pattern.
		url = MessageFormat.format(APIPortalConstants.API_PORTAL_UPSERT_URL, connection.getHost(),
				urlSuffix == null ? "" : ("/" + urlSuffix), type, connection.getTenant());

		// JSSE is configured only for https URLs.
		if (url.startsWith("https")) {
			setConnectionContext(ctx);
		}

		try {
			responseStream = ctx.post(url, mimeStream, null);

			identifier = processResponse(responseStream, ctx);
		} finally {
			// The context is released whether or not the response could be processed.
			releaseContext(ctx);
		}
		return identifier;
	}

	/**
	 * This method makes the REST call to the API Portal. It first checks if the
	 * identifier exists for this service. If it does, then it updates the current
	 * service. Otherwise it creates a new service. On an invalid identifier it
	 * retries without the identifier.
	 * 
	 * @param headers,             headers to be sent with the REST call.
	 * @param mimeStream,          reference to the mime stream to be posted.
	 * @return identifier.
	 * @throws AbstractException
	 * @throws IOException
	 */
	private String makeRestCall(Values headers, InputStream mimeStream) throws AbstractException, IOException {
		String identifier = null;

		try {
			// check if the service is already available in the API Portal
			cleanUpObsoleteIdentifier(headers);
			// make the rest call with the identifier
			identifier = makeRestCall(headers, mimeStream, apiportalIdentifier);

		} catch (UnknownHostException e) {
			// no need to retry update.. host is not valid..
			throw e;
		} catch (UUIDException e) {
			// make the rest call without identifier which creates consumption as new swagger
			// (stale record -- since identifier and the swagger doesn't exist in API Portal)
			identifier = null;
			apiportalIdentifier = null;
			// Runs the whole request again with the identifier cleared, so the post carries no
			// suffix, from the start of the swagger stream that the first post read. Success
			// logging happens inside that nested call.
			swaggerStream.reset();
			return invoke();
		} catch (InvalidSwaggerException e) {
			throw e;
		}

		// Null here means a create, either because none was given or because the cleanup cleared
		// it; otherwise this was an update.
		if (apiportalIdentifier == null) {
			APLog.info(APMessageBundle.API_PORTAL_SUCCESS, rsdName, identifier);
		} else {
			APLog.info(APMessageBundle.API_PORTAL_UDPATE_SUCCESS, rsdName);

		}

		return identifier;
	}

	/**
	 * in case, the *.cnf file is populated with an identifier which does not exists
	 * in the API Portal
	 * 
	 * @param headers
	 * @throws IOException
	 */
	private void cleanUpObsoleteIdentifier(Values headers) throws IOException {

		if (!ValidationsUtil.isNullOREmpty(apiportalIdentifier)) {
			// Only a 404 clears the identifier; any other status leaves it as is. This check uses
			// its own context, not the ctx field.
			String getUrl = MessageFormat.format("{0}/abs/apirepository/apis/{1}?tenantName={2}", connection.getHost(),
					apiportalIdentifier, connection.getTenant());

			HttpContext ctx = Session.getHttpContext(true, "(httpclient)");
			ctx.setAuth(connection.getUserName(), connection.getPassword());
			ctx.setTempHdr(headers);
			try {
				ctx.get(getUrl);
				if (ctx.getResponseHeader().getResponseCode() == 404) {
					apiportalIdentifier = null;
				}
			} finally {
				releaseContext(ctx);
			}

		}

	}

	/**
	 * Release the context used for REST call
	 * 
	 * @param ctx
	 */
	private void releaseContext(HttpContext ctx) {

		// The session's "http-ctx" entry is removed only when a session exists; otherwise only the
		// context is closed.
		ctx.disconnect();
		ctx.close();

		// locate session
		Session session = Service.getSession();
		// ...ASSUMING WE ARE RUNNING UNDER A WEBMETHODS USER SESSION, remove its nested
		// HTTP client context
		if (session != null) {
			session.remove("http-ctx");
		}

	}

	/**
	 * Extract the identifier returned by the API Portal for this service
	 * 
	 * @param responseStream
	 * @param ctx
	 * @return identifier
	 * @throws AbstractException
	 * @throws IOException
	 */
	private String processResponse(InputStream responseStream, HttpContext ctx)
			throws AbstractException, IOException {
		String identifier = null;
		HttpHeader httpHeader = ctx.getResponseHeader();
		int returnCode = httpHeader.getResponseCode();

		// Anything other than 200, 401 and 500 is considered a publish error.
		if (returnCode != 200 && returnCode != 401 && returnCode != 500) {
			throw new PublishException(connection, "API_PORTAL", rsdName, String.valueOf(returnCode));
		}
		IDataJSONCoder jsonCoder = new IDataJSONCoder();
		IDataCursor responseCursor = jsonCoder.decode(responseStream).getCursor();
		if (returnCode == 401) {
			throw new AuthorizationException(connection, "API_PORTAL", rsdName);
		}
		// A 500 without a message falls through to parsing the response array.
		if (returnCode == 500 && IDataUtil.getString(responseCursor, "message") != null) {
			String msg = IDataUtil.getString(responseCursor, "message");
			if (msg.contains("Invalid UUID")) {
				throw new UUIDException(connection, rsdName, apiportalIdentifier);
			} else {
				throw new InvalidSwaggerException(connection, rsdName);
			}

		}
		// The body is expected to be a top-level JSON array, and only its first element is read.
		IData[] responseArray = IDataUtil.getIDataArray(responseCursor, "$rootArray");

		IData response = responseArray[0];

		if (("SUCCEEDED").equals(IDataUtil.getString(response.getCursor(), "status"))) {
			String link = IDataUtil.getString(response.getCursor(), "link");
			// For example, a link ".../apis/abc" gives "abc". Any status other than SUCCEEDED
			// leaves the result null.
			identifier = link.substring(link.lastIndexOf('/') + 1, link.length());
		}

		return identifier;

	}

	/**
	 * setup connection context to use JSSE for SSL...
	 */
	private static void setConnectionContext(HttpContext ctx) {
		Values values = new Values();
		values.put("useJSSE", "yes");
		ctx.setConnectionContext(values);
	}

	/**
	 * To test the provided connection with the API Portal Host server using
	 * provided credentials.
	 * 
	 * @param connection contain the th user provided connection including host,
	 *                   username and password.
	 * @return response from server.
	 */
	public static int testConnection(APIConnection connection) {
		// Stays -1 when an IOException prevents reading a response code.
		int returnCode = -1;
		HttpContext ctx = Session.getHttpContext(true, "(httpclient)");
		try {
			String url = MessageFormat.format("{0}/umc/rest/users?tenant={1}", connection.getHost(),
					connection.getTenant());
			if (url.startsWith("https")) {
				setConnectionContext(ctx);
			}
			ctx.setAuth(connection.getUserName(), connection.getPassword());
			ctx.post(url, (String) null);
			HttpHeader httpHeader = ctx.getResponseHeader();
			returnCode = httpHeader.getResponseCode();
			// Any status other than 200 is logged as an authentication failure.
			if (returnCode != 200) {
				APLog.error(APMessageBundle.API_PORTAL_INVALID_AUTH, connection.getHost(), connection.getUserName(),
						connection.getTenant());
			}

		} catch (IOException e) {
			// The log message is chosen from the exception text and cause; anything unrecognised
			// is logged as an unknown host.
			if (e.getMessage() != null && e.getMessage().contains("Unauthorized")) {
				APLog.error(APMessageBundle.API_PORTAL_INVALID_AUTH, connection.getHost(), connection.getUserName(),
						connection.getTenant());
			} else if (e.getCause() != null && e.getCause() instanceof SSLHandshakeException) {
				APLog.error(APMessageBundle.API_PORTAL_CONNECTION_ERROR, connection.getHost());
			} else {
				APLog.error(APMessageBundle.API_PORTAL_UNKNOWN_HOST, connection.getHost());
			}

		} finally {
			ctx.disconnect();
			ctx.close();

			// locate session
			Session session = Service.getSession();
			// ...ASSUMING WE ARE RUNNING UNDER A WEBMETHODS USER SESSION, remove its nested
			// HTTP client context
			if (session != null) {
				session.remove("http-ctx");
			}

		}
		return returnCode;
	}

}
