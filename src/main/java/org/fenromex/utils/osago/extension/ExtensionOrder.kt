/*
 * Pairs an order id with its ExtensionInfo and a string-to-string map of insurance companies. It
 * parcels all three in a fixed order, and the Parcel constructor reads them back in that same
 * order.
 */
package main.java.org.fenromex.utils.osago.extension

import android.os.Parcel
import android.os.Parcelable

class ExtensionOrder() : Parcelable {
    var orderID: String? = ""
    var extensionInfo = ExtensionInfo()
    var insuranceCompanies = HashMap<String, String>()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderID)
        parcel.writeParcelable(extensionInfo, flags)
        parcel.writeMap(insuranceCompanies)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        orderID = parcel.readString()
        extensionInfo = parcel.readParcelable(ExtensionInfo::class.java.classLoader)!!
        // readMap adds the entries to the empty map created by the field initializer, loading keys
        // and values with String's class loader.
        parcel.readMap(insuranceCompanies, String::class.java.classLoader)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ExtensionOrder> {
            override fun createFromParcel(parcel: Parcel): ExtensionOrder {
                return ExtensionOrder(parcel)
            }

            override fun newArray(size: Int): Array<ExtensionOrder?> {
                return arrayOfNulls(size)
            }
        }
    }
}
