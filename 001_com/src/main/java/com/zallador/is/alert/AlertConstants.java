package com.zallador.is.alert;

/**
 * The built-in alert channels and severities, and the names used when alerts are listed.
 */
public class AlertConstants {

	/** The built-in channels, each with its id. */
	public enum Channel {
		ServerConfiguration(1), ServerError(2), ServiceError(3), PackageManagement(4),
		CertificateManagement(5), HybridConnections(6), MeteringLog(7);

		private final int id;

		Channel(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/** A lower id is more severe; a notifier takes the alerts whose id is at most its cutoff. */
	public enum Severity {
		Critical(0), Error(1), Warning(2), Information(3);

		private final int id;

		Severity(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	public enum ContentType {
		PLAIN("text/plain"), HTML("text/html");

		private final String type;

		ContentType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	public enum SortOrder {
		ASC, DESC
	}

	public enum SortBy {
		timestamp, severity, channel, subject
	}

	public enum ConsumptionMode {
		earliest, latest
	}
}
