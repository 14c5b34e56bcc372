/*
 * Checks each enabled, valid tenant connection through the tenant information REST service and
 * reports changes in connectivity. run sets up an Administrator invoke state and session, pings
 * each tenant, and keeps failing aliases in disconnectedAliasSet so a tenant is reported when it
 * drops and again when it recovers, not on every failing pass. Events are gathered into HTML table
 * rows and bracketed text lists. sendNotifications then routes them to a server alert, to an email
 * through HybridAlertMailer, to both or to neither, as a server property selects.
 */
package com.zallador.is.integrationlive.health;

import com.zallador.is.alert.AlertConstants;
import com.zallador.is.integrationlive.ILiveMsgBundle;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.RESTServicesHandler;
import com.zallador.is.integrationlive.account.IntegrationLiveAccountInfo;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Scheduler;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.SessionManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TenantConnectionMonitor implements Runnable {
	
    public static final String TD = "</td>";
    public static final String TENANT_CONNECTION = "tenantConnection";
    /**
     * Static, so it is shared by all instances. It is set on every connection test, and
     * rows use whatever value it holds.
     */
    private static String timeStamp= "";
    
    /**
     * Aliases currently seen as down; it lives as long as this instance, so one-time reporting
     * spans several run calls only when the same instance is reused.
     */
    Set<String> disconnectedAliasSet = new HashSet<String>();

    @Override
    public void run() {
        Session ssn = null;
        try{
            JournalLogger.logDebugPlus(ILiveMsgBundle.START_TENANT_MONITOR, 21);

            // The thread gets its own invoke state, user and session so the REST calls below run
            // as Administrator; the finally block removes that session context.
            InvokeState.create();

            final User admin = UserManager.getUser("Administrator");

            ssn = SessionManager.create().createContext(TENANT_CONNECTION, admin);
            InvokeState.setCurrentUser(admin);
            InvokeState.setCurrentSession(ssn);
          
            // Disabled tenants and tenants whose alias fails validation are dropped before any
            // ping.
            IntegrationLiveAccountInfo[] infos = Arrays.stream(IntegrationLiveAccounts.instance().getAllAccounts())
														.filter(IntegrationLiveAccountInfo::isEnabled)
														.filter(tenant->validateTenantInfo(tenant))
														.toArray(IntegrationLiveAccountInfo[]::new);

            int sz = infos == null ? 0 : infos.length;
            IData[] tenantsData = new IData[sz];    

            String reconnectSubject = IntegrationLiveUtils.getMessage(ILiveMsgBundle.TENANT_CONNECTION_ALERT_RECONNECTED_SUBJECT);
            String disconnectSubject = IntegrationLiveUtils.getMessage(ILiveMsgBundle.TENANT_CONNECTION_ALERT_DISCONNECTED_SUBJECT);

            // Each body starts with the header row and gets its closing table tag only when it is
            // sent.
            StringBuilder reconnectbody = getConnectionTable();
            StringBuilder disconnectbody = getConnectionTable();
            StringBuilder connectList = new StringBuilder("[");
            StringBuilder reconnectList = new StringBuilder("[");
            boolean reconnectFlag = false, disconnectFlag = false;

            for (int idx = 0; idx < sz; idx++){
                tenantsData[idx] = infos[idx].getIData();                
                String alias = new IDataMap(tenantsData[idx]).getAsString("alias");
				boolean pingSuccess = testTenantConnection(alias);
				if(!pingSuccess) {

					// add returns true only when the alias was not already down, so a tenant that
					// keeps failing adds no further disconnect rows.
					if(disconnectedAliasSet.add(alias)) {
						String tenantRow = getDisconnectTenantRow(alias, timeStamp);
						connectList.append("\n{Alias : " + alias + " , time : " + timeStamp + "}");
                        disconnectedAliasSet.add(alias);
                        disconnectbody.append(tenantRow);
						disconnectFlag = true;
					}
				}
				else{
					// Only a tenant recorded as down counts as reconnected; one that stayed up
					// adds nothing.
					if(disconnectedAliasSet.contains(alias)) {
						String tenantRow = getReconnectTenantRow(alias, timeStamp);
						reconnectList.append("\n{Alias : " + alias + " , time : " + timeStamp + "}");
                        disconnectedAliasSet.remove(alias);
                        reconnectbody.append(tenantRow);
						reconnectFlag = true;
					}
				}
            }
            if(disconnectFlag) {
                String alertBody = IntegrationLiveUtils.getMessage(ILiveMsgBundle.TENANT_CONNECTION_ALERT_BODY);
                // For one alias t1 the alert text is "[\n{Alias : t1 , time : ...}] " followed by
                // the message body, while the email gets the closed HTML table followed by the
                // same body.
                sendNotifications(AlertConstants.Severity.Error, disconnectSubject, connectList.toString() + "] " + alertBody, disconnectbody.toString() + "</table><br/><br/>" + alertBody);
                }
                if(reconnectFlag) {
                    // Reconnect notices use Information severity and carry no extra message body.
                    sendNotifications(AlertConstants.Severity.Information, reconnectSubject, reconnectList.toString() + "] ", reconnectbody.toString() + "</table><br/><br/>");
            }
        }catch(Exception e){
            JournalLogger.logError(ILiveMsgBundle.ERROR_SENDING_TENANT_MAIL, 21, new String[] {e.getMessage()});
        }finally{
            if (ssn != null) {
                try {
                    SessionManager.create().deleteContext(ssn.getSessionID());
                } catch (Exception e) {
                    // A cleanup failure is only logged at debug level.
                    JournalLogger.logDebugPlus(5, 9999, 21, "Error while removing the session context, stacktrace : " + Server.getErrorText(e));
                }
            }
        }
    }

    private static void sendNotifications(AlertConstants.Severity information, String reconnectSubject, String connectList, String reconnectbody) {

        // An unset property, or one matching none of alert, email or none ignoring case, maps to
        // DEFAULT, which both emits the alert and sends the mail.
        String alertOption = Config.getProperty(AlertEnum.DEFAULT.getValue(), "watt.wmcloud.hybridConnectivityAlert.notifications");
        
        AlertEnum option = AlertEnum.getInputValue(alertOption);
        switch(option){

            case ALERT:
                // The alert carries the plain-text list, while the mail path carries the HTML
                // body.
                Server.emitAlert(AlertConstants.Channel.HybridConnections.getId(), information, reconnectSubject, connectList);
                break;

            case EMAIL:
                TenantConnectionMonitor.sendMail(reconnectSubject, reconnectbody);
                break;

            case DEFAULT:
                Server.emitAlert(AlertConstants.Channel.HybridConnections.getId(), information, reconnectSubject, connectList);
                TenantConnectionMonitor.sendMail(reconnectSubject, reconnectbody);
                break;

            // NONE sends nothing on either channel.
            case NONE:
                default:
            break;
        }
    }

    /**
     * Cells follow the header order of getConnectionTable: alias, status, time.
     */
    public String getDisconnectTenantRow(String alias, String timeStamp) {
        return "<tr align='center'><td>" + alias + TD + "<td>Disconnected" + TD + "<td>" + timeStamp + TD + "</tr>";
    }

    public String getReconnectTenantRow(String alias, String timeStamp) {
        return "<tr align='center'><td>" + alias + TD + "<td>Reconnected" + TD + "<td>" + timeStamp + TD + "</tr>";
    }
    
    public StringBuilder getConnectionTable() {
        return new StringBuilder("<table width='100%' border='1' align='center'><tr align='center'><td>Tenant Name" + TD + "<td>Connection Status" + TD + "<td>Time" + TD + "</tr>");
    }

    /**
     * Returns true only when status equals "success", ignoring case. Any exception counts as a
     * failure. Every call refreshes timeStamp.
     */
    public static boolean testTenantConnection(String tenantAlias) {
		boolean isConnectionValid;
		// Set before the call so the row shows when this check ran; the catch resets it to the
		// moment of failure.
		timeStamp = getCurrentTimeStamp();
		try {
			IData out = RESTServicesHandler.getTenantInformation(IDataFactory.create(), tenantAlias);

			IDataMap outputMap = new IDataMap(out);

			String statusStr = outputMap.getAsString("status");
			// A missing status counts as failure, since equalsIgnoreCase returns false for a null
			// argument.
			isConnectionValid = "success".equalsIgnoreCase(statusStr);
		} catch (Exception e) {
			Server.logError(e);
			timeStamp = getCurrentTimeStamp();
			isConnectionValid = false;
		}
		return isConnectionValid;
	}

    
    /**
     * Only IntegrationLiveException marks a tenant invalid; any other exception escapes into the
     * stream in run and ends that pass in its catch.
     */
    public static boolean validateTenantInfo(IntegrationLiveAccountInfo tenant) {

		try {
			IntegrationLiveAccounts.validateAccountInfo(tenant.getAlias());
		} catch (IntegrationLiveException e) {
			return false;
		}

		return true;
	}

    public static String getCurrentTimeStamp( ) {
		// Date, 24-hour time and zone abbreviation, in the system default zone.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");
		ZonedDateTime zonedDateTime = ZonedDateTime.of(LocalDate.now(), LocalTime.now(), ZoneId.systemDefault());
		return formatter.format(zonedDateTime);
	}

    private static void sendMail(String subject, String body) {

        JournalLogger.logDebugPlus(ILiveMsgBundle.ATTEMPT_TO_SEND_TENANT_MAIL, 21);
        try{

            // isMissingConfig is not checked here; when config is missing the mailer's client
            // stays null, so the scheduled task sends nothing.
            HybridAlertMailer mailer = new HybridAlertMailer(subject, body);
            
            //Schedule the task to be run through scheduler
            Scheduler.scheduleTask("Tenant Connection Notifier", mailer, 0L, 1);

        }catch(Exception e){
            // Exceptions thrown while building the mailer go to both the journal and the server
            // error log.
            JournalLogger.logError(9998, 21, e.getMessage() );
            Server.logError(e);
        }
    	

    }
}
