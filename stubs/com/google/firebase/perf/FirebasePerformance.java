// Stand-in for com.google.firebase.perf.FirebasePerformance (Firebase Performance Monitoring,
// firebase-perf), which Maven Central does not serve. It records nothing; it only keeps the
// collection switch that the app sets.
package com.google.firebase.perf;

public class FirebasePerformance {
    private static FirebasePerformance instance;

    private volatile boolean collectionEnabled;

    private FirebasePerformance() {
    }

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
