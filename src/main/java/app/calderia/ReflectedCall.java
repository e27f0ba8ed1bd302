/*
 * Holds a reflective Method together with the target to call it on and one argument, in final
 * fields.
 */
package app.calderia;

import java.lang.reflect.Method;

public final class ReflectedCall {
   public final Method method;
   public final Object target;
   public final Object arg;

   public ReflectedCall(Method method, Object target, Object arg) {
      this.method = method;
      this.target = target;
      this.arg = arg;
   }
}
