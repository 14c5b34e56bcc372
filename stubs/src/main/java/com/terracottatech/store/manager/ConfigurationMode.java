// Stand-in for the dataset store client (com.terracottatech.store, not served by a registry): datasets kept in memory.
package com.terracottatech.store.manager;

/** How a manager treats the datasets of its configuration: AUTO makes those that are missing. */
public enum ConfigurationMode {
    AUTO
}
