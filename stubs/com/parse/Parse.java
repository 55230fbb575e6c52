// Stand-in for the Parse SDK entry point: initialisation starts a fresh in-process server and local datastore (a new process).
package com.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Parse {
    private static ParseServer server;
    private static boolean localDatastoreEnabled;
    private static final Set<ParseObject> pins = new LinkedHashSet<>();

    interface Work {
        void run() throws ParseException;
    }

    public static void enableLocalDatastore(Context context) {
        localDatastoreEnabled = true;
    }

    public static void initialize(Context context) {
        server = new ParseServer();
        pins.clear();
        ParseObject.objects.clear();
        ParseUser.current = null;
        ParseInstallation.current = null;
    }

    static ParseServer server() {
        if (server == null) throw new IllegalStateException("Parse.initialize(Context) must be called first.");
        return server;
    }

    /** The local datastore: the pinned objects themselves. */
    static Set<ParseObject> pins() {
        if (!localDatastoreEnabled) throw new IllegalStateException("Method requires Local Datastore. Call Parse.enableLocalDatastore(Context) first.");
        return pins;
    }

    static ParseException attempt(Work work) {
        try {
            work.run();
            return null;
        } catch (ParseException e) {
            return e;
        }
    }

    /** Callbacks of the InBackground calls arrive on the main looper, after the work is done. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
