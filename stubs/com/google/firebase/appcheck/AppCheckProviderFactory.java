// Stand-in for com.google.firebase.appcheck.AppCheckProviderFactory (Firebase App Check,
// firebase-appcheck), which Maven Central does not serve. The app only tests whether an object
// found by reflection is one; it never asks a provider for a token, and none is given here.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
