package com.zallador.is.metadata.apigateway.publish;

import static com.zallador.is.metadata.api.APIGatewayConstants.*;

import com.ibm.icu.text.MessageFormat;
import com.zallador.is.metadata.api.APIConnection;
import com.zallador.is.metadata.api.APIGatewayConstants;
import com.zallador.is.metadata.api.beans.APIBean;
import com.zallador.is.metadata.api.exception.AbstractException;
import com.zallador.is.metadata.api.exception.AuthorizationException;
import com.zallador.is.metadata.api.exception.PublishException;
import com.zallador.is.metadata.api.exception.StreamCreationException;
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
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

/**
 * This class has the logic to publish Swagger and WSDL definitions to API Gateway.
 * 
 */
public class APIGatewayRestClient {

    private APIConnection connection;
    private InputStream inputStream;
    private String apiGatewayIdentifier;
    private HttpContext ctx;
    private APIBean apiBean;

    /**
     * swaggerStream is the definition body, either Swagger JSON or WSDL; a null or empty
     * apiGatewayIdentifier means create, otherwise update that API.
     */
    public APIGatewayRestClient(APIConnection connection, InputStream swaggerStream,
      String apiGatewayIdentifier, APIBean apiBean) {

      this.connection = connection;
      this.inputStream = swaggerStream;
      this.apiGatewayIdentifier = apiGatewayIdentifier;
      this.apiBean = apiBean;
    }

    /**
     * Connection-only form, enough for testConnection-style lookups such as getApiNameAndVersion;
     * invoke and getMimeData also need the stream and bean.
     */
    public APIGatewayRestClient(APIConnection connection) {
      this.connection = connection;
    }

    /**
     * Creates the Mime data and publishes or updates the API on API Gateway.
     *
     * @return apiIdentifier
     * @throws AbstractException
     */
    public String invoke() throws AbstractException {

      // Kept in a field so that makeRestCall can use it and release it in its finally block.
      ctx = com.wm.app.b2b.server.Session.getHttpContext(true, HTTP_CLIENT);
      ctx.setAuth(connection.getUserName(), connection.getPassword());

      String identifier = null;
      boolean restCallStarted = false;

      try {
        InputStream mimeStream = prepareMimeStream();

        Values headers = prepareHttpHeader(mimeStream);
        restCallStarted = true;
        identifier = makeRestCall(headers, mimeStream);
      } catch (MessagingException | IOException e) {
        throw new StreamCreationException(e, APIGatewayConstants.TYPE_API_GATEWAY,
            apiBean.getDescriptorName());
      } catch (Exception e) {
        throw e;
      } finally {
        if (!restCallStarted) {
          releaseContext(ctx);
        }
      }

      // checkApiIdentifierStatus clears the identifier when the API was not found, so an update
      // that became a create is logged as a publish.
      if (ValidationsUtil.isNullOREmpty(apiGatewayIdentifier)) {
        APLog.info(APMessageBundle.API_GATEWAY_PUBLISH_SUCCESS, apiBean.getDescriptorName(),
            identifier);
      } else {
        APLog.info(APMessageBundle.API_GATEWAY_UPDATE_SUCCESS, apiBean.getDescriptorName());
      }

      return identifier;
    }

  /**
   * Prepares and returns an input stream of type MimeData.
   * 
   * @return Input Stream
   * @throws MimeDataException
   */
    public InputStream prepareMimeStream() throws MimeDataException {
      MimeData mimeData = getMimeData();
      return getMimeStream(mimeData);
    }

    /**
     * Prepare Mime data document with the API definition, it's name and version
     * 
     * @return mimeData
     * @throws MimeDataException
     */
    public MimeData getMimeData() throws MimeDataException {

      // A single header IData serves twice: first as the envelope's Accept and multipart
      // Content-type, then, emptied and refilled, as the file part's headers.
      IData contentTypeHeaderIData = IDataFactory.create();
      IDataUtil.put(contentTypeHeaderIData.getCursor(), HTTP_ACCEPT, JSON_TYPE);
      IDataUtil.put(contentTypeHeaderIData.getCursor(), "Content-type", HTTP_MULTIPART_FORM_DATA);

      // Creates the mime data
      MimeData mimeData = (MimeData) MimeDataUtil.createMimeMessage(null, null, contentTypeHeaderIData);

      // Clean up the env
      IDataUtil.remove(contentTypeHeaderIData.getCursor(), HTTP_ACCEPT);
      IDataUtil.remove(contentTypeHeaderIData.getCursor(), "Content-type");

      // add the API definition (WSDL or Swagger JSON)
      InputStream apiTypeStream;
      // The match ignores case; any other type, null included, is sent as Swagger JSON.
      if (APIGatewayConstants.TYPE_WSD.equalsIgnoreCase(apiBean.getType())) {
        IDataUtil.put(contentTypeHeaderIData.getCursor(), "Content-type", OCTET_STREAM_TYPE);
        IDataUtil.put(contentTypeHeaderIData.getCursor(), HTTP_CONTENT_DISPOSITION,
            API_GATEWAY_HTTP_CONTENT_DISPOSITION_WSD);
        apiTypeStream = new ByteArrayInputStream(
            API_GATEWAY_HTTP_CONTENT_DISPOSITION_TYPE_WSDL.getBytes());
      } else {
        IDataUtil.put(contentTypeHeaderIData.getCursor(), "Content-type", TEXT_JSON_TYPE);
        IDataUtil.put(contentTypeHeaderIData.getCursor(), HTTP_CONTENT_DISPOSITION,
            API_GATEWAY_HTTP_CONTENT_DISPOSITION_RAD);
        apiTypeStream = new ByteArrayInputStream(
            API_GATEWAY_HTTP_CONTENT_DISPOSITION_TYPE_SWAGGER.getBytes());
      }

      // The definition becomes the first body part; the type, name and version fields follow as
      // nested parts in that order.
      MimeDataUtil.addBodyPart(mimeData, inputStream, null, null, null, true, true, contentTypeHeaderIData, false);

      // add the apiType
      IData apiTypeHeaderIData = IDataFactory.create();
      IDataUtil.put(apiTypeHeaderIData.getCursor(), HTTP_CONTENT_DISPOSITION,
          API_GATEWAY_HTTP_CONTENT_DISPOSITION_TYPE);

      // Each form field is its own MIME message carrying a Content-Disposition header, then
      // embedded in the envelope as a body part.
      MimeData mimeDataWithType = (MimeData) MimeDataUtil.createMimeMessage(null, null, apiTypeHeaderIData);

      // set the api type body
      MimeDataUtil.addBodyPart(mimeDataWithType, apiTypeStream, null, null, null, true, true, null, false);
      // Set the api type part
      MimeDataUtil.addBodyPart(mimeData, mimeDataWithType, null, null, null, true, false, null, false);

      // add the api name
      IData apiNameHeaderIData = IDataFactory.create();
      IDataUtil.put(apiNameHeaderIData.getCursor(), HTTP_CONTENT_DISPOSITION,
          API_GATEWAY_HTTP_CONTENT_DISPOSITION_API_NAME);

      MimeData mimeDataWithApiName = (MimeData) MimeDataUtil.createMimeMessage(null, null, apiNameHeaderIData);

      // set the Api Name
      String apiName;
      // Falls back to the descriptor name with colons turned into dots, e.g. "pkg.folder:svc"
      // becomes "pkg.folder.svc"; spaces at either end are trimmed in both cases.
      if (!ValidationsUtil.isNullOREmpty(apiBean.getApiName())) {
        apiName = apiBean.getApiName();
      } else {
        apiName = apiBean.getDescriptorName();
        apiName = apiName.replace(CHAR_COLON, '.');
      }

      // getBytes uses the platform default charset, so the bytes sent for non-ASCII names depend
      // on the JVM setting.
      InputStream apiNameStream = new ByteArrayInputStream(apiName.trim().getBytes());
      // set the api name body
      MimeDataUtil.addBodyPart(mimeDataWithApiName, apiNameStream, null, null, null, true, true, null, false);
      // Set the api name part
      MimeDataUtil.addBodyPart(mimeData, mimeDataWithApiName, null, null, null, true, false, null, false);

      // add the api version
      if (!ValidationsUtil.isNullOREmpty(apiBean.getApiVersion())) {
        IData apiVersionHeaderIData = IDataFactory.create();
        IDataUtil.put(apiVersionHeaderIData.getCursor(), HTTP_CONTENT_DISPOSITION,
            API_GATEWAY_HTTP_CONTENT_DISPOSITION_API_VERSION);

        MimeData mimeDataWithApiVersion = (MimeData) MimeDataUtil.createMimeMessage(null, null, apiVersionHeaderIData);

        InputStream apiVersionStream = new ByteArrayInputStream(apiBean.getApiVersion().trim().getBytes());
        // set the api version body
        MimeDataUtil.addBodyPart(mimeDataWithApiVersion, apiVersionStream, null, null, null, true, true, null, false);
        // Set the api version part
        MimeDataUtil.addBodyPart(mimeData, mimeDataWithApiVersion, null, null, null, true, false, null, false);
      }

      return mimeData;
    }

    /**
     * To get the Mime Stream
     * 
     * @param mimeData
     * @return mimeStream
     * @throws MimeDataException
     */
    private InputStream getMimeStream(MimeData mimeData) throws MimeDataException {

      // The same stream is read twice in a row: prepareHttpHeader consumes the header block, and
      // the remainder is sent as the request body.
      InputStream mimestream = MimeDataUtil.getEnvelopeStream(mimeData, null, true);

      // Wrap it around with BufferedInputStream
      if (!(mimestream instanceof ByteArrayInputStream)
          && !(mimestream instanceof BufferedInputStream)) {
        mimestream = new BufferedInputStream(mimestream);
      }

      return mimestream;
    }

    /**
     * Prepare the HTTP headers with the mime document
     * 
     * @param mimeStream
     * @return headers
     * @throws MessagingException
     */
    public Values prepareHttpHeader(InputStream mimeStream) throws MessagingException {

      // Reads the header lines up to the first blank line, leaving mimeStream at the body that
      // makeRestCall then sends.
      InternetHeaders mimeheaders = new InternetHeaders(mimeStream);

      @SuppressWarnings("unchecked")
      Enumeration<Header> headers = mimeheaders.getAllHeaders();
      IData hdr = IDataFactory.create();
      IDataCursor idhc_hdr = hdr.getCursor();
      while (headers.hasMoreElements()) {
        Header mHdr = headers.nextElement();
        // Appending at the end keeps the headers in their original order.
        idhc_hdr.last();
        idhc_hdr.insertAfter(mHdr.getName(), mHdr.getValue());
      }
      idhc_hdr.destroy();

      return Values.use(hdr);
    }

    /**
     * Makes the REST call to the target system and parses the response to extract the API identifier
     *
     * @param headers
     * @param mimeStream
     * @return identifier
     * @throws AbstractException
     * @throws IOException
     */
    private String makeRestCall(Values headers, InputStream mimeStream)
        throws AbstractException, IOException {

      String identifier = null;

      InputStream is = null;
      try {
        // Check if API needs to be updated or created
        boolean isApiActive = checkApiIdentifierStatus(headers);

        // The multipart headers, boundary included, must go with the body whose header block
        // prepareHttpHeader consumed.
        ctx.setTempHdr(headers);

        if (ValidationsUtil.isNullOREmpty(apiGatewayIdentifier)) {
          // create the api
          String url = MessageFormat.format(API_GATEWAY_POST_URL, connection.getHost());
          // TLS setup is chosen from the URL prefix, so the host must carry the https scheme for
          // it to apply.
          if (url.startsWith(APIGatewayConstants.HTTPS)) {
            setConnectionContext(ctx);
          }

          is = ctx.post(url, mimeStream, null);
        } else {

          // If Api is active, throw exception with appropriate message
          if (isApiActive) {
            throw new PublishException(connection, TYPE_API_GATEWAY, UPDATE,
              apiBean.getDescriptorName());
          }

          // update the api
          String url =
              MessageFormat.format(API_GATEWAY_PUT_URL, connection.getHost(), apiGatewayIdentifier);
          if (url.startsWith(APIGatewayConstants.HTTPS)) {
            setConnectionContext(ctx);
          }
          is = ctx.put(url, mimeStream, null);
        }

        identifier = processResponse(is, ctx);
      } catch (Exception e) {
        throw e;
      } finally {
        // The publish context is released on every path, whether the call succeeds or fails.
        releaseContext(ctx);
      }
      return identifier;
    }

    /**
     * Creates SSL configuration.
     */
    private static void setConnectionContext(HttpContext ctx){
      Values connectionValues = new Values();
      // Applied only to https URLs.
      connectionValues.put("useJSSE", APIGatewayConstants.YES);
      ctx.setConnectionContext(connectionValues);
    }

    /**
     * Process the API creation response from the server.
     *
     * @param stream
     * @param ctx
     * @return identifier
     * @throws AbstractException
     * @throws IOException
     */
    private String processResponse(InputStream stream, HttpContext ctx)
        throws AbstractException, IOException {

      HttpHeader httpHeader = ctx.getResponseHeader();
      int returnCode = httpHeader.getResponseCode();

      // 200 and 201 are accepted, 401 raises its own AuthorizationException, and any other code
      // becomes a PublishException carrying that code.
      if (returnCode != HttpsURLConnection.HTTP_OK && returnCode != HttpsURLConnection.HTTP_CREATED
          && returnCode != HttpsURLConnection.HTTP_UNAUTHORIZED) {
        throw new PublishException(connection, TYPE_API_GATEWAY, PUBLISH, apiBean.getDescriptorName(),
          String.valueOf(returnCode));
      }

      if (returnCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
        throw new AuthorizationException(connection, TYPE_API_GATEWAY, apiBean.getDescriptorName());

      } else {
        //Parse the response into IData
        IDataJSONCoder jsonCoder = new IDataJSONCoder();
        IDataCursor cursor = jsonCoder.decode(stream).getCursor();

        return getAPIIDFromResponse(cursor);
      }
    }

    /**
     * Parses the response to get the API Identifier generated during publish.
     *
     * @return identifier
     */
    public String getAPIIDFromResponse(IDataCursor cursor) {

      // Returns null unless responseStatus is SUCCESS, e.g.
      // {"apiResponse":{"responseStatus":"SUCCESS","api":{"id":"abc"}}} yields "abc".
      String identifier = null;

      // Extract the content in response key
      IData response = IDataUtil.getIData(cursor, RESPONSE_KEY);

      String status = IDataUtil.getString(response.getCursor(), STATUS_KEY);
      if (SUCCEEDED_KEY.equals(status)) {
        // extract the API key
        IData api = IDataUtil.getIData(response.getCursor(), API_KEY);
        // extract the ID key
        identifier = IDataUtil.getString(api.getCursor(), ID_KEY);
      }
      return identifier;
    }

    /**
     * Releases a context
     * @param ctx
     */
    private void releaseContext(HttpContext ctx) {
      // Also drops the "http-ctx" session entry whenever a session exists.
      ctx.disconnect();
      ctx.close();
      Session session = Service.getSession();
      if (session != null) {
        session.remove("http-ctx");
      }
    }

    /**
     * Test the connection to API Gateway with the given connection information. Executes the
     * "get APIs" REST API of API Gateway for this purpose
     * 
     * @param connection
     * @return Response code, or -1 if the call failed
     */
    public static int testConnection(APIConnection connection) {

      HttpContext ctx = com.wm.app.b2b.server.Session.getHttpContext(true, HTTP_CLIENT);
      try {
        String url = MessageFormat.format(API_GATEWAY_TEST_URL, connection.getHost());
        if (url.startsWith(APIGatewayConstants.HTTPS)) {
          setConnectionContext(ctx);
        }
        ctx.setAuth(connection.getUserName(), connection.getPassword());

        ctx.get(url);

        HttpHeader httpHeader = ctx.getResponseHeader();
        int returnCode = httpHeader.getResponseCode();
        if (returnCode != HttpsURLConnection.HTTP_OK) {
          APLog.error(APMessageBundle.API_GATEWAY_UNKNOWN_HOST, connection.getHost());
        }
        return returnCode;

      } catch (Exception e) {

        // Rejected credentials are recognised only by the text Unauthorized in the exception
        // message.
        if (e.getMessage() != null && e.getMessage().contains(UNAUTHORIZED)) {
          APLog.error(APMessageBundle.API_GATEWAY_INVALID_AUTH, connection.getHost(), connection.getUserName());

          return -1;
        }

        // Only a TLS handshake failure as the direct cause is logged as a connection error;
        // anything else is logged as an unknown host.
        if (e.getCause() != null && e.getCause() instanceof SSLHandshakeException) {
          // failed to connect to host
          APLog.error(APMessageBundle.API_GATEWAY_CONNECTION_ERROR, connection.getHost());
          return -1;
        }

        APLog.error(APMessageBundle.API_GATEWAY_UNKNOWN_HOST, connection.getHost());
        return -1;
      } finally {
        // Repeats releaseContext, which is an instance method and so cannot be called from this
        // static method.
        ctx.disconnect();
        ctx.close();
        com.wm.app.b2b.server.Session session = com.wm.app.b2b.server.Service.getSession();
        if (session != null) {
          session.remove("http-ctx");
        }
      }
    }

  /**
   * Checks the current status of the given API to be used by the invoked operation.
   * 
   * @param headers
   * @return true if the API exists and is active
   * @throws IOException
   */
    private boolean checkApiIdentifierStatus(Values headers) throws IOException {

      // Stays false when there is no identifier, on a 404, or when the lookup status is not
      // SUCCESS.
      boolean isApiActive = false;

      // if the API to update no longer exists, it is created anew
      if (!ValidationsUtil.isNullOREmpty(apiGatewayIdentifier)) {
        String getUrl =
            MessageFormat.format(API_GATEWAY_GET_BY_ID_URL, connection.getHost(), apiGatewayIdentifier);

        // This local context shadows the ctx field and is released in the finally block below, so
        // the publish context is not touched.
        HttpContext ctx = com.wm.app.b2b.server.Session.getHttpContext(true, HTTP_CLIENT);
        if (getUrl.startsWith(APIGatewayConstants.HTTPS)) {
          setConnectionContext(ctx);
        }
        ctx.setAuth(connection.getUserName(), connection.getPassword());
        ctx.setTempHdr(headers);

        try {
          InputStream stream = ctx.get(getUrl);
          if (ctx.getResponseHeader().getResponseCode() == HttpsURLConnection.HTTP_NOT_FOUND) {
            // A 404 clears the identifier, so makeRestCall creates the API instead of updating it.
            apiGatewayIdentifier = null;
          } else {

            //Parse the response into IData
            IDataJSONCoder jsonCoder = new IDataJSONCoder();
            IDataCursor cursor = jsonCoder.decode(stream).getCursor();

            // Extract the content in response key
            IData response = IDataUtil.getIData(cursor, RESPONSE_KEY);

            String status = IDataUtil.getString(response.getCursor(), STATUS_KEY);
            if (SUCCEEDED_KEY.equals(status)) {
              // extract the API key
              IData api = IDataUtil.getIData(response.getCursor(), API_KEY);
              // extract the active flag
              isApiActive = IDataUtil.getBoolean(api.getCursor(), API_IS_ACTIVE_KEY);
            }
          }
        } finally {
          releaseContext(ctx);
        }
      }

      return isApiActive;
    }

    /**
     * Gets the API Name and Version from API Gateway
     * 
     * @param descriptorName
     * @param apiID
     * @return bean with descriptor name, api name and api version
     * @throws IOException
     */
    public APIBean getApiNameAndVersion(String descriptorName, String apiID) throws IOException {

      // Name and version default to empty strings and stay empty when apiID is empty, the API is
      // not found, or the status is not SUCCESS.
      APIBean resultBean = new APIBean();
      resultBean.setDescriptorName(descriptorName);
      resultBean.setApiName(APIGatewayConstants.EMPTY);
      resultBean.setApiVersion(APIGatewayConstants.EMPTY);

      if (!ValidationsUtil.isNullOREmpty(apiID)) {
        String url = MessageFormat.format(API_GATEWAY_GET_BY_ID_URL, connection.getHost(), apiID);

        HttpContext ctx = com.wm.app.b2b.server.Session.getHttpContext(true, HTTP_CLIENT);
        if (url.startsWith(APIGatewayConstants.HTTPS)) {
          setConnectionContext(ctx);
        }
        ctx.setAuth(connection.getUserName(), connection.getPassword());

        IData headerIData = IDataFactory.create();
        IDataUtil.put(headerIData.getCursor(), HTTP_ACCEPT, JSON_TYPE);
        IDataUtil.put(headerIData.getCursor(), "Content-type", TEXT_JSON_TYPE);

        ctx.setTempHdr(Values.use(headerIData));

        try {
          InputStream stream = ctx.get(url);
          if (ctx.getResponseHeader().getResponseCode() == HttpsURLConnection.HTTP_NOT_FOUND) {
            // A 404 is only logged; the bean is still returned, with name and version left empty.
            APLog.error(APMessageBundle.API_GATEWAY_GET_API_DATA_ERROR, descriptorName, connection.getHost());
          } else {

            //Parse the response into IData
            IDataJSONCoder jsonCoder = new IDataJSONCoder();
            IDataCursor cursor = jsonCoder.decode(stream).getCursor();

            // Extract the content in response key
            IData response = IDataUtil.getIData(cursor, RESPONSE_KEY);

            String status = IDataUtil.getString(response.getCursor(), STATUS_KEY);
            if (SUCCEEDED_KEY.equals(status)) {
              // extract the API key
              IData api = IDataUtil.getIData(response.getCursor(), API_KEY);
              // extract the Api Name and Version keys
              resultBean.setApiName(IDataUtil.getString(api.getCursor(), API_NAME_KEY));
              resultBean.setApiVersion(IDataUtil.getString(api.getCursor(), API_VERSION_KEY));
            }
          }
        } finally {
          releaseContext(ctx);
        }
      }

      return resultBean;
    }

}
