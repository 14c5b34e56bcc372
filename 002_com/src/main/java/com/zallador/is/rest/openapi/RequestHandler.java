package com.zallador.is.rest.openapi;

import com.wm.app.b2b.server.AccessException;
import com.wm.app.b2b.server.HTTPHandler;
import com.wm.app.b2b.server.NotFoundException;
import com.wm.app.b2b.server.ProtocolState;

import java.io.IOException;

/**
 * Serves the requests to the operations of an OpenAPI provider descriptor. This server registers no node factory for such
 * descriptors, so none is ever found and the request is answered as not found.
 */
public class RequestHandler implements HTTPHandler {

	@Override
	public boolean process(ProtocolState state) throws IOException, AccessException {
		throw new NotFoundException("No OpenAPI provider descriptor is loaded: " + state.getReqUrl());
	}
}
