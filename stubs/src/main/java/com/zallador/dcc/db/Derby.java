// Stand-in for the database component configurator (the maker's other product, com.zallador.dcc): an Apache Derby database.
package com.zallador.dcc.db;

public final class Derby extends DBMS {
    public Derby(String url, Credentials credentials, Object options) {
        super(url, credentials);
    }

    public String getType() {
        return "derby";
    }
}
