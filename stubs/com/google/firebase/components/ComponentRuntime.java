// Stand-in for Firebase's component container: it holds the Realtime Database component.
package com.google.firebase.components;

import firebasedb.DatabaseComponent;

public class ComponentRuntime {
    private final DatabaseComponent databaseComponent = new DatabaseComponent();

    public <T> T get(Class<T> type) {
        return type == DatabaseComponent.class ? type.cast(databaseComponent) : null;
    }
}
