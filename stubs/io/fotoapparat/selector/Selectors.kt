// Part of the stand-in for the Fotoapparat camera library: the selector functions that pick a
// value (here a lens) out of what the device offers.
package io.fotoapparat.selector

import io.fotoapparat.characteristic.LensPosition

/** The first of the given selectors that finds a value. */
fun <Input, Output> firstAvailable(vararg functions: Input.() -> Output?): Input.() -> Output? = {
    functions.asSequence().mapNotNull { it(this) }.firstOrNull()
}

fun back(): Iterable<LensPosition>.() -> LensPosition? = { firstOrNull { it == LensPosition.Back } }

fun front(): Iterable<LensPosition>.() -> LensPosition? = { firstOrNull { it == LensPosition.Front } }

fun external(): Iterable<LensPosition>.() -> LensPosition? = { firstOrNull { it == LensPosition.External } }
