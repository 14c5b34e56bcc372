package com.wm.app.b2b.client;

import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.net.HttpURLConnection;
import com.wm.net.NetURLConnection;
import com.wm.security.TrustManager;
import com.wm.util.Streams;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.URLConnection;
import java.net.UnknownHostException;

/**
 * Client that posts a JSON body to a service and returns the JSON reply as a string. The request
 * is encoded with the current encoding, and the reply is decoded with it too. The default is
 * UTF-8.
 */
public class JSONClient extends Context
{
    private String encoding = "UTF-8";

    /******************************************************************************
     *
     *                             CONSTRUCTOR METHOD
     *
     ******************************************************************************/
 /**
 * Using invoke or invokeThreaded requires an instance of JSONClient.
 */
    public JSONClient( )
    {
        super (3);
    }

    /**
     * Sets the JSONClient JSON encoding to use.
     * @param encoding JSON encoding
     */
    public void setEncoding (IDataJSONCoder.JSON_ENCODING encoding)
    {
        this.encoding = encoding.toString();
    }
    /**
     * Gets the JSONClient JSON encoding
     * @return encoding JSON encoding
     */
    public IDataJSONCoder.JSON_ENCODING getEncoding ()
    {
        return IDataJSONCoder.JSON_ENCODING.fromString(encoding);
    }

    /******************************************************************************
     *
     *                             INVOKE METHODS
     *
     ******************************************************************************/
    /**
     * Method to invoke a Service on the IS server which takes JSON as an input and produces JSON as output
     *
     * @param ifc
     * @param svc
     * @param jsonData (could be null)
     * @return
     * @throws com.wm.app.b2b.client.ServiceException
     */
    public String invoke (String ifc, String svc, String jsonData) throws ServiceException
    {
        //early error check
        checkConnection ();

        // 1. check incoming data
        //---------------------------------------------------------------------------------
        // Check to see if user set requestData to null, if so, set it to an empty JSON object
        // prevents null pointer exceptions.
        //---------------------------------------------------------------------------------

        String result = null;

        if (jsonData == null)
        {
            // A null body becomes an empty object. This gives insertJsonNVPair a '{' to anchor on
            // and always sends a body.
            jsonData = "{}";
        }

        // 2. Add CSRF token (if present)
        //---------------------------------------------------------------------------------
        // If a CSRF token has been received from the server, add it to the request before
        // sending to the server.
        //---------------------------------------------------------------------------------
        if (null != csrfToken)
        {
            // This runs outside the try, so a body with no '{' throws IllegalArgumentException
            // before any connection is made.
            jsonData = insertJsonNVPair(jsonData, "secureCSRFToken", csrfToken);
        }

        URLConnection uc = null;

        // tell trustmanager to hold on to credentials for this thread
        Object savedCredentials = TrustManager.getKeyAndChain ();

        // Retry state for the loop. A BindException allows up to 3 attempts in all. A socket
        // failure accepted by shouldRetry is retried only once per invoke.
        boolean retry = false;
        int bindFailures = 0;
        InputStream ipStream = null;
        OutputStream opStream = null;

        boolean releaseConn = true;
        boolean retriedSockFailure = false;

        do
        {
            retry = false;

            try
            {
                // save credentials for this invoke
                TrustManager.setKeyAndChain (this.gSSLCredentials);

                // 3. Establish connection
                //---------------------------------------------------------------------------------

                //build url and connect
                uc = getURLConnection (ifc, svc);

                // set various IS headers
                setCommonRequestHeaders (uc, "application/json");

                // 4. Get output stream and send request
                //---------------------------------------------------------------------------------
                // Flush the output stream and get the server response code and (if there was no error)
                // the input stream.
                //---------------------------------------------------------------------------------
                opStream = uc.getOutputStream ();
                // The same encoding decodes the reply below. Changing it between calls affects
                // both directions.
                opStream.write (jsonData.getBytes (encoding));  // Set charset from current encoding
                opStream.flush ();  // After this you can only get the input stream.
                //done sending

                // 5. Process response
                //---------------------------------------------------------------------------------
                ipStream = uc.getInputStream ();

                // Update the server address if the connected port is not part of it.
                if (server.indexOf (Integer.toString (uc.getURL ().getPort ())) == -1)
                {
                    // If the connected port's digits do not appear in server, server is replaced
                    // with the URL's host:port authority.
                    server = uc.getURL ().getAuthority ();
                }

                //---------------------------------------------------------------------------------
                // Post data is flushed before the response is checked.
                //---------------------------------------------------------------------------------
                String respMessage = ((NetURLConnection) uc).getResponseMessage ();
                if (respMessage.indexOf ("Unsupported RPC") >= 0) {
                    releaseConn = false;
                    throw new AccessException(respMessage);
                }

                // 6. Read response
                //---------------------------------------------------------------------------------
                // If there was no error then get the input stream.
                //---------------------------------------------------------------------------------
                byte[] resultBytes = com.wm.util.Streams.readFully (ipStream);
                // An empty reply body leaves result null.
                if (resultBytes.length > 0)
                {
                    result = new String (resultBytes, this.encoding);
                }

                // In a clustered environment, an empty reply is reported as an unreachable server
                // instead of being returned as null.
                if (result == null && isClusteredEnv())
                {
                    releaseConn = false;
                    throw new ServiceException(ServiceExceptionBundle.class,
                            ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "");
                }

                // save any cookies we received for session persistence
                saveResponseCookies ((NetURLConnection)uc);
            }
            catch (FileNotFoundException e)
            {
                // reported as an expired session
                throw newServiceException (ServiceExceptionBundle.SVC_SESSION_EXPIRED, "", e);
            }
            catch (BindException be)
            {
                releaseConn = false;
                retry = true;

                // The counter is checked after incrementing. Failures 1 and 2 retry, and failure 3
                // throws.
                if (++bindFailures >= 3)
                {
                    // out of luck
                    throw new ServiceException (be);
                }
                // fall through to retry
            }
            catch (ConnectException ce)
            {
                // connection will not work for this context, so throw an exception
                // indicating there was an error
                releaseConn = false;
                throw new ServiceException(ce);
            }
            catch (UnknownHostException uhe)
            {
                handleAccessErrors(uhe);

                // connection will not work for this context, so throw an exception
                // indicating there was an error
                releaseConn = false;
                com.wm.app.b2b.client.ServiceException ex = new com.wm.app.b2b.client.ServiceException (uhe);
                ex.message = uhe.toString();
                throw ex;
            }
            catch (IOException ioe)
            {
                // The catches run from the more specific IOException subtypes down to IOException
                // itself. Javac rejects a subclass catch placed after its superclass, so keep this
                // order.
                handleAccessErrors(ioe);

                // retry once on a socket failure, otherwise throw an exception
                // indicating there was an error
                if (!retriedSockFailure && 
                    uc instanceof HttpURLConnection &&
                    ((HttpURLConnection)uc).shouldRetry (ioe))
                {
                    // This flag is never reset inside the loop, so a second socket failure falls
                    // to the else branch and throws.
                    retriedSockFailure = true;
                    ((HttpURLConnection)uc).flushPool ();
                    releaseConn = false;
                    retry = true;
                }
                else
                {
                    releaseConn = false;
                    throw new ServiceException(ioe);
                }
            }
            catch (RuntimeException re)
            {
                releaseConn = false;

                if (isClusteredEnv() && isPipeBroken(ifc, svc))
                {
                    throw newServiceException(ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "", re);
                }
                else
                {
                    throw re;
                }
            }
            catch (Throwable t)
            {
                // A ServiceException is rethrown. Any other throwable is printed and not rethrown;
                // retry stays false, so the loop exits and processing continues with result as it stands.
                if (t instanceof ServiceException)
                {
                    throw (ServiceException) t;
                }
                t.printStackTrace ();
            }
            finally
            {
                // Call to clean up after an invoke call.
                cleanupInvoke (uc, savedCredentials, releaseConn);
            }
        }
        while (retry && bindFailures < 3);
        // 7. check for errors
        // Reset this flag now regardless.
        setNeedPing (false);

        // Error markers in the reply are turned into an exception before the CSRF token is looked
        // for.
        checkError(result);

        // If we got any data.
        if ( result != null )
        {
            // extract any incoming CSRF token from the response
            StringBuilder sb = new StringBuilder(result);
            // The key is searched with its leading '$'. The pair is cut out of result, so callers
            // never see the token.
            String[] pair = extractJsonNVPair(sb, "$secureCSRFToken");
            // A value that contains ':' splits into more than two parts, so no token is stored.
            if (pair != null && pair.length == 2) {
                csrfToken = pair[1];
            }
            result = sb.toString();
        }

        // success.
        return result;
    }

    public InvokeThread invokeThreaded (NSName svcName, String jsonData)
    {
        // The NSName is split into interface and node names and passed to the string-based form.
        InvokeThread it = new InvokeThread (this, svcName.getInterfaceName().toString(), svcName.getNodeName().toString(), jsonData);
        it.start();
        return it;
    }

    public InvokeThread invokeThreaded (String ifc, String svc, String jsonData)
    {
        InvokeThread it = new InvokeThread (this, ifc, svc, jsonData);
        it.start();
        return it;
    }

    /**
    *   Inserts a new name-value pair into a JSON string. The final JSON string is returned.
    *   @param  json    original JSON as string (value must be valid JSON)
    *   @param  name    name of key to be added to JSON
    *   @param  value   value to be associated with name
    */
    protected String insertJsonNVPair(String json, String name, String value) {
       // The pair goes right after the first '{', as the first entry. Name and value are inserted
       // verbatim, without escaping. For example, {"a":1} with n and v becomes {"n":"v","a":1},
       // and {} becomes {"n":"v"}.
       int idx = json.indexOf('{');		// find first bracket       
        if (idx == -1) {
            throw new IllegalArgumentException("Supplied string is not valid JSON. Does not contain a \"{\" character.");
        }

        String start = json.substring(0, idx + 1);
        String end = json.substring(idx + 1);
        StringBuilder sb = new StringBuilder();

        // add start of JSON
        sb.append(start);

        sb.append('"').append(name).append("\":\"").append(value).append('"');

        // once JSON has more than one entry, all entries after the 1st require starting with a comma
        if (end.contains(":")) {
            sb.append(',');
        }

        sb.append(end);
        return sb.toString();
    }

    /**
     * Extracts the key-value pair assoc'd with key name from the JSON data. Data is removed.
     * @param jsonData
     * @param name represents the key in the key-value pair
     * @return string array index 0 = key, index 1 = value
     */
    private String[] extractJsonNVPair(StringBuilder jsonData, String name) 
    {
        String jsonStr = jsonData.toString();
        // Minus one steps back onto the key's opening quote. A missing name gives -2, and a name
        // at index 0 gives -1, so both return null.
        int idx1 = jsonStr.indexOf(name) - 1;
        if(idx1<0){
            return null;
        }
        // The value must be a quoted string. These steps find the colon, then the value's opening
        // quote, then its closing quote.
        int idx2 = jsonStr.indexOf(':', idx1);    // key-value separator
        idx2 = jsonStr.indexOf('\"', idx2+1);     // quote around value
        idx2 = jsonStr.indexOf('\"', idx2 + 1);   // quote around value

        // For example, "$k":"abc" has its quotes stripped to $k:abc and splits into ["$k", "abc"].
        String str = jsonStr.substring(idx1, idx2+1);
        str = str.replace("\"", "");              // kill quotes
        String[] nvPair = str.split(":");         // split key:value
        
        // A following comma is removed with the pair, so no empty slot is left when the pair is
        // not last.
        if (jsonStr.charAt(idx2 + 1) == ',') {    // kill comma
            idx2++;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(jsonStr.substring(0, idx1));
        sb.append(jsonStr.substring(idx2 + 1));
        int len = sb.length();
        // If the pair was last, the comma before it remains. For example, {"a":1,"$k":"x"} leaves
        // {"a":1,}, which is collapsed to {"a":1}. Only the final two characters are checked.
        if (sb.charAt(len-2) == ',' && sb.charAt(len-1) == '}') {
            sb.setLength(len-1);
            sb.setCharAt(len-2, '}');
        }
		
        // The caller's builder is rewritten in place, which is how the stripped JSON gets back to
        // invoke.
        jsonData.setLength(0);
        jsonData.append(sb);
        
        return nvPair;
    }	

    private synchronized void checkError (String data) throws ServiceException
    {

        // A cheap substring test avoids decoding every reply. Only replies that mention an error
        // key are parsed and passed to throwIfError.
        if (data == null || (!data.contains("$errorInfo") && !data.contains("$errorType")))
            return;
        try 
        {
            IData errData = jsonStringToIData(data);
            throwIfError(errData);
        }
        catch (InvalidDatatypeException e)
        {
            throw newServiceException(e);
        }
        catch (IOException ex)
        {
            throw newServiceException (ex);
        }
    }

    /**
     * Converts a JSON string to an IData
     * @param jsonData
     * @return IData returns jsonData as IData
     * @throws InvalidDatatypeException if data is not valid JSON
     * @throws java.io.IOException
     */
    private IData jsonStringToIData(String jsonData) throws InvalidDatatypeException, IOException
    {
        InputStream jsonStream = new ByteArrayInputStream(jsonData.getBytes(encoding));
        return jsonStreamToIData(jsonStream);
    }

    /**
     * Converts a JSON stream to an IData
     * @param jsonData
     * @return IData returns jsonData as IData
     * @throws InvalidDatatypeException if data is not valid JSON
     * @throws java.io.IOException
     */
    private IData jsonStreamToIData (InputStream jsonData) throws InvalidDatatypeException, IOException
    {
        com.wm.util.coder.IDataJSONCoder coder = new com.wm.util.coder.IDataJSONCoder();
        return coder.decode ( jsonData );
    }


    /**
     * Creates a new ServiceException object. If the original exception is already a
     * ServiceException object, then the original object is returned.
     */
    private ServiceException newServiceException (Throwable t)
    {
        // Other throwables keep only their localized message and stack trace. The throwable itself
        // is not attached as the cause.
        if (t instanceof com.wm.app.b2b.client.ServiceException)
        {
            return (ServiceException) t;
        }
        else
        {
            ServiceException ex = new ServiceException (t.getLocalizedMessage());
            ex.setStackTrace(t.getStackTrace());
            return ex;
        }
    }
}
