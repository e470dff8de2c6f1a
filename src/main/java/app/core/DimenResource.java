/*
 * Holds one integer resource identifier, assigned in a static initializer.
 */
package app.core;

public abstract class DimenResource {
    public static final int resourceId;

    static {
        resourceId = 2131230853;
    }
}
