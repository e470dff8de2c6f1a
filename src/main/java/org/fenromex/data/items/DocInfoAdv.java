/*
 * Extends the base document record with vehicle, region, driver-name and OSAGO data, plus
 * bookkeeping for an asynchronous check: an id that stays -1 until assigned, a flag for whether
 * results arrived, and a counter that caps re-checks. Callers bump the counter with addCountCheck,
 * ask isMayRepeat before another attempt and clear it with resetCountCheck. The record moves
 * between components as a Parcelable, so writeToParcel and the Parcel constructor must list fields
 * in the same order after the superclass data.
 */
package main.java.org.reactivephone.data.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Класс для хранения информации для доп.данных
 */
@SuppressWarnings("WeakerAccess")
public class DocInfoAdv  extends DocInfo {
	public String carId;
	public String regionId;
	public String carDriverName;
	/**
	 * Дата ОСАГО
	 */
	public String osagoDate = "";
	public boolean osagoShow;
	/**
	 * Индекс документа
	 */
	public int index = DEF_INDEX;
	/**
	 * Идентификатор асинхронной проверки
	 */
	public int asyncId = -1;
	/**
	 * Проверили ли ТС через асинхронный API
	 */
	public boolean asyncCheck = false;
	/**
	 * Счетчик проверки (при достижении некоторого кол-ва - остановка проверки по документу)
	 */
	public int countCheck = 0;
	/**
	 * Дефолтное значение индекса
	 */
	public static final int DEF_INDEX = -1;
	/**
	 * Limit for isMayRepeat; because that test uses <=, checks are allowed while countCheck runs
	 * from 0 up to and including 60.
	 */
	public static final int MAX_COUNT_CHECK_DOCUMENTS = 60;

	public DocInfoAdv(String type, String number, String name, String carId, String regionId, String carDriverName,
					  boolean osagoShow, String osagoDate) {
		super(type, number, name);
		this.carId = carId;
		this.regionId = regionId;
		this.carDriverName = carDriverName;
		this.osagoShow = osagoShow;
		this.osagoDate = osagoDate;
	}

	public DocInfoAdv(String type, String number, String name, String carId, String regionId, String carDriverName,
					  boolean osagoShow, String osagoDate, int index){
		this(type, number, name, carId, regionId,carDriverName,osagoShow, osagoDate);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String getCarId() {
		return carId;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setOsagoDate(String osagoDate) {
		this.osagoDate = osagoDate;
	}

	public void setOsagoShow(boolean osagoShow) {
		this.osagoShow = osagoShow;
	}

	/**
	 * Builds a driver record: type "1", driverNum as number and driverDate in the name slot, with
	 * empty vehicle, region, driver-name and OSAGO fields and OSAGO hidden.
	 */
	public static DocInfoAdv createDriver(String driverNum, String driverDate, int index){
		return new DocInfoAdv("1", driverNum, driverDate, "", "", "", false, "", index);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Вернуть идентификатор асинхронной проверки
	 */
	public int getAsyncId() {
		return asyncId;
	}

	/**
	 * Проверяли ли ТС через асинхронный API (получали ли по нему данные)
	 */
	public boolean isAsyncCheck() {
		return asyncCheck;
	}

	/**
	 * Указать идентификатор
	 */
	public void setAsyncId(int asyncId) {
		this.asyncId = asyncId;
	}

	/**
	 * Задан ли идентификатор асинхронной проверки
	 */
	public boolean isWithAsyncId() {
		// -1 is the same value the field starts with, so this stays false until setAsyncId stores
		// something else.
		return asyncId != -1;
	}

	/**
	 * Указать проверили ли ТС через асинхронный API
	 */
	public void setAsyncCheck(boolean asyncCheck) {
		this.asyncCheck = asyncCheck;
	}

	public String getOsagoDate() {
		return 	osagoDate;
	}

	public boolean isOsagoShow() {
		return osagoShow;
	}

	public String getCarDriverName() {
		return carDriverName;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public void setDriverName(String driverName) {
		this.carDriverName = driverName;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void addCountCheck(){
		this.countCheck++;

	}

	public void resetCountCheck(){
		this.countCheck = 0;
	}

	/**
	 * Example: after 60 calls to addCountCheck the counter is 60 and this still returns true; the
	 * 61st call makes it 61 and it returns false until resetCountCheck.
	 */
	public boolean isMayRepeat(){
		return countCheck <= MAX_COUNT_CHECK_DOCUMENTS;
	}

	/**
	 * Equal when the superclass fields and carId, regionId, carDriverName and osagoDate match,
	 * with null matching null; osagoShow, index and the async fields are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		DocInfoAdv docInfoAdv = (DocInfoAdv) o;

		if (carId != null ? !carId.equals(docInfoAdv.carId) : docInfoAdv.carId != null) return false;
		if (regionId != null ? !regionId.equals(docInfoAdv.regionId) : docInfoAdv.regionId != null)
			return false;
		if (carDriverName != null ? !carDriverName.equals(docInfoAdv.carDriverName) : docInfoAdv.carDriverName != null)
			return false;
		return osagoDate != null ? osagoDate.equals(docInfoAdv.osagoDate) : docInfoAdv.osagoDate == null;
	}

	/**
	 * Combines the superclass hash with the same four fields equals compares, so equal records
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (carId != null ? carId.hashCode() : 0);
		result = 31 * result + (regionId != null ? regionId.hashCode() : 0);
		result = 31 * result + (carDriverName != null ? carDriverName.hashCode() : 0);
		result = 31 * result + (osagoDate != null ? osagoDate.hashCode() : 0);
		return result;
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
		// This order is the wire format; booleans go as one byte each.
		super.writeToParcel(out, flags);
		out.writeString(carId);
		out.writeString(regionId);
		out.writeString(carDriverName);
		out.writeString(osagoDate);
		out.writeByte((byte) (osagoShow ? 1 : 0));
		out.writeInt(index);
		out.writeInt(asyncId);
		out.writeInt(countCheck);
		out.writeByte((byte) (asyncCheck ? 1 : 0));
	}

	/**
	 * Transaction parcelable, create
	 */
	public static final Parcelable.Creator<DocInfoAdv> CREATOR = new Parcelable.Creator<DocInfoAdv>() {
		public DocInfoAdv createFromParcel(Parcel in) {
			return new DocInfoAdv(in);
		}

		public DocInfoAdv[] newArray(int size) {
			return new DocInfoAdv[size];
		}
	};	

	/**
	 * Parcelable creator
	 */
	public DocInfoAdv(Parcel in) {
		// Reads back what writeToParcel wrote in the same order, so a recreated record keeps its
		// async state and check counter.
		super(in);
		carId = in.readString();
		regionId = in.readString();
		carDriverName = in.readString();
		osagoDate = in.readString();
		osagoShow = in.readByte() != 0;
		index = in.readInt();
		asyncId = in.readInt();
		countCheck = in.readInt();
		asyncCheck = in.readByte() != 0;

	}

}
