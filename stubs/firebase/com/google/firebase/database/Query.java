// Stand-in for Firebase Realtime Database: a location, optionally limited to its last children.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final int limit;

    Query(FirebaseDatabase database, String path, int limit) {
        this.database = database;
        this.path = path;
        this.limit = limit;
    }

    /**
     * Firebase throws IllegalArgumentException for a limit below 1 or for a second limit, but this
     * stub accepts both.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildEventListener(path, limit, listener);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueEventListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeEventListener(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeEventListener(path, listener);
    }
}
