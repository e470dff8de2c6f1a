/*
 * Obtains a kotlinx.coroutines.c for a continuation, reusing a claimed instance where possible,
 * and attaches a Disposable to a Cancellable through a DisposeOnCancelHandler.
 */
package app.core;

public abstract class ContinuationUtils {
    public static final kotlinx.coroutines.c getCancellableContinuation(CoroutineContinuation continuation) {
        if (continuation instanceof ReusableContinuation) {
            // Reuse the claimed continuation only when its state could be reset.
            kotlinx.coroutines.c claimed = ((ReusableContinuation) continuation).claimReusable();
            // A claimed instance is returned only when it is non-null and its K() returns true.
            // Otherwise a new one is built with a second argument of 2, while continuations that
            // are not ReusableContinuation get 1.
            Object obj = (claimed == null || !claimed.K()) ? null : claimed;
            if (obj == null) {
                return new kotlinx.coroutines.c(continuation, 2);
            }
            return (kotlinx.coroutines.c) obj;
        }
        return new kotlinx.coroutines.c(continuation, 1);
    }

    public static final void attachHandler(Cancellable cancellable, Disposable handler) {
        cancellable.invokeOnCancel(new DisposeOnCancelHandler(handler));
    }
}
