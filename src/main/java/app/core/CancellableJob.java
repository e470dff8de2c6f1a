/*
 * Coroutine Job that can also return the CancellationException it was cancelled with.
 */
package app.core;

import java.util.concurrent.CancellationException;

public interface CancellableJob extends kotlinx.coroutines.Job {
    CancellationException getCancellationException();
}
