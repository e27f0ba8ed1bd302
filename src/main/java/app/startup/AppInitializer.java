/*
 * Process-wide singleton that reads initializer class names from a metadata Bundle and keeps those
 * marked with the androidx_startup string that implement Initializer. It builds each one through
 * its no-argument constructor and runs create. doInitialize recurses through dependencies(), using
 * a shared in-progress set to detect cycles and mInitialized as a cache so a shared dependency is
 * created once.
 */
package app.startup;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.dell.dellaudio.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * Runs startup Initializers once each, dependencies before dependents, caching each
 * result.
 */
public final class AppInitializer {
    public static final Object LOCK = new Object();
    public static volatile AppInitializer sInstance;
    public final Context mContext;
    public final HashSet mDiscovered;
    public final HashMap mInitialized;

    /**
     * Double-checked locking on the volatile sInstance: only the first caller's context is used,
     * and later contexts are ignored.
     */
    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    public AppInitializer(Context context) {
        // The application context is kept whatever context the first caller passed.
        this.mContext = context.getApplicationContext();
        this.mDiscovered = new HashSet();
        this.mInitialized = new HashMap();
    }

    public final Object doInitialize(Class cls, HashSet hashSet) {
        Object obj;
        try {
            if (Trace.isEnabled()) {
                // The section name is cut to 127 characters, the length Trace accepts.
                Trace.beginSection(StringsKt.take(cls.getSimpleName(), 127));
            }
            // hashSet holds the classes on the current dependency chain. For A needing B needing
            // A, A and B are added, and the recursive visit of A finds it and throws.
            if (hashSet.contains(cls)) {
                StringBuilder sb = new StringBuilder("Cannot initialize ");
                sb.append(cls.getName());
                sb.append(". Cycle detected.");
                throw new IllegalStateException(sb.toString());
            } else if (!this.mInitialized.containsKey(cls)) {
                hashSet.add(cls);
                try {
                    Initializer initializer = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator it = dependencies.iterator();
                        while (it.hasNext()) {
                            Class dependency = (Class) it.next();
                            if (!this.mInitialized.containsKey(dependency)) {
                                // Dependencies finish first; a cycle found here reaches callers
                                // wrapped in StartupException.
                                doInitialize(dependency, hashSet);
                            }
                        }
                    }
                    obj = initializer.create(this.mContext);
                    // Leaving the chain before caching lets a later sibling that also depends on
                    // this class reuse it instead of seeing a false cycle.
                    hashSet.remove(cls);
                    this.mInitialized.put(cls, obj);
                    return obj;
                } catch (Throwable th) {
                    throw new StartupException(th);
                }
            } else {
                // containsKey, not a null check, decides reuse, so an initializer whose create
                // returned null still counts as done.
                HashMap hashMap = this.mInitialized;
                obj = hashMap.get(cls);
                return obj;
            }
        } finally {
            Trace.endSection();
        }
    }

    public final void discoverAndInitialize(Bundle bundle) {
        String string = this.mContext.getString(R.string.androidx_startup);
        // A null bundle discovers and runs nothing.
        if (bundle != null) {
            try {
                HashSet hashSet = new HashSet();
                for (String str : bundle.keySet()) {
                    // getString yields null for absent or non-string values, so such keys never
                    // match the marker.
                    if (string.equals(bundle.getString(str, null))) {
                        // A missing class ends discovery with StartupException; a class that is
                        // not an Initializer is skipped silently.
                        Class cls = Class.forName(str);
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.mDiscovered.add(cls);
                        }
                    }
                }
                // HashSet order is unspecified, but recursion still runs dependencies before
                // dependents.
                for (Class component : (HashSet<Class>) this.mDiscovered) {
                    doInitialize(component, hashSet);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }
}
