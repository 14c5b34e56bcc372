/*
 * Keeps a fixed table of log facilities, indexed by facility code. Each entry pairs a message
 * bundle name with a product code and a logger id such as "SERVER.ISS.0007". The static methods
 * turn this table into Values records holding per-facility thresholds, along with the components
 * JournalLogger knows about. getSettings reads these records, and setSettings applies new levels
 * to the "IS."-prefixed loggers. setSettings first resets the loggers named in loggers.cnf, then
 * applies the new levels, rewrites the file and finally tells registered level-change listeners
 * what changed. Each table entry also carries an enabled flag that the enable and disable methods
 * switch on or off.
 */
package com.wm.util;

import com.wm.app.log.IFacilityInfo;
import com.wm.app.log.impl.sc.SCLogConsumer;
import com.wm.app.log.impl.sc.SCLogUtil;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

/**
 * This class stores and provides access to the facilities that are recognized
 * by the server. An array of facility descriptors is maintained that provides
 * static access to the facilities.
 */

public class 
FacilityInfo implements IFacilityInfo
{
	//--------------------------------------------------------------------------
	// constants
	//--------------------------------------------------------------------------
	
	private static final String 	PROD_CODE_VCS = "VCS"; // Webmethods VCS Facility
	private static final String	PROD_CODE_MNP	= "MNP";  // Webmethods Mainframe
	private static final String	PROD_CODE_NET	= "NET";  // Webmethods NET
	
	/**
	 * These three-letter codes become the middle segment of each facility's logger id and the
	 * value getComponentId returns; initIDs also sorts some of them into the two product id lists.
	 */
	private static final String	PROD_CODE_BAT 	= "BAT";
	private static final String	PROD_CODE_BAS 	= "BAS";
	private static final String	PROD_CODE_JBS 	= "JBS";
	private static final String 	PROD_CODE_SCC 	= "SCC";
	private static final String 	PROD_CODE_MOD 	= "MOD";
	private static final String 	PROD_CODE_MON 	= "MON";
	private static final String 	PROD_CODE_ART 	= "ART";

	
    private static final String	PROD_CODE_ISP		= "ISP";
	private static final String	PROD_CODE_ISC		= "ISC";
	private static final String	PROD_CODE_ISU		= "ISU";
	private static final String	PROD_CODE_ISS		= "ISS";
	/**
	 * Keys in this bundle are the plain decimal facility code, such as "7" rather than "0007", as
	 * looked up by buildISFacs and initFacilityDescriptions.
	 */
	private static final String FAC_DESC_BUNDLE_NAME = "com.wm.util.resources.FacilitiesBundle";
    /**
     * Pads a facility code to at least four digits, so 7 becomes "0007" while 12345 keeps all its
     * digits. It must stay declared above FAC_TABLE: static initializers run in textual order, and
     * each table constructor formats with it.
     */
    private static final DecimalFormat MAJOR_FMT = new DecimalFormat("0000");  
	

	
	/**
	 * Each bundle name below is stored in the table entries as the bundle holding that facility's
	 * messages; many facilities share one bundle, so a name can appear in many entries.
	 */
	private static final String CORE_BUNDLE_NAME	 		= "com.wm.resources.B2BCoreMsgBundle";

	private static final String SERVER_BUNDLE_NAME 		= "com.wm.resources.B2BServMsgBundle";
	private static final String EVENT_ROUTING_BUNDLE_NAME		 		= "pub.resources.EventMessageBundle";
	private static final String JSON_BUNDLE_NAME = "com.zallador.is.json.resources.JSONValidatorBundle";
	private static final String DIGITAL_EVENT_BUNDLE_NAME = 
			"com.wm.app.b2b.server.digital.event.services.resources.DigitalEventMessageBundle";
	private static final String REFACTOR_BUNDLE_NAME = 
					"com.wm.lang.ns.resources.RefactorMessageBundle";
	private static final String LDAP_BUNDLE_NAME 	 		= "com.wm.app.b2b.server.ldap.resources.LDAPBundle";
	private static final String ROOT_BUNDLE_NAME 			 	= "com.wm.resources.WmRootMsgBundle";
	private static final String CACHE_BUNDLE_NAME         = "com.wm.resources.CacheMsgBundle";
	private static final String PARTNER_BUNDLE_NAME       = "com.wm.resources.WmPartnersMsgBundle";
	private static final String WIN32_BUNDLE_NAME         = "com.wm.resources.WmWin32MsgBundle";
	private static final String PUB_BUNDLE_NAME           = "com.wm.resources.WmPublicMsgBundle";

	private static final String ART_BUNDLE_NAME            = "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle";
	private static final String PM_BUNDLE_NAME            = "com.wm.monitor.util.PMMessages";
	private static final String DB_BUNDLE_NAME            = "com.wm.monitor.common.util.DBMessages";
	
	private static final String JCA_BUNDLE_NAME 	= "com.wm.app.b2b.server.jca.transactions.resources.TranLogBundle";
	private static final String FSDATA_BUNDLE_NAME        = "com.wm.driver.data.fs.resource.FSDataLogMsgs";
	private static final String CONN_BUNDLE_NAME          = "com.wm.app.b2b.server.jca.resources.WmConnectionBundle";
	private static final String TSLOG_BUNDLE_NAME         = "com.wm.app.store.resources.TSLogMsgs";
	private static final String DOTNET_BUNDLE_NAME        = "com.wm.dotnet.pkg.resources.PackageBundle";
	private static final String MAINFRAME_BUNDLE_NAME     = "com.wm.pkg.mainframe.resources.PackageBundle";
	private static final String VCS_BUNDLE_NAME           = "com.webmethods.vcs.resources.VCSMessageBundle";
	private static final String DOM_BUNDLE_NAME           = "com.wm.dom.resources.DOMMessageBundle";
	private static final String JMS_BUNDLE_NAME 		    = "com.wm.app.b2b.server.jms.resources.JMSBundle";
	private static final String MESSAGING_BUNDLE_NAME 	  = "com.wm.app.b2b.server.resources.MessagingBundle";
	private static final String JNDI_BUNDLE_NAME 		    = "com.wm.app.b2b.server.jndi.resources.JNDIBundle";
	private static final String WEB_CONTAINER_BUNDLE_NAME = "com.wm.app.b2b.server.web.WebContainerBundle";
	private static final String SCHED_BUNDLE_NAME 		    = "com.wm.app.b2b.server.scheduler.resources.SchedBundle";
	private static final String AP_BUNDLE_NAME 		      = "com.zallador.is.metadata.resources.APMessageBundle";
	private static final String KEY_STORE_BUNDLE_NAME 		= "com.wm.security.keystore.resources.ISKeyStoreBundle";
	private static final String DESIGNER_BUNDLE_NAME 		  = "wm.designer.DesignerMessages";
	private static final String SERVER_XMLSEC_BUNDLE_NAME = "pub.resources.XMLSecBundle";
	private static final String QUIESE_BUNDLE_NAME 			= "com.wm.app.b2b.server.quiesce.resources.QuiesceModeMsgBundle";
	private static final String ENTERPRISE_GATEWAY_BUNDLE_NAME = "com.zallador.is.enterprisegateway.resources.EnterpriseGatewayMsgBundle";
	private static final String SPM_BUNDLE_NAME 			= "wm.server.resources.SPMBundle";
	private static final String CMP_BUNDLE_NAME 			= "com.wm.app.b2b.server.monitoring.resources.MonitoringBundle";
	private static final String CORS_BUNDLE_NAME 			= "com.zallador.is.cors.resources.CORSErrorBundle";
	private static final String ILIVE_BUNDLE_NAME 			= "com.zallador.is.integrationlive.ILiveMsgBundle";
	private static final String ASSETS_BUNDLE_NAME 			= "com.zallador.is.assets.resources.AssetResourceBundle";
	private static final String ODATA_BUNDLE_NAME 			= "com.zallador.is.odata.logging.ODataMsgBundle";
	private static final String OPENID_BUNDLE_NAME 			= "com.zallador.is.resources.OIDCResourceBundle";
	private static final String MSC_BUNDLE_NAME 			= "com.zallador.is.resources.MicroservicesResourceBundle";
	private static final String WEBSOCKET_BUNDLE_NAME 			= "com.zallador.is.websocket.resources.WebSocketMsgBundle";
	private static final String OAUTH_BUNDLE_NAME 			= "com.zallador.is.resources.OAuthMsgBundle";
	private static final String EHCACHE_IDATA_BUNDLE_NAME 	= "com.wm.app.b2b.server.util.data.ehcache.resources.EhcacheDataMessageBundle";
	private static final String WEBSOCKET_LISTENER_BUNDLE_NAME = "com.wm.resources.WebSocketListenerMsgBundle";
	
	private static final String REST_BUNDLE_NAME = "com.wm.resources.RESTMsgBundle";

	private static final String HTTPINTERCEPT_BUNDLE_NAME = "com.zallador.is.resources.HTTPInterceptBundle";
	private static final String CIRCUIT_BREAKER_BUNDLE_NAME = "com.zallador.is.resources.CircuitBreakerResourceBundle";
	private static final String DAPP_BUNDLE_NAME = "com.zallador.tom.is.pkg.dapp.DAppMsgBundle";
	private static final String EXTENDED_MESSAGING_BUNDLE_NAME = "com.wm.app.b2b.server.resources.EnhancedMessagingBundle";
	private static final String ACCOUNT_LOCKING_BUNDLE_NAME = "com.wm.app.b2b.server.accountlocking.resources.AccountLockingMsgBundle";
	private static final String AUTO_DEPLOY_BUNDLE_NAME = "com.wm.resources.AutoDeployMsgBundle";
	
	private static final String JSON_SCHEMA_BUNDLE_NAME = "com.zallador.is.jsonschema.resources.messages";
	
	private static final String HEALTH_INDICATOR_BUNDLE_NAME = "com.zallador.is.health.resources.SagHealthIndicatorMsgBundle";
	
	private static final String GRAPH_QL_BUNDLE_NAME = "com.zallador.is.graphql.resources.WmGraphQLMsgBundle";
	
	private static final String ADMIN_API_BUNDLE_NAME = "com.zallador.is.resources.AdminAPIMsgBundle";

	private static final String COMMON_MESSAGING_BUNDLE_NAME = "com.wm.app.b2b.server.resources.CommonMessagingBundle";
	private static final String LUCENE_MONITOR_BUNDLE_NAME = "com.zallador.is.monitor.resources.LuceneMonitorMsgBundle";
	private static final String ALERT_EMITTER_BUNDLE_NAME = "com.zallador.is.alert.resources.AlertMsgBundle";
	private static final String NOTIFIER_BUNDLE_NAME = "com.zallador.is.alert.notifier.resources.NotifierMsgBundle";
	private static final String GRPC_BUNDLE_NAME ="com.wm.resources.GRPCMsgBundle";
	private static final String METERING_BUNDLE_NAME = "com.wm.app.b2b.server.util.metering.resource.MeteringMsgBundle";

	//--------------------------------------------------------------------------
	// static data
	//--------------------------------------------------------------------------

	// indexed by facility code; null entries are unused codes
	private static final FacilityInfo FAC_TABLE[] = { 
			new FacilityInfo(CORE_BUNDLE_NAME,  0, PROD_CODE_ISU), 			// 0      
			new FacilityInfo(SERVER_BUNDLE_NAME,  1, PROD_CODE_ISS), 			// 1      
			new FacilityInfo(LDAP_BUNDLE_NAME,  2, PROD_CODE_ISS), 			// 2      
			new FacilityInfo(SERVER_BUNDLE_NAME,  3, PROD_CODE_ISS),  		// 3   
			new FacilityInfo(SERVER_BUNDLE_NAME,  4, PROD_CODE_ISS),  		// 4  
			null,
			new FacilityInfo(CORE_BUNDLE_NAME,  6, PROD_CODE_ISC),  		// 6        
			new FacilityInfo(SERVER_BUNDLE_NAME,  7, PROD_CODE_ISS),  		// 7        
			new FacilityInfo(SERVER_BUNDLE_NAME,  8, PROD_CODE_ISS),  		// 8       
			new FacilityInfo(CORE_BUNDLE_NAME,  9, PROD_CODE_ISC), 			// 9     
			new FacilityInfo(OAUTH_BUNDLE_NAME, 10, PROD_CODE_ISS), 		// 10     
			new FacilityInfo(SERVER_BUNDLE_NAME, 11, PROD_CODE_ISS), 		// 11     
			new FacilityInfo(SERVER_BUNDLE_NAME, 12, PROD_CODE_ISS), 		// 12     
			new FacilityInfo(SERVER_BUNDLE_NAME, 13, PROD_CODE_ISS), 		// 13     
			new FacilityInfo(SERVER_BUNDLE_NAME, 14, PROD_CODE_ISS), 		// 14    
			new FacilityInfo(SERVER_BUNDLE_NAME, 15, PROD_CODE_ISS), 		// 15     
			new FacilityInfo(CACHE_BUNDLE_NAME, 16, PROD_CODE_ISS), 		// 16    
			new FacilityInfo(CACHE_BUNDLE_NAME, 17, PROD_CODE_ISS), 		// 17     
			new FacilityInfo(CORE_BUNDLE_NAME, 18, PROD_CODE_ISC), 			// 18     
			new FacilityInfo(OPENID_BUNDLE_NAME, 19, PROD_CODE_ISC), 		// 19 OpenID    
			new FacilityInfo(CIRCUIT_BREAKER_BUNDLE_NAME, 20, PROD_CODE_ISS), 	// 20 Circuit Breaker    
			new FacilityInfo(ILIVE_BUNDLE_NAME, 21, PROD_CODE_ISS), 		// 21     
			new FacilityInfo(CORE_BUNDLE_NAME, 22, PROD_CODE_ISC), 			// 22       
			null,
			new FacilityInfo(SERVER_BUNDLE_NAME, 24,PROD_CODE_ISS), 		// 24    
			new FacilityInfo(SERVER_BUNDLE_NAME, 25,PROD_CODE_ISS), 		// 25    
			new FacilityInfo(SERVER_BUNDLE_NAME, 26, PROD_CODE_ISS), 		// 26   
			new FacilityInfo(SERVER_BUNDLE_NAME, 27, PROD_CODE_ISS), 		// 27    
			new FacilityInfo(SERVER_BUNDLE_NAME, 28, PROD_CODE_ISS), 		// 28       
			null,
			new FacilityInfo(ADMIN_API_BUNDLE_NAME, 30, PROD_CODE_ISS), 	// 30 ISS Admin API
			null,
			null,
			new FacilityInfo(SERVER_BUNDLE_NAME, 33, PROD_CODE_ISS), 	    // 33
			new FacilityInfo(SERVER_BUNDLE_NAME, 34, PROD_CODE_ISS), 		// 34
			new FacilityInfo(SERVER_BUNDLE_NAME, 35, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 36, PROD_CODE_ISS),
			new FacilityInfo(CORE_BUNDLE_NAME, 37, PROD_CODE_ISC),
			new FacilityInfo(CORE_BUNDLE_NAME, 38, PROD_CODE_ISC),
			new FacilityInfo(CORE_BUNDLE_NAME, 39, PROD_CODE_ISC),
			new FacilityInfo(CORE_BUNDLE_NAME, 40, PROD_CODE_ISC),
			new FacilityInfo(CORE_BUNDLE_NAME, 41, PROD_CODE_ISC),
			new FacilityInfo(CORE_BUNDLE_NAME, 42, PROD_CODE_ISC),
			new FacilityInfo(CORE_BUNDLE_NAME, 43, PROD_CODE_ISC),
			
			
			null,           // reserved
			new FacilityInfo(LUCENE_MONITOR_BUNDLE_NAME, 45, PROD_CODE_ISS), 	// 45 lucene monitor 
			
			new FacilityInfo(ROOT_BUNDLE_NAME, 46, PROD_CODE_ISP),
			new FacilityInfo(ROOT_BUNDLE_NAME, 47, PROD_CODE_ISP),
			new FacilityInfo(SERVER_BUNDLE_NAME, 48, PROD_CODE_ISS),
			new FacilityInfo(CORE_BUNDLE_NAME, 49, PROD_CODE_ISC),
			new FacilityInfo(CORE_BUNDLE_NAME, 50, PROD_CODE_ISC),
			new FacilityInfo(SERVER_BUNDLE_NAME, 51, PROD_CODE_ISS),
			null,												// 52 reserved
			new FacilityInfo(SERVER_BUNDLE_NAME, 53, PROD_CODE_ISS), 		// 53	   	   
			new FacilityInfo(SERVER_BUNDLE_NAME, 54, PROD_CODE_ISS), 		// 54	   		   
			new FacilityInfo(SERVER_BUNDLE_NAME, 55, PROD_CODE_ISS), 		// 55	   		   
			new FacilityInfo(SERVER_BUNDLE_NAME, 56, PROD_CODE_ISS),
			new FacilityInfo(ROOT_BUNDLE_NAME, 57, PROD_CODE_ISP),
			new FacilityInfo(MSC_BUNDLE_NAME, 58, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 59, PROD_CODE_ISS),
			new FacilityInfo(DAPP_BUNDLE_NAME, 60, PROD_CODE_ISP),
			new FacilityInfo(ROOT_BUNDLE_NAME, 61, PROD_CODE_ISP),
			new FacilityInfo(CORE_BUNDLE_NAME, 62, PROD_CODE_ISC),
			new FacilityInfo(CORE_BUNDLE_NAME, 63, PROD_CODE_ISC),
			new FacilityInfo(CORE_BUNDLE_NAME, 64, PROD_CODE_ISC),
			null,
			null,
			new FacilityInfo(HEALTH_INDICATOR_BUNDLE_NAME, 67, PROD_CODE_ISS),
			new FacilityInfo(ROOT_BUNDLE_NAME, 68, PROD_CODE_ISP),
			null,
			new FacilityInfo(SERVER_BUNDLE_NAME, 70, PROD_CODE_ISS),
			new FacilityInfo(ROOT_BUNDLE_NAME, 71, PROD_CODE_ISP),
			new FacilityInfo(CORE_BUNDLE_NAME, 72, PROD_CODE_ISC),
			new FacilityInfo(PARTNER_BUNDLE_NAME, 73, PROD_CODE_ISP),
			new FacilityInfo(PARTNER_BUNDLE_NAME, 74, PROD_CODE_ISP),
			new FacilityInfo(WIN32_BUNDLE_NAME,   75, PROD_CODE_ISP),
			new FacilityInfo(CORE_BUNDLE_NAME, 76, PROD_CODE_ISC),
			new FacilityInfo(CORE_BUNDLE_NAME, 77, PROD_CODE_ISC),
			null,
			new FacilityInfo(SERVER_BUNDLE_NAME, 79, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 80, PROD_CODE_ISS),
			new FacilityInfo(CORE_BUNDLE_NAME, 81, PROD_CODE_ISC),
			new FacilityInfo(CORE_BUNDLE_NAME, 82, PROD_CODE_ISC),
			null,
			null,
			new FacilityInfo(ROOT_BUNDLE_NAME, 85, PROD_CODE_ISP),
			null,
			new FacilityInfo(WIN32_BUNDLE_NAME,   87, PROD_CODE_ISP),
			new FacilityInfo(CORE_BUNDLE_NAME, 88, PROD_CODE_ISC),
			null,
			new FacilityInfo(PUB_BUNDLE_NAME, 90, PROD_CODE_ISP),
			new FacilityInfo(ROOT_BUNDLE_NAME, 91, PROD_CODE_ISP),
			null,
			null, 
			new FacilityInfo(SERVER_BUNDLE_NAME, 94, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 95, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 96, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 97, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 98, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 99, PROD_CODE_ISS),
			new FacilityInfo(WEB_CONTAINER_BUNDLE_NAME, 100, PROD_CODE_ISS),
			null,
			null,
			null,
			null,
			new FacilityInfo(SERVER_BUNDLE_NAME, 105, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 106, PROD_CODE_ISS),
			null,
			null,
			new FacilityInfo(SERVER_BUNDLE_NAME, 109, PROD_CODE_ISS),
			null, 
			null, 
			null, 
			null, 

			new FacilityInfo(ART_BUNDLE_NAME, 114, PROD_CODE_ART),
			new FacilityInfo(ART_BUNDLE_NAME, 115, PROD_CODE_ART),
			new FacilityInfo(ART_BUNDLE_NAME, 116, PROD_CODE_ART),
			new FacilityInfo(ART_BUNDLE_NAME, 117, PROD_CODE_ART),
			new FacilityInfo(ART_BUNDLE_NAME, 118, PROD_CODE_ART),
			
			new FacilityInfo(PM_BUNDLE_NAME, 119, PROD_CODE_MON),
			new FacilityInfo(DB_BUNDLE_NAME, 120, PROD_CODE_MOD),
			new FacilityInfo(JCA_BUNDLE_NAME, 121, PROD_CODE_SCC),
		    null,                 
			new FacilityInfo(FSDATA_BUNDLE_NAME, 123, PROD_CODE_BAS),
			null,
			new FacilityInfo(SERVER_BUNDLE_NAME, 125, PROD_CODE_ISS),
			new FacilityInfo(CONN_BUNDLE_NAME, 126, PROD_CODE_SCC),			//connectors
		    new FacilityInfo(TSLOG_BUNDLE_NAME, 127, PROD_CODE_BAT),  	    //Task Server
		    new FacilityInfo(SERVER_BUNDLE_NAME, 128, PROD_CODE_ISS),
			new FacilityInfo(DOTNET_BUNDLE_NAME, 129, PROD_CODE_NET),		// DOTNET
			new FacilityInfo(MAINFRAME_BUNDLE_NAME, 130, PROD_CODE_MNP),	// Mainframe
			new FacilityInfo(SERVER_BUNDLE_NAME, 131, PROD_CODE_ISS),
			new FacilityInfo(VCS_BUNDLE_NAME, 132, PROD_CODE_VCS),	        // VCS
			new FacilityInfo(DOM_BUNDLE_NAME, 133, PROD_CODE_ISC),	        // DOM
			new FacilityInfo(JMS_BUNDLE_NAME, 134, PROD_CODE_ISS),			//JMS
			new FacilityInfo(JNDI_BUNDLE_NAME, 135, PROD_CODE_ISS),		//JNDI
			null,
			new FacilityInfo(SCHED_BUNDLE_NAME, 137, PROD_CODE_ISS),		//Scheduling
			new FacilityInfo(AP_BUNDLE_NAME, 138, PROD_CODE_ISS),		//Asset Pallete
			new FacilityInfo(KEY_STORE_BUNDLE_NAME, 139, PROD_CODE_ISS),
			new FacilityInfo(DESIGNER_BUNDLE_NAME, 140, PROD_CODE_ISP),		//Designer
			
			new FacilityInfo(SERVER_BUNDLE_NAME, 141, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 142, PROD_CODE_ISS),
			null, // reserved
			new FacilityInfo(SERVER_XMLSEC_BUNDLE_NAME, 144, PROD_CODE_ISP),		//XMLSec
			new FacilityInfo(QUIESE_BUNDLE_NAME, 145, PROD_CODE_ISS),		// Quiese 
			null,
			new FacilityInfo(PUB_BUNDLE_NAME, 147, PROD_CODE_ISP),
			null,
			new FacilityInfo(ENTERPRISE_GATEWAY_BUNDLE_NAME, 149, PROD_CODE_ISS),		// Enterprise Gateway
			new FacilityInfo(SPM_BUNDLE_NAME, 150, PROD_CODE_ISS),
			new FacilityInfo(CMP_BUNDLE_NAME, 151, PROD_CODE_ISS),
			new FacilityInfo(CORS_BUNDLE_NAME, 152, PROD_CODE_ISS),
			new FacilityInfo(MESSAGING_BUNDLE_NAME, 153, PROD_CODE_ISS),
			new FacilityInfo(CORE_BUNDLE_NAME, 154, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 155, PROD_CODE_ISS),
			new FacilityInfo(EVENT_ROUTING_BUNDLE_NAME, 156, PROD_CODE_ISS),
			new FacilityInfo(ASSETS_BUNDLE_NAME, 157, PROD_CODE_ISS),
			new FacilityInfo(ODATA_BUNDLE_NAME, 158, PROD_CODE_ISS),
			new FacilityInfo(DIGITAL_EVENT_BUNDLE_NAME, 159, PROD_CODE_ISS),
		    new FacilityInfo(REFACTOR_BUNDLE_NAME, 160, PROD_CODE_ISS),
			new FacilityInfo(WEBSOCKET_BUNDLE_NAME, 161, PROD_CODE_ISS),
			new FacilityInfo(EHCACHE_IDATA_BUNDLE_NAME, 162, PROD_CODE_BAS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 163, PROD_CODE_ISS),
			new FacilityInfo(JSON_BUNDLE_NAME, 164, PROD_CODE_ISS),		//JSON
			new FacilityInfo(WEBSOCKET_LISTENER_BUNDLE_NAME, 165, PROD_CODE_ISS),
			new FacilityInfo(REST_BUNDLE_NAME, 166, PROD_CODE_ISS),
			new FacilityInfo(HTTPINTERCEPT_BUNDLE_NAME, 167, PROD_CODE_ISS),
			new FacilityInfo(EXTENDED_MESSAGING_BUNDLE_NAME, 168, PROD_CODE_ISS),
			new FacilityInfo(ACCOUNT_LOCKING_BUNDLE_NAME, 169, PROD_CODE_ISS),
			new FacilityInfo(JSON_SCHEMA_BUNDLE_NAME, 170, PROD_CODE_ISC),
			new FacilityInfo(AUTO_DEPLOY_BUNDLE_NAME, 171, PROD_CODE_ISS),
			new FacilityInfo(GRAPH_QL_BUNDLE_NAME, 172, PROD_CODE_ISS),
			new FacilityInfo(COMMON_MESSAGING_BUNDLE_NAME, 173, PROD_CODE_ISS),
			new FacilityInfo(ALERT_EMITTER_BUNDLE_NAME, 174, PROD_CODE_ISS),
			new FacilityInfo(NOTIFIER_BUNDLE_NAME, 175, PROD_CODE_ISS),
			new FacilityInfo(METERING_BUNDLE_NAME, 176, PROD_CODE_ISS),
			new FacilityInfo(GRPC_BUNDLE_NAME, 177, PROD_CODE_ISS),
			new FacilityInfo(SERVER_BUNDLE_NAME, 178, PROD_CODE_ISS),
			
			
    };
						
	/**
	 * Both lists are filled by initIDs from the static initializer below, and their getters call
	 * initIDs again if a list is still null.
	 */
	private static ArrayList<String> IS_PRODUCT_IDS = null;
	private static ArrayList<String> COMP_PRODUCT_IDS = null;
		
	//--------------------------------------------------------------------------
	// member data
	//--------------------------------------------------------------------------
	private String bundle;
	/**
	 * Also read directly by getComponentId, without going through getProductId.
	 */
	private String prodId;
	/**
	 * Computed once in the table constructor and never updated, so it always matches the prodId
	 * and facId given at construction.
	 */
	private String loggerId;
	/**
	 * Starts as "" for table entries and is only replaced when initFacilityDescriptions finds a
	 * message for the entry's index.
	 */
	private String desc;
	/**
	 * For every table entry this equals the entry's array index. initFacilityDescriptions relies
	 * on that by using the index as the bundle key, so a new entry must go in the slot matching
	 * its code.
	 */
	private int facId;
	/**
	 * True for every table entry from construction on; objects built with the other constructors
	 * leave it false.
	 */
	private boolean enabled;
	
	/**
	 * These four public fields are set only by the two package-level constructors; table entries
	 * leave them null.
	 */
	public String facilityStr;
	public String facilityDesc;
	public String facilityComp;  // this field is the component code
	public String facilityGroup; // this field is the component descriptor
	
	/**
	 * This block must stay below the two list declarations. Their "= null" initializers run in
	 * textual order, and running them after initIDs would wipe the lists.
	 */
	static 
	{
		initIDs();
	}
	/**
	 * Builds new lists on each call and replaces both fields, so anyone holding an old list keeps
	 * the old object. BAS and BAT appear in both lists, while NET and MNP, though used by table
	 * entries, are in neither.
	 */
	static void initIDs()
	{
		// The server product list, returned as is by getISProductIDs.
		String IDs[] = { PROD_CODE_ISS, PROD_CODE_ISP, PROD_CODE_ISU, PROD_CODE_ISC, PROD_CODE_ART, PROD_CODE_MON, PROD_CODE_MOD, PROD_CODE_SCC, PROD_CODE_JBS, PROD_CODE_BAS, PROD_CODE_BAT, PROD_CODE_VCS };
		IS_PRODUCT_IDS = new ArrayList<String>( Arrays.asList(IDs) );
		// The component list mixes literal codes with the BAS and BAT constants; it is returned by
		// getBasisComponentProductIDs.
		String CompIDs[] = { "BAA", "BAJ", "BAL", "BAP", "BAR", "BAU", "BAC", "BAB", "BAF", "BAQ", PROD_CODE_BAS, PROD_CODE_BAT };
		COMP_PRODUCT_IDS = new ArrayList<String>( Arrays.asList( CompIDs ) );
	}

	
	/**
	 * Delegates with null group and component, so only facilityStr and facilityDesc get values.
	 */
	FacilityInfo(String facStr, String facDesc){
		this(facStr, facDesc, null, null);
	}
	
	/**
	 * Fills only the public fields. bundle, prodId, loggerId and desc stay null, facId stays 0 and
	 * enabled stays false, so the getters return defaults for objects built this way.
	 */
	FacilityInfo(String facStr, String facDesc, String facGroup, String facComp){
		this.facilityStr = facStr;
		this.facilityDesc = facDesc;
		this.facilityComp = facComp;
		this.facilityGroup = facGroup;
	}
	
	/*
	 * Initialize a facility info object. 
	 * inBundleName - the message bundle that contains the facility description
	 * inFacCode - the facility code
	 * inProdId - the product id for the facility
	 */
	private FacilityInfo(String inBundleName, int inFacCode, String inProdId) 
	{
		// Used only to build the FAC_TABLE entries.
		this.bundle = inBundleName;
		this.facId = inFacCode;
		this.prodId = inProdId;
		// For example, the entry for code 1 with product "ISS" gets the logger id
		// "SERVER.ISS.0001".
		this.loggerId = assembleLoggerId (inProdId, inFacCode);
		// Starting with "" means getFacilityDescription returns an empty string, not null, before
		// initFacilityDescriptions runs.
		this.desc = "";
		this.enabled = true;
	}
	
	/**
	 * Default constructor
	 * 
	 */
	public FacilityInfo()
	{
		
	}

	/**
	 * Returns the name of the resource bundle that stores the facility code
	 * and description message for this facility
	 * @return the bundle name
	 */
	public String getBundleName()
	{
		return bundle;
	}
	
	/**
	 * Returns the facility code for this facility.
	 * @return the facility code
	 */
	public int getFacilityCode()
	{
		return facId;
	}
	
	/**
	 * Returns the description of this facility, as loaded by
	 * initFacilityDescriptions.
	 * @return the facility description
	 */
	public String getFacilityDescription()
	{
		return desc;
	}
	
	/**
	 * Returns the product id associated with this facility.
	 * @return the product id
	 */
	public String getProductId()
	{
		return prodId;
	}
	
	/**
	 * Returns the loggerId associated with this facility.
	 * @return the loggerId
	 */
	public String getLoggerId()
	{
		return loggerId;
	}
	
	// implements IFacilityInfo
	@Override
	public String getLoggerId( int facility ) 
	{
		// Codes at or beyond the table length fall back to entry 0; for example, code 500 yields
		// "SERVER.ISU.0000".
		FacilityInfo fi = facility >= FAC_TABLE.length ? FAC_TABLE[ 0 ] : FAC_TABLE[ facility ];
		return fi.getLoggerId();
	}
	
	/**
	 * Returns true if the facility is enabled.
	 * @return whether the facility is enabled or not
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 *	Helper that assembles the loggerId from product id and facility code
	 */
	private String assembleLoggerId (String inProdId, int inFacId)
	{
		// Joins "SERVER", the product id and the padded code with dots; it uses only its arguments
		// and MAJOR_FMT, so it can run from the constructor.
		StringBuilder buff = new StringBuilder();
		buff.append ("SERVER");
		buff.append (".");
		buff.append (inProdId);
		buff.append (".");
        buff.append (MAJOR_FMT.format (inFacId));
        return buff.toString(); 
	}
	
    public static String getComponentId( int facility )
    {
    	// Returns "" for codes past the table end and for unused slots, so code 5 gives "" while
    	// code 1 gives "ISS".
    	return facility < FAC_TABLE.length && FAC_TABLE[ facility ] != null ? FAC_TABLE[ facility ].prodId : "";
    }

	//--------------------------------------------------------------------------
	// static methods
	//--------------------------------------------------------------------------
	static Values[] buildFacs(Locale locale, final List<Integer> excludedFacilityCodes) 
	{	
		// The first record is always the server component built from FAC_TABLE; each component
		// with a facility table follows it.
		java.util.List<Values> v = new ArrayList<Values>();
		v.add(buildISFacs(locale, excludedFacilityCodes));	
		
        // components maps a component code to its description, and comp_facs maps a component code
        // to a Hashtable of facility code to description, as the casts below require.
        Hashtable components = JournalLogger.getComponents();
        Hashtable comp_facs  = JournalLogger.getComponentFacilities();
		
		
        // Adds facilities read from each component's message bundle; the result may be a newly
        // created table or null when there are no bundles and no stored facilities.
        comp_facs = buildCompFacs(comp_facs,locale);
        
		if( components != null  && comp_facs != null)
		{
			Enumeration comp_keys = components.keys();

			while( comp_keys.hasMoreElements() )
			{

				String compCode = (String)comp_keys.nextElement();
				Hashtable facs = (Hashtable)comp_facs.get(compCode);
				// Components with no facility table are left out of the result entirely.
				if( facs == null ) continue;
				// The component logger is named "IS." plus the code; for example, "XYZ" gives
				// "IS.XYZ", and its facilities are "IS.XYZ.<facCode>".
				StringBuilder loggerPrefix = new StringBuilder("IS");
				loggerPrefix.append(".");
				loggerPrefix.append(compCode);		
				// If the component logger has no level, the "IS" logger's level is used; if that
				// is also missing, the root logger's level is used.
				Level serverLvl = LogManager.getLogger(loggerPrefix.toString()).getLevel();
				
				if(serverLvl == null) 
				{
					serverLvl = LogManager.getLogger("IS").getLevel();
					if(serverLvl == null)
					{
						serverLvl = LogManager.getRootLogger().getLevel();
					}
				}

				Values component = new Values();
				component.put("CompCode", compCode);
				component.put("CompDesc", (String)components.get(compCode));
				// The threshold is stored in the capitalized form produced by formatLevelString,
				// for example "Debug".
				component.put("Threshold", formatLevelString(serverLvl.toString()));
					
				Enumeration keys = facs.keys();
				ArrayList<Values> v2 = new ArrayList<Values>();
				Values val = null;
				while (keys.hasMoreElements()) {
					val = new Values();
					String facCode = (String)keys.nextElement();
					val.put("FacCode", facCode);
					val.put("FacDesc", (String)facs.get(facCode));
					// A facility without its own level shows the component's threshold instead.
					Level level = LogManager.getLogger(loggerPrefix.toString()+"." + facCode).getLevel();
					val.put("Threshold", level == null?formatLevelString(serverLvl.toString()):formatLevelString(level.toString()));
					v2.add(val);
				}

				Values[] faclist = v2.toArray(new Values[v2.size()]);
				if(faclist != null && faclist.length > 0 )
				{
					// Hashtable enumeration order is arbitrary, so the list is sorted by code.
					// Bundle-derived codes are zero-padded to four digits, so string order matches
					// numeric order ("0002" before "0010").
					faclist = (Values[])IDataUtil.sortIDataArrayByKey(faclist, "FacCode", 0, null, false);
				}
				component.put("Facs", faclist);
				v.add(component);
			}
		}
	
		// The server component is at index 0 and components follow in the order the components
		// table enumerates them.
		Values[] comps = v.toArray(new Values[v.size()]);

		return comps;
	}


	/**
	 * Matches the standard log4j level names case-insensitively. Any other name, including a
	 * custom level or null, becomes "Unknown", because equalsIgnoreCase with a null argument
	 * returns false.
	 */
	private static String formatLevelString(String level)
	{
		if("FATAL".equalsIgnoreCase(level)) {
			return "Fatal";
		} else if("ERROR".equalsIgnoreCase(level)) {
			return "Error";
		} else if("WARN".equalsIgnoreCase(level)) {
			return "Warn";
		} else if("INFO".equalsIgnoreCase(level)) {
			return "Info";
		} else if("DEBUG".equalsIgnoreCase(level)) {
			return "Debug";
		} else if("TRACE".equalsIgnoreCase(level)) {
			return "Trace";
		} else if("OFF".equalsIgnoreCase(level)) {
			return "Off";
		} else {
			return "Unknown";
		}
	}

	/**
	 * Builds the "SERVER" component record: one Values per used, non-excluded FAC_TABLE slot, with
	 * padded code, product id, localized description and threshold.
	 */
	static Values buildISFacs(Locale locale, final List<Integer> excludedFacilityCodes)
	{

		java.util.List<Values> v = new ArrayList<Values>();
		
		// The file is read again on every call; a missing or unreadable file gives an empty
		// Properties, so every facility inherits the server level.
		Properties props = readLoggersFile();
			
		DecimalFormat  df = new DecimalFormat("####");

		// With at least four integer digits this formats like MAJOR_FMT, so 7 becomes "0007",
		// which matches both the logger ids and the keys setSettings writes.
		df.setMinimumIntegerDigits(4);
		ResourceBundle rb  = ResourceBundle.getBundle(FAC_DESC_BUNDLE_NAME, locale);
		
		Locale loc = rb.getLocale();		
		
		// getBundle may fall back to the JVM default locale's bundle when the requested language
		// has none. For example, a French request could return German text on a German JVM.
		// Reloading with the root locale gives the base bundle instead.
		if (!loc.getLanguage().equals(locale.getLanguage()))		
		{			 
			rb = ResourceBundle.getBundle(FAC_DESC_BUNDLE_NAME,new Locale("", ""));
		}


		// A "SERVER" entry in loggers.cnf sets the server-wide threshold. Without one, the level
		// comes from the "IS" logger, or from the root logger if "IS" has none.
		String serverLevel = props.getProperty("SERVER");
		if(serverLevel == null)
		{
			Level serverLvl = LogManager.getLogger("IS").getLevel();
			if(serverLvl == null)
			{
				serverLvl = LogManager.getRootLogger().getLevel();
			}
			serverLevel = serverLvl.toString();
		}
		
		Values component = new Values();
		component.put("CompCode", "SERVER");
		component.put("CompDesc", "Integration Server");
		component.put("Threshold", formatLevelString(serverLevel));
		
		for (int i = 0; i < FAC_TABLE.length; i++) 
		{
			FacilityInfo fi = FAC_TABLE[i];
			if (fi == null) continue;
			// contains compares boxed Integers by value, so listing 171 removes exactly facility
			// 171.
			if (excludedFacilityCodes.contains(fi.getFacilityCode())) continue;
			Values val = new Values();
			
			// FacCode is the padded code, such as "0007", while FacId holds the product code, such
			// as "ISS".
			val.put("FacCode", df.format(fi.getFacilityCode()));
			val.put("FacId", fi.getProductId());
			
			String desc = "";
			try
			{
				// The key is the unpadded code, for example "7"; a missing key leaves the
				// description "".
				desc = rb.getString(Integer.toString(fi.getFacilityCode()));
			}
			catch(MissingResourceException mre)
			{
			}
			val.put("FacDesc", desc);
			
			// The per-facility key has the same form as the logger id, for example
			// "SERVER.ISS.0007"; with no entry, the facility shows the server threshold.
			String level = props.getProperty("SERVER."+fi.getProductId()+"." + df.format(fi.getFacilityCode()));
			
			val.put("Threshold",level == null ? formatLevelString(serverLevel) : formatLevelString(level));
			v.add(val);
		}
		
		Values[] facs = v.toArray(new Values[v.size()]);
		component.put("Facs", facs);
		return component;
	}

    
    /**
     * For each component with a bundle name, loads that bundle and records each key, padded to
     * four digits, with its message as the facility description. Entries already in comp_facs stay
     * unless a bundle key pads to the same code. Every key in such a bundle must be a decimal
     * integer, or parseInt throws and the exception leaves this method.
     */
    static Hashtable buildCompFacs(Hashtable comp_facs, Locale locale)
    {
        Hashtable comp_bundles = JournalLogger.getComponentBundles();
        // With no registered bundles the input is returned untouched, which may be null.
        if(comp_bundles == null || comp_bundles.size() == 0)
            return comp_facs;
        
    	DecimalFormat FAC_FORMAT = new DecimalFormat("0000");
        if(comp_facs == null)
        {
            comp_facs = new Hashtable();
        }
        
        Enumeration comp_keys = comp_bundles.keys();
        
        while( comp_keys.hasMoreElements() )
        {
            String compCode = (String)comp_keys.nextElement();
            String bundle   = (String)comp_bundles.get(compCode);
			// Components whose bundle name Strings.isEmpty reports as empty get no facilities from
			// a bundle.
			if (Strings.isEmpty(bundle)) continue;            
            Hashtable facs = (Hashtable)comp_facs.get(compCode);
            if(facs == null)
            {
            		// A new table is stored under the component at one of the two puts below, so
            		// it ends up in comp_facs either way.
            		facs = new Hashtable();
            }
            ResourceBundle rb = null;
            try
            {
                rb  = ResourceBundle.getBundle(bundle,locale);
                Locale loc = rb.getLocale();
                // Same locale fallback as in buildISFacs: a bundle in another language is replaced
                // by the root-locale bundle.
                if (!loc.getLanguage().equals(locale.getLanguage()))
                {			 
				rb = ResourceBundle.getBundle(bundle,new Locale("", ""));
                }	
            }
            catch(MissingResourceException mre)
            {
                // A missing bundle is recorded as facility "0001" whose description is the
                // exception's message, so the failure shows in the listing.
                facs.put(FAC_FORMAT.format(1), mre.getLocalizedMessage());
                comp_facs.put(compCode, facs);
                continue;
            }

            

            // getKeys also returns keys inherited from parent bundles, so those facilities are
            // listed as well.
            Enumeration fac_keys = rb.getKeys();
            
            while(fac_keys.hasMoreElements())
            {
                String facCode = (String)fac_keys.nextElement();
                
                String desc = "";
                try
                {
                    desc = rb.getString(facCode);
                }
                catch(MissingResourceException mre)
                {
                }
                
                // For example, key "12" is stored as "0012". Keys that differ only in leading
                // zeros collide, and the last one enumerated wins.
                facs.put(FAC_FORMAT.format(Integer.parseInt(facCode)), desc);
            }
            
            comp_facs.put(compCode, facs);
        }
        
       
        return comp_facs;
    }

	// store the components with their facilities and the debug level in out
    static void getSettings(Values out, Locale locale)
    {
		final List<Integer> excludedFacilityCodes = new ArrayList<Integer>();
		String isMicroservicesLicensedString = out.getString("watt.server.isMicroservicesLicensed");
		// Only "true", in any case, counts as licensed; a missing or any other value does not.
		boolean isMicroservicesLicensed = Boolean.TRUE.toString().equalsIgnoreCase(isMicroservicesLicensedString);
		if (!isMicroservicesLicensed) {
			// 171 is the FAC_TABLE entry built with AUTO_DEPLOY_BUNDLE_NAME, so it is hidden from
			// the listing unless the flag is true.
			excludedFacilityCodes.add(171);
		}

        Values[] values = FacilityInfo.buildFacs(locale, excludedFacilityCodes) ;
    	out.put("Components", values);

        // get debug level
		Level level = LogManager.getLogger("IS").getLevel();
		if(level == null)
		{
			level = LogManager.getRootLogger().getLevel();
		}
    	out.put("DebugLevel", formatLevelString(level.toString()));
    }
    
 
    /**
     * Applies the global level first. If logSettings is false it stops there; otherwise it clears
     * the old facility levels, applies the new list, rewrites loggers.cnf and notifies listeners,
     * in that order.
     */
    static void setSettings(Values in, SCLogConsumer scLogConsumer)
    {
		// Set log level
    	String level = (String)in.get("watt.debug.level");
		// When watt.debug.level is absent, the global level is left alone.
		if(level != null)
        {	
    		JournalLogger.setLevel(JournalLogger.getLogLevel(level));
        }

    	boolean logSettings = ValuesEmulator.getBoolean(in, "logSettings");
    	if (!logSettings) {
    		return;
    	}
        // get the facilities to set
        String[] facilityList = (String[])in.get("facilityList");
		// A single "facility" entry is used when there is no list; if that is also missing, the
		// one-element array holds null and the loop skips it.
		if (facilityList == null)
		{
			facilityList = new String[]{ in.getString("facility") };
		}

    	// The previous settings are read before anything is changed, so every logger they name can
    	// be reset.
    	Properties currentProps = readLoggersFile();
		
		String prefix = "IS.";
		
		Enumeration keys = currentProps.keys();
		
		// reset the loggers of the current settings
		String loggerName = null;
		// Each saved key is stored without the "IS." prefix, so the prefix is added here. Passing
		// null as the level resets that logger, and its filter on the consumer is removed as well.
		while(keys.hasMoreElements())
		{
			loggerName = (String)keys.nextElement();
			SCLogUtil.updateLevel(prefix+loggerName,null, true);
			scLogConsumer.removeFilter(loggerName);
		}

		Properties prop = new Properties();
		
		if (facilityList != null)
		{
			for( int i = 0; i < facilityList.length; i++ )
			{
				if( facilityList[ i ] != null )
				{
					// Each entry has the form "name=level". An entry with no '=' or with '=' first
					// has no name and is ignored.
					int index = facilityList[ i ].indexOf( '=' );
					if( index > 0 )
					{
						String fac = facilityList[i].substring(0 , index);
						String val = facilityList[i].substring(index + 1);
						
						// For entries naming a server facility, the text after the first dot must
						// parse as an integer; for example, "SERVER.0007" becomes
						// "SERVER.ISS.0007". The code text is kept as sent, so the caller must pad
						// it to match the keys buildISFacs reads.
						index = fac.indexOf ("SERVER.");
						
						if(index >= 0) {
							index=fac.indexOf('.');
							if (index > 0) {
							    fac = fac.substring (index + 1);
							    
							    FacilityInfo fi = FacilityInfo.lookup(Integer.parseInt(fac));

							    fac = "SERVER."+ fi.getProductId()+"." + fac;
							}
						}
						
						
						
						// The logger gets the "IS." prefix, while the filter and the saved
						// property use the bare name; for example, "IS.SERVER.ISS.0007" and
						// "SERVER.ISS.0007".
						SCLogUtil.updateLevel(prefix+fac,val,true);
						// log4j's Level.toLevel returns DEBUG for a name it does not recognize, so
						// the filter then uses DEBUG.
						scLogConsumer.setFilter(fac, Level.toLevel(val));
						prop.put(fac, val);
					}
				}
			}
		}
		// The file is replaced with just the new entries, so facilities left out of the list
		// return to inherited levels on the next read. A failed write is silently ignored.
		writeLoggersFile(prop);
		// This must run after the write, because the settings rebuilt for listeners are read back
		// from loggers.cnf.
		notifyLevelChangeListeners();
    }
    
    //Notify the listeners of the log level changes
	static void notifyLevelChangeListeners()
	{
		// Listeners are keyed by component code. Each IData holds the listener plus the
		// "oldFacLevels" and "oldCompLevel" from the last notification, which are compared with
		// freshly built settings.
		Hashtable<String, IData> levelChangeListeners = JournalLogger.getLevelChangeListeners(); 
		if(levelChangeListeners == null || levelChangeListeners.size() == 0)
		{
			return;
        }
		Values currentData = new Values();
		// The Values passed here is empty, so the licensing flag is absent and facility 171 is
		// excluded from what listeners see.
		getSettings(currentData, Locale.getDefault());
		
		Values[] allComps = (Values[])currentData.get("Components");		
		Enumeration<String> listeners = levelChangeListeners.keys();
		String compCode = null;
		while(listeners.hasMoreElements())
		{
			compCode = listeners.nextElement();
			Values componentData = null;
			for(int i=0; i < allComps.length; i++)
			{
				// Matches the component case-insensitively; the server table's record has the code
				// "SERVER".
				if(compCode.equalsIgnoreCase((String)allComps[i].get("CompCode")))
				{
					componentData = allComps[i];
					break;
				}
			}
			
			if(componentData != null)
			{
				String compLevel = (String)componentData.get("Threshold");
				Values[] faclist = (Values[])componentData.get("Facs");
				
				// Builds parallel arrays of codes and thresholds in the order of the component's
				// facility list.
				String[] facs = new String[faclist.length];
				String[] levels = new String[faclist.length];
				Values v = null;
				for(int i = 0; i < faclist.length; i++)
				{
					v = faclist[i];
					facs[i] = (String)v.get("FacCode");
					levels[i] = (String)v.get("Threshold");
				}
				
				//Get the old values
				IData oldData = levelChangeListeners.get(compCode);
				String[] oldLevels = ValuesEmulator.getStringArray(oldData, "oldFacLevels");
				String oldCompLevel = ValuesEmulator.getString(oldData, "oldCompLevel");
				String notifyNewCompLevel = null;
				String notifyOldCompLevel = null;
				boolean notifyCompLevel = false;
				if(compLevel != null)
				{
					// A null or different old component level counts as a change, so the first
					// notification always reports the component level.
					if(!compLevel.equalsIgnoreCase(oldCompLevel))
					{
						notifyNewCompLevel = compLevel;
						notifyOldCompLevel = oldCompLevel;
						notifyCompLevel = true;
					}
				}
				
				Vector<Integer> notifyFacCodes = new Vector<Integer>();
				Vector<String> notifyNewFacLevels = new Vector<String>();
				Vector<String> notifyOldFacLevels = new Vector<String>();
				boolean notifyFacs = false;
				for(int k=0; k < facs.length; k++)
				{
					// Levels are compared position by position. oldFacLevels must therefore line
					// up index for index with the current facility list and be at least as long;
					// the values stored below on each notification keep it in step.
					if(!oldLevels[k].equalsIgnoreCase(levels[k]))
					{
						try
						{
							notifyFacCodes.add( Integer.parseInt(facs[k]));
							notifyNewFacLevels.add(levels[k]);
							notifyOldFacLevels.add(oldLevels[k]);
							notifyFacs = true;
						}catch(NumberFormatException ne)
						{
							// facility codes that are not numeric are not reported
						}
					}
				}
				
				// The listener is called only when the component level or at least one facility
				// level changed.
				if(notifyCompLevel || notifyFacs)
				{
					ILogLevelChangeListener listener = (ILogLevelChangeListener)ValuesEmulator.get(oldData, "listener");
					
					//Notify the listener
					int[] notifiedFacCodes = null;
					String[] notifiedNewFacLevels = null;
					String[] notifiedOldFacLevels = null;
					if(notifyFacs)
					{
						// Copies the collected codes into a primitive array; for example, "0007"
						// was parsed to 7 above.
						notifiedFacCodes = new int[notifyFacCodes.size()];
						for(int y=0; y < notifiedFacCodes.length; y++)
						{
							notifiedFacCodes[y] = notifyFacCodes.elementAt(y).intValue();
						}
						
						notifiedNewFacLevels = new String[notifyNewFacLevels.size()];
						notifiedOldFacLevels = new String[notifyOldFacLevels.size()];
						notifiedNewFacLevels = notifyNewFacLevels.toArray(notifiedNewFacLevels);
						notifiedOldFacLevels = notifyOldFacLevels.toArray(notifiedOldFacLevels);
					}
					
					String notifiedNewCompLevel = null;
					String notifiedOldCompLevel = null;
					if(notifyCompLevel)
					{
						notifiedNewCompLevel = notifyNewCompLevel;
						notifiedOldCompLevel = notifyOldCompLevel;
					}
					
					//Store the new values
					ValuesEmulator.put(oldData, "facCodes", facs);
					ValuesEmulator.put(oldData, "oldFacLevels", levels);
					ValuesEmulator.put(oldData, "oldCompLevel", compLevel);
					
					// Parts that did not change are passed as null: the facility arrays when no
					// facility changed, and the component levels when the component level did not
					// change.
					listener.logLevelChanged(notifiedFacCodes, notifiedNewFacLevels, notifiedOldFacLevels, notifiedNewCompLevel, notifiedOldCompLevel);
				}
			}
		} 
	}
	
	/**
	 * Always returns a Properties object. It is empty when loggers.cnf in JournalLogger._configDir
	 * is missing or unreadable.
	 */
	private static Properties readLoggersFile()
	{
		Properties currentProps = new Properties();
    	FileInputStream fis = null;
    	try
    	{
    		fis = new FileInputStream(new File(JournalLogger._configDir, "loggers.cnf"));
    		currentProps.load(fis);
    	}
    	catch (IOException ioe)
    	{
    		// config file probably doesn't exist (yet)
    	}
		finally
    	{
    		try
    		{
    			if (fis != null) fis.close();
    		}
    		catch (IOException ioe)
    		{
    		}
    	}
		return currentProps;
	}
	
	/**
	 * Overwrites loggers.cnf with exactly the given properties, under a comment header; an I/O
	 * failure leaves no sign to the caller.
	 */
	private static void writeLoggersFile(Properties prop)
	{
    	FileOutputStream out = null;
    	try
    	{
    		out = new FileOutputStream(new File(JournalLogger._configDir, "loggers.cnf"));
    		prop.store(out, "Integration Server logger settings");
    		out.flush();
    	}
    	catch (IOException ioe)
    	{
    		// config file could not be written
    	}
    	finally
    	{
    		try
    		{
    			if (out != null) out.close();
    		}
    		catch (IOException ioe)
    		{
    		}
    	}
	}
	
	/**
	 * Returns one record naming "SERVER" as the only debug component.
	 */
	static Values[] buildComps()
	{
		Values val = new Values();
		val.put("dbgComp", "SERVER");
			
		
		return new Values[] { val };
	}
	


	/**
	 * Enables logging for all facilities.
	 */
	static void enableAllFacilities()
	{
		setAllFacilitiesEnabled( true );
	}

	/**
	 * Disables logging for all facilities.
	 */
	static void disableAllFacilities()
	{
		setAllFacilitiesEnabled( false );
	}

	/**
	 * Enable or disable all facility descriptors.
	 */
	protected static void setAllFacilitiesEnabled( boolean enabled )
	{
		// Skips unused slots; every table entry gets the same flag.
		for( FacilityInfo fi : FAC_TABLE )
		{
			if( fi != null )
				fi.enabled = enabled;
		}
	}

	//implements IFacilityInfo
	@Override
	public ArrayList<String> getISProductIDs()
	{
		// Rebuilds the lists if they are still null; otherwise the shared list itself is returned.
		if( IS_PRODUCT_IDS == null )
			initIDs();
		return IS_PRODUCT_IDS;
	}

	//implements IFacilityInfo
	@Override
	public ArrayList<String> getBasisComponentProductIDs()
	{
		if( COMP_PRODUCT_IDS == null )
			initIDs();
		return COMP_PRODUCT_IDS;
	}
	
	
	/**
	 *	Initialize facility descriptions for all installed facilities from the
	 *	facilities resource bundle.
	 */
	static void initFacilityDescriptions()
	{
		// Uses the JVM default locale. A missing bundle leaves every description as "", and a
		// missing key leaves just that entry unchanged. Using the index i as the key works because
		// each entry's code equals its index.
		try
		{
			ResourceBundle rb = ResourceBundle.getBundle( FAC_DESC_BUNDLE_NAME );
			for( int i = 0; i < FAC_TABLE.length; i++ )
			{
				try
				{
					if( FAC_TABLE[ i ] != null )
					{
						FAC_TABLE[ i ].desc = rb.getString( Integer.toString( i ) );
					}
				}
				catch( MissingResourceException e )
				{
				}
			}
		}
		catch( MissingResourceException e )
		{
		}
	}

	/**
	 * Returns whether or not the specified facility code is a recognized facility
	 * code
	 * @param facility the facility code
	 * @return whether the facility code is recogized or not
	 */
	public static boolean isValidCode( int facility )
	{
		// True only for codes inside the table whose slot is used; for example, 5 and 23 are
		// false, while 6 is true.
		return facility >= 0 && facility < FAC_TABLE.length && FAC_TABLE[ facility ] != null;
	}
	
	/**
	 * Returns a reference to the FacilityInfo object associated with the 
	 * specified facility code. If the code is beyond the facility table,
	 * facility zero is returned; an unused code returns null.
	 * @param facility the facility code
	 * @return the associated FacilityInfo object
	 */
	public static FacilityInfo lookup( int facility )
	{
		// Codes at or beyond the table length return entry 0, and unused slots such as 5 return
		// null, so callers must check the result.
		return facility >= FAC_TABLE.length ?  FAC_TABLE[ 0 ] : FAC_TABLE[ facility ]; 
	}

	/**
	 * Enables logging for the specified facility.
	 * @param facility the facility code
	 */
	public static void enableFacility( int facility )
	{
		setFacilityEnabled( facility, true );
	}
	
	/**
	 * Disables logging for the specified facility.
	 * @param facility the facility code
	 */
	public static void disableFacility( int facility )
	{
		setFacilityEnabled( facility, false );
	}
	
	/**
	 * Enables or disables the specified facility.
	 */
	protected static void setFacilityEnabled( int facility, boolean enabled )
	{
		// Codes outside the table or in unused slots are ignored with no error.
		if( facility >= 0 && facility < FAC_TABLE.length && FAC_TABLE[ facility ] != null )
		{
			FAC_TABLE[ facility ].enabled = enabled;
		}
	}
	
}
