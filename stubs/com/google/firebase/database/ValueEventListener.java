// Stand-in for com.google.firebase.database.ValueEventListener (firebase-database), which Maven
// Central does not serve: told the value at a path when it is first read and after each change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
