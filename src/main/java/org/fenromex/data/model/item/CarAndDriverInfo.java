/*
 * Bundles one driver record, one car GIS record and an active flag into a single Parcelable, so
 * the trio can travel in an Intent or Bundle. The parcel form is the driver, then the car, then
 * the flag as one byte.
 */
package main.java.org.fenromex.data.model.item;

import android.os.Parcel;
import android.os.Parcelable;

public class CarAndDriverInfo implements Parcelable {
    private DriverInfo driver;
    private CarGisInfo carGis;
    private boolean active = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
     * makes each field read another's data.
     */
    protected CarAndDriverInfo(Parcel in) {
        driver = in.readParcelable(DriverInfo.class.getClassLoader());
        carGis = in.readParcelable(CarGisInfo.class.getClassLoader());
        active = in.readByte() != 0;
    }

    public CarAndDriverInfo(CarGisInfo carGis, DriverInfo driver, boolean active) {
        this.carGis = carGis;
        this.driver = driver;
        this.active = active;
    }

    public DriverInfo getDriver() {
        return driver;
    }

    public CarGisInfo getCarGis() {
        return carGis;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(driver, flags);
        dest.writeParcelable(carGis, flags);
        // The boolean goes out as one byte, 1 or 0, which the parcel constructor turns back with a
        // nonzero test.
        dest.writeByte((byte) (active ? 1 : 0));
    }

    public static final Creator<CarAndDriverInfo> CREATOR = new Creator<CarAndDriverInfo>() {
        @Override
        public CarAndDriverInfo createFromParcel(Parcel in) {
            return new CarAndDriverInfo(in);
        }

        @Override
        public CarAndDriverInfo[] newArray(int size) {
            return new CarAndDriverInfo[size];
        }
    };
}
