/*
 * Carries a file's URL, name and local path through an Android Parcel. writeToParcel writes the
 * three strings as url, name, path, and the Parcel constructor reads them back in that same order,
 * so a new field must go at the same position on both sides.
 */
package org.fenromex.data.items;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable {
    /**
     * The empty-string defaults are overwritten by either constructor; a null written to the
     * parcel comes back as null.
     */
    public String fileUrl = "";
    public String fileName = "";
    public String filePath = "";

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public DownloadInfo(String fileUrl, String fileName, String filePath) {
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileUrl);
        dest.writeString(fileName);
        dest.writeString(filePath);
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR
            = new Parcelable.Creator<DownloadInfo>() {
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    public DownloadInfo(Parcel in) {
        fileUrl = in.readString();
        fileName = in.readString();
        filePath = in.readString();
    }
}
