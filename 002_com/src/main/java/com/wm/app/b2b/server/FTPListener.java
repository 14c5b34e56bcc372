/*
 * Runs an Apache FtpServer for this port, built from its settings. startListening wires a listener
 * with optional TLS from ssl(), an ftplet that screens connections and sign-in commands, and the
 * Users adapter that serves the server's own users and passwords as FTP users. The running server
 * is held in ftp until stopListening stops it. Start and stop are synchronized on the port, so ftp
 * changes under one lock.
 */
package com.wm.app.b2b.server;

import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.Config;
import com.wm.util.Values;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An FTP or FTPS port (settings port, bindAddress, pasvAddr), served by Apache FtpServer: the server's
 * users sign in with their passwords, each into its own folder under watt.server.userFtpRootDir
 * (default userFtpRoot, in the server home); clients the port's IP access refuses are dropped. An FTPS
 * port with secureclients (the default) signs in only clients that sent AUTH TLS first.
 */
public class FTPListener extends ConfiguredListener {

    private final Values settings;
    /**
     * The running server. It is null before a successful start and after a stop, and start uses
     * that to decide whether to do anything.
     */
    private FtpServer ftp;

    public FTPListener(Values settings) {
        super(settings);
        this.settings = settings;
    }

    public synchronized void startListening() throws IOException {
        // Starting twice does nothing. ftp is set only after server.start succeeds, so a failed
        // start leaves it null and a later call tries again.
        if (ftp != null)
            return;
        ListenerFactory lf = new ListenerFactory();
        lf.setPort(getPort());
        lf.setServerAddress(settings.getNonEmptyString("bindAddress"));
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveExternalAddress(settings.getNonEmptyString("pasvAddr"));
        lf.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        if ("FTPS".equals(getProtocol()))
            lf.setSslConfiguration(ssl());
        // Any secureclients value except the exact string false turns the check on, an absent one
        // included. It never applies to plain FTP ports.
        boolean secureOnly = "FTPS".equals(getProtocol()) && !"false".equals(settings.getString("secureclients"));
        FtpServerFactory f = new FtpServerFactory();
        f.addListener("default", lf.createListener());
        f.setUserManager(new Users());
        Map<String, Ftplet> ftplets = new HashMap<>();
        ftplets.put("access", new DefaultFtplet() {
            public FtpletResult onConnect(FtpSession session) {
                InetSocketAddress a = session.getClientAddress();
                // The IP check runs once per connection, before any command. A refused client is
                // disconnected rather than answered.
                return isAccessAllowed(a.getAddress()) ? FtpletResult.DEFAULT : FtpletResult.DISCONNECT;
            }

            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                // Only USER and PASS are held back, and only on a session that has not yet
                // switched to TLS; AUTH and every other command pass. On an FTPS port, USER sent
                // before AUTH TLS gets 530, while the same USER sent after it goes through.
                if (!secureOnly || session.isSecure() || !request.getCommand().matches("USER|PASS"))
                    return super.beforeCommand(session, request);
                session.write(new DefaultFtpReply(FtpReply.REPLY_530_NOT_LOGGED_IN, "Secure clients only: send AUTH TLS first"));
                // SKIP keeps FtpServer from running the command, so the 530 written above is the
                // only reply.
                return FtpletResult.SKIP;
            }
        });
        f.setFtplets(ftplets);
        FtpServer server = f.createServer();
        try {
            server.start();
        } catch (FtpException | RuntimeException e) {
            // Checked and unchecked start failures both come out as an IOException that names the
            // port and keeps the cause.
            throw new IOException("FTP port " + getPort() + " did not start: " + e.getMessage(), e);
        }
        ftp = server;
        super.startListening();
    }

    /**
     * The TLS of an FTPS port (AUTH TLS on the same port): the key alias "alias" of the keystore
     * alias keyStore, the certificates of the truststore alias trustStore, clientAuth request or require.
     */
    private SslConfiguration ssl() throws IOException {
        String ks = settings.getNonEmptyString("keyStore");
        String key = settings.getNonEmptyString("alias");
        if (ks == null || key == null)
            throw new IOException("The FTPS port has no keystore alias and key alias");
        SslConfigurationFactory f = new SslConfigurationFactory();
        // The keystore password is also the key password unless there is a setting named after the
        // key alias. For example, key alias srv reads srv.password.
        String pass = ISKeyStoreManager.setting("key", ks, "password", "");
        f.setKeystoreFile(new File(ISKeyStoreManager.setting("key", ks, "location", "")));
        f.setKeystoreType(ISKeyStoreManager.setting("key", ks, "type", KeyStore.getDefaultType()));
        f.setKeystorePassword(pass);
        f.setKeyAlias(key);
        f.setKeyPassword(ISKeyStoreManager.setting("key", ks, key + ".password", pass));
        String ts = settings.getNonEmptyString("trustStore");
        // Without a truststore alias, the factory gets no truststore at all.
        if (ts != null) {
            f.setTruststoreFile(new File(ISKeyStoreManager.setting("trust", ts, "location", "")));
            f.setTruststoreType(ISKeyStoreManager.setting("trust", ts, "type", KeyStore.getDefaultType()));
            f.setTruststorePassword(ISKeyStoreManager.setting("trust", ts, "password", ""));
        }
        String auth = settings.getString("clientAuth");
        // Maps the port's words to FtpServer's client-auth levels: require to NEED, request to
        // WANT, and any other value, null included, to NONE.
        f.setClientAuthentication("require".equals(auth) ? "NEED" : "request".equals(auth) ? "WANT" : "NONE");
        try {
            return f.createSslConfiguration();
        } catch (RuntimeException e) {
            // Bad keystore files, types or passwords show up here as runtime errors and are
            // rethrown as IOException.
            throw new IOException("FTPS port " + getPort() + ": " + e.getMessage(), e);
        }
    }

    public synchronized void stopListening() {
        if (ftp != null)
            ftp.stop();
        ftp = null;
        super.stopListening();
    }

    /** The server's users, as FTP users. */
    private static final class Users implements org.apache.ftpserver.ftplet.UserManager {

        public User getUserByName(String name) {
            com.wm.app.b2b.server.User u = UserManager.getUser(name);
            if (u == null)
                return null;
            // A relative root is resolved against the server home. With the default root, user ops
            // gets userFtpRoot/ops there, and the folder is created on lookup if it is absent.
            File home = new File(Config.getProperty("userFtpRoot", "watt.server.userFtpRootDir"), name);
            if (!home.isAbsolute())
                home = new File(Server.getHomeDir(), home.getPath());
            home.mkdirs();
            BaseUser b = new BaseUser();
            b.setName(name);
            b.setHomeDirectory(home.getPath());
            b.setEnabled(u.isEnabled());
            // Each user may write under its home. ConcurrentLoginPermission(0, 0) sets no limit on
            // concurrent logins.
            b.setAuthorities(Arrays.asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
            return b;
        }

        public String[] getAllUserNames() {
            List<String> names = Collections.list(UserManager.listUsers());
            return names.toArray(new String[0]);
        }

        public void delete(String name) throws FtpException {
            // Users cannot be created, changed or removed through FTP, because both write
            // operations always fail.
            throw new FtpException("Users are managed by the server");
        }

        public void save(User user) throws FtpException {
            throw new FtpException("Users are managed by the server");
        }

        public boolean doesExist(String name) {
            return UserManager.getUser(name) != null;
        }

        public User authenticate(Authentication a) throws AuthenticationFailedException {
            if (!(a instanceof UsernamePasswordAuthentication))
                throw new AuthenticationFailedException("A user name and password are required");
            UsernamePasswordAuthentication up = (UsernamePasswordAuthentication) a;
            try {
                // authenticateUser checks the password and returns the name the FTP user is built
                // from. Because that user is built fresh, a change to the enabled flag applies at
                // the next sign-in. A LoginException becomes FtpServer's authentication failure.
                return getUserByName(UserManager.authenticateUser(up.getUsername(), up.getPassword()));
            } catch (javax.security.auth.login.LoginException e) {
                throw new AuthenticationFailedException(e.getMessage());
            }
        }

        public String getAdminName() {
            return UserManager.ADMINISTRATOR;
        }

        public boolean isAdmin(String name) {
            return UserManager.ADMINISTRATOR.equals(name);
        }
    }
}
