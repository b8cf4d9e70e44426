// Stand-in for Firebase Realtime Database: the error handed to onCancelled; this local tree never cancels.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
