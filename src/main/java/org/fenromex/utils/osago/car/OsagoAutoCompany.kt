/*
 * Represents an insurance company together with the car brand and model chosen for it, plus an
 * active flag, and can be sent through a Parcel. One company, whose id is "-222", is treated
 * specially: the companion factory builds it, and isShowCompany and needData handle it
 * differently. Whether a company is shown also depends on the show mode reported by OsagoHelper.
 */
package main.java.org.fenromex.utils.osago.car

import android.os.Parcel
import android.os.Parcelable
import org.fenromex.utils.helper.OsagoHelper
import app.core.StringUtils as TextUtils2

data class OsagoAutoCompany(
    var companyId: String?,
    var companyName: String?,
    var logo: String?,
    var brandId: String?,
    var brand: String?,
    var model: String?,
    var active: Boolean = false,
    var modelId: String?
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        1 == source.readInt(),
        source.readString()
    )

    fun isInsappCompany(): Boolean {
        // Uses the same value as INSAPP_COMPANY_ID.
        return "-222" == companyId
    }

    fun isShowCompany(osagoHelper: OsagoHelper):Boolean{
        // An inactive company is never shown. An active regular company is always shown. An active
        // insapp company is shown only when showMode() returns "all".
        return active&&(!isInsappCompany()||osagoHelper.showMode()=="all")
    }

    fun needData(): Boolean {
        // Any company needs data when brand, brandId or model is empty. An empty modelId counts
        // only for the insapp company. So with the first three filled and no modelId, the result
        // is true for insapp and false for others.
        return TextUtils2.isEmpty(brand) || TextUtils2.isEmpty(brandId) || TextUtils2.isEmpty(model) || (TextUtils2.isEmpty(
            modelId
        ) && isInsappCompany())
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(companyId)
        writeString(companyName)
        writeString(logo)
        writeString(brandId)
        writeString(brand)
        writeString(model)
        // The constructor treats only 1 as true.
        writeInt((if (active) 1 else 0))
        writeString(modelId)
    }

    override fun describeContents() = 0

    companion object {
        const val INSAPP_COMPANY_ID: String = "-222"
        const val INSAPP_COMPANY_NAME: String = "insapp"
        @JvmField
        val CREATOR: Parcelable.Creator<OsagoAutoCompany> = object : Parcelable.Creator<OsagoAutoCompany> {
            override fun createFromParcel(source: Parcel): OsagoAutoCompany = OsagoAutoCompany(source)
            override fun newArray(size: Int): Array<OsagoAutoCompany?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun createInsappCompany(): OsagoAutoCompany {
            // @JvmStatic lets Java call this as a static method.
            return createInsappCompany2()
        }

        fun createInsappCompany2(): OsagoAutoCompany {
            // The insapp company is created active but with an empty brand and model, so
            // needData() is true for it until those are filled.
            return OsagoAutoCompany(INSAPP_COMPANY_ID, INSAPP_COMPANY_NAME, "", "", "", "", true, "")
        }

        /** Пустая неактивная компания, пока ответа о проверке авто нет */
        @JvmStatic
        fun createDefault(): OsagoAutoCompany {
            return OsagoAutoCompany("", "", "", "", "", "", false, "")
        }
    }


}
