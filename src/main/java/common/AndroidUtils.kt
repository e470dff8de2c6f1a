/*
 * Gathers static entry points that Java code can call without going through a companion. Each one
 * forwards its arguments unchanged to an app.core helper.
 */
package common

import android.content.Context
import android.os.Bundle
import android.view.View
import app.core.IntentExtrasReader
import app.core.ResourceUtils

/**
 * Click, toast and saved-state helpers of the fines list. The readers return null when the key is
 * missing or holds another type.
 */
object AndroidUtils {

    /**
     * A click on the view calls handleView with it; a null view is left alone.
     */
    @JvmStatic
    fun setClickListener(view: View?, handleView: (View) -> Unit) {
        // The listener is set only on a non-null view, so a layout without that view just has no
        // click handling.
        view?.setOnClickListener { handleView(it) }
    }

    @JvmStatic
    fun showToast(context: Context, messageResId: Int) {
        // Takes a string resource id, not text; ResourceUtils shows the toast.
        ResourceUtils.showToast(context, messageResId)
    }

    /**
     * cls is passed on so the reader can check the stored value's class against it.
     */
    @JvmStatic
    fun <T> getSerializableCompat(bundle: Bundle?, key: String, cls: Class<T>): T? =
        IntentExtrasReader.getSerializableCompat(bundle, key, cls)

    @JvmStatic
    fun <T> getParcelableCompat(bundle: Bundle?, key: String, cls: Class<T>): T? =
        IntentExtrasReader.getParcelableCompat(bundle, key, cls)

    @JvmStatic
    fun <T> getParcelableArrayListCompat(bundle: Bundle?, key: String, cls: Class<T>): ArrayList<T>? =
        IntentExtrasReader.getParcelableArrayList(bundle, key, cls)
}
