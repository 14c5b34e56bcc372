package com.wm.net.socket;

import com.wm.util.ServerException;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 *	ISocketFactory
 */

public interface ISocketFactory
{    
    /**
     * Create a socket bound to a local address and port, connected to a remote address and port.
     * 
     * @param _localaddr the local address to bind to
     * @param _localport the local port to bind to
     * @param _remoteaddr the remote address to connect to
     * @param _remoteport the remote port to connect to
     * @param _context
     * @return Socket
     */
    public Socket createSocket(InetAddress _localaddr, int _localport, InetAddress _remoteaddr, int _remoteport, Values _context) throws IOException;

    /**
     * Create a socket connected to the specified host at the specified port.
     * <p>
     * 
     * @param _host the host name to connect to
     * @param _port the port to connect to
     * @return Socket
     */
    public Socket createSocket(String _host, int _port, Values _context) throws IOException;
    
    /**
     * Create a socket connected to the specified host at the specified port.
     * <p>
     * 
     * @param _host the host name to connect to
     * @param _port the port to connect to
     * @return Socket
     */
    public Socket createSocket(String _host, int _port) throws IOException;

    /**
     * Create a socket connected to the specified host at the specified port.
     * <p>
     * 
     * @param _hostAddress the host name to connect to
     * @param _port the port to connect to
     * @param connectTimeout Specifies the connectTimeout value in milliseconds - a timeout of zero is interpreted as an infinite timeout.
     * @return Socket
     */
    public Socket createSocket(String _hostAddress, int _port, int connectTimeout) throws IOException;
    
    /**
     * Create a socket connected to the specified host at the specified port.
     * <p>
     * 
     * @param _hostAddress the host address to connect to
     * @param _port the port to connect to
     * @return Socket
     */
    public Socket createSocket(InetAddress _hostAddress, int _port, Values _context) throws IOException;
    
    /**
     * Make ServerSocket
     * 
     * @param _port
     * @param _backlog
     * @param _ifAddress
     * @param _context
     * @return ServerSocket
     */
    public ServerSocket createServerSocket(int _port, int _backlog, InetAddress _ifAddress, Values _context) throws IOException;
    
    /**
     * Make ServerSocket
     * 
     * @param _port
     * @param _backlog
     * @param _context
     * @return ServerSocket
     */
    public ServerSocket createServerSocket(int _port, int _backlog, Values _context) throws IOException;

    /**
     * Return the protocol for this socket factory, as used in a URL
     * 
     * @return String
     */
    public String getProtocol();

    /**
     * 
     * @param in
     * @return Values
     */
    public Values getProperties(Values in);

    /**
     * Turn on off autoHandshake
     * @param flag
     */
    public void setAutoHandshake(boolean flag);
    
    /**
     * Release any resources that the factory may be holding onto
     * @throws ServerException
     */
    public void cleanup() throws ServerException;
}
