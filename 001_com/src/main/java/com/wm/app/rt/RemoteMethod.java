package com.wm.app.rt;

import com.wm.data.IData;

/**
 * One method of a remote interface on the server side: a generated S_ stub subclasses it to read
 * the arguments from the call, run the method on the target object and put the result in out.
 */
public abstract class RemoteMethod {

    public abstract void invoke(Object obj, IData in, IData out) throws Exception;
}
