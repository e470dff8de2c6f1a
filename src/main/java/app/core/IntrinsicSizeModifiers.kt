/*
 * Picks the Min or Max intrinsic-size modifier object that matches the given IntrinsicSize and
 * passes it to a.
 */
package app.core

import androidx.compose.foundation.layout.IntrinsicSize

fun androidx.compose.ui.c.applyIntrinsicSize(intrinsicSize: IntrinsicSize): androidx.compose.ui.c =
    when (intrinsicSize) {
        IntrinsicSize.Min -> a(MinIntrinsicSizeModifier)
        IntrinsicSize.Max -> a(MaxIntrinsicSizeModifier)
    }
