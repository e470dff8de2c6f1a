/*
 * Models a selection tree for one car mark, eight levels deep: mark, year, model, modification,
 * transmission, fuel, body type, and finally power with a price. Every level except the last holds
 * a name plus a list of the next level. Each level parcels its name and then its child list with
 * writeTypedList. Unparcelling rebuilds the list through the child class's CREATOR, so a whole
 * tree crosses a Parcel in one call. AutoParser.parseMarks fills the mark, year and model levels.
 * parseModels later fills a single model's deeper levels from a second JSON source.
 */
package main.java.org.fenromex.data.kasco;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

// содержит в себе чуть чуть больше, чем Mark - кроме марки еще все разбивки до прайса

public class AutoMark implements Parcelable {
    public AutoMark(){

    }

    /**
     * Reads name then yearList, matching writeToParcel. The field declarations sit below the
     * constructors, but their initializers still run before any constructor body, so the values
     * read here replace the defaults.
     */
    protected AutoMark(Parcel in) {
        name = in.readString();
        yearList = in.createTypedArrayList(Year.CREATOR);
    }

    public static final Creator<AutoMark> CREATOR = new Creator<AutoMark>() {
        @Override
        public AutoMark createFromParcel(Parcel in) {
            return new AutoMark(in);
        }

        @Override
        public AutoMark[] newArray(int size) {
            return new AutoMark[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(yearList);
    }

    /**
     * Set by parseMarks to a top-level JSON key, and matched exactly against AutoItem.getMark in
     * parseModels.
     */
    public String name = "";
    public ArrayList<Year> yearList = new ArrayList<>();

    /**
     * One year under a mark. Its name is the year key from the marks JSON, and modelList holds the
     * model names listed for that year.
     */
    public static class Year implements Parcelable {
        public Year(){

        }

        protected Year(Parcel in) {
            name = in.readString();
            modelList = in.createTypedArrayList(Model.CREATOR);
        }

        public static final Creator<Year> CREATOR = new Creator<Year>() {
            @Override
            public Year createFromParcel(Parcel in) {
                return new Year(in);
            }

            @Override
            public Year[] newArray(int size) {
                return new Year[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeTypedList(modelList);
        }

        public String name = "";
        public ArrayList<Model> modelList = new ArrayList<>();
    }

    /**
     * Its name comes from the year's JSON array. modificationList stays empty after parseMarks and
     * is cleared and refilled only by parseModels for the matching model.
     */
    public static class Model implements Parcelable {
        public Model() {

        }

        protected Model(Parcel in) {
            name = in.readString();
            modificationList = in.createTypedArrayList(Modification.CREATOR);
        }

        public static final Creator<Model> CREATOR = new Creator<Model>() {
            @Override
            public Model createFromParcel(Parcel in) {
                return new Model(in);
            }

            @Override
            public Model[] newArray(int size) {
                return new Model[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeTypedList(modificationList);
        }

        public String name = "";
        public ArrayList<Modification> modificationList = new ArrayList<>();
    }

    /**
     * Each level from here down is created only by parseModels from nested JSON objects, with the
     * object key as name.
     */
    public static class Modification implements Parcelable {
        public Modification(){

        }

        protected Modification(Parcel in) {
            name = in.readString();
            transmissionList = in.createTypedArrayList(Transmission.CREATOR);
        }

        public static final Creator<Modification> CREATOR = new Creator<Modification>() {
            @Override
            public Modification createFromParcel(Parcel in) {
                return new Modification(in);
            }

            @Override
            public Modification[] newArray(int size) {
                return new Modification[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeTypedList(transmissionList);
        }

        public String name = "";
        public ArrayList<Transmission> transmissionList = new ArrayList<>();
    }

    /**
     * Child list holds the fuels found under this transmission's JSON key.
     */
    public static class Transmission implements Parcelable {
        public Transmission(){

        }

        protected Transmission(Parcel in) {
            name = in.readString();
            fuelList = in.createTypedArrayList(Fuel.CREATOR);
        }

        public static final Creator<Transmission> CREATOR = new Creator<Transmission>() {
            @Override
            public Transmission createFromParcel(Parcel in) {
                return new Transmission(in);
            }

            @Override
            public Transmission[] newArray(int size) {
                return new Transmission[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeTypedList(fuelList);
        }

        public String name = "";
        public ArrayList<Fuel> fuelList = new ArrayList<>();
    }

    /**
     * carBodyList is rebuilt from the parcel with Carbody.CREATOR, matching the writeTypedList
     * call in writeToParcel.
     */
    public static class Fuel implements Parcelable {
        public Fuel(){

        }

        protected Fuel(Parcel in) {
            name = in.readString();
            carBodyList = in.createTypedArrayList(Carbody.CREATOR);

        }

        public static final Creator<Fuel> CREATOR = new Creator<Fuel>() {
            @Override
            public Fuel createFromParcel(Parcel in) {
                return new Fuel(in);
            }

            @Override
            public Fuel[] newArray(int size) {
                return new Fuel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeTypedList(carBodyList);
        }

        public String name = "";
        public ArrayList<Carbody> carBodyList = new ArrayList<>();
    }

    /**
     * One body type. powerList holds the power entries and their prices.
     */
    public static class Carbody implements Parcelable {
        public Carbody(){

        }

        protected Carbody(Parcel in) {
            name = in.readString();
            powerList = in.createTypedArrayList(Power.CREATOR);

        }

        public static final Creator<Carbody> CREATOR = new Creator<Carbody>() {
            @Override
            public Carbody createFromParcel(Parcel in) {
                return new Carbody(in);
            }

            @Override
            public Carbody[] newArray(int size) {
                return new Carbody[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeTypedList(powerList);
        }

        public String name = "";
        public ArrayList<Power> powerList = new ArrayList<>();

    }

    /**
     * Leaf of the tree. There is no child list, only a name (the power key) and the price string
     * stored under that key.
     */
    public static class Power implements Parcelable {
        public Power(){

        }

        /**
         * Reads name then price, matching writeToParcel. Swapping them would turn prices into
         * names.
         */
        protected Power(Parcel in) {
            name = in.readString();
            price = in.readString();

        }

        public static final Creator<Power> CREATOR = new Creator<Power>() {
            @Override
            public Power createFromParcel(Parcel in) {
                return new Power(in);
            }

            @Override
            public Power[] newArray(int size) {
                return new Power[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(price);
        }

        public String name = "";
        public String price = "";
    }
}
