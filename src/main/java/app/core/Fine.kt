/*
 * Immutable record of one catalogue fine whose fields Java reads directly.
 */
package app.core

/**
 * One fine of the KoAP catalogue (res/raw/koap_fines.json): the article of the code ("12.9 ч.2"),
 * what it is given for, the punishment and the theme it is listed under. [id] is its index in the
 * catalogue.
 */
class Fine(
    @JvmField val id: Int,
    @JvmField val article: String,
    @JvmField val description: String,
    @JvmField val penaltyText: String,
    @JvmField val theme: String
) {
    /**
     * Article, then description, with one space between them.
     */
    override fun toString(): String = "$article $description"
}
