// Stand-in for Firebase Realtime Database: a path in the tree held by FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, 0);
    }

    /** A new child with a unique key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return new DatabaseReference(database, FirebaseDatabase.normalize(path + "/" + database.nextPushKey()));
    }

    /** The tree is local, so the write is done when this returns. */
    public Task<Void> setValue(Object value) {
        database.setValue(path, value);
        return Tasks.forResult(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }
}
