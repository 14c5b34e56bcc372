/*
 * Loads a package manifest XML file into an in-memory map on construction, exposes its target
 * runtime version and enabled flag, and writes the map back to the same file on save. The
 * constructor throws WpmException if the file is missing or unreadable, so every instance holds
 * parsed data.
 */
package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;

public class PackageManifestWrapper {

	private IDataMap manifestData;
	private File manifest;
	
	private static final String TARGET_RUNTIME_KEY = "target_server_version";
	private static final String ENABLED_KEY = "enabled";
	private static final String YES = "yes";

	
	PackageManifestWrapper(File packageManifest) throws WpmException {
		this.manifest = packageManifest;
		
		if (this.manifest.exists()) {
			
			try {
				Coder coder = new XMLCoder(true);
				this.manifestData = new IDataMap(coder.readFromFile(manifest));
				
			} catch (IOException e) {
				throw new WpmException(WpmMsgBundle.CANNOT_READ_MANIFEST_FILE, manifest.getAbsolutePath(), e.getMessage());
			}
			
		} else {
			throw new WpmException(WpmMsgBundle.MANIFEST_FILE_DOES_NOT_EXIST, manifest.getAbsolutePath());	
		}	
	}
	
	public String getRequiredRuntimeVersion() {
		return (String) this.manifestData.get(TARGET_RUNTIME_KEY);
	}
	
	public String getEnabled() {
		
		return (String) this.manifestData.get(ENABLED_KEY);
	}
	
	public boolean isEnabled() {

		// Only the exact lowercase string yes counts as enabled; a missing key gives null from
		// getEnabled and false here.
		return YES.equals(this.getEnabled());
	}
	
	public void enablePackage() throws WpmException {
		
		// The map is updated before saving, so if saveManifest throws, isEnabled already returns
		// true for this instance.
		this.manifestData.put(ENABLED_KEY, YES);
		saveManifest();
	}
	
	public void saveManifest() throws WpmException {
		
		try {
			Coder coder = new XMLCoder(true);
			coder.writeToFile(this.manifest, (Values) this.manifestData.getIData());
			
		} catch (IOException e) {
			throw new WpmException(WpmMsgBundle.CANNOT_SAVE_MANIFEST, manifest.getAbsolutePath(), e.getMessage());
		}
		
	}
	
}
