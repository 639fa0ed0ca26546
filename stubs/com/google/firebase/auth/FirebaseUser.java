// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth), which Maven Central does
// not serve. Own code: the signed-in user's id and whether the account is anonymous.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
