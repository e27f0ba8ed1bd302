package lorvevel.plugin;

import com.google.protobuf.q0_2;
import com.google.protobuf.w0_2;

/**
 * Builder for a generated lite message.
 */
public final class ProtoMessageE extends q0_2 implements EventIdOrBuilder {
    /**
     * Same builder shape as the others, but typed to EventIdOrBuilder.
     */
    public ProtoMessageE(w0_2 defaultInstance) {
        super(defaultInstance);
    }
}
