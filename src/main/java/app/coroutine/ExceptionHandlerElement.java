/*
 * Coroutine context element that acts as an exception handler: placing it in a coroutine context
 * routes uncaught coroutine exceptions to its empty handleException.
 */
package app.coroutine;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.Nullable;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

/**
 * Handler element whose handleException discards every exception it receives, with no logging.
 */
public final class ExceptionHandlerElement extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    @Nullable
    private volatile Object _preHandler = this;

    public ExceptionHandlerElement() {
        // The CoroutineExceptionHandler.Key registration is what lets the coroutine machinery look
        // this element up in a context.
        super(CoroutineExceptionHandler.Key);
    }

    public void handleException(CoroutineContext context, Throwable exception) {
    }
}
