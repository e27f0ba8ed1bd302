package com.lorvevel.liblogger;

import android.util.Log;

/**
 * Stand-in for the maker's logger library (com.lorvevel.liblogger), which is not in the tree.
 * Only the members the project calls; every line goes to android.util.Log under the given tag.
 */
public class LorvevelLogger {
    private static final LorvevelLogger INSTANCE = new LorvevelLogger("");

    /** Name the logger was created under (empty for the shared instance). */
    private final String name;

    LorvevelLogger(String name) {
        this.name = name;
    }

    public static LorvevelLogger getInstance() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        Log.d(tag, prefix() + msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, prefix() + msg);
    }

    public void e(Throwable t) {
        Log.e(name.isEmpty() ? "LorvevelLogger" : name, String.valueOf(t), t);
    }

    private String prefix() {
        return name.isEmpty() ? "" : name + ": ";
    }
}
