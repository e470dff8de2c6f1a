/*
 * FlagSwitch preset to off by passing false to its constructor.
 */
package app.core;

public final class FlagOffSwitch extends FlagSwitch {
    public FlagOffSwitch() {
        super(false);
    }
}
