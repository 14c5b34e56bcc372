/*
 * Describes the running server as an asset: its name comes from the server itself, it is located
 * and categorised as SERVER, and it is published as an ISBean.
 */
package com.zallador.is.metadata.assets;

import com.wm.app.b2b.server.ServerAPI;
import com.zallador.centrasite.appl.framework.beans.RegistryBean;
import com.zallador.is.metadata.beans.ISBean;
import com.zallador.is.metadata.types.AssetCategoryType;
import com.zallador.is.metadata.types.AssetLocationType;

/** The server itself: the asset that the other assets are deployed on. */
public class ServerAsset extends Asset {

    /**
     * Read from the server on each call rather than stored in the asset.
     */
    public String getName() {
        return ServerAPI.getServerName();
    }

    public AssetLocationType getLocation() {
        return AssetLocationType.SERVER;
    }

    public AssetCategoryType getCategory() {
        return AssetCategoryType.SERVER;
    }

    public Class<? extends RegistryBean> getBeanClass() {
        return ISBean.class;
    }
}
