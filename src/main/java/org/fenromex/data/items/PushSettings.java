/*
 * Holds push settings: a server status and error text, the external_services value, a list of
 * Types toggles and a ServerAnswer, plus a local statusCheck code from the STATUS_ constants. Gson
 * fills the annotated fields; statusCheck is set by the int constructor or setStatusCheck. The
 * whole object, nested Types and ServerAnswer included, is written to and rebuilt from a Parcel in
 * one fixed field order.
 */
package org.fenromex.data.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import app.core.BrowserLauncher;

public class PushSettings implements Parcelable {
    private String status;
    @SerializedName("error_text")
    private String errorText;
    /**
     * -1 stays when the JSON has no external_services key, because Gson creates the object through
     * the no-arg constructor, whose field initializers run.
     */
    @SerializedName("external_services")
    private int externalServices = -1;
    private int statusCheck = STATUS_NOT_CHECKED;

    private ArrayList<Types> types;

    private ServerAnswer serverAnswer;

    public String getErrorText() {
        return errorText;
    }

    public int getExternalServices() {
        return externalServices;
    }

    public ServerAnswer getServerAnswer() {
        return serverAnswer;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusCheck() {
        return statusCheck;
    }

    public ArrayList<Types> getTypes() {
        return types;
    }

    public void setServerAnswer(ServerAnswer serverAnswer) {
        this.serverAnswer = serverAnswer;
    }

    public void setStatusCheck(int statusCheck) {
        this.statusCheck = statusCheck;
    }

    /**
     * Both constructors start with an empty types list, so a fresh object never holds null there.
     */
    public PushSettings(){
        types = new ArrayList<Types>();
    }

    public PushSettings(int status) {
        this.types = new ArrayList<Types>();
        statusCheck = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is status, errorText, externalServices, statusCheck, serverAnswer, types; the
        // Parcel constructor must read in exactly this order.
        dest.writeString(status);
        dest.writeString(errorText);
        dest.writeInt(externalServices);
        dest.writeInt(statusCheck);
        dest.writeParcelable(serverAnswer, flags);
        dest.writeTypedList(types);
    }

    /**
     * Values for statusCheck; a new object starts at STATUS_NOT_CHECKED (0) unless the int
     * constructor passes another.
     */
    public static final int STATUS_NOT_CHECKED = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_CHECKED = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_SAVE = 4;
    public static final int STATUS_SAVE_SUCCESS = 5;
    public static final int STATUS_SAVE_ERROR = 6;

    public static class Types implements Parcelable {
        public Types(){
            name = "";
        }
        public String getId() {
            return id;
        }

        /**
         * The JSON key for index is "i", not "index".
         */
        @SerializedName("i")
        private int index;
        private String name;
        private int enabled;
        private String id;

        public void setEnabled(int enabled){
            this.enabled = enabled;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /**
         * Any positive value counts as enabled, so 2 is enabled just like 1, while 0 and negatives
         * are not.
         */
        public boolean isEnabled() {
            return enabled > 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Written as index, name, enabled, id, the order Types(Parcel) reads back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(name);
            dest.writeInt(enabled);
            dest.writeString(id);
        }

        public static final Parcelable.Creator<Types> CREATOR
                = new Parcelable.Creator<Types>() {
            public Types createFromParcel(Parcel in) {
                return new Types(in);
            }

            public Types[] newArray(int size) {
                return new Types[size];
            }
        };

        public Types(Parcel in) {
            index = in.readInt();
            name = in.readString();
            enabled = in.readInt();
            id = in.readString();
        }
    }

    public PushSettings(Parcel in) {
        status = in.readString();
        errorText = in.readString();
        externalServices = in.readInt();
        statusCheck = in.readInt();
        // serverAnswer is read through BrowserLauncher.readParcelable with the ServerAnswer class,
        // pairing with writeParcelable on the write side.
        serverAnswer = (ServerAnswer) BrowserLauncher.readParcelable(in, ServerAnswer.class);
        types = in.createTypedArrayList(Types.CREATOR);
    }

    public static final Parcelable.Creator<PushSettings> CREATOR
            = new Parcelable.Creator<PushSettings>() {
        public PushSettings createFromParcel(Parcel in) {
            return new PushSettings(in);
        }

        public PushSettings[] newArray(int size) {
            return new PushSettings[size];
        }
    };
}
