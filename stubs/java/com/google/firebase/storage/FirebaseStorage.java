// Stand-in for Firebase Storage (a Google service): files are the texts of the "storage" section
// of the stand-in data file (see FirebaseApp), by name.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference(String name) {
        return new StorageReference(name);
    }
}
