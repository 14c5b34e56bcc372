/*
 * Reads and rewrites the file access control settings in fileAccessControl.cnf, which sits in the
 * WmPublic package config directory, and exposes three path lists for read, write and delete. get
 * reloads the file on each call and turns each semicolon-joined property into an array, keeping
 * the loaded Properties in the static field. patch reads the current settings through get, merges
 * the request into them, validates the raw request, writes all three keys back through
 * updateFACProperties and returns a fresh get, so the response shows what was stored.
 */
package com.zallador.is.admin.res.fileaccesscontrol;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.EscapeCharTokenizer;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

@Resource(name = "File access control")
public class FileAccessControlResource {
	/**
	 * The same three strings name the property keys in the file and the fields of the request and
	 * response maps.
	 */
	private static final String ALLOWED_READ_PATHS = "allowedReadPaths";
	private static final String ALLOWED_WRITE_PATHS = "allowedWritePaths";
	private static final String ALLOWED_DELETE_PATHS = "allowedDeletePaths";
	private static Properties properties = null;

  @ResourceOperation(description = "Retrieves file access control configuration from fileAccessControl.cnf.", 
      method = "GET", 
      url = "/admin/fileaccesscontrol/", 
      out = "com.zallador.is.admin.rec.fileaccesscontrol.FileAccessControlData")
  public final IDataMap get(IDataMap in) throws AdminAPIException {
    try {
        IDataMap outDataMap = new IDataMap();
        File facPropsFile = new File(Server.getResources().getPackageConfigDir("WmPublic"), "fileAccessControl.cnf");
        // The file is read again on every call, so a change made to it by other means is seen by
        // the next request.
        properties = loadProperties(facPropsFile);
        if (properties != null) {
          // A missing or empty property gives an empty array, not null, so all three keys appear
          // in the response.
          outDataMap.put(ALLOWED_READ_PATHS, convertStringToArray(properties.getProperty(ALLOWED_READ_PATHS)));
          outDataMap.put(ALLOWED_WRITE_PATHS, convertStringToArray(properties.getProperty(ALLOWED_WRITE_PATHS)));
          outDataMap.put(ALLOWED_DELETE_PATHS, convertStringToArray(properties.getProperty(ALLOWED_DELETE_PATHS)));
        }
      return outDataMap;
    } catch (Exception e) {
      // Any failure, including a missing or unreadable file, is turned into an AdminAPIException
      // by AdminAPIUtils.
      throw AdminAPIUtils.newAdminAPIException(e, true);
    } 
  }
  
  @ResourceOperation(description = "Updates the file access control configuration in fileAccessControl.cnf.", 
      method = "PATCH", 
      url = "/admin/fileaccesscontrol/", 
      in = "com.zallador.is.admin.rec.fileaccesscontrol.FileAccessControlData", 
      out = "com.zallador.is.admin.rec.fileaccesscontrol.FileAccessControlData")
  public IDataMap patch(IDataMap in) throws AdminAPIException {
    // The current settings are read first, so mergeInputs can combine them with the request before
    // anything is written.
    IDataMap existingFileAccessControlConfiguration = get(in);
    IDataMap newFileAccessControlConfiguration = new IDataMap(in);
    IDataMap mergeData = AdminAPIUtils.mergeInputs(newFileAccessControlConfiguration, existingFileAccessControlConfiguration, new String[1]);
	// Validation checks the raw request, not the merged map, and runs before the write, so a
	// rejected request leaves the file unchanged.
	validateInput(in);
    try {
	  updateFACProperties(mergeData);
      return get(in);
    } catch(AdminAPIException aae) {
        throw aae;
    } catch (Exception e) {
      throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage(), e);
    } 
  }
  
  /**
   * Builds the whole file again: all three keys are written, and a key that is absent or null in
   * data is stored as an empty string, which get reads back as an empty array.
   */
  private void updateFACProperties(IDataMap data) throws Exception {
	Properties properties = new Properties();
    File facPropsFile = new File(Server.getResources().getPackageConfigDir("WmPublic"), "fileAccessControl.cnf");
	try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(facPropsFile))) {
		
		if(data.containsKey(ALLOWED_READ_PATHS) && data.getAsStringArray(ALLOWED_READ_PATHS) != null) {
			// Duplicates are dropped before joining, e.g. [/a, /b, /a] is stored as "/a;/b".
			properties.setProperty(ALLOWED_READ_PATHS,String.join(";", removeDuplicate(data.getAsStringArray(ALLOWED_READ_PATHS))));
		} else {
			properties.setProperty(ALLOWED_READ_PATHS,"");
		}
		
		if(data.containsKey(ALLOWED_WRITE_PATHS) && data.getAsStringArray(ALLOWED_WRITE_PATHS) != null) {
			properties.setProperty(ALLOWED_WRITE_PATHS,String.join(";", removeDuplicate(data.getAsStringArray(ALLOWED_WRITE_PATHS))));
		} else {
			properties.setProperty(ALLOWED_WRITE_PATHS,"");
		}
		
		if(data.containsKey(ALLOWED_DELETE_PATHS) && data.getAsStringArray(ALLOWED_DELETE_PATHS) != null) {
			properties.setProperty(ALLOWED_DELETE_PATHS,String.join(";", removeDuplicate(data.getAsStringArray(ALLOWED_DELETE_PATHS))));
		} else {
			properties.setProperty(ALLOWED_DELETE_PATHS,"");
		}
		
		// try-with-resources closes and flushes the buffered stream after store has written the
		// entries.
		properties.store(outputStream, "");
	}
  }
  
  private Object[] convertStringToArray(String str) {
	Object[] EMPTY_ARRAY = new Object[0];

    if (str == null || "".equals(str)) {
      return EMPTY_ARRAY;
    }
    
  	// The string goes to the tokenizer with ';' as the delimiter, the separator that
  	// updateFACProperties joins with, and '\\' as the escape character.
  	EscapeCharTokenizer st = new EscapeCharTokenizer(str, ";", '\\');
    return st.getTokens();
  }  
  
 private Properties loadProperties(File f) throws Exception {
	Properties props = new Properties();
	try (InputStream stream = new BufferedInputStream(new FileInputStream(f))) {
	  props.load(stream);
	} 
	return props;
  }
  
  /**
   * A null or empty request is rejected with 400 naming all three accepted fields; after that come
   * the check for unknown keys, then each field's type.
   */
  private void validateInput(final IDataMap input) throws AdminAPIException {
    if (null == input || input.size() == 0) {
      throw new AdminAPIException("30.245", new Object[] {"allowedReadPaths,allowedWritePaths,allowedDeletePaths"}, 400);
    }
  
    validateJsonKeys(input);
    validatePath(input, ALLOWED_READ_PATHS);
    validatePath(input, ALLOWED_WRITE_PATHS);
    validatePath(input, ALLOWED_DELETE_PATHS);
  }
  
  private void validatePath(final IDataMap input, String path) throws AdminAPIException { 
	Object[] EMPTY_OBJ = new Object[0];

    if(input.containsKey(path)) {
	  Object pathVal = input.get(path);
      // an empty array is accepted as "no paths"
      if (Optional.ofNullable(pathVal).isPresent() && pathVal instanceof Object[] && Arrays.equals((Object[])pathVal, EMPTY_OBJ)) {
        return;
      }
      
      // Null values and string arrays pass; any other value, such as a single string or a number,
      // gives 30.327 with the field name and status 400.
      if (!Optional.ofNullable(pathVal).isPresent() || pathVal instanceof String[]) {
        return;
      } else {
        throw new AdminAPIException("30.327", new Object[] {path}, 400);
      }
    }
  }
  
  private void validateJsonKeys(final IDataMap input) throws AdminAPIException {
    Set<String> keySet = input.keySet();
    List<String> superfluousKeys = new ArrayList<String>();
    List<String> recognizedNames = Arrays.asList(ALLOWED_READ_PATHS, ALLOWED_WRITE_PATHS, ALLOWED_DELETE_PATHS);
    
    if (keySet != null && keySet.size() >= 1) {
      for (String key : keySet) {
        if (key.equals(ALLOWED_READ_PATHS) || key.equals(ALLOWED_WRITE_PATHS) || key.equals(ALLOWED_DELETE_PATHS)) {
          
          continue;
        }
        superfluousKeys.add(key);
      } 
    }
    
    // All unknown keys are reported together with the recognized names, e.g. a request with foo
    // and bar lists both of them.
    if (superfluousKeys.size() >= 1) {
      String msg = AdminAPIUtils.formatMessage("30.391", superfluousKeys, recognizedNames);
      throw new AdminAPIException(msg, 400);
    }
  }
  
  private String[] removeDuplicate(String[] inputArray) {
    // distinct keeps the first occurrence of each value and keeps the original order.
    inputArray = Arrays.stream(inputArray).distinct().toArray(String[]::new);
    return inputArray;
  }
}
