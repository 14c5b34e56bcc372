/*
 * Exposes JDBC driver aliases as an admin REST resource by turning each request into calls to the
 * wm.server.jdbcpool services and reshaping what they return. Each service result passes through
 * handleDriverAliasServiceError, which turns a failed status or a stray message into a 400
 * AdminAPIException; other exceptions are wrapped the same way. get is the shared read path: list
 * expands entries through it, post and put read the alias back through it after writing, and
 * checkDuplicateAlias takes its failure to mean a name is free. The service uses 'driver' and
 * 'driver.'-prefixed keys, while callers get the flattened names built by fixGetIDataKeys.
 */
package com.zallador.is.admin.res.internal.jdbc;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

/** JDBC Driver Alias administration implementation
 * Provides access to the JDBCDriverAlias backing services
 */

public class JDBCDriverAliasResource {
	
	/**
	 * Service folder used by every doInvoke call in this class.
	 */
	protected static final String JDBC_FOLDER = "wm.server.jdbcpool";
	

	/**
	 * Looks the alias up by the required driverAliasName parameter, sending it to getDriverAlias
	 * as 'driver'. Any error reported in the service output is raised, and the result is returned
	 * with its keys renamed.
	 */
	@ResourceOperation(description = "Retrieves a JDBC driver alias.",
		   method = "GET", url = "/admin/jdbcdriver/{driverAliasName}",
		   out = "com.zallador.is.admin.rec.jdbc.JDBCDriverAlias",
		   expandable = true)
	public IDataMap get(IDataMap in) throws AdminAPIException {
		/** Get a JDBC Driver Alias */
		String alias = AdminAPIUtils.getRequiredStrParam(in, "driverAliasName");
	    in.getAsBoolean("expand").booleanValue();
		
		try {
			IData inData = IDataFactory.create(new Object[][]{
				{"driver", alias}
			});
			IData outData = Service.doInvoke(JDBC_FOLDER, "getDriverAlias", inData);
			handleDriverAliasServiceError(outData);
			IDataMap outFuncAlias = new IDataMap(fixGetIDataKeys(outData));
			return outFuncAlias;
		}
	    catch (AdminAPIException aae) {
	      // Errors that already carry their own message are rethrown as they are, so the generic
	      // handler below does not wrap them again.
	      throw aae;
	    }
		catch (Exception e) {
			// Any other failure, such as an invocation error, becomes a 400 that keeps the
			// original exception as its cause.
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	

	/**
	 * Calls getDriverDefinitions and builds 'driverAliases' from its 'drivers' array. When the
	 * service returns no 'drivers' array, the output is an empty map with no 'driverAliases' key.
	 */
	@ResourceOperation(description = "Retrieves all JDBC driver aliases.",
		   method = "GET", url = "/admin/jdbcdriver/",
		   out = "com.zallador.is.admin.rec.jdbc.JDBCDriverAliasOut",
		   expandable = true)
	public IDataMap list(IDataMap in) throws AdminAPIException {
		/** Get available JDBC Driver Aliases */
		boolean expand = in.getAsBoolean("expand");
		IData result = null;
    	try {
			result = Service.doInvoke(JDBC_FOLDER, "getDriverDefinitions", IDataFactory.create());
			handleDriverAliasServiceError(result);
    	} catch (AdminAPIException aae) {
    		throw aae;
    	} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
		
		IDataMap resultMap = new IDataMap(result);
		IData[] drivers = resultMap.getAsIDataArray("drivers");
	
		IDataMap output = new IDataMap();
		if (drivers != null) {
			IData[] pubArray = createPoolAliasOutputArray(drivers, expand);
			output.put("driverAliases", pubArray);
		}
		
		return output;
	}
	
	/**
	 * Reads each entry's 'driver.name' and keeps the service's order. With expand on, each alias
	 * costs one more service call through get, and one failing lookup aborts the whole list.
	 * Without it, each entry becomes a makeLink record built from 'admin', 'jdbcdriver' and the
	 * name.
	 */
	private IData[] createPoolAliasOutputArray(IData[] drivers, boolean expand) throws AdminAPIException {
		List<IData> driverList = new ArrayList<IData>();
		for (IData f: drivers) {
			IDataMap driverMap = new IDataMap(f);
			String aliasName = driverMap.getAsNonEmptyString("driver.name");
			if (expand) {
				IData inData = IDataFactory.create(new Object[][]{
					{"driverAliasName", aliasName},{"expand", true}
				});
				IDataMap expandedfunc = get(new IDataMap(inData));
				driverList.add(expandedfunc.getIData());
			} else {
				IData funcLink = AdminAPIUtils.makeLink(aliasName, "admin", "jdbcdriver", aliasName);
				driverList.add(funcLink);
			}
		}
		IData[] driverArray = new IData[driverList.size()];
		return driverList.toArray(driverArray);	
	}
	
	/**
	 * Copies 'name' into 'driver', the key get and delete send to the service. It then requires
	 * name and classname, rejects a name that get can already read, passes the body to
	 * addDriverAlias, and reads the stored alias back for the response.
	 */
	@ResourceOperation(description = "Creates a JDBC driver alias.",
					   method = "POST", url = "/admin/jdbcdriver/",
					   in = "com.zallador.is.admin.rec.jdbc.JDBCDriverAlias",
					   out = "com.zallador.is.admin.rec.jdbc.JDBCDriverAlias")
	public IDataMap post(IDataMap in) throws AdminAPIException {
		/** Create a JDBCDriverAlias */
		String driverAlias = in.getAsString("name");
		in.put("driver", driverAlias);
		try {
			IDataMap data = validateDriverAliasInput(in);
			// Validation runs first, so a body without a name fails with the missing-name error
			// before any lookup is tried.
			checkDuplicateAlias(in);
			IData result = Service.doInvoke(JDBC_FOLDER, "addDriverAlias", data.getIData());
			handleDriverAliasServiceError(result);
			IDataMap getInput = new IDataMap("driverAliasName", driverAlias);
			return get(getInput);
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}

	/**
	 * Overlays the request on the stored alias and sends the whole record to updateDriverAlias, so
	 * fields the caller leaves out keep their stored values. A non-empty body 'driver' must equal
	 * the path name. The alias is fetched first, so replacing one that does not exist fails inside
	 * get.
	 */
	@ResourceOperation(description = "Replaces a JDBC driver alias.",
					   method = "PUT", url = "/admin/jdbcdriver/{driverAliasName}",
					   in = "com.zallador.is.admin.rec.jdbc.JDBCDriverAlias",
					   out = "com.zallador.is.admin.rec.jdbc.JDBCDriverAlias")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		/** Replace a JDBCDriverAlias */
		String driverAlias = in.getAsNonEmptyString("driverAliasName");
		String driver = in.getAsNonEmptyString("driver");
		if (driver != null && !driver.equals(driverAlias)) {
			throw new AdminAPIException("30.156", new Object[]{driverAlias, driver}, 400); 
		}
		try {
			IDataMap getInput = new IDataMap("driverAliasName", driverAlias);
			IDataMap getData = get(getInput);
			// Caller values overwrite fetched ones key by key; for example, stored {classname:X,
			// url:U} with a body carrying url:V gives classname:X and url:V.
			IDataMap input = fixUpdateKeys(getData, in);
			
			// Set after the merge, so the key sent to the service is always the path name,
			// whatever the body held.
			input.put("driver", driverAlias);	
			IData result = Service.doInvoke(JDBC_FOLDER, "updateDriverAlias", input.getIData());
		    handleDriverAliasServiceError(result);
		    return get(getInput);
		}
		catch (AdminAPIException aae) {
			throw aae;
	    } catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}	
		
	}
	
	/**
	 * Fetches the full alias, merges the request with it through mergeInputs while excluding
	 * 'alias', and hands the result to put, which fetches and merges once more before writing.
	 */
	@ResourceOperation(description = "Updates a JDBC driver alias.",
					   method = "PATCH", url = "/admin/jdbcdriver/{driverAliasName}",
					   in = "com.zallador.is.admin.rec.jdbc.JDBCDriverAlias",
					   out = "com.zallador.is.admin.rec.jdbc.JDBCDriverAlias")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		/** Update a JDBCDriverAlias */
		String driverAlias = in.getAsNonEmptyString("driverAliasName");
		IData inData = IDataFactory.create(new Object[][]{
			{"driverAliasName", driverAlias},{"expand", true}
		});
		IDataMap expandedfunc = get(new IDataMap(inData));
		return put(AdminAPIUtils.mergeInputs(in, expandedfunc, new String[]{"alias"}));
	}

	/**
	 * Sends the path name as 'driver' to deleteDriverAlias and returns an empty map on success.
	 */
	@ResourceOperation(description = "Deletes a JDBC driver alias.",
					   method = "DELETE", url = "/admin/jdbcdriver/{driverAliasName}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		/** Delete a JDBCDriverAlias */
		String driverAlias = in.getAsNonEmptyString("driverAliasName");
		
		try {
			IData inData = IDataFactory.create(new Object[][]{
					{"driver", driverAlias}
			});
			IData result = Service.doInvoke(JDBC_FOLDER, "deleteDriverAlias", inData);
			handleDriverAliasServiceError(result);
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}	
		
		return new IDataMap();
	}
	
	/**
	 * Copies every request key into the fetched map, overwriting matches, and returns that same
	 * map, so the caller's get result is changed in place.
	 */
	private IDataMap fixUpdateKeys(IDataMap get, IDataMap in) {
		IData d = in.getIData();
		IDataCursor c = d.getCursor();
		
		while (c.next()) {
			String key = c.getKey();
			Object value = c.getValue();
			get.put(key, value);
		}
		return get;
	}
	
	/**
	 * Builds a new IData in source order. It drops 'name' and 'driver', strips the seven-character
	 * 'driver.' prefix, then renames 'class' to 'classname'. Example: {driver:A, driver.class:C,
	 * driver.url:U} becomes {classname:C, url:U}.
	 */
	private IData fixGetIDataKeys(IData in) {
		IData out = IDataFactory.create();
		IDataCursor inCursor = in.getCursor();
		IDataCursor outCursor = out.getCursor();
		
		while (inCursor.next()) {
			String key = inCursor.getKey();
			if (!key.equals("name") && !key.contentEquals("driver")) { // skip the alias name keys
				if (key.startsWith("driver.")) {
					key = key.substring(7);
					if (key.equals("class")) {
						key = "classname";
					}
				}
				
				outCursor.insertAfter(key, inCursor.getValue());
			}
		}
		inCursor.destroy();
		outCursor.destroy();
		return out;
	}	
	
	/**
	 * Status 'failed' throws with the message and the status joined, and status 'success' returns
	 * at once even when a message is present.
	 */
	private void handleDriverAliasServiceError(IData result) throws AdminAPIException {
		IDataMap resultMap = new IDataMap(result);
		String msg = resultMap.getAsString("message");
		if (resultMap.containsKey("status")) {
	        String status = resultMap.getAsNonEmptyString("status");
	        if (status.equals("failed")) {
	        	// Example: message 'bad url' with status failed gives the error text 'bad url
	        	// failed'.
	        	throw new AdminAPIException(msg + " " + status, 400);
	        } else if (status.equals("success")) {
	        	return;
	        }
	     }
		// Without a success status, any returned message is treated as an error
		if (msg == null) {
	       	return;
	    }
		
        throw new AdminAPIException(msg, 400);		
	}
	
	/**
	 * Checks only that the name and classname keys exist, not their values, and returns the same
	 * map.
	 */
	private IDataMap validateDriverAliasInput(IDataMap input) throws AdminAPIException {
		
		if (!input.containsKey("name")) {
			throw new AdminAPIException("30.165", new Object[]{}, 400); 
		}
		if (!input.containsKey("classname")) {
			throw new AdminAPIException("30.166", new Object[]{}, 400); 
		}
		return input;
	}
	
	/**
	 * Any exception from get, whether a lookup or a service error, counts as the name being free;
	 * only a successful lookup rejects it.
	 */
	private void checkDuplicateAlias(IDataMap input) throws AdminAPIException {
		String driver = input.getAsString("name");
		IData inData = IDataFactory.create(new Object[][]{
			{"driverAliasName", driver},{"expand", false}
		});
		try {
			get(new IDataMap(inData));
		} catch (Exception e) {
			return;
		}
		throw new AdminAPIException("30.178", new Object[] {driver}, 400);
	}
}
