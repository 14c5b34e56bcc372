/*
 * Maps the admin REST operations for FTPS ports onto a fresh FtpFtpsHelper or onto PortUtils,
 * passing the port type "ftps" where the helper takes one. Every operation that takes an alias
 * first reads it from the request map and tests it with PortUtils.getListenerKey. It fails with
 * status 400 if the port is absent, or, for create, if it is already present. Create, put and
 * patch reject an empty payload, check the alias, fill defaults with injectDefaultValues and run
 * validateInput on the completed map; only then do they call the helper. The IP access update and
 * delete check the alias, then call get and use the alias and package of the port it returns.
 */
package com.zallador.is.admin.res.port.ftp;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.res.port.PortConstants;
import com.zallador.is.admin.res.port.PortUtils;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;

@Resource (
		name = "FTPS port",
		tags = "ports")
public class FTPSPortResource extends BaseResource {
	
	// Port type given to the shared helper so it handles the port as FTPS; FTPPortResource passes
	// "ftp" to the same helper methods.
	private static final String PORT_TYPE = "ftps";
	
	@ResourceOperation(
			description = "Retrieves all FTPS ports.",
			method = "GET",
			url = "/admin/port/ftps/",
			out = "com.zallador.is.admin.rec.port.ftp.FtpsPortList",
			expandable = true)
	@Parameter(
			description = "Limits the returned set of FTP ports to those in a particular package.",
			name = "package")
	public IDataMap list(IDataMap in) throws AdminAPIException {

		// No alias check applies here; a package parameter, if sent, reaches the helper inside the
		// request map.
		return new FtpFtpsHelper().list(in, PORT_TYPE);
	} 

	@ResourceOperation(
			description = "Retrieves an FTPS port.",
			method = "GET",
			expandable = true,
			url = "/admin/port/ftps/{alias}",
			out = "com.zallador.is.admin.rec.port.ftp.FtpsPort")
	public IDataMap get(IDataMap in) throws AdminAPIException {

		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		// An unknown alias fails with message key 30.802, the alias as argument and status 400.
		// Every alias-addressed method below raises the same error the same way.
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		return new FtpFtpsHelper().get(in, PORT_TYPE);
	}

	@ResourceOperation(
			description = "Creates an FTPS port.",
			method = "POST",
			url = "/admin/port/ftps/",
			in = "com.zallador.is.admin.rec.port.ftp.FtpsPortPostIn",
			out = "com.zallador.is.admin.rec.port.ftp.FtpsPort")
	public IDataMap create(IDataMap in) throws AdminAPIException {

		// common pre-processing
		checkEmptyPayload(in);
		// checkEmptyPayload runs first, so an empty body, or one with only the alias, fails with
		// 30.183 before this lookup. Creation then requires the alias to be new; otherwise the
		// call fails with 30.804.
		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (aliasExists(alias)) {
			throw new AdminAPIException("30.804", new Object[] { alias }, PortConstants.STATUS_400);
		}
		// inject defaults
		injectDefaultValues(in);
		// common validation
		validateInput(in);

		// By the time the map reaches the helper, defaults have been injected and the map has been
		// validated.
		return new FtpFtpsHelper().create(in, PORT_TYPE);
	}

	@ResourceOperation(
			description = "Enables or disables an FTPS port.",
			method = "POST",
			url = "/admin/port/ftps/{alias}",
			out = "com.zallador.is.admin.rec.port.ftp.FtpsPort")
	@Parameter(
			description = "The action to take on an FTPS port.",
			name = "action", 
			values = { "enable", "disable" })
	public IDataMap portAction(IDataMap in) throws AdminAPIException {

		// common pre-processing
		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		// The helper reads the enable or disable action from the same request map.
		return new FtpFtpsHelper().portAction(in, PORT_TYPE);
	}
	
	@ResourceOperation(
			description = "Replaces an FTPS port.",
			method = "PUT",
			url = "/admin/port/ftps/{alias}",
			in = "com.zallador.is.admin.rec.port.ftp.FtpsPortPutIn",
			out = "com.zallador.is.admin.rec.port.ftp.FtpsPort")
	public IDataMap put(IDataMap in) throws AdminAPIException {

		// common pre-processing
		checkEmptyPayload(in);
		// This follows the same sequence as create, except that the alias must already exist.
		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		// inject defaults
		injectDefaultValues(in);
		// common validation
		validateInput(in);

		// Passing false here and true in patch is the only difference between put and patch in
		// this class.
		return new FtpFtpsHelper().update(in, false, PORT_TYPE);
	}
	
	@ResourceOperation(
			description = "Updates an FTPS port.",
			method = "PATCH",
			url = "/admin/port/ftps/{alias}",
			in = "com.zallador.is.admin.rec.port.ftp.FtpsPortPatchIn",
			out = "com.zallador.is.admin.rec.port.ftp.FtpsPort")
	public IDataMap patch(IDataMap in) throws AdminAPIException {

		// common pre-processing
		checkEmptyPayload(in);
		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		// inject defaults
		injectDefaultValues(in);
		// common validation
		validateInput(in);

		return new FtpFtpsHelper().update(in, true, PORT_TYPE);
	}

	@ResourceOperation(
			description = "Deletes an FTPS port.",
			method = "DELETE",
			url = "/admin/port/ftps/{alias}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {

		// common pre-processing
		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		// Delete sends no payload to check, so checkEmptyPayload is not called; only the alias is
		// tested.
		return new FtpFtpsHelper().delete(in, PORT_TYPE);
	}
	
	@ResourceOperation(
			description = "Retrieves the IP access settings for an FTPS port.",
			method = "GET",
			url = "/admin/port/ftps/{alias}/ipaccess",
			out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap getIpAccess(IDataMap in) throws AdminAPIException {

		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		// The alias is tested before the helper is built, so an unknown port fails here with
		// 30.802.
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		return new FtpFtpsHelper().getIpAccess(in, PORT_TYPE);
	}

	@ResourceOperation(
			description = "Replaces the IP access settings for an FTPS port.",
			method = "PUT",
			url = "/admin/port/ftps/{alias}/ipaccess",
			in = "com.zallador.is.admin.rec.port.IPAccessIn",
			out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap updateIpAccess(IDataMap in) throws AdminAPIException {

		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		// After the local check, get looks the alias up again and loads the port. Its stored alias
		// and package select what PortUtils updates, and the request supplies the new settings.
		IDataMap port = get(in);
		return PortUtils.updatePortIpAccess(port.getAsString(PortConstants.ALIAS_FLD), port.getAsString(PortConstants.PKG_FLD), in);
	}

	@ResourceOperation(
			description = "Deletes the IP access settings for an FTPS port. "
					+ "Once deleted, the port will use the global IP access settings",
			method = "DELETE",
			url = "/admin/port/ftps/{alias}/ipaccess")
	public IDataMap deleteIpAccess(IDataMap in) throws AdminAPIException {

		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		// The port's stored alias and package are all PortUtils receives to drop this port's own
		// IP access settings.
		IDataMap port = get(in);
		return PortUtils.deletePortIpAccess(port.getAsString(PortConstants.ALIAS_FLD), port.getAsString(PortConstants.PKG_FLD));
	}
	
	@ResourceOperation(
			description = "Retrieves the resource access settings for an FTPS port.",
			method = "GET",
			url = "/admin/port/ftps/{alias}/resourceaccess",
			out = "com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap getResourceAccess(IDataMap in) throws AdminAPIException {

		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}

		// This helper call takes only the request map, with no port type.
		return new FtpFtpsHelper().getResourceAccess(in);
	}
	
	@ResourceOperation(
			description = "Replaces the resource access settings for an FTPS port.",
			method = "PUT",
			url = "/admin/port/ftps/{alias}/resourceaccess",
			in = "com.zallador.is.admin.rec.port.ResourceAccess",
			out = "com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap updateResourceAccess(IDataMap in) throws AdminAPIException {

		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
	
		// Resource access is keyed by the request alias alone; no port is fetched and no package
		// is passed.
		return PortUtils.updateResourceAccess(alias, in);
	}

	// -------------- Utility -----------------------------------------------  
	private void checkEmptyPayload(IDataMap in) throws AdminAPIException {

		// reject payloads that are empty or contain only the alias
		if ( in.size() == 0 || ( in.size() == 1 && in.containsKey(PortConstants.ALIAS_FLD)) )  {  
			// For example, {alias: p1} has size 1 and contains the alias, so it fails with 30.183.
			// {alias: p1, enabled: true} has size 2 and passes. {number: 990} has size 1 without
			// the alias and also passes this check.
			throw new AdminAPIException("30.183", new Object[] {}, PortConstants.STATUS_400);
		}
		return;
	}

	private boolean aliasExists(String alias) {

		// A non-null listener key means a port with this alias is registered. The result equals
		// getListenerKey(alias) != null.
		return ( PortUtils.getListenerKey(alias) == null) ? false : true;
	}
	
}
