/*
 * Declares the one callback a screen implements to open an INN entry for a single document.
 */
package app.core

/**
 * A screen that can open the INN entry for a document: id is the document's index, isDriver tells
 * a driver document from a car, isAddress and isFizicLit pick the kind of entry.
 */
interface IOpenInn {
    fun openInn(id: Int, isDriver: Boolean, isAddress: Boolean, isFizicLit: Boolean)
}
