// Stand-in for the game's file server (see FirebaseStorage.java): a path in the storage folder.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path + "/" + childPath);
    }

    /** Copies the file to destination; the task fails when the server has no such file. */
    public FileDownloadTask getFile(File destination) {
        File source = new File(FirebaseStorage.storageDir(), path.replaceAll("^/+", ""));
        try {
            if (!source.isFile()) {
                throw new IOException("Object does not exist at location: " + path);
            }
            destination.getParentFile().mkdirs();
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(new FileDownloadTask.TaskSnapshot(), null);
        } catch (IOException e) {
            return new FileDownloadTask(null, e);
        }
    }
}
