// Stand-in for the Firebase Realtime Database (not served by Maven Central): a small in-memory
// database. Values are stored as JSON trees at their paths, and a reference prints as its URL.
package com.google.firebase.database;

import com.google.gson.JsonObject;

public class FirebaseDatabase {

    static final String URL = "https://livepoll.firebaseio.local";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final JsonObject root = new JsonObject();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        if (!url.startsWith(URL + "/")) {
            throw new IllegalArgumentException("Invalid URL (" + url + ") passed to getReference()");
        }
        return getReference(android.net.Uri.decode(url.substring(URL.length())));
    }
}
