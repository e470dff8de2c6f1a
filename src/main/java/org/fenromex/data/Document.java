/*
 * Holds one document's display data and passes it between Android components as a Parcelable. This
 * includes the type, name, id, fines count, last check time, slot index, car number, icon resource
 * name and INN status. The Context constructor fills the car fields from MyFinesUserData,
 * refreshes the car in FinesHelper and derives the INN status from the car's legal entity. A
 * parcel round trip carries neither osagoTime nor addOsagoTime; they come back as "" and 0.
 */
package org.fenromex.data;

import android.content.Context;
import app.core.FinesHelper;
import android.os.Parcel;
import android.os.Parcelable;

import org.fenromex.utils.rest.RphApi;

public class Document implements Parcelable {

	/**
	 * INN status: 0 when there is no valid INN and KPP, 1 for a legal entity, 2 when the entity's
	 * employer flag is set.
	 */
	public static final int INN_STATUS_EMPTY = 0;
	public static final int INN_STATUS_LE = 1;
	public static final int INN_STATUS_IP = 2;
	public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
		@Override
		public Document createFromParcel(Parcel parcel) {
			return new Document(parcel);
		}

		@Override
		public Document[] newArray(int size) {
			return new Document[size];
		}
	};
	public String carNumber;
	public String iconResName;
	public Integer inn;
	/**
	 * A value of -1 means the document has no storage slot.
	 */
	public int index = -1;
	public String osagoTime;
	public long addOsagoTime;
	public RphApi.DocumentType type;
	public String name;
	public String id;
	public int finesCount;
	public long lastCheck;

	public Document(RphApi.DocumentType type, String name, String id, int finesCount, long lastCheck, int index,
			String osagoTime, long addOsagoTime) {
		carNumber = "";
		iconResName = "";
		inn = INN_STATUS_EMPTY;
		this.type = type;
		this.name = name;
		this.id = id;
		this.finesCount = finesCount;
		this.lastCheck = lastCheck;
		this.index = index;
		this.osagoTime = osagoTime;
		this.addOsagoTime = addOsagoTime;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order must match the read order in Document(Parcel) exactly.
		parcel.writeInt(index);
		RphApi.DocumentType type = this.type;
		// The type travels as its enum ordinal, or -1 for null. Decoding therefore depends on the
		// order of the DocumentType constants.
		parcel.writeInt(type == null ? -1 : type.ordinal());
		parcel.writeString(name);
		parcel.writeString(id);
		parcel.writeString(carNumber);
		parcel.writeInt(finesCount);
		parcel.writeLong(lastCheck);
		parcel.writeString(iconResName);
		// inn is unboxed here, so it must be non-null; every constructor sets it.
		parcel.writeInt(inn);
	}

	public Document(Context context, RphApi.DocumentType type, String name, String id, int finesCount, long lastCheck,
			String carNumber, int index, String osagoTime, long addOsagoTime) {
		this(type, name, id, finesCount, lastCheck, index, osagoTime, addOsagoTime);
		this.carNumber = carNumber;
		iconResName = MyFinesUserData.getCarResName(context, index);
		// The stored car is handed to the fines repository again, so its list shows the current name.
		FinesHelper.getInstance(context).onAdvChanged(MyFinesUserData.loadCar(context, index));
		LegalEntity entity = MyFinesUserData.getCarLegalEntity(context, index);
		// Valid INN and KPP with the employer flag gives 2, without it 1. Otherwise the status is
		// 0.
		if (entity.isValidInnAndKpp()) {
			inn = entity.getEmployer() ? INN_STATUS_IP : INN_STATUS_LE;
		} else {
			inn = INN_STATUS_EMPTY;
		}
	}

	public Document(Parcel parcel) {
		carNumber = "";
		iconResName = "";
		inn = INN_STATUS_EMPTY;
		osagoTime = "";
		addOsagoTime = 0L;
		index = parcel.readInt();
		int typeOrdinal = parcel.readInt();
		// The ordinal -1 restores null; any other value indexes the enum constants.
		type = typeOrdinal == -1 ? null : RphApi.DocumentType.values()[typeOrdinal];
		name = parcel.readString();
		id = parcel.readString();
		carNumber = parcel.readString();
		finesCount = parcel.readInt();
		lastCheck = parcel.readLong();
		iconResName = parcel.readString();
		inn = parcel.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
