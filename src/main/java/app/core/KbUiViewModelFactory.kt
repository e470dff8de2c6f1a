/*
 * Creates view models by calling a supplied function with the shared KbUiDependencies value.
 */
package app.core

class KbUiViewModelFactory(
    private val createInstance: (Any?) -> BaseViewModel
) : androidx.lifecycle.p.b {
    /**
     * modelClass is ignored, and the result is cast unchecked to T.
     */
    override fun <T : BaseViewModel> create(modelClass: Class<T>): T =
        createInstance.invoke(KbUiDependencies.Companion.get()) as T
}
