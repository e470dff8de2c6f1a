/*
 * Provides one kotlinx coroutines Symbol instance for use as a unique sentinel.
 */
package app.core;

import kotlinx.coroutines.internal.Symbol;

public abstract class DecisionConstants {

    public static final Object NO_DECISION;

    static {
        NO_DECISION = new Symbol("NO_DECISION");
    }
}
