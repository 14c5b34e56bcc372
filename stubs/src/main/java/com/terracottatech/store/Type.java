// Stand-in for the dataset store client (com.terracottatech.store, not served by a registry): datasets kept in memory.
package com.terracottatech.store;

/** The key type of a dataset. */
public final class Type<T> {
    private final Class<T> jdkType;

    private Type(Class<T> jdkType) {
        this.jdkType = jdkType;
    }

    public static <T> Type<T> forJdkType(Class<T> jdkType) {
        return new Type<>(jdkType);
    }

    public Class<T> getJDKType() {
        return jdkType;
    }
}
