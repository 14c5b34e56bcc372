package com.wm.net.socket;

import com.wm.ext.iaik.IaikSecureSocket;
import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

/** 
 * A set of static methods used internally to manage creation
 * of ISocketFactory instances and Socket instances.
 * <p>
 * In order to support creation of nonstandard Sockets in an efficient manner 
 * the runtime is centralized around ISocketFactories.  To create a Socket you 
 * always need to obtain an ISocketFactory through whose create methods 
 * your are creating a Socket instance.  All Socket creation must be done 
 * through an ISocketFactory; this implies 2 things to the developer:
 * <OL>
 *  <LI>New methods must be defined on a particular implementation of a Socket.
 *  <LI>New methods must be defined for creating Sockets inside an ISocketFactory.
 * </OL>
 */
public class SocketFactories
{

    /** 
      * Create a new ISocketFactory for the given protocol: a TCP factory for plain
      * protocols, otherwise a JSSE or IAIK secure socket factory depending on the
      * "useJSSE" setting in the context. Returns null if creation fails.
      */
    public static synchronized ISocketFactory getFactory(String protocol, Values context)
    {
        // Any Throwable, Errors included, is printed and turned into a null return.
        try
        {
        	boolean useJSSE = false;
        	if(context != null) {
        		String useJSSEstring = context.getString("useJSSE") ;
        		// Only "true" or "yes", in any case, select JSSE. A missing key or a null context
        		// selects the IAIK socket.
        		if("true".equalsIgnoreCase(useJSSEstring) || "yes".equalsIgnoreCase(useJSSEstring)) useJSSE = true ;  
        	}
        	
        	// Only https and ftps get a secure factory. Every other scheme, unknown ones included,
        	// gets a TCP factory. A null protocol throws inside convertProtocol and ends as a null
        	// return.
        	if (convertProtocol(protocol).equals("tcp"))
	            return new TCPSocketFactory(context);
	        else
	        	if(useJSSE){
	        		return new JSSESecureSocketFactory(context);
	        	}
	        	else{		        		
	        		return new IaikSecureSocket(context);
	        	}
        }
        catch(Throwable t)
        {
        	t.printStackTrace();
        }
        return null;
    } 

    /**
     * Create a socket connected to the host and port of the specified URL.
     * <p>
     * @param url the URL to connect to
     * @param _context
     */
    public static Socket createSocket(URL url, Values _context) throws IOException
    {
    	ISocketFactory fac = getFactory(url.getProtocol(), _context);
        InetAddress addr = InetAddress.getByName(url.getHost());
        if (addr == null)
            throw new UnknownHostException(url.toString());
        
        // getPort() is -1 when the URL names no port; the protocol's default port is used then.
        return fac.createSocket(addr, url.getPort() == -1 ? url.getDefaultPort() : url.getPort(), _context);
    }


    public static Socket createSocket(URL url) throws IOException
    {
    	// An empty context has no useJSSE entry, so a secure protocol gets the IAIK socket.
    	Values _context = new Values();
    	return createSocket(url,_context);
    }
    /**
     * Create a socket bound to a specified local URL, connected to 
     * a specified remote url and port.
     * <p>
     * @param urlRemote the URL to connect to
     * @param urlLocal the URL of the local socket
     * @exception IOException from socket creation
     */
    public static Socket createSocket(URL urlRemote, URL urlLocal, Values _context) throws IOException
    {
        
        ISocketFactory fac = getFactory(urlRemote.getProtocol(),_context);

        InetAddress addrRemote = InetAddress.getByName(urlRemote.getHost());
        if (addrRemote == null)
            throw new UnknownHostException(urlRemote.toString());

        // With no local URL or host, the OS picks the local address and port.
        if (urlLocal == null || urlLocal.getHost() == null)
            return fac.createSocket(addrRemote, urlRemote.getPort() == -1 ? urlRemote.getDefaultPort() : urlRemote.getPort(), _context);
        
        int port = urlLocal.getPort();
		// A local URL without a port maps -1 to 0, so the OS picks an ephemeral local port on that
		// address.
		return fac.createSocket(InetAddress.getByName(urlLocal.getHost()), port == -1 ? 0 : port, addrRemote, urlRemote.getPort() == -1 ? urlRemote.getDefaultPort() : urlRemote.getPort(), _context);
    }


    public static Socket createSocket(URL urlRemote, URL urlLocal) throws IOException
    {
        Values _context = new Values();
        return createSocket(urlRemote, urlLocal, _context);
    }

    /**
     * Create a server socket bound to the port of the specified URL.
     * If port is 0 then the system assigned port is used.  The actual port number
     * can be obtained via the getLocalPort() method.
     * @param url the URL whose protocol, host and port are used
     * @param backlog maximum number of connections for the java.net.ServerSocket
     * @return a java.net.ServerSocket instance
     */
    public static ServerSocket createServerSocket(URL url, int backlog,Values _context)
    throws IOException
    {
    	// A null bind address makes the URL's host choose the interface.
    	return createServerSocket(url,backlog,_context,null);
    }
    
    
    
    public static ServerSocket createServerSocket(URL url, int backlog,Values _context, InetAddress bindaddr)
    throws IOException
{
    	
    ISocketFactory fac = getFactory(url.getProtocol(),_context);
    
    if (fac == null)
    {
    	throw new RuntimeException("socket factory is not available for protocol - " +url.getProtocol());
    }
    
    InetAddress addr = null;
    // An explicit bindaddr takes precedence over the URL host.
    if(bindaddr == null) {
    	addr = InetAddress.getByName(url.getHost());
    } else {
    	addr = bindaddr;
    }
    
    // Port 0 asks the system for a free port. Read it back with getLocalPort().
    return fac.createServerSocket(url.getPort(), backlog,addr,_context);	
}

    /**
     * 
     * @param protocol
     * @return String
     */
    public static String convertProtocol(String protocol)
    {
        // The result is "ssl" only for https or ftps, compared case-insensitively. Everything else
        // is "tcp".
        String p= "tcp";
    	if(protocol.equalsIgnoreCase("https") || protocol.equalsIgnoreCase("ftps"))
        {
          p= "ssl";
        }
    	return p;
    }
   

 
}
