package bridge;

import android.app.Activity;

import app.calderia.ReflectedCall;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

/**
 * Stand-in for androidx.window's ConsumerAdapter (androidx window ships only as an AAR): registers
 * a Kotlin function as a java.util.function.Consumer with the vendor's layout component, which is
 * only reached by reflection, and returns the call that unregisters it.
 */
public final class ListenerRegistry {
    public final ClassLoader loader;

    public ListenerRegistry(ClassLoader loader) {
        this.loader = loader;
    }

    public ReflectedCall register(Object component, KClass clazz, Activity activity, Function1 consumer) {
        try {
            Class<?> consumerClass = loader.loadClass("java.util.function.Consumer");
            Class<?> valueClass = JvmClassMappingKt.getJavaClass(clazz);
            InvocationHandler handler = (proxy, method, args) -> {
                String name = method.getName();
                int count = args == null ? 0 : args.length;
                if (name.equals("accept") && count == 1) {
                    consumer.invoke(valueClass.cast(args[0]));
                    return null;
                } else if (name.equals("equals") && count == 1) {
                    return proxy == args[0];
                } else if (name.equals("hashCode") && count == 0) {
                    return consumer.hashCode();
                } else if (name.equals("toString") && count == 0) {
                    return consumer.toString();
                }
                throw new UnsupportedOperationException("Unexpected method call object:" + proxy + ", method: " + method);
            };
            Object javaConsumer = Proxy.newProxyInstance(loader, new Class<?>[]{consumerClass}, handler);
            component.getClass().getMethod("addWindowLayoutInfoListener", Activity.class, consumerClass).invoke(component, activity, javaConsumer);
            Method remove = component.getClass().getMethod("removeWindowLayoutInfoListener", consumerClass);
            return new ReflectedCall(remove, component, javaConsumer);
        } catch (ReflectiveOperationException e) {
            throw ListenerRegistry.<RuntimeException>rethrow(e);
        }
    }

    // Reflection failures pass through unwrapped, as in the library.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
