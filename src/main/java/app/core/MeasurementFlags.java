/*
 * Holds one shared provider of Flags, built from a FlagsFactory passed through two calls of the
 * measurement library. The static flush and isEnabled delegate to the Flags returned by get. flush
 * always reports true.
 */
package app.core;

public final class MeasurementFlags implements Provider2 {
   public static final MeasurementFlags INSTANCE = new MeasurementFlags();
   public final Provider2 supplier;

   public MeasurementFlags() {
      Provider2 provider = com.google.android.gms.internal.measurement.a.b(new FlagsFactory());
      this.supplier = com.google.android.gms.internal.measurement.a.a(provider);
   }

   public static boolean flush() {
      INSTANCE.get().flush();
      return true;
   }

   public static boolean isEnabled() {
      return INSTANCE.get().isEnabled();
   }

   @Override
   public final Flags get() {
      return (Flags)this.supplier.get();
   }
}
