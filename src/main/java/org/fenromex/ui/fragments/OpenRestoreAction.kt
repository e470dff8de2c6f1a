package org.fenromex.ui.fragments

import org.fenromex.ui.dialogs.BottomDialogRestore

/** Opens the restore bottom sheet from the profile screen. */
internal class OpenRestoreAction(private val profile: FragmentsProfile) : () -> Unit {
    override fun invoke() {
        // requireActivity throws if the fragment is detached; call only while attached.
        BottomDialogRestore.show(
            profile.requireActivity(), false, from = "Профиль"
        )
    }
}
