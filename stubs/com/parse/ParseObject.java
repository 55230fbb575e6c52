// Stand-in for the Parse SDK's ParseObject: fields in a map, one instance per class and objectId, saved to and read back from the in-process stand-in server; pins form the local datastore.
package com.parse;

import com.parse.boltsinternal.Task;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParseObject {
    static final Map<String, Class<? extends ParseObject>> subclasses = new HashMap<>();
    /** The identity map: className:objectId -> the one instance of that object in this process. */
    static final Map<String, ParseObject> objects = new HashMap<>();

    static {
        subclasses.put("_User", ParseUser.class);
        subclasses.put("_Installation", ParseInstallation.class);
    }

    final String className;
    final Map<String, Object> data = new HashMap<>();
    /** Keys changed since the last save, and the pending part of incremented keys. */
    final Set<String> dirty = new HashSet<>();
    final Map<String, Number> increments = new HashMap<>();
    String objectId;
    Date createdAt;
    Date updatedAt;
    boolean dataAvailable = true;

    protected ParseObject() {
        className = classNameOf(getClass());
    }

    public ParseObject(String className) {
        this.className = className;
    }

    public static void registerSubclass(Class<? extends ParseObject> subclass) {
        subclasses.put(classNameOf(subclass), subclass);
    }

    static String classNameOf(Class<?> type) {
        ParseClassName name = type.getAnnotation(ParseClassName.class);
        if (name == null) throw new IllegalArgumentException("No @ParseClassName annotation on " + type);
        return name.value();
    }

    /** The instance for a server object, created (as the registered subclass, without data) on first sight. */
    static ParseObject instance(String className, String objectId) {
        String key = className + ":" + objectId;
        ParseObject object = objects.get(key);
        if (object == null) {
            Class<? extends ParseObject> type = subclasses.get(className);
            try {
                object = (type != null ? type.getDeclaredConstructor().newInstance() : new ParseObject(className));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            object.objectId = objectId;
            object.dataAvailable = false;
            objects.put(key, object);
        }
        return object;
    }

    public static <T extends ParseObject> T createWithoutData(Class<T> subclass, String objectId) {
        return subclass.cast(instance(classNameOf(subclass), objectId));
    }

    // Fields

    public Object get(String key) {
        Object value = data.get(key);
        return (value == JSONObject.NULL ? null : value);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return (value instanceof String ? (String) value : null);
    }

    public int getInt(String key) {
        Object value = data.get(key);
        return (value instanceof Number ? ((Number) value).intValue() : 0);
    }

    public double getDouble(String key) {
        Object value = data.get(key);
        return (value instanceof Number ? ((Number) value).doubleValue() : 0);
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        return (value instanceof Boolean && (Boolean) value);
    }

    public Date getDate(String key) {
        Object value = data.get(key);
        return (value instanceof Date ? (Date) value : null);
    }

    public ParseObject getParseObject(String key) {
        Object value = data.get(key);
        return (value instanceof ParseObject ? (ParseObject) value : null);
    }

    public ParseFile getParseFile(String key) {
        Object value = data.get(key);
        return (value instanceof ParseFile ? (ParseFile) value : null);
    }

    public boolean has(String key) {
        return data.containsKey(key);
    }

    public void put(String key, Object value) {
        if (value == null) throw new IllegalArgumentException("value may not be null.");
        data.put(key, value);
        dirty.add(key);
        increments.remove(key);
    }

    public void remove(String key) {
        data.remove(key);
        dirty.add(key);
        increments.remove(key);
    }

    public void increment(String key) {
        increment(key, 1);
    }

    /** Applied at once here, and on save added to the server's value (not overwriting it). */
    public void increment(String key, Number amount) {
        Object current = data.get(key);
        data.put(key, add(current instanceof Number ? (Number) current : 0, amount));
        if (!dirty.contains(key) || increments.containsKey(key)) {
            increments.put(key, add(increments.containsKey(key) ? increments.get(key) : 0, amount));
        }
        dirty.add(key);
    }

    static Number add(Number a, Number b) {
        if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
            return a.doubleValue() + b.doubleValue();
        }
        long sum = a.longValue() + b.longValue();
        if (a instanceof Long || b instanceof Long || sum != (int) sum) {
            return sum;
        }
        return (int) sum;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean isDataAvailable() {
        return dataAvailable;
    }

    public void setACL(ParseACL acl) {
        put("ACL", acl);
    }

    /** The fields as queries see them, with objectId, createdAt and updatedAt. */
    Map<String, Object> row() {
        Map<String, Object> row = new HashMap<>(data);
        row.put("objectId", objectId);
        row.put("createdAt", createdAt);
        row.put("updatedAt", updatedAt);
        return row;
    }

    /** Collects, children first, the objects and files a value points to (through lists and maps). */
    static void reach(Object value, Set<Object> seen, Collection<Object> out) {
        if (value instanceof ParseObject) {
            ParseObject object = (ParseObject) value;
            if (!seen.add(object)) return;
            for (Object child : new ArrayList<>(object.data.values())) {
                reach(child, seen, out);
            }
            out.add(object);
        } else if (value instanceof ParseFile) {
            if (seen.add(value)) out.add(value);
        } else if (value instanceof Collection) {
            for (Object child : (Collection<?>) value) reach(child, seen, out);
        } else if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) reach(child, seen, out);
        }
    }

    // Saving

    public Task<Void> saveInBackground() {
        // The save runs at once on the calling thread and its ParseException is dropped; the SDK
        // saves off the main thread and fails the returned task with the error.
        Parse.attempt(() -> Parse.server().save(Collections.singletonList(this)));
        return new Task<>();
    }

    /**
     * Here the save runs synchronously on the caller's thread before the callback is posted; the
     * SDK does that work on a background thread.
     */
    public void saveInBackground(SaveCallback callback) {
        ParseException e = Parse.attempt(() -> Parse.server().save(Collections.singletonList(this)));
        if (callback != null) Parse.post(() -> callback.done(e));
    }

    /**
     * Unlike the SDK, which keeps the save on disk and retries it once back online, this saves at
     * once, so a save made while offline fails and is not retried.
     */
    public Task<Void> saveEventually() {
        return saveInBackground();
    }

    public static <T extends ParseObject> Task<Void> saveAllInBackground(List<T> objects) {
        Parse.attempt(() -> Parse.server().save(objects));
        return new Task<>();
    }

    public static <T extends ParseObject> void saveAllInBackground(List<T> objects, SaveCallback callback) {
        ParseException e = Parse.attempt(() -> Parse.server().save(objects));
        if (callback != null) Parse.post(() -> callback.done(e));
    }

    @SuppressWarnings("unchecked")
    public <T extends ParseObject> void fetchInBackground(GetCallback<T> callback) {
        ParseException e = Parse.attempt(() -> Parse.server().fetch(this));
        if (callback != null) Parse.post(() -> callback.done(e == null ? (T) this : null, e));
    }

    // Local datastore: pinning an object pins what it points to as well.

    private static void pin(List<? extends ParseObject> objects) {
        // Pins are the instances themselves, held in memory; unlike the SDK's local datastore,
        // nothing is written to disk, and Parse.initialize clears them.
        Set<ParseObject> pins = Parse.pins();
        List<Object> reached = new ArrayList<>();
        for (ParseObject object : objects) {
            reach(object, new HashSet<>(), reached);
        }
        for (Object object : reached) {
            if (object instanceof ParseObject) pins.add((ParseObject) object);
        }
    }

    public Task<Void> pinInBackground() {
        pin(Collections.singletonList(this));
        return new Task<>();
    }

    public void pinInBackground(SaveCallback callback) {
        pin(Collections.singletonList(this));
        if (callback != null) Parse.post(() -> callback.done(null));
    }

    public static <T extends ParseObject> Task<Void> pinAllInBackground(List<T> objects) {
        pin(objects);
        return new Task<>();
    }

    public static <T extends ParseObject> void unpinAllInBackground(List<T> objects, DeleteCallback callback) {
        Parse.pins().removeAll(objects);
        if (callback != null) Parse.post(() -> callback.done(null));
    }

    public static void unpinAllInBackground(DeleteCallback callback) {
        Parse.pins().clear();
        if (callback != null) Parse.post(() -> callback.done(null));
    }
}
