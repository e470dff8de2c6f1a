package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Starts and switches coroutines on the given dispatchers, e.g. a background save that finishes
 * the screen on the main thread.
 */
object CoroutineLauncher {

    /**
     * Starts block in scope on context; the job ends with the scope.
     */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(context, block = block)

    /**
     * Runs block on context and returns its result to the calling coroutine.
     */
    suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.withContext(context, block)
}
