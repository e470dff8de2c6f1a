/*
 * Wraps a legal company response with an integer status and an error string, and writes them to
 * and rebuilds them from a Parcel for bundles or saved state.
 */
package org.fenromex.data.model.lc

import android.os.Parcel
import android.os.Parcelable
import app.core.ResourceUtils

data class LegalCompanyAnswer(
    var legalCompanyResponse: LegalCompanyResponse?,
    var status: Int = STATUS_DEFAULT,
    var error: String? = ""
) : Parcelable {
    /**
     * Read order must match writeToParcel: the response parcelable, the status, then the error; a
     * null error written by writeString comes back as null, not as the empty default.
     */
    constructor(parcel: Parcel) : this(
        ResourceUtils.readParcelable(parcel, LegalCompanyResponse::class.java),
        parcel.readInt(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(legalCompanyResponse, flags)
        parcel.writeInt(status)
        parcel.writeString(error)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LegalCompanyAnswer> {
        const val STATUS_DEFAULT = 0

        override fun createFromParcel(parcel: Parcel): LegalCompanyAnswer {
            return LegalCompanyAnswer(parcel)
        }

        override fun newArray(size: Int): Array<LegalCompanyAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
