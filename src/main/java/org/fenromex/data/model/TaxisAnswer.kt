/*
 * Holds a list of fine documents together with a status code and an optional error, and writes
 * them to and rebuilds them from Android Parcels so the result can travel in bundles or saved
 * state.
 */
package org.fenromex.data.model

import android.os.Parcel
import android.os.Parcelable
import app.core.ResourceUtils
import org.fenromex.data.ErrorInfo
import org.fenromex.data.items.doc_info.DocInfoFinesList

data class TaxisAnswer(
    var taxisList:  ArrayList<DocInfoFinesList>?,
    var status: Int = STATUS_DEFAULT,
    var error: ErrorInfo? = null
) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them: the typed list, the status
     * int, then the error parcelable; changing one order without the other garbles the rebuilt
     * object.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(DocInfoFinesList.CREATOR),
        parcel.readInt(),
        ResourceUtils.readParcelable(parcel, ErrorInfo::class.java)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(taxisList)
        parcel.writeInt(status)
        parcel.writeParcelable(error, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaxisAnswer> {
        const val STATUS_DEFAULT = 0

        override fun createFromParcel(parcel: Parcel): TaxisAnswer {
            return TaxisAnswer(parcel)
        }

        override fun newArray(size: Int): Array<TaxisAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
