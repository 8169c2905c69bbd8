// Stand-in for Firebase Firestore (a Google service): a document's fields.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DocumentSnapshot {

    private final JsonObject fields;

    DocumentSnapshot(JsonObject fields) {
        this.fields = fields;
    }

    private JsonElement field(String name) {
        JsonElement value = fields.get(name);
        return value == null || value.isJsonNull() ? null : value;
    }

    public Object get(String name) {
        JsonElement value = field(name);
        // Gives every field as a String, where Firestore returns the stored type, such as a Long
        // or Boolean.
        return value == null ? null : value.getAsString();
    }

    public String getString(String name) {
        JsonElement value = field(name);
        return value == null ? null : value.getAsString();
    }

    public Boolean getBoolean(String name) {
        JsonElement value = field(name);
        return value == null ? null : value.getAsBoolean();
    }

    public <T> T toObject(Class<T> type) {
        return new Gson().fromJson(fields, type);
    }
}
