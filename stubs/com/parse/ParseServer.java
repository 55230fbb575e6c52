// Stand-in for the Parse server behind the app, living in the app's process: objects by class (pointers kept as className/objectId), user passwords, saved files and the pushes sent, with the installations each reached. The game's cloud functions: CloudCode.
package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class ParseServer {
    /** A stored reference to another object. */
    static final class Pointer {
        final String className;
        final String objectId;

        Pointer(String className, String objectId) {
            this.className = className;
            this.objectId = objectId;
        }
    }

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, Map<String, Map<String, Object>>> classes = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> pushes = new ArrayList<>();
    private final Random random = new Random();
    private boolean offline;

    /**
     * Each Parse.initialize builds a new server seeded by CloudCode, so stored data starts afresh,
     * unlike a real Parse server, whose data outlives the client.
     */
    ParseServer() {
        CloudCode.seed(this);
    }

    /**
     * The pushes sent so far, oldest first, each {"where": the installation query, "data": the payload,
     * "installations": the installationIds of the stored installations the query matched}.
     */
    public static List<JSONObject> sentPushes() {
        return new ArrayList<>(Parse.server().pushes);
    }

    /** The stored objects of a class by objectId, each a map of its fields with objectId, createdAt and updatedAt. */
    Map<String, Map<String, Object>> records(String className) {
        return classes.computeIfAbsent(className, name -> new LinkedHashMap<>());
    }

    private String newId(int length, String chars) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) id.append(chars.charAt(random.nextInt(chars.length())));
        return id.toString();
    }

    /** Stores a new object made by the server itself; returns its objectId. */
    synchronized String insert(String className, Map<String, Object> fields) {
        String objectId = newId(10, ID_CHARS);
        Date now = new Date();
        Map<String, Object> record = new HashMap<>(fields);
        record.put("objectId", objectId);
        record.put("createdAt", now);
        record.put("updatedAt", now);
        records(className).put(objectId, record);
        return objectId;
    }

    // Saving

    synchronized void save(List<? extends ParseObject> roots) throws ParseException {
        save(roots, null);
    }

    /** While the device is offline, saves fail as the real client's do without a network (tests set this). */
    public static void setOffline(boolean offline) {
        Parse.server().offline = offline;
    }

    /** Saves the objects with every new or changed object and unsaved file they point to, children first. */
    private void save(List<? extends ParseObject> roots, ParseUser signingUp) throws ParseException {
        // All checks run before anything is written, so a failing check leaves nothing saved; with
        // the real SDK and server, objects saved in earlier requests stay saved.
        if (offline) throw new ParseException(ParseException.CONNECTION_FAILED, "i/o failure");
        List<Object> reached = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        for (ParseObject root : roots) ParseObject.reach(root, seen, reached);
        for (Object item : reached) {
            if (!(item instanceof ParseObject)) continue;
            ParseObject object = (ParseObject) item;
            if (object.objectId == null && object instanceof ParseUser && object != signingUp) {
                throw new ParseException(-1, "Cannot save a ParseUser until it has been signed up. Call signUp first.");
            }
            if (object.objectId != null && !object.dirty.isEmpty() && !records(object.className).containsKey(object.objectId)) {
                throw new ParseException(ParseException.OBJECT_NOT_FOUND, "Object not found.");
            }
        }
        Date now = new Date();
        for (Object item : reached) {
            if (item instanceof ParseFile) {
                saveFile((ParseFile) item);
            } else {
                ParseObject object = (ParseObject) item;
                if (object.objectId == null || !object.dirty.isEmpty()) write(object, now);
            }
        }
    }

    private void write(ParseObject object, Date now) {
        Map<String, Object> record;
        if (object.objectId == null) {
            object.objectId = newId(10, ID_CHARS);
            object.createdAt = now;
            record = new HashMap<>();
            record.put("objectId", object.objectId);
            record.put("createdAt", now);
            records(object.className).put(object.objectId, record);
            ParseObject.objects.put(object.className + ":" + object.objectId, object);
        } else {
            record = records(object.className).get(object.objectId);
        }
        for (String key : object.dirty) {
            Number increment = object.increments.get(key);
            if (increment != null) {
                Object stored = record.get(key);
                Number value = ParseObject.add(stored instanceof Number ? (Number) stored : 0, increment);
                record.put(key, value);
                object.data.put(key, value);
            } else if (object.data.containsKey(key)) {
                record.put(key, toServer(object.data.get(key)));
            } else {
                record.remove(key);
            }
        }
        object.dirty.clear();
        object.increments.clear();
        object.updatedAt = now;
        record.put("updatedAt", now);
    }

    private static Object toServer(Object value) {
        if (value instanceof ParseObject) {
            ParseObject object = (ParseObject) value;
            return new Pointer(object.className, object.objectId);
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(toServer(item));
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) map.put(entry.getKey(), toServer(entry.getValue()));
            return map;
        }
        if (value instanceof Date) return new Date(((Date) value).getTime());
        return value;
    }

    // Reading: the stored fields go into the process's one instance of each object (keys changed
    // locally and not saved yet are kept), and so do those of the objects it points to.

    ParseObject load(String className, String objectId, Set<ParseObject> seen) {
        ParseObject object = ParseObject.instance(className, objectId);
        Map<String, Object> record = records(className).get(objectId);
        if (record == null || !seen.add(object)) return object;
        object.data.keySet().removeIf(key -> !record.containsKey(key) && !object.dirty.contains(key));
        for (Map.Entry<String, Object> entry : record.entrySet()) {
            String key = entry.getKey();
            if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt") || object.dirty.contains(key)) continue;
            object.data.put(key, fromServer(entry.getValue(), seen));
        }
        object.createdAt = (Date) record.get("createdAt");
        object.updatedAt = (Date) record.get("updatedAt");
        object.dataAvailable = true;
        return object;
    }

    private Object fromServer(Object value, Set<ParseObject> seen) {
        if (value instanceof Pointer) return load(((Pointer) value).className, ((Pointer) value).objectId, seen);
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(fromServer(item, seen));
            return list;
        }
        if (value instanceof Map) {
            HashMap<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) map.put(entry.getKey(), fromServer(entry.getValue(), seen));
            return map;
        }
        if (value instanceof Date) return new Date(((Date) value).getTime());
        return value;
    }

    synchronized void fetch(ParseObject object) throws ParseException {
        if (object.objectId == null || !records(object.className).containsKey(object.objectId)) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "Object not found.");
        }
        load(object.className, object.objectId, new HashSet<>());
    }

    /** Runs a query on the stored objects; 100 results unless the query sets its limit. */
    synchronized List<ParseObject> find(ParseQuery<?> query) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : records(query.className).values()) {
            if (query.matches(record)) found.add(record);
        }
        query.sort(found, record -> record);
        int limit = (query.limit >= 0 ? query.limit : 100);
        List<ParseObject> results = new ArrayList<>();
        Set<ParseObject> seen = new HashSet<>();
        for (Map<String, Object> record : found.subList(0, Math.min(limit, found.size()))) {
            results.add(load(query.className, (String) record.get("objectId"), seen));
        }
        return results;
    }

    // Users

    private Map<String, Object> userRecord(String username) {
        for (Map<String, Object> record : records("_User").values()) {
            if (username != null && username.equals(record.get("username"))) return record;
        }
        return null;
    }

    synchronized void signUp(ParseUser user) throws ParseException {
        String username = user.getString("username");
        if (username == null || username.isEmpty()) throw new ParseException(200, "Username cannot be missing or blank.");
        if (user.password == null || user.password.isEmpty()) throw new ParseException(201, "Password cannot be missing or blank.");
        if (userRecord(username) != null) throw new ParseException(202, "Account already exists for this username.");
        save(Collections.singletonList(user), user);
        passwords.put(user.objectId, user.password);
        user.password = null;
    }

    synchronized ParseUser logIn(String username, String password) throws ParseException {
        Map<String, Object> record = userRecord(username);
        String objectId = (record != null ? (String) record.get("objectId") : null);
        if (objectId == null || password == null || !password.equals(passwords.get(objectId))) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "Invalid username/password.");
        }
        return (ParseUser) load("_User", objectId, new HashSet<>());
    }

    // Files: a saved file's name is a unique id, "_" and the name it was given.

    synchronized void saveFile(ParseFile file) {
        if (file.saved) return;
        file.name = newId(32, "0123456789abcdef") + "_" + file.name;
        files.put(file.name, file.data.clone());
        file.saved = true;
    }

    synchronized byte[] fileData(String name) throws ParseException {
        byte[] data = files.get(name);
        if (data == null) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "File not found: " + name);
        return data.clone();
    }

    // Pushes: no push service runs here to deliver them, so each is kept with the installations it reached.

    synchronized void push(ParseQuery<?> query, JSONObject data) {
        JSONArray reached = new JSONArray();
        for (Map<String, Object> record : records("_Installation").values()) {
            if (query.matches(record)) reached.put(record.get("installationId"));
        }
        try {
            pushes.add(new JSONObject().put("where", query.where()).put("data", new JSONObject(data.toString())).put("installations", reached));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller is ParseUser.current, read directly; the Parse server instead takes request.user
     * from the session token sent with the call.
     */
    synchronized Object call(String function, Map<String, ?> params) throws ParseException {
        return CloudCode.run(this, function, params, ParseUser.current);
    }
}
