/*
 * Holds one integer resource identifier, assigned in a static initializer.
 */
package app.core;

public abstract class LayoutResource {
    public static final int resourceId;

    static {
        resourceId = 2130903044;
    }
}
