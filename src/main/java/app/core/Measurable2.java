/*
 * Contract for a resettable item with current, minimum and maximum sizes and a full flag.
 */
package app.core;

public interface Measurable2 {
    void reset();

    int getSize();
    int getMinSize();
    int getMaxSize();

    boolean isFull();
}
