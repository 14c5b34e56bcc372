package com.wm.ext.jsse;

import com.wm.ext.iaik.IaikSecureSocket;
import com.wm.net.NetException;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle_en;
import com.wm.util.Config;

import java.io.IOException;
import java.net.Socket;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class JSSEUtils {
	
	private static boolean isOpenJSSE = false;
	private static boolean isInit = false;

	
	private static synchronized void init() {
		if (isInit)
			return;
		isOpenJSSE = false;
		for (Provider provider : Security.getProviders()) {
			if (provider.getName().toLowerCase().startsWith("openjsse")) {
				isOpenJSSE = true;
			}
		}
		isInit = true;
	}
	public static boolean isOpenJSSE() {
		if (!isInit)
			init();
		return isOpenJSSE;
	}
	
	/**
	 * Perform additional extended certificate validations on server side certificates.
	 * 	Hostname verification
	 * 	Subject and extended keypurpose verification.
	 * @param socket The SSLSocket to check the certificate for.
	 * @param host The hostname to match against the SSLSocket's peer certificate.
	 * @throws IOException if a verification fails and the check is set to true
	 */
	public static void extendedCertificateValidations(Socket socket, String host) throws IOException {
		
		/*
		 * watt.net.ssl.client.hostnameverification 
		 * If true the host name in the certificate sent from the host during SSL handshaking is verified with endpoint URL for the HTTPS request. 
		 * Supported values are true, false and log.		 
		 */
		
		/*
		 * watt.security.ssl.keypurposeverification Checks the extended key purpose field of the certificate sent by the 
		 * server if included in the certificate. It can be switched off, logged or set to strict.
		 */
		
		
		String checkHostName = Config.getProperty("false", "watt.net.ssl.client.hostnameverification");
					
		if ("true".equals(checkHostName) || "log".equals(checkHostName)) {
			if (socket instanceof SSLSocket) {
				SSLSocket sslsock = (SSLSocket) socket;
		        SSLSession sslsession = sslsock.getSession();                  
		        
		        if (!IaikSecureSocket.getIaikHostnameVerifier().verify(host, sslsession)) {
		                Certificate[] certs = sslsession.getPeerCertificates(); 
		                String subjectDN = ((java.security.cert.X509Certificate) certs[0]).getSubjectX500Principal().toString();
		                int commaIndex = subjectDN.indexOf(",");
		                Object[] args = new Object[] {subjectDN.substring(3, commaIndex < 0 ? subjectDN.length() : commaIndex), host};
		                
		                if ("true".equals(checkHostName)) {
							NetException ae = new NetException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.HOSTNAME_VERIFICATION_FAILED, null, args);
						    throw new IOException(ae.getMessage());
			                
		                }			            
		             
		        }				
			} else {
		        // check host name	
				if (!IaikSecureSocket.verifyHostName(host, (iaik.security.ssl.SSLSocket) socket, checkHostName)) {
					Object[] args = new Object[] {getPeerCertificateCN((iaik.security.ssl.SSLSocket) socket), host};
					
		                if ("true".equals(checkHostName)) {
							NetException ae = new NetException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.HOSTNAME_VERIFICATION_FAILED, null, args);
						    throw new IOException(ae.getMessage());
		                }
		        }
			}
		}			
		
		String checkExtendedKeyPurpose = Config.getProperty("false", "watt.security.ssl.keypurposeverification");
		
		if ("true".equals(checkExtendedKeyPurpose)|| "log".equals(checkExtendedKeyPurpose)) {
			// check extended purpose
			Certificate[] certs = null;
			if (socket instanceof SSLSocket) {
				SSLSocket sslsock = (SSLSocket) socket;
                certs = sslsock.getSession().getPeerCertificates();
			} else {
				certs = ((iaik.security.ssl.SSLSocket) socket).getSession().getPeerCertificateChain();
			}
			// make sure that we have a certificate chain
    	
			boolean isCertsEmpty = certs == null || certs.length == 0 || certs[0] == null;
			if (isCertsEmpty || !IaikSecureSocket.verifyExtendedKeyPurpose(certs, checkExtendedKeyPurpose) ) {
				
                if ("true".equals(checkExtendedKeyPurpose)) {
					NetException ae = new NetException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.PURPOSE_VERIFICATION_FAILED, null);
				    throw new IOException(ae.getMessage());
                }
			}
		}
	}
			
	private static String getPeerCertificateCN(iaik.security.ssl.SSLSocket socket) {
		java.security.cert.X509Certificate[] certs = socket.getSession().getPeerCertificateChain();
		try {
			LdapName ldapDN = new LdapName(certs[0].getSubjectX500Principal().getName());
			for (Rdn rdn : ldapDN.getRdns()) {
				if ("CN".equals(rdn.getType())) {
					return rdn.getValue().toString();
				}
			}
		} catch (InvalidNameException e) {
			// ignore
		}
		
		return "";
	}
}
