// Stand-in for Firebase Storage (a Google service): one stored file.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class StorageReference {

    private final String name;

    StorageReference(String name) {
        this.name = name;
    }

    /** Fails for a missing file and for one larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        JsonObject files = FirebaseApp.data("storage");
        if (files == null) return Tasks.forException(new IOException("Storage unavailable"));
        if (!files.has(name)) return Tasks.forException(new FileNotFoundException(name));
        byte[] bytes = files.get(name).getAsString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxDownloadSizeBytes) return Tasks.forException(new IOException(name + " is too large"));
        return Tasks.forResult(bytes);
    }
}
