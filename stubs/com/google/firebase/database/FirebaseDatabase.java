// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database,
// firebase-database), which Maven Central does not serve. Own code written from the app's calls.
// Each database (one per URL) is a tree kept in memory in this process: what is written through
// a DatabaseReference is kept and handed to the value listeners of the paths it touches, on the
// main thread, as the real client does with the server's data. Nothing leaves the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static final String DEFAULT_URL = "";
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    private final Object lock = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    /** The whole tree: null when empty, else a HashMap of the root's children. */
    private Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(DEFAULT_URL);
    }

    public static FirebaseDatabase getInstance(String url) {
        if (url == null) {
            throw new DatabaseException("The database URL must not be null");
        }
        String key = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        synchronized (INSTANCES) {
            FirebaseDatabase database = INSTANCES.get(key);
            if (database == null) {
                database = new FirebaseDatabase();
                INSTANCES.put(key, database);
            }
            return database;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** The in-memory tree is always reachable, so there is no connection to resume. */
    public void goOnline() {
    }

    /** The tree lives in memory only, so there is no disk cache to turn on. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    // ---- used by DatabaseReference ----

    void write(List<String> path, Object value) {
        Object normalized = Values.normalize(value);
        List<Runnable> events = new ArrayList<>();
        synchronized (lock) {
            List<Registration> touched = new ArrayList<>();
            List<Object> before = new ArrayList<>();
            for (Registration registration : registrations) {
                if (related(registration.path, path)) {
                    touched.add(registration);
                    before.add(Values.copy(Values.at(root, registration.path)));
                }
            }
            root = Values.put(root, path, 0, normalized);
            for (int i = 0; i < touched.size(); i++) {
                Registration registration = touched.get(i);
                Object after = Values.at(root, registration.path);
                if (!Objects.equals(before.get(i), after)) {
                    events.add(deliver(registration, Values.copy(after)));
                }
            }
        }
        for (Runnable event : events) {
            mainHandler.post(event);
        }
    }

    void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        Runnable first;
        synchronized (lock) {
            registrations.add(registration);
            first = deliver(registration, Values.copy(Values.at(root, path)));
        }
        mainHandler.post(first);
    }

    void removeListener(List<String> path, ValueEventListener listener) {
        synchronized (lock) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration registration = registrations.get(i);
                if (registration.listener == listener && registration.path.equals(path)) {
                    registration.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    private static Runnable deliver(Registration registration, Object value) {
        String key = registration.path.isEmpty()
                ? null : registration.path.get(registration.path.size() - 1);
        DataSnapshot snapshot = new DataSnapshot(key, value);
        return () -> {
            if (registration.active) {
                registration.listener.onDataChange(snapshot);
            }
        };
    }

    /** True when one path is the other or lies under it. */
    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
