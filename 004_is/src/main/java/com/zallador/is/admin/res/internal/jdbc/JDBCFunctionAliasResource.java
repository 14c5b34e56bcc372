/*
 * Exposes JDBC function aliases as an admin REST resource over the wm.server.jdbcpool services,
 * mapping between the API's flat field names and the service's 'function.'-prefixed keys. Reads go
 * through get, which strips the prefix in fixGetIDataKeys. Writes add it back with fixAddIDataKeys
 * on create or fixUpdateIDataKeys on replace, and validateFunctionAliasInput sets isolationlevel
 * to '-1' on both. post and put check the target pool through JDBCPoolAliasResource, and patch
 * funnels into put. Service output is checked by handleFunctionAliasServiceError, and other
 * exceptions become 400 errors.
 */
package com.zallador.is.admin.res.internal.jdbc;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

/** Admin API implementation of the JDBCFunctionAliasService IS resources*/

public class JDBCFunctionAliasResource {

	protected static final String JDBC_FOLDER = "wm.server.jdbcpool";
	

	/**
	 * Fetches the alias by its required functionAliasName through getFunctionalAlias and raises
	 * any error reported in the output. It returns the fields without the bare 'function' key and
	 * with their 'function.' prefixes removed.
	 */
	@ResourceOperation(description = "Retrieves a JDBC function.",
		   method = "GET", url = "/admin/jdbcfunction/{functionAliasName}",
		   out = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAlias",
		   expandable = true)
	public IDataMap get(IDataMap in) throws AdminAPIException {
		/** Return the JDBCFunctionAlias with the given alias name */
		String alias = AdminAPIUtils.getRequiredStrParam(in, "functionAliasName");
	    in.getAsBoolean("expand").booleanValue();
		
		try {
			IData inData = IDataFactory.create(new Object[][]{
				{"function", alias}
			});
			IData outData = Service.doInvoke(JDBC_FOLDER, "getFunctionalAlias", inData);
			handleFunctionAliasServiceError(outData);
			IDataMap outFuncAlias = new IDataMap(fixGetIDataKeys(outData));
			return outFuncAlias;
		}
	    catch (AdminAPIException aae) {
	      // Already-built API errors pass through as they are; only unexpected exceptions below
	      // become generic 400s.
	      throw aae;
	    }
		catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	/**
	 * Builds 'functionAliases' from the 'functions' array of getFunctionalDefinitions. If the
	 * service returns no such array, the output has no 'functionAliases' key.
	 */
	@ResourceOperation(description = "Replaces all JDBC functions.",
					   method = "GET", url = "/admin/jdbcfunction/",
					   out = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAliasOut",
					   expandable = true)
	public IDataMap list(IDataMap in) throws AdminAPIException {
		/** Gets the list of all available JDBCFunctionAlias aliases */
	   
	    boolean expand = in.getAsBoolean("expand");
	    IData result = null;
    	try {
			result = Service.doInvoke(JDBC_FOLDER, "getFunctionalDefinitions", IDataFactory.create());
			handleFunctionAliasServiceError(result);
    	} catch (AdminAPIException aae) {
    		throw aae;
    	} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
		
		IDataMap resultMap = new IDataMap(result);
		IData[] funcs = resultMap.getAsIDataArray("functions");
	
		IDataMap output = new IDataMap();
		if (funcs != null) {
			IData[] pubArray = createFunctionAliasOutputArray(funcs, expand);
			output.put("functionAliases", pubArray);
		}
	    
		return output;
	    
	}
	
	/**
	 * Entries are keyed by 'function.name'. With expand on, there is one get call per alias, so
	 * one failing lookup aborts the list. Without it, only makeLink records are built.
	 */
	private IData[] createFunctionAliasOutputArray(IData[] funcs, boolean expand) throws AdminAPIException {
		List<IData> funcList = new ArrayList<IData>();
		for (IData f: funcs) {
			IDataMap funcMap = new IDataMap(f);
			String aliasName = funcMap.getAsNonEmptyString("function.name");
			if (expand) {
				IData inData = IDataFactory.create(new Object[][]{
					{"functionAliasName", aliasName},{"expand", true}
				});
				IDataMap expandedfunc = get(new IDataMap(inData));
				funcList.add(expandedfunc.getIData());
			} else {
				IData funcLink = AdminAPIUtils.makeLink(aliasName, "admin", "jdbcfunction", aliasName);
				funcList.add(funcLink);
			}
		}
		
		IData[] funcArray = new IData[funcList.size()];
		return funcList.toArray(funcArray);	
	}
	
	/**
	 * Checks the pool and name and rejects an existing alias of the same name. It then re-keys the
	 * body, sends it to addFunctionalAlias with isolationlevel set to '-1', and reads the created
	 * alias back through get.
	 */
	public IDataMap post(IDataMap in) throws AdminAPIException {
		/** Add a JDBCfunction */
		try {
			validatePoolAlias(in);
			checkDuplicateAlias(in);
			// Read after validatePoolAlias, which has already rejected a missing or empty name.
			String funcAlias = in.getAsString("name");
			// Example: {name:F, pool:P, isolationlevel:2} becomes {function.name:F,
			// function.pool:P, isolationlevel:2}, and isolationlevel is then overwritten with
			// '-1'.
			IData inData = fixAddIDataKeys(in.getIData());
			
			IData result = Service.doInvoke(JDBC_FOLDER, "addFunctionalAlias", validateFunctionAliasInput(inData));
			handleFunctionAliasServiceError(result);
			
			IDataMap getInput = new IDataMap("functionAliasName", funcAlias);
			return get(getInput);
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}
	}
	
	/**
	 * Replaces an alias by overlaying the request on the stored fields and sending the combined
	 * record to updateFunctionalAlias. The pool is checked first and a body 'name' must match the
	 * path name. The alias must already exist, because get runs before the update.
	 */
	@ResourceOperation(description = "Replaces a JDBC function.",
					   method = "PUT", url = "/admin/jdbcfunction/{functionAliasName}",
					   in = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAlias",
					   out = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAlias")
	public IDataMap put(IDataMap in) throws AdminAPIException {
		/** Replace the JDBCFunctionAlias with the given alias name */
		validatePoolAlias(in);
		String funcAlias = in.getAsNonEmptyString("functionAliasName");
		String fname = in.getAsNonEmptyString("name");
		if (fname != null && !fname.equals(funcAlias)) {
			throw new AdminAPIException("30.156", new Object[]{funcAlias, fname}, 400); 
		}
		in.put("function", funcAlias); // make sure the function field is set
		
		IDataMap getInput = new IDataMap("functionAliasName", funcAlias);
		IDataMap getData = get(getInput);
		in.remove("name"); // Remove the name field from the input
		
		try {
			// Fetched fields carry unprefixed names from get while request fields gain the prefix,
			// so a key such as pool can be present in both forms in the record sent.
			IData inData = fixUpdateIDataKeys(getData, in.getIData());
			IData result = Service.doInvoke(JDBC_FOLDER, "updateFunctionalAlias", validateFunctionAliasInput(inData));
		    handleFunctionAliasServiceError(result);
		    return get(getInput);
		}
		catch (AdminAPIException aae) {
			throw aae;
	    } catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}	
		
	}
	
	/**
	 * Runs 'test' through testPool or 'restart' through restart and returns the caller's own map
	 * with the service message added. Success is recognised only when the message contains
	 * 'successful' or 'restarted'; any other reply goes to handleFunctionAliasServiceError. Any
	 * other action value calls no service and returns the request map unchanged.
	 */
	@ResourceOperation(description = "Performs administrative actions on a JDBC function.",
			   method = "POST", url = "/admin/jdbcfunction/{functionAliasName}",
			   in = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAliasIn")
	@Parameter(description = "Action to take on a JDBC function",
			   name = "action",
			   values = {"test", "restart"})
	public IDataMap action(IDataMap in) throws AdminAPIException {
		/** Restart or test a JDBCFunctionAlias alias */
		String funcAlias = in.getAsNonEmptyString("functionAliasName");
		String action = in.getAsNonEmptyString("action");
		
		try {
			IData result = null;
			IDataMap input = new IDataMap();
			input.put("function", funcAlias);
			if (action.equals("test")) {
				result = Service.doInvoke(JDBC_FOLDER, "testPool", input.getIData());
				IDataMap rmap = new IDataMap(result);
				String msg = rmap.getAsString("message");
				if (!msg.contains("successful")) {
					handleFunctionAliasServiceError(result);
				} else {
					// The success text goes into the request map, which is what the method
					// returns.
					in.put("message", msg);
				}
			} else if (action.equals("restart")) {
				result = Service.doInvoke(JDBC_FOLDER, "restart", input.getIData());
				IDataMap rmap = new IDataMap(result);
				String msg = rmap.getAsString("message");
				if (!msg.contains("restarted")) {
					handleFunctionAliasServiceError(result);
				} else {
					in.put("message", msg);
				}
			}
			
			return in;
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}	
	
	}
	
	/**
	 * Requires at least one field besides the alias name and rejects a body name that differs from
	 * the path. It then merges the request with the fetched alias, excluding 'name', and passes
	 * the result to put for validation and the actual update.
	 */
	@ResourceOperation(description = "Updates a JDBC function.",
					   method = "PATCH", url = "/admin/jdbcfunction/{functionAliasName}",
					   in = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAlias",
					   out = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAlias")
	public IDataMap patch(IDataMap in) throws AdminAPIException {
		/** Update JDBCFunctionAlias */
		checkEmptyPayload(in);
		String funcAlias = in.getAsNonEmptyString("functionAliasName");
		String fname = in.getAsNonEmptyString("name");
		if (fname != null && !fname.equals(funcAlias)) {
			throw new AdminAPIException("30.156", new Object[]{funcAlias, fname}, 400); 
		}
		IData inData = IDataFactory.create(new Object[][]{
			{"functionAliasName", funcAlias},{"expand", true}
		});
		IDataMap expandedfunc = get(new IDataMap(inData));
		return put(AdminAPIUtils.mergeInputs(in, expandedfunc, new String[]{"name"}));
	} 
		
	/**
	 * The delete service is sent the prefixed 'function.name' key, unlike the bare 'function' key
	 * used by get. Returns an empty map on success.
	 */
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		/** Delete a JDBCFunctionAlias */
		String funcAlias = in.getAsNonEmptyString("functionAliasName");
		
		try {
			IData inData = IDataFactory.create(new Object[][]{
					{"function.name", funcAlias}
			});
			IData result = Service.doInvoke(JDBC_FOLDER, "deleteFunctionalAlias", inData);
			handleFunctionAliasServiceError(result);
		} catch (AdminAPIException aae) {
			throw aae;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), 400, null, e);
		}		
		return new IDataMap();
	}
	
	/**
	 * The payload counts as empty when its only keys are functionAliasName and name, so a PATCH
	 * that carries just the alias name is rejected.
	 */
	private void checkEmptyPayload(IDataMap in) throws AdminAPIException {
		IData payload = in.getIData();
		IDataCursor cursor = payload.getCursor();
		boolean payloadEmpty = true;
		while (cursor.next()) {
			String key = cursor.getKey();
			if (!key.equals("functionAliasName") && !key.equals("name")) {
				payloadEmpty = false;
			}
		}
		if (payloadEmpty) {
			throw new AdminAPIException("30.183", new Object[]{}, 400); 
		}
	}
	
	/**
	 * Maps request keys to the service form, then copies them over the fetched map, which is
	 * changed and returned. Name keys become 'function', each fail-fast spelling becomes
	 * 'isFailFastMode', and isolationlevel stays unprefixed. All other keys gain 'function.'.
	 * Example: {functionAliasName:F, pool:P, infailfastmode:true} gives {function:F,
	 * function.pool:P, isFailFastMode:true}.
	 */
	private IData fixUpdateIDataKeys(IDataMap get, IData in) {
		IDataMap out = new IDataMap();
		IDataCursor inCursor = in.getCursor();
		

		while (inCursor.next()) {
			String key = inCursor.getKey();
			if (key.equals("function.name") || key.equals("functionAliasName") || key.equals("function") || key.equals("name")) {
				// the first name key found becomes the 'function' field
				if (!out.containsKey("function")) {
					out.put("function", inCursor.getValue());
				}
			} else if (key.equals("isFailFastMode") || key.equals("infailfastmode") || key.equals("function.infailfastmode") ||
					   key.equals("function.isfailfastmode")) {
				out.put("isFailFastMode", inCursor.getValue());			
			} else if (key.equals("isolationlevel") || key.equals("function.isolationlevel") ) {
				out.put("isolationlevel", inCursor.getValue());		
			} else {
				if (!key.startsWith("function.")) {
					key = "function." + key;
				}
				out.put(key, inCursor.getValue());
			}
		}
		inCursor.destroy();
		IData o = out.getIData();
		IDataCursor oCursor = o.getCursor();
		while (oCursor.next()) {
			String key = oCursor.getKey();
			Object value = oCursor.getValue();
			get.put(key, value);
		}
		oCursor.destroy();
		return get.getIData();
	}
	
	/**
	 * Keeps source order and strips the nine-character 'function.' prefix; for example,
	 * {function:F, function.name:F, function.pool:P} becomes {name:F, pool:P}.
	 */
	private IData fixGetIDataKeys(IData in) {
		IData out = IDataFactory.create();
		IDataCursor inCursor = in.getCursor();
		IDataCursor outCursor = out.getCursor();

		while (inCursor.next()) {
			String key = inCursor.getKey();
			if (key.equals("function")) {
				// Don't add a 'function' field to the output
				continue;
			}
			if (key.startsWith("function.")) {
				key = key.substring(9);
			}
			outCursor.insertAfter(key, inCursor.getValue());
		}
		inCursor.destroy();
		outCursor.destroy();
		return out;
	}
	
	/**
	 * Prefixes every key except an exact 'function' or one that already has the prefix. Isolation
	 * level, in either form, is written unprefixed.
	 */
	private IData fixAddIDataKeys(IData in) {
		IData out = IDataFactory.create();
		IDataCursor inCursor = in.getCursor();
		IDataCursor outCursor = out.getCursor();
		while (inCursor.next()) {
			String key = inCursor.getKey();
			if (key.equals("isolationlevel") || key.equals("function.isolationlevel")) {
				// isolationlevel stays at the root
				outCursor.insertAfter("isolationlevel", inCursor.getValue());
			} else {
				if (!key.startsWith("function.") && !key.equals("function")) {
					key = "function." + key;
				}
				outCursor.insertAfter(key, inCursor.getValue());
			}
			
		}
		inCursor.destroy();
		outCursor.destroy();
		return out;
	}
	
	/**
	 * Status 'failed' throws with the message and the status joined. Otherwise a null message
	 * means success and any non-null message is thrown as the error, whatever the status.
	 */
	private void handleFunctionAliasServiceError(IData result) throws AdminAPIException {
		IDataMap resultMap = new IDataMap(result);
		String msg = resultMap.getAsString("message");
		if (resultMap.containsKey("status")) {
	        String status = resultMap.getAsNonEmptyString("status");
	        if (status.equals("failed")) {
	        	throw new AdminAPIException(msg + " " + status, 400);
	        }
	     }
		
		if (msg == null) {
	       	return;
	    }
	
        throw new AdminAPIException(msg, 400);		
	}
	
	/**
	 * Requires a non-empty name, and with no pool checks nothing more. The embedded pool accepts
	 * only the names ISInternal and XRef. Any other pool must be readable through
	 * JDBCPoolAliasResource.get, and a reply carrying 'message' is rejected as a bad pool.
	 */
	private void validatePoolAlias(IDataMap in) throws AdminAPIException {
	
		String pool = in.getAsNonEmptyString("pool");
		String func = in.getAsNonEmptyString("name");
		
		if (func == null) {
			throw new AdminAPIException("30.177", new Object[]{""}, 400); 
		}
		
		if (pool != null) {
			
			if (pool.equals("Embedded Database Pool")) {
				if (func.equals("ISInternal") || func.equals("XRef")) {
					return;
				}
				throw new AdminAPIException("30.167", new Object[]{pool}, 400); 
			}
			
			IData inData = IDataFactory.create(new Object[][] {
				{"poolAliasName", pool},{"expand",false}
			});
			IDataMap expandedfunc = new JDBCPoolAliasResource().get(new IDataMap(inData));
			
			if (expandedfunc.containsKey("message")) {
				throw new AdminAPIException("30.168", new Object[]{pool}, 400); 
			}
		}
	}
	
	/**
	 * Any exception from get means the name is free; only a successful lookup rejects it.
	 */
	private void checkDuplicateAlias(IDataMap input) throws AdminAPIException {
		String function = input.getAsString("name");
		IData inData = IDataFactory.create(new Object[][]{
			{"functionAliasName", function},{"expand", false}
		});
		try {
			get(new IDataMap(inData));
		} catch (Exception e) {
			return;
		}
		throw new AdminAPIException("30.176", new Object[] {function}, 400);
	}
	

	/**
	 * Sets isolationlevel to '-1' on every add and update, replacing any value from the caller or
	 * the stored alias.
	 */
	private IData validateFunctionAliasInput(IData input) throws AdminAPIException {
		IDataMap data = new IDataMap(input);
		data.put("isolationlevel", "-1");
		return data.getIData();
		
	}
	
}
