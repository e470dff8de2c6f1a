package app.core;

public interface ClassProvider extends InterfaceBase {
    /**
     * Returns a raw Class, leaving any type checks to callers.
     */
    Class getType();

}
