/*
 * Immutable holder for one int value fixed at construction.
 */
package app.core;

public final class IntHolder {

    public final int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
