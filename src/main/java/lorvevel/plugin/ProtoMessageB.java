package lorvevel.plugin;

import com.google.protobuf.h1_2;
import com.google.protobuf.q0_2;
import com.google.protobuf.w0_2;

/**
 * Adds nothing of its own and only passes the default instance to the superclass.
 */
public final class ProtoMessageB extends q0_2 implements h1_2 {
    public ProtoMessageB(w0_2 defaultInstance) {
        super(defaultInstance);
    }
}
