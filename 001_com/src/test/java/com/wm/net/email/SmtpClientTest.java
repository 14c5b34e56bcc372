package com.wm.net.email;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;
import org.junit.jupiter.api.Test;

/** Sends with the Implicit TLS setting to the configured host and port. */
class SmtpClientTest {

    @Test
    void implicitTlsConnectsToTheHostOverTls() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(10000);
            SmtpClient c = new SmtpClient("127.0.0.1", String.valueOf(server.getLocalPort()), null, 5000, null, null, null, "Implicit", null, true);
            c.setFrom("a@example.com");
            c.setTo(new String[] { "b@example.com" });
            c.setSubject("s");
            Thread t = new Thread(() -> {
                try {
                    c.send();
                } catch (Exception e) {
                    // the stand-in server speaks no TLS
                }
            });
            t.start();
            try (Socket s = server.accept()) {
                assertEquals(0x16, s.getInputStream().read()); // a TLS handshake record
            }
            t.join(10000);
        }
    }
}
