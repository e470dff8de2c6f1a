/*
 * Extends the document record with a car registration (carId plus regionId), a driver name,
 * insurance display data and the bookkeeping for an asynchronous check: an id, a checked flag, a
 * repeat counter and a status. A new record starts with asyncId -1 and countCheck 0. addCountCheck
 * raises the counter once per attempt, isMayRepeat caps it, and resetCheckedInfo returns the id,
 * flag and counter to their start values. All fields go through a Parcel in a fixed order after
 * the DocInfo fields, and subclasses append after them. equals and hashCode cover only the
 * identity fields, not the check state.
 */
package org.fenromex.data.items.doc_info;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.BrowserLauncher;
import app.core.TextHelper;

import org.fenromex.data.CarInsurance;

public class DocInfoAdv extends DocInfo
{
    protected String regionId, carId, carDriverName;
    protected boolean osagoShow;
    /**
     * Starts as "", but both constructors overwrite it with their argument, which may be null.
     */
    protected String osagoDate = "";
    protected long osagoAddDate = DEF_OSAGO_ADD_DATE;
    /**
     * -1, the same value as DEF_INDEX, means no position was given; only the ten-argument
     * constructor sets it.
     */
    protected int index = -1;
    public static final long DEF_OSAGO_ADD_DATE = 0;
    protected CarInsurance carInsurance;
    /**
     * -1 means no async id has been assigned; isWithAsyncId tests for it.
     */
    protected int asyncId = -1;
    protected boolean asyncCheck = false;
    protected int status = 0;
    protected int countCheck = 0;

    public DocInfoAdv(String type, String number, String name, String carId, String regionId, String carDriverName, boolean osagoShow, long osagoAddDate, String osagoDate)
    {
        super(type, number, name);
        this.carId = carId;
        this.regionId = regionId;
        this.carDriverName = carDriverName;
        this.osagoShow = osagoShow;
        this.osagoDate = osagoDate;
        this.osagoAddDate = osagoAddDate;
    }

    /**
     * Builds a driver record of type DOC_VU_TYPE with an empty registration, insurance display off
     * and the given index.
     */
    public static DocInfoAdv createDriver(String vuNumber, String vuFio, int index) {
        DocInfoAdv r = new DocInfoAdv(DOC_VU_TYPE, vuNumber, vuFio, "", "", "", false, DEF_OSAGO_ADD_DATE, "", index);
        return r;
    }

    public DocInfoAdv (String type, String number, String name, String carId, String regionId, String carDriverName, boolean osagoShow, long osagoAddDate, String osagoDate, int index)
    {
        this(type, number, name, carId, regionId, carDriverName, osagoShow, osagoAddDate, osagoDate);
        this.index = index;
    }

    public String getCarDriverName()
    {
        return carDriverName;
    }

    public String getCarId()
    {
        return carId;
    }

    public String getRegionId()
    {
        return regionId;
    }

    public String getOsagoDate()
    {
        return osagoDate;
    }

    public void setDriverName(String carDriverName)
    {
        this.carDriverName = carDriverName;
    }

    public void setCarId(String carId)
    {
        this.carId = carId;
    }

    public void setRegionId(String regionId)
    {
        this.regionId = regionId;
    }

    public void setOsagoDate(String osagoDate) {
        this.osagoDate = osagoDate;
    }

    public void setOsagoAddDate(long osagoAddDate) {
        this.osagoAddDate = osagoAddDate;
    }

    public boolean isOsagoShow()
    {
        return osagoShow;
    }

    /**
     * True only when both parts of the registration are non-blank. The two getFullCarNumber
     * methods return "" in exactly the opposite case.
     */
    public boolean isValidRegNumber()
    {
        return !TextHelper.isBlank(carId) && !TextHelper.isBlank(regionId);
    }

    public long getOsagoAddDate() {
        return osagoAddDate;
    }

    public CarInsurance getCarInsurance() {
        return carInsurance;
    }

    public void setCarInsurance(CarInsurance carInsurance) {
        this.carInsurance = carInsurance;
    }

    public String getFullCarNumberWithSpace()
    {
        return (TextHelper.isBlank(carId) || TextHelper.isBlank(regionId)) ? "" : carId + " " + regionId;
    }

    /**
     * Example: carId "AB12" and regionId "34" give "AB1234", and getFullCarNumberWithSpace gives
     * "AB12 34". If either part is blank, both methods return "".
     */
    public String getFullCarNumber()
    {
        return (TextHelper.isBlank(carId) || TextHelper.isBlank(regionId)) ? "" : carId + regionId;
    }

    public void setAsyncId(int asyncId) {
        this.asyncId = asyncId;
    }

    public int getAsyncId() {
        return asyncId;
    }

    /**
     * Clears the async id, the checked flag and the repeat counter but leaves status alone;
     * DocInfoFinesList.clearExpireTime calls it.
     */
    public void resetCheckedInfo() {
        asyncId = -1;
        asyncCheck = false;
        resetCountCheck();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Needs a non-blank document number and a full registration.
     */
    public boolean isValid() {
        return !TextHelper.isBlank(number) && isValidRegNumber();
    }

    public void setOsagoShow(boolean osagoShow) {
        this.osagoShow = osagoShow;
    }

    public boolean isWithAsyncId() {
        return asyncId != -1;
    }

    public void addCountCheck() {
        countCheck++;
    }

    public void resetCountCheck() {
        countCheck = 0;
    }

    /**
     * The limit is inclusive. The counter starts at 0, so after 60 addCountCheck calls this still
     * returns true, and after the 61st it returns false.
     */
    public boolean isMayRepeat() {
        return countCheck <= MAX_COUNT_CHECK_DOCUMENTS;
    }

    public static final int MAX_COUNT_CHECK_DOCUMENTS = 60;

    public boolean isAsyncCheck() {
        return asyncCheck;
    }

    public void setAsyncCheck(boolean asyncCheck) {
        this.asyncCheck = asyncCheck;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Compares the DocInfo fields through super.equals, plus carId, regionId, carDriverName and
     * osagoDate. osagoShow, osagoAddDate, index, carInsurance and the check state do not affect
     * equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DocInfoAdv that = (DocInfoAdv) o;

        if (carId != null ? !carId.equals(that.carId) : that.carId != null) return false;
        if (regionId != null ? !regionId.equals(that.regionId) : that.regionId != null) return false;
        if (carDriverName != null ? !carDriverName.equals(that.carDriverName) : that.carDriverName != null)
            return false;
        return osagoDate != null ? osagoDate.equals(that.osagoDate) : that.osagoDate == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (carId != null ? carId.hashCode() : 0);
        result = 31 * result + (regionId != null ? regionId.hashCode() : 0);
        result = 31 * result + (carDriverName != null ? carDriverName.hashCode() : 0);
        result = 31 * result + (osagoDate != null ? osagoDate.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {return 0;}

    /**
     * The order here is the read order in the Parcel constructor below, so adding or moving a
     * field means changing both. Booleans travel as a byte of 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeString(carId);
        out.writeString(regionId);
        out.writeString(carDriverName);
        out.writeString(osagoDate);
        out.writeLong(osagoAddDate);
        out.writeByte((byte) (osagoShow ? 1 : 0));
        out.writeInt(index);
        out.writeInt(asyncId);
        out.writeInt(countCheck);
        out.writeByte((byte) (asyncCheck ? 1 : 0));
        out.writeParcelable(carInsurance, 0);
        out.writeInt(status);
    }

    public static final Parcelable.Creator<DocInfoAdv> CREATOR
            = new Parcelable.Creator<DocInfoAdv>()
    {
        public DocInfoAdv createFromParcel(Parcel in)
        {
            return new DocInfoAdv(in);
        }

        public DocInfoAdv[] newArray(int size)
        {
            return new DocInfoAdv[size];
        }
    };

    public DocInfoAdv (Parcel in)
    {
        super(in);
        carId = in.readString();
        regionId = in.readString();
        carDriverName = in.readString();
        osagoDate = in.readString();
        osagoAddDate = in.readLong();
        osagoShow = (in.readByte()!=0);
        index = in.readInt();
        asyncId = in.readInt();
        countCheck = in.readInt();
        asyncCheck = in.readByte() != 0;
        // carInsurance sits between asyncCheck and status, in the same slot where writeToParcel
        // calls writeParcelable.
        carInsurance = BrowserLauncher.readParcelable(in, CarInsurance.class);
        status = in.readInt();
    }

    public static final int DEF_INDEX = -1;
}
