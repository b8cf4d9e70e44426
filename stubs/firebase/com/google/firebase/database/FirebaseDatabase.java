// Stand-in for Firebase Realtime Database: a tree held in memory by this process, with its events.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * One instance per database URL of a FirebaseApp. Children are kept sorted by key, and push keys
 * sort in push order. Every event is delivered on the main thread, with a snapshot taken when the
 * event happened. The client counts as always connected: ".info/connected" is true.
 */
public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private boolean used;
    private long lastPushTime;
    private int pushCount;

    private FirebaseDatabase() {
        TreeMap<String, Object> info = new TreeMap<>();
        info.put("connected", true);
        root.put(".info", info);
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        String url = app.getOptions().getDatabaseUrl();
        if (url == null) {
            throw new DatabaseException("Failed to get FirebaseDatabase instance: no database URL in the options of FirebaseApp " + app.getName());
        }
        FirebaseDatabase database = instances.get(url);
        if (database == null) {
            database = new FirebaseDatabase();
            instances.put(url, database);
        }
        return database;
    }

    /**
     * The data lives as long as the process, so there is nothing more to keep; like the real
     * client, this may only be called before the instance is used.
     */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        // The flag is ignored; with true, the real client would keep the data on disk across
        // restarts.
        if (used) {
            throw new DatabaseException("Calls to setPersistenceEnabled() must be made before any other usage of FirebaseDatabase instance.");
        }
    }

    public synchronized DatabaseReference getReference(String path) {
        used = true;
        return new DatabaseReference(this, normalize(path));
    }

    synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        // Push keys here are a dash, the 13-digit millisecond time and a 6-digit counter, with no
        // random part; the real client builds 20-character keys from a time prefix and random
        // characters.
        return String.format(Locale.US, "-%013d%06d", now, pushCount);
    }

    synchronized void setValue(String path, Object value) {
        List<String> keys = split(path);
        TreeMap<String, Object> parent = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            Object child = parent.get(key);
            if (!(child instanceof TreeMap)) {
                child = new TreeMap<String, Object>();
                parent.put(key, child);
            }
            parent = cast(child);
        }
        String key = keys.get(keys.size() - 1);
        boolean existed = parent.containsKey(key);
        Object encoded = encode(value);
        if (encoded == null) {
            parent.remove(key);
        } else {
            parent.put(key, encoded);
        }
        String parentPath = TextUtils.join("/", keys.subList(0, keys.size() - 1));
        for (Registration registration : registrations) {
            if (registration.childListener != null) {
                // Child listeners hear only adds and changes of direct children. Unlike the real
                // client, a removal never calls onChildRemoved and a write deeper inside a child
                // raises no onChildChanged. A limit is also not kept after the first delivery, so
                // no child is removed as new ones arrive.
                if (encoded != null && registration.path.equals(parentPath)) {
                    postChild(registration.childListener, !existed, encode(encoded), parent.lowerKey(key));
                }
            } else if (isUnder(path, registration.path) || isUnder(registration.path, path)) {
                postValue(registration.valueListener, encode(valueAt(registration.path)));
            }
        }
    }

    /** Delivers the last children (all when limit is 0) at once, then each one added later. */
    synchronized void addChildEventListener(String path, int limit, ChildEventListener listener) {
        registrations.add(new Registration(path, listener, null));
        Object node = valueAt(path);
        if (node instanceof TreeMap) {
            List<String> keys = new ArrayList<>(cast(node).keySet());
            int from = limit > 0 ? Math.max(0, keys.size() - limit) : 0;
            for (int i = from; i < keys.size(); i++) {
                postChild(listener, true, encode(cast(node).get(keys.get(i))), i > from ? keys.get(i - 1) : null);
            }
        }
    }

    synchronized void addValueEventListener(String path, ValueEventListener listener) {
        registrations.add(new Registration(path, null, listener));
        postValue(listener, encode(valueAt(path)));
    }

    /** Ends the listener's registrations at this location; their events not yet delivered are dropped. */
    synchronized void removeEventListener(String path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.path.equals(path)
                    && (registration.childListener == listener || registration.valueListener == listener)) {
                registrations.remove(i);
            }
        }
    }

    private Object valueAt(String path) {
        Object node = root;
        for (String key : split(path)) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = cast(node).get(key);
        }
        return node;
    }

    private synchronized boolean isRegistered(Object listener) {
        for (Registration registration : registrations) {
            if (registration.childListener == listener || registration.valueListener == listener) {
                return true;
            }
        }
        return false;
    }

    private void postChild(final ChildEventListener listener, final boolean added, Object value, final String previousChildKey) {
        final DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered(listener)) {
                    return;
                }
                if (added) {
                    listener.onChildAdded(snapshot, previousChildKey);
                } else {
                    listener.onChildChanged(snapshot, previousChildKey);
                }
            }
        });
    }

    private void postValue(final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(listener)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }

    /**
     * Copies a value into the stored form: strings, booleans and numbers as they are, maps and
     * objects (by their public fields) as sorted maps; null leaves nothing.
     */
    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    putEncoded(map, String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                // Only public fields are read, where the real client also uses getters. A list or
                // array has no such fields, so it is stored as nothing instead of as indexed
                // children.
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        putEncoded(map, field.getName(), field.get(value));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new DatabaseException("Can't store " + value.getClass().getName() + ": " + e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putEncoded(Map<String, Object> map, String key, Object value) {
        Object encoded = encode(value);
        if (encoded != null) {
            map.put(key, encoded);
        }
    }

    static String normalize(String path) {
        return TextUtils.join("/", split(path));
    }

    private static List<String> split(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeAll(Arrays.asList(""));
        return keys;
    }

    private static boolean isUnder(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> cast(Object node) {
        return (TreeMap<String, Object>) node;
    }

    private static class Registration {
        final String path;
        final ChildEventListener childListener;
        final ValueEventListener valueListener;

        Registration(String path, ChildEventListener childListener, ValueEventListener valueListener) {
            this.path = path;
            this.childListener = childListener;
            this.valueListener = valueListener;
        }
    }
}
