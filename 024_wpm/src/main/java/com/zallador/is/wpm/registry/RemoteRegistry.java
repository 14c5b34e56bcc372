package com.zallador.is.wpm.registry;

import com.zallador.is.wpm.api.IRegistry;
import com.zallador.is.wpm.api.IRegistryPackage;
import com.zallador.is.wpm.api.IRegistryPackageLocation;
import com.zallador.is.wpm.api.IServer;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.security.WpmAuthException;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.net.HTTPMethod;
import com.wm.util.SecurityUtil;
import com.wm.util.Strings;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.security.TrustAllTrustManager;
import com.wm.util.security.WmSecureString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.entity.ContentType;

/**
 * Represents a registry resides on a remote package source server.
 */
public class RemoteRegistry implements IRegistry {

	public static final String MESSAGE = ", message: ";
	
	/** The name of the registry. */
    private String name;
    /** The server this registry resides on. */
    private IServer server;
    /** The authorization token used to access registry resources. */ 
    private String authorizationToken;

    /** An indication that a server API HTTP request completed successfully */
    private final static int HTTP_OK = 200;

    private static final String PRIVATE_REGISTRY_TYPE = "private";
	private static final String PUBLIC_REGISTRY_TYPE = "public";

    /**
     * Constructor.
     * 
     * @param name
     *     the name of a registry on a package source server.
     * @param hostname
     *     the host name of the server.
     * @param port
     *     the port to connect the server to.
     */
    public RemoteRegistry(String name, String hostname, Integer port) {
    	
        this.name = name;
        this.server = new RemoteServer(hostname, port);

    }

    /**
     * Returns the name of the registry.
     * 
     * @return the name of the registry.
     */
    @Override
	public String getName() {
		return this.name;
	}

    /**
     * Returns the server this registry resides on.
     * 
     * @return the server this registry resides on.
     */
	@Override
	public IServer getServer() {
		return this.server;
	}

	/**
	 * Returns authorization token of the registry. The token is used to connect to the registry to perform any
	 * packages-related operations. 
	 * 
	 * @return authorization token of the registry.
	 */
	public String getAuthorizationToken() {
		return authorizationToken;
	}

	/**
	 * Sets authorization token of the registry. The token is used to connect to the registry to perform any
	 * packages-related operations. 
	 * 
	 * @param authorizationToken authorization token of the registry.
	 */
	public void setAuthorizationToken(String authorizationToken) {
		this.authorizationToken = authorizationToken;
	}

	/**
	 * Performs authentication to the WmPackageManager registry server.
	 * 
	 * @param username user name.
	 * @param password user password. 
	 * @throws WpmAuthException if any failure happened during communication with the server or if the credentials are invalid. 
	 */
	public void login(String username, WmSecureString password) throws WpmAuthException {
		try {
			
			URL packageListURL = new URL(server.getHostname() + ((server.getPort() != null) ? ":" + server.getPort().toString() : "") + "/rad/wx.packages:manager/access/authenticate");
            HttpURLConnection connection = (HttpURLConnection)packageListURL.openConnection();

            if (connection instanceof HttpsURLConnection) {
                setSSLSocketFactory(packageListURL.toString(), (HttpsURLConnection) connection);
            }

            // Prepare request
            connection.setRequestMethod(HTTPMethod.POST.getName());
            connection.setDoOutput(true);

            // Set request headers
            connection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            connection.setRequestProperty("Accept", ContentType.APPLICATION_JSON.getMimeType());

            // Prepare request payload
            IDataMap inputMap = new IDataMap();
                       
            inputMap.put("username", username);
            inputMap.put("password", password.toString());
            
            IDataJSONCoder jsonCoder = new IDataJSONCoder();
            try (OutputStream requestStream = connection.getOutputStream()) {
                jsonCoder.encode(requestStream, inputMap.getIData());
            }
            
            int status = connection.getResponseCode();

            // Process response data
            if (status != HTTP_OK) {
            	throw new WpmAuthException("Failed to login to the registry: response code " + status + MESSAGE + connection.getResponseMessage());
            }
            
            // Get response data
            IData responseData;
            try (InputStream responseStream = connection.getInputStream()) {
                responseData = jsonCoder.decode(responseStream);
            }
            IDataMap responseMap = new IDataMap(responseData);
            
            this.authorizationToken = responseMap.getAsString("accessToken");
		} catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
			throw new WpmAuthException("Failed to login to the registry", e);
		} 
	}
	
	/**
	 * Performs authentication to the WmPackageManager registry server.
	 * 
	 * @param username user name.
	 * @param password user password. 
	 * @throws WpmAuthException if any failure happened during communication with the server or if the credentials are invalid. 
	 */
	public void loginEmpower(String username, WmSecureString password) throws WpmAuthException {
		try {
			
			URL packageListURL = new URL(server.getHostname() + ((server.getPort() != null) ? ":" + server.getPort().toString() : "") + "/rad/wx.packages.manager:sag/authenticate");
            HttpURLConnection connection = (HttpURLConnection)packageListURL.openConnection();

            if (connection instanceof HttpsURLConnection) {
                setSSLSocketFactory(packageListURL.toString(), (HttpsURLConnection) connection);
            }

            // Prepare request
            connection.setRequestMethod(HTTPMethod.POST.getName());
            connection.setDoOutput(true);

            // Set request headers
            connection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            connection.setRequestProperty("Accept", ContentType.APPLICATION_JSON.getMimeType());

            // Prepare request payload
            IDataMap inputMap = new IDataMap();
            inputMap.put("username", username);
            inputMap.put("password", password.toString());
            
            IDataJSONCoder jsonCoder = new IDataJSONCoder();
            try (OutputStream requestStream = connection.getOutputStream()) {
                jsonCoder.encode(requestStream, inputMap.getIData());
            }
            
            int status = connection.getResponseCode();

            // Process response data
            if (status != HTTP_OK) {
            	throw new WpmAuthException("Failed to login to the registry: response code " + status 
            			+ MESSAGE + connection.getResponseMessage());
            }
            
            // Get response data
            IData responseData;
            try (InputStream responseStream = connection.getInputStream()) {
                responseData = jsonCoder.decode(responseStream);
            }
            IDataMap responseMap = new IDataMap(responseData);
            
            this.authorizationToken = responseMap.getAsString("accessToken");
		} catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
			throw new WpmAuthException("Failed to login to the registry", e);
		} 
	}

	/**
	 * Logs out by discarding the authorization token. 
	 */
	public void logout() {
		this.authorizationToken = null; 
	}

	/**
	 * Returns a list of packages that registered under the registry.
	 * 
	 * @return a list of packages that registered under the registry.
	 * @throws WpmException if the server responds with a status other than 200 (the registry name may be mispelled),
	 *                      or if any failure happened during communication with the server. 
	 */
	@Override
	public List<IRegistryPackage> getPackages() throws WpmException {
		try {

			URL packageListURL = new URL(server.getHostname() + ((server.getPort() != null) ? ":" + server.getPort().toString() : "") + "/rad/wx.packages:manager/packages?registry=" + name);
            HttpURLConnection connection = (HttpURLConnection)packageListURL.openConnection();

            if (connection instanceof HttpsURLConnection) {
                setSSLSocketFactory(packageListURL.toString(), (HttpsURLConnection) connection);
            }

            // Prepare request
            connection.setRequestMethod(HTTPMethod.GET.getName());
            connection.setDoOutput(true);

            // Set request headers
            connection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            connection.setRequestProperty("Accept", ContentType.APPLICATION_JSON.getMimeType());
            
            if (!Strings.isEmpty(authorizationToken)) {
            	connection.setRequestProperty("Authorization", "Bearer " + authorizationToken);
            	connection.setRequestProperty("Auth-Token-Family", "jwt");
            }
            
            // Here connection is made
            int status = connection.getResponseCode();

            // Process response data
            if (status != HTTP_OK) {
                throw new WpmException("Failed to list packages in the registry: response code " + status 
                		+ MESSAGE + connection.getResponseMessage());
            }
            
            // Get response data
            IDataJSONCoder jsonCoder = new IDataJSONCoder();
            try (InputStream responseStream = connection.getInputStream()) {
                IData responseData = jsonCoder.decode(responseStream);
                
                return dataToPackages(responseData);
            }
		} catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
			throw new WpmAuthException("Failed to list packages in the registry", e);
		} 
	}

	/**
	 * Returns a package that registered under the registry.
	 * @param packageName the package name.
	 * @return the package with its location in the registry.
	 * @throws WpmException if any other failure happened during communication with the server.
	 */
	@Override
	public IRegistryPackage getPackage(String packageName) throws WpmException {
		try {

			URL packageListURL = new URL(server.getHostname() + ((server.getPort() != null) ? ":" + server.getPort().toString() : "") + "/rad/wx.packages:manager/package/" + packageName + "?registry=" + name);
            HttpURLConnection connection = (HttpURLConnection)packageListURL.openConnection();

            if (connection instanceof HttpsURLConnection) {
                setSSLSocketFactory(packageListURL.toString(), (HttpsURLConnection) connection);
            }
            
            // Prepare request
            connection.setRequestMethod(HTTPMethod.GET.getName());
            connection.setDoOutput(true);

            // Set request headers
            connection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            connection.setRequestProperty("Accept", ContentType.APPLICATION_JSON.getMimeType());
            
            if (!Strings.isEmpty(authorizationToken)) {
            	connection.setRequestProperty("Authorization", "Bearer " + authorizationToken);
            	connection.setRequestProperty("Auth-Token-Family", "jwt");
            }
            
            // Here connection is made
            int status = connection.getResponseCode();

            // Process response data
            if (status != HTTP_OK) {
                throw new WpmException("Failed to read package details: response code " + status 
                		+ MESSAGE + connection.getResponseMessage());
            }
            
            // Get response data
            IDataJSONCoder jsonCoder = new IDataJSONCoder();
            try (InputStream responseStream = connection.getInputStream()) {
                IData responseData = jsonCoder.decode(responseStream);
                
                return dataToPackage(packageName, responseData);
            }
		} catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
			throw new WpmAuthException("Failed to read package details", e);
		} 
	}



	/**
	 * Converts the search results into a list of RegistryPackage objects. 
	 * @param sourceData the IData containing the search results.
	 * @return a list of RegistryPackage objects.
	 */
	private List<IRegistryPackage> dataToPackages(IData sourceData) {
   
        IDataMap sourceMap = new IDataMap(sourceData);

        List<IRegistryPackage> registryPackages = new ArrayList<>();
        
       	IData[] packages = sourceMap.getAsIDataArray("packages");
        if (packages != null) {
	        for (IData pkg : packages) {
	        	IDataMap pkgMap = new IDataMap(pkg);
	
	        	IRegistryPackage registryPackage = new RegistryPackage(pkgMap.getAsNonEmptyString("packageName"), 
	    			pkgMap.getAsNonEmptyString("category"),
	    			pkgMap.getAsNonEmptyString("description"),
					LocalDate.parse(pkgMap.getAsNonEmptyString("registeredDate"), DateTimeFormatter.ofPattern("dd/MM/yyyy")),
					null);
	        	registryPackages.add(registryPackage);
	        }
        }

        return registryPackages;
    }
    
	private IRegistryPackage dataToPackage(String packageName, IData sourceData) {
   
        IDataMap sourceMap = new IDataMap(sourceData);

    	IRegistryPackageLocation registryPackageLocation = new RegistryPackageLocation(sourceMap.getAsString("sourceUrl"), sourceMap.getAsString("sourceAccessKey"));

    	RegistryPackage registryPackage = new RegistryPackage(packageName);
    	registryPackage.setPackageLocation(registryPackageLocation);
        
        return registryPackage;
    }

	/**
	 * Sets up SSL socket factory
	 * 
	 * @param url package source base URL. 
     * @param connection connection to set the SSL socket factory for.
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     * @throws IOException
     */
    private static void setSSLSocketFactory(String url, HttpsURLConnection connection) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        SSLContext sc = SSLContext.getInstance("TLSv1.2");
        sc.init(null, getTrustManagers(url), new SecureRandom());
        connection.setSSLSocketFactory(sc.getSocketFactory());
        if (trustsAllCertificates(url)) {
            connection.setHostnameVerifier((hostname, sslSession) -> true);
        }
    }

    private static boolean trustsAllCertificates(String url) throws IOException {
        return SecurityUtil.isSecureLocalDev(url) || SecurityUtil.isIliveTrustByDefault();
    }
    
    /**
     * Returns trust managers based on the IS configuration.
     * 
	 * @param url package source base URL. 
     * @return trust managers.
     * @throws IOException
     */
    private static TrustManager[] getTrustManagers(String url) throws IOException {
		if (trustsAllCertificates(url)) {
			return TrustAllTrustManager.getTrustManagers();
		}
		return JSSESecureSocketFactory.getJVMTrustManagers("false");
	}

	/**
     * Get list of registries, filtered by type if the type is "private" or "public".
     * 
     * @param type 
     * 
     * @return Map of registryName and description
     * @throws WpmException 
     */
	public Map<String, String> getRegistries(String type) throws WpmException {
		try {
			String registryURL = "/rad/wx.packages:manager/registries";

			if (PRIVATE_REGISTRY_TYPE.equals(type) || PUBLIC_REGISTRY_TYPE.equals(type)) {
				registryURL += "?type=" + type;
			}

			URL packageListURL = new URL(server.getHostname() + ((server.getPort() != null) ? ":" + server.getPort().toString() : "") + registryURL);

			HttpURLConnection connection = (HttpURLConnection)packageListURL.openConnection();

			// Prepare request
			connection.setRequestMethod(HTTPMethod.GET.getName());
			connection.setDoOutput(true);

			// Set request headers
			connection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
			connection.setRequestProperty("Accept", ContentType.APPLICATION_JSON.getMimeType());
           
			if (!Strings.isEmpty(authorizationToken)) {
				connection.setRequestProperty("Authorization", "Bearer " + authorizationToken);
				connection.setRequestProperty("Auth-Token-Family", "jwt");
			}
           
			// Here connection is made
			int status = connection.getResponseCode();

			// Process response data
			if (status != HTTP_OK) {
				throw new WpmException("Failed to get list of registries: response code " + status 
						+ MESSAGE + connection.getResponseMessage());
			}
           
			// Get response data
			IDataJSONCoder jsonCoder = new IDataJSONCoder();
			try (InputStream responseStream = connection.getInputStream()) {
           
			IData responseData = jsonCoder.decode(responseStream);
            
			return dataToRegistryNames(responseData);
			}
		} catch (IOException e) {
			throw new WpmAuthException("Failed to get list of registries", e);
		} 
    }
    
	private Map<String, String> dataToRegistryNames(IData sourceData) {
          
		IDataMap sourceMap = new IDataMap(sourceData);

		Map<String, String> registryNames = new HashMap<>();
                       
		for (String registryItem : sourceMap.keySet()) {

			IData [] registryList = sourceMap.getAsIDataArray(registryItem);

			for (IData registry : registryList) {   	
				IDataMap registryMap = new IDataMap(registry);
				registryNames.put(registryMap.getAsString("name"), registryMap.getAsString("description"));
			}	

		}

		return registryNames;
	}
    
}
