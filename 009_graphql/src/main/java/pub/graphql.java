package pub;

import com.zallador.is.graphql.core.WmBatchDataLoader;
import com.zallador.is.graphql.loader.WmDataLoaderRegistry;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import org.dataloader.BatchLoader;
import org.dataloader.DataLoader;

/**
 * The server's built-in services of the folder pub.graphql, for resolver services of GraphQL
 * descriptors.
 */
public final class graphql {

	private graphql() {
	}

	/**
	 * Hands the document "key" to the data loader named by "loader" of the request that runs the
	 * calling resolver (found in the resolver's "$internal" input) and leaves the loader's pending
	 * value in "$internal" as "computableFuture"; the keys of one request level go to the loader
	 * service in one batch, which then runs as the current user.
	 */
	public static void load(IData pipeline) throws ServiceException {
		IDataMap p = new IDataMap(pipeline);
		IDataMap internal = p.getAsIDataMap("$internal");
		Object registry = internal == null ? null : internal.get("registry");
		String loader = p.getAsNonEmptyString("loader");
		if (!(registry instanceof WmDataLoaderRegistry) || loader == null) {
			throw new ServiceException("pub.graphql:load needs the resolver's $internal input and a loader name");
		}
		WmDataLoaderRegistry loaders = (WmDataLoaderRegistry) registry;
		DataLoader<IData, Object> dataLoader = loaders.getDataLoader(loader);
		if (dataLoader == null) {
			throw new ServiceException("No data loader " + loader);
		}
		BatchLoader<IData, Object> batchLoader = loaders.getBatchLoader(loader);
		if (batchLoader instanceof WmBatchDataLoader) {
			((WmBatchDataLoader) batchLoader).setInvokeState((InvokeState) InvokeState.getCurrentState().clone());
		}
		internal.put("computableFuture", dataLoader.load(p.getAsIData("key")));
	}
}
