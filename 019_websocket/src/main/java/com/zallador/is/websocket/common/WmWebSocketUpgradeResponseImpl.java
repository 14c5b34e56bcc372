/*
 * Adapts Jetty's ServletUpgradeResponse to WmWebSocketUpgradeResponse, forwarding each setter to
 * the wrapped response while the handshake reply is being built.
 */
package com.zallador.is.websocket.common;

import com.zallador.is.websocket.api.WmWebSocketUpgradeResponse;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;

public class WmWebSocketUpgradeResponseImpl implements WmWebSocketUpgradeResponse {

	private ServletUpgradeResponse upgradeResponse;

	public WmWebSocketUpgradeResponseImpl(ServletUpgradeResponse upgradeResponse) {
		this.upgradeResponse = upgradeResponse;
	}

	/**
	 * The chosen value is returned to the client as the handshake's selected subprotocol.
	 */
	public void setAcceptedSubProtocol(String protocol) {
		this.upgradeResponse.setAcceptedSubProtocol(protocol);
	}

	@Override
	public void setHeader(String name, String value) {
		this.upgradeResponse.setHeader(name, value);
	}

	@Override
	public void setStatusCode(int statusCode) {
		this.upgradeResponse.setStatusCode(statusCode);
	}

	@Override
	public void setStatusReason(String statusReason) {
		this.upgradeResponse.setStatusReason(statusReason);
	}

}
