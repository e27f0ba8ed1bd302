package lorvevel.plugin;

import com.google.protobuf.h1_2;
import com.google.protobuf.q0_2;
import com.google.protobuf.w0_2;

/**
 * Builder for a generated lite message.
 */
public final class ProtoMessageP extends q0_2 implements h1_2 {
    /**
     * Hands the default instance straight to q0_2; no other state here.
     */
    public ProtoMessageP(w0_2 defaultInstance) {
        super(defaultInstance);
    }
}
