/*
 * Exposes asset administration operations as REST routes by turning each request into a call to a
 * service in one server folder. Every public operation follows the same steps: it reads and checks
 * the request fields, copies the ones the target service needs into a new IDataMap, and calls
 * Service.doInvoke. The service output is then returned wrapped but otherwise unchanged. The class
 * keeps no state beyond constant keys, so the operations are independent and may be called in any
 * order. Any exception raised inside an operation is logged and rethrown as an AdminAPIException
 * carrying status 500.
 */
package com.zallador.is.admin.res.asset;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.dynamicvariables.assets.AssetConstants;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.util.coder.IDataJSONCoder;

import java.io.ByteArrayInputStream;

@Resource(name = "Asset", tags = "asset")
public class AssetResource extends BaseResource {
    /**
     * Service folder for every doInvoke call in this class; each operation picks a different
     * service name inside it, such as listAssets or updateAssetState.
     */
    private static final String INTERFACE = "wm.client.scaffolding.assets";
    /**
     * These keys name fields both in the incoming request and in the service input, so renaming
     * one changes both sides at once.
     */
    private static final String TYPE_KEY = "type";
    private static final String CATEGORY_KEY = "category";
    private static final String STATE_KEY = "state";
    private static final String PACKAGE_NAME_KEY = "packageName";
    private static final String ASSET_ID_KEY = "assetId";

    @ResourceOperation(description = "Retrieve a list of assets that meet the filtering criteria.", method = "GET", url = "/admin/asset", out = "com.zallador.is.admin.rec.asset.AssetsOut")
    public final IDataMap listAssets(IDataMap in) throws AdminAPIException {
        try {
            IDataMap inputMap = new IDataMap();

            // Each filter is passed along as in.get returns it, null included, so an omitted
            // filter reaches the service as absent or null; request fields other than these four
            // are not forwarded.
            inputMap.put(CATEGORY_KEY, in.get(CATEGORY_KEY));
            inputMap.put(TYPE_KEY, in.get(TYPE_KEY));
            inputMap.put(PACKAGE_NAME_KEY, in.get(PACKAGE_NAME_KEY));
            inputMap.put(STATE_KEY, in.get(STATE_KEY));

            // The output is wrapped as is, so its shape is whatever the listAssets service
            // returns.
            IData outData = Service.doInvoke(INTERFACE, "listAssets", inputMap.getIData());

            return new IDataMap(outData);

        } catch (Exception e) {
            // Logging happens before wrapping, so the underlying exception is recorded even though
            // the caller only sees the 500 error.
            AdminAPILogUtil.error(e);
            throw AdminAPIUtils.newAdminAPIException(e, 500, true);
        }
    }

    @ResourceOperation(description = "Retrieve details of a specific asset to display on the UI for update.", method = "GET", url = "/admin/asset/{type}/{assetId}", out = "com.zallador.is.admin.rec.asset.AssetDetail", internal = true )
    public final IDataMap describeAsset(IDataMap in) throws AdminAPIException {
        try {
            // These calls sit inside the try, so an exception from a required-field check is
            // reported with status 500, the same as a failure of the service.
            String assetId = AdminAPIUtils.getRequiredStrParam(in, ASSET_ID_KEY);
            String type = AdminAPIUtils.getRequiredStrParam(in, TYPE_KEY);
            // agentId is required here although the route template holds only type and assetId.
            String agentId = AdminAPIUtils.getRequiredStrParam(in, "agentId");
            IDataMap inputMap = new IDataMap();
            inputMap.put(TYPE_KEY, type);
            inputMap.put(ASSET_ID_KEY, assetId);
            inputMap.put("agentId", agentId);
            
            IData outData = Service.doInvoke(INTERFACE, "describeAsset", inputMap.getIData());

            return new IDataMap(outData);

        } catch (Exception e) {
            AdminAPILogUtil.error(e);
            throw AdminAPIUtils.newAdminAPIException(e, 500, true);
        } 
    }

    @ResourceOperation(description = "Retrieve a list of possible values for an asset property, taking into account current updates.", method = "POST", url = "/admin/asset/{type}/{assetId}/lookup/{lookupReference}", in = "com.zallador.is.admin.rec.asset.AssetPropertyLookupIn", out = "com.zallador.is.admin.rec.asset.AssetPropertyLookupOut", internal = true)
    public final IDataMap getLookupDetails(IDataMap in) throws AdminAPIException {
        try {
            String assetId = AdminAPIUtils.getRequiredStrParam(in, ASSET_ID_KEY);
            String type = AdminAPIUtils.getRequiredStrParam(in, TYPE_KEY);
            String lookupReference = AdminAPIUtils.getRequiredStrParam(in, "lookupReference");
            // searchValue and properties are read without a required check, so either may be null
            // and is forwarded that way.
            String searchValue = in.getAsString("searchValue");
            IData[] properties = in.getAsIDataArray("properties");

            IDataMap inputMap = new IDataMap();
            inputMap.put(TYPE_KEY, type);
            inputMap.put(ASSET_ID_KEY, assetId);
            inputMap.put("lookupReference", lookupReference);
            inputMap.put("searchValue", searchValue);
            // The properties array is handed over without being copied or validated.
            inputMap.put("properties", properties);


            IData outData = Service.doInvoke(INTERFACE, "getLookupDetails", inputMap.getIData());
            return new IDataMap(outData);

        } catch (Exception e) {
            AdminAPILogUtil.error(e);
            throw AdminAPIUtils.newAdminAPIException(e, 500, true);
        } 
    }

    private IDataMap convertJsonStringToResponse(String jsonString) throws Exception {
        return new IDataMap(new IDataJSONCoder().decode(new ByteArrayInputStream(jsonString.getBytes())));
    }

    @ResourceOperation(description = "Enables or disables the state of a specified asset in the Agent Manifest file.", method = "POST", url = "/admin/asset/{type}/{assetId}", in = "com.zallador.is.admin.rec.asset.AssetActionIn", out = "com.zallador.is.admin.rec.asset.AssetUpdateOut", internal = true)
    public final IDataMap post(IDataMap in) throws AdminAPIException {
        try {
            String agentId = AdminAPIUtils.getRequiredStrParam(in, "agentId");
            String assetId = AdminAPIUtils.getRequiredStrParam(in, ASSET_ID_KEY);
            String type = AdminAPIUtils.getRequiredStrParam(in, TYPE_KEY);
            // action is required, but its value is only compared with "enable" below.
            String action = AdminAPIUtils.getRequiredStrParam(in, "action");

            // updateAsset must be present and is read as a Boolean, unlike the string fields above
            // it.
            Boolean updateAsset = AdminAPIUtils.getRequiredParam(Boolean.class, in, "updateAsset");
            IDataMap inputMap = new IDataMap();
            inputMap.put("agentId", agentId);
            inputMap.put(TYPE_KEY, type);
            inputMap.put(ASSET_ID_KEY, assetId);
            // The match ignores case, so "Enable" or "ENABLE" gives enable=true, while "disable"
            // and any other text such as "start" give enable=false; no value is rejected.
            if (action.equalsIgnoreCase("enable"))
                inputMap.put("enable", true);
            else
                inputMap.put("enable", false);
            inputMap.put("updateAsset", updateAsset);
            // Instance id and agent group are optional strings and are forwarded even when null.
            inputMap.put(AssetConstants.INSTANCE_ID_KEY, in.getAsString(AssetConstants.INSTANCE_ID_KEY));
            inputMap.put(AssetConstants.AGENT_GROUP_KEY, in.getAsString(AssetConstants.AGENT_GROUP_KEY));
            
            // Both enable and disable go through the same updateAssetState service, which tells
            // them apart by the boolean enable field.
            IData outData = Service.doInvoke(INTERFACE, "updateAssetState", inputMap.getIData());
            return new IDataMap(outData);
        } catch (Exception e) {
            AdminAPILogUtil.error(e);
            throw AdminAPIUtils.newAdminAPIException(e, 500, true);
        }
    }

    @ResourceOperation(description = "Updates the configuration of a specified asset in the Agent Manifest file.", method = "PATCH", url = "/admin/asset/{type}/{assetId}", in = "com.zallador.is.admin.rec.asset.AssetUpdateIn", out = "com.zallador.is.admin.rec.asset.AssetUpdateOut", internal = true)
    public final IDataMap patch(IDataMap in) throws AdminAPIException {
        try {
            String agentId = AdminAPIUtils.getRequiredStrParam(in, "agentId");
            String assetId = AdminAPIUtils.getRequiredStrParam(in, ASSET_ID_KEY);
            String type = AdminAPIUtils.getRequiredStrParam(in, TYPE_KEY);
            // As in post, updateAsset is required, but properties are optional and may be
            // forwarded as null.
            Boolean updateAsset = AdminAPIUtils.getRequiredParam(Boolean.class, in, "updateAsset");
            IData[] properties = in.getAsIDataArray("properties");

            IDataMap inputMap = new IDataMap();
            inputMap.put("agentId", agentId);
            inputMap.put(TYPE_KEY, type);
            inputMap.put(ASSET_ID_KEY, assetId);
            inputMap.put("properties", properties);
            inputMap.put("updateAsset", updateAsset);
            inputMap.put(AssetConstants.INSTANCE_ID_KEY, in.getAsString(AssetConstants.INSTANCE_ID_KEY));
            inputMap.put(AssetConstants.AGENT_GROUP_KEY, in.getAsString(AssetConstants.AGENT_GROUP_KEY));

            // Unlike post, no enable flag is sent; the change is carried entirely by the
            // properties array.
            IData outData = Service.doInvoke(INTERFACE, "updateAssetConfigInManifest", inputMap.getIData());
            return new IDataMap(outData);
        } catch (Exception e) {
            AdminAPILogUtil.error(e);
            throw AdminAPIUtils.newAdminAPIException(e, 500, true);
        }
    }

    /**
     * Unlike the other per-asset operations, sync needs no agentId and reads no request body; only
     * the path fields type and assetId are forwarded.
     */
    @ResourceOperation(description = "Synchronize an asset with its configuration in the Agent Manifest file.", method = "POST", url = "/admin/asset/{type}/{assetId}/sync", out = "com.zallador.is.admin.rec.asset.AssetUpdateOut")
    public final IDataMap sync(IDataMap in) throws AdminAPIException {
        try {
            String assetId = AdminAPIUtils.getRequiredStrParam(in, ASSET_ID_KEY);
            String type = AdminAPIUtils.getRequiredStrParam(in, TYPE_KEY);

            IDataMap inputMap = new IDataMap();
            inputMap.put(TYPE_KEY, type);
            inputMap.put(ASSET_ID_KEY, assetId);

            // The sync result is returned unchanged, with the same wrapping as the other
            // operations.
            IData outData = Service.doInvoke(INTERFACE, "syncAssetWithManifest", inputMap.getIData());
            return new IDataMap(outData);
        } catch (Exception e) {
            AdminAPILogUtil.error(e);
            throw AdminAPIUtils.newAdminAPIException(e, 500, true);
        }
    }
}
