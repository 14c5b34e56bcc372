/*
 * Carries the outcome of running an asset from a launch configuration to the result views. It
 * gathers messages, output data, the call stack, error and information text, server and service
 * names, and the asset type. A producer fills it through setters and appendToMessage, and views
 * that accept a ResultHolder, such as IServiceResult.setResults, read it back through getters. No
 * method checks its argument; the fields start as null, empty strings or false.
 */
package com.zallador.is.core.launch;

import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;

import java.util.Vector;

import org.eclipse.debug.core.ILaunchConfiguration;

public class ResultHolder
{

    public enum AssetType
    {
        /**
         * Kinds of asset a run can come from; ISAssetLaunchShortcut and IRESTApiLaunchShortcut
         * report one of these through getAssetType.
         */
        WM_BROKER, SERVICE, PUB_DOCUMENT, FLAT_FILE, RULES_DT, RULES_DTREE, RULES_ER, RULES_RS, NON_PUB_DOCUMENT, REST_API
    }

    // General
    StringBuffer messages = null;
    /**
     * The general fields are package-private, so other classes in this package can read and write
     * them without the accessors.
     */
    StringBuffer inputPayload = null;
    StringBuffer outputPayload = null;
    IData outputResults = null;
    Object serverConnect = null;
    Vector callStack = null;
    boolean hasErrors = false;
    /**
     * Starts as an empty string rather than null, so callers can concatenate onto it before any
     * error is set; hasErrors is a separate flag that setErrorMessages does not change.
     */
    String errorMessages = ""; //$NON-NLS-1$
    String informationMessages = ""; //$NON-NLS-1$
    String serverName = null;

    // Flat file
    NSRecord outputRecord;

    // Launch configuration
    private ILaunchConfiguration configuration = null;

    private String serviceName;
    private AssetType assetType;
    private boolean executionFailed;

    /**
     * Creates the message buffer up front so appendToMessage works on a new holder without a null
     * check.
     */
    public ResultHolder()
    {
        messages = new StringBuffer(""); //$NON-NLS-1$
    }

    /**
     * Chains to the no-argument constructor first so the message buffer exists before the
     * configuration is stored.
     */
    public ResultHolder(ILaunchConfiguration configuration)
    {
        this();
        this.configuration = configuration;
    }

    public StringBuffer getMessages()
    {
        return messages;
    }

    public void setMessages(StringBuffer messages)
    {
        this.messages = messages;
    }

    /**
     * Each call adds the text plus a CRLF line end; appending "a" then "b" leaves "a\r\nb\r\n" in
     * the buffer.
     */
    public void appendToMessage(String message)
    {
        this.messages.append(message).append("\r\n"); //$NON-NLS-1$
    }

    public void appendToMessage(StringBuffer message)
    {
        this.messages.append(message).append("\r\n"); //$NON-NLS-1$
    }

    public ILaunchConfiguration getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(ILaunchConfiguration configuration)
    {
        this.configuration = configuration;
    }

    public IData getOutputResults()
    {
        return outputResults;
    }

    public void setOutputResults(IData outputResults)
    {
        this.outputResults = outputResults;
    }

    public Object getServerConnect()
    {
        return serverConnect;
    }

    public void setServerConnect(Object serverConnect)
    {
        this.serverConnect = serverConnect;
    }

    public Vector getCallStack()
    {
        return callStack;
    }

    public void setCallStack(Vector callStack)
    {
        this.callStack = callStack;
    }

    /**
     * Returns only the hasErrors flag, which is independent of errorMessages and of
     * executionFailed.
     */
    public boolean getErrors()
    {
        return hasErrors;
    }

    public void setErrors(boolean errors)
    {
        this.hasErrors = errors;
    }

    public String getErrorMessages()
    {
        return errorMessages;
    }

    public void setErrorMessages(String errorMessages)
    {
        this.errorMessages = errorMessages;
    }

    public String getInformationMessages()
    {
        return informationMessages;
    }

    public void setInformationMessages(String informationMessages)
    {
        this.informationMessages = informationMessages;
    }

    public String getServerName()
    {
        return serverName;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    public NSRecord getNSRecord()
    {
        return outputRecord;
    }

    public void setNSRecord(NSRecord outputRecord)
    {
        this.outputRecord = outputRecord;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public AssetType getAssetType()
    {
        return assetType;
    }

    public void setAssetType(AssetType assetType)
    {
        this.assetType = assetType;
    }

    public boolean isExecutionFailed()
    {
        return executionFailed;
    }

    public void setExecutionFailed(boolean executionFailed)
    {
        this.executionFailed = executionFailed;
    }
}
