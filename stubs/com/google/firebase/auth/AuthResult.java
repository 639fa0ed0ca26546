// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth), which Maven Central does not
// serve. The app only casts a sign-in result to this type; sign-in never succeeds in this build
// (see FirebaseAuth), so no instance is ever made.
package com.google.firebase.auth;

public interface AuthResult {
}
