// Stand-in for Firebase Remote Config (a Google service): fetch reads the "remoteconfig" section of
// the stand-in data file (see FirebaseApp), activate makes the fetched values current; a value not
// set reads false.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;

import java.io.IOException;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private JsonObject fetched;
    private JsonObject active = new JsonObject();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        fetched = FirebaseApp.data("remoteconfig");
        return fetched == null ? Tasks.forException(new IOException("Remote Config unavailable")) : Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        boolean changed = fetched != null && !fetched.equals(active);
        if (fetched != null) active = fetched;
        return Tasks.forResult(changed);
    }

    public boolean getBoolean(String key) {
        return active.has(key) && active.get(key).getAsBoolean();
    }
}
