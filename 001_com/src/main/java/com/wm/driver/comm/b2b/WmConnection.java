package com.wm.driver.comm.b2b;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;

/**
 * A connection to a server over which services are called, handed to the client's namespace
 * queries by the program that opened it.
 */
public interface WmConnection {

    /** Runs the service ifc:svc on the server with the input and gives its output. */
    IData invoke(String ifc, String svc, IData input) throws ServiceException;
}
