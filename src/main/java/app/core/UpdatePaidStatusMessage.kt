/*
 * newPaidId and newPayIds return the very same list as paidIds, not copies.
 */
package app.core

/**
 * Posted when fines were paid: paidIds are the paid fines' GIS ids (the screens also call them
 * newPaidId and newPayIds).
 */
class UpdatePaidStatusMessage(val paidIds: List<String>) {

    val newPaidId: List<String>
        get() = paidIds

    val newPayIds: List<String>
        get() = paidIds
}
