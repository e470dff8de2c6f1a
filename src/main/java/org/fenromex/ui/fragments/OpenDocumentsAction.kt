/*
 * Click handler for the saved-cards entry. It always reports the tap through ArticleStorage first.
 * It then opens the saved cards only when a short device id is present, and otherwise shows a
 * not-found toast.
 */
package org.fenromex.ui.fragments

import app.core.ArticleStorage
import app.core.ResourceUtils
import app.core.StringUtils

import org.fenromex.R

internal class OpenDocumentsAction(private val profile: FragmentsProfile) : () -> Unit {
    override fun invoke() {
        ArticleStorage.reportSavedCardsProfile()
        if (StringUtils.isEmpty(ResourceUtils.getShortDeviceId(profile.requireActivity()))) {
            ResourceUtils.showToast(profile.requireActivity(), R.string.SaveCards_NotFound)
        } else {
            MyFinesDocumentsForm.Companion.openSavedCards(profile.requireActivity())
        }
    }
}
