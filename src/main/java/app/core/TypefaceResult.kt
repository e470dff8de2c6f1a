/*
 * Snapshots a resolved typeface state when constructed and reports whether that state, or any
 * ancestor's state in the parent chain, has changed since.
 */
package app.core

import android.graphics.Typeface
import androidx.compose.runtime.State

internal class TypefaceResult(
    private val resolveResult: State<Any>,
    private val parent: TypefaceResult?
) {
    private val value: Any? = resolveResult.value

    val typeface: Typeface
        get() = value as Typeface

    /**
     * Compares by reference, so a new value that is equal to the old one still counts as changed.
     */
    val isValueChanged: Boolean
        get() = resolveResult.value !== value || (parent != null && parent.isValueChanged)
}
