/*
 * Holds only the DocType enum; the private constructor keeps the class from being instantiated.
 */
package common;

/**
 * Names the server knows the app's documents by.
 */
public final class ServerApi {

    /** Kind of a document the device is subscribed to: a car (STS) or a driver licence. */
    public enum DocType { Car, Driver }

    private ServerApi() {
    }
}
