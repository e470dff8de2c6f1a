/*
 * Click handler that opens ActivityAboutUs, started from the profile fragment's host activity.
 */
package org.fenromex.ui.fragments

import android.content.Intent

import org.fenromex.ui.activity.ActivityAboutUs

internal class OpenAboutUsAction(private val profile: FragmentsProfile) : () -> Unit {
    override fun invoke() {
        profile.startActivity(Intent(profile.requireActivity(), ActivityAboutUs::class.java))
    }
}
