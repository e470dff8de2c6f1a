/*
 * Adds two extension functions on c, each delegating through e01.
 */
package app.core

import androidx.compose.ui.node.c

import app.core.e01
import app.core.uc3

internal fun c.invalidateLayout() {
    e01.h(this, uc3.a(2)).a2()
}

internal fun c.invalidateSemantics() {
    e01.k(this).D0()
}
