/*
 * Holds one letter: an id, a response text, a second id string and a list of FineUnit entries. It
 * parcels the three strings first and then the typed fine list, and reads them back in the same
 * order. Nested FineUnit objects are rebuilt through FineUnit.CREATOR.
 */
package main.java.org.fenromex.data.items.statement;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LetterUnit implements Parcelable {
    private String id = "";
    private String response_text = "";
    private String id_from_gibdd = "";
    private List<FineUnit> fines = new ArrayList<>();

    protected LetterUnit(Parcel in) {
        id = in.readString();
        response_text = in.readString();
        id_from_gibdd = in.readString();
        // Replaces the default empty list with one built from the parcel. It relies on
        // writeTypedList being the last write in writeToParcel.
        fines = in.createTypedArrayList(FineUnit.CREATOR);
    }

    public static final Creator<LetterUnit> CREATOR = new Creator<LetterUnit>() {
        @Override
        public LetterUnit createFromParcel(Parcel in) {
            return new LetterUnit(in);
        }

        @Override
        public LetterUnit[] newArray(int size) {
            return new LetterUnit[size];
        }
    };

    public String getId_from_gibdd() {
        return id_from_gibdd;
    }

    public String getId() {
        return id;
    }

    public String getResponse_text() {
        return response_text;
    }

    /**
     * Returns the field itself, not a copy, so a caller's edits change this letter.
     */
    public List<FineUnit> getFines() {
        return fines;
    }

    /**
     * Leaves every field at its default: empty strings and an empty, non-null fines list.
     */
    public LetterUnit(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(response_text);
        parcel.writeString(id_from_gibdd);
        parcel.writeTypedList(fines);
    }
}
