/*
 * Empty abstract base whose marker constructor only delegates to the no-argument one.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AbstractBase {
    public AbstractBase(DefaultConstructorMarker marker) {
        this();
    }

    public AbstractBase() {
    }

}
