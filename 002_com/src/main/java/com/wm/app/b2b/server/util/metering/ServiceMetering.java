package com.wm.app.b2b.server.util.metering;

import com.zallador.metering.agent.Measure;
import com.zallador.metering.agent.UsageMeasurement;
import com.zallador.metering.agent.measures.CountMeasure;
import com.zallador.metering.agent.measures.CpuMeasure;
import com.zallador.metering.agent.measures.TimeMeasure;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.lic.KeyInfo;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.util.JournalLogger;

/** 
 * Class to write service metering data.
 */
public class ServiceMetering 
{
  private boolean active = false;  
  private boolean isTopSoapService;
  private boolean isTopService;
  private InvokeState state = null;  
  /**
   * Shared by all instances. It is null until initUsage succeeds, and while null the constructor
   * meters nothing.
   */
  private static UsageMeasurement usage = null; 
  private String tenant;
  public static final String hybridAgent = "$hybridagent";  // Private invoke state data marking a request from the hybrid agent
  private boolean isExcludePkg = false;
  private String svcName;  
  private static String ENV_TENANT_ID = "TENANT_ID"; 
  public static final int DEFAULT_TRANSACTION_PERIOD_IN_SECONDS = 3;  
  private int txnTimer = -1;
  
  public static void initUsage() throws Exception {
    String productCode = KeyInfo.getISProductCode();
    String licFile     = KeyInfo.getLicenseKeyFile();
    
    int txnTimer = KeyInfo.getISComponentInfo().getTxnTimer();
    // Only negative values fall back to 3 seconds, so 0 is kept.
    if (txnTimer < 0){
      txnTimer = DEFAULT_TRANSACTION_PERIOD_IN_SECONDS;
    }
    
    usage = UsageMeasurement.builder()
                            .forProduct(productCode)
                            .licenseFileInfo(licFile)
                            .measure(new Measure[]{new CountMeasure("ServiceInvoke")})
                            .measure(new Measure[]{new CpuMeasure()})
                            .measure(new Measure[]{new TimeMeasure("WallClockDuration")})
                            .measure(new Measure[]{new ISTransactionMeasure(txnTimer)})
                            .build();
  }
  
  /**
   * Constructor using flow service's invoke state.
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
  public ServiceMetering(InvokeState state, boolean isTopService, boolean isTopSoapService) {
    // State is stored even when metering is skipped below.
    this.state = state;

    // check if metering has been enabled
    if (!Server.isTransactionMeteringEnabled()) {
      return;
    }
    if (state == null) {
      // There is not state information -> nothing possible, return
      return;    
    }
    
    if (!(isTopService || isTopSoapService)) {
      // This is not the top service, return
      return;
    }
    
    // The hybrid flag is read as a Boolean and skips metering only when it is true.
    if (state != null                                 && 
        state.getPrivateData(ServiceMetering.hybridAgent) != null   &&
        (Boolean)state.getPrivateData(ServiceMetering.hybridAgent)) {
      // This call was initiated through the hybrid agent, skip and return
      return;
    }
    
    if (usage == null)
      return;
    
    this.isTopService = isTopService;
    this.isTopSoapService = isTopSoapService;
    
    NSService svc = state.getService();
    NSPackage pkg = svc.getPackage();
    // An excluded package is still metered for services listed in services.cnf.
    this.isExcludePkg = ServiceMeteringExceptionList.isExcludePackage(pkg.getName());
    svcName = svc.getNSName().toString();
    
    // check for included services in excluded packages
    if (isExcludePkg && !ServiceMeteringExceptionList.isIncludeService(svcName)) {
      return;
    }

    tenant = state.getTenantID();
    
    // Tenant stays null when the environment variable is unset or empty, and null is then passed
    // to start.
    if(tenant == null) {
    	// Incoming HTTP and SOAP requests may not specify tenant ID
        // Set tenant ID from environment variable
    	String env = System.getenv(ENV_TENANT_ID);
    	if((env != null) && (env.length() > 0)) {
    		tenant = env;  
    	}
    }
    
    JournalLogger.logDebugPlus(9999, 14, "Transaction started for service: " + svcName);
    // active guards publishMetering, so each started transaction completes once. A second publish
    // call does nothing.
    active = true;
    usage.start(tenant);    
  }
    
  public void publishMetering() {
    if (active) {

      // Instant Data Publish
      usage.complete(tenant);
      active = false;
    }
  }    
}
