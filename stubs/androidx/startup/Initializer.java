package androidx.startup;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for androidx.startup.Initializer (the startup library ships only as an AAR): a
 * component the app starts at launch, after the initializers it depends on.
 */
public interface Initializer<T> {
    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
