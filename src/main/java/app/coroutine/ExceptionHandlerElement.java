package app.coroutine;

import I2.t;

import org.jetbrains.annotations.Nullable;

import s2.a_2;
import s2.j_2;
import s2.l_2;

/**
 * Handler element whose g discards every exception it receives, with no logging.
 */
public final class ExceptionHandlerElement extends a_2 implements j_2 {
    @Nullable
    private volatile Object _preHandler = this;

    public ExceptionHandlerElement() {
        super(t.b);
    }

    /**
     * Intentionally empty: exceptions passed here go nowhere.
     */
    public void g(l_2 context, Throwable exception) {
    }
}
