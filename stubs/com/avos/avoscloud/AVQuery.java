/*
 * Stands in for the AVOS Cloud SDK and its backend: AVQuery, written from the app's calls and
 * answered by the in-process Backend.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A query on one class. Without an order the objects come back in creation order, oldest first;
 * objects of "_User" come back as AVUsers.
 */
public class AVQuery<T extends AVObject> {
    private final String className;
    private final List<Predicate<Map<String, Object>>> conditions = new ArrayList<>();
    private String orderKey;
    /**
     * Stays -1 unless set, and then find answers every match, while the LeanCloud service answers
     * at most 100 objects to a query that sets no limit.
     */
    private int limit = -1;

    public AVQuery(String className) {
        this.className = className;
    }

    /** An AVObject (the current AVUser too) matches the pointers to the same class and id. */
    public AVQuery<T> whereEqualTo(final String key, Object value) {
        final Object wanted = value instanceof AVObject
                ? new Backend.Pointer(((AVObject) value).className, ((AVObject) value).objectId)
                : value;
        conditions.add(row -> Backend.same(row.get(key), wanted));
        return this;
    }

    /** For numbers and dates, createdAt and updatedAt among them. */
    public AVQuery<T> whereGreaterThan(final String key, final Object value) {
        conditions.add(row -> row.get(key) != null && Backend.compare(row.get(key), value) > 0);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /** Blocking; call it off the main thread. */
    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        // Nothing leaves the process: the rows come from the in-memory Backend, and only the
        // device's network state can make this fail with 100.
        Backend.BACKEND.connect();
        List<T> result = new ArrayList<>();
        for (Map<String, Object> row
                : Backend.BACKEND.find(className, conditions, orderKey, limit)) {
            result.add((T) AVObject.of(className, row));
        }
        return result;
    }

    /** Finds on the backend's thread; the callback runs on the main thread. */
    public void findInBackground(final FindCallback<T> callback) {
        final List<Predicate<Map<String, Object>>> sent = new ArrayList<>(conditions);
        final String order = orderKey;
        final int max = limit;
        Backend.inBackground(() -> {
            List<T> result = new ArrayList<>();
            for (Map<String, Object> row : Backend.BACKEND.find(className, sent, order, max)) {
                @SuppressWarnings("unchecked")
                T object = (T) AVObject.of(className, row);
                result.add(object);
            }
            return result;
        }, callback::done);
    }
}
