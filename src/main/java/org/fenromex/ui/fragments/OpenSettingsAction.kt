/*
 * Click handler that opens ActivitySettings, started from the profile fragment's host activity.
 */
package org.fenromex.ui.fragments

import android.content.Intent

import org.fenromex.ui.activity.ActivitySettings

internal class OpenSettingsAction(private val profile: FragmentsProfile) : () -> Unit {

    override fun invoke() {
        profile.startActivity(Intent(profile.requireActivity(), ActivitySettings::class.java))
    }
}
