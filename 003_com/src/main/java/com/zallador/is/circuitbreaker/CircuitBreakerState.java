package com.zallador.is.circuitbreaker;

/**
 * The states of a service's circuit breaker: closed (requests run), open (requests are refused)
 * and half-open (one trial request runs).
 */
public enum CircuitBreakerState {
	CLOSED("closed"), OPEN("open"), HALF_OPEN("half-open");

	private final String stateType;

	CircuitBreakerState(String stateType) {
		this.stateType = stateType;
	}

	public String getStateTypeAsString() {
		return stateType;
	}
}
