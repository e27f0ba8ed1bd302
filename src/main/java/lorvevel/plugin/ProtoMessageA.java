package lorvevel.plugin;

import com.google.protobuf.h1_2;
import com.google.protobuf.q0_2;
import com.google.protobuf.w0_2;

/**
 * Adds nothing of its own and only passes the default instance to the superclass.
 */
public final class ProtoMessageA extends q0_2 implements h1_2 {
    public ProtoMessageA(w0_2 defaultInstance) {
        super(defaultInstance);
    }
}
