/*
 * Inflates a layout through a theme-wrapped copy of an inflater and hands the resulting view to a
 * binding function.
 */
package app.core

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.eltebex.common_gui.EltebexResourceManager

/**
 * Takes its inflater from the container's context.
 */
internal fun <T> inflateFromContainer(
    container: ViewGroup,
    layoutResId: Int,
    themeRes: Int,
    bindFun: ((View, Int) -> T)
) = inflate2(
    LayoutInflater.from(container.context),
    container,
    layoutResId,
    themeRes,
    bindFun
)

internal fun <T> inflate2(
    inflater: LayoutInflater,
    container: ViewGroup?,
    layoutResId: Int,
    themeRes: Int,
    bindFun: ((View, Int) -> T)
): T {
    // Cloning leaves the caller's inflater untouched, and only the copy carries the theme;
    // themeRes first goes through the resource manager's lookup.
    val newInflater = inflater.cloneInContext(
        ContextThemeWrapper(
            inflater.context,
            EltebexResourceManager.a(themeRes)
        )
    )

    // attachToRoot is false, so the container only supplies layout params and the view is not
    // added to it here.
    val view = newInflater.inflate(
        EltebexResourceManager.a(layoutResId),
        container,
        false
    )

    // The binder receives the original themeRes, not the looked-up value.
    return bindFun.invoke(view, themeRes)
}
