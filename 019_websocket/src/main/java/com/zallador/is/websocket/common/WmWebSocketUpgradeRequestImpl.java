/*
 * Adapts Jetty's ServletUpgradeRequest to the WmWebSocketUpgradeRequest interface, so handshake
 * code sees only that interface; every method forwards to the wrapped request and returns its
 * result unchanged.
 */
package com.zallador.is.websocket.common;

import com.zallador.is.websocket.api.WmWebSocketUpgradeRequest;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;

public class WmWebSocketUpgradeRequestImpl implements WmWebSocketUpgradeRequest {

	/**
	 * Package-private and set once by the constructor; the getters dereference it without a null
	 * check, so it must not be null.
	 */
	ServletUpgradeRequest upgradeRequest;

	public WmWebSocketUpgradeRequestImpl(ServletUpgradeRequest upgradeRequest) {
		this.upgradeRequest = upgradeRequest;
	}

	@Override
	public String getProtocolVersion() {
		return upgradeRequest.getProtocolVersion();
	}

	@Override
	public List<String> getSubProtocols() {
		return upgradeRequest.getSubProtocols();
	}

	@Override
	public URI getRequestURI() {
		return upgradeRequest.getRequestURI();
	}

	@Override
	public String getOrigin() {
		return upgradeRequest.getOrigin();
	}

	@Override
	public Map<String, List<String>> getParameterMap() {
		return upgradeRequest.getParameterMap();
	}

	@Override
	public Map<String, List<String>> getHeaders() {
		return upgradeRequest.getHeaders();
	}

	@Override
	public String getRemoteAddress() {
		return upgradeRequest.getRemoteAddress();
	}

	@Override
	public String getRemoteHostName() {
		return upgradeRequest.getRemoteHostName();
	}

	@Override
	public int getRemotePort() {
		return upgradeRequest.getRemotePort();
	}

}
