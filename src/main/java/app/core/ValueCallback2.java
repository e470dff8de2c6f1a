/*
 * Callback contract that receives two values at once and returns nothing.
 */
package app.core;

public interface ValueCallback2 {
    void accept(Object first, Object second);
}
