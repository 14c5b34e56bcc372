package com.wm.app.b2b.server.util.metering;

import com.zallador.metering.agent.Measure;
import com.zallador.metering.agent.measures.TimeMeasure;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.LogManager;
import com.wm.app.b2b.server.LogWriter;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.lic.KeyInfo;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;

import java.io.File;

/** 
 * Class to write service metering data.
 * 
 * Class is used only in the scenario where metering data will be obtained but
 * will not be sent to an agent for publishing.
 *
 */
public class ServiceMeteringSimulator 
{
  private boolean active = false;  
  private boolean isTopSoapService;
  private boolean isTopService;
  private InvokeState state = null;  
  private String tenant;
  private boolean isExcludePkg = false;
  private String svcName;  
  private static String ENV_TENANT_ID = "TENANT_ID";
  /**
   * durTime and transCount are static, so all instances share them. Each is started and completed
   * per tenant.
   */
  private static Measure durTime = new TimeMeasure();
  private static Measure transCount;
  private static LogWriter logger;
  private static User user;
	
  public static void initUsage() {
	int txnTimer = KeyInfo.getISComponentInfo().getTxnTimer();
    if (txnTimer < 0) txnTimer = ServiceMetering.DEFAULT_TRANSACTION_PERIOD_IN_SECONDS;
    // Same 3-second fallback for negative timers as ServiceMetering.
    transCount = new ISTransactionMeasure(txnTimer);

    // A relative path is resolved against the server home directory.
    setMeteringLog("logs/metering.csv");
  }
  
  /**
   * Constructor using flow service's invoke state.
   * 
   * Set the enabled flag to true to have the simulator generate metering logs instead
   * of publishing data to the metering agent.
   * 
   * Constructor automatically detects the the service called is intended
   * to be recorded as a transaction.   Detecting a TOP LEVEL service
   * that is not in the excluded package list or is an included service
   * will result in a service being logged as a transaction.
   * 
   * Additionally, changing the tenant ID after instantiation has no 
   * effect on the tenant used to record the transaction.
   * @param state - invoke state associated with the service
   * @param isTopService - is the top level service being invoked
   * @param isTopSoapService - is the Top level service from a SOAP request
   */
  public ServiceMeteringSimulator(InvokeState state, boolean isTopService, boolean isTopSoapService) {
	  
	this.state = state;
	  
	// Read on every construction, so a change applies to the next service call. Any value other
	// than "true", ignoring case, leaves the simulator off.
	boolean simulateEnabled = Boolean.valueOf(System.getProperty("watt.server.metering.simulator.enabled", "false"));
	if (!simulateEnabled) return;
	  
    this.isTopService = isTopService;
    this.isTopSoapService = isTopSoapService;
    
    if (state == null) {
      // There is not state information -> nothing possible, return
	  return;    
    }
    
    if (!(isTopService || isTopSoapService)) {
      // This is not the top service, return
      return;
    }
    
    if (state != null                                 && 
        state.getPrivateData(ServiceMetering.hybridAgent) != null   &&
        (Boolean)state.getPrivateData(ServiceMetering.hybridAgent)) {
      // This call was initiated through the hybrid agent, skip and return
      return;
    }
    
    NSService svc = state.getService();
    NSPackage pkg = svc.getPackage();
    this.isExcludePkg = ServiceMeteringExceptionList.isExcludePackage(pkg.getName());
    svcName = svc.getNSName().toString();
    
    // check for included services in excluded packages
    if (isExcludePkg && !ServiceMeteringExceptionList.isIncludeService(svcName)) {
      return;
    }

    tenant = state.getTenantID();
    
    if(tenant == null) {
    	// Incoming HTTP and SOAP requests may not specify tenant ID
    	// Set tenant ID from environment variable
    	String env = System.getenv(ENV_TENANT_ID);
    	if((env != null) && (env.length() > 0)) {
    		tenant = env;  
    	}
    }
    
    // user is static and shared across instances. Each metered call overwrites it.
    user =state.getUser();
    
    active = true;
    durTime.start(tenant);
    transCount.start(tenant);
  }
    
  
  public void publishMetering() {
    if (active) {
      long dur = durTime.complete(tenant);
      long count = transCount.complete(tenant);
      active = false;
      
      StringBuilder sb = new StringBuilder();
      // Field order follows the header from svcName onward. A null tenant is written as an empty
      // field.
      sb.append(svcName).append(",").append(tenant == null ? "" : tenant).append(",").append(user.toString()).append(",").append(dur).append(",").append(count);
      logger.write(sb.toString(), ',');
    }
  }
  
  private static void setMeteringLog(String logName) {
      // A null or empty name leaves logger unset.
      if (logName == null || logName.length() == 0) {
    	  return;
      }

      File f = new File(logName);
      if (!f.isAbsolute()) {
    	  f = new File(Server.getHomeDir(), logName);
    	  logName = f.getAbsolutePath();
      }
      String headers = "timestamp,svcName,tenant,user,duration(ms),trans_count";
      boolean append = true;
      // An existing non-empty log is appended to. A missing or empty one is opened without append.
      if (!f.exists() || f.length() <= 0L) append = false;
      logger = LogManager.openLogWriter(logName, false, headers, append);
  }
}
