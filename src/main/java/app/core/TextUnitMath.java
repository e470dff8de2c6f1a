/*
 * Works on text units packed into a long: a raw type in the high 32 bits and float bits in the low
 * 32. A raw type of 0 marks the value as unspecified. The sp* helpers pack with raw type 1L << 32.
 * lerp checks that both values are specified and of the same type before combining them.
 */
package app.core;

public abstract class TextUnitMath {
   public static final void checkArithmetic(long first, long second) {
      boolean specified;
      if (!isUnspecified(first) && !isUnspecified(second)) {
         specified = true;
      } else {
         specified = false;
      }

      if (specified) {
         // Both values must be specified and of the same type. Otherwise the exception names the
         // two types.
         if (!TextUnitKind.isSameType(PackedTextUnit.getType(first), PackedTextUnit.getType(second))) {
            StringBuilder message = new StringBuilder();
            message.append("Cannot perform operation for ");
            message.append(TextUnitKind.describe(PackedTextUnit.getType(first)));
            message.append(" and ");
            message.append(TextUnitKind.describe(PackedTextUnit.getType(second)));
            throw new IllegalArgumentException(message.toString().toString());
         }
      } else {
         throw new IllegalArgumentException("Cannot perform operation for Unspecified type.".toString());
      }
   }

   public static final void checkSpecified(long value) {
      boolean specified;
      if (!isUnspecified(value)) {
         specified = true;
      } else {
         specified = false;
      }

      if (!specified) {
         throw new IllegalArgumentException("Cannot perform operation for Unspecified type.".toString());
      }
   }

   public static final boolean isUnspecified(long value) {
      boolean unspecified;
      if (PackedTextUnit.getRawType(value) == 0L) {
         unspecified = true;
      } else {
         unspecified = false;
      }

      return unspecified;
   }

   public static final long lerp(long start, long stop, float fraction) {
      checkArithmetic(start, stop);
      // The result keeps the start value's raw type and interpolates only the float parts.
      return pack(PackedTextUnit.getRawType(start), MathHelper.lerp(PackedTextUnit.getValue(start), PackedTextUnit.getValue(stop), fraction));
   }

   // The unit type sits in the high bits, the float value in the low 32 bits.
   public static final long pack(long rawType, float value) {
      // The mask keeps sign extension from filling the high bits. For -1.0f, the bits 0xBF800000
      // are a negative int and would otherwise overwrite the type. For example, spInt(2) gives (1L
      // << 32) | 0x40000000.
      return PackedTextUnit.wrap(rawType | 4294967295L & (long)Float.floatToIntBits(value));
   }

   public static final long spDouble(double value) {
      return pack(4294967296L, (float)value);
   }

   public static final long spFloat(float value) {
      return pack(4294967296L, value);
   }

   public static final long spInt(int value) {
      return pack(4294967296L, (float)value);
   }

   public static final long timesFloat(float value, long rawType) {
      return pack(rawType, value);
   }
}
