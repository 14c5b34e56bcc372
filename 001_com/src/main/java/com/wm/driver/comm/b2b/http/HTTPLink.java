package com.wm.driver.comm.b2b.http;

import com.zallador.net.IPAddressUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.driver.comm.b2b.WmSecurityContext;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.net.HttpURLConnection;
import com.wm.security.Config;
import com.wm.security.TrustManager;
import com.wm.util.Base64;
import com.wm.util.Strings;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Properties;

/**
 * Each send runs the HTTP exchange on its own thread. The reply, or an error message correlated to
 * the request, is queued in outGoingRequestStore and taken by receive.
 */
public class HTTPLink implements ILink {

    protected static final String INIT_CMD = "wm.server:connect";

    // Constants for endpoint information.
    protected static final String SERVER_VERSION_KEY = "$version";
    protected static final String RPC_VERSION_KEY = "$rpc2ver";

    /*
     * Used for Client logging changes
     */
    static boolean log = false;
    /**
     * This is read once at class load, so setting the property later has no effect.
     */
    static String logFileName = System.getProperty("watt.client.logFile");

    protected String host;
    protected String basicAuth;
    protected Object sslCredentials;
    protected int port;
    protected LinkParameters linkParms;
    protected ILinkListener linkListener;
    private String id;
    protected boolean isValid;
    protected RequestStore outGoingRequestStore = new RequestStore(11);
    protected String locale;
    protected boolean isSecure = false;
    protected boolean isConnected;
    
    protected static PrintWriter writer = null;

    /**
     * Sets up the security providers, the URL protocol handlers and,
     * if a log file is configured, the client log.
     */
    static {
	Config.setupProviders();
	if (com.wm.util.Config.getProperty("false", "watt.net.useURLFactory")
		.equalsIgnoreCase("true")) {
	    try {
		// A JVM accepts only one URL stream handler factory. A second install, or a failure to
		// load this class, is swallowed by the catch below.
		Class c = Class.forName("com.wm.net.URLStreamHandlerFactory");
		if (c != null) {
		    URL.setURLStreamHandlerFactory((URLStreamHandlerFactory) c
			    .newInstance());
		}
	    } catch (Throwable e) {
	    }
	} else {
	    com.wm.util.Config.setProtocolPath();
	}
	if (!Strings.isEmpty(logFileName)) {
	    try {
		// The log is opened for append, with auto-flush so each logged line reaches the file at
		// once.
		writer = new PrintWriter(new FileWriter(logFileName, true),
			true);
		System.out.println("Client log enabled and Created log file "
			+ logFileName);
		log = true;
	    } catch (IOException ioe) {
		System.out
			.println("Client log not enabled, Unable to create logFile "
				+ logFileName
				+ " due to "
				+ ioe.getLocalizedMessage());
		log = false;
	    }
	}
    }

    /**
     * DateTimeFormatter that formats according to 24 hrs format the date Sample
     * date format 2014:01:10--16:13:12
     */
    protected final static DateTimeFormatter dateTimeFormat = DateTimeFormatter
	    .ofPattern("uuuu:MM:dd--HH:mm:ss");

    /**
     * The current zone.
     */
    protected final static ZoneId currentZone = ZoneId.systemDefault();


    /**
     * Writes a timestamped message to the client log if logging is enabled.
     */
    protected static void logToFile(String message) {
	// log is true only after writer was created, so writer is non-null here.
	if (log) {
	    message = "Thread --" + Thread.currentThread().toString() + " -- "
		    + ZonedDateTime.now(currentZone).format(dateTimeFormat)
		    + " " + message;
	    writer.println(message);
	}
    }



	/**
	 * Creates an http(s) link.
	 * @param linkParms The parameters specifying the link.
	 * @exception CommException If unable to create the link.
	 */
	public HTTPLink(LinkParameters linkParms) throws CommException 
	{
		if(linkParms!=null)
		{
			logToFile( "Initializing HTTPLink with linkParameters" + linkParms.toString());
		}
		else {
			logToFile( "Initializing HTTPLink with linkParameters null");
		}
	  try
		{
		  this.linkParms = linkParms;
		  // Compute the link id.
		  id = "http:" + UUID.generate();
			
		  // A null linkParms throws NullPointerException here, which the catch below wraps in
		  // CommException.
		  WmSecurityContext ctx = (WmSecurityContext)this.linkParms.getSecurityContext();
		  
		  logToFile( " HTTPLink gotSecurityContext");
		  
		  if (ctx != null) {                
			  logToFile( " ctx user" + ctx.getUser());
			  String user = ctx.getUser(); 
			  String pass = ctx.getPassword();
			   if (user != null && user.length() > 0) {
			   // The value is Base64 of "user:pass". For example, "a" and "b" give "a:b", which
			   // encodes to "YTpi". A null password encodes "user:".
			   basicAuth = (pass != null) ?
			   com.wm.util.Base64.encode(Strings.cat(user, ":", pass), false) :
			   com.wm.util.Base64.encode(Strings.cat(user, ":"), false); 
			   } 
			   else {
				   basicAuth = null; 
			   }   
			   sslCredentials = ctx.getSSLCredentials();
			   if (sslCredentials != null) {
				   TrustManager.setKeyAndChain(sslCredentials);
			   } 
		 }
		   
		  Properties linkArgs = linkParms.getArgs();
		  // A missing "secure" argument gives Boolean.valueOf(null), which is false, so plain http
		  // is used.
		  isSecure = Boolean.valueOf((String)linkArgs.get("secure"));
		  
		  /*
		   * Get locale from link properties. 
		   * If the caller set on undefined/null value, use default locale of the VM.
		   */
		  locale = (String)linkArgs.get("locale");
		  
		  if(locale==null){
			  locale = Locale.getDefault().toString();
		  }
		  
		  // Extract the host and port to perform datagram communication.
		  parseLink(linkParms.getURL());
		  
		  // isValid stays false until the first successful transportMsg, which then reports
		  // linkReconnect.
		  isConnected = true;
		}
	  catch(Exception e)
		{
		  logException(e, "HTTPLink_Init");
		  isValid=false;
		  if(linkListener!=null){
			  linkListener.linkDown();
		  }

		  // If problems were encountered, throw exception.
		  throw new CommException(e);
		}
	}

    /**
     * Writes the exception and its stack trace to the client log if logging is enabled.
     */
    protected <ThrowableOrExc extends Throwable> void logException(
	    ThrowableOrExc e, String classMethodName) {
	if (log) {
	    StringBuilder stackTrace = new StringBuilder("");
	    StackTraceElement[] stackTraceElements = e.getStackTrace();
	    if (stackTraceElements.length > 0) {
		for (StackTraceElement element : stackTraceElements) {
		    if (element != null) {
			stackTrace.append(element.toString() + "\n");
		    }
		}
	    }
	    logToFile(classMethodName + " caught exception "
		    + e.getLocalizedMessage() + " stack -- "
		    + stackTrace.toString());
	}
    }


    
    /**
     * Sends a request message to the recipient.
     * @param msg The outbound request message.
     * @exception CommException If unable to place the message on the underlying transport.
     *            The message will be backed up.
     */
    protected void send(WmMessage msg) throws CommException
	{
	  // This returns at once, and any failure of the exchange arrives later through receive as an
	  // error message.
	  Thread writeT = new Thread(new HTTPSendReceive(this, msg),"HTTPSendReceive");
	  writeT.start();
	}

    /**
     * Sends a request message to the recipient.
     * @param cmd The outbound request message command.
     * @exception CommException If unable to place the message on the underlying transport.
     */
	public void send( String uuid, String cmd, Properties prop, IData data) throws CommException
	{
		WmMessage requestMsg = WmMessage.createMessage(uuid, cmd, null, data, 3, prop);
		send(requestMsg);
	}

	/**
	 * Returns a reference to the link parameters.
	 * @return The link parameters.
	 */
	public ILinkParameters getLinkInfo()
	{
		return linkParms;
	}
	
	/**
	 * Transports a request and returns the response.
	 * @param msg The outbound request message.
	 * @return The inbound response message.
	 */
	protected  WmMessage transportMsg(WmMessage msg)
	{
		logToFile( "HTTPLink transportMsg entering");
	  InputStream ipStream = null;
	  OutputStream opStream = null;
	  WmMessage result = null;
	  // The previous key and chain are restored in finally, so this link's SSL credentials apply
	  // only for the length of this request.
	  Object savedCredentials = TrustManager.getKeyAndChain();
	  HttpURLConnection uc = null;
	  boolean isServerGood = true;
	  try
		{
      TrustManager.setKeyAndChain(sslCredentials);

		  uc = (HttpURLConnection)HttpURLConnection.getHttpURLConnection(createURL());

		  IDataBinCoder idataCoder = new IDataBinCoder();
		  // We are writing the output into the connection.
         uc.setDoOutput(true);

         if (basicAuth != null) {
        	 uc.setRequestProperty("Authorization",
 	        Strings.cat("Basic ", basicAuth));
         }
         opStream = uc.getOutputStream();
         uc.setRequestProperty("Content-Type", idataCoder.getContentType());
         uc.setRequestProperty("Connection", "keep-alive");
         /*
          * Custom HTTP header to capture work locale sent from client.
          */
         uc.setRequestProperty("Accept-Language", locale);

         idataCoder.encode(opStream, msg.getIData());
         ipStream = uc.getInputStream();

         IData returnData = idataCoder.decode(ipStream);

         // A reply that does not decode as IData counts as an incompatible endpoint. isServerGood
         // is false, so the connection is closed rather than reused.
         if (returnData == null) {
             isServerGood = false;
        	 throw new Exception("Transport Error: Unable to connect, incompatible remote endpoint");
         }
         
         result = WmMessage.createMessage(returnData);
         // linkReconnect fires only on the change from invalid to valid.
         if(!isValid && linkListener!=null){
        	 logToFile( "HTTPLink transportMsg calling linkReconnect isValid" + isValid + " linklistener" +linkListener);
         	linkListener.linkReconnect();
         }
         isValid=true;
         // isValid is set before this check, so a reply with an error keeps the link valid unless
         // this call throws.
         WmMessage.checkForError(result);
		}
	  catch(IOException ioe)
	  {
		 logException(ioe, "HTTPLink_transportMsg");
		 isValid=false;
		 isServerGood = false;
		 String errMsg = ioe.getMessage();
		 /*
		  * Sometimes description is not provided in the exceptions. 
		  * so the errMsg is null. 
		  */
		 if(errMsg!=null){
			 // These messages show that the server answered. The connection is kept reusable and
			 // linkDown is not fired.
			 if (errMsg.indexOf("Invalid Session") >= 0 || errMsg.indexOf("Authorization Required") >= 0) {
				 isServerGood = true;
			 } else if (linkListener != null && isConnected) {
				 logToFile( "HTTPLink transportMsg invalid session/auth required , calling linkDown isConnected" + isConnected + " linklistener" +linkListener);
				 linkListener.linkDown();
			 }
		 }else if (linkListener != null && isConnected){
			 logToFile( "HTTPLink transportMsg calling linkDown isConnected" + isConnected + " linklistener" +linkListener);
			 linkListener.linkDown();
		 }
		 CommException e = new CommException(ioe);
		 // Failures are not thrown to the caller. They travel inside a message correlated to msg.
		 result = WmMessage.createCorelatedMessage(msg,null);
		 result.setError(e);
		}
	  catch(Throwable t)
		{
		  logException(t, "HTTPLink_transportMsg");
		  isServerGood = false;
		  
		  isValid=false;

		  // Format the payload error message.
		  CommException e = new CommException(t);
		  result = WmMessage.createCorelatedMessage(msg,null);
		  result.setError(e);
		}
		finally 
		{
      TrustManager.setKeyAndChain(savedCredentials);
      // uc is null when URL or connection creation failed. A reachable server gets disconnect(),
      // and every failure path gets close().
      if (uc instanceof HttpURLConnection) {
       	if(isServerGood){
       		uc.disconnect();
       	}else{
       		uc.close();
       	}
       	uc = null;
      }
	    logToFile("HTTPLink transportMsg exiting");
	    // Returning from finally means this method always yields a message and never throws.
	    return result;
		}
	}

	
	/**
	 * Requests the next available message to be received from the link. If no message is available
	 * and the request is non-blocking, null will be returned. If an error is detected, CommException
	 * will be thrown.
	 * @param poll If true, do not wait for next available message.
	 * @return The next available message as an IMessage.
	 * @exception CommException If an error is detected.
	 */
	public IMessage receive(boolean poll) throws CommException
	{
	  // Only a poll on an empty store returns null. Otherwise the call is handed to the store even
	  // when it is empty.
	  if ( poll && !outGoingRequestStore.isMessageAvailable())
		{
			return null;
	}
      return outGoingRequestStore.getMessage(0L);
	}

    public void disconnect()
	{
		try{
			// This is cleared first, so transport failures from requests still in flight no longer
			// call linkDown.
			isConnected = false;
			if(linkListener!=null){
				logToFile( "HTTPLink disconnect calling linkdown");
				linkListener.linkDown();
			}
	   	}catch(Exception e)
	   	{
	   		logException(e, "HTTPMethod_disconnect");
		}
	}

    public void setLinkListener(ILinkListener cl)
	{
        linkListener = cl;
	}
	
	public boolean isValid(){
		return isValid;
	}
	
	public String getId(){
		return id;
	}
	
    protected final void parseLink(String url) throws MalformedURLException {
    	
    	String[] hostPortArray = IPAddressUtil.splitHostAndPortString(url);
		if (hostPortArray[0] == null || hostPortArray[0].isEmpty() || hostPortArray[1] == null 
				|| hostPortArray[1].isEmpty() ) {
			throw new MalformedURLException("not enough fields");
		}
		host = hostPortArray[0];
		try {
			// A non-numeric port becomes MalformedURLException, which the constructor wraps in
			// CommException.
			port = Integer.parseInt(hostPortArray[1]);
		} catch (NumberFormatException e) {
			throw new MalformedURLException("incorrect port number");
	}  
    }
    
    protected URL createURL() throws MalformedURLException {
    	// The scheme follows the "secure" link argument, and the path is always /wm-message.
    	return new URL(Strings.cat(isSecure ? "https://" : "http://",
    			IPAddressUtil.concatHostAndPortString(host, String.valueOf(port)),
    			"/wm-message"));
    }

    /**
     * Stores the server and rpc version from the endpoint data in the link properties args.
     * @param endPointData
     */
    protected void setEndPointInfo(IData endPointData){
	    // If null, then return.
	    if (endPointData == null) { return; }
	    
	    // The versions are written into the same args the constructor read "secure" and "locale"
	    // from, so callers see them through getLinkInfo().
	    Properties linkProps = linkParms.getArgs();
	    if (linkProps == null) { return; }
	    
	    IDataCursor cr = endPointData.getCursor();
	    
	    // Set the server version and rpc version if present.
	    if (cr.first(SERVER_VERSION_KEY)) {
		   linkProps.put(SERVER_VERSION_KEY, cr.getValue());
	    }
	    
	    if (cr.first(RPC_VERSION_KEY)){
		   linkProps.put(RPC_VERSION_KEY, cr.getValue());
	    }
    }

	/**
	 * Implements the transport in an independent transport thread.
	 */
	class HTTPSendReceive implements Runnable
	{
	  HTTPLink link;
		WmMessage msg;

	  /**
	   * Constructs a transport processor.
	   * @param link The target link.
	   * @param msg The request message to be transported.
	   */
	  public HTTPSendReceive(HTTPLink link, WmMessage msg) 
		{
	    this.link = link;
	    this.msg = msg;
	  }

	  /**
		 * Runs the transport processor.
		 */
		public void run() 
		{
			logToFile("Running HTTPSendReceive link");
	    IMessage replyMsg = link.transportMsg(msg);
	    // Because transportMsg never throws, every send queues exactly one reply here, including
	    // error replies.
	    outGoingRequestStore.putMessage(replyMsg);
	    if(msg != null)
	    {
	        logToFile("Running HTTPSendReceive putMessage done" + msg.toString());
	    }
	    else {
	        logToFile("Running HTTPSendReceive putMessage done null");	    	 
	    }
	  }
	}


    /**
     * Closes the client log.
     */
    protected static void closeTheLog() {
	writer.close();
    }

}
