// Stand-in for Play services' Scope (an OAuth scope name).
package com.google.android.gms.common.api;

/**
 * Unlike Play services' Scope, which rejects a null or empty scope name, this stub accepts any
 * name without checking it.
 */
public class Scope {
    public final String name;

    public Scope(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && name.equals(((Scope) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
