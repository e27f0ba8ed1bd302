package lorvevel.plugin;

import com.google.protobuf.v0_2;

/**
 * Case indexes for switching over the generated-message method constants.
 */
public abstract class ProtoMethodSwitchMapO {
    /**
     * Indexed by ordinal; holds case numbers 1 to 7, and 0 for constants not listed below.
     */
    public static final int[] $SwitchMap$com$google$protobuf$v0_2 = new int[v0_2.values().length];

    static {
        // Each entry is guarded by its own catch, so a constant missing from v0_2 at runtime
        // leaves the others mapped.
        try {
            $SwitchMap$com$google$protobuf$v0_2[v0_2.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$v0_2[v0_2.NEW_BUILDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$v0_2[v0_2.BUILD_MESSAGE_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$v0_2[v0_2.GET_DEFAULT_INSTANCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$v0_2[v0_2.GET_PARSER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$v0_2[v0_2.GET_MEMOIZED_IS_INITIALIZED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$v0_2[v0_2.SET_MEMOIZED_IS_INITIALIZED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
