/*
 * Holds a JavaScript snippet and a list of extra URL schemes as a Parcelable value, so it can be
 * carried in an Intent or Bundle. writeToParcel stores the string and then the list, and the
 * Parcel constructor reads them back in that same order.
 */
package org.fenromex.data.items

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

data class PayMethod(
    val pageJS: String? = DEF_SBER_JS,
    val additionalSchemes : ArrayList<String> = arrayListOf()
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and newer the typed readArrayList overload is used; older releases only
            // offer the untyped one, hence the unchecked cast below.
            parcel.readArrayList(String::class.java.classLoader, String::class.java) as ArrayList<String>
        } else {
            @Suppress("UNCHECKED_CAST")
            parcel.readArrayList(String::class.java.classLoader) as ArrayList<String>
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the Parcel constructor (string first, then list), or reading
        // will misassign the fields.
        parcel.writeString(pageJS)
        parcel.writeList(additionalSchemes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val SCHEME_SBERPAY = "sberpay"
        const val DEF_SBER_JS = "document.addEventListener('DOMContentLoaded', function(){ var e = document.getElementsByName('_do_pay')[0]; if(typeof e != 'undefined' && (e.innerHTML == 'Отправить пуш' || e.className == 'sberpay')) e.click(); });"

        @JvmField
        val CREATOR = object : Parcelable.Creator<PayMethod> {
            override fun createFromParcel(parcel: Parcel): PayMethod {
                return PayMethod(parcel)
            }

            override fun newArray(size: Int): Array<PayMethod?> {
                return arrayOfNulls(size)
            }
        }
    }
}
