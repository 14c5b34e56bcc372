package com.zallador.is.wpm.security.git;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.impl.git.WpmGitManager;
import com.zallador.is.wpm.security.WpmAuthException;
import com.zallador.is.wpm.security.git.ssh.CustomSshCredentialsProvider;
import com.zallador.is.wpm.security.git.ssh.CustomSshSessionFactory;
import com.zallador.is.wpm.utils.SystemUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.SshSessionFactory;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.TransportHttp;

/**
 * SSH key based authentication used when connecting to remote repositories. 
 */
public class GitAuthStrategySsh implements GitAuthStrategy{

	private File privKeyFile;
	private String passPhrase;
	
	/**
	 * A null key file falls back to the key shipped with the client. The chosen file must exist or
	 * construction fails. The pass phrase may be null, and then passphrase prompts are declined.
	 */
	public GitAuthStrategySsh(File privateKeyFile, String passPhrase) throws WpmAuthException {
		// private key password is optional
		if(privateKeyFile == null){
			// try using default path
			
			privKeyFile = getWpmClientPrivateKey();
		}
		else{
			privKeyFile = privateKeyFile;
		}
		
		// no private key found at all (neither in default path or provided path)
		if(!(privKeyFile.exists())){
			// The message names the argument, not the fallback, so a missing default key reads "no
			// path provided does not exist".
			throw new WpmAuthException(String.format("%s does not exist", privateKeyFile == null ? "no path provided" : privateKeyFile.getAbsolutePath()));
		}

		this.passPhrase = passPhrase;
	}

	@Override
	public AuthStrategyType getType() {
		return AuthStrategyType.SSH_KEY;
	}

	@Override
	public TransportConfigCallback getTransportConfigCallback(){
		 return transport -> {		
			// HTTP(S) transports are left untouched. Any other transport must be an SshTransport,
			// or the cast below throws ClassCastException.
			if(transport instanceof TransportHttp){
				// if the remote repo URL was https - ssh config callback should not be applied here - must use a credentials provider instead
				return;
			}
			SshTransport sshTransport = (SshTransport) transport;
			sshTransport.setCredentialsProvider(new CustomSshCredentialsProvider(passPhrase));
			// A new session factory bound to the key path is created every time the callback runs.
			final SshSessionFactory sshFactory = new CustomSshSessionFactory(privKeyFile.getAbsolutePath());
			sshTransport.setSshSessionFactory(sshFactory);
		};
	}

	@Override
	public CredentialsProvider getCredentialsProvider() {
		return new CustomSshCredentialsProvider(passPhrase);
	}

    /**
	 * Returns the private key shipped with the WPM client, looked up first next to the
	 * installation and then inside the jar.
	 * Normally, you must pass in your own private key. 
	 */
	public static File getWpmClientPrivateKey() throws WpmAuthException {
        // The key file name depends on the OS, e.g. on Windows the lookup path becomes
        // "/ssh/wpm_win-id_rsa".
        String keyPath;
    	if(SystemUtils.isWindows()){
    		keyPath = "wpm_win-id_rsa";
    	}
    	else{
    		keyPath = "wpm_lnx-id_rsa";
    	}
    	String location = String.format("/ssh/%s", keyPath);

    	// first attempt to pick up the private keys from the IS install
    	File cwd = new File(System.getProperty("user.dir"));
    	// The key is looked up beside the parent of the working directory, e.g. working directory
    	// /opt/is/bin gives /opt/is/ssh/wpm_lnx-id_rsa.
    	File keyFile = new File(cwd.getParent(), location);
    	if(keyFile.exists()){
    		return keyFile;
    	}
    
    	// if not found fall to the default location located in the jar
        URL u = WpmGitManager.class.getResource(location);
        if (u == null) {
        	throw new WpmAuthException(String.format("%s is missing from jar.", location));
        }

        try {
        	// Any failure converting the resource URL to a file is rethrown as WpmAuthException
        	// with the URL in the message.
        	if ("file".equals(u.getProtocol())) {
        		keyFile = new File(u.toURI());
        	} else {
        		keyFile = Files.createTempFile("wpm-", "-id_rsa").toFile();
        		keyFile.deleteOnExit();
        		try (InputStream in = u.openStream()) {
        			Files.copy(in, keyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        		}
        	}
        } catch (Exception ex) {
        	throw new WpmAuthException(String.format("There was an error getting a file at location %s. Details: %s", u.toString(), ex.getMessage()));
        }

        if (!keyFile.exists()) {
        	throw new WpmAuthException(String.format("Cannot find %s", location));
        }
        
        return keyFile;
	}

}
