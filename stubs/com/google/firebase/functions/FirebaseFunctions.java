// Stand-in for com.google.firebase.functions.FirebaseFunctions (Cloud Functions for Firebase,
// firebase-functions), which Maven Central does not serve. Own code written from the app's calls.
// Every callable function runs on the server, which this build cannot reach, so each call fails
// as an unreachable server would (see HttpsCallableReference).
package com.google.firebase.functions;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFunctions {
    private static final Map<String, FirebaseFunctions> INSTANCES = new HashMap<>();

    private final String region;

    private FirebaseFunctions(String region) {
        this.region = region;
    }

    public static FirebaseFunctions getInstance(String regionOrCustomDomain) {
        if (regionOrCustomDomain == null || regionOrCustomDomain.isEmpty()) {
            throw new IllegalArgumentException("regionOrCustomDomain must not be empty");
        }
        synchronized (INSTANCES) {
            FirebaseFunctions functions = INSTANCES.get(regionOrCustomDomain);
            if (functions == null) {
                functions = new FirebaseFunctions(regionOrCustomDomain);
                INSTANCES.put(regionOrCustomDomain, functions);
            }
            return functions;
        }
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name must not be empty");
        }
        return new HttpsCallableReference(region, name);
    }
}
