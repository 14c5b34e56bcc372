/*
 * Runs a single daemon thread that periodically removes expired entries from
 * SocketFactoryManager's factory map. It sleeps for the configured SSL session timeout in seconds,
 * or 300 seconds when none is set, and sweeps only when a timeout is set. An interrupt ends the
 * loop, while other exceptions are logged and the loop continues. A caller must start the thread
 * for any sweeping to happen.
 */
package com.wm.net.socket.pool;

import com.wm.util.Config;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

public class SocketFactoryMonitor extends Thread
{
    private static SocketFactoryMonitor instance = new SocketFactoryMonitor();

    private int sslSessionTimeout = 0;

    private SocketFactoryMonitor()
    {
	super("SocketFactory Monitor");
	this.sslSessionTimeout = Config.getIntProperty(0, "watt.net.client.SSLSessionTimeout");
	setDaemon(true);
    }

    public static SocketFactoryMonitor getInstance()
    {
	return instance;
    }

    public void run()
    {
	while(!isInterrupted())
	{
	    try
	    {
		// The sweep interval equals the timeout, so an entry can outlive its timeout by up to one
		// more interval before removal.
		long sleep = 300; // 5 minutes
		if(sslSessionTimeout > 0)
		    sleep = sslSessionTimeout;
		sleep(sleep * 1000);

		Map<String, SocketFactoryManager.SocketFactoryWrapper> factories = SocketFactoryManager.getInstance().getFactories();
		if(sslSessionTimeout > 0 && !factories.isEmpty())
		{
		    debug("Running Socket Factory sweeper, before clean up the number entries -- " + factories.size());
		    // Removing through the entry-set iterator deletes from the manager's live concurrent
		    // map, which tolerates simultaneous puts from getScoketFactory.
		    Iterator<Map.Entry<String, SocketFactoryManager.SocketFactoryWrapper>> itr = factories.entrySet().iterator();
		    while(itr.hasNext())
		    {
			Map.Entry<String, SocketFactoryManager.SocketFactoryWrapper> entry = itr.next();
			if(entry.getValue().isExpired())
			    itr.remove();
		    }
		    debug("After clean up the number entries -- " + factories.size());
		}
	    }
	    catch(InterruptedException e)
	    {
		debug("Interrupted");
		break;
	    }
	    catch(Exception e)
	    {
		debug("Exception:");
		debug(stackTraceToString(e));
	    }
	}
    }

    private void debug(String message)
    {
	if(!SocketPoolManager.DEBUG)
	    return;
	SocketPoolManager.log("SocketFactoryMonitor :: " + message);
    }

    private static String stackTraceToString(Exception e)
    {
	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw);
	e.printStackTrace(pw);
	return sw.toString();
    }
}
