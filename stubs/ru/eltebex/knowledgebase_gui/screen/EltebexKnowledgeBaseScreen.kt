// A stand-in for the support SDK's knowledge base screen (the SDK is not served by any registry):
// an empty screen.
package ru.eltebex.knowledgebase_gui.screen

import androidx.fragment.app.Fragment
import ru.eltebex.knowledgebase_sdk.entity.EltebexKnowledgeBaseConfiguration

class EltebexKnowledgeBaseScreen : Fragment() {

    /** Where the screen opens instead of the knowledge base home. */
    sealed class DeepLink {
        class Article(val articleId: Long, val withBack: Boolean) : DeepLink()
    }

    @Suppress("ClassName")
    companion object g {
        fun b(configuration: EltebexKnowledgeBaseConfiguration, withToolbar: Boolean, deepLink: DeepLink?): EltebexKnowledgeBaseScreen =
            EltebexKnowledgeBaseScreen()
    }
}
