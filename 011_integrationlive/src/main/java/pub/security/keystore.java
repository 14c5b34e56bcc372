package pub.security;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.security.TrustManager;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import iaik.security.ssl.KeyAndCert;

import java.security.KeyStore;

/**
 * The server's built-in services of the folder pub.security.keystore: the client key of the
 * running thread's outbound SSL calls.
 */
public final class keystore {

    private keystore() {
    }

    /**
     * Sets the key and certificate chain that the thread's outbound SSL calls present: the key
     * keyAlias of the keystore alias keyStoreAlias.
     */
    public static void setKeyAndChain(IData pipeline) throws ServiceException {
        IDataMap in = new IDataMap(pipeline);
        String ksAlias = in.getAsNonEmptyString("keyStoreAlias");
        String keyAlias = in.getAsNonEmptyString("keyAlias");
        if (ksAlias == null || keyAlias == null)
            throw new ServiceException("keyStoreAlias and keyAlias are required");
        try {
            KeyStore.PrivateKeyEntry entry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(ksAlias, keyAlias);
            TrustManager.setKeyAndChain(new KeyAndCert(ISKeyStoreAccessorUtil.getIaikCertificates(entry.getCertificateChain()), entry.getPrivateKey()));
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }
}
