// Stand-in for the database component configurator (the maker's other product, com.zallador.dcc): what is done to a component's tables.
package com.zallador.dcc.comp;

public enum ActionType {
    CREATE, MIGRATE
}
