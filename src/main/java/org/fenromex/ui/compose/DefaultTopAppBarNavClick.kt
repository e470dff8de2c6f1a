/*
 * Zero-argument function object that forwards each call to the stored onClickNav.
 */
package org.fenromex.ui.compose

import kotlin.jvm.internal.Lambda

internal class DefaultTopAppBarNavClick(
    private val onClickNav: () -> Unit
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        onClickNav.invoke()
    }
}
