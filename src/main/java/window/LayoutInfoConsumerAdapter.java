/*
 * Wraps a ContextLayoutListener as a one-argument Kotlin function that passes layout info to its
 * updateLayout. The reference names accept with its JVM signature, and each call returns Unit.
 */
package window;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import androidx.window.extensions.layout.WindowLayoutInfo;

import kotlin.Unit;

public final class LayoutInfoConsumerAdapter extends FunctionReferenceImpl implements Function1 {
    public LayoutInfoConsumerAdapter(ContextLayoutListener receiver) {
        super(1, receiver, ContextLayoutListener.class, "accept", "accept(Landroidx/window/extensions/layout/WindowLayoutInfo;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((WindowLayoutInfo) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(WindowLayoutInfo p0) {
        // Null info fails here, before it reaches the listener.
        Intrinsics.checkNotNullParameter(p0, "p0");
        ((ContextLayoutListener) this.receiver).updateLayout(p0);
    }
}
