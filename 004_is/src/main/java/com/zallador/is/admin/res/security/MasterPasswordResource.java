/*
 * Exposes master-password administration as admin REST operations. Each operation forwards to one
 * service in the wm.server.internalOutboundPasswords folder through Service.doInvoke and reshapes
 * the reply. The update, reset and expiration-change operations return only the "message" entry
 * from the service output. The read operation renames the service's property keys to external
 * names. Failures raised inside each try, including validation errors, are converted by
 * AdminAPIUtils.newAdminAPIException with the flag false, and no state is kept between calls.
 */
package com.zallador.is.admin.res.security;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * Resource representing the Master Password of the server
 */
@Resource(name = "Master password")
public class MasterPasswordResource extends BaseResource {   
    private static final String MASTER_PASSWORD_FOLDER = "wm.server.internalOutboundPasswords";
    /**
     * Keys from here to statusMessage are the names found in the properties service output;
     * lastChangeDate and statusMessage keep the same name in the response.
     */
    private static final String LAST_CHANGE_DATE_KEY = "lastChangeDate";
    private static final String EXPIRE_DATE_KEY = "expireDate";
    private static final String EXPIRE_INTERVAL_KEY = "expireInterval";  
    private static final String DAYS_TIL_EXPIRE_KEY = "daysTilExpire";  
    private static final String STATUS_MESSAGE_KEY = "statusMessage";  
    private static final String OLD_PASSWORD_KEY = "oldPassword";
    private static final String NEW_PASSWORD_KEY = "newPassword";
    /**
     * These three external names stand in for expireInterval, expireDate and daysTilExpire;
     * expirationInterval is also the key read from the expiration update request.
     */
    private static final String SERVICE_EXPIRE_INTERVAL_KEY = "expirationInterval";
    private static final String SERVICE_EXPIRE_DATE_KEY = "expirationDate";
    private static final String SERVICE_DAYS_TIL_EXPIRE_KEY = "daysToExpire";
    private static final String MESSAGE_KEY = "message";

    @ResourceOperation(description="Updates the master password.",
            method="PUT", 
            url="/admin/outboundPassword/masterPassword", 
            in="com.zallador.is.admin.rec.masterPassword.MasterPasswordIn", 
            out="com.zallador.is.admin.rec.masterPassword.MasterPasswordActionOut")
    public IDataMap updateMasterPassword(IDataMap in) throws AdminAPIException {
        // Both calls only check that the old and new passwords are present, and their return
        // values are discarded; the whole request map is then passed to rawMasterUpdate.
        AdminAPIUtils.getRequiredStrParam(in, OLD_PASSWORD_KEY);
        AdminAPIUtils.getRequiredStrParam(in, NEW_PASSWORD_KEY);
           
        try {
            IData outData = Service.doInvoke(MASTER_PASSWORD_FOLDER, "rawMasterUpdate", in.getIData());
            IDataMap outDataMap = new IDataMap(outData);

            IDataMap result = new IDataMap();
            // The response holds only this message; every other entry of the service output is
            // dropped.
            result.put(MESSAGE_KEY, outDataMap.get(MESSAGE_KEY));
            return result;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, false);
        }
    }

    @ResourceOperation(description="Resets all stored passwords, including stored outbound passwords and the master password.",
            method="POST", 
            url="/admin/outboundPassword/masterPassword/reset", 
            out="com.zallador.is.admin.rec.masterPassword.MasterPasswordActionOut")
    public IDataMap post(IDataMap in) throws AdminAPIException {

        try {
            // No parameter is checked here, so the reset service receives the caller's input as it
            // is.
            IData outData = Service.doInvoke(MASTER_PASSWORD_FOLDER, "resetAllPasswords", in.getIData());
            IDataMap outDataMap = new IDataMap(outData);

            IDataMap result = new IDataMap();
            result.put(MESSAGE_KEY, outDataMap.get(MESSAGE_KEY));
            return result;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, false);
        }
    }

    @ResourceOperation(description="Updates the master password expiration interval. ",
            method="PUT", 
            url="/admin/outboundPassword/masterPassword/expiration", 
            in="com.zallador.is.admin.rec.masterPassword.MasterPasswordExpirationIn", 
            out="com.zallador.is.admin.rec.masterPassword.MasterPasswordActionOut")
    public IDataMap updateMasterPasswordExpirationInterval(IDataMap in) throws AdminAPIException {

        try {
            // A missing key and a key mapped to null are both rejected with code 30.5 and status
            // 400; because the throw is inside the try, it still passes through
            // newAdminAPIException.
            if (!in.containsKey(SERVICE_EXPIRE_INTERVAL_KEY) || in.get(SERVICE_EXPIRE_INTERVAL_KEY) == null) {
                throw new AdminAPIException("30.5", new Object[] { SERVICE_EXPIRE_INTERVAL_KEY }, 400);
            }
            
            // The value is converted to an Integer and sent under the service's name, so a request
            // with expirationInterval=90 reaches setMasterExpireInterval as expireInterval=90.
            Integer expireInterval = in.getAsInteger(SERVICE_EXPIRE_INTERVAL_KEY);
            IData inData = IDataFactory.create(new Object[][] {
                    { EXPIRE_INTERVAL_KEY, expireInterval } });

            IData outData = Service.doInvoke(MASTER_PASSWORD_FOLDER, "setMasterExpireInterval", inData);
            IDataMap outDataMap = new IDataMap(outData);

            IDataMap result = new IDataMap();
            result.put(MESSAGE_KEY, outDataMap.get(MESSAGE_KEY));
            return result;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, false);
        }
    }

    @ResourceOperation(description="Retrieves the master password expiration properties.",
            method="GET", 
            url="/admin/outboundPassword/masterPassword/expiration", 
            out="com.zallador.is.admin.rec.masterPassword.MasterPasswordExpirationDetails",
            expandable = false)
    public IDataMap getMasterPasswordProperties(IDataMap in) throws AdminAPIException {
        // The properties service is called with an empty input; the caller's map is not used.
        IData inData = IDataFactory.create(new Object[][] {});

        try {
            IData outData = Service.doInvoke(MASTER_PASSWORD_FOLDER, "getMasterPasswordProperties", inData);
            IDataMap passwordProperties = new IDataMap(outData);
            return processMasterPasswordProperties(passwordProperties);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e, false);
        } 
    }
    
    /**
     * Modify the attribute names to external ones
     */
    private IDataMap processMasterPasswordProperties(IDataMap inData) {
        IDataMap result = new IDataMap();
        result.put(LAST_CHANGE_DATE_KEY, inData.get(LAST_CHANGE_DATE_KEY));
        // For example, output with expireDate, expireInterval=90 and daysTilExpire=12 becomes
        // expirationDate, expirationInterval=90 and daysToExpire=12; keys not listed here are
        // dropped.
        result.put(SERVICE_EXPIRE_DATE_KEY, inData.get(EXPIRE_DATE_KEY));
        result.put(SERVICE_EXPIRE_INTERVAL_KEY, inData.get(EXPIRE_INTERVAL_KEY));
        result.put(SERVICE_DAYS_TIL_EXPIRE_KEY, inData.get(DAYS_TIL_EXPIRE_KEY));
        result.put(STATUS_MESSAGE_KEY, inData.get(STATUS_MESSAGE_KEY));
        return result;
    }

}
