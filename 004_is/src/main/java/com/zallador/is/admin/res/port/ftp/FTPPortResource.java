/*
 * Maps the admin REST operations for FTP ports onto a fresh FtpFtpsHelper or onto PortUtils,
 * passing the port type "ftp" where the helper takes one. Most operations read the alias from the
 * request map and test it with PortUtils.getListenerKey. They fail with status 400 if the port is
 * absent, or, for create, if it is already present. Create, put and patch run a fixed sequence:
 * reject an empty payload, check the alias, fill defaults with injectDefaultValues, run
 * validateInput on the completed map, then hand that map to the helper. The IP access update and
 * delete call get first and use the alias and package of the port it returns.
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
		name = "FTP port",
		tags = "ports")
public class FTPPortResource extends BaseResource {
	
	// Port type handed to the helper's list, get, create, update, portAction, delete and
	// getIpAccess. FTPSPortResource calls the same helper methods with "ftps" instead.
	private static final String FTP_PORT = "ftp";
	
	@ResourceOperation(
			description = "Retrieves all FTP ports.",
			method = "GET",
			url = "/admin/port/ftp/",
			out = "com.zallador.is.admin.rec.port.ftp.FtpPortList",
			expandable = true)
	@Parameter(
			description = "Limits the returned set of FTP ports to those in a particular package.",
			name = "package")
	public IDataMap list(IDataMap in) throws AdminAPIException {

		// No alias is involved here; an optional package parameter reaches the helper inside the
		// request map.
		return new FtpFtpsHelper().list(in, FTP_PORT);
	} 

	@ResourceOperation(
			description = "Retrieves an FTP port.",
			method = "GET",
			expandable = true,
			url = "/admin/port/ftp/{alias}",
			out = "com.zallador.is.admin.rec.port.ftp.FtpPort")
	public IDataMap get(IDataMap in) throws AdminAPIException {

		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		// An unknown alias fails with message key 30.802, the alias as its argument and status
		// 400, before any helper is built.
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		return new FtpFtpsHelper().get(in, FTP_PORT);
	}

	@ResourceOperation(
			description = "Creates an FTP port.",
			method = "POST",
			url = "/admin/port/ftp/",
			in = "com.zallador.is.admin.rec.port.ftp.FtpPortPostIn",
			out = "com.zallador.is.admin.rec.port.ftp.FtpPort")
	public IDataMap create(IDataMap in) throws AdminAPIException {

		// common pre-processing
		checkEmptyPayload(in);
		// checkEmptyPayload has already run, so a body holding only the alias is refused before
		// this lookup. Here the alias must not exist yet; otherwise the call fails with key
		// 30.804.
		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (aliasExists(alias)) {
			throw new AdminAPIException("30.804", new Object[] { alias }, PortConstants.STATUS_400);
		}
		// inject defaults
		injectDefaultValues(in);
		// common validation
		validateInput(in);

		// The helper receives the same map that injectDefaultValues filled and validateInput
		// checked.
		return new FtpFtpsHelper().create(in, FTP_PORT);
	}

	@ResourceOperation(
			description = "Enables or disables an FTP port.",
			method = "POST",
			url = "/admin/port/ftp/{alias}",
			out = "com.zallador.is.admin.rec.port.ftp.FtpPort")
	@Parameter(
			description = "The action to take on an FTP port.",
			name = "action", 
			values = { "enable", "disable" })
	public IDataMap portAction(IDataMap in) throws AdminAPIException {

		// common pre-processing
		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		// The enable or disable choice travels to the helper inside the request map.
		return new FtpFtpsHelper().portAction(in, FTP_PORT);
	}
	
	@ResourceOperation(
			description = "Replaces an FTP port.",
			method = "PUT",
			url = "/admin/port/ftp/{alias}",
			in = "com.zallador.is.admin.rec.port.ftp.FtpPortPutIn",
			out = "com.zallador.is.admin.rec.port.ftp.FtpPort")
	public IDataMap put(IDataMap in) throws AdminAPIException {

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

		// In this class, put and patch differ only in this flag: put passes false and patch passes
		// true.
		return new FtpFtpsHelper().update(in, false, FTP_PORT);
	}
	
	@ResourceOperation(
			description = "Updates an FTP port.",
			method = "PATCH",
			url = "/admin/port/ftp/{alias}",
			in = "com.zallador.is.admin.rec.port.ftp.FtpPortPatchIn",
			out = "com.zallador.is.admin.rec.port.ftp.FtpPort")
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

		return new FtpFtpsHelper().update(in, true, FTP_PORT);
	}

	@ResourceOperation(
			description = "Deletes an FTP port.",
			method = "DELETE",
			url = "/admin/port/ftp/{alias}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {

		// common pre-processing
		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		return new FtpFtpsHelper().delete(in, FTP_PORT);
	}
	
	@ResourceOperation(
			description = "Retrieves the IP access settings for an FTP port.",
			method = "GET",
			url = "/admin/port/ftp/{alias}/ipaccess",
			out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap getIpAccess(IDataMap in) throws AdminAPIException {

		return new FtpFtpsHelper().getIpAccess(in, FTP_PORT);
	}

	@ResourceOperation(
			description = "Replaces the IP access settings for an FTP port.",
			method = "PUT",
			url = "/admin/port/ftp/{alias}/ipaccess",
			in = "com.zallador.is.admin.rec.port.IPAccessIn",
			out = "com.zallador.is.admin.rec.port.IPAccess")
	public IDataMap updateIpAccess(IDataMap in) throws AdminAPIException {

		// get repeats the alias check and loads the port. PortUtils then receives the port's
		// stored alias and package, while the full request carries the new settings.
		IDataMap port = get(in);
		return PortUtils.updatePortIpAccess(port.getAsString(PortConstants.ALIAS_FLD), port.getAsString(PortConstants.PKG_FLD), in);
	}

	@ResourceOperation(
			description = "Deletes the IP access settings for an FTP port. "
					+ "Once deleted, the port will use the global IP access settings.",
			method = "DELETE",
			url = "/admin/port/ftp/{alias}/ipaccess")
	public IDataMap deleteIpAccess(IDataMap in) throws AdminAPIException {

		// Only the stored alias and package are needed to remove the port's own IP access
		// settings.
		IDataMap port = get(in);
		return PortUtils.deletePortIpAccess(port.getAsString(PortConstants.ALIAS_FLD), port.getAsString(PortConstants.PKG_FLD));
	}
	
	@ResourceOperation(
			description = "Retrieves the resource access settings for an FTP port.",
			method = "GET",
			url = "/admin/port/ftp/{alias}/resourceaccess",
			out = "com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap getResourceAccess(IDataMap in) throws AdminAPIException {

		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}

		// Unlike the other helper calls, this one takes no port type.
		return new FtpFtpsHelper().getResourceAccess(in);
	}
	
	@ResourceOperation(
			description = "Replaces the resource access settings for an FTP port.",
			method = "PUT",
			url = "/admin/port/ftp/{alias}/resourceaccess",
			in = "com.zallador.is.admin.rec.port.ResourceAccess",
			out = "com.zallador.is.admin.rec.port.ResourceAccess")
	public IDataMap updateResourceAccess(IDataMap in) throws AdminAPIException {

		String alias = AdminAPIUtils.getRequiredStrParam(in, PortConstants.ALIAS_FLD);
		if (!aliasExists(alias)) {
			throw new AdminAPIException("30.802", new Object[] { alias }, PortConstants.STATUS_400);
		}
		
		// The request alias goes straight to PortUtils. Unlike the IP access paths, no port is
		// fetched and no package is passed.
		return PortUtils.updateResourceAccess(alias, in);
	}

	// -------------- Utility -----------------------------------------------  
	private void checkEmptyPayload(IDataMap in) throws AdminAPIException {

		// reject payloads that are empty or contain only the alias
		if ( in.size() == 0 || ( in.size() == 1 && in.containsKey(PortConstants.ALIAS_FLD)) )  {  
			// For example, {alias: p1} has size 1 and contains the alias, so it fails with 30.183.
			// {alias: p1, enabled: true} has size 2 and passes. {number: 21} has size 1 without
			// the alias and also passes this check.
			throw new AdminAPIException("30.183", new Object[] {}, PortConstants.STATUS_400);
		}
		return;
	}

	private boolean aliasExists(String alias) {

		// A non-null listener key means a port with this alias is registered. The result is the
		// same as testing getListenerKey(alias) != null.
		return ( PortUtils.getListenerKey(alias) == null) ? false : true;
	}
	
}
