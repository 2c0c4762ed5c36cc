// Stand-in for the game's server database (see FirebaseDatabase.java): a path into database.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(path + "/" + key);
    }

    /** Reads the value once and answers on the main thread, as the database does. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        JsonNode value;
        DatabaseError error = null;
        try {
            value = new ObjectMapper().readTree(new File(FirebaseDatabase.serverDir(), "database.json"));
            for (String key : path.split("/")) {
                value = value == null ? null : value.get(key);
            }
        } catch (Exception e) {
            value = null;
            error = new DatabaseError(e);
        }
        JsonNode node = value;
        DatabaseError cancelled = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancelled != null) {
                listener.onCancelled(cancelled);
            } else {
                listener.onDataChange(new DataSnapshot(node));
            }
        });
    }

    /**
     * Empty here, unlike Firebase, which detaches the listener so that a callback not yet
     * delivered does not run.
     */
    public void removeEventListener(ValueEventListener listener) {
    }
}
