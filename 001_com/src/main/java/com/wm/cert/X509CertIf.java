package com.wm.cert;

/** An X.509 certificate as the server's certificate code handles it, whatever toolkit made it. */
public interface X509CertIf {

    /** Sets the certificate this object stands for. */
    void setCertificate(Object cert);
}
