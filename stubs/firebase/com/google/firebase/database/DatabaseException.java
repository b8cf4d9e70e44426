// Stand-in for Firebase Realtime Database: its unchecked error.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
