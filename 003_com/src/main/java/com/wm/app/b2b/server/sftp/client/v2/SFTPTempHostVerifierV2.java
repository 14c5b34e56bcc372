/*
 * Accepts every server host key and saves it as a public key file so the key can be read back once
 * the connection attempt is over. verifyHost always returns true; any failure while writing the
 * file is stored instead of thrown. Callers then read getAddExecption and getPublicKeyFile.
 * writeToFile replaces the stored path with one that carries an algorithm-specific suffix, so
 * getPublicKeyFile gives the final name only after verifyHost has run.
 */
package com.wm.app.b2b.server.sftp.client.v2;

import com.maverick.ssh.HostKeyVerification;
import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshPublicKey;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;
import com.wm.app.b2b.server.sftp.client.SFTPClientException;
import com.wm.app.b2b.server.sftp.client.SFTPClientUtil;
import com.wm.app.b2b.server.sftp.client.common.ISFTPTempRepo;
import com.wm.app.b2b.server.sftp.client.resources.SFTPClientExceptionBundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Purpose: This class accepts any host key and writes the server's host
 * public key to a file, keeping any error for later retrieval.
 * 
 * @see com.wm.app.b2b.server.sftp.client.common.ISFTPTempRepo
 */
public class SFTPTempHostVerifierV2 implements HostKeyVerification,ISFTPTempRepo {
	private String pubKeyFile;
	/**
	 * Failure from the last verifyHost call, or null if the key was written.
	 */
	private SFTPClientException addExecption;

	/**
	 * Constructor of SFTPTempHostVerifierV2, refers to the public key file
	 * the host key is written to.
	 * 
	 * @param pubKeyFile
	 *            - String (file name);
	 */
	public SFTPTempHostVerifierV2(String pubKeyFile) {
		this.pubKeyFile = pubKeyFile;
	}

	public boolean verifyHost(String hostPort, SshPublicKey sshPublicKey) throws SshException {
		try {

			SshPublicKeyFile sshPublicKeyFile = SshPublicKeyFileFactory.create(sshPublicKey,null,0);
			writeToFile(sshPublicKeyFile, sshPublicKey.getAlgorithm());
		} catch (Exception e) {
			// Other exceptions are wrapped using only their message, so their stack trace is not
			// carried over.
			if (e instanceof SFTPClientException){
				addExecption = (SFTPClientException) e;
			} else {
				addExecption =  new SFTPClientException(e.getMessage());
			}
		}
		// True is returned even when writing failed, so the handshake goes on and the caller must
		// check getAddExecption.
		return true;
	}
	
	private void writeToFile(SshPublicKeyFile sshPublicKeyFile, String algorithm) throws SFTPClientException {
		try {
			
			// The field is overwritten here, so getPublicKeyFile and the error message both report
			// the suffixed name.
			this.pubKeyFile = SFTPClientUtil.getPublicKeyFileWithTypeSuffixV2(
											this.pubKeyFile, algorithm);
			
			File file = new File(this.pubKeyFile);
			// FileWriter replaces any existing file at this path, and try-with-resources closes it
			// even if the write fails.
			try (FileWriter fileWriter = new FileWriter(file)) {

				fileWriter.write(sshPublicKeyFile.toString());
				fileWriter.flush();
			}
		} catch (IOException e) {
			// Only IOException is translated into the bundle's cannot-write error. Other runtime
			// failures reach verifyHost unchanged.
			throw new SFTPClientException(SFTPClientExceptionBundle.class,
					SFTPClientExceptionBundle.ERROR_CANNOT_WRITE_PUBLIC_KEY_FILE,null, new Object[] { this.pubKeyFile });
		}
	}
	
	@Override
	public SFTPClientException getAddExecption() {
		return addExecption;
	}

	@Override
	public String getPublicKeyFile() {
		return this.pubKeyFile;
	}
}
