// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth), which Maven Central does
// not serve. Own code: holds the provider and the tokens that a sign-in would send to the server.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String idToken;
    final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
