/*
 * Keeps two alias lists, SFTP server aliases and SFTP user aliases, each read in full through a
 * messaging.Store, changed in memory and written back whole, with records matched by their alias
 * field. getServerHostKey fetches a server's public key into a file, and saving a server alias
 * needs that file at hostKeyLocation to compute the stored fingerprint. A user alias must name an
 * existing server alias, and its nonempty password and passPhrase are replaced by what
 * SFTPClientManager.storePassword returns before the record is saved. store and remove are static
 * synchronized methods, so their read-modify-write cycles hold the class lock.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.sftp.client.SFTPClientManager;
import com.wm.data.IData;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.PublicKeyEntry;

/**
 * The server's built-in services of the folder wm.server.sftpclient: the SFTP server aliases
 * (config/sftp/sftpServerAliases.cnf, SFTPServerAliases) with the host keys of their servers, and
 * the SFTP user aliases (config/sftp/sftpUserAliases.cnf, SFTPUserAliases) that log in to them,
 * whose password and passPhrase are kept by SFTPClientManager under the handles the aliases hold.
 */
public final class sftpclient {

    /**
     * Serves both as the kind that aliases maps to the server file and as the pipeline key that
     * listServerAliases answers under; any other kind selects the user file.
     */
    private static final String SERVERS = "SFTPServerAliases";
    private static final String USERS = "SFTPUserAliases";

    private sftpclient() {
    }

    /** Every server alias, as SFTPServerAliases. */
    public static void listServerAliases(IData pipeline) throws ServiceException {
        new IDataMap(pipeline).put(SERVERS, aliases(SERVERS).read().toArray(new IData[0]));
    }

    /** The fields of the server alias alias, else an error. */
    public static void getServerAliasInfo(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        // copy puts every stored field into the pipeline, so values come back as the strings
        // saveServer stored, e.g. port "22".
        copy(find(SERVERS, p.getAsString("alias"), "SFTP server alias"), p);
        String kex = p.getAsString("preferredKeyExchangeAlgorithm", "");
        // The stored comma-joined list is split back into an array; an empty value gives an empty
        // array, because "".split(",") would give one empty element.
        p.put("preferredKeyExchangeAlgorithms", kex.isEmpty() ? new String[0] : kex.split(","));
    }

    /**
     * Connects to hostName at port and stores the key the server shows in
     * config/sftp/hostkeys/ALIAS.pub; answers hostKeyLocation.
     */
    public static void getServerHostKey(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String host = p.getAsString("hostName");
        int port = p.getAsInteger("port", 22);
        AtomicReference<PublicKey> key = new AtomicReference<>();
        SshClient client = SshClient.setUpDefaultClient();
        // The verifier accepts whatever key the server offers and only records it, so no
        // known-hosts check stops the connection.
        client.setServerKeyVerifier((session, address, k) -> {
            key.set(k);
            return true;
        });
        client.start();
        // verify waits up to 10 s for the connection; waitFor then waits up to 10 s until the
        // server asks for authentication or closes, and no login is ever attempted.
        try (ClientSession s = client.connect("hostkey", host, port).verify(10000).getSession()) {
            s.waitFor(EnumSet.of(ClientSession.ClientSessionEvent.WAIT_AUTH, ClientSession.ClientSessionEvent.CLOSED), 10000);
        } catch (IOException | RuntimeException e) {
            throw new ServiceException("Cannot get the host key of " + host + ":" + port + ": " + e.getMessage());
        } finally {
            // Stopping the client here runs on success and on every failure, after the session is
            // closed.
            client.stop();
        }
        // The key stays null when the session closed or timed out before key exchange reached the
        // verifier.
        if (key.get() == null)
            throw new ServiceException("The server " + host + ":" + port + " showed no host key");
        // The file is named after the alias input, under a hostkeys folder of the server's SFTP
        // directory.
        File f = new File(new File(Server.getResources().getSFTPDir(), "hostkeys"), p.getAsString("alias") + ".pub");
        try {
            Files.createDirectories(f.getParentFile().toPath());
            // The OpenSSH line "type base64" written here is the format that fingerprint parses
            // when saveServer reads this file.
            Files.writeString(f.toPath(), PublicKeyEntry.toString(key.get()) + "\n");
        } catch (IOException e) {
            throw new ServiceException(e);
        }
        // A caller passes this path as hostKeyLocation to createServerAlias or updateServerAlias.
        p.put("hostKeyLocation", f.getPath());
    }

    /** Adds the server alias alias (hostName, port, hostKeyLocation, proxyAlias, algorithms); answers alias. */
    public static void createServerAlias(IData pipeline) throws ServiceException {
        saveServer(new IDataMap(pipeline), true);
    }

    /** Replaces the fields of the server alias alias; answers alias. */
    public static void updateServerAlias(IData pipeline) throws ServiceException {
        saveServer(new IDataMap(pipeline), false);
    }

    /** Removes the server alias alias, unless a user alias uses it. */
    public static void deleteServerAlias(IData pipeline) throws ServiceException {
        String alias = new IDataMap(pipeline).getAsString("alias");
        // Any user alias whose sftpServerAlias equals the alias blocks the delete; remove itself
        // reports nothing when the alias is absent.
        for (IData u : aliases(USERS).read()) {
            if (alias.equals(new IDataMap(u).getAsString("sftpServerAlias")))
                throw new ServiceException("The SFTP user alias " + new IDataMap(u).getAsString("alias") + " uses the server alias " + alias);
        }
        remove(SERVERS, alias);
    }

    /** Every user alias, as SFTPUserAliases. */
    public static void listUserAliases(IData pipeline) throws ServiceException {
        new IDataMap(pipeline).put(USERS, aliases(USERS).read().toArray(new IData[0]));
    }

    /** The fields of the user alias alias, else an error. */
    public static void getUserAlias(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        copy(find(USERS, p.getAsString("alias"), "SFTP user alias"), p);
    }

    /**
     * Adds the user alias alias: userName, sftpServerAlias (an existing server alias),
     * authenticationType (password or publicKey), password or privateKeyFileLocation and passPhrase,
     * and its connection settings; answers alias.
     */
    public static void createUserAlias(IData pipeline) throws ServiceException {
        saveUser(new IDataMap(pipeline), true);
    }

    /** Replaces the fields of the user alias alias; answers alias. */
    public static void updateUserAlias(IData pipeline) throws ServiceException {
        saveUser(new IDataMap(pipeline), false);
    }

    /** Removes the user alias alias. */
    public static void removeUserAlias(IData pipeline) throws ServiceException {
        remove(USERS, new IDataMap(pipeline).getAsString("alias"));
    }

    /**
     * add selects create (fails on an existing alias) or update (fails on a missing one); store
     * enforces both.
     */
    private static void saveServer(IDataMap p, boolean add) throws ServiceException {
        String alias = p.getAsNonEmptyString("alias");
        if (alias == null || p.getAsNonEmptyString("hostName") == null)
            throw new ServiceException("alias and hostName are required");
        String location = p.getAsNonEmptyString("hostKeyLocation");
        if (location == null)
            throw new ServiceException("The host key of the server is required");
        String line;
        try {
            // Surrounding whitespace, such as the newline getServerHostKey appends, is trimmed
            // before parsing.
            line = Files.readString(new File(location).toPath()).trim();
        } catch (IOException e) {
            throw new ServiceException("Cannot read the host key file " + location);
        }
        // Only these keys are kept, each as a string, and keys that are absent or null are left
        // out of the record.
        IDataMap rec = fields(p, "alias", "hostName", "port", "hostKeyLocation", "proxyAlias", "preferredKeyExchangeAlgorithm",
            "preferredCiphersS2C", "preferredCiphersC2S", "preferredMACC2S", "preferredMACS2C", "minDHKeySize", "maxDHKeySize");
        // port is always stored, as a string, defaulting to 22 and replacing whatever fields
        // copied.
        rec.put("port", String.valueOf(p.getAsInteger("port", 22)));
        rec.put("version", p.getAsString("version", "v2"));
        String[] kex = p.getAsStringArray("preferredKeyExchangeAlgorithms");
        // The comma-joined string wins; the array is used only when no string was given, e.g.
        // {"a","b"} becomes "a,b".
        if (rec.get("preferredKeyExchangeAlgorithm") == null && kex != null && kex.length > 0)
            rec.put("preferredKeyExchangeAlgorithm", String.join(",", kex));
        // A key file that fingerprint cannot parse fails the save before anything is stored.
        rec.put("fingerprint", fingerprint(line, location));
        store(SERVERS, rec, add, "SFTP server alias");
    }

    private static void saveUser(IDataMap p, boolean add) throws ServiceException {
        String alias = p.getAsNonEmptyString("alias");
        if (alias == null || p.getAsNonEmptyString("userName") == null)
            throw new ServiceException("alias and userName are required");
        // Fails when sftpServerAlias is null or names no stored server alias.
        find(SERVERS, p.getAsString("sftpServerAlias"), "SFTP server alias");
        String type = p.getAsString("authenticationType", "password");
        if ("publicKey".equals(type)) {
            String key = p.getAsNonEmptyString("privateKeyFileLocation");
            // With publicKey the key path must name an existing regular file; password, the
            // default, needs no further check.
            if (key == null || !new File(key).isFile())
                throw new ServiceException("The private key file " + key + " does not exist");
        } else if (!"password".equals(type)) {
            throw new ServiceException("authenticationType must be password or publicKey");
        }
        // Checking for a duplicate before the secrets are stored keeps a failed create from
        // storing secrets under an existing alias's handle names.
        if (add) {
            for (IData d : aliases(USERS).read()) {
                if (alias.equals(new IDataMap(d).getAsString("alias")))
                    throw new ServiceException("The SFTP user alias " + alias + " exists already");
            }
        }
        // Each nonempty secret is stored under a handle name such as
        // "sftp.useralias.ftp1.password", and the pipeline value is replaced by what storePassword
        // returns, so the record keeps that in place of the secret.
        for (String secret : new String[] { "password", "passPhrase" }) {
            if (p.getAsNonEmptyString(secret) != null)
                p.put(secret, SFTPClientManager.getInstance().storePassword("sftp.useralias." + alias + "." + secret, p.getAsString(secret)));
        }
        IDataMap rec = fields(p, "alias", "userName", "sftpServerAlias", "authenticationType", "password", "passPhrase",
            "privateKeyFileLocation", "maximumRetries", "retryInterval", "connectionTimeout", "sessionTimeout", "compression",
            "compressionLevel", "strictHostKeyChecking");
        store(USERS, rec, add, "SFTP user alias");
    }

    /** The SHA256 fingerprint of an OpenSSH public key line ("type base64 [comment]"). */
    private static String fingerprint(String line, String location) throws ServiceException {
        // parts[0] is the key type and parts[1] the base64 key blob; a missing blob throws, which
        // the catch turns into the error.
        String[] parts = line.split("\\s+");
        try {
            byte[] blob = Base64.getDecoder().decode(parts[1]);
            ByteBuffer b = ByteBuffer.wrap(blob);
            // The blob starts with a 4-byte big-endian length and then the type name, e.g. 11 then
            // "ssh-ed25519", which must equal the line's first word.
            byte[] type = new byte[b.getInt()];
            b.get(type);
            if (!parts[0].equals(new String(type, StandardCharsets.US_ASCII)))
                throw new IllegalArgumentException(parts[0]);
            // SHA-256 of the whole blob gives 32 bytes, which encode unpadded to 43 base64
            // characters after "SHA256:".
            return "SHA256:" + Base64.getEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(blob));
        } catch (RuntimeException | NoSuchAlgorithmException e) {
            throw new ServiceException("The file " + location + " holds no public key");
        }
    }

    /**
     * Builds a new record holding only the named keys that are present and non-null, each stored
     * as its string form.
     */
    private static IDataMap fields(IDataMap p, String... keys) {
        IDataMap rec = new IDataMap();
        for (String k : keys) {
            if (p.get(k) != null)
                rec.put(k, p.getAsString(k));
        }
        return rec;
    }

    private static void copy(IDataMap rec, IDataMap p) {
        for (String k : rec.keySet())
            p.put(k, rec.get(k));
    }

    /**
     * Returns the first record whose alias matches; a null alias never matches and yields the "No
     * ... named null" error.
     */
    private static IDataMap find(String kind, String alias, String what) throws ServiceException {
        for (IData d : aliases(kind).read()) {
            if (alias != null && alias.equals(new IDataMap(d).getAsString("alias")))
                return new IDataMap(d);
        }
        throw new ServiceException("No " + what + " named " + alias);
    }

    /**
     * Reads the list, drops any record with the same alias and appends rec, so an update replaces
     * the old record and moves it to the end of the list.
     */
    private static synchronized void store(String kind, IDataMap rec, boolean add, String what) throws ServiceException {
        List<IData> all = aliases(kind).read();
        String alias = rec.getAsString("alias");
        boolean found = all.removeIf(d -> alias.equals(new IDataMap(d).getAsString("alias")));
        if (add && found)
            throw new ServiceException("The " + what + " " + alias + " exists already");
        if (!add && !found)
            throw new ServiceException("No " + what + " named " + alias);
        all.add(rec.getIData());
        aliases(kind).write(all);
    }

    /**
     * Drops every record with the alias and writes the list even when none matched.
     */
    private static synchronized void remove(String kind, String alias) throws ServiceException {
        List<IData> all = aliases(kind).read();
        all.removeIf(d -> alias != null && alias.equals(new IDataMap(d).getAsString("alias")));
        aliases(kind).write(all);
    }

    /**
     * A new Store is made on each call; only SERVERS selects the server file.
     */
    private static messaging.Store aliases(String kind) {
        return new messaging.Store(SERVERS.equals(kind) ? "sftp/sftpServerAliases.cnf" : "sftp/sftpUserAliases.cnf", kind, "alias");
    }
}
