/*
 * Lets any number of listeners share one FileObserver per folder path. startWatching adds the
 * instance to a static list for its path and, on first use of that path, creates and starts the
 * watcher. stopWatching removes the instance and stops and drops the watcher once the list is
 * empty. Both static maps are only touched while holding the watchers lock, and each event is
 * passed to a copy of the current list.
 */
package com.bratenix;

import android.os.FileObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches one folder like FileObserver, but any number of instances may watch the same folder at
 * once: one FileObserver per folder, kept here, hands every event to all of them. Events arrive
 * on the observer's own thread.
 */
public abstract class FixedFileObserver {

    /**
     * The key is the exact path string, so two different spellings of the same folder get separate
     * watchers.
     */
    private static final Map<String, FileObserver> watchers = new HashMap<>();
    private static final Map<String, List<FixedFileObserver>> observers = new HashMap<>();

    private final String path;

    public FixedFileObserver(String path) {
        this.path = path;
    }

    public abstract void onEvent(int event, String path);

    public void startWatching() {
        synchronized (watchers) {
            List<FixedFileObserver> list = observers.get(path);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(path, list);
            }
            // The contains check stops a repeated startWatching call from registering this
            // instance twice, which would deliver every event to it twice.
            if (!list.contains(this)) list.add(this);
            if (!watchers.containsKey(path)) {
                FileObserver watcher = new FileObserver(path) {
                    @Override
                    public void onEvent(int event, String name) {
                        List<FixedFileObserver> current;
                        synchronized (watchers) {
                            // The list is copied under the lock and the callbacks run outside it.
                            // A listener can therefore start or stop watching from inside onEvent
                            // without changing the list being iterated.
                            current = new ArrayList<>(observers.get(path));
                        }
                        for (FixedFileObserver observer : current) {
                            observer.onEvent(event, name);
                        }
                    }
                };
                watchers.put(path, watcher);
                watcher.startWatching();
            }
        }
    }

    public void stopWatching() {
        synchronized (watchers) {
            List<FixedFileObserver> list = observers.get(path);
            // This returns early when the instance was never registered or other listeners remain.
            // Only the last listener to leave removes the list and stops the shared watcher.
            if (list == null || !list.remove(this) || !list.isEmpty()) return;
            observers.remove(path);
            watchers.remove(path).stopWatching();
        }
    }
}
