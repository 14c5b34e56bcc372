/*
 * Exposes admin REST operations on JDBC functional aliases and carries each one out by invoking
 * services in the jdbcpool folder through Service.doInvoke. Keys are renamed both ways: flat API
 * names on the way in become "function."-prefixed service keys, and prefixed service output
 * becomes camelCase API names on the way out. Any "message" a service returns is turned into a 400
 * AdminAPIException. get is the shared read: post, put, patch, action, the duplicate check and
 * input validation all call it to confirm an alias exists or to fetch its current fields. patch
 * merges its input into the expanded current record and hands the result to put, which overlays it
 * onto the stored record, updates, then reads back through get.
 */
package com.zallador.is.admin.res.jdbc;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.jdbc.IJDBCFunctionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@Resource(name = "JDBC function")
public class JDBCFunctionAliasResource {

	/**
	 * Service folder passed to every Service.doInvoke call below.
	 */
	protected static final String JDBC_FOLDER = "wm.server.jdbcpool";

	@ResourceOperation(description = "Retrieves a JDBC function.", method = "GET", url = "/admin/jdbc/function/{functionAliasName}",
		out = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAlias" )
	public IDataMap get( IDataMap in ) throws AdminAPIException {
		String alias = AdminAPIUtils.getRequiredStrParam(in, "functionAliasName");
			try {	
					// The read service takes the alias under "function" rather than the path
					// parameter name.
					IData inData = IDataFactory.create((new Object[][]{{"function", alias }}));
					IData outData = Service.doInvoke(JDBC_FOLDER, "getFunctionalAlias", inData);
					// Throws whenever the output holds a "message", so a successful read must
					// return none.
					handleFunctionAliasServiceError(outData);
					// Drops the bare "function" key and strips "function." prefixes, e.g.
					// "function.failfastmode" becomes "failFastMode".
					IDataMap outFuncAlias = new IDataMap(fixGetIDataKeys(outData));
					fixReturnedCacheAndAutocommit(outFuncAlias);
					fixResponseDataType(outFuncAlias);
					//when the func's property exposeFailFast is false, result data should not include failFastMode and inFailFastMode.
					if( !outFuncAlias.getAsBoolean("exposeFailFast")) {
						outFuncAlias.remove("inFailFastMode");
						outFuncAlias.remove("failFastMode");
					}
					// exposeFailFast only decides which fail-fast fields are shown, so it is
					// removed from every response.
					outFuncAlias.remove("exposeFailFast");	
					return outFuncAlias;
					} catch (AdminAPIException aae) {
					  throw aae;
					} catch (Exception e) {
				    throw AdminAPIUtils.newAdminAPIException( e , 400, false);
					}
	}
	
	@ResourceOperation(description = "Retrieves all JDBC functions.", method = "GET", url = "/admin/jdbc/function/",
		out = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAliasOut", expandable= true)
	public IDataMap list( IDataMap in ) throws AdminAPIException {
		boolean expand = in.getAsBoolean("expand");
		IData result = null;
		try {
			// The list service takes an empty input and returns every definition under
			// "functions".
			result = Service.doInvoke(JDBC_FOLDER, "getFunctionalDefinitions", IDataFactory.create()  );
			handleFunctionAliasServiceError(result);
		} catch (AdminAPIException aae) {
		  throw aae;
		} catch (Exception e) {
	    throw AdminAPIUtils.newAdminAPIException( e , 400, false);
		}
		
		IDataMap resultMap = new IDataMap(result);
		IData[] funcs = resultMap.getAsIDataArray( "functions");
		IDataMap output = new IDataMap();
		// With no "functions" array the response is an empty map with no "functionAliases" key.
		if( funcs != null ) {
			IData[] pubArray = createFunctionAliasOutputArray(funcs, expand);
			output.put("functionAliases", pubArray);
		}		
		return output;
	}
	
	@ResourceOperation(description = "Creates a JDBC function.", method = "POST", url = "/admin/jdbc/function/",
		in = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAliasPostIn",
		out = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAliasPostOut", internal = true )
	public IDataMap post( IDataMap in ) throws AdminAPIException {	
		// Order matters: the empty-payload check, then pool and name checks, then the duplicate
		// check, then field validation, all before anything is written.
		checkEmptyPayload(in);
		try{
			validatePoolAlias(in,"post");    
	    checkDuplicateAlias(in);     
		  validateAllInputParas(in,"post");  
		  String funcAlias = in.getAsString("name").trim();
		  // Prefixes every key except isolationlevel, e.g. "description" becomes
		  // "function.description".
		  IData inData = fixAddIDataKeys(in.getIData() );
			IData result = Service.doInvoke(JDBC_FOLDER, "addFunctionalAlias",validateFunctionAliasInput(inData));
			handleFunctionAliasServiceError(result);
			IDataMap getInput = new IDataMap( "functionAliasName", funcAlias);
			// Returns the record as stored, read back through get with the trimmed name.
			return get( getInput );
	} catch (AdminAPIException aae) {
	  throw aae;
	} catch (Exception e) {
    throw AdminAPIUtils.newAdminAPIException( e , 400, false);
	}
}
		  
	@ResourceOperation(description = "Replaces a JDBC function.", method = "PUT", url = "/admin/jdbc/function/{functionAliasName}",
		in = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAliasPutIn",
		out = "com.zallador.is.admin.rec.jdbc.JDBCFunctionAliasPutOut", internal = true )
	public IDataMap put( IDataMap in ) throws AdminAPIException {
			String funcAlias = in.getAsNonEmptyString("functionAliasName");
			IDataMap getInput = new IDataMap( "functionAliasName", funcAlias);
			// Throws if the alias does not exist; the fetched record is also the base that the
			// input overlays.
			IDataMap getData = get( getInput );
			checkEmptyPayload(in);
			validatePoolAlias(in,"put");
			validateAllInputParas(in,"put");
			// The path alias is always written as the target, and "name" is dropped so the body
			// cannot rename the alias.
			in.put("function", funcAlias);
			in.remove("name");
			try {
				// Fields left out of the input keep their stored values because they are overlaid
				// onto getData.
				IData inData = fixUpdateIDataKeys( getData, in.getIData() );
	  		IData result = Service.doInvoke(JDBC_FOLDER, "updateFunctionalAlias",validateFunctionAliasInput(inData));
	  		handleFunctionAliasServiceError(result);
	  		//getData doesn't have messages
	  		IDataMap resultMap = get( getInput );
	  		//add a success message in front of the result
	  		String msg = AdminAPIUtils.formatMessage("30.277", funcAlias );	
	  		// The cursor is moved to the first entry so insertBefore places "message" ahead of
	  		// every other field.
	  		IDataCursor icur = resultMap.getIData().getCursor();
	  		icur.first();
	  		icur.insertBefore("message",msg);
				return resultMap;
				} catch (AdminAPIException aae) {
	  		  throw aae;
	  		} catch (Exception e) {
		      throw AdminAPIUtils.newAdminAPIException( e , 400, false);
	  		}
	}
	
	@ResourceOperation(description = "Performs administrative actions on a JDBC function.", method = "POST", url = "/admin/jdbc/function/{functionAliasName}"
		)
	@Parameter(description = "Action to take on a JDBC function" ,name = "action",values={"test","restart"})
	public IDataMap action( IDataMap in ) throws AdminAPIException {
		String funcAlias = in.getAsNonEmptyString("functionAliasName");
		String action = in.getAsNonEmptyString("action");
		// An absent action is reported with 30.228; any value other than test or restart, in any
		// letter case, gets 30.273.
		if( action == null)
			throw new AdminAPIException("30.228", new Object[] { "functional alias", funcAlias }, 400);
		else {
			if( ! (  "restart".equalsIgnoreCase(action) ||  "test".equalsIgnoreCase(action) )  )
				throw new AdminAPIException("30.273", new Object[] {  }, 400);
		}
		IDataMap getInput = new IDataMap();
		// Called only so an unknown alias throws before any action runs; the result is discarded.
		getInput.put( "functionAliasName", funcAlias);
		get( getInput );
		IDataMap output = new IDataMap();
		try {
		IData result = null;
		IDataMap input = new IDataMap();
		input.put( "function", funcAlias);
		if( action.equalsIgnoreCase("test")) {
			// testPool returns a message in both outcomes, so success is recognised by the word
			// "successful"; any other message is rethrown as an error.
			result= Service.doInvoke(JDBC_FOLDER, "testPool", input.getIData() );
			IDataMap rmap = new IDataMap(result);
			String msg = rmap.getAsString("message");
			if( !msg.contains("successful") ) //look for keywords successful
				handleFunctionAliasServiceError(result);
			else
				output.put("message",msg);
		}else if( action.equalsIgnoreCase("restart")) {
			result = Service.doInvoke(JDBC_FOLDER, "restart", input.getIData() );
			IDataMap rmap = new IDataMap(result);
			String msg = rmap.getAsString("message");
			// A message containing "found null" means restart failed; the three-argument handler
			// throws 30.258 when status is "failed" and the raw message otherwise, so this branch
			// always throws.
			if( msg.contains("found null") )
				handleFunctionAliasServiceError(result,"30.258",  new Object[] { funcAlias } );
			else
				output.put("message",msg.replaceAll("\n", ""));
		}
		return output;
		 } catch (AdminAPIException aae) {
				  throw aae;
				} catch (Exception e) {
				    throw AdminAPIUtils.newAdminAPIException( e , 400, false);
				}
	}
			
	@ResourceOperation(description="Updates a JDBC function.", method="PATCH", url= "/admin/jdbc/function/{functionAliasName}",
			in= "com.zallador.is.admin.rec.jdbc.JDBCFunctionAliasPatchIn", 
			out= "com.zallador.is.admin.rec.jdbc.JDBCFunctionAliasPatchOut")
	public IDataMap patch( IDataMap in ) throws AdminAPIException {
   String funcAlias = in.getAsNonEmptyString("functionAliasName");
   //check if func exists, if not there will be an exception
   get(new IDataMap( "functionAliasName", funcAlias));
   checkEmptyPayload(in);
   // Patch mode skips the missing-field check, since a patch may carry any subset of fields.
   validateAllInputParas(in,"patch");
   // Only failFastMode and pool may be patched, besides the path's functionAliasName.
   checkUpdatableField( in );
   IData inData = IDataFactory.create((new Object[][] { { "functionAliasName", funcAlias}, {"expand",true} }));
   IDataMap expandedfunc = get(new IDataMap(inData));    
   // Routing through put gives a patch the same checks, overlay and success message; the expanded
   // current record supplies the fields put requires.
   return put(AdminAPIUtils.mergeInputs( in, expandedfunc, new String[]{ "name" } ) );
	}
	
	@ResourceOperation(description = "Deletes a JDBC function.", method = "DELETE", url = "/admin/jdbc/function/{functionAliasName}", internal = true)
	public IDataMap delete( IDataMap in ) throws AdminAPIException {
			String funcAlias = in.getAsNonEmptyString("functionAliasName");
			try {
			// The delete service expects the alias under "function.name"; no existence check is
			// made first, so a missing alias is reported only through the service message.
			IData inData = IDataFactory.create((new Object[][]{{"function.name", funcAlias }}));
			IData result = Service.doInvoke(JDBC_FOLDER, "deleteFunctionalAlias", inData);
			handleFunctionAliasServiceError(result);
			// An empty map signals a successful delete.
			return new IDataMap();
			} catch (AdminAPIException aae) {
			  throw aae;
						} catch (Exception e) {
			    throw AdminAPIUtils.newAdminAPIException( e , 400, false);
						}
	}


 /**
  * functionAliasName is ignored because it comes from the path, so {functionAliasName:"f1"} alone
  * fails with 30.183.
  */
 private void checkEmptyPayload(IDataMap in) throws AdminAPIException {
		IData payload = in.getIData( );
		IDataCursor cursor = payload.getCursor( );
		boolean payloadEmpty = true;
		while ( cursor .next() ) {
			String key = cursor.getKey();	
			if( key.equals("functionAliasName") )
				continue;
			payloadEmpty = false;
		}	
		if( payloadEmpty)
			throw new AdminAPIException( "30.183", new Object[] { }, 400 );
	}

	/**
	 * Maps each input key onto the service's update names, then writes the results into the
	 * fetched record, changing that record in place.
	 */
	private IData fixUpdateIDataKeys( IDataMap get, IData in ) {
	  IDataMap out = new IDataMap();
	  IDataCursor inCursor = in.getCursor();
	  while( inCursor.next() ) {
	   String key = inCursor.getKey();	
	   // Every name-like key maps to "function"; only the first one the cursor reaches is kept.
	   if( key.equals("function.name") || key.equals("functionAliasName") || key.equals( "function") || key.equals("name") ) {
	   	if( !out.containsKey("function"))
	     	out.put("function", inCursor.getValue() );
	   } else if(key.equals("isFailFastMode") || key.equals("failFastMode") || key.equals("function.failFastMode") ||  key.equals("function.isFailFastMode") ) {
	      out.put( "isFailFastMode", inCursor.getValue() );
	   } else if(key.equals("inFailFastMode") || key.equals("isInFailFastMode") || key.equals("function.inFailFastMode") ||  key.equals("function.isInFailFastMode") ) {
	      out.put( "isInFailFastMode", inCursor.getValue() );	   	
	   } else if(key.equals("isolationlevel") || key.equals("function.isolationlevel") || key.equals("isolationLevel") || key.equals("function.isolationLevel") ) {
	      out.put( "isolationlevel", inCursor.getValue() );	   
	   }else if(key.equals("autocommit") || key.equals("function.autocommit")  ) {
	      out.put( "function.autocommit", inCursor.getValue() );	   	
	   } else {
	      // Other keys are prefixed, e.g. "pool" becomes "function.pool", so they may sit beside
	      // the unprefixed "pool" that came from get.
	      if( !key.startsWith("function."))
	        key = "function." + key;
	   		out.put(key, inCursor.getValue());
	   }
	  }
	  inCursor.destroy(); 
				
	  IData o = out.getIData();
	  IDataCursor oCursor = o.getCursor();
	  while( oCursor.next()) {
	   String key = oCursor.getKey();	 
	   Object value = oCursor.getValue();
	   // Input values replace fetched values under the same key; keys found only in the fetched
	   // record keep their values.
	   get.put(key, value);
	  }
	  oCursor.destroy();		
	  return get.getIData();
	 } 
	
	private IData fixGetIDataKeys( IData in ) {
		IData out = IDataFactory.create();
	  IDataCursor inCursor = in.getCursor();
	  IDataCursor outCursor = out.getCursor();
	  while( inCursor.next() ) {
	   String key = inCursor.getKey();
	   // The bare "function" key is dropped and not renamed.
	   if(key.equals("function") )
	   	 continue;	
	   if(key.startsWith("function."))
	   	 key = key.substring("function.".length());
	   if( key.equals("autocommit" ) ) 
	     key = "autocommit";
	   // Renames the lowercase service spellings to the camelCase names the API returns.
	   if( key.equals("failfastmode" ) ) 
	     key = "failFastMode";
	   if(  key.equals("infailfastmode") )
	   	 key = "inFailFastMode";
	   if(  key.equals("isolationlevel") )
	   	 key = "isolationLevel";
	   // insertAfter on the advancing cursor keeps the service's field order.
	   outCursor.insertAfter(key, inCursor.getValue() );
	  }
	  inCursor.destroy(); 
	  outCursor.destroy();			 
	  return out;
	 } 
	
	private IData fixAddIDataKeys( IData in ) {
		IData out = IDataFactory.create();
		IDataCursor inCursor = in.getCursor();
		IDataCursor outCursor = out.getCursor();
		while( inCursor.next() ) {
			String key = inCursor.getKey();	
			// isolationlevel is passed without a prefix and the bare "function" key is kept as is;
			// every other key gains "function.", e.g. "name" becomes "function.name".
			if(key.equals("isolationlevel") || key.equals("function.isolationlevel"))
				outCursor.insertAfter("isolationlevel", inCursor.getValue() );
			else {
				if( !key.startsWith("function.") && !key.equals("function") )
					key = "function."+key ;
				outCursor.insertAfter(key, inCursor.getValue() );
			}
		}
		inCursor.destroy(); 
		outCursor.destroy();	
		return out;
	} 
	
	/**
	 * A null message is the only outcome that returns normally; any other message throws 400.
	 */
	private void handleFunctionAliasServiceError( IData result ) throws AdminAPIException {
	IDataMap resultMap = new IDataMap(result);
	String msg = resultMap.getAsString("message");
	if( msg == null)
	  return;
	// Rewrites the service's "function alias" wording to "functional alias".
	if( msg.contains("function alias") || msg.contains("Function alias") ) {//use the "functional alias" wording in messages
		msg = msg.replace("function alias", "functional alias");
		msg = msg.replace("Function alias", "Functional alias");
	}
	// When status is "failed" it is appended to the message text.
	if( resultMap.containsKey("status") ) {
		String status = resultMap.getAsNonEmptyString( "status" );
		if( status.equals("failed") )
			throw new AdminAPIException( msg + " " + status, 400);
	}
	throw new AdminAPIException( msg, 400);
	}
		
	/**
	 * Checks status before message, so "failed" yields the given bundle code with its
	 * substitutions even when a message is present.
	 */
	private void handleFunctionAliasServiceError( IData result, String bundleMessage , Object[] subs) throws AdminAPIException {
		IDataMap resultMap = new IDataMap(result);
		String msg = resultMap.getAsString("message");
		if( resultMap.containsKey("status") ) {
			String status = resultMap.getAsNonEmptyString( "status" );
			if( status.equals("failed") )
				throw new AdminAPIException( bundleMessage, subs, 400);
		}
		// No failed status and no message counts as success; any other message is thrown as it
		// stands.
		if( msg == null)
			return;
		throw new AdminAPIException( msg, 400);
	}

	private void validatePoolAlias(IDataMap in, String operation) throws AdminAPIException {
		String pool = in.getAsNonEmptyString("pool");
		String func = null;
		// On post a non-empty name is required (30.157); the pool itself is optional at this
		// stage.
		if( "post".equalsIgnoreCase(operation) ) {
			func = in.getAsNonEmptyString("name");
			if( func == null )
				throw new AdminAPIException("30.157",new Object[] {"name"}, 400 );
		}
		if( "put".equalsIgnoreCase(operation) ) {
			func = in.getAsNonEmptyString("functionAliasName");
		}
		if( pool != null ) {
			//check if pool exists
			IData inData = IDataFactory.create((new Object[][]{{"poolAliasName",pool},{"expand",false}}));
			// The pool resource's get is used as an existence probe: a "message" key in its result
			// is taken to mean the pool is unknown, giving 30.168.
			IDataMap expandedfunc = new JDBCPoolAliasResource().get(new IDataMap(inData));
			if( expandedfunc.containsKey("message")) {
				throw new AdminAPIException("30.168", new Object[] { pool }, 400 );
			}
		}
	}

	/**
	 * Inverts get: any exception means the name is free and returns normally, while a successful
	 * read means it is taken (30.176).
	 */
	private void checkDuplicateAlias( IDataMap input ) throws AdminAPIException {
		
		// Trimmed so that " f1 " collides with an existing "f1".
		String function = input.getAsString("name").trim();
		IData inData = IDataFactory.create((new Object[][]{{ "functionAliasName", function}, {"expand",false} }));
		try {
			get( new IDataMap(inData) );
		} catch ( Exception e ) {
			return;
		} 
		throw new AdminAPIException("30.176",new Object[] { function }, 400 );
	}
	
	private IData validateFunctionAliasInput ( IData input ) throws AdminAPIException {
		IDataMap data = new IDataMap(input);
		// Puts the string "-1" under "isolationLevel" on every add and update input, whatever the
		// caller sent.
		data.put( "isolationLevel", "-1");
		return data.getIData();
	}
	
	/**
	 * Takes the first function configured on file as a template of required fields, removes each
	 * one the input supplies with a valid type, and reports what is left.
	 */
	private void validateAllInputParas( IDataMap in, String operation ) throws AdminAPIException {
		IDataMap function = null;
		try {	
		// If no function is configured, functions[0] throws and the catch below turns that into a
		// 400.
		IJDBCFunctionConfig[] functions = JDBCConnectionManager.getAllJDBCFunctionConfigFromFile();
		function = get( new IDataMap("functionAliasName",functions[0].getName()) );
		} catch ( Exception e) {
		throw AdminAPIUtils.newAdminAPIException( e , 400, false);
		}
		// pool, exposeFailFast and inFailFastMode are never required; post also leaves
		// failFastMode and isolationLevel optional but requires a String name (30.293).
		function.remove("pool");
		function.remove("exposeFailFast");
		function.remove("inFailFastMode");
		if( "put".equalsIgnoreCase(operation)) {
			function.remove("name");
		}
		if( "post".equalsIgnoreCase(operation) ) {
		if( ! ( in.get("name") instanceof String) ) {
			throw new AdminAPIException("30.293",new Object[] {"name"}, 400 );
		}
		function.remove("failFastMode");  
		function.remove("isolationLevel");
		}
		IData inIData = in.getIData();
	  IDataCursor inCursor = inIData.getCursor();
	  while( inCursor.next() ) {
	   String para = inCursor.getKey();
	   Object value = inCursor.getValue();
	   // A required field sent with a null value fails with 30.157.
	   if( function.get(para) != null && value == null )
	   	 throw new AdminAPIException("30.157",new Object[]{ para}, 400 );
	   if( "description".equals( para ) && !(value instanceof String) ) {
	     throw new AdminAPIException( "30.293", new Object[] {para}, 400);
	   } else if( "failFastMode".equals(para)) {
	   	   // failFastMode must be a Boolean, otherwise 30.291.
	   	   if ( value instanceof Boolean )
	   	   	function.remove( para );
	   	   else
	   	   	throw new AdminAPIException( "30.291", new Object[] {para}, 400);
		 } else if ( "autocommit".equals(para) || "cache".equals(para) ) {
    	 // cache and autocommit must be exactly "active" or "inactive"; any other string or type
    	 // fails with 30.262.
    	 if( value instanceof String ){
    	   if( !"active".equals( value ) && !"inactive".equals( value ) ) {
    	   	 throw new AdminAPIException("30.262",new Object[] { para , "active", "inactive" }, 400 );
    	   }
    	   function.remove( para );
    	 }
    	 else
    	   throw new AdminAPIException("30.262",new Object[] { para , "active", "inactive" }, 400 );
		} else if ( "name".equals(para) || "isolationLevel".equals(para) || "description".equals(para)) {
	    if( "isolationLevel".equals(para)) {
	    	// isolationLevel must be an Integer or a Long that fits in an int; Math.toIntExact
	    	// throws for e.g. 3000000000L, which becomes 30.169.
	    	if( !( value instanceof Long) && !( value instanceof Integer) ) 
          throw new AdminAPIException( "30.169", new Object[] {para}, 400);
          if( value instanceof Long) {
          	try {
          		Math.toIntExact((Long) value);
              } catch (Exception e) {
          	   throw new AdminAPIException( "30.169", new Object[] {para}, 400);
              }
          }
          function.remove( para );
    	} else
    		function.remove( para );
		} 
	  }
		// Leftover template keys are listed in one message, e.g. cache and autocommit give "cache,
		// autocommit" once the trailing ", " is cut.
		if( !"patch".equalsIgnoreCase(operation) && function.size() > 0 ) {
			List<String> missingList = new ArrayList<String> ( function.keySet() );
			StringBuilder missingParams = new StringBuilder();
			for( String p : missingList ) 
				missingParams.append( p + ", " );
			throw new AdminAPIException( "30.157" , new Object[] { missingParams.toString().substring(0, missingParams.length() -2 ) } , 400 );
		}
	}

	/**
	 * Replaces string values with Boolean or Integer so the response carries typed fail-fast flags
	 * and isolation level; only keys already present are touched.
	 */
	private void fixResponseDataType(IDataMap outFuncAlias) {
		Set<String> keys = outFuncAlias.keySet();
		for( String k : keys) {
			if ("failFastMode".equals( k ) )
				outFuncAlias.put(  "failFastMode", outFuncAlias.getAsBoolean( "failFastMode" ) );
			if ("exposeFailFast".equals( k ) )
				outFuncAlias.put( "exposeFailFast", outFuncAlias.getAsBoolean( "exposeFailFast" ) );
			if ("inFailFastMode".equals( k ) )
				outFuncAlias.put(  "inFailFastMode", outFuncAlias.getAsBoolean( "inFailFastMode" ) );
			if ( "isolationLevel".equals(k)) 
				outFuncAlias.put(  "isolationLevel", outFuncAlias.getAsInteger("isolationLevel"));
		}
	}
	
	/**
	 * Keeps the service's order; with expand each alias costs one extra get call, otherwise it
	 * becomes a link built from its name.
	 */
	private IData[] createFunctionAliasOutputArray(IData[] funcs, boolean expand) throws AdminAPIException {
		List<IData> funcList = new ArrayList<IData>();
		for ( IData f : funcs ) {
			IDataMap funcMap = new IDataMap(f);
			IData link;
			String aliasName = funcMap.getAsNonEmptyString( "function.name" );
			if( expand) {
				IData inData = IDataFactory.create((new Object[][]{{ "functionAliasName", aliasName}, {"expand",true} }));
				IDataMap expandedfunc = get( new IDataMap(inData) );
				funcList.add(expandedfunc.getIData());
			} else {
				link = AdminAPIUtils.makeLink(aliasName, "admin", "jdbc", "function" , aliasName );
				funcList.add(link);
			}
		}
		IData[] funcArray = new IData[funcList.size()];
		return funcList.toArray(funcArray);
	}

	/**
	 * Missing or empty cache and autocommit are reported as "inactive", so responses always carry
	 * both.
	 */
	private void fixReturnedCacheAndAutocommit(IDataMap outFuncAlias) {
		if( outFuncAlias.getAsNonEmptyString( "cache" ) == null )
			outFuncAlias.put("cache", "inactive");
		if( outFuncAlias.getAsNonEmptyString( "autocommit" ) == null )
			outFuncAlias.put("autocommit", "inactive");
	}
	
	/**
	 * Rejects the first key outside the allowed set, e.g. "description" in a patch gives 30.256
	 * naming that key.
	 */
	private void checkUpdatableField( IDataMap inputMap ) throws AdminAPIException {
	 IDataCursor inc = inputMap.getIData().getCursor();
	 while( inc.next()) {
			String key = inc.getKey();
			if( !("failFastMode".equals(key)) && !("pool".equals(key))  && !("functionAliasName".equals(key))  ) 
				throw new AdminAPIException("30.256", new Object[] { key }, 400 );
		}
	}
}
