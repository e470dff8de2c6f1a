package app.core

import android.graphics.Typeface

internal class TypefaceResult(
    private val resolveResult: TypefaceResolveState,
    private val parent: TypefaceResult?
) {
    /**
     * Captured once; isValueChanged compares the current resolved value to this by identity.
     */
    private val value: Any? = resolveResult.getResolvedValue()

    val typeface: Typeface
        get() = value as Typeface

    val isValueChanged: Boolean
        get() = resolveResult.getResolvedValue() !== value || (parent != null && parent.isValueChanged)
}
