/*
 * Carries a service error on the client side, built from a throwable, from message, type and dump
 * strings, from resource-bundle keys, or from a Values record whose $errorInfo entry holds the
 * top-level fields and at most one nested $errorInfo. Several getters fall back to the superclass
 * or the runtime class when their field is null. reThrow and getOriginalException treat errType as
 * a class name and try to build an exception of that class reflectively, using this instance
 * whenever that fails. printStackTrace prints the received dump text instead of the local trace
 * when one is set.
 */
package com.wm.app.b2b.client;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSException;
import com.wm.util.Values;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Enumeration;
import java.util.Vector;

public class ServiceException extends NSException {

	/**
	 * Only the Values constructor assigns service, user and time, from $service, $user and $time
	 * in the $errorInfo record.
	 */
	String service;
	String user;
	Object time;

	String message;
	String localizedMessage;
	String errType;
	String errDump;
	String redirServer;
    String msgId;
    IData[] callstack;

	/**
	 * The nested fields mirror the top-level ones but come from an $errorInfo record inside
	 * $errorInfo; only the Values constructor assigns them.
	 */
	String nestedmessage;
	String nestedlocalizedMessage;
	String nestederrType;
	String nestederrDump;
	String nestedredirServer;

	String nestedservice;
	String nesteduser;
	Object nestedtime;
	IData[] nestedcallstack;

	/**
	 * Holds the $errorInfo record given to the Values constructor; it stays null for every other
	 * constructor and when the input has no such entry.
	 */
	Values errorInfo;

	public ServiceException () {
		super ();
	}

	/**
	 * errType becomes the throwable's class name, so an IOException with message "x" gives
	 * toString "java.io.IOException: x".
	 */
	public ServiceException (Throwable t) {
		super (t);
		this.message = t.getMessage ();
		this.errType = t.getClass ().getName ();
		this.redirServer = null;
	}

	public ServiceException (String msg) {
		// The cast selects the two-string constructor, which leaves errType null, so getErrorType
		// reports this class's name.
		this (msg, (String) null);
	}

	public ServiceException (String msg, String eType) {
        super(msg);
		this.message = msg;
		this.errType = eType;
		this.redirServer = null;
	}

	public ServiceException (String msg, String eType, String eDump) {
		this(msg, eType);
		this.errDump = eDump;
		this.redirServer = null;
	}

	public ServiceException (String msg, String eType, String eDump, String redirServer) {
		this(msg, eType, eDump);
		this.redirServer = redirServer;
	}

	public ServiceException (String msg, String locS, String eType, String eDump, String redirServer) {
		this(msg, eType, eDump);
		this.localizedMessage = locS;
		this.redirServer = redirServer;
	}

	/**
	 * Reads one of two shapes: with $errorInfo present, each field comes from a cursor lookup and
	 * is null when its key is absent; otherwise the basic fields are read straight from the top
	 * level of in. The String casts fail with ClassCastException if a value has another type.
	 */
	public ServiceException (Values in)
	{
		super ();
		this.errorInfo = (Values) in.get ("$errorInfo");
		if (this.errorInfo != null) {
			IDataCursor ic = errorInfo.getCursor ();
			if (ic.first ("$error")) {
				this.message = (String) ic.getValue ();
			} else {
				this.message = null;
			}
			if (ic.first ("$service")) {
				this.service = (String) ic.getValue ();
			} else {
				this.service = null;
			}
			if (ic.first ("$user")) {
				this.user = (String) ic.getValue ();
			} else {
				this.user = null;
			}
			if (ic.first ("$time")) {
				this.time = ic.getValue ();
			} else {
				this.time = null;
			}
			if (ic.first ("$localizedError")) {
				this.localizedMessage = (String) ic.getValue ();
			} else {
				this.localizedMessage = null;
			}
			if (ic.first ("$errorType")) {
				this.errType = (String) ic.getValue ();
			} else {
				this.errType = null;
			}
			if (ic.first ("$errorDump")) {
				this.errDump = (String) ic.getValue ();
			} else {
				this.errDump = null;
			}
			if (ic.first ("$redirected")) {
				this.redirServer = (String) ic.getValue ();
			} else {
				this.redirServer = null;
			}
                        // With no $details key the superclass error details are left as they were.
                        if (ic.first ("$details")) {
                                super.setErrorDetails ((IData) ic.getValue ());
                        }
			// convert Vector of IData into IData[] of callstack
            if (ic.first ("$callStack")) {
                this.callstack = getCallStackToIDataArray(ic.getValue());
            } else 
            {
                this.callstack = null;
            }

            if (ic.first ("$errorMsgId")) {
                // Read through getString on the record rather than from the cursor position just
                // found.
                this.msgId = this.errorInfo.getString ("$errorMsgId");
            } else {
                this.msgId = null;
            }

            // Only one nested level is read; an $errorInfo inside the nested record is not
            // examined.
            if (ic.first ("$errorInfo")) {
				IData nestedInfo = (IData) ic.getValue ();
				IDataCursor inc = nestedInfo.getCursor ();

				if (inc.first ("$error")) {
					this.nestedmessage = (String) inc.getValue ();
				} else {
					this.nestedmessage = null;
				}
				if (inc.first ("$localizedError")) {
					this.nestedlocalizedMessage = (String) inc.getValue ();
				} else {
					this.nestedlocalizedMessage = null;
				}
				if (inc.first ("$errorType")) {
					this.nestederrType = (String) inc.getValue ();
				} else {
					this.nestederrType = null;
				}
				if (inc.first ("$errorDump")) {
					this.nestederrDump = (String) inc.getValue ();
				} else {
					this.nestederrDump = null;
				}
				if (inc.first ("$redirected")) {
					this.nestedredirServer = (String) inc.getValue ();
				} else {
					this.nestedredirServer = null;
				}

				if (inc.first ("$service")) {
					this.nestedservice = (String) inc.getValue ();
				} else {
					this.nestedservice = null;
				}
				if (inc.first ("$user")) {
					this.nesteduser = (String) inc.getValue ();
				} else {
					this.nesteduser = null;
				}
				if (inc.first ("$time")) {
					this.nestedtime = inc.getValue ();
				} else {
					this.nestedtime = null;
				}
				if (inc.first ("$callStack")) {
                    this.nestedcallstack = getCallStackToIDataArray(inc.getValue());
                } else 
                {
					this.nestedcallstack = null;
				}

				// The nested cursor is released here and the outer one after all lookups finish.
				inc.destroy ();

			} else {
				this.nestedmessage = this.nestedlocalizedMessage =
					this.nestederrType = this.nestederrDump =
					this.nestedredirServer = null;
				this.nestedcallstack = null;
			}
			ic.destroy ();
		} else {
			// In this branch callstack, service, user, time, msgId and every nested field stay
			// null.
			this.message = in.getString ("$error");
			this.localizedMessage = in.getString ("$localizedError");
			this.errType = in.getString ("$errorType");
			this.errDump = in.getString ("$errorDump");
			this.redirServer = in.getString ("$redirected");
		}
	}
	
	/**
	 * To convert Vector or IData[] object to IData[].
	 * @param val callStack object
	 * @return IData[] callstack
	 */
	private IData[] getCallStackToIDataArray(Object val) {
	    IData[] eStack;
	    // An IData[] is returned as it is; a Vector is copied in order, so a Vector of three IData
	    // gives an array of length three; any other value, null included, yields null. A Vector
	    // element that is not IData throws ClassCastException.
	    if (val instanceof IData[]) {
            eStack = (IData[]) val;
        } else if (val instanceof Vector){
            Vector errorStack = (Vector) val;
            int    count      = errorStack.size();
            eStack = new IData[count];
            int i = 0;
            for (Enumeration e = errorStack.elements(); e.hasMoreElements(); )
            {
               eStack[i++] = (IData) e.nextElement();
            }
        } else {
            eStack = null;
        }
        return eStack;
	}

    	public ServiceException(Class bundleClass, String bundleKey, String sourceId, String parameter) {
        	super (bundleClass, bundleKey, sourceId, parameter);
    	}

    	public ServiceException(Class bundleClass, String bundleKey, String sourceId) {
        	super (bundleClass, bundleKey, sourceId);
    	}

    	public ServiceException(Class bundleClass, String bundleKey, String sourceId, Object[] subs) {
        	super (bundleClass, bundleKey, sourceId, subs);
    	}

	/**
	 * With errType null this exception is thrown. Otherwise it looks up a constructor taking one
	 * String on the class named errType, calls it with message and throws the result; any failure,
	 * such as an unknown class, no such constructor or a non-Exception result, throws this
	 * exception instead.
	 */
	public void reThrow () throws Exception {
		Exception err;
		if (errType == null) {
			throw this;
		}
		try {
			MethodHandles.Lookup lookup = MethodHandles.lookup();
			MethodType mt = MethodType.methodType(void.class, String.class);
			MethodHandle mh = lookup.findConstructor(Class.forName(errType), mt);
			err = (Exception)mh.invoke(message);
		} catch (Throwable t) {
			throw this;
		}
		throw err;
	}

	/**
	 * Picks one of three cases by the suffix of errType: a name ending in ServiceException gives a
	 * new client ServiceException whose type is the server class name; one ending in
	 * BasisRuntimeException returns this; any other name is instantiated with a single String. Any
	 * reflective failure returns this.
	 */
	public Exception getOriginalException () {
		Exception cls;
		if (errType == null) {
			return this;
		}
		try {

			if (errType.endsWith ("ServiceException")) {
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				MethodType mt = MethodType.methodType(void.class, String.class, String.class, String.class, String.class, String.class);
				MethodHandle mh = lookup.findConstructor(Class.forName("com.wm.app.b2b.client.ServiceException"), mt);
				cls = (Exception)mh.invoke(message, localizedMessage, "com.wm.app.b2b.server.ServiceException", errDump, redirServer);
			} else if (errType.endsWith ("BasisRuntimeException")) {
				return this;
			} else {
				if (localizedMessage != null) {
					if (localizedMessage.length() != 0) {
						// The field itself is overwritten, so after this call getMessage and
						// toString on this exception also show the localized text.
						message = localizedMessage;
					}
				}
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				MethodType mt = MethodType.methodType(void.class, String.class);
				MethodHandle mh = lookup.findConstructor(Class.forName(errType), mt);
				cls = (Exception)mh.invoke(message);
			}
		} catch (Throwable t) {
			return this;
		}
		return cls;
	}

	/**
	 * Returns the stored message, or the superclass message when none was stored, as with the
	 * bundle-key constructors.
	 */
	public String getMessage () {
		if (message == null) {
			return super.getMessage ();
		} else {
			return message;
		}
	}
	
	public String getMsgId () {
	    return msgId;
	}

	/**
	 * Falls back in order: localized message, then getMessage, then the superclass localized
	 * message.
	 */
	public String getLocalizedMessage () {
		if (localizedMessage == null) {
			String msg = getMessage ();
			if (msg == null) {
				return super.getLocalizedMessage ();
			} else {
				return msg;
			}
		} else {
			return localizedMessage;
		}
	}

	/**
	 * With no recorded type the runtime class name is used, so callers always get a non-null name.
	 */
	public String getErrorType () {
		if (errType == null) {
			return this.getClass ().getName ();
		} else {
			return errType;
		}
	}

	public String getRedir () {
		return redirServer;
	}

	public String getErrorDump () {
		return this.errDump;
	}

	public String getUser () {
		return this.user;
	}

	public String getService () {
		return this.service;
	}

	public Object getTime () {
		return this.time;
	}

    // get accessor to access callStack
	public IData[] getCallstack()
	{
		return this.callstack;
	}

	public String getNestedMessage () {
		return this.nestedmessage;
	}

	public String getNestedLocalizedMessage () {
		return this.nestedlocalizedMessage;
	}

	public String getNestedErrorType () {
		return this.nestederrType;
	}

	public String getNestedRedir () {
		return this.nestedredirServer;
	}

	public String getNestedErrorDump () {
		return this.nestederrDump;
	}

	public String getNestedUser () {
		return this.nesteduser;
	}

	public String getNestedService () {
		return this.nestedservice;
	}

	public Object getNestedTime () {
		return this.nestedtime;
	}

    // get accessor to access nested callStack
	public IData[] getNestedCallstack()
	{
		return this.nestedcallstack;
	}

	public String toString () {
		if (errType != null) {
			return errType + ": " + message;
		} else {
			return super.toString ();
		}
	}

	/**
	 * Prefers localizedMessage whenever it is non-null, even if it is empty.
	 */
	public String toLocalizedString () {
		if (errType != null) {
			return errType + ": " +
			     (localizedMessage == null? message : localizedMessage);
		} else {
			return super.toString ();
		}
	}

	public Values getErrorInfo () {
		return errorInfo;
	}

	public void printStackTrace () {
		printStackTrace (System.err);
	}

	/**
	 * The dump is printed as received, with no line break added, and the local trace is then not
	 * printed at all.
	 */
	public void printStackTrace (PrintStream s) {
		if (errDump != null) {
			s.print (errDump);
		} else {
			super.printStackTrace (s);
		}
	}

	public void printStackTrace (PrintWriter s) {
		if (errDump != null) {
			s.write (errDump);
		} else {
			super.printStackTrace (s);
		}
	}
}
