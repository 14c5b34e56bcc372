package com.wm.cert;

import java.lang.reflect.InvocationTargetException;

/**
 * Makes the certificate objects of the server's certificate code: instances of the class named by
 * watt.security.cert.class (default com.wm.ext.jsse.IAIKCert, over JSSE certificates).
 */
public final class CertManager {

    private CertManager() {
    }

    /** An array of count new, empty certificate objects. */
    public static X509CertIf[] newInstanceArray(int count) {
        String cls = com.wm.util.Config.getProperty("com.wm.ext.jsse.IAIKCert", "watt.security.cert.class");
        X509CertIf[] out = new X509CertIf[count];
        try {
            Class<?> c = Class.forName(cls);
            for (int i = 0; i < count; i++)
                out[i] = (X509CertIf) c.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException
                | InvocationTargetException e) {
            throw new IllegalStateException("Certificate class " + cls + " cannot be made", e);
        }
        return out;
    }
}
