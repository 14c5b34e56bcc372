package com.zallador.is.alert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.util.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Model class that stores the settings used by the Integration Server alerting framework.
 */
public final class AlertingSettings {

    /**
     * Gson reads and writes these fields by name as the keys of alertSettings.json.
     */
    private Set<Integer> emissionChannels;

    private Set<Integer> systemNotifierChannels;

    private Integer systemNotifierSeverityCutoff;

    /**
     * This is unboxed to int when the jobs are rebuilt, so it must not be null when a listener
     * runs. The same applies to certificateExpiryWarningInDays.
     */
    private Integer retentionPeriodInDays;

    private Integer certificateExpiryWarningInDays;

    private List<Channel> customChannels;

    /**
     * transient keeps listeners out of the JSON. The declaration initializer still gives it a list
     * after deserialization through the implicit no-arg constructor.
     */
    private final transient List<AlertSettingsChangeListener> listeners = new ArrayList<>();

    /**
     * Registers the given listener.
     *
     * @param listener Alert settings change listener
     */
    public void registerListener(AlertSettingsChangeListener listener) {
        // Duplicates are not checked, so a listener registered twice is notified twice per save.
        this.listeners.add(listener);
    }

    /**
     * Unregisters the given listener.
     *
     * @param listener Alert settings change listener
     */
    public void unregisterListener(AlertSettingsChangeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Returns the emission channels.
     *
     * @return Emission channel set
     */
    public Set<Integer> getEmissionChannels() {
        return emissionChannels;
    }

    /**
     * Sets the emission channels.
     *
     * @param emissionChannels Emission channel set
     * @return This object
     */
    public AlertingSettings setEmissionChannels(Set<Integer> emissionChannels) {
        this.emissionChannels = emissionChannels;
        return this;
    }

    /**
     * Returns the system notifier channels.
     *
     * @return System notifier channel set
     */
    public Set<Integer> getSystemNotifierChannels() {
        return systemNotifierChannels;
    }

    /**
     * Sets the system notifier channels.
     *
     * @param systemNotifierChannels System notifier channel set
     * @return This object
     */
    public AlertingSettings setSystemNotifierChannels(Set<Integer> systemNotifierChannels) {
        this.systemNotifierChannels = systemNotifierChannels;
        return this;
    }

    /**
     * Returns the system notifier severity cutoff.
     *
     * @return System notifier severity cutoff
     */
    public Integer getSystemNotifierSeverityCutoff() {
        return systemNotifierSeverityCutoff;
    }

    /**
     * Sets the system notifier severity cutoff.
     *
     * @param systemNotifierSeverityCutoff System notifier severity cutoff
     * @return This object
     */
    public AlertingSettings setSystemNotifierSeverityCutoff(Integer systemNotifierSeverityCutoff) {
        this.systemNotifierSeverityCutoff = systemNotifierSeverityCutoff;
        return this;
    }

    /**
     * Returns the alert retention period in days.
     *
     * @return Retention period in days
     */
    public Integer getRetentionPeriodInDays() {
        return retentionPeriodInDays;
    }

    /**
     * Sets the alert retention period in days.
     *
     * @param retentionPeriodInDays Retention period in days
     * @return This object
     */
    public AlertingSettings setRetentionPeriodInDays(Integer retentionPeriodInDays) {
        this.retentionPeriodInDays = retentionPeriodInDays;
        return this;
    }

    /**
     * Returns how many days before a certificate expires the corresponding alert is raised.
     *
     * @return Number of days before expiry to raise alert
     */
    public Integer getCertificateExpiryWarningInDays() {
        return certificateExpiryWarningInDays;
    }

    /**
     * Sets how many days before a certificate expires the corresponding alert is raised.
     *
     * @param certificateExpiryWarningInDays Number of days before expiry to raise alert
     * @return This object
     */
    public AlertingSettings setCertificateExpiryWarningInDays(Integer certificateExpiryWarningInDays) {
        this.certificateExpiryWarningInDays = certificateExpiryWarningInDays;
        return this;
    }

    public List<Channel> getCustomChannels() {
        // This is the live list. Changes to it are persisted by the next save without calling the
        // setter.
        return customChannels;
    }

    public AlertingSettings setCustomChannels(List<Channel> customChannels) {
        this.customChannels = customChannels;
        return this;
    }

    /**
     * Saves the changes to the configuration file and notifies the registered listeners.
     */
    public void save() {
        // The file is written before listeners are notified. If the write fails, no listener runs.
        // An exception from one listener skips the remaining ones, and either failure is only
        // logged.
        try {
            File settingsFile = new File(Server.getResources().getConfigDir(), "alertSettings.json");
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String jsonString = gson.toJson(this);
            Files.write(settingsFile, jsonString.getBytes(StandardCharsets.UTF_8));
            for (AlertSettingsChangeListener listener : listeners) {
                listener.onAlertSettingsChange(this);
            }
        } catch (Exception e) {
            Server.logError(e);
        }
    }

    /**
     * Resets all settings to the default values.
     */
    public void reset() {
        // This only assigns defaults; call save to persist them and notify listeners.
        setEmissionChannels(Constants.DEFAULT_ENABLED_EMISSION_CHANNELS);
        setSystemNotifierChannels(Constants.DEFAULT_ENABLED_SYSTEM_NOTIFIER_CHANNELS);
        setSystemNotifierSeverityCutoff(Constants.DEFAULT_SYSTEM_NOTIFIER_SEVERITY_CUTOFF);
        setRetentionPeriodInDays(Constants.DEFAULT_RETENTION_PERIOD_IN_DAYS);
        setCertificateExpiryWarningInDays(Constants.DEFAULT_CERTIFICATE_EXPIRY_WARNING_IN_DAYS);
		setCustomChannels(new ArrayList<>());
    }

    /**
     * Converts the alert settings to an IData document.
     *
     * @return Alert settings
     */
    public IData toIData() {
        IDataMap map = new IDataMap();
        map.put("enabledEmissionChannels", ConvertUtils.toArray(emissionChannels));
        map.put("enabledSystemNotifierChannels", ConvertUtils.toArray(systemNotifierChannels));
        // Unlike the channel sets, which stay as IDs, the cutoff is exported as a severity display
        // name.
        map.put("systemNotifierSeverityCutoff", AlertEvent.getSeverityDisplayName(this.systemNotifierSeverityCutoff));
        map.put("retentionPeriodInDays", retentionPeriodInDays);
        map.put("certificateExpiryWarningInDays", certificateExpiryWarningInDays);
        // The channels go in as Channel objects, not converted with Channel.toIData.
        map.put("customChannels", customChannels);
        return map.getIData();
    }
}
