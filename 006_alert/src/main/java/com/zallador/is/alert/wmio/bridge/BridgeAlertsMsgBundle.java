package com.zallador.is.alert.wmio.bridge;

import com.wm.util.B2BListResourceBundle;

public class BridgeAlertsMsgBundle extends B2BListResourceBundle
{
	public static final int FAC_ALERT = 174;
	public static final int FAC_NOTIFIFIER = 175;
    public static final int FAC_SERVER_INIT = 25;
	
    public static final int ALERT_DISABLED_STARTUP = 300;
    public static final int ALERT_DISABLED_SHUTDOWN = 301;
    public static final int ALERT_PROCESSING_FAILED = 302;
    public static final int NOTIFIER_REG__FAILED = 303;
    public static final int NOTIFIER_DE_REG__FAILED = 304;
	private static final Object[][] contents = {
						{FAC_SERVER_INIT+"."+ALERT_DISABLED_STARTUP, "Alerts and notifications are disabled, skipping registering the notifier for ERT, none of the ERT alerts will be sent to wmio."},
						{FAC_SERVER_INIT+"."+ALERT_DISABLED_SHUTDOWN, "Alerts and notifications are disabled, skipping deregistering the notifier for ERT."},
						{FAC_ALERT+"."+ALERT_PROCESSING_FAILED,    "Exception occurred while processing the alerts for notifier {0} : {1}."},
						{FAC_SERVER_INIT+"."+NOTIFIER_REG__FAILED, "Exception occurred while registering the notifier {0} : {1}."},
						{FAC_SERVER_INIT+"."+NOTIFIER_DE_REG__FAILED, "Exception occurred while deregistering the notifier {0} : {1}."},
						
	};

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.util.B2BListResourceBundle#getContents()
     */
    @Override
    protected Object[][] getContents()
    {
        return contents;
    }
}
