/*
 * Stands in for the AVOS Cloud SDK and its backend: the in-process backend that the stand-in SDK
 * classes talk to, written from the app's calls.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * Holds every class of objects in memory, className -> (objectId -> row) in creation order, under
 * one lock. A row maps field -> value plus objectId, createdAt and updatedAt. A stored pointer is
 * a Pointer, a stored file an AVFile without bytes. Passwords are kept apart from the rows.
 */
final class Backend {
    static final Backend BACKEND = new Backend();

    /** Runs the background work of the SDK classes, one request after another, as sent. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "avoscloud");
        thread.setDaemon(true);
        return thread;
    });
    private static final long PROCESS_ID = new Random().nextLong() & 0xffffffffffL;
    private static final AtomicInteger COUNTER = new AtomicInteger(new Random().nextInt());
    private static final long SEED_STEP = 10 * 60 * 1000;

    /**
     * Only start and the calls of this process fill these maps, and every start empties them and
     * the file folder. Saved objects, users and files therefore do not outlive the process, as
     * they do on the hosted service.
     */
    private final Map<String, LinkedHashMap<String, Map<String, Object>>> classes = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private File folder;
    private volatile Context context;

    /** A stored pointer: class and id of the object pointed at. */
    static final class Pointer {
        final String className;
        final String objectId;

        Pointer(String className, String objectId) {
            this.className = className;
            this.objectId = objectId;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Pointer && ((Pointer) o).className.equals(className)
                    && ((Pointer) o).objectId.equals(objectId);
        }

        @Override
        public int hashCode() {
            return className.hashCode() * 31 + objectId.hashCode();
        }
    }

    /** Background work that answers a result or fails. */
    interface Job<R> {
        R run() throws AVException;
    }

    /** Receives a Job's outcome on the main thread. */
    interface Done<R> {
        void done(R result, AVException e);
    }

    /**
     * Runs job on the executor, then hands its outcome to done on the main thread; without a
     * network as it is sent, the outcome is the connection error.
     */
    static <R> void inBackground(final Job<R> job, final Done<R> done) {
        AVException offline = null;
        try {
            BACKEND.connect();
        } catch (AVException e) {
            offline = e;
        }
        final AVException failed = offline;
        EXECUTOR.execute(() -> {
            R result = null;
            AVException error = failed;
            try {
                if (failed == null) {
                    result = job.run();
                }
            } catch (AVException e) {
                error = e;
            }
            final R r = result;
            final AVException e = error;
            new Handler(Looper.getMainLooper()).post(() -> done.done(r, e));
        });
    }

    /** A new unique id of 24 hex digits: seconds, a per-process number and a counter. */
    static String newId() {
        return String.format("%08x%010x%06x", System.currentTimeMillis() / 1000, PROCESS_ID,
                COUNTER.getAndIncrement() & 0xffffff);
    }

    /** Throws 100, as the SDK does, when the device has no connected network. */
    void connect() throws AVException {
        // Decides from the device's network state alone, while the SDK reports 100 when a request
        // fails to reach the server, which can also happen on a connected network.
        NetworkInfo network = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new AVException(AVException.CONNECTION_FAILED, "Could not reach the server.");
        }
    }

    /** Empties the backend and its file folder, then loads the seed data and pictures. */
    synchronized void start(Context context) {
        this.context = context;
        classes.clear();
        passwords.clear();
        folder = new File(context.getFilesDir(), "avoscloud");
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        JSONObject seed = JSON.parseObject(
                new String(resource("seed.json"), StandardCharsets.UTF_8), Feature.OrderedField);
        seed.remove("about");
        int total = 0;
        for (String className : seed.keySet()) {
            total += seed.getJSONArray(className).size();
        }
        long time = System.currentTimeMillis() - total * SEED_STEP;
        for (String className : seed.keySet()) {
            for (Object item : seed.getJSONArray(className)) {
                JSONObject json = (JSONObject) item;
                Map<String, Object> row = new LinkedHashMap<>();
                for (Map.Entry<String, Object> field : json.entrySet()) {
                    row.put(field.getKey(), seedValue(field.getValue()));
                }
                String id = row.containsKey("objectId") ? (String) row.remove("objectId") : newId();
                String password = (String) row.remove("password");
                if (password != null) {
                    passwords.put(id, password);
                }
                Date date = new Date(time);
                time += SEED_STEP;
                row.put("objectId", id);
                row.put("createdAt", date);
                row.put("updatedAt", date);
                table(className).put(id, row);
            }
        }
    }

    /**
     * Inserts (empty id) or merges values and increments into the stored object; answers a copy of
     * the stored row. Throws 101 when the id is not held.
     */
    Map<String, Object> save(String className, String objectId, Map<String, Object> values,
            Map<String, Number> increments) throws AVException {
        Map<String, Object> stored = storedValues(values);
        synchronized (this) {
            Map<String, Object> row;
            if (objectId.isEmpty()) {
                row = insert(className, new LinkedHashMap<>());
            } else {
                row = row(className, objectId);
                row.put("updatedAt", new Date());
            }
            row.putAll(stored);
            for (Map.Entry<String, Number> increment : increments.entrySet()) {
                Object old = row.get(increment.getKey());
                row.put(increment.getKey(), add(old instanceof Number ? (Number) old : 0,
                        increment.getValue()));
            }
            return new HashMap<>(row);
        }
    }

    /** A copy of the stored row; 101 when there is none. */
    synchronized Map<String, Object> get(String className, String objectId) throws AVException {
        return new HashMap<>(row(className, objectId));
    }

    synchronized void delete(String className, String objectId) throws AVException {
        row(className, objectId);
        table(className).remove(objectId);
    }

    /**
     * Copies of the rows that meet every condition, in creation order or newest-first by
     * orderKey (rows without it last), at most limit of them (all when limit is negative).
     */
    synchronized List<Map<String, Object>> find(String className,
            List<Predicate<Map<String, Object>>> conditions, final String orderKey, int limit) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : table(className).values()) {
            if (conditions.stream().allMatch(c -> c.test(row))) {
                result.add(new HashMap<>(row));
            }
        }
        if (orderKey != null) {
            result.sort((a, b) -> {
                Object x = a.get(orderKey);
                Object y = b.get(orderKey);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : 1) : -1;
                }
                return compare(y, x);
            });
        }
        return limit >= 0 && result.size() > limit ? result.subList(0, limit) : result;
    }

    /** Makes a user from values (username among them); 202 when the name is taken. */
    Map<String, Object> signUp(String password, Map<String, Object> values) throws AVException {
        Map<String, Object> stored = storedValues(values);
        synchronized (this) {
            if (userNamed((String) stored.get("username")) != null) {
                throw new AVException(AVException.USERNAME_TAKEN,
                        "Username has already been taken.");
            }
            Map<String, Object> row = insert("_User", stored);
            passwords.put((String) row.get("objectId"), password);
            return new HashMap<>(row);
        }
    }

    /** The user with that name and password; 211 when there is no such user, 210 on mismatch. */
    synchronized Map<String, Object> logIn(String username, String password) throws AVException {
        Map<String, Object> row = userNamed(username);
        if (row == null) {
            throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user.");
        }
        if (!password.equals(passwords.get(row.get("objectId")))) {
            throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH,
                    "The username and password mismatch.");
        }
        return new HashMap<>(row);
    }

    /**
     * Signs in the user whose authData.snsType holds the same platform id as data, storing data
     * there; or makes one with a new username.
     */
    synchronized Map<String, Object> logInWithAuthData(String snsType, Map<String, Object> data)
            throws AVException {
        String tag = platformIdTag(snsType);
        Object platformId = data.get(tag);
        for (Map<String, Object> row : table("_User").values()) {
            Object authData = row.get("authData");
            if (authData instanceof JSONObject) {
                JSONObject platform = ((JSONObject) authData).getJSONObject(snsType);
                if (platform != null && platformId != null
                        && platformId.equals(platform.get(tag))) {
                    ((JSONObject) authData).put(snsType, copyOf(data));
                    row.put("updatedAt", new Date());
                    return new HashMap<>(row);
                }
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        String username;
        do {
            username = newId();
        } while (userNamed(username) != null);
        row.put("username", username);
        JSONObject authData = new JSONObject();
        authData.put(snsType, copyOf(data));
        row.put("authData", authData);
        return new HashMap<>(insert("_User", row));
    }

    /** The authData key of a platform's user id: "uid" for weibo, "openid" for weixin and qq. */
    static String platformIdTag(String snsType) throws AVException {
        if ("weibo".equalsIgnoreCase(snsType)) {
            return "uid";
        } else if ("weixin".equalsIgnoreCase(snsType) || "qq".equalsIgnoreCase(snsType)) {
            return "openid";
        }
        throw new AVException(AVException.OTHER_CAUSE, "Unknown SNSType: " + snsType);
    }

    /** Orders numbers, dates and strings; 0 for anything else. */
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        } else if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    /** Equality as a query sees it: numbers by value, anything else by equals. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    /** a + b, an Integer while it fits, else a Long; a Double when either has a fraction part. */
    static Number add(Number a, Number b) {
        if (a instanceof Double || a instanceof Float
                || b instanceof Double || b instanceof Float) {
            return a.doubleValue() + b.doubleValue();
        }
        long sum = a.longValue() + b.longValue();
        return sum == (int) sum ? Integer.valueOf((int) sum) : Long.valueOf(sum);
    }

    /** A value as it is stored: pointers for objects, a saved file for files, copies of maps. */
    static Object storedValue(Object value) throws AVException {
        if (value instanceof AVObject) {
            return new Pointer(((AVObject) value).className, ((AVObject) value).objectId);
        } else if (value instanceof AVFile) {
            AVFile file = (AVFile) value;
            // A file not yet saved is written into this folder and gets a file: URL that only this
            // device can open, while the SDK uploads the bytes and gets back a URL on the network.
            if (file.url == null) {
                BACKEND.storeFile(file);
            }
            return new AVFile(file.name, file.url, file.size);
        }
        return copyOf(value);
    }

    /** Deep copy of a map (authData), the value itself otherwise. */
    static Object copyOf(Object value) {
        return value instanceof Map ? JSON.parseObject(JSON.toJSONString(value)) : value;
    }

    private static Map<String, Object> storedValues(Map<String, Object> values) throws AVException {
        Map<String, Object> stored = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            stored.put(entry.getKey(), storedValue(entry.getValue()));
        }
        return stored;
    }

    /** Writes the file's bytes into the folder and gives it the file: URL of them. */
    private void storeFile(AVFile file) throws AVException {
        File target = new File(folder, newId() + "-" + file.name.replaceAll("[^\\w.-]", "_"));
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(file.data);
        } catch (IOException e) {
            throw new AVException(AVException.OTHER_CAUSE, e.getMessage());
        }
        file.url = Uri.fromFile(target).toString();
    }

    private Object seedValue(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            if (json.containsKey("__pointer")) {
                return new Pointer(json.getJSONArray("__pointer").getString(0),
                        json.getJSONArray("__pointer").getString(1));
            }
            String name = json.containsKey("__file") ? json.getString("__file")
                    : json.getString("__url");
            File file = new File(folder, name);
            if (!file.exists()) {
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(resource(name));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            String url = Uri.fromFile(file).toString();
            return json.containsKey("__file") ? new AVFile(name, url, (int) file.length()) : url;
        }
        return value;
    }

    private static byte[] resource(String name) {
        try (InputStream in = AVOSCloud.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private LinkedHashMap<String, Map<String, Object>> table(String className) {
        return classes.computeIfAbsent(className, k -> new LinkedHashMap<>());
    }

    private Map<String, Object> row(String className, String objectId) throws AVException {
        Map<String, Object> row = table(className).get(objectId);
        if (row == null) {
            throw new AVException(AVException.OBJECT_NOT_FOUND,
                    "Could not find object " + className + " " + objectId + ".");
        }
        return row;
    }

    private Map<String, Object> insert(String className, Map<String, Object> row) {
        String id = newId();
        Date now = new Date();
        row.put("objectId", id);
        row.put("createdAt", now);
        row.put("updatedAt", now);
        table(className).put(id, row);
        return row;
    }

    private Map<String, Object> userNamed(String username) {
        for (Map<String, Object> row : table("_User").values()) {
            if (username != null && username.equals(row.get("username"))) {
                return row;
            }
        }
        return null;
    }
}
