/*
 * Exposes a wrapped Joda-Time field with its value divided by a fixed divisor. For example, a year
 * field with divisor 100 reads as centuries. The constructor computes the scaled unit duration and
 * the quotient bounds once, and later calls only read those final fields. get rounds toward
 * negative infinity, set replaces the quotient while keeping the wrapped value's remainder, and
 * add multiplies the amount by the divisor.
 */
package app.core;

import org.joda.time.DateTimeField;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationField;
import org.joda.time.field.DecoratedDateTimeField;
import org.joda.time.field.FieldUtils;
import org.joda.time.field.ScaledDurationField;

public class DivisorDateTimeField extends DecoratedDateTimeField {
   public final DurationField durationField;
   public final int divisor;
   public final int maxQuotient;
   public final int minQuotient;
   public final DurationField rangeDurationField;

   public DivisorDateTimeField(DateTimeField field, DateTimeFieldType type, int divisor) {
      this(field, field.getRangeDurationField(), type, divisor);
   }

   public DivisorDateTimeField(DateTimeField field, DurationField rangeField, DateTimeFieldType type, int divisor) {
      super(field, type);
      // Divisors of 0 or 1 are rejected before any field is assigned.
      if (divisor < 2) {
         throw new IllegalArgumentException("The divisor must be at least 2");
      } else {
         DurationField unitField = field.getDurationField();
         if (unitField == null) {
            this.durationField = null;
         } else {
            // One unit of this field spans divisor units of the wrapped field. If the wrapped
            // field has no unit duration, this field has none either.
            this.durationField = new ScaledDurationField(unitField, type.getDurationType(), divisor);
         }

         this.rangeDurationField = rangeField;
         this.divisor = divisor;
         int min = field.getMinimumValue();
         int minValue;
         // Java division truncates toward zero, so negative bounds use floor division instead.
         // With min -1 and divisor 10, min becomes 0 and 0 / 10 - 1 gives -1, where a plain -1 /
         // 10 would give 0.
         if (min >= 0) {
            minValue = min / divisor;
         } else {
            min++;
            minValue = min / divisor - 1;
         }

         int max = field.getMaximumValue();
         int maxValue;
         if (max >= 0) {
            maxValue = max / divisor;
         } else {
            max++;
            maxValue = max / divisor - 1;
         }

         this.minQuotient = minValue;
         this.maxQuotient = maxValue;
      }
   }

   // Non-negative remainder of the wrapped value, also for negative values.
   public final int getRemainder(int value) {
      if (value >= 0) {
         value %= this.divisor;
      } else {
         // With divisor 10, -1 gives 9 + 0 = 9 and -10 gives 9 + (-9 % 10) = 0. A plain % would
         // give -1 and 0.
         value = this.divisor - 1 + (value + 1) % this.divisor;
      }

      return value;
   }

   @Override
   public long add(long instant, int amount) {
      // Adding 1 with divisor 100 moves the wrapped field by 100 units.
      return this.getWrappedField().add(instant, amount * this.divisor);
   }

   @Override
   public int get(long instant) {
      int value = this.getWrappedField().get(instant);
      // Uses the same floor division as the constructor bounds. For example, -11 gives -10 / 10 -
      // 1 = -2 and -10 gives -1.
      return value >= 0 ? value / this.divisor : (value + 1) / this.divisor - 1;
   }

   @Override
   public DurationField getDurationField() {
      return this.durationField;
   }

   @Override
   public int getMaximumValue() {
      return this.maxQuotient;
   }

   @Override
   public int getMinimumValue() {
      return this.minQuotient;
   }

   @Override
   public DurationField getRangeDurationField() {
      DurationField rangeField = this.rangeDurationField;
      // Without an explicit range field, the decorated field's range field is used.
      return rangeField != null ? rangeField : super.getRangeDurationField();
   }

   @Override
   public long remainder(long instant) {
      // Reads the quotient at the wrapped field's remainder instant, then writes that quotient
      // into the given instant through set, so the wrapped remainder is kept.
      return this.set(instant, this.get(this.getWrappedField().remainder(instant)));
   }

   @Override
   public long roundFloor(long instant) {
      DateTimeField field = this.getWrappedField();
      // Clears the remainder before flooring. A wrapped 1987 with divisor 100 gives quotient 19,
      // so the wrapped field is set to 1900 and then floored.
      return field.roundFloor(field.set(instant, this.get(instant) * this.divisor));
   }

   @Override
   public long set(long instant, int value) {
      // A value outside minQuotient..maxQuotient throws before the instant changes. Otherwise a
      // wrapped 1987 set to 20 becomes 20 * 100 + 87 = 2087.
      FieldUtils.verifyValueBounds(this, value, this.minQuotient, this.maxQuotient);
      int remainder = this.getRemainder(this.getWrappedField().get(instant));
      return this.getWrappedField().set(instant, value * this.divisor + remainder);
   }
}
