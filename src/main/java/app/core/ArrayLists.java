/*
 * Wraps an object array in a fixed-size List view backed by that array.
 */
package app.core;

import java.util.Arrays;
import java.util.List;

public abstract class ArrayLists {
  public static List asList(Object[] items) {
    return Arrays.asList(items);
  }
}
