/*
 * Checks whether a dialog can be shown now, and shows a few plain alert dialogs. The canShow
 * overloads first check the host activity or fragment, then pass the matching fragment manager to
 * isFree, which also refuses when that manager has saved its state or is destroyed. The
 * canShowDialog overloads only forward to them. The alert helpers check only that the activity is
 * not finishing.
 */
package app.core

import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.fenromex.R

/**
 * Guards dialog fragments before they are shown: a dialog is shown only while its host is alive,
 * its state is not saved yet (a commit after onSaveInstanceState throws), and no fragment with
 * the same tag is already there, so a double tap does not stack two copies.
 */
object FragmentHelper {

    /** The same object, for callers that go through an instance. */
    @JvmStatic
    val instance: FragmentHelper
        get() = this

    /** A message with a title and an OK button; OK runs onOk. */
    @JvmStatic
    fun showInfoDialog(activity: android.app.Activity, titleResId: Int, messageResId: Int, onOk: Runnable?) {
        // A finishing activity shows nothing, and onOk then never runs.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(titleResId)
            .setMessage(messageResId)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk?.run() }
            .show()
    }

    /** The same with the message as text; OK runs onOk. */
    @JvmStatic
    fun showMessageDialog(activity: android.app.Activity, titleResId: Int, message: String?, onOk: Runnable?) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(titleResId)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk?.run() }
            .show()
    }

    /** Checks the activity's fragment manager for the tag. */
    @JvmStatic
    fun canShow(activity: FragmentActivity?, tag: String?): Boolean {
        if (activity == null || activity.isFinishing || activity.isDestroyed) return false
        return isFree(activity.supportFragmentManager, tag)
    }

    /** Checks the fragment's child fragment manager, where its dialogs are shown. */
    @JvmStatic
    fun canShow(fragment: Fragment?, tag: String?): Boolean {
        // A fragment that is not added has no child manager to use, so it is refused before its
        // activity is read.
        if (fragment == null || !fragment.isAdded) return false
        val activity = fragment.activity
        if (activity == null || activity.isFinishing) return false
        return isFree(fragment.childFragmentManager, tag)
    }

    @JvmStatic
    fun canShowDialog(activity: FragmentActivity?, tag: String?): Boolean = canShow(activity, tag)

    @JvmStatic
    fun canShowDialog(fragment: Fragment?, tag: String?): Boolean = canShow(fragment, tag)

    /**
     * Help message with a picture for one form field; type 4 is the diagnostic card number. Other
     * types show nothing.
     */
    @JvmStatic
    fun showMessageWithPicture(activity: FragmentActivity, type: Int) {
        // With a null tag, isFree skips the duplicate check, so only the activity and manager
        // state are checked.
        if (type != HELP_DIAGNOSTIC_CARD || !canShow(activity, null)) return
        val picture = ImageView(activity)
        picture.setImageResource(R.drawable.hint_diagnostic_card)
        // Keeps the picture's aspect ratio when the dialog scales it.
        picture.adjustViewBounds = true
        AlertDialog.Builder(activity)
            .setTitle(R.string.OsagoCarDiagnosticCard)
            .setMessage(R.string.OsagoDiagnosticCardHelp)
            .setView(picture)
            .setPositiveButton(R.string.CommonOk, null)
            .show()
    }

    private const val HELP_DIAGNOSTIC_CARD = 4

    private fun isFree(fragmentManager: FragmentManager, tag: String?): Boolean {
        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) return false
        // A null tag lets any number of dialogs through. Otherwise, a fragment already under the
        // tag blocks the new one.
        return tag == null || fragmentManager.findFragmentByTag(tag) == null
    }
}
