// Stand-in for Firebase Firestore (a Google service): documents come from the "firestore" section
// of the stand-in data file (see FirebaseApp), keyed by their path.
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }
}
