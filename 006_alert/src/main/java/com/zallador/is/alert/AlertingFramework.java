package com.zallador.is.alert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallador.is.alert.logging.AlertLogger;
import com.zallador.is.alert.notifier.NotifierRegistry;
import com.zallador.is.alert.resources.AlertMsgBundle;
import com.webmethods.util.Pair;
import com.wm.app.b2b.server.Scheduler;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.quiesce.framework.QuiesceModeManager;
import com.wm.app.b2b.server.quiesce.handlers.AlertingQuiesceHandler;
import com.wm.util.CronJob;
import com.wm.util.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Singleton managing the Integration Server alerting framework.
 */
public final class AlertingFramework implements AlertSettingsChangeListener {
    /**
     * Constants required for retry logic
     */
    public static final int sleepTimeBetweenRetriesInMillis = 2000;
    /**
     * Used by deregisterChannel. The delete is tried up to 3 times, with a 2000 ms sleep after
     * each failure, including the last one, so three failures block the caller for about 6 s.
     */
    public static final int maxRetries = 3;

    /**
     * Source of IDs for custom channels
     */
    private static final AtomicInteger customChannelCounter = new AtomicInteger(1000);

    /**
     * This is assigned once by init under the class lock. getInstance is not synchronized and
     * returns null until init has run.
     */
    private static AlertingFramework instance;

    /**
     * This one object is shared: the channel setters change its sets and list in place, and save
     * writes it to alertSettings.json.
     */
    private AlertingSettings settings;

    /**
     * Both jobs are created on the first settings change. After that they are only retargeted, so
     * repeated saves never schedule a second copy.
     */
    private CronJob purgeJob;

    private CronJob validateJob;

    static AlertingQuiesceHandler alertingQuiesceHandler;

    static QuiesceModeManager quiesceManager;

    /**
     * Variable indicating whether alerting is enabled or disabled
     */
    private boolean alertingEnabled = true;
    /**
     * Shared by the purge and certificate expiry tasks so that they do not run concurrently.
     */
    private Semaphore semaphore = new Semaphore(1);

    /**
     * If alertSettings.json exists it is parsed, and a read or parse exception is logged, not
     * rethrown. Otherwise defaults are built and written out.
     */
    private AlertingFramework() {
        File settingsFile = new File(Server.getResources().getConfigDir(), "alertSettings.json");
        if (settingsFile.exists()) {
            try {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                byte[] bytes = Files.readFully(settingsFile);
                this.settings = gson.fromJson(new String(bytes, StandardCharsets.UTF_8), AlertingSettings.class);
            } catch (Exception e) {
                Server.logError(e);
            }
            if (this.settings == null) {
                this.settings = new AlertingSettings();
                this.settings.reset();
            }
        } else {
            this.settings = new AlertingSettings();
            this.settings.reset();
            // No listener is registered yet, so this save only writes the file. Job scheduling
            // happens in the explicit call below.
            this.settings.save();
        }
        // This must come before the direct call, so that every later save retargets the jobs
        // created there.
        this.settings.registerListener(this);
        // This is called directly because nothing has scheduled the purge and certificate jobs
        // yet.
        onAlertSettingsChange(this.settings);
    }

    /**
     * Initializes the class. Creates the singleton instance that manages alerting
     * settings and periodic tasks.
     */
    public static synchronized void init() {
        if (instance == null) {
            // The constructor already schedules the daily jobs. The delegate and the quiesce
            // handler are set up after it.
            instance = new AlertingFramework();
            AlertLogger.logInfo(AlertMsgBundle.ALERTING_FRAMEWORK_INITIALIZED);
			AlertFrameworkDelegate delegate = new AlertFrameworkDelegateImpl();
            AlertFrameworkDelegateHolder.getInstance().setDelegate(delegate);
            AlertLogger.logDebug(AlertMsgBundle.ALERT_EMITTER_DELEGATE_SET);
            quiesceManager = QuiesceModeManager.getInstance();
            alertingQuiesceHandler = new AlertingQuiesceHandler();
            quiesceManager.registerHandler(alertingQuiesceHandler);
        }
    }

    /**
     * Returns the singleton instance.
     *
     * @return Alerting framework singleton instance
     */
    public static AlertingFramework getInstance() {
        return instance;
    }

    /**
     * Registers a new custom channel.
     * If another channel exists with the same displayName, it doesn't add a new one; instead the given channel takes over
     * the ID and other attributes of the already existing one.
     *
     * @param channel Channel
     * @return Pair containing {channel_id, false} if new channel is created , {channel_id, true} if overwritten;
     */
    public Pair<Integer, Boolean> registerChannel(Channel channel) {
        final List<Channel> customChannels = settings.getCustomChannels();
        // Display names are compared with case-sensitive equals, and the first match wins.
        Optional<Channel> existing = customChannels.stream().filter(c -> c.getDisplayName().equals(channel.getDisplayName())).findFirst();
        if (!existing.isPresent()) {
            // The counter starts at 1000 on every JVM start, so IDs already persisted must be
            // skipped. Example: with 1001 and 1002 stored, it tries 1001 and 1002, then takes
            // 1003.
            while (true) {
                final int nextChannelId = customChannelCounter.incrementAndGet();
                final boolean present = customChannels.stream().filter(c -> c.getId() == nextChannelId).findFirst().isPresent();
                if (!present) {
                    channel.setId(nextChannelId);
                    // We keep adding the new channels to list;
                    customChannels.add(channel);
                    break;
                }
            }
        } else {
            // Take over the ID and settings of the existing channel
            final Channel existingChannel = existing.get();
            // The stored channel's attributes replace the caller's, including description and
            // flags. The caller's object is not added; the list keeps the existing one.
            channel.setId(existingChannel.getId());
            channel.setDisplayName(existingChannel.getDisplayName());
            channel.setDescription(existingChannel.getDescription());
            channel.setEmissionEnabled(existingChannel.isEmissionEnabled());
            channel.setSystemNotificationEnabled(existingChannel.isSystemNotificationEnabled());
        }
        // This passes back the same list reference. It only matters if the settings object
        // returned a copy.
        settings.setCustomChannels(customChannels);
        // Sync the emission and notifier sets with the channel's flags
        setEmissionEnabledForChannel(channel.getId(), channel.isEmissionEnabled());
        setSystemNotificationEnabledForChannel(channel.getId(), channel.isSystemNotificationEnabled());
        // save persists the file and triggers onAlertSettingsChange, which rebuilds the job
        // targets.
        settings.save();
        // The second element is true when an existing channel with the same display name was
        // reused.
        return new Pair<>(channel.getId(), existing.isPresent());
    }

    /**
     * Deregisters a channel from the list of channels by id.
     *
     * @param channelId Channel
     * @return {@code true} if and only if a custom channel with the given id was removed
     */
    public boolean deregisterChannel(int channelId) {
        final List<Channel> customChannels = settings.getCustomChannels();
        // An explicit iterator lets the match be removed during the loop without a
        // ConcurrentModificationException.
        final Iterator<Channel> iterator = customChannels.iterator();
        while (iterator.hasNext()) {
            final Channel channel = iterator.next();
            if (channel.getId() == channelId) {
                iterator.remove();
                // Also drop the channel from the emission and notifier sets.
                setEmissionEnabledForChannel(channelId, false);
                setSystemNotificationEnabledForChannel(channelId, false);
                settings.setCustomChannels(customChannels);
                settings.save();
                // Stored alerts are deleted only after the settings are saved. If all attempts
                // fail, the channel stays removed and true is still returned.
                for (int i = 1; i <= maxRetries; i++) {
                    try {
                        AlertDAO.deleteForChannelId(channelId);
                        break;
                    } catch (Exception e) {
                        Server.logError(e);
                        AlertLogger.logError(AlertMsgBundle.RETRYING_TRANSACTION, new Object[]{i, maxRetries, e.getMessage()});
                        try {
                            Thread.sleep(sleepTimeBetweenRetriesInMillis);
						} catch (InterruptedException interruptedException) {
							// Don't do anything here, trying again
                        }
                    }
                }
                return true;
            }
        }
        // False is returned when no custom channel has the ID. Built-in channel IDs never match
        // here.
        return false;
    }

    /**
     * Returns the list of channels.
     *
     * @return Channels (built in and custom)
     */
    public List<Channel> getChannels() {
        // toMap builds a HashMap, so built-in channels come out in no fixed order. Duplicate enum
        // IDs would throw IllegalStateException.
        final Map<Integer, String> systemChannels = Arrays.stream(AlertConstants.Channel.values()).collect(Collectors.toMap(c -> c.getId(), c -> c.name()));
        final Set<Integer> emissionChannels = this.settings.getEmissionChannels();
        final Set<Integer> systemNotifierChannels = this.settings.getSystemNotifierChannels();
        List<Channel> channelList = systemChannels.entrySet().stream().map(c -> new Channel(c.getKey(), c.getValue())
            .setDisplayName(AlertEvent.getChannelDisplayName(c.getValue()))
            .setDescription(AlertEvent.getChannelDescription(c.getValue()))
            .setEmissionEnabled(emissionChannels.contains(c.getKey()))
            .setSystemNotificationEnabled(systemNotifierChannels.contains(c.getKey()))).collect(Collectors.toList());
        final List<Channel> customChannels = this.settings.getCustomChannels();
        // Custom channels follow the built-in ones, and the live objects from settings are
        // returned.
        channelList.addAll(customChannels);
        return channelList;
    }

    /**
     * Returns the list of severities.
     *
     * @return Severities by ID with their display names
     */
	public Map<Integer, String> getSeverities() {
        AlertConstants.Severity[] severities = AlertConstants.Severity.values();
        // LinkedHashMap keeps the Severity enum's declaration order.
        Map<Integer, String> severitiesMap = new LinkedHashMap<>();

        Arrays.stream(severities)
				.forEach(severity -> {
					String severityDisplayName = AlertEvent.getSeverityDisplayName(severity);
					severitiesMap.put(severity.getId(), severityDisplayName);
				});

        return severitiesMap;
    }

    /**
     * Returns whether emission is enabled for the given channel.
     *
     * @param channelId Channel ID
     * @return true if emission is enabled for the channel, false otherwise
     */
    public boolean isEmitEnabledForChannel(int channelId) {
        return settings.getEmissionChannels().contains(channelId);
    }

    /**
     * Returns whether system notification is enabled for the given channel.
     *
     * @param channelId Channel ID
     * @return true if system notifier is enabled for the channel, false otherwise
     */
    public boolean isSystemNotificationEnabledForChannel(int channelId) {
        return settings.getSystemNotifierChannels().contains(channelId);
    }

    /**
     * Enables or disables emission for the given channel.
     *
     * @param channelId Channel ID
     * @param enabled   {@code true} to enable emission, {@code false} otherwise
     */
    public void setEmissionEnabledForChannel(int channelId, boolean enabled) {
        final List<Channel> channelList = settings.getCustomChannels();
        // This keeps a custom channel's own flag in step with the set. A built-in ID matches no
        // custom channel, so only the set changes. Nothing is saved here; the caller must call
        // save.
        channelList.stream().filter(c -> c.getId() == channelId).forEach(c -> c.setEmissionEnabled(enabled));
        if (enabled) {
            if (!settings.getEmissionChannels().contains(channelId)) {
                settings.getEmissionChannels().add(channelId);
            }
        } else {
            if (settings.getEmissionChannels().contains(channelId)) {
                // channelId is boxed, so this is Set.remove(Object) and removes the value, not an
                // index.
                settings.getEmissionChannels().remove(channelId);
            }
        }
    }

    /**
     * Enables or disables notification for the given channel.
     *
     * @param channelId Channel ID
     * @param enabled   {@code true} to enable notification, {@code false} otherwise
     */
    public void setSystemNotificationEnabledForChannel(int channelId, boolean enabled) {
        final List<Channel> channelList = settings.getCustomChannels();
        // Same rule as for emission: the flag and the set change together, and nothing is saved
        // here.
        channelList.stream().filter(c -> c.getId() == channelId).forEach(c -> c.setSystemNotificationEnabled(enabled));
        if (enabled) {
            if (!settings.getSystemNotifierChannels().contains(channelId)) {
                settings.getSystemNotifierChannels().add(channelId);
            }
        } else {
            if (settings.getSystemNotifierChannels().contains(channelId)) {
                settings.getSystemNotifierChannels().remove(channelId);
            }
        }
    }

    /**
     * Sets the description for the channel.
     *
     * @param channelId   Channel ID
     * @param description Description for the channel
     */
    public void setDescriptionForChannel(int channelId, String description) {
        final List<Channel> channelList = settings.getCustomChannels();
        // Unknown or built-in IDs are silently ignored. The change is not saved.
        channelList.stream().filter(c -> c.getId() == channelId).forEach(c -> c.setDescription(description));
    }

    /**
     * Sets the display name for the channel.
     *
     * @param channelId   Channel ID
     * @param displayName Display name for the channel
     */
    public void setDisplayNameForChannel(int channelId, String displayName) {
        final List<Channel> channelList = settings.getCustomChannels();
        channelList.stream().filter(c -> c.getId() == channelId).forEach(c -> c.setDisplayName(displayName));
    }

    /**
     * Returns the custom channels.
     *
     * @return List of channels.
     */
    public List<Channel> getCustomChannels() {
        // This is the live list, so changes made to it affect the settings directly.
        return this.settings.getCustomChannels();
    }

	
	/**
     * Sends the alert instantly to the registered notifiers.
     *
     * @param alertEvent Alert event
     */
	
    public void notifyInstantly(AlertEvent alertEvent) {
        NotifierRegistry.notifyInstantly(alertEvent);
    }

    /**
     * Returns the alert settings.
     *
     * @return Alerting settings
     */
    public AlertingSettings getSettings() {
        return settings;
    }

    @Override
    public void onAlertSettingsChange(AlertingSettings settings) {
        // One day is 86,400,000 ms.
        final long interval = TimeUnit.DAYS.toMillis(1);
        // New task objects capture the current day counts. Both tasks share the semaphore, so they
        // never run at the same time.
        AlertEventPurger purger = new AlertEventPurger(semaphore, settings.getRetentionPeriodInDays());
        CertificateExpirationAlert certValidator = new CertificateExpirationAlert(semaphore, settings.getCertificateExpiryWarningInDays());
        if (purgeJob != null) {
            // Retargeting keeps the existing schedule, so the new day counts take effect on the
            // next run.
            purgeJob.setTarget(purger);
        } else {
            purgeJob = new CronJob("Alert Purge Job", purger, 0, interval, Scheduler.getCron(), true);
            Scheduler.scheduleTask(purgeJob);
        }
        if (validateJob != null) {
            validateJob.setTarget(certValidator);
        } else {
            validateJob = new CronJob("Certificate Expiry Check", certValidator, 0, interval, Scheduler.getCron(), true);
            Scheduler.scheduleTask(validateJob);
        }
    }

    public boolean isAlertingEnabled() {
        return alertingEnabled;
    }

    public void setAlertingEnabled(boolean enableAlerts) {
        // Only the flag changes. The scheduled jobs keep running.
        this.alertingEnabled = enableAlerts;
    }

    public Semaphore getSemaphore() {
        // The same permit used by the purge and certificate tasks. Anything that acquires it must
        // release it, or both tasks stall.
        return semaphore;
    }
}
