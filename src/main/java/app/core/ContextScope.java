/*
 * CoroutineScope that holds a fixed CoroutineContext and returns it unchanged.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class ContextScope implements CoroutineScope {
    public final CoroutineContext coroutineContext;

    public ContextScope(CoroutineContext coroutineContext) {
        this.coroutineContext = coroutineContext;
    }

    @Override // app.core.CoroutineScope
    public CoroutineContext getCoroutineContext() {
        return this.coroutineContext;
    }

    @Override
    public String toString() {
        // Shows the wrapped context, which helps tell scopes apart in logs.
        return "CoroutineScope(coroutineContext=" + getCoroutineContext() + ")";
    }
}
