// Stand-in for Firebase Firestore (a Google service): one document by its path.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;

import java.io.IOException;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(path + "/" + id);
    }

    /** A missing document gives a snapshot with no fields, as Firestore does. */
    public Task<DocumentSnapshot> get() {
        JsonObject documents = FirebaseApp.data("firestore");
        if (documents == null) return Tasks.forException(new IOException("Firestore unavailable"));
        JsonObject fields = documents.has(path) ? documents.getAsJsonObject(path) : new JsonObject();
        return Tasks.forResult(new DocumentSnapshot(fields));
    }
}
