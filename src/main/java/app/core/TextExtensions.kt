package app.core

import android.content.Context

/** Kotlin forms of TextHelper's checks and colour parsing. */
fun isBlank(text: String?): Boolean = TextHelper.isBlank(text)

/** This colour string as a colour int, white when it cannot be parsed. */
fun String?.parseColorOrWhite(): Int = TextHelper.parseColorOrWhite(this)

/** [color] as a colour int, the theme's secondary colour when it cannot be parsed. */
fun Context.parseSecondaryColor(color: String?): Int = TextHelper.parseSecondaryColor(this, color)
