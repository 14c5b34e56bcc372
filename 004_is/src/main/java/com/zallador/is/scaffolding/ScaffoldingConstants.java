package com.zallador.is.scaffolding;

/**
 * The results of the scaffolding and manifest services, and the states of an edge server's
 * provisioning that are reported to the cloud.
 */
public final class ScaffoldingConstants {

	private ScaffoldingConstants() {
	}

	/** The result of a scaffolding or manifest service. */
	public enum Result {
		SUCCESS, FAILURE
	}

	/** A provisioning state of an edge server. */
	public enum Status {
		RUNNING, PROVISIONING, DONE, UNKNOWN
	}
}
