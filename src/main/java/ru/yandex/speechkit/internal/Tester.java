/*
 * Hands each string given to print to the listener fixed at construction; call runs native code.
 */
package ru.yandex.speechkit.internal;

public class Tester {
    public interface LogListener {
        void onTextReceived(String text);
    }

    public Tester(LogListener log_listener) {
        this.log_listener = log_listener;
    }

    private LogListener log_listener;

    public void print(String text) {
        // Throws NullPointerException if the constructor received a null listener.
        log_listener.onTextReceived(text);
    }

    public native void call();
}
