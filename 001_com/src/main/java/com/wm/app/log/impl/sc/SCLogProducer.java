package com.wm.app.log.impl.sc;

import com.zallador.client.ServerInvokeState;
import com.webmethods.sc.logging.log4j2.message.JournalLogMessageFactory;
import com.webmethods.sc.logging.log4j2.message.MessageFactoryContext;
import com.wm.app.log.IFacilityInfo;
import com.wm.app.log.JournalLogProducer;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.logging.log4j.message.Message;

/**
 * Adapter between IS Logger interface and SC Logging Library.
 */
public class SCLogProducer extends JournalLogProducer {

    private static final DecimalFormat MAJOR_FMT = new DecimalFormat("0000");
    private static final String LOG_EVENT_SOURCEID = "localhost:port";
    private static final String LOG_EVENT_SOURCETYPE = "Integration Server";
    private static ArrayList<String> IS_PRODUCT_IDS = null;
    private static ArrayList<String> COMP_PRODUCT_IDS = null;
    private static boolean inILive = false;
    public static ClassLoader CLASS_LOADER = null;
    public static IFacilityInfo facility_info = null;
    public static final String PROP_MSG_PREFIX = "msg_prefix";
    public static final String PROP_MSG_SUFFIX = "msg_suffix";

    // - INSTANCE VARS --------------------------------------------------------
    SCLogManager _logMan;

    // - CONSTRUCTOR ----------------------------------------------------------
    public SCLogProducer(SCLogManager man) {
        _logMan = man;
    } // SCLogProducer

    // - LogProducer METHODS --------------------------------------------------

    @Override
    public void logEntry(String bundle, String prodId, int major, int minor, int level, String dfltTxt, Object[] parms,
            boolean lookupByMajor) {
        // The product ID lists are fetched from facility_info on the first entry logged and cached
        // in static fields, so facility_info must be set before any logging. They are fetched even
        // when the listener check below returns early.
        if (IS_PRODUCT_IDS == null) {
            IS_PRODUCT_IDS = facility_info.getISProductIDs();
        }
        if (COMP_PRODUCT_IDS == null) {
            COMP_PRODUCT_IDS = facility_info.getBasisComponentProductIDs();
        }
        // check to see if there are any listeners
        if (!_logMan.anyListeners(prodId, major, level)) {
            return;
        }

        // the message key to look up in the resource bundle
        String msgKey = null;

        // determine the message key
        if (!"BAS".equals(prodId) && COMP_PRODUCT_IDS.contains(prodId)) {
            // component format for Non-IS
            msgKey = buildCompMessageKey(prodId, major, minor);
        } else if (lookupByMajor) {
            // This branch is taken when prodId is BAS or is not a basis component product. The key
            // is major and minor in plain decimal: major 12, minor 5 gives "12.5".
            msgKey = buildMessageKey(major, minor);
        } else {
            // Only the minor is used here: minor 5 gives "5".
            msgKey = buildMessageKey(minor);
        }

        // The major is zero-padded to at least four digits, so 12 gives "0012". The same string
        // serves as subcomponent id and as the suffix of non-IS logger names.
        String majorStr = formatPadded(major);

        // build the message factory context
        MessageFactoryContext factCtx = MessageFactoryContext.getInstance(LOG_EVENT_SOURCEID, LOG_EVENT_SOURCETYPE,
                "IS");
        factCtx.setTimestampFormat(getTimestampFormat());
        factCtx.setComponentId(prodId);
        factCtx.setSubcomponentId(majorStr);
        factCtx.setResourceBundle(bundle, CLASS_LOADER);
        // A prefix is added only after setInILive(true), and only when formatMsgPrefix finds a
        // tenant.
        if (inILive) {
        	 String prefix = formatMsgPrefix();
        	 if (prefix != null) factCtx.setOptionalProperty(PROP_MSG_PREFIX, prefix);
        }
        JournalLogMessageFactory msgFact = new JournalLogMessageFactory(factCtx);
        Message event = msgFact.newMessage(msgKey, parms);

        // Filter IS
        // create loggername based on message type
        String loggerName = null;
        // For IS products, facility_info maps the major to a logger id. Other products get
        // "prodId.0012" for major 12.
        if (IS_PRODUCT_IDS.contains(prodId)) {
            loggerName = facility_info.getLoggerId(major);
        } else {
            // non-IS products use the raw values separated by a dot
            loggerName = new StringBuilder(prodId).append(".").append(majorStr).toString();
        }

        // notify logger listeners
        _logMan.notifyListeners(event, LevelTranslator.findLog4jLevel(level), loggerName);
    } // logEntry

    /**
     * Return the desired text for audit timestamp
     * 
     * @return Timestamp format for log event.
     */
    public static String getTimestampFormat() {
        // The property is read on every call, so a change applies to the next entry logged.
        String format = System.getProperty("watt.server.dateStampFmt");
        // default format
        if (format == null || format.length() == 0) {
            format = "yyyy-MM-dd HH:mm:ss z";
        }
        return format;
    }

    public static void setInILive(boolean b) {
    	inILive = b;
    }
    
    /**
     * Returns null when there is no current invoke state or no tenant. A missing stage or user
     * leaves its slot empty: tenant "t1", no stage, user "bob" gives "[t1::bob] ".
     */
    private String formatMsgPrefix() {
    	String str = null;
    	ServerInvokeState state = ServerInvokeState.getCurrentState();
    	if (state != null) {
    		String tenant = state.getTenantId();
    		if (tenant != null) {
    			StringBuilder sb = new StringBuilder("[");
    			sb.append(tenant).append(':'); //$NON-NLS-1$
    			String stage = state.getStage();
        		if (stage != null) sb.append(stage);
    			sb.append(':');//$NON-NLS-1$
    			String user = state.getUserName();
        		if (user != null) sb.append(user);
    			sb.append("] ");//$NON-NLS-1$
    			str = sb.toString();
    		}
    	}
		return str;
    }
    /**
     * Returns flag indicating whether there are any listeners for the current
     * event.
     * 
     * @param prodId
     *            The product ID.
     * @param major
     *            The major code.
     * @param level
     *            The current log level
     * @return Flag that tells if there are listeners for the log event.
     */
    @Override
    public boolean anyListeners(String prodId, int major, int level) {
        return _logMan.anyListeners(prodId, major, level);
    }

    // - PRIVATE METHODS ------------------------------------------------------

    private String buildMessageKey(int inMajor, int inMinor) {
        // major and minor are base 10 strings
        return String.valueOf(inMajor) + "." + String.valueOf(inMinor);
    }

    /**
     * prodId "XYZ", major 12, minor 5 gives "XYZ.0012.0005". For BAP the minor gets one extra
     * leading zero: "BAP.0012.00005".
     */
    private String buildCompMessageKey(String prodId, int inMajor, int inMinor) {
        return prodId + "." + formatPadded(inMajor) + "."
                + ("BAP".equals(prodId) ? "0" : "") + formatPadded(inMinor);
    }

    private static String formatPadded(int value) {
        synchronized (MAJOR_FMT) {
            return MAJOR_FMT.format(value);
        }
    }

    private String buildMessageKey(int inMinor) {
        return String.valueOf(inMinor);
    }

    /**
     * This shares the cache that logEntry fills, so whichever runs first does the fetch.
     */
    static ArrayList<String> getISProductIds() {
        if (IS_PRODUCT_IDS == null) {
            IS_PRODUCT_IDS = facility_info.getISProductIDs();
        }
        return IS_PRODUCT_IDS;
    }

    static ArrayList<String> getCompProductIds() {
        if (COMP_PRODUCT_IDS == null) {
            COMP_PRODUCT_IDS = facility_info.getBasisComponentProductIDs();
        }
        return COMP_PRODUCT_IDS;
    }
} // SCLogProducer
