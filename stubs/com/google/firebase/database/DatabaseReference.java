// Stand-in for the Firebase Realtime Database (not served by Maven Central): a path in the
// in-memory FirebaseDatabase. Objects are stored as the JSON that Gson makes of their fields.
package com.google.firebase.database;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DatabaseReference {

    private static long lastPushTime;
    private static int pushCounter;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String childPath = path;
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath += "/" + segment;
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * New keys sort in the order they were made: the time, then a counter within one millisecond.
     */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            return child(String.format("-%013d%04d", now, pushCounter));
        }
    }

    public DatabaseReference getRef() {
        return this;
    }

    public void setValue(Object value) {
        synchronized (database.root) {
            JsonObject node = database.root;
            String[] segments = path.substring(1).split("/");
            for (int i = 0; i < segments.length - 1; i++) {
                if (!node.has(segments[i]) || !node.get(segments[i]).isJsonObject()) {
                    node.add(segments[i], new JsonObject());
                }
                node = node.getAsJsonObject(segments[i]);
            }
            node.add(segments[segments.length - 1], value == null ? null : new Gson().toJsonTree(value));
        }
    }

    /**
     * The stored value as maps, lists, strings, numbers and booleans, or null.
     */
    public Object getValue() {
        synchronized (database.root) {
            JsonElement node = database.root;
            for (String segment : path.substring(1).split("/")) {
                if (node == null || !node.isJsonObject()) {
                    return null;
                }
                node = node.getAsJsonObject().get(segment);
            }
            return new Gson().fromJson(node, Object.class);
        }
    }

    @Override
    public String toString() {
        StringBuilder url = new StringBuilder(FirebaseDatabase.URL);
        for (String segment : path.substring(1).split("/")) {
            url.append('/').append(Uri.encode(segment));
        }
        return url.toString();
    }
}
