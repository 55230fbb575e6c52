// Stand-in for the Parse SDK's ParseQuery: the constraints the app uses, evaluated by the in-process stand-in server or on the local datastore's pins.
package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ParseQuery<T extends ParseObject> {
    /** One constraint: key, operator ($eq, $ne, $in, $nin, $exists) and value. */
    private static final class Where {
        final String key;
        final String op;
        final Object value;

        Where(String key, String op, Object value) {
            this.key = key;
            this.op = op;
            this.value = value;
        }
    }

    final String className;
    private final List<Where> wheres = new ArrayList<>();
    private List<ParseQuery<T>> ors;
    private String order;
    private boolean descending;
    int limit = -1;
    private boolean local;

    private ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(Class<T> subclass) {
        return new ParseQuery<>(ParseObject.classNameOf(subclass));
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<>(className);
    }

    /** Matches what any of the queries (all of one class) matches. */
    public static <T extends ParseObject> ParseQuery<T> or(List<ParseQuery<T>> queries) {
        // An empty list fails here with IndexOutOfBoundsException, and queries of different
        // classes are not checked; the SDK throws IllegalArgumentException for either case.
        ParseQuery<T> query = new ParseQuery<>(queries.get(0).className);
        query.ors = new ArrayList<>(queries);
        return query;
    }

    /** A null value matches a missing or null field; an object matches the same object (pointer). */
    public ParseQuery<T> whereEqualTo(String key, Object value) {
        wheres.add(new Where(key, "$eq", value));
        return this;
    }

    /** As on the Parse server, a list field matches when it doesn't hold the value. */
    public ParseQuery<T> whereNotEqualTo(String key, Object value) {
        wheres.add(new Where(key, "$ne", value));
        return this;
    }

    public ParseQuery<T> whereContainedIn(String key, Collection<?> values) {
        wheres.add(new Where(key, "$in", new ArrayList<>(values)));
        return this;
    }

    public ParseQuery<T> whereNotContainedIn(String key, Collection<?> values) {
        wheres.add(new Where(key, "$nin", new ArrayList<>(values)));
        return this;
    }

    public ParseQuery<T> whereExists(String key) {
        wheres.add(new Where(key, "$exists", true));
        return this;
    }

    public ParseQuery<T> orderByAscending(String key) {
        order = key;
        descending = false;
        return this;
    }

    public ParseQuery<T> orderByDescending(String key) {
        order = key;
        descending = true;
        return this;
    }

    public ParseQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /** Pointed-to objects always come back with their data in this process, so there is nothing to add. */
    public ParseQuery<T> include(String key) {
        // In the SDK, by contrast, pointed-to objects whose keys were not included come back
        // without their data.
        return this;
    }

    public ParseQuery<T> fromLocalDatastore() {
        local = true;
        return this;
    }

    /**
     * The query runs synchronously on the calling thread before the callback is posted; the SDK
     * runs it in the background.
     */
    public void findInBackground(FindCallback<T> callback) {
        List<T> results = new ArrayList<>();
        ParseException e = Parse.attempt(() -> results.addAll(find()));
        if (callback != null) Parse.post(() -> callback.done(e == null ? results : null, e));
    }

    public void getInBackground(String objectId, GetCallback<T> callback) {
        whereEqualTo("objectId", objectId);
        List<T> results = new ArrayList<>();
        ParseException e = Parse.attempt(() -> {
            results.addAll(find());
            if (results.isEmpty()) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
        });
        if (callback != null) Parse.post(() -> callback.done(e == null ? results.get(0) : null, e));
    }

    @SuppressWarnings("unchecked")
    private List<T> find() throws ParseException {
        if (!local) return (List<T>) Parse.server().find(this);
        List<T> results = new ArrayList<>();
        for (ParseObject object : Parse.pins()) {
            if (object.className.equals(className) && matches(object.row())) results.add((T) object);
        }
        sort(results, ParseObject::row);
        return (limit >= 0 && results.size() > limit ? new ArrayList<>(results.subList(0, limit)) : results);
    }

    // Evaluation, on a server record or on an object's row() (fields plus objectId, createdAt, updatedAt)

    boolean matches(Map<String, Object> row) {
        if (ors != null) {
            boolean any = false;
            for (ParseQuery<T> query : ors) any |= query.matches(row);
            if (!any) return false;
        }
        for (Where where : wheres) {
            Object value = row.get(where.key);
            boolean ok;
            switch (where.op) {
                // A list field matches only a value equal to the whole list, whereas on the Parse
                // server an equality test on an array field matches when the array holds the
                // value.
                case "$eq": ok = same(value, where.value); break;
                case "$ne": ok = (value instanceof List ? !contains((List<?>) value, where.value) : !same(value, where.value)); break;
                // A list field matches only when some item equals the whole list; the Parse server
                // matches when any element of the array is among the values.
                case "$in": ok = contains((List<?>) where.value, value); break;
                case "$nin": ok = !contains((List<?>) where.value, value); break;
                default: ok = row.containsKey(where.key); break;
            }
            if (!ok) return false;
        }
        return true;
    }

    private static boolean contains(List<?> values, Object value) {
        for (Object item : values) {
            if (same(value, item)) return true;
        }
        return false;
    }

    private static boolean same(Object stored, Object wanted) {
        if (wanted == null || wanted == JSONObject.NULL) return stored == null || stored == JSONObject.NULL;
        if (wanted instanceof ParseObject) {
            ParseObject object = (ParseObject) wanted;
            if (stored == object) return true;
            if (stored instanceof ParseObject) {
                stored = new ParseServer.Pointer(((ParseObject) stored).className, ((ParseObject) stored).objectId);
            }
            return stored instanceof ParseServer.Pointer && object.objectId != null
                    && object.className.equals(((ParseServer.Pointer) stored).className)
                    && object.objectId.equals(((ParseServer.Pointer) stored).objectId);
        }
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return wanted.equals(stored);
    }

    /** Missing values sort first in ascending order. */
    <R> void sort(List<R> items, Function<R, Map<String, Object>> row) {
        if (order == null) return;
        items.sort((a, b) -> (descending ? -1 : 1) * compare(row.apply(a).get(order), row.apply(b).get(order)));
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        boolean noA = (a == null || a == JSONObject.NULL);
        boolean noB = (b == null || b == JSONObject.NULL);
        if (noA || noB) return (noA == noB ? 0 : (noA ? -1 : 1));
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable<Object>) a).compareTo(b);
        return 0;
    }

    /** The constraints in the server's JSON form, e.g. {"user": {"__type": "Pointer", ...}} (kept with a sent push). */
    JSONObject where() {
        try {
            JSONObject where = new JSONObject();
            for (Where item : wheres) {
                where.put(item.key, item.op.equals("$eq") ? encode(item.value) : new JSONObject().put(item.op, encode(item.value)));
            }
            if (ors != null) {
                JSONArray list = new JSONArray();
                for (ParseQuery<T> query : ors) list.put(query.where());
                where.put("$or", list);
            }
            return where;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object encode(Object value) throws JSONException {
        if (value == null) return JSONObject.NULL;
        if (value instanceof ParseObject) {
            ParseObject object = (ParseObject) value;
            return new JSONObject().put("__type", "Pointer").put("className", object.className).put("objectId", object.objectId);
        }
        if (value instanceof Collection) {
            JSONArray list = new JSONArray();
            for (Object item : (Collection<?>) value) list.put(encode(item));
            return list;
        }
        return value;
    }
}
