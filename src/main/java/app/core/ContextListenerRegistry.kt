package app.core

import android.content.Context

import java.util.concurrent.CopyOnWriteArraySet

import androidx.activity.contextaware.OnContextAvailableListener

/*
    Класс для регистрации событий изменения контекста. Сохраняет последний переданный в реестр
    контекст, контекстному слушателю передается последний сохраненный контекст при его добавлении.
 */

class ContextListenerRegistry {

    /**
     * A copy-on-write set lets setContext iterate while listeners are added from other threads. A
     * listener added twice is kept once.
     */
    private val listeners = CopyOnWriteArraySet<OnContextAvailableListener>()

    @Volatile
    private var context: Context? = null

    fun setContext(context: Context) {
        this.context = context
        listeners.forEach { it.onContextAvailable(context) }
    }

    fun addListener(listener: OnContextAvailableListener) {
        // A new listener is first handed the stored context. After clearContext it gets nothing
        // until the next setContext.
        context?.let { listener.onContextAvailable(it) }
        listeners.add(listener)
    }

    fun clearContext() {
        context = null
    }
}
