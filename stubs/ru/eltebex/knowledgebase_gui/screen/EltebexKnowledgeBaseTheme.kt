// A stand-in for the support SDK's knowledge base theme (the SDK is not served by any registry):
// it keeps the dark mode flag and the icons the app sets.
package ru.eltebex.knowledgebase_gui.screen

class EltebexKnowledgeBaseTheme(val darkMode: Boolean) {

    /** The theme's icons: back (l), like (n) and dislike (m). */
    class Icons {
        var back = 0
        var like = 0
        var dislike = 0
        fun l(res: Int) { back = res }
        fun n(res: Int) { like = res }
        fun m(res: Int) { dislike = res }
    }

    private val icons = Icons()

    fun f(): Icons = icons

    @Suppress("ClassName")
    companion object h {
        private var provider: (() -> EltebexKnowledgeBaseTheme)? = null

        /** Sets where the knowledge base screens take their theme from. */
        fun b(provider: () -> EltebexKnowledgeBaseTheme) {
            this.provider = provider
        }
    }
}
