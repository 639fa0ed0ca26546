// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, firebase-auth),
// which Maven Central does not serve. Own code written from the app's calls.
// Nobody is signed in until a test's own call to signInForTest(); signing in with a
// credential or an email and password needs the Firebase server, so it fails as an unreachable server would.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    /** Told on registration and on every sign-in and sign-out, on the main thread. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Checking the credential needs the Firebase server, which this build cannot reach. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null) {
            throw new IllegalArgumentException("credential must not be null");
        }
        return Tasks.forException(new FirebaseNetworkException(
                "A network error has occurred: the authentication server is unreachable."));
    }

    /** Checking the email and password needs the Firebase server, which this build cannot reach. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return Tasks.forException(new FirebaseNetworkException(
                "A network error has occurred: the authentication server is unreachable."));
    }

    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    /**
     * Not in the real API: the only way to sign a user in with this stand-in. For tests alone;
     * the app never calls it.
     */
    public FirebaseUser signInForTest(String uid, boolean anonymous) {
        if (uid == null || uid.isEmpty()) {
            throw new IllegalArgumentException("uid must not be empty");
        }
        currentUser = new FirebaseUser(uid, anonymous);
        notifyListeners();
        return currentUser;
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            mainHandler.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(this);
                }
            });
        }
    }
}
