/*
 * Wires GraphQL support into the server on construction: installs the factory on the proxy
 * singleton, registers the request handler under its directive, and registers the descriptor node
 * factory.
 */
package com.zallador.is.graphql;

import com.zallador.is.graphql.core.NSGraphQLDescriptorFactory;
import com.zallador.is.graphql.core.WmGraphQLFactory;
import com.zallador.is.graphql.handler.GraphQLHandler;
import com.wm.app.b2b.server.HTTPDispatch;
import com.wm.app.b2b.server.NodeMaster;

public class Init {
	public Init() {
		WmGraphQLProxy.getInstance().setGraphQLFactory(WmGraphQLFactory.getInstance());
		GraphQLHandler graphQLHandler = new GraphQLHandler();
		HTTPDispatch.addHandler(GraphQLHandler.DIRECTIVE, graphQLHandler);
		NodeMaster.registerFactory(NSGraphQLDescriptor.TYPE.getValue(), new NSGraphQLDescriptorFactory());
	}
}
