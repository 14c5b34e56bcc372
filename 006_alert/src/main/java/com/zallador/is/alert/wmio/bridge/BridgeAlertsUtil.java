package com.zallador.is.alert.wmio.bridge;

import static com.zallador.is.alert.wmio.bridge.BridgeAlertsMsgBundle.ALERT_DISABLED_SHUTDOWN;
import static com.zallador.is.alert.wmio.bridge.BridgeAlertsMsgBundle.ALERT_DISABLED_STARTUP;
import static com.zallador.is.alert.wmio.bridge.BridgeAlertsMsgBundle.ALERT_PROCESSING_FAILED;
import static com.zallador.is.alert.wmio.bridge.BridgeAlertsMsgBundle.FAC_SERVER_INIT;
import static com.zallador.is.alert.wmio.bridge.BridgeAlertsMsgBundle.NOTIFIER_DE_REG__FAILED;
import static com.zallador.is.alert.wmio.bridge.BridgeAlertsMsgBundle.NOTIFIER_REG__FAILED;

import com.zallador.is.alert.AlertConstants.ConsumptionMode;
import com.zallador.is.alert.AlertConstants.Severity;
import com.zallador.is.alert.AlertConstants.SortBy;
import com.zallador.is.alert.AlertConstants.SortOrder;
import com.zallador.is.alert.AlertEvent;
import com.zallador.is.alert.AlertFilter;
import com.zallador.is.alert.AlertingFramework;
import com.zallador.is.alert.BaseDAO;
import com.zallador.is.alert.Channel;
import com.zallador.is.alert.notifier.NotifierDAO;
import com.zallador.is.alert.notifier.NotifierRegistry;
import com.zallador.is.alert.resources.AlertMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.util.JournalLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public final class BridgeAlertsUtil {
	
	public static Long lastSyncTime;

	private BridgeAlertsUtil(){
		//Static utility class, not instantiable
	}
	
	public static void registerDefaultERTNotifier() {
		if(!AlertingFramework.getInstance().isAlertingEnabled()) {
        	JournalLogger.logWarning(ALERT_DISABLED_STARTUP, FAC_SERVER_INIT);
        	return;
        }
		try {
            BaseDAO.checkAndReportFailFastMode();
            boolean exists = NotifierRegistry.notifierExists("wmio_bridge_alerts");
            if (!exists) {
                IDataMap map = new IDataMap();
                
                map.put("name", "wmio_bridge_alerts");
                map.put("channelIds", getDefaultChannelIds());
                map.put("enabled", false);
                map.put("notifyInstantly", true);
                map.put("severityCutoff", Severity.Information.name());
                map.put("consumptionMode",ConsumptionMode.earliest.name());
                
                NotifierRegistry.createNotifier("wmio_bridge_alerts", map.getIData());
                
                lastSyncTime = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            Server.logError(ex);
            JournalLogger.logError(FAC_SERVER_INIT, NOTIFIER_REG__FAILED, new Object[]{"wmio_bridge_alerts", ex});
        }
	}
	
	public static void deRegisterDefaultERTNotifier() {
		if(!AlertingFramework.getInstance().isAlertingEnabled()) {
        	JournalLogger.logWarning(ALERT_DISABLED_SHUTDOWN, FAC_SERVER_INIT);
        	return;
        }
		try {
            BaseDAO.checkAndReportFailFastMode();
            boolean exists = NotifierRegistry.notifierExists("wmio_bridge_alerts");
            if (exists) {
                NotifierRegistry.deleteNotifier("wmio_bridge_alerts");
            }
        } catch (Exception ex) {
            Server.logError(ex);
            JournalLogger.logError(FAC_SERVER_INIT, NOTIFIER_DE_REG__FAILED, new Object[]{"wmio_bridge_alerts", ex});
        }
	}
	
public static List<IData> processAlerts(String source) {
	Long lastSyncTime_temp = lastSyncTime;
	Collection<Long> alertIds = new HashSet<>();
	try {
            BaseDAO.checkAndReportFailFastMode();

            AlertFilter filter = new AlertFilter.Builder()
                    .withSortOrder(SortOrder.ASC.name())
                    .withSortBy(SortBy.timestamp.name()).build();
            Collection<AlertEvent> alerts = NotifierDAO.fetchUnread("wmio_bridge_alerts", filter, Integer.MAX_VALUE, 0);
            lastSyncTime = System.currentTimeMillis();

            if (alerts.isEmpty()) {
                return null;
            }
            
            List<IData> alertsIData = new ArrayList<>();
			for (AlertEvent alert : alerts) {
				AlertInfo alertInfo = buildAlertInfo(alert, source);
				alertsIData.add(alertInfo.toIData());
				alertIds.add(alert.getId());
			}
            if (alertsIData.isEmpty()) {
                return null;
            }
            NotifierDAO.markAsRead("wmio_bridge_alerts", alertIds);
            return alertsIData;
        } catch (Exception ex) {
        	restoreUnProcessedAlerts(alertIds, lastSyncTime_temp);
            Server.logError(ex);
            JournalLogger.logError(AlertMsgBundle.FAC, ALERT_PROCESSING_FAILED, new Object[]{"wmio_bridge_alerts", ex});
            return null;
        }
	}

	private static void restoreUnProcessedAlerts(Collection<Long> alertIds, Long lastSyncTime_temp) {
		lastSyncTime = lastSyncTime_temp;
		if(!alertIds.isEmpty())
			try {
				NotifierDAO.markAsUnread("wmio_bridge_alerts", alertIds);
			} catch (Exception e) {
				Server.logError(e);
			}
	}

	private static AlertInfo buildAlertInfo(AlertEvent event, String source) {
		AlertInfo alert = new AlertInfo();
		String channelDisplayName = getChannelDisplayName(event.getChannelId());
		Data data = new Data();
		
		data.setContentType(event.getContentType());
		data.setFlow_uid(null);
		data.setMemberName(event.getMemberName());
		data.setId(event.getId());
		data.setMemberName(event.getMemberName());
		data.setServerId(event.getServerId());
		
		Type type = new Type();
		type.setId(event.getChannelId());
		type.setName(channelDisplayName);
		
		alert.setType(type);
		alert.setCategory("External");
		
		alert.setDescription(event.getContent());
		alert.setLive(true);
		alert.setSeverity(event.getSeverity().name());
		alert.setSource(source);
		alert.setTenantUuid(null);
		alert.setTimeStamp(event.getTs());
		alert.setTitle(event.getSubject());
		alert.setUser(event.getUser());
		alert.setData(data);
		
		return alert;
	}
	
	
	private static Channel fromChannelId(int channelId) {

        List<Channel> channels = AlertingFramework.getInstance().getChannels();

        return channels.stream()
                .filter(s -> s.getId() == channelId)
                .findFirst()
                .orElse(null);
    }

	private static String getChannelDisplayName(int channelId) {
		Channel channel = fromChannelId(channelId);
		return ((channel != null) ? channel.getDisplayName(): "");
	}
	
	private static Integer[] getDefaultChannelIds() {
		List<Channel> allChannels = AlertingFramework.getInstance().getChannels();

        Integer[] allChannelIds = allChannels.stream().mapToInt(Channel::getId).boxed().toArray(Integer[]::new);
		return allChannelIds;
	}
}
