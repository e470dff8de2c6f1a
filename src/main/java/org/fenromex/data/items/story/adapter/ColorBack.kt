/*
 * Lists three background colours, each tied to the Android colour resource id it displays.
 */
package org.fenromex.data.items.story.adapter

import androidx.annotation.ColorRes
import org.fenromex.R

enum class ColorBack (@ColorRes val colorRes: Int) {
    RED(R.color.final_alpha_red),
    GREEN(R.color.final_alpha_green),
    GREY(R.color.final_alpha_light_grey)
}
