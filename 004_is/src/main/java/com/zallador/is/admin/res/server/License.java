/*
 * Reports Integration Server and Terracotta license information and updates the license key file
 * or the Terracotta license file. licenseDetails chains the query services, masks the key, drops
 * product IDs and camelCases keys. licenseUpdate requires licensing to be enabled, normalizes
 * input keys to the names the admin services read, checks that each named file exists, is not a
 * directory and is not empty, calls the matching admin services and checks their responses. It
 * then returns licenseDetails, with tc set when a Terracotta file was applied.
 */
package com.zallador.is.admin.res.server;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.CamelCaser;
import com.zallador.is.util.DataConverter;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.LicenseManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.File;

@Resource(name = "License")
public class License {

    protected static final String LICENSE_FOLDER = "wm.server.query";
    protected static final String ADMIN_LICENSE_FOLDER  = "wm.server.admin";
    private static final String LICENSE_KEY_FILE_KEY = "LicenseKeyFile";
    private static final String MESSAGE_KEY = "message";
    private static final String TERRACOTTA_LICENSE_FILE_KEY = "terracottaLicenseFile";  
    
    @ResourceOperation(description = "Retrieves license information.", method = "GET", url = "/admin/license/", 
            out = "com.zallador.is.admin.rec.license.LicenseOut")
    public IDataMap licenseDetails(final IDataMap in) throws AdminAPIException {
        return licenseDetails(false);
    }

    /**
     * tc adds an actionRequired notice to the Terracotta section instead of blanking
     * terracottaLicenseFileSet.
     */
    public IDataMap licenseDetails(boolean tc) throws AdminAPIException {
        IDataMap result;
        try {
            // The settings response is the input to both the details and Terracotta queries, so it
            // must be fetched first.
            IData licenseSettingsResponse = Service.doInvoke(LICENSE_FOLDER, "getLicenseSettings", (IData) null);
            IData licenseDetailsResponse = Service.doInvoke(LICENSE_FOLDER, "getLicenseDetails", licenseSettingsResponse);
            IData terracottaResult = Service.doInvoke(LICENSE_FOLDER, "getTerracottaLicenseInformation", licenseSettingsResponse);
            IDataMap ldIdm = new IDataMap(licenseDetailsResponse);
            IDataMap tdIdm = new IDataMap(terracottaResult);
            IData[] licenseDetails = ldIdm.getAsIDataArray("LicenseDetails");
            result = new IDataMap();
            // Each entry's first key names a product section; its value is the nested record whose
            // keys are masked and renamed below.
            for (IData LicenseDetail : licenseDetails) {
                IDataCursor tempCur = LicenseDetail.getCursor();
                tempCur.next();
                String keyCur = tempCur.getKey();
                Object insideObjects = tempCur.getValue();
                IData iDataTemp = DataConverter.getAsIData(insideObjects);
                IDataCursor iDataTempCursor = iDataTemp.getCursor();
                while (iDataTempCursor.next()) {
                    String key = iDataTempCursor.getKey();
                    if ("Product ID".equalsIgnoreCase(key)) {
                        // The product ID is removed from the output.
                        iDataTempCursor.delete();
                    }
                    // The key is read again after a possible delete so the checks below see the
                    // entry the cursor now holds.
                    key = iDataTempCursor.getKey();
                    if ("License Key".equalsIgnoreCase(key)) {
                        // The license key value is masked in every response.
                        iDataTempCursor.setValue("************");
                    }
                    String keyToCamelCase;
                    // Keys with spaces go through CamelCaser; single words only get a lowercase
                    // first letter, so "Expiration" becomes "expiration".
                    if(key.contains(" ")) {
                       keyToCamelCase = CamelCaser.convert(key);
                    }
                    else{
                       keyToCamelCase = key.substring(0, 1).toLowerCase() + key.substring(1); 
                    }
                    iDataTempCursor.setKey(keyToCamelCase);
                }
                IDataMap temp = new IDataMap(LicenseDetail);
                // Copies the rewritten section into the result under its original section name;
                // top-level names are converted later by camelCaseKeys.
                result.put(keyCur, temp.get(keyCur));

                iDataTempCursor.destroy();
                tempCur.destroy();
            }
            // The Terracotta section drops the license key file entry and the loaded flag.
            tdIdm.remove(LICENSE_KEY_FILE_KEY);
            tdIdm.remove("terracottaLicenseFileLoaded");
            if (!tc) {
                tdIdm.replace("terracottaLicenseFileSet", "");
            } else {
                String msg = AdminAPIUtils.formatMessage("30.235");
                tdIdm.put("actionRequired", msg);
            }
            result.put("Terracotta", terracottaResult);
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }

        // Converts only the top-level keys; nested records keep the keys set above.
        return camelCaseKeys(result);
    }

    @ResourceOperation(description = "Updates Terracotta license file or Integration Server license key file.", method = "PATCH", url = "/admin/license/", in = "com.zallador.is.admin.rec.license.LicenseUpdateIn", out = "com.zallador.is.admin.rec.license.LicenseOut")
    public IDataMap licenseUpdate(IDataMap in) throws AdminAPIException {
        // Declared outside the try because the final licenseDetails call needs it.
        boolean terracottaFileGiven = false;
        boolean licenseKeyGiven;
        if (LicenseManager.isLicenseEnabled()) {
            try {
                String licenseKeyPath = "";
                String terracottaLicensePath = "";
                licenseKeyGiven = false;
                boolean terracottaPathEmpty = false;
                boolean licenseKeyPathEmpty = false;

                // An empty body is rejected with 400 and message 30.215, which names both accepted
                // keys.
                if (in.isEmpty()) {
                    String msg = AdminAPIUtils.formatMessage("30.215", LICENSE_KEY_FILE_KEY, TERRACOTTA_LICENSE_FILE_KEY);
                    throw new AdminAPIException(msg, 400);
                }

                // action=change is added to the same pipeline that is later passed to every admin
                // service.
                in.put("action", "change");
                IData inIdata = in.getIData();

                IDataCursor cursorIn = inIdata.getCursor();

                while (cursorIn.next()) {
                    String key = cursorIn.getKey();
                    // Key matching ignores case. The Terracotta key is renamed to the server
                    // property name, and the license key is reset to its exact spelling.
                    if (TERRACOTTA_LICENSE_FILE_KEY.equalsIgnoreCase(key)) {
                        terracottaLicensePath = (String) cursorIn.getValue();
                        terracottaFileGiven = true;
                        // A present but null or empty path counts as not given.
                        if (cursorIn.getValue() == null || terracottaLicensePath.isEmpty()) {
                            terracottaPathEmpty = true;
                            terracottaFileGiven = false;
                        }
                        cursorIn.setKey("watt.server.terracotta.license.path");
                        continue;
                    }
                    if (LICENSE_KEY_FILE_KEY.equalsIgnoreCase(key)) {
                        licenseKeyGiven = true;
                        cursorIn.setKey(LICENSE_KEY_FILE_KEY);
                        Object licenseKeyPathObj = cursorIn.getValue();
                        licenseKeyPath = (String) licenseKeyPathObj;
                        if (licenseKeyPathObj == null || licenseKeyPath.isEmpty()) {
                            licenseKeyPathEmpty = true;
                            licenseKeyGiven = false;
                        }
                    }
                }

                // Both keys present but empty gives 400.
                if (terracottaPathEmpty && licenseKeyPathEmpty) {
                    String msg = AdminAPIUtils.formatMessage("30.215", LICENSE_KEY_FILE_KEY, TERRACOTTA_LICENSE_FILE_KEY);
                    throw new AdminAPIException(msg, 400);
                }

                // Rejects input where no key supplied a usable path, such as only unrelated keys,
                // or one key empty and the other absent.
                if (!terracottaFileGiven && !licenseKeyGiven) {
                    String msg = AdminAPIUtils.formatMessage("30.215", LICENSE_KEY_FILE_KEY, TERRACOTTA_LICENSE_FILE_KEY);
                    throw new AdminAPIException(msg, 400);
                }

                cursorIn.destroy();

                // Both files are validated before any admin service runs, so a bad path stops the
                // update before settings change.
                if (terracottaFileGiven && licenseKeyGiven) {
                    fileValidityCheckForTerracotta(terracottaLicensePath);
                    fileValidityCheckForLicense(licenseKeyPath);

                    // setAllLicenseSettings runs before setLicenseKeyFile, and its response is
                    // checked for both Terracotta and license-key errors.
                    IData setAllLicenseSettingsResponse = Service.doInvoke(ADMIN_LICENSE_FOLDER, "setAllLicenseSettings", inIdata);
                    IData setLicenseKeySettingsResponse = Service.doInvoke(ADMIN_LICENSE_FOLDER, "setLicenseKeyFile", inIdata);

                    handleTerracottaFileAdminServiceError(setAllLicenseSettingsResponse);
                    handleLicenseKeyAdminServiceError(setAllLicenseSettingsResponse);
                    handleLicenseKeyAdminServiceError(setLicenseKeySettingsResponse);
                } else if (terracottaFileGiven) {
                    fileValidityCheckForTerracotta(terracottaLicensePath);
                    IData setTerracottaSettingsResponse = Service.doInvoke(ADMIN_LICENSE_FOLDER, "setSettings", inIdata);
                    handleTerracottaFileAdminServiceError(setTerracottaSettingsResponse);
                } else if (licenseKeyGiven) {
                    fileValidityCheckForLicense(licenseKeyPath);
                    IData setLicenseKeySettingsResponse = Service.doInvoke(ADMIN_LICENSE_FOLDER, "setLicenseKeyFile", inIdata);
                    handleLicenseKeyAdminServiceError(setLicenseKeySettingsResponse);
                }
            } catch (Exception e) {
                throw AdminAPIUtils.newAdminAPIException(e);
            }
            // Passing terracottaFileGiven makes the response carry the actionRequired notice after
            // a Terracotta file change.
            return licenseDetails(terracottaFileGiven);
        }
        // Reached only when licensing is disabled; updates then fail with status 500.
        throw new AdminAPIException.Builder().statusCode(500).otherMessages(new String[] { "Licensing is disabled. Updates to licensing are not permitted." }).build();
    }
    
    @ResourceOperation(description = "Updates Terracotta license file or Integration Server license key file.", method = "PUT",
            url = "/admin/license/", in = "com.zallador.is.admin.rec.license.LicenseUpdateIn", 
            out = "com.zallador.is.admin.rec.license.LicenseOut")
        public IDataMap put(IDataMap in) throws AdminAPIException{
            return licenseUpdate(in);
        }

    @ResourceOperation(description = "Updates Terracotta license file or Integration Server license key file.", method = "POST",
            url = "/admin/license/", in = "com.zallador.is.admin.rec.license.LicenseUpdateIn", 
            out = "com.zallador.is.admin.rec.license.LicenseOut")
        public IDataMap post(IDataMap in) throws AdminAPIException{
            return licenseUpdate(in);
        }
    
    /**
     * Checks existence, then not-a-directory, then non-zero length; each failure is a 400 with its
     * own message code.
     */
    private boolean fileValidityCheckForTerracotta(String terracottaLicensePath) throws AdminAPIException {
        try {
            File terracottaLicenseFile = new File(terracottaLicensePath);
            if (!terracottaLicenseFile.exists()) {
                String msg = AdminAPIUtils.formatMessage("30.216", new Object[] { terracottaLicensePath });
                throw new AdminAPIException(msg, 400);
            }
            if (terracottaLicenseFile.isDirectory()) {
                String msg = AdminAPIUtils.formatMessage("30.219", new Object[] { terracottaLicenseFile });
                throw new AdminAPIException(msg, 400);
            }
            if (terracottaLicenseFile.length() == 0L) {
                String msg = AdminAPIUtils.formatMessage("30.217", new Object[] { terracottaLicensePath });
                throw new AdminAPIException(msg, 400);
            }
            return true;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    private boolean fileValidityCheckForLicense(String licenseKeyPath) throws AdminAPIException {
        try {
            File licenseKeyFile = new File(licenseKeyPath);
            if (!licenseKeyFile.exists()) {
                String msg = AdminAPIUtils.formatMessage("30.216", new Object[] { licenseKeyPath });
                throw new AdminAPIException(msg, 400);
            }
            if (licenseKeyFile.isDirectory()) {
                String msg = AdminAPIUtils.formatMessage("30.219", new Object[] { licenseKeyPath });
                throw new AdminAPIException(msg, 400);
            }
            if (licenseKeyFile.length() == 0L) {
                String msg = AdminAPIUtils.formatMessage("30.217", new Object[] { licenseKeyPath });
                throw new AdminAPIException(msg, 400);
            }
            return true;
        } catch (Exception e) {
            throw AdminAPIUtils.newAdminAPIException(e);
        }
    }

    /**
     * Checks both the first and the last message entries. A message containing "Invalid"
     * (case-sensitive), such as "Invalid license key", becomes a 400 with that text.
     */
    static void handleLicenseKeyAdminServiceError(IData result) throws AdminAPIException {
        IDataCursor licenseKey = result.getCursor();
        if (licenseKey.first("message")) {
            String val = (String) licenseKey.getValue();
            if (val.contains("Invalid"))
                throw new AdminAPIException((String) licenseKey.getValue(), 400);
        }
        if (licenseKey.last("message")) {
            String val = (String) licenseKey.getValue();
            if (val.contains("Invalid"))
                throw new AdminAPIException((String) licenseKey.getValue(), 400);
        }
        licenseKey.destroy();
    }

    /**
     * A status of FAILURE, in any case, becomes a 400 carrying the service's message.
     */
    static void handleTerracottaFileAdminServiceError(IData result) throws AdminAPIException {
        IDataMap resultMap = new IDataMap(result);
        if (resultMap.containsKey("status") && "FAILURE".equalsIgnoreCase(resultMap.getAsString("status")))
            throw new AdminAPIException(resultMap.getAsString("message"), 400);
    }
    
    /**
     * Builds a new map with each key converted by CamelCaser, keeping its value.
     */
    private IDataMap camelCaseKeys(IDataMap idMap) {
        IDataMap newMap = new IDataMap();
        idMap.forEach((k, v) -> {
            String newKey = CamelCaser.convert(k);
            
            newMap.put(newKey, v);
        });

        return newMap;
    }
}
