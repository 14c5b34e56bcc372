/*
 * Exposes admin operations on JDBC pool aliases (get, list, create, replace, patch, delete and a
 * connection test) by turning each request into a call to a server service in the
 * wm.server.jdbcpool folder. Each operation reads path and body values from an IDataMap, builds a
 * service input keyed by "pool", invokes Service.doInvoke and passes the result to
 * handlePoolAliasServiceError, which turns failure results into 400 errors. Reads go through get,
 * which reshapes keys, drops the handle and masks the password. post, put and patch call get both
 * to load current state and to return the saved alias. Writes are checked by
 * validatePoolAliasInput and have "driver" renamed to "drivers" before they are sent.
 */
package com.zallador.is.admin.res.internal.jdbc;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.util.security.WmSecureString;

import java.util.ArrayList;
import java.util.List;

public class JDBCPoolAliasResource {

	/**
	 * Folder passed to Service.doInvoke in every service call this class makes.
	 */
	protected final static String JDBC_FOLDER = "wm.server.jdbcpool";

	@ResourceOperation (description="Retrieves a JDBC pool alias.", method = "GET", url="/admin/jdbcpool/{poolAliasName}",
		out="com.zallador.is.admin.rec.jdbc.JDBCPoolAlias", expandable = true)
	public IDataMap get (IDataMap in) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "poolAliasName");

		in.getAsBoolean("expand").booleanValue();
		try {
			// The server service names the alias "pool", while the REST path names it
			// "poolAliasName".
			IData inData = IDataFactory.create(new Object[][] { { "pool", alias} });
			IData outData = Service.doInvoke(JDBC_FOLDER, "getPoolAlias", inData);
			// Errors are raised before the result is reshaped. checkDuplicateAlias relies on get
			// throwing whenever the alias cannot be read.
			handlePoolAliasServiceError(outData);

			IDataMap outFuncAlias = new IDataMap(fixGetIDataKeys(outData));
			return outFuncAlias;
		}
		catch(AdminAPIException aae) {
			throw aae;
		}
		catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation (description="Retrieves all JDBC pool aliases.", method = "GET", url="/admin/jdbcpool/", out="com.zallador.is.admin.rec.jdbc.JDBCPoolAliasOut", expandable = true)
	public IDataMap list (IDataMap in) throws AdminAPIException {
		// expand chooses between a full record per pool, which costs one extra getPoolAlias call
		// each, and a link per pool.
		boolean expand = in.getAsBoolean("expand").booleanValue();
		IData result = null;
		try {
			result = Service.doInvoke(JDBC_FOLDER, "getPoolDefinitions", IDataFactory.create());
			handlePoolAliasServiceError(result);
		}
		catch(AdminAPIException aae) {
			throw aae;
		}
		catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}

		IDataMap resultMap = new IDataMap(result);
		IData[] pools = resultMap.getAsIDataArray("pools");
		IDataMap output = new IDataMap();
		// With no "pools" in the service result, the response has no "poolAliases" key at all, not
		// an empty array.
		if (pools != null) {
			IData[] pubArray = createPoolAliasOutputArray(pools, expand);
			output.put("poolAliases", pubArray);
		}
		return output;
	}

	/**
	 * Builds one entry per pool, in input order. With expand set, every entry comes from get, so a
	 * single alias that fails to load aborts the whole listing.
	 */
	private IData[] createPoolAliasOutputArray(IData[] pools, boolean expand) throws AdminAPIException {
		List<IData> poolList = new ArrayList<IData>();
		for (IData f: pools) {
			IDataMap poolMap = new IDataMap(f);
			// Definitions use the "pool."-prefixed keys that fixGetIDataKeys strips for
			// single-alias reads.
			String aliasName = poolMap.getAsNonEmptyString("pool.name");
			
			if(expand){
				IData inData = IDataFactory.create(new Object[][] { { "poolAliasName", aliasName },{"expand", Boolean.valueOf(true)} });
				IDataMap expandedfunc = get(new IDataMap(inData));
				poolList.add(expandedfunc.getIData());
			}else{
				IData funcLink = AdminAPIUtils.makeLink(aliasName, "admin", "jdbcpool", aliasName);
				poolList.add(funcLink);
			}
			
		}
		IData[] poolArray = new IData[poolList.size()];
		return poolList.toArray(poolArray);
	}

	@ResourceOperation( description="Creates a JDBC pool alias.", method="POST", url="/admin/jdbcpool/", in ="com.zallador.is.admin.rec.jdbc.JDBCPoolAlias",
		out="com.zallador.is.admin.rec.jdbc.JDBCPoolAlias")
	public IDataMap post (IDataMap in) throws AdminAPIException {
		String poolAlias = in.getAsString("name");
		// The add service expects the alias under "pool". A missing "name" puts null here, and
		// validatePoolAliasInput then rejects the request.
		in.put("pool",poolAlias);
		try {
			// Both helpers return the map they were given, so data is in itself, mutated.
			// Validation runs before the duplicate check, so malformed input is rejected even for
			// an existing alias.
			IDataMap data = fixPoolDrivers(validatePoolAliasInput(in));
			checkDuplicateAlias(in);
			IData result = Service.doInvoke(JDBC_FOLDER, "addPoolAlias", data.getIData());
			handlePoolAliasServiceError(result);
			// Reading the alias back gives the response the same shape as GET, with the password
			// masked.
			IDataMap getInput = new IDataMap("poolAliasName", poolAlias);
			return get(getInput);
		}
		catch (AdminAPIException aae) {
			throw aae;
		}
		catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation( description="Replaces a JDBC pool alias.", method = "PUT", url="/admin/jdbcpool/{poolAliasName}",
		in ="com.zallador.is.admin.rec.jdbc.JDBCPoolAliasInUpdate", out="com.zallador.is.admin.rec.jdbc.JDBCPoolAlias")
	 public IDataMap put (IDataMap in) throws AdminAPIException {
		// "name" in the body is optional, but when present it must equal the alias in the path, so
		// put cannot rename an alias.
		String poolAlias = in.getAsNonEmptyString("poolAliasName");
		String pool = in.getAsNonEmptyString("name");
		if(pool != null && !pool.equals(poolAlias)){
			throw new AdminAPIException("30.156", new Object[]{poolAlias,pool}, 400);
		}

		try {
			// validatePoolAliasInput requires "pwd", so the request's password always overwrites
			// the mask that get puts into the current record below.
			IDataMap data = fixPoolDrivers(validatePoolAliasInput(in));
			data.put("pool", poolAlias);

			IDataMap getInput = new IDataMap("poolAliasName", poolAlias);
			IDataMap getData = get(getInput);
			// Every request key, including "poolAliasName", is laid over the current record. Keys
			// the request lacks keep their stored values.
			getData = fixPoolAliasUpdate(getData,data);
			IData result = Service.doInvoke(JDBC_FOLDER, "updatePoolAlias", getData.getIData());
			handlePoolAliasServiceError(result);
			return get(getInput);
		}
		catch (AdminAPIException aae)
		{
			throw aae;
		}
		catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation( description="Performs administrative actions on a JDBC pool alias.", method = "POST", url="/admin/jdbcpool/{poolAliasName}")
	@Parameter(description="Action to take on a JDBC pool", name = "action", values = "test")
	public IDataMap action (IDataMap in) throws AdminAPIException {
		String poolAlias = in.getAsNonEmptyString("poolAliasName");
		String action = in.getAsNonEmptyString("action");
		// A request with no action is rejected before any service call.
		if (action == null)
			throw new AdminAPIException("30.228", new Object[]{poolAlias}, 400);
		try {
			IData result = null;
			IDataMap input = new IDataMap();
			input.put("pool", poolAlias);

			if (action.equals("test")) {
				// The test service reports its outcome in "message". A null message fails on
				// contains and comes back as a 400 through the generic catch.
				result = Service.doInvoke(JDBC_FOLDER, "testPoolAlias", input.getIData());
				IDataMap rmap = new IDataMap(result);
				String msg = rmap.getAsString("message");
				// Success is recognised only by the word "successful" in the message. Any other
				// text goes to the error handler, which throws unless the status is "success".
				if (!msg.contains("successful"))
					handlePoolAliasServiceError(result);
				else
					in.put("message", msg);
			}
			 return in;
		}
		catch (AdminAPIException aae) {
			throw aae;
		}
		catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	@ResourceOperation( description="Updates a JDBC pool alias.", method = "PATCH", url="/admin/jdbcpool/{poolAliasName}",
		in = "com.zallador.is.admin.rec.jdbc.JDBCPoolAliasInUpdate", out="com.zallador.is.admin.rec.jdbc.JDBCPoolAlias")
	public IDataMap patch (IDataMap in) throws AdminAPIException {
		String poolAlias = in.getAsNonEmptyString("poolAliasName");
		String pool = in.getAsNonEmptyString("name");
		if(pool != null && !pool.equals(poolAlias)){
			throw new AdminAPIException("30.156",new Object[]{poolAlias,pool}, 400);
		}

	    // patch loads the full current record, puts the real password in place of the mask and
	    // merges the request over it. The result goes to put, so patch gets put's name check,
	    // validation and read-back.
	    IData inData = IDataFactory.create(new Object[][] { { "poolAliasName", poolAlias }, {"expand",Boolean.valueOf(true)} });
	    IDataMap expandedfunc = get(new IDataMap(inData));
	    // get() masks the password, so the stored one is merged instead; otherwise a request
	    // without a password would have put() save the mask as the pool's password.
	    expandedfunc.put("pwd", getStoredPassword(poolAlias));

	    // "name" is the one key listed to mergeInputs for special handling.
	    return put(AdminAPIUtils.mergeInputs(in, expandedfunc, new String[] {"name"}));
	}

	@ResourceOperation( description="Deletes a JDBC pool alias.", method = "DELETE", url="/admin/jdbcpool/{poolAliasName}")
	public IDataMap delete (IDataMap in) throws AdminAPIException {
		String poolAlias = in.getAsNonEmptyString("poolAliasName");
		try {
			IData inData = IDataFactory.create(new Object[][] { { "pool", poolAlias } });
			IData result = Service.doInvoke(JDBC_FOLDER, "deletePoolAlias", inData);
			handlePoolAliasServiceError(result);
			// A successful delete answers with an empty map.
			return new IDataMap();
		}
		catch (AdminAPIException ee) {
			throw ee;
		}
		catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * Accepts the driver under either "driver" or "drivers" and always sends it as "drivers".
	 * "driver" wins when both are present. For example, {driver:"d1", drivers:"d2"} becomes
	 * {drivers:"d1"}.
	 */
	private IDataMap fixPoolDrivers(IDataMap in) {
		String dvr = in.getAsNonEmptyString("driver");
		if(dvr==null){
			dvr = in.getAsNonEmptyString("drivers");
		}
		if(dvr != null){
			in.remove("driver");
			in.put("drivers",dvr);
		}
		return in;
	}
	
	/**
	 * Overwrites getData in place with every key of inputData and returns it. Keys found only in
	 * getData are kept.
	 */
	private IDataMap fixPoolAliasUpdate(IDataMap getData, IDataMap inputData) {
		
		IData d = inputData.getIData();
		IDataCursor c = d.getCursor();
		while(c.next()) {

			String key = c.getKey();
			Object value = c.getValue();
			getData.put(key, value);
		}

		return getData;
	}

	/**
	 * Copies the service result in order. It skips the bare "pool" key and cuts the 5-character
	 * "pool." prefix, so "pool.name" becomes "name" and "pool.handle" becomes "handle", which is
	 * then removed.
	 */
	private IData fixGetIDataKeys(IData in) {
		IData out = IDataFactory.create();
		IDataCursor inCursor = in.getCursor();
		IDataCursor outCursor = out.getCursor();
		while (inCursor.next()) {
			String key = inCursor.getKey();
			if(key.equals("pool")){
				continue;
			}
			if (key.startsWith("pool.")) {
				key = key.substring(5);
			}
			outCursor.insertAfter(key, inCursor.getValue());
		}
		inCursor.destroy();
		outCursor.destroy();
		
		IDataMap map = new IDataMap(out);
		map.remove("handle");
		// The mask is set even when the alias has no password, so callers can never read a real
		// password from get.
		map.put("pwd","********");
		
		return map.getIData();
	}

	/**
	 * The stored password of the pool alias, read through its handle, or null when it has none.
	 */
	private String getStoredPassword(String poolAlias) throws AdminAPIException {
		try {
			IData result = Service.doInvoke(JDBC_FOLDER, "getPoolAlias", IDataFactory.create(new Object[][] { { "pool", poolAlias } }));
			// This reads the raw service result, not get, because get removes the handle and masks
			// "pwd".
			String handle = new IDataMap(result).getAsString("pool.handle");
			WmSecureString password = handle == null ? null : OutboundPasswordManager.retrievePassword(handle);
			return password == null ? null : password.toString();
		}
		catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * Checks run in order. A "failed" status throws with the message and status joined, e.g.
	 * "timeout failed". A "success" status returns even if a message is present. Otherwise any
	 * non-null message throws, and a null message is taken as success.
	 */
	private void handlePoolAliasServiceError(IData result) throws AdminAPIException {
		IDataMap resultMap = new IDataMap(result);
		String msg = resultMap.getAsString("message");
		if (resultMap.containsKey("status")) {
			String status = resultMap.getAsNonEmptyString("status");
			if (status.equals("failed"))
				throw new AdminAPIException(msg + " " + status, 400);
			if (status.equals("success"))
				return;
		}
		if (msg == null)
			return;
		throw new AdminAPIException(msg, 400);
	}

	/**
	 * Each required key is checked for presence first; a missing key is a 400. The map is returned
	 * unchanged so calls can be chained.
	 */
	private IDataMap validatePoolAliasInput(IDataMap input) throws AdminAPIException {
		if (!input.containsKey("name")) {
			throw new AdminAPIException("30.162", new Object[0], 400);
		}
		if (!input.containsKey("uid")) {
			throw new AdminAPIException("30.180", new Object[0], 400);
		}
		if (!input.containsKey("pwd")) {
			throw new AdminAPIException("30.186", new Object[0], 400);
		}
		if (!input.containsKey("url")) {
			throw new AdminAPIException("30.163", new Object[0], 400);
		}
		// Only the "driver" key is checked against the driver aliases. A non-empty "message" from
		// the driver lookup is taken to mean the driver alias does not exist.
		if (input.containsKey("driver")) {
			String name = input.getAsString("driver");
			if (name == null || name.length() <= 0)
				throw new AdminAPIException("30.164", new Object[0], 400);
			IData inData = IDataFactory.create(new Object[][] { { "driverAliasName", name },{"expand", Boolean.valueOf(false)} });
			IDataMap dvr = new JDBCDriverAliasResource().get(new IDataMap(inData));
			String msg = dvr.getAsNonEmptyString("message");
			if(msg != null){
				throw new AdminAPIException("30.227", new Object[]{name}, 400);
			}
		}

		if (!input.containsKey("idle")) {
			throw new AdminAPIException("30.157", new Object[0], 400);
		}
		int idle = input.getAsInteger("idle").intValue();
		if (idle < 0) {
			throw new AdminAPIException("30.150", new Object[] { Integer.toString(idle) }, 400);
		}
		int mincon = -1, maxcon = -1;

		if (!input.containsKey("mincon")) {
			throw new AdminAPIException("30.158", new Object[0], 400);
		}
		mincon = input.getAsInteger("mincon").intValue();
		if (mincon < 0) {
			throw new AdminAPIException("30.151", new Object[] { Integer.toString(mincon) }, 400);
		}

		if (!input.containsKey("maxcon")) {
			throw new AdminAPIException("30.159", new Object[0], 400);
		}
		maxcon = input.getAsInteger("maxcon").intValue();
		if (maxcon <= 0) {
			throw new AdminAPIException("30.152", new Object[] { Integer.toString(maxcon) }, 400);
		}
		// Ranges enforced: idle ≥ 0, mincon ≥ 0, maxcon > 0, mincon ≤ maxcon, poolThreshold ≥ 0
		// and waitingThread ≥ 0.
		if (mincon < 0 || mincon > maxcon) {
			throw new AdminAPIException("30.153", new Object[] { Integer.toString(mincon),
					Integer.toString(maxcon) }, 400);
		}

		if (!input.containsKey("poolThreshold")) {
			throw new AdminAPIException("30.160", new Object[0], 400);
		}
		int poolThreshold = input.getAsInteger("poolThreshold").intValue();
		if (mincon < 0 || maxcon <= 0 || poolThreshold < 0) {
			throw new AdminAPIException("30.154", new Object[] { Integer.toString(poolThreshold),
					Integer.toString(mincon), Integer.toString(maxcon) }, 400);
		}
		// A non-zero threshold is a percentage of maxcon, using integer division, and must exceed
		// mincon. With poolThreshold 50 and maxcon 10 this gives 5, so mincon 5 is rejected and
		// mincon 4 passes. With poolThreshold 15, 15*10/100 = 1.
		if (poolThreshold > 0) {
			int threshold = poolThreshold * maxcon / 100;
			if (threshold <= mincon) {
				throw new AdminAPIException("30.154", new Object[] { Integer.toString(poolThreshold),
						Integer.toString(mincon), Integer.toString(maxcon) }, 400);
			}
		}

		if (!input.containsKey("waitingThread")) {
			throw new AdminAPIException("30.161", new Object[0], 400);
		}
		int waitingThread = input.getAsInteger("waitingThread").intValue();
		if (waitingThread < 0) {
			throw new AdminAPIException("30.155", new Object[] { Integer.toString(waitingThread) }, 400);
		}
		return input;
	}
	
	/**
	 * Any exception from get, whatever its cause, counts as the alias being free. A successful
	 * read means the alias exists and is a 400.
	 */
	private void checkDuplicateAlias(IDataMap input) throws AdminAPIException {
		String pool = input.getAsString("name");
		
		IData inData = IDataFactory.create(new Object[][] { { "poolAliasName", pool },{"expand", Boolean.valueOf(false)} });
		try {
			get(new IDataMap(inData));
		}catch(Exception e) {
			return;
		}
		throw new AdminAPIException("30.176", new Object[] { pool }, 400);
	}

	/**
	 * Asks the connection manager for a pool. A null alias gives false without a lookup, and
	 * lookup failures are converted by AdminAPIUtils.
	 */
	private boolean connPoolExists(String alias) throws AdminAPIException {
		IJDBCConnPool pool = null;
		if (alias != null) {
			try {
				pool = JDBCConnectionManager.getConnPoolMgr().getConnPool(alias);
			}
			catch (Exception e) {
				throw AdminAPIUtils.newAdminAPIException(e);
			}
		}
		return (pool != null);
	}

}
