/*
 * Implementers open the form for entityId, showing the title, back button and hint as flagged.
 */
package common

/**
 * A screen that can open the legal-entity (INN/KPP) form for a document.
 */
interface LegalEntityCallback {
    fun openLegalEntity(entityId: Int, withTitle: Boolean, withBack: Boolean, withHint: Boolean)
}
