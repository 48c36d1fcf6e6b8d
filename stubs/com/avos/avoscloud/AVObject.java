/*
 * Stands in for the AVOS Cloud SDK and its backend: AVObject, written from the app's calls and
 * backed by the in-process Backend.
 */
package com.avos.avoscloud;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One object of a class: its id, dates and local fields, with the keys changed and the increments
 * pending since the last save. Pointers read back as AVObjects holding class and id only; a
 * missing or differently typed field reads as null or 0.
 */
public class AVObject {
    final String className;
    String objectId = "";
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> fields = new HashMap<>();
    private final Set<String> changed = new HashSet<>();
    private final Map<String, Number> increments = new HashMap<>();
    private boolean fetchWhenSave;

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
        changed.add(key);
        increments.remove(key);
    }

    /** Adds 1 here at once, and to the stored value (0 when none) on the next save. */
    public void increment(String key) {
        Object old = fields.get(key);
        fields.put(key, Backend.add(old instanceof Number ? (Number) old : 0, 1));
        if (!changed.contains(key)) {
            Number pending = increments.get(key);
            increments.put(key, pending == null ? 1 : Backend.add(pending, 1));
        }
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public Number getNumber(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? (Number) value : null;
    }

    public AVObject getAVObject(String key) {
        Object value = fields.get(key);
        return value instanceof AVObject ? (AVObject) value : null;
    }

    public AVFile getAVFile(String key) {
        Object value = fields.get(key);
        return value instanceof AVFile ? (AVFile) value : null;
    }

    /** "" until the object is saved or given an id. */
    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /** When set, a save leaves this object holding all the stored values. */
    public void setFetchWhenSave(boolean fetchWhenSave) {
        this.fetchWhenSave = fetchWhenSave;
    }

    /** Inserts the object, or merges its changed fields and increments into the stored one. */
    public void save() throws AVException {
        Map<String, Object> values = changedValues();
        Map<String, Number> pending = new HashMap<>(increments);
        Backend.BACKEND.connect();
        saved(Backend.BACKEND.save(className, objectId, values, pending), values, pending);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /** Saves on the backend's thread; the callback, if any, runs on the main thread. */
    public void saveInBackground(final SaveCallback callback) {
        final String id = objectId;
        final Map<String, Object> values = changedValues();
        final Map<String, Number> pending = new HashMap<>(increments);
        Backend.inBackground(() -> Backend.BACKEND.save(className, id, values, pending),
                (row, e) -> {
                    if (e == null) {
                        saved(row, values, pending);
                    }
                    if (callback != null) {
                        callback.done(e);
                    }
                });
    }

    /** Loads all stored fields; 101 when there is no such object. */
    public void fetch() throws AVException {
        Backend.BACKEND.connect();
        load(Backend.BACKEND.get(className, objectId), null);
    }

    /** Loads the stored values of the comma-separated keys only. */
    public void fetch(String keys) throws AVException {
        Backend.BACKEND.connect();
        load(Backend.BACKEND.get(className, objectId), keys.split(","));
    }

    /** Fetches on the backend's thread; the callback gets this object, or null and the error. */
    @SuppressWarnings("unchecked")
    public <T extends AVObject> void fetchInBackground(final GetCallback<T> callback) {
        final String id = objectId;
        Backend.inBackground(() -> Backend.BACKEND.get(className, id), (row, e) -> {
            if (e == null) {
                load(row, null);
            }
            callback.done(e == null ? (T) this : null, e);
        });
    }

    public void delete() throws AVException {
        Backend.BACKEND.connect();
        Backend.BACKEND.delete(className, objectId);
    }

    /** A stored row as an object of its class: an AVUser for "_User". */
    static AVObject of(String className, Map<String, Object> row) {
        AVObject object = "_User".equals(className) ? new AVUser() : new AVObject(className);
        object.load(row, null);
        return object;
    }

    /** Takes id, dates and the stored values of keys (all fields when null) from row. */
    void load(Map<String, Object> row, String[] keys) {
        objectId = (String) row.get("objectId");
        createdAt = (Date) row.get("createdAt");
        updatedAt = (Date) row.get("updatedAt");
        if (keys == null) {
            fields.clear();
            changed.clear();
            increments.clear();
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                if (!isMeta(entry.getKey())) {
                    fields.put(entry.getKey(), localValue(entry.getValue()));
                }
            }
        } else {
            for (String key : keys) {
                fields.put(key, localValue(row.get(key)));
                changed.remove(key);
                increments.remove(key);
            }
        }
    }

    Map<String, Object> changedValues() {
        Map<String, Object> values = new HashMap<>();
        for (String key : changed) {
            values.put(key, fields.get(key));
        }
        return values;
    }

    /** Marks what was sent as saved and takes id and dates (all values with fetchWhenSave). */
    void saved(Map<String, Object> row, Map<String, Object> values, Map<String, Number> pending) {
        changed.removeAll(values.keySet());
        increments.keySet().removeAll(pending.keySet());
        if (fetchWhenSave) {
            load(row, null);
        } else {
            objectId = (String) row.get("objectId");
            createdAt = (Date) row.get("createdAt");
            updatedAt = (Date) row.get("updatedAt");
        }
    }

    private static boolean isMeta(String key) {
        return key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt");
    }

    private static Object localValue(Object value) {
        if (value instanceof Backend.Pointer) {
            Backend.Pointer pointer = (Backend.Pointer) value;
            AVObject object = "_User".equals(pointer.className) ? new AVUser()
                    : new AVObject(pointer.className);
            object.objectId = pointer.objectId;
            return object;
        } else if (value instanceof AVFile) {
            AVFile file = (AVFile) value;
            return new AVFile(file.name, file.url, file.size);
        }
        return Backend.copyOf(value);
    }
}
