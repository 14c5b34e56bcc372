/*
 * Holds one alert channel's ID, display name, description and its emission and system notification
 * flags, and converts to and from IData using the same five keys. Setters return the channel so
 * calls can be chained, as AlertingFramework.getChannels does when it builds the built-in
 * channels. Custom channels live in AlertingSettings and are written to JSON with it.
 */
package com.zallador.is.alert;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

public final class Channel {

    /**
     * The unique identifier for the alert channel
     */
    private int id;
    /**
     * The display name for the alert channel
     */
    private String displayName;
    /**
     * The description of the alert channel
     */
    private String description;
    /**
     * {@code false} to disable emission for the alert channel, true otherwise
     */
    private boolean emissionEnabled;
    /**
     * {@code false} to disable system notification for the alert channel, true otherwise
     */
    private boolean systemNotificationEnabled;

    /**
     * Reads the keys that toIData writes, with channelId becoming id.
     */
    public Channel(IData iData) {
        IDataMap map = new IDataMap(iData);
        this.id = map.getAsInteger("channelId");
        this.displayName = map.getAsString("displayName");
        this.description = map.getAsString("description");
        this.emissionEnabled = map.getAsBoolean("emissionEnabled");
        this.systemNotificationEnabled = map.getAsBoolean("systemNotificationEnabled");
    }

    /**
     * Leaves id at 0 and both flags false. registerChannel then assigns the id, for example 1001
     * for the first custom channel when no existing ID clashes.
     */
    public Channel(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * Used for built-in channels, where the ID and name come from the constant; the rest is filled
     * in through the chained setters.
     */
    public Channel(int channelId, String displayName) {
        this.id = channelId;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public Channel setId(int id) {
        this.id = id;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Channel setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getDescription() {
        return this.description;
    }

    public Channel setDescription(String description) {
        this.description = description;
        return this;
    }

    public boolean isEmissionEnabled() {
        return emissionEnabled;
    }

    public Channel setEmissionEnabled(boolean emissionEnabled) {
        this.emissionEnabled = emissionEnabled;
        return this;
    }

    public boolean isSystemNotificationEnabled() {
        return systemNotificationEnabled;
    }

    public Channel setSystemNotificationEnabled(boolean systemNotificationEnabled) {
        this.systemNotificationEnabled = systemNotificationEnabled;
        return this;
    }

    /**
     * Keys match those the IData constructor reads, so a channel survives a round trip.
     */
    public final IData toIData() {
        IDataMap iDataMap = new IDataMap();
        iDataMap.put("channelId", id);
        iDataMap.put("displayName", displayName);
        iDataMap.put("description", description);
        iDataMap.put("emissionEnabled", emissionEnabled);
        iDataMap.put("systemNotificationEnabled", systemNotificationEnabled);
        return iDataMap.getIData();
    }
}
