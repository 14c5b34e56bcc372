/*
 * Builds the SSL cipher suite list from the library's RSA suites, filtered by the caller's flags.
 * FIPS mode takes precedence and keeps only suites whose names contain AES or 3DES. Otherwise each
 * suite's key length, counted in bytes, decides. Strong-only mode keeps lengths of 16 or more, and
 * when no unlimited policy is present it also keeps only those below 32. The all-ciphers mode
 * drops the 32-and-up suites only under the limited policy.
 */
package com.wm.ext.iaik;

import com.wm.util.JournalLogger;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;

public class CipherSuiteHelper
{
  //isClient tells if cs should be filter for client
  //strongCiphers implies that only strong ciphers will be used
  public static CipherSuiteList getDefaultCipherSuiteList(boolean isClient, boolean strongCiphersOnly, boolean isUnlimitedPolicyFound, boolean runningInFipsMode) {

    CipherSuiteList selectedCiphers = new CipherSuiteList();

    CipherSuiteList allciphers;
    // A client list gets the RSA suites through insertSorted into a freshly built list, while a
    // server list takes them through the constructor.
    if (isClient) {
      allciphers = new CipherSuiteList(2);
      allciphers.insertSorted(CipherSuite.CS_RSA);
    } else {
      allciphers = new CipherSuiteList(CipherSuite.CS_RSA);
    }

    // FIPS mode: only AES and 3DES suites
    if(runningInFipsMode) {
    	// This branch returns early, so the strong-cipher flags and the IDEA removal further down
    	// never apply in FIPS mode.
    	for(int ci=0; ci<allciphers.size(); ci++) {
    		if(allciphers.elementAt(ci).getName().contains("AES") || allciphers.elementAt(ci).getName().contains("3DES")) {
    			selectedCiphers.add(allciphers.elementAt(ci));
    		}
    	}
        selectedCiphers.ensureAvailable();
    	return selectedCiphers;
    }

    if (strongCiphersOnly)
    {
      if (isUnlimitedPolicyFound)
      {
        for (int ci=0; ci< allciphers.size(); ci++)
        {
          if (allciphers.elementAt(ci).getKeyLength() >= 16)
            selectedCiphers.add(allciphers.elementAt(ci));
        }
      }
      else  //found limited jurisdiction jar files for security policy restrictions
      {
        for (int ci=0; ci<allciphers.size(); ci++)
        {
          // For example, a 16-byte (128-bit) key passes and a 32-byte (256-bit) key is rejected.
          if (allciphers.elementAt(ci).getKeyLength() >= 16 && allciphers.elementAt(ci).getKeyLength() < 32)
            selectedCiphers.add(allciphers.elementAt(ci));
        }
      }
      JournalLogger.logCritical(6, 6);
      for (int j=0; j< selectedCiphers.size(); j++)
      {
        // The key length is logged in bits, so bytes are multiplied by 8: 16 becomes 128.
        Object [] o = {String.valueOf(j), selectedCiphers.elementAt(j).toString(), String.valueOf(selectedCiphers.elementAt(j).getKeyLength() * 8)};
        JournalLogger.logInfo(7, 6, o);
      }
    }
    else    //all ciphers
    {
      for (int ci=0; ci<allciphers.size(); ci++)
      {
        // The second clause needs only the key-length test, since the policy flag is already known
        // false there.
        if (isUnlimitedPolicyFound  || (!isUnlimitedPolicyFound && allciphers.elementAt(ci).getKeyLength() < 32)) {
          selectedCiphers.add(allciphers.elementAt(ci));
        }
      }
    }

    // Make sure "SSL_RSA_WITH_IDEA_CBC_SHA" never gets added
    selectedCiphers.remove(CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA);

    selectedCiphers.ensureAvailable();
    return selectedCiphers;
  }
}
