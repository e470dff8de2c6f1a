/*
 * A native function registered as "silent".
 */
package app.core;

import java.util.List;

public final class SilentFunction extends NativeFunction {
   // Both arguments are unused.
   public SilentFunction(NativeContext context, String name) {
      super("silent");
   }

   @Override
   public final Callable2 evaluate(CallContext context, List arguments) {
      return this;
   }
}
