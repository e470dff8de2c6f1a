/*
 * Notification data for the fines list screens, held as three values. Many accessor names lead to
 * the same index, count and isActive. The property docIndex has its JVM getter renamed to
 * docIndexValue so that it does not clash with the explicit getDocIndex(). The parcel form writes
 * the three values in constructor order.
 */
package org.fenromex.data.extra

import android.os.Parcel
import android.os.Parcelable

/**
 * Extra "doc_info" of the fines list screens: how the screen was opened. A screen opened from a
 * notification gets the notification id as index (-1: not opened from a notification), the push
 * source as count (2 local fines push, 3 discount push, other values a server push) and isActive
 * set, so that it refreshes the document's checks on a fresh start.
 */
class ExtraFineDocInfo(
    val index: Int = -1,
    val count: Int = 0,
    val isActive: Boolean = false      //порядок важен для конструктора из Parcel
) : Parcelable {

    /**
     * Reads index, count and the flag in writeToParcel's order; any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    /** Same as index: the id of the notification that opened the screen, or -1. */
    @get:JvmName("docIndexValue")
    val docIndex: Int
        get() = index

    /** Same as index. */
    fun docIndex(): Int = index

    /** Same as index. */
    fun getDocIndex(): Int = index

    /** The notification id (index), -1 when the screen was not opened from a notification. */
    fun getNotificationId(): Int = index

    /** The push source (count). */
    fun getOpenType(): Int = count

    /** Same as isActive: the document's checks are to be refreshed on a fresh start. */
    fun hasDriver(): Boolean = isActive

    /** Same as isActive. */
    fun needsCheck(): Boolean = isActive

    /** Same as isActive. */
    fun needsMarkAsViewed(): Boolean = isActive

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeInt(count)
        parcel.writeByte(if (isActive) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR so Android finds the static field it needs to rebuild the
     * extra.
     */
    companion object CREATOR : Parcelable.Creator<ExtraFineDocInfo> {
        override fun createFromParcel(parcel: Parcel): ExtraFineDocInfo {
            return ExtraFineDocInfo(parcel)
        }

        override fun newArray(size: Int): Array<ExtraFineDocInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "ExtraFineDocInfo(index=$index, count=$count, isActive=$isActive)"
    }
}
