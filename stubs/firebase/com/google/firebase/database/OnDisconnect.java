// Stand-in for Firebase Realtime Database: writes queued for a lost connection; this client never loses it.
package com.google.firebase.database;

public class OnDisconnect {
    OnDisconnect() {
    }
}
