/*
 * Runs metering agent diagnostics (agent version, configuration, measurement log files and, when a
 * license key file exists, a dry run) and reports the outcome. Each result goes through
 * logToServer, which writes debug entries on success and, on failure, error entries, a server
 * error and an alert. runMTACheck stores a comma-separated list of failed check names in static
 * fields. Both the Runnable entry point and MTACheckForUI read and write those fields, so the UI
 * sees the latest run. getInterval supplies the repeat period in milliseconds.
 */
package com.wm.app.b2b.server.util.metering;

import com.zallador.is.alert.AlertConstants;
import com.zallador.metering.agent.diagnostic.Diagnoser;
import com.zallador.metering.agent.diagnostic.DiagnosticStatus;
import com.wm.app.b2b.server.Server;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.resources.UtilExceptionBundle;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

public class MeteringAgentDiagnosticCheck implements Runnable {
	
	/**
	 * Names of failed checks joined by ", ", or null when the last check found no failures or no
	 * check has run yet.
	 */
	private static String MTA_DRYRUN_RESULT = null;
	/**
	 * Set once the first check completes with metering enabled, and never reset afterwards.
	 */
	private static boolean MTA_DRYRUN_CHECKED = false;	

	@Override
	public void run() {
		runMTACheck();
	}
	
	/**
	 * Runs the three base checks and logs each one, without touching the cached result that
	 * MTACheckForUI returns.
	 */
	static public void logOneTimeData() {

		DiagnosticStatus meteringAgentVersion = Diagnoser.checkAgentVersion();
		DiagnosticStatus meteringAgentConfiguration = Diagnoser.checkAgentConfiguration();
		DiagnosticStatus meteringLogValidator = Diagnoser.checkMeasurementLogFiles();

		logToServer(meteringAgentVersion, "Metering : Agent version");
		logToServer(meteringAgentConfiguration, "Metering : Configuration");
		logToServer(meteringLogValidator, "Metering : Measurement log files");
	}

	/**
	 * On failure, the trace lines are logged one by one and also joined with newlines as the
	 * detail text of the server error. They are then passed on to raise an alert.
	 */
	protected static void logToServer(DiagnosticStatus diag, String description) {
		List<String> trace = diag.getTraceMessages();
		if (diag.getStatus()) {
			JournalLogger.logDebugPlus(4, 9999, 176, description);
			JournalLogger.logDebugPlus(4, 9999, 176,
					"\t\tStatus success: " + diag.getStatus());
			for (int i = 0; i < trace.size(); i++) {
				JournalLogger.logDebugPlus(4, 9999, 176,
						"\t\ttrace(" + i + ") : " + trace.get(i));
			}
		} else {
			StringBuilder traceMessage = new StringBuilder();
			JournalLogger.logError(9998, 176, description);
			JournalLogger.logError(9998, 176, "\t\tStatus success: " + diag.getStatus());
			for (int i = 0; i < trace.size(); i++) {
				JournalLogger.logError(9998, 176, "\t\ttrace(" + i + ") : " + trace.get(i));
				traceMessage.append(trace.get(i));
				traceMessage.append("\n");
			}
			StringBuilder message = new StringBuilder();
			message.append(description);
			message.append("\n");
			message.append("\t\tStatus success: ");
			message.append(diag.getStatus());
			Server.logError(traceMessage.toString(), message.toString());
            notifyMeteringLogError(diag.getDiagnosticType().getName(), trace);
		}
	}

	/**
	 * The default of 60 minutes gives 60 * 60 * 1000 = 3,600,000 ms.
	 */
	public static long getInterval() {
		return getIntervalInMinutes() * 60 * 1000;
	}

	private static long getIntervalInMinutes() {
		// Long.getLong falls back to 60 when the property is unset or is not a valid number.
		Long val = Long.getLong("watt.server.meteringAgent.logInterval", 60L);
		if (val < 1) {
			// A value below 1, such as 0, is replaced by 60 both in the config and in the returned
			// result.
			Config.setProperty("watt.server.meteringAgent.logInterval", 60);

			return 60;
		}
		return val;
	}

	public static void shutdown() {
		JournalLogger.logDebugPlus(4, 9999, 176, "Metering Agent Log shutting down.");
	}
	 
	private static void notifyMeteringLogError(String name, List<String> trace) {
	        // A failure with no trace messages is still logged as an error but raises no alert.
	        if (trace == null || trace.isEmpty()) {
	            return;
	        }
		 ResourceBundle bundle = ResourceBundle.getBundle(UtilExceptionBundle.class.getCanonicalName());
		 String subject = bundle.getString(UtilExceptionBundle.METERING_LOG_STATUS_FAILURE);
		 // The subject pattern from the bundle takes the diagnostic type name as its first
		 // argument.
		 subject = MessageFormat.format(subject, name);
		 String content = trace.stream().collect(Collectors.joining(System.lineSeparator()));
		 
	        Server.emitAlert(AlertConstants.Channel.MeteringLog.getId(), AlertConstants.Severity.Error, subject, content);
	}
	
	public static String MTACheckForUI() {
		
		// Rechecks when the last result held failures or no check has run yet. A null result
		// from an earlier check is returned without a new check.
		if( MTA_DRYRUN_RESULT != null || !MTA_DRYRUN_CHECKED )
		{
			runMTACheck();
		}
		return MTA_DRYRUN_RESULT;
	}

	private static void runMTACheck() {
		
		// Only check when transaction metering is enabled
		if (Server.isTransactionMeteringEnabled()) {
			String licenseKeyPath = getServerPathDir(Server.getResources().getConfigDir())
					.concat(File.separator).concat("licenseKey.xml");

			StringBuilder failureList = new StringBuilder();
			// Only failures are collected here; unlike the dry run, these three checks are not
			// logged by this method.
			failureReason(Diagnoser.checkAgentVersion(), failureList);
			failureReason(Diagnoser.checkAgentConfiguration(), failureList);
			failureReason(Diagnoser.checkMeasurementLogFiles(), failureList);
			
			// If key file exists, run the dry run check
			if ((licenseKeyPath != null) && (new File(licenseKeyPath).exists())) {
				DiagnosticStatus simulatedMeteringAgent = Diagnoser
						.dryRunCheck(licenseKeyPath);
				logToServer(simulatedMeteringAgent, "Metering : Metering dry run check.");
				failureReason(simulatedMeteringAgent, failureList);
			}
			
			// Drop the trailing ", " separator
			if (failureList.length() > 0)
				MTA_DRYRUN_RESULT = failureList.substring(0, failureList.length() - 2);
			else
				MTA_DRYRUN_RESULT = null;
				
			// When metering is disabled nothing runs, so this flag stays false and every
			// MTACheckForUI call tries again.
			if( !MTA_DRYRUN_CHECKED )
				MTA_DRYRUN_CHECKED = true;
		}
	}
	
    /**
     * Returns the canonical path, the absolute path if canonicalization throws, or an empty string
     * for a null file.
     */
    private static String getServerPathDir(File f) {
    	String path = "";
        if (f != null) {
            try {
            	path = f.getCanonicalPath();
            } catch (IOException e) {
            	path = f.getAbsolutePath();
            }
        }
        return path;
	}

	/**
	 * Appends the type name plus ", " for a failed status. For example, two failures give "A, B,
	 * ", which runMTACheck trims to "A, B".
	 */
	private static void failureReason(DiagnosticStatus status, StringBuilder msg) {
		if( !status.getStatus() ) {
			msg.append( status.getDiagnosticType().getName() );
			msg.append(", ");
		}
	}
}
