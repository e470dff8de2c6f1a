/*
 * Static register and unregister hooks for list change callbacks, and both bodies are empty.
 */
package app.core;

public abstract class RegistrationHelper {

    public static void register(ListChangeCallback callback) {
    }

    public static void unregister(ListChangeCallback callback) {
    }

}
