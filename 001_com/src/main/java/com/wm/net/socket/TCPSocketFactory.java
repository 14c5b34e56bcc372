package com.wm.net.socket;

import com.wm.net.ISProxy;
import com.wm.net.JSocksUtil;
import com.wm.util.ServerException;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/** 
 * ISocketFactory implementation for TCP protocol, backed by the default
 * socket and server socket factories.
 */
public class TCPSocketFactory implements ISocketFactory
{
    private SocketFactory socketFactory = SocketFactory.getDefault();
    private ServerSocketFactory serverSocketFactory = ServerSocketFactory
             .getDefault();
    /**
     * Set once. If it was null, the first createSocket(String, int, Values) call fills it.
     */
    private Values context ;

    public TCPSocketFactory(Values context)
    {
        this.context = context;
    }
    
    /** 
     * Create socket.
     */
    
    public java.net.Socket createSocket(InetAddress hostAddress, int _port,Values _context) throws IOException
    {
       // The context is ignored here. There is no proxy and no connect timeout, so this blocks as
       // long as the OS connect takes.
       return socketFactory.createSocket(hostAddress,_port);
    }
    
    /**
     * Create a socket connected to the specified host at the specified port.
     * <p>
     * @param _host the host name to connect to
     * @param _port the port to connect to
     * @exception UnknownHostException if the hostname is invalid
     * @exception IOException if an I/O error occurs when creating the socket.
     */

    public java.net.Socket createSocket(String _host, int _port,Values _context) throws IOException 
    {
    	// Only the first non-null context is kept. Later calls never replace it.
    	if(context == null) {
    		context = _context;
    	}
    	
    	// The proxy and timeout come from the argument, not the stored context, so _context must
    	// not be null.
    	ISProxy proxy = (ISProxy) _context.get("proxy");
    	int connectTimeout = _context.getInt("connectTimeout", 0);
    	
    	// Only SOCKS proxies are routed. Any other proxy type falls through to a direct
    	// connection.
    	if (proxy != null && Proxy.Type.SOCKS == proxy.type()){
            return createSocketViaSOCKS(_host, _port, proxy, connectTimeout);
        }
    	
    	// A zero or negative timeout means a plain blocking connect.
    	if(connectTimeout > 0) {
    		return createSocket(_host, _port, connectTimeout);
    	}
    	
    	return createSocket(_host, _port);
    }
    
    
    /**
     * Create a socket connected to the specified host at the specified port.
     * <p>
     * @param _host the host name to connect to
     * @param _port the port to connect to
     * @exception UnknownHostException if the hostname is invalid
     * @exception IOException if an I/O error occurs when creating the socket.
     */

    public java.net.Socket createSocket(String _host, int _port) throws IOException 
    {
    	return socketFactory.createSocket(_host,_port);
    }

    
    /**
     * Create a socket connected to the specified host at the specified port.
     * <p>
     * @param _host the host name to connect to
     * @param _port the port to connect to
     * @param connectTimeout Specifies the connectTimeout value in milliseconds - a timeout of zero is interpreted as an infinite timeout.
     * @exception UnknownHostException if the hostname is invalid
     * @exception IOException if an I/O error occurs when creating the socket.
     */
    public java.net.Socket createSocket(String _host, int _port, int connectTimeout)throws IOException 
    {
    	// The socket is created unconnected so that connect can take a timeout. An unresolvable
    	// host makes connect throw UnknownHostException.
    	Socket sock = socketFactory.createSocket();
    	InetSocketAddress endpoint = new InetSocketAddress(_host, _port);
    	sock.connect(endpoint,  connectTimeout);        
        return sock;
    }

    
    /** 
     * 
     * @param _localaddr
     * @param _localport
     * @param _remoteaddr
     * @param _remoteport
     * @param _context
     * @return Socket
     * @exception IOException
     */
    public Socket createSocket(InetAddress _localaddr, int _localport, InetAddress _remoteaddr, int _remoteport,Values _context)
            throws IOException
    {
    	// SocketFactory takes the remote end first and the local end second, which is the reverse
    	// of this method's parameters. Local port 0 means ephemeral.
    	return socketFactory.createSocket(_remoteaddr,_remoteport,_localaddr,_localport);  
    }

    /** 
     * 
     * @param _port
     * @param _backlog
     * @param ifaddr
     * @param _context
     * @return ServerSocket
     * @exception IOException
     */
    public ServerSocket createServerSocket(int _port, int _backlog, InetAddress ifaddr,Values _context)
    throws IOException {
    		// A null ifaddr binds on all local interfaces.
    		if(ifaddr != null) {
    			return serverSocketFactory.createServerSocket(_port,_backlog,ifaddr);
    		}
    		return serverSocketFactory.createServerSocket(_port,_backlog);
    }

    /** 
     * 
     * @param _port
     * @param _backlog
     * @param _context
     * @return ServerSocket
     * @exception IOException
     */
    public ServerSocket createServerSocket(int _port, int _backlog,Values _context)
    throws IOException {
    	return serverSocketFactory.createServerSocket(_port,_backlog);  
    }

    /** 
     * @return String
     */
    public String  getProtocol()
    {
        return "tcp";
    }
        

    /**
     * Get Values
     * @return Values
     */    
	public Values getProperties(Values _context){
		// Returns the argument unchanged and ignores the stored context.
		return _context;
	}

	public void setAutoHandshake(boolean autoHandshake) {
		//nothing here
	}
	
    /**
     * Create an SOCKS socket
     * @param host
     * @param port
     * @param proxy
     * @param connectTimeout
     * @return the connected socket
     * @throws IOException
     */
	private java.net.Socket createSocketViaSOCKS(String host, int port, ISProxy proxy, int connectTimeout) throws IOException {
		Socket socksSocket = JSocksUtil.createJSOCKSSocket(host, port, proxy);		
		InetSocketAddress dest = new InetSocketAddress(host, port);
    	// A non-positive timeout connects with no limit.
    	if(connectTimeout > 0) {
    		socksSocket.connect(dest, connectTimeout);
    	}
    	else {
    		socksSocket.connect(dest);
    	}
        return socksSocket;
	}

	@Override
	public void cleanup() throws ServerException {
		//nothing here
	}
	
}
