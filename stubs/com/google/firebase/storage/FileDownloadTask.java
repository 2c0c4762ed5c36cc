// Stand-in for the game's file server (see FirebaseStorage.java): a download already done.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(TaskSnapshot result, Exception exception) {
        super(result, exception);
    }

    public static class TaskSnapshot {
    }
}
