package lorvevel.plugin;

import com.google.protobuf.v0_2;

/**
 * Case indexes for switching over the generated-message method constants.
 */
public abstract class ProtoMethodSwitchMapB0 {
    /**
     * Maps each v0_2 ordinal to a fixed case number 1 to 7, so a switch does not depend on enum
     * declaration order. Unlisted constants stay 0.
     */
    public static final int[] $SwitchMap$com$google$protobuf$v0_2 = new int[v0_2.values().length];

    static {
        // Per-constant catches let this class load even if some v0_2 constant no longer exists.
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
