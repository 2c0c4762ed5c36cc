// Stand-in for the game's server database (Firebase Realtime Database, not served): values are read
// from database.json in the stand-in server folder, the folder that the system property
// wequiz.server.dir names (default stubs/server).
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    static File serverDir() {
        return new File(System.getProperty("wequiz.server.dir", "stubs/server"));
    }
}
