/*
 * Carries a field's error text through view state saving, on top of the parent view's own saved
 * state. writeToParcel writes the parent state first and the string after it, and the Parcel
 * constructor that CREATOR calls reads them back in that same order.
 */
package org.fenromex.data.savedData;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class SavedDataInputError extends View.BaseSavedState {
    public String errorText = "";

    public SavedDataInputError(Parcelable superState, String errorText) {
        super(superState);
        this.errorText = errorText;
    }


    public static final Parcelable.Creator<SavedDataInputError> CREATOR = new Parcelable.Creator<SavedDataInputError>() {
        @Override
        public SavedDataInputError createFromParcel(Parcel source) {
            return new SavedDataInputError(source);
        }

        @Override
        public SavedDataInputError[] newArray(int size) {
            return new SavedDataInputError[size];
        }
    };

    public String getErrorText() {
        return errorText;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(errorText);
    }

    public SavedDataInputError(Parcel in) {
        super(in);
        errorText = in.readString();
    }

}
