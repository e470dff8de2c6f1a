/*
 * Splits a long into its low and high 32-bit halves, or returns it unchanged.
 */
package app.core;

public abstract class LongBits {
  public static final int lowInt(long value) { return (int) value; }
  public static final int highInt(long value) { return (int) (value >> 32); }
  public static long identity(long value) { return value; }
}
