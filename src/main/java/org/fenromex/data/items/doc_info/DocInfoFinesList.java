/*
 * Tracks one run of a fines check for a document: its fines list, total and paid amounts, a found
 * document id, the service message and result code, and timing values read against
 * SystemClock.elapsedRealtime. A check moves through the status inherited from DocInfoAdv:
 * clearCheck sets 0, beginCheck sets 1 and clears the previous result, and any other value counts
 * as finished, with 3 marking an error. getError, getConnectionError and getGisError build the
 * messages shown to callers from status and checkResult. The fields are parcelled after the
 * DocInfoAdv fields, and fines are rebuilt as MyFineInfo items.
 */
package org.fenromex.data.items.doc_info;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.ArrayList;

import app.core.StringUtils;

import org.fenromex.data.items.fine.MyFineInfo;

public class DocInfoFinesList extends DocInfoAdv {
    public ArrayList fines = new ArrayList();
    public String checkMessage;
    /**
     * Stays -1 until beginCheck sets it to 0; -78 marks a check that failed without a connection.
     */
    public int checkResult = -1;
    public String documentId;
    public long startTime;
    public double totalAmount;

    public long paidAmount;
    /**
     * Default wait per check in milliseconds; none of the reset methods change it.
     */
    public int timeoutMs = 3000;
    /**
     * A deadline on the elapsedRealtime clock, in milliseconds; 0 means there is none, which is
     * what hasExpireTime tests.
     */
    public long expireTime = 0;

    public DocInfoFinesList(String type,
                            String number,
                            String name,
                            String carId,
                            String regionId,
            boolean osagoShow) {
        super(type, number, name, carId, regionId, "", osagoShow, DEF_OSAGO_ADD_DATE, "");
    }

    public DocInfoFinesList(DocInfoAdv di) {
        // Takes the same fields as its source, including index, but osagoDate ends up as ""
        // because the called constructor passes "".
        this(di.getType(), di.getNumber(), di.getName(), di.getCarId(), di.getRegionId(), di.isOsagoShow(), di.index);
    }

    public DocInfoFinesList(String type, String number, String name, String carId, String regionId, boolean osagoShow, String osagoDate, int index) {
        super(type, number, name, carId, regionId, "", osagoShow, DEF_OSAGO_ADD_DATE, osagoDate, index);
    }

    public DocInfoFinesList(String type, String number, String name, String carId, String regionId, boolean osagoShow, int index)
    {
        super(type, number, name, carId, regionId, "", osagoShow, DEF_OSAGO_ADD_DATE, "");
        this.index = index;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getDocumentId() {
        return documentId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getDisplayValue() {
        // only status 3 has a value to show: the document id, or the message when there is none
        if (status == 3) {
            return StringUtils.isEmpty(documentId) ? checkMessage : documentId;
        } else {
            return "";
        }
    }

    public void clearExpireTime() {
        resetCheckedInfo();
        expireTime = 0;
    }

    /**
     * Resets fully to idle: status 0, no retry time, no deadline, and, through clearExpireTime, no
     * async id, checked flag or repeat count. The previous message and document id stay until
     * beginCheck clears them.
     */
    public void clearCheck() {
        this.status = 0;
        retryTime = 0;
        clearExpireTime();
    }

    /**
     * Marks the check as running and clears the last result. asyncId, countCheck, fines and
     * expireTime are left as they are, so call clearCheck first for a fresh start.
     */
    public void beginCheck() {
        status = 1;
        checkMessage = "";
        checkResult = 0;
        documentId = "";
        startTime = SystemClock.elapsedRealtime();
        totalAmount = 0;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Turns negative once the deadline has passed. When hasExpireTime is false, the result is
     * simply the current uptime negated. Example: expireTime 10000 at uptime 7000 gives 3000.
     */
    public long getRemainingTime() {
        return expireTime - SystemClock.elapsedRealtime();
    }

    public boolean hasExpireTime() {
        return expireTime > 0;
    }

    /**
     * Status 0 (idle) and 1 (running) are unfinished; any other value is finished. Example: status
     * 2 is finished and skipped, while status 3 is finished but not skipped.
     */
    public boolean isFinished() {
        return (getStatus() != 1) && (getStatus() != 0);
    }

    /**
     * A finished check without an error (any finished status but 3), which a new round of checks
     * passes over.
     */
    public boolean isSkipped() {
        return isFinished() && getStatus() != 3;
    }

    /**
     * True when an async id has been assigned but its result has not been checked yet.
     */
    public boolean isPending() {
        return isWithAsyncId() && !isAsyncCheck();
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeout) {
        this.timeoutMs = timeout;
    }

    public ArrayList getFines() {
        return fines;
    }

    public void setFines(ArrayList fines) {
        this.fines = fines;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Compares only the registration and the three DocInfo fields, without calling super.equals,
     * so the driver name, osago date and all check results are ignored. hashCode uses the same
     * five fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocInfoFinesList that = (DocInfoFinesList) o;

        if (carId != null ? !carId.equals(that.carId) : that.carId != null) return false;
        if (regionId != null ? !regionId.equals(that.regionId) : that.regionId != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (number != null ? !number.equals(that.number) : that.number != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        int result = carId != null ? carId.hashCode() : 0;
        result = 31 * result + (regionId != null ? regionId.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Written after the DocInfoAdv fields in this exact order, which the Parcel constructor reads
     * back; DocInfoAdv parcels status.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeInt(checkResult);
        out.writeString(checkMessage);
        out.writeString(documentId);
        out.writeLong(startTime);
        out.writeDouble(totalAmount);
        out.writeLong(paidAmount);
        out.writeTypedList(fines);
        out.writeInt(timeoutMs);
        out.writeLong(expireTime);
        out.writeLong(retryTime);
    }

    public static final Parcelable.Creator<DocInfoFinesList> CREATOR
            = new Parcelable.Creator<DocInfoFinesList>()
    {
        public DocInfoFinesList createFromParcel(Parcel in)
        {
            return new DocInfoFinesList(in);
        }

        public DocInfoFinesList[] newArray(int size)
        {
            return new DocInfoFinesList[size];
        }
    };

    public DocInfoFinesList(Parcel in)
    {
        super(in);
        checkResult = in.readInt();
        checkMessage = in.readString();
        documentId = in.readString();
        startTime = in.readLong();
        totalAmount = in.readDouble();
        paidAmount = in.readLong();
        // Rebuilds each fine as a MyFineInfo, so every item written by writeTypedList must be a
        // MyFineInfo.
        fines = in.createTypedArrayList(MyFineInfo.CREATOR);
        timeoutMs = in.readInt();
        expireTime  = in.readLong();
        retryTime  = in.readLong();
    }

    /** The message of a failed check (status 3); "" otherwise. */
    public String getError() {
        return status == 3 && checkMessage != null ? checkMessage : "";
    }

    /** The failed check's message when there was no connection (code -78); "" otherwise. */
    public String getConnectionError() {
        return checkResult == -78 ? getError() : "";
    }

    /** The failed check's message when the service answered with an error; "" otherwise. */
    public String getGisError() {
        return checkResult != -78 ? getError() : "";
    }

    public int getGisErrorCode() {
        return checkResult;
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }

    public String getCheckMessage() {
        return checkMessage;
    }

    public void setCheckResult(int result) {
        checkResult = result;
    }

    public int getCheckResult() {
        return checkResult;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setPaidAmount(long paidAmount) {
        this.paidAmount = paidAmount;
    }

    public long getPaidAmount() {
        return paidAmount;
    }

    /**
     * An extra time value that clearCheck sets to 0 and the Parcel carries last.
     */
    public long retryTime = 0;

    public long getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(long retryTime) {
        this.retryTime = retryTime;
    }
}
