/*
 * Process-wide singleton that maps string ids to weak references, so an object handed over by id
 * stays reachable only while something else holds it.
 */
package com.bratenix;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DataHolder {

        private static final DataHolder holder = new DataHolder();
        Map<String, WeakReference<Object>> data = new HashMap<>();

        void save(String id, Object object) {
            data.put(id, new WeakReference<>(object));
        }

        Object retrieve(String id) {
            // Returns null once the saved object has been garbage collected.
            return data.get(id).get();
        }

        public static DataHolder getInstance() {
            return holder;
        }
}
