/*
 * Pairs a short document reference from DocInfoShort with the fines found for it and carries both
 * through a Parcel, superclass data first and the list after it.
 */
package main.java.org.reactivephone.data.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Класс информации о проверки с результатами поиска штрафов по документу (информация кратко)
 * @see DocInfoShort
 */
@SuppressWarnings("WeakerAccess")
public class DocInfoShortFines extends DocInfoShort {

    public ArrayList<MyFineInfo> finesList = new ArrayList<>();


    /**
     * The field initializer has already made an empty list, so the body clears it and copies the
     * caller's elements in; later changes to the caller's list do not show up here.
     */
    public DocInfoShortFines(String idType, String idNum, ArrayList<MyFineInfo> finesList) {
        super(idType, idNum);
        if (this.finesList == null) this.finesList = new ArrayList<>();
        else this.finesList.clear();
        this.finesList.addAll(finesList);
    }


    public ArrayList<MyFineInfo> getFinesList(){
        return this.finesList;
    }

    /**
     * Transaction parcelable, describe content
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Transaction parcelable, write to parcel
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedList(finesList);
    }

    public static final Parcelable.Creator<DocInfoShortFines> CREATOR = new Parcelable.Creator<DocInfoShortFines>() {
        public DocInfoShortFines createFromParcel(Parcel in) {
            return new DocInfoShortFines(in);
        }

        public DocInfoShortFines[] newArray(int size) {
            return new DocInfoShortFines[size];
        }
    };



    /**
     * Parcelable creator
     */
    public DocInfoShortFines(Parcel in) {
        // The list is rebuilt with MyFineInfo.CREATOR, so elements come back as MyFineInfo in the
        // order writeToParcel wrote them.
        super(in);
        finesList = new ArrayList<>();
        finesList = in.createTypedArrayList(MyFineInfo.CREATOR);
    }
}
