package com.wm.cert;

import java.security.Principal;

/** A distinguished name of a certificate, as the server's certificate code handles it. */
public interface Name extends Principal {
}
