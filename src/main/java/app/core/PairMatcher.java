/*
 * Tests whether two objects match, and combines them with a merged value.
 */
package app.core;

public interface PairMatcher {
  boolean matches(Object first, Object second);

  Object combine(Object first, Object second, Object merged);
}
