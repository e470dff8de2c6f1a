package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.wallet.zzm;

public final class RemoteViewsBundleCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields may arrive in any order. Unknown ids are skipped and absent fields stay null.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String[] strings = null;
        int[] ints = null;
        RemoteViews remoteViews = null;
        byte[] bytes = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                strings = SafeParcelReader.createStringArray(parcel, header);
            } else if (fieldId == 2) {
                ints = SafeParcelReader.createIntArray(parcel, header);
            } else if (fieldId == 3) {
                remoteViews = (RemoteViews) SafeParcelReader.createParcelable(parcel, header, RemoteViews.CREATOR);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                bytes = SafeParcelReader.createByteArray(parcel, header);
            }
        }
        // Fails if the read position did not end exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzm(strings, ints, remoteViews, bytes);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzm[i];
    }
}
