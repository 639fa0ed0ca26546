// Stand-in for com.google.firebase.firestore.ListenerRegistration (Cloud Firestore,
// firebase-firestore), which Maven Central does not serve. The app only calls remove() on one;
// no other Firestore class is used by its own code.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener; calling it again does nothing. */
    void remove();
}
