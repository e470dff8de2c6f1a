package org.fenromex.ui.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Прокси для наблюдателей, созданных с помощью лямбда-выражений
 */
class FunctionObserver<T>
/**
 * Конструктор
 * @param function функция-обработчик
 */
(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    /**
     * Exposes the wrapped lambda so that equality and hash are based on it.
     */
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Метод применяет делегат функции к объекту-источнику
     *
     * @param t Объект-источник
     */
     public override fun onChanged(t: T) {
        function.invoke(t)
    }

    /**
     * Two wrappers around the same function are equal, which lets a new wrapper match an already
     * registered observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && functionDelegate.equals(
            (other as FunctionAdapter).functionDelegate
        )
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
