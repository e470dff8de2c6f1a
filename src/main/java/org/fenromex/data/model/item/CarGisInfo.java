/*
 * Holds a car's GIS id and name as a Parcelable, written and read back as two strings in the same
 * order.
 */
package main.java.org.fenromex.data.model.item;

import android.os.Parcel;
import android.os.Parcelable;

public class CarGisInfo implements Parcelable {
    /**
     * Both constructors overwrite these defaults, so they never survive construction.
     */
    private String gisId = "";
    private String gisName = "";

    protected CarGisInfo(Parcel in) {
        // readString gives null where a null string was written, so either field can be null
        // despite the empty-string defaults.
        gisId = in.readString();
        gisName = in.readString();
    }

    public CarGisInfo(String gisId, String gisName) {
        this.gisId = gisId;
        this.gisName = gisName;
    }

    public String getGisId() {
        return gisId;
    }

    public String getGisName() {
        return gisName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gisId);
        dest.writeString(gisName);
    }

    public static final Creator<CarGisInfo> CREATOR = new Creator<CarGisInfo>() {
        @Override
        public CarGisInfo createFromParcel(Parcel in) {
            return new CarGisInfo(in);
        }

        @Override
        public CarGisInfo[] newArray(int size) {
            return new CarGisInfo[size];
        }
    };
}
