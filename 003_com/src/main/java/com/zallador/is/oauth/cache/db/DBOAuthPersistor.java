/*
 * Stores OAuth clients, scopes, tokens, access tokens and refresh tokens as Java-serialized blobs
 * in five tables. Every operation borrows a connection through withConnection, which first makes
 * sure the tables exist for the current database URL and always releases the connection
 * afterwards. A write replaces a row by deleting and inserting it in one transaction, and a read
 * deserializes the DATA column. Access and refresh rows carry their token's id in TOKEN_ID, which
 * the cascading deletes and the expiry sweep use to find the rows of a token.
 */
package com.zallador.is.oauth.cache.db;

import com.wm.app.b2b.server.JDBCConnectionManager;
import com.zallador.is.oauth.cache.OAuthPersistor;
import com.zallador.is.oauth.config.AccessToken;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.RefreshToken;
import com.zallador.is.oauth.config.Scope;
import com.zallador.is.oauth.config.Token;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Keeps the OAuth data in the server's internal database (function alias ISInternal), one table
 * per kind, each record by its id with the record serialized; the tables are made on first use.
 */
public class DBOAuthPersistor implements OAuthPersistor {

    /**
     * Each table gets the same four columns: ID as key, TOKEN_ID linking to a token, EXPIRES
     * compared against System.currentTimeMillis or -1 for never, and the serialized record in
     * DATA.
     */
    static final String CLIENTS = "OAUTH_CLIENTS";
    static final String SCOPES = "OAUTH_SCOPES";
    static final String TOKENS = "OAUTH_TOKENS";
    static final String ACCESS_TOKENS = "OAUTH_ACCESS_TOKENS";
    static final String REFRESH_TOKENS = "OAUTH_REFRESH_TOKENS";

    /** The database whose tables were made or found; another one (a server restarted on another home) is checked again. */
    private static volatile String tablesReady;

    /**
     * A unit of database work run on a borrowed connection; its checked exceptions pass through
     * withConnection unchanged.
     */
    private interface Work<T> {
        T run(Connection c) throws Exception;
    }

    /**
     * Returns the connection to the pool even when the work fails. The unsynchronized URL check
     * lets most calls skip the table check, so only a first use, or a use after the URL changed,
     * enters the synchronized createTables.
     */
    private static <T> T withConnection(Work<T> work) throws Exception {
        Connection c = JDBCConnectionManager.getConnection(JDBCConnectionManager.IS_INTERNAL);
        try {
            if (!JDBCConnectionManager.getURL(JDBCConnectionManager.IS_INTERNAL).equals(tablesReady))
                createTables(c);
            return work.run(c);
        } finally {
            JDBCConnectionManager.releaseConnection(JDBCConnectionManager.IS_INTERNAL, c);
        }
    }

    /**
     * Synchronized so that concurrent first callers create the tables once; the URL is checked
     * again inside because another thread may have finished while this one waited. A table the
     * metadata already lists is skipped, so its rows are kept, and tablesReady is set only after
     * all five exist, so a failure partway makes the next call try again.
     */
    private static synchronized void createTables(Connection c) throws SQLException {
        String url = JDBCConnectionManager.getURL(JDBCConnectionManager.IS_INTERNAL);
        if (url.equals(tablesReady))
            return;
        for (String t : new String[] { CLIENTS, SCOPES, TOKENS, ACCESS_TOKENS, REFRESH_TOKENS }) {
            try (ResultSet rs = c.getMetaData().getTables(null, null, t, null)) {
                if (rs.next())
                    continue;
            }
            try (Statement s = c.createStatement()) {
                s.executeUpdate("CREATE TABLE " + t + " (ID VARCHAR(512) NOT NULL PRIMARY KEY, "
                    + "TOKEN_ID VARCHAR(512), EXPIRES BIGINT, DATA BLOB)");
            }
        }
        tablesReady = url;
    }

    /**
     * The object stream is closed before toByteArray so that its buffered bytes reach bos.
     */
    private static byte[] serialize(Serializable o) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(o);
        }
        return bos.toByteArray();
    }

    /**
     * Reading a blob needs the stored record's class to be loadable, else ClassNotFoundException
     * is thrown.
     */
    private static Object deserialize(byte[] b) throws IOException, ClassNotFoundException {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b))) {
            return ois.readObject();
        }
    }

    /**
     * Serializes before borrowing the connection, then deletes and inserts under one commit; a
     * failure in either statement rolls back and leaves the old row in place. Auto-commit is
     * switched back on in finally because the connection returns to a shared pool.
     */
    private static void put(String table, String id, String tokenId, long expires, Serializable record) throws Exception {
        byte[] data = serialize(record);
        withConnection(c -> {
            c.setAutoCommit(false);
            try (PreparedStatement del = c.prepareStatement("DELETE FROM " + table + " WHERE ID = ?");
                 PreparedStatement ins = c.prepareStatement("INSERT INTO " + table + " (ID, TOKEN_ID, EXPIRES, DATA) VALUES (?, ?, ?, ?)")) {
                del.setString(1, id);
                del.executeUpdate();
                ins.setString(1, id);
                ins.setString(2, tokenId);
                ins.setLong(3, expires);
                ins.setBytes(4, data);
                ins.executeUpdate();
                c.commit();
            } catch (Exception e) {
                c.rollback();
                throw e;
            } finally {
                c.setAutoCommit(true);
            }
            return null;
        });
    }

    /**
     * Deletes every row whose column equals value: ID removes one record, TOKEN_ID all rows of a
     * token. A null value returns without touching the database.
     */
    private static void delete(String table, String column, String value) throws Exception {
        if (value == null)
            return;
        withConnection(c -> {
            try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE " + column + " = ?")) {
                ps.setString(1, value);
                return ps.executeUpdate();
            }
        });
    }

    /**
     * Gives the deserialized record with this id, or null when the id is null or no row matches.
     */
    private static Object get(String table, String id) throws Exception {
        if (id == null)
            return null;
        return withConnection(c -> {
            try (PreparedStatement ps = c.prepareStatement("SELECT DATA FROM " + table + " WHERE ID = ?")) {
                ps.setString(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? deserialize(rs.getBytes(1)) : null;
                }
            }
        });
    }

    /**
     * All rows are read into a list while the connection is held; the handler is called only after
     * it is released, so handler work never holds a database connection. The cast to T is not
     * checked here.
     */
    @SuppressWarnings("unchecked")
    private static <T> void loadAll(String table, CacheCallbackHandler<T> handler) throws Exception {
        List<Object> records = withConnection(c -> {
            List<Object> l = new ArrayList<>();
            try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT DATA FROM " + table)) {
                while (rs.next())
                    l.add(deserialize(rs.getBytes(1)));
            }
            return l;
        });
        for (Object r : records)
            handler.process((T) r);
    }

    /**
     * Adapts get for lazy cache loading: a miss gives null, and a database failure is rethrown as
     * IllegalStateException because a Function cannot throw checked exceptions.
     */
    private static Function<String, Object> loader(String table) {
        return id -> {
            try {
                return get(table, id);
            } catch (Exception e) {
                throw new IllegalStateException("Reading " + table + " failed: " + e, e);
            }
        };
    }

    public void loadClientRegistrations(CacheCallbackHandler<ClientRegistration> handler) throws Exception {
        loadAll(CLIENTS, handler);
    }

    public void loadScopeData(CacheCallbackHandler<Scope> handler) throws Exception {
        loadAll(SCOPES, handler);
    }

    public void loadTokens(CacheCallbackHandler<Token> handler) throws Exception {
        loadAll(TOKENS, handler);
    }

    public void loadAccessToken(CacheCallbackHandler<AccessToken> handler) throws Exception {
        loadAll(ACCESS_TOKENS, handler);
    }

    public void loadRefreshToken(CacheCallbackHandler<RefreshToken> handler) throws Exception {
        loadAll(REFRESH_TOKENS, handler);
    }

    public Function<String, Object> getLazyAccessTokenLoader() {
        return loader(ACCESS_TOKENS);
    }

    public Function<String, Object> getLazyTokenLoader() {
        return loader(TOKENS);
    }

    public Function<String, Object> getLazyRefreshTokenLoader() {
        return loader(REFRESH_TOKENS);
    }

    /**
     * Clients and scopes do not expire and belong to no token, so EXPIRES is -1 and TOKEN_ID null.
     */
    public void storeClientRegistration(ClientRegistration client) throws Exception {
        put(CLIENTS, client.getClientId(), null, -1, client);
    }

    public void deleteClientRegistration(String clientId) throws Exception {
        delete(CLIENTS, "ID", clientId);
    }

    public void storeScope(Scope scope) throws Exception {
        put(SCOPES, scope.getName(), null, -1, scope);
    }

    public void deleteScope(String name) throws Exception {
        delete(SCOPES, "ID", name);
    }

    /**
     * Access tokens are the only records stored with a real expiry, which the expired-token sweep
     * selects on.
     */
    public void storeAccessToken(AccessToken at) throws Exception {
        put(ACCESS_TOKENS, at.getAccessTokenId(), at.getTokenId(), at.getExpireTime(), at);
    }

    public void storeToken(Token token) throws Exception {
        // A token row names itself in TOKEN_ID.
        put(TOKENS, token.getTokenId(), token.getTokenId(), -1, token);
    }

    public void storeRefreshToken(RefreshToken rt) throws Exception {
        // Refresh tokens are kept with EXPIRES -1, so the expiry sweep never removes them.
        put(REFRESH_TOKENS, rt.getRefreshTokenId(), rt.getTokenId(), -1, rt);
    }

    /** Deletes a token with its access and refresh tokens. */
    public void deleteToken(Token token) throws Exception {
        // Access rows go first, then refresh rows, then the token row; each delete borrows its own
        // connection under auto-commit, so a failure partway leaves the token with some of its
        // rows already gone.
        delete(ACCESS_TOKENS, "TOKEN_ID", token.getTokenId());
        delete(REFRESH_TOKENS, "TOKEN_ID", token.getTokenId());
        delete(TOKENS, "ID", token.getTokenId());
    }

    public void deleteAccessToken(AccessToken at, boolean deleteToken) throws Exception {
        // Removes only the access row by its id; the token row follows only when deleteToken is
        // set, without looking at refresh tokens.
        delete(ACCESS_TOKENS, "ID", at.getAccessTokenId());
        if (deleteToken)
            delete(TOKENS, "ID", at.getTokenId());
    }

    public void deleteRefreshToken(RefreshToken rt) throws Exception {
        delete(REFRESH_TOKENS, "ID", rt.getRefreshTokenId());
    }

    /**
     * Empties the three token tables in that order on one connection, each statement committed by
     * itself; clients and scopes stay.
     */
    public void deleteAllTokens() throws Exception {
        withConnection(c -> {
            try (Statement s = c.createStatement()) {
                s.executeUpdate("DELETE FROM " + ACCESS_TOKENS);
                s.executeUpdate("DELETE FROM " + REFRESH_TOKENS);
                s.executeUpdate("DELETE FROM " + TOKENS);
            }
            return null;
        });
    }

    /** Deletes at most maxRows expired access tokens (and their tokens when left without an access or refresh token). */
    public Function<Integer, Object> expiredAccessTokensRemover() {
        // Each call of the returned function runs one sweep: it lists expired access tokens,
        // deletes them, and then deletes each one's token if nothing else names it. A null or
        // non-positive maxRows means no limit; with maxRows 2 and five expired rows, two are
        // removed and 2 is returned.
        return maxRows -> {
            try {
                return withConnection(c -> {
                    List<String[]> expired = new ArrayList<>();
                    try (PreparedStatement ps = c.prepareStatement("SELECT ID, TOKEN_ID FROM " + ACCESS_TOKENS
                            + " WHERE EXPIRES <> -1 AND EXPIRES < ?")) {
                        // With now at 1000, rows expiring at 500, -1 and 2000 give only the first;
                        // -1 is excluded on its own because it is below any clock value.
                        ps.setLong(1, System.currentTimeMillis());
                        try (ResultSet rs = ps.executeQuery()) {
                            // The limit is checked after each row is fetched, so the list stops at
                            // exactly maxRows entries.
                            while (rs.next() && (maxRows == null || maxRows <= 0 || expired.size() < maxRows))
                                expired.add(new String[] { rs.getString(1), rs.getString(2) });
                        }
                    }
                    for (String[] e : expired) {
                        try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + ACCESS_TOKENS + " WHERE ID = ?")) {
                            ps.setString(1, e[0]);
                            ps.executeUpdate();
                        }
                        // An access token with no token id has no token row to clean up.
                        if (e[1] == null)
                            continue;
                        // Runs after the access row is gone, so the NOT EXISTS tests see only the
                        // rows left; a token still named by another access token or by any refresh
                        // token stays.
                        try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + TOKENS + " WHERE ID = ? AND NOT EXISTS (SELECT 1 FROM "
                                + ACCESS_TOKENS + " WHERE TOKEN_ID = ?) AND NOT EXISTS (SELECT 1 FROM " + REFRESH_TOKENS + " WHERE TOKEN_ID = ?)")) {
                            ps.setString(1, e[1]);
                            ps.setString(2, e[1]);
                            ps.setString(3, e[1]);
                            ps.executeUpdate();
                        }
                    }
                    // Counts the access tokens removed, not the token rows.
                    return Integer.valueOf(expired.size());
                });
            } catch (Exception e) {
                throw new IllegalStateException("Removing expired access tokens failed: " + e, e);
            }
        };
    }
}
