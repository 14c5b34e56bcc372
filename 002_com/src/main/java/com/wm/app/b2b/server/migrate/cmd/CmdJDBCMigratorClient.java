/*
 * Models the database settings that a command-line JDBC migration gathers for each pool alias.
 * DBProperty is a mutable holder whose alias is fixed when it is made, whose validate method
 * requires the alias, URL and user, and whose identity is the alias alone.
 */
package com.wm.app.b2b.server.migrate.cmd;

import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.util.Strings;

import java.util.Objects;

/** The JDBC settings that the command-line migration gathers for each pool alias. */
public final class CmdJDBCMigratorClient {

    /**
     * Never instantiated; the class only nests DBProperty.
     */
    private CmdJDBCMigratorClient() {
    }

    /** The database of one pool alias: URL, user, password and the function aliases that use it. */
    public static final class DBProperty {
        private final String alias;
        private String url;
        private String userName;
        private String password;
        /**
         * Starts as an empty string rather than null, so the getter gives "" until the setter
         * replaces it.
         */
        private String functionalAliases = "";

        public DBProperty(String alias) {
            this.alias = alias;
        }

        public String getAlias() {
            return alias;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getFunctionalAliases() {
            return functionalAliases;
        }

        public void setFunctionalAliases(String functionalAliases) {
            this.functionalAliases = functionalAliases;
        }

        /** @throws MigrationException when the alias, URL or user is missing */
        public void validate() throws MigrationException {
            // The password and function aliases are not checked, so a property without a password
            // passes.
            if (Strings.isEmpty(alias) || Strings.isEmpty(url) || Strings.isEmpty(userName))
                throw new MigrationException("The database of pool alias " + alias + " needs a URL and a user");
        }

        /**
         * Equal by alias alone, so two properties with one alias but different URLs are equal, and
         * a set keeps only the first one added; hashCode hashes the same alias to match.
         */
        public boolean equals(Object o) {
            return o instanceof DBProperty && Objects.equals(alias, ((DBProperty) o).alias);
        }

        public int hashCode() {
            return Objects.hashCode(alias);
        }
    }
}
