// Stand-in for the game's file server (Firebase Storage, not served): files are copied from the
// storage folder of the stand-in server folder (system property wequiz.server.dir, default
// stubs/server), as a download would.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File storageDir() {
        return new File(System.getProperty("wequiz.server.dir", "stubs/server"), "storage");
    }
}
