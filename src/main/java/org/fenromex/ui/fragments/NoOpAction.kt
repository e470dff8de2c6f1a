package org.fenromex.ui.fragments

/** Click handler that does nothing. */
internal object NoOpAction : () -> Unit {
    /**
     * Empty body: invoking it has no effect and never throws.
     */
    override fun invoke() {}
}
