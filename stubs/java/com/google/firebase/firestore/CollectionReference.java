// Stand-in for Firebase Firestore (a Google service): a collection, the documents whose path is
// its own plus one more segment.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionReference {

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + id);
    }

    public Task<QuerySnapshot> get() {
        JsonObject documents = FirebaseApp.data("firestore");
        if (documents == null) return Tasks.forException(new IOException("Firestore unavailable"));
        List<DocumentSnapshot> found = new ArrayList<>();
        // Documents come in the order of the data file, not sorted by document ID as a Firestore
        // query returns them.
        for (Map.Entry<String, JsonElement> entry : documents.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0) {
                found.add(new DocumentSnapshot(entry.getValue().getAsJsonObject()));
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
