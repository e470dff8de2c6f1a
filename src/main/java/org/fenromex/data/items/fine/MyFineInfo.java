/*
 * Models one traffic fine as a value object that is built from a JsonMap response by the JSON
 * constructors, field by field through the long constructor, or restored from a Parcel; the Gson
 * SerializedName keys match the keys the JSON constructor reads by hand. Display helpers turn its
 * timestamps into date strings, its numeric status into labels, colours and backgrounds, and its
 * status id lists into the drawable for each status row. Payment helpers combine the status, GIS
 * flag, sale fields and dates to decide whether the fine may be paid, is overdue, is on sale or
 * may show an order. The nested Statuses, GibddLetter and ExtendedLocation types are parcelable
 * parts, and each writeToParcel must keep the same field order as its Parcel constructor.
 */
package org.fenromex.data.items.fine;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.core.ImageUtils;
import app.core.BrowserLauncher;
import app.core.ContextColors;
import app.core.FinesHelper;
import app.core.JsonArrayWrapper;
import com.google.gson.annotations.SerializedName;
import app.core.JsonMap;
import app.core.StringUtils;
import app.core.TextHelper;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.fenromex.R;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfoFines;
import org.fenromex.data.items.doc_info.DocInfoFinesList;

public class MyFineInfo implements Parcelable {
	/**
	 * Compared with decreeDate in isFineForGibdd, and isOverdue multiplies decreeDate by 1000, so
	 * both hold seconds since the epoch.
	 */
	private static final long GIBDD_START_TIME = 1514764800L; //01 января 2018


	/**
	 * Status values run 0 not paid, 1 processing, 2 paid, 3 finished; isNotPaid, isPaidAccepted
	 * and getStatusText switch on them, and any other value counts as accepted but has no label.
	 */
	public static final int FINE_STATUS_FINISH = 3;
	private static final int FINE_STATUS_NOT_PAID = 0;
	static final int FINE_STATUS_PAID = 2;
	public static final int FINE_STATUS_PROCESSING = 1;
	public static final String EMPTY_STRING = "";

	/**
	 * Sentinels meaning "not given": ExtendedLocation starts with them, the JSON constructor falls
	 * back to them for missing keys, and isShowMap hides the map while any of them remains.
	 */
	private static final long DEF_RADIUS = -1000;
	private static final double DEF_COORDINATE = -1000;
	private static final String DEF_MAP_TYPE = "empty";

	/**
	 * Days counted from the decree date after which a fine with no pay-before date becomes
	 * overdue; toll-road fines use the shorter term.
	 */
	private static final int OVERDUE_DAY = 70;
	private static final int OVERDUE_DAY_ROAD = 5;
	
	/**
	 * Icon name that marks a status as in progress in both icon helpers; in
	 * getCurrentStatusIconDrawableDetails it outranks the refund, next and current checks.
	 */
	public static final String PROCESSING_ICON = "processing_def";

	public static final Parcelable.Creator<MyFineInfo> CREATOR = new Parcelable.Creator<MyFineInfo>() {
		@Override
		public MyFineInfo createFromParcel(Parcel in) {
			return new MyFineInfo(in);
		}

		@Override
		public MyFineInfo[] newArray(int size) {
			return new MyFineInfo[size];
		}
	};
	/**
	 * Marker that getAmountInt treats as "not parsed yet" before it tries a decimal parse; it is
	 * never returned because the result is clamped to zero or above.
	 */
	private static final int NOT_FOUND_INT = -13;

	/**
	 * Gson fills these fields by their SerializedName keys, and the JsonMap constructor reads the
	 * same keys by hand, so a renamed key has to change in both places.
	 */
	@SerializedName("fine_date")
	protected long fineDate;
	@SerializedName("koap")
	protected String articleTitle;
	@SerializedName("amount")
	protected String amount;
	@SerializedName("full_amount")
	protected String fullAmount;
	@SerializedName("profit")
	protected String profit;
	@SerializedName("description")
	protected String articleDescription;
	@SerializedName("order")
	protected String decreeID;
	@SerializedName("division")
	protected String division;
	@SerializedName("division_code")
	protected String divisionCode;
	@SerializedName("order_date")
	protected long decreeDate;
	@SerializedName("id")
	protected String gisId;
	@SerializedName("photo")
	protected int photos;
	@SerializedName("sale_date")
	protected String saleDate = "";
	@SerializedName("sale_now")
	protected String saleNow = "";
	/**
	 * Raw "new" flag returned by isNewFine; it is separate from isNew, which is computed from
	 * addDbTime.
	 */
	@SerializedName("new")
	protected int newFine = 0;
	
	/**
	 * Flags stored as ints; only the value 1 counts as set in isGibdd() and isGis().
	 */
	@SerializedName("gibdd")
	private int isGibdd;
	@SerializedName("gis_gmp")
	private int isGis;
	@SerializedName("paid_amount")
	protected String paidAmount;
	@SerializedName("doc_number")
	protected String docNumber;
	@SerializedName("doc_type")
	protected String docType;
	@SerializedName("payment_date")
	protected String paymentDate;
	@SerializedName("division_phone")
	protected String divisionPhone;
	@SerializedName("division_address")
	protected String divisionAddress;
	/**
	 * With no annotation, Gson maps region, status, receipt, fssp, commission, the status lists,
	 * docInfo, newPaid, model and payer by their field names.
	 */
	protected String region;
	protected int status;
	@SerializedName("location")
	protected String location = "";
	protected String receipt;
	@SerializedName("payment_order")
	protected String paymentOrder;
	@SerializedName("extended_location")
	protected ExtendedLocation extendedLocation;
	/**
	 * Seconds; 0 means there is no pay-before date, and isOverdue then counts the term from
	 * decreeDate instead.
	 */
	@SerializedName("pay_before_date")
	protected long payBeforeDate = 0;
	@SerializedName("fssp_ip")
	protected String fsspIp;
	protected int fssp;
	protected String commission;
	/**
	 * statuses holds status ids and statusesFull holds their full objects from the JSON status
	 * map; nextStatuses is a second id list that the icon helpers check against both.
	 */
	protected List<Statuses> statusesFull = new ArrayList<>();
	protected List<String> statuses = new ArrayList<>();
	protected DocInfoFines docInfo;
	protected boolean newPaid = false;
	@SerializedName("next_statuses")
	private List<String> nextStatuses = new ArrayList<>();
	@SerializedName("add_db_time")
	protected long addDbTime;
	protected String model;
	protected String payer;
	@SerializedName("toll_road")
	protected int tollRoad = 0;
	/**
	 * Percentage; 0 or less makes getSaleSizeStr show 50%.
	 */
	@SerializedName("sale_size")
	protected double saleSize = 0;

	/**
	 * Public and carried in the parcel; when status has no label, getStatusText shows the hidden
	 * label for a fine with this set.
	 */
	public boolean markPaid;

	/**
	 * True for any status whose id is in nextStatuses, whether or not that id also appears in
	 * statuses.
	 */
	public boolean isCurrentStatus(Statuses statuses) {
		return nextStatuses != null && nextStatuses.contains(statuses.id);
	}

	/**
	 * Only the exact string "1" in refund counts; an empty value or any other value is not a
	 * refund.
	 */
	public boolean isReturnStatus(Statuses statuses) {
		return !StringUtils.isEmpty(statuses.refund) && statuses.refund.equals("1");
	}

	/**
	 * Narrower than isCurrentStatus: the id must be in nextStatuses and absent from statuses.
	 * Example: with nextStatuses [a, b] and statuses [a], b is next, while a is only current.
	 */
	public boolean isNextStatus(Statuses statuses) {
		return nextStatuses != null && nextStatuses.contains(statuses.id) && !this.statuses.contains(statuses.id);
	}

	/**
	 * Appends to statusesFull, and returns that same list, each entry of statusesAll whose id is
	 * in the fine's nextStatuses and is not already in statusesFull (Statuses compare by id).
	 * Empty ids and ids missing from statusesAll are skipped. Only statusesFull is searched, not
	 * temp, so an id repeated in nextStatuses is added once per repeat.
	 */
	public static List<Statuses> addNextStatuses(MyFineInfo fineInfo, List<Statuses> statusesFull,
												 HashMap<String, Statuses> statusesAll) {
		List<Statuses> temp = new ArrayList<>();
		List<String> nextStatuses = fineInfo.getNextStatuses();
		if (nextStatuses != null && nextStatuses.size() > 0) {
			for (String id : nextStatuses) {
				if (!StringUtils.isEmpty(id)) {
					Statuses itemStatuses = statusesAll.get(id);
					if (itemStatuses != null) {
						if (statusesFull.indexOf(itemStatuses) == -1) {
							temp.add(itemStatuses);
						}
					}
				}
			}
			statusesFull.addAll(temp);
		}

		return statusesFull;
	}

	/**
	 * Refund wins over current: a status with refund "1" gets the refund icon even when its id is
	 * in nextStatuses, and any other status not in nextStatuses shows as complete.
	 */
	public int getCurrentStatusIconDrawable(Statuses itemStatuses) {
		if (isReturnStatus(itemStatuses)) {
			return R.drawable.icon_status_vozvrat_16_svg;
		} else if (isCurrentStatus(itemStatuses)) {
			return R.drawable.icon_status_proceed_16_svg;
		} else {
			return R.drawable.icon_status_complete_16_svg;
		}
	}

	/**
	 * Checks run in order: processing icon name, refund, next (in nextStatuses but not in
	 * statuses), current (in nextStatuses), then complete. Example: an id in both lists with no
	 * icon and no refund gets the proceed icon, while an id only in nextStatuses gets the future
	 * icon.
	 */
	public int getCurrentStatusIconDrawableDetails(Statuses itemStatuses) {
		if (!StringUtils.isEmpty(itemStatuses.icon) && itemStatuses.icon.equals(PROCESSING_ICON)) {
			return R.drawable.icon_status_proceed_16_svg;
		} else if (isReturnStatus(itemStatuses)) {
			return R.drawable.icon_status_vozvrat_16_svg;
		} else if (isNextStatus(itemStatuses)) {
			return R.drawable.icon_status_future_16_svg;
		} else if (isCurrentStatus(itemStatuses)) {
			return R.drawable.icon_status_proceed_16_svg;
		} else {
			return R.drawable.icon_status_complete_16_svg;
		}
	}

	/**
	 * A zero timestamp is treated as no date and gives an empty string.
	 */
	public String getDateFromTimestamp(Context context, long dateOrder) {
		if (dateOrder != 0) {
			Calendar cal = ImageUtils.getCalendarFromTimestamp(context, dateOrder);
			return DateFormat.format("dd.MM.yyyy", cal).toString();
		}
		return "";
	}

	/**
	 * Parses the text as a number and formats it as a date followed by a time. Empty text, a
	 * non-number or any failure during conversion gives an empty string. Being static and
	 * synchronized on the class, concurrent callers run one at a time.
	 */
	public synchronized static String getDateFromTimestamp(Context context, String timestampStr) {
		String result = "";
		if (!StringUtils.isEmpty(timestampStr)) {
			try {
				long unixSeconds = Long.parseLong(timestampStr);

				Calendar cal = ImageUtils.getCalendarFromTimestamp(context, unixSeconds);
				result = DateFormat.format("dd.MM.yyyy", cal).toString() + " " + DateFormat.format("kk:mm", cal).toString();
			} catch (Exception e) {
				result = "";
			}
		}
		return result;
	}

	/**
	 * Only the finished status gets its own text colour; every other value, including not paid,
	 * uses the processing colour.
	 */
	public synchronized static int getStatusTextColorRes(Context context, int status) {
		if (status == MyFineInfo.FINE_STATUS_FINISH) {
			return ContextColors.getColor(context, R.color.StatusFinishText);
		} else {
			return ContextColors.getColor(context, R.color.StatusProcessingText);
		}
	}

	/**
	 * Same split as getStatusTextColorRes: finished against every other value.
	 */
	public synchronized static int getStatusBackgroundRes(int itemStatus) {
		if (itemStatus == MyFineInfo.FINE_STATUS_FINISH) {
			return R.drawable.btn_status_finished;
		} else {
			return R.drawable.btn_status_processing;
		}
	}

	/**
	 * Adds this fine to mayPay and returns true only if isMayPay holds and no listed fine has the
	 * same decree ID. A fine with an empty decree ID skips the duplicate check and is always added
	 * when payable. The match is by decree ID alone, not by equals, so decree dates may differ.
	 */
	public boolean checkAndAddToPay(Context context, List<MyFineInfo> mayPay) {
		if (isMayPay(context)) {
			String order = this.getDecreeID();
			if (!StringUtils.isEmpty(order)) {
				for (MyFineInfo item : mayPay) {
					if (order.equals(item.getDecreeID())) {
						return false;
					}
				}
			}
			mayPay.add(this);

			return true;
		}
		return false;
	}

	/**
	 * All four conditions must hold: status 0, GIS flag 1, a non-empty GIS id, and
	 * MyFinesUserData.isNotMarked for this fine; that last call is made only when the first three
	 * pass.
	 */
	public boolean isMayPay(Context context) {
		return isNotPaid() && isGis() && !StringUtils.isEmpty(this.getGisId()) && MyFinesUserData.isNotMarked(context, this);
	}

	/**
	 * The argument is in milliseconds, since it is compared with getSaleDateLong. Whole days
	 * between the two are counted and one is added, so any remainder counts as a day: a sale at
	 * 300,000,000 and an argument of 100,000,000 give 200,000,000 / 86,400,000 = 2, plus 1 = 3. A
	 * sale date at or before the argument gives 0.
	 */
	public int daysBeforeSale(long payBeforeDate) {
		long saleDate = getSaleDateLong();
		if (saleDate > payBeforeDate) {
			long diffDays = saleDate - payBeforeDate;
			return (int) ((diffDays / (1000 * 60 * 60 * 24)) + 1);
		}
		return 0;
	}

	/**
	 * Lists are stored as given, not copied. location, newFine, docNumber, docType, docInfo and
	 * addDbTime are not parameters, so they keep their initial values.
	 */
	public MyFineInfo(long fineDate, String articleTitle, String amount, String fullAmount, String profit,
			String articleDescription, String decreeID, String division, String divisionCode, long decreeDate,
			long payBeforeDate, String gisId, int photos, String saleDate, String saleNow, int isGis, int isGibdd,
			List<Statuses> statusesFull, List<String> statuses, List<String> nextStatuses, String paidAmount,
			String paymentDate, String divisionPhone, String divisionAddress, int status, String receipt,
			String paymentOrder, String region, boolean markPaid,
			String commission, ExtendedLocation extendedLocation,
			int fssp, String fsspIp, boolean newPaid, String model, String payer, int tollRoad, double saleSize) {
		super();
		this.fineDate = fineDate;
		this.articleTitle = articleTitle;
		this.amount = amount;
		this.fullAmount = fullAmount;
		this.profit = profit;
		this.articleDescription = articleDescription;
		this.decreeID = decreeID;
		this.division = division;
		this.divisionCode = divisionCode;
		this.decreeDate = decreeDate;
		this.payBeforeDate = payBeforeDate;
		this.gisId = gisId;
		this.photos = photos;
		this.saleDate = saleDate;
		this.saleNow = saleNow;
		this.isGis = isGis;
		this.isGibdd = isGibdd;
		this.statusesFull = statusesFull;
		this.statuses = statuses;
		this.paidAmount = paidAmount;
		this.paymentDate = paymentDate;
		this.divisionPhone = divisionPhone;
		this.divisionAddress = divisionAddress;
		this.status = status;
		this.nextStatuses = nextStatuses;
		this.receipt = receipt;
		this.paymentOrder = paymentOrder;
		this.region = region;
		this.markPaid = markPaid;

		this.commission = commission;
		this.extendedLocation = extendedLocation;
		this.fssp = fssp;
		this.fsspIp = fsspIp;
		this.newPaid = newPaid;
		this.model = model;
		this.payer = payer;
		this.tollRoad = tollRoad;
		this.saleSize = saleSize;
	}

	/**
	 * Leaves every field at its initializer, so the lists start empty and the sale and location
	 * strings start as empty text until Gson or the setters fill them.
	 */
	public MyFineInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field in one method but not the other shifts every later read.
	 */
	public MyFineInfo(Parcel in) {
		super();
		this.fineDate = in.readLong();
		this.articleTitle = in.readString();
		this.amount = in.readString();
		this.fullAmount = in.readString();
		this.profit = in.readString();
		this.articleDescription = in.readString();
		this.decreeID = in.readString();
		this.division = in.readString();
		this.divisionCode = in.readString();
		this.decreeDate = in.readLong();
		this.gisId = in.readString();
		this.photos = in.readInt();
		this.location = in.readString();

		this.saleDate = in.readString();
		this.saleNow = in.readString();
		this.newFine = in.readInt();

		this.isGibdd = in.readInt();
		this.isGis = in.readInt();
		this.paidAmount = in.readString();
		this.docNumber = in.readString();
		this.docType = in.readString();
		this.paymentDate = in.readString();
		this.divisionPhone = in.readString();
		this.divisionAddress = in.readString();
		this.region = in.readString();
		this.status = in.readInt();
		this.receipt = in.readString();
		this.paymentOrder = in.readString();

		this.extendedLocation = BrowserLauncher.readParcelable(in, ExtendedLocation.class);
		this.payBeforeDate = in.readLong();
		this.fsspIp = in.readString();
		this.fssp = in.readInt();
		this.commission = in.readString();

		this.statusesFull = in.createTypedArrayList(Statuses.CREATOR);
		this.statuses = in.createStringArrayList();
		this.docInfo = BrowserLauncher.readParcelable(in, DocInfoFines.class);
		this.newPaid = in.readByte() != 0;
		this.nextStatuses = in.createStringArrayList();
		this.addDbTime = in.readLong();

		this.markPaid = in.readByte() != 0;

		this.model = in.readString();
		this.payer = in.readString();
		this.tollRoad = in.readInt();
		this.saleSize = in.readDouble();
	}

	public String getAmount() {
		return amount;
	}

	public String getFullAmount() {
		return fullAmount;
	}

	public String getArticleDescription() {
		return articleDescription;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Identity is the decree date plus the decree ID, where two null IDs match; hashCode uses the
	 * same two fields, so all other fields may differ between equal fines.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MyFineInfo that = (MyFineInfo) o;

		if (decreeDate != that.decreeDate) return false;
		return decreeID != null ? decreeID.equals(that.decreeID) : that.decreeID == null;

	}

	@Override
	public int hashCode() {
		int result = decreeID != null ? decreeID.hashCode() : 0;
		// Folds the 64-bit date into 32 bits by XOR of its high and low halves, as Long.hashCode
		// does.
		result = 31 * result + (int) (decreeDate ^ (decreeDate >>> 32));
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here defines the parcel layout that MyFineInfo(Parcel) reads back; each boolean
	 * travels as one byte, 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.fineDate);
		dest.writeString(this.articleTitle);
		dest.writeString(this.amount);
		dest.writeString(this.fullAmount);
		dest.writeString(this.profit);
		dest.writeString(this.articleDescription);
		dest.writeString(this.decreeID);
		dest.writeString(this.division);
		dest.writeString(this.divisionCode);
		dest.writeLong(this.decreeDate);
		dest.writeString(this.gisId);
		dest.writeInt(this.photos);
		dest.writeString(this.location);
		dest.writeString(this.saleDate);
		dest.writeString(this.saleNow);
		dest.writeInt(this.newFine);
		dest.writeInt(this.isGibdd);
		dest.writeInt(this.isGis);
		dest.writeString(this.paidAmount);
		dest.writeString(this.docNumber);
		dest.writeString(this.docType);
		dest.writeString(this.paymentDate);
		dest.writeString(this.divisionPhone);
		dest.writeString(this.divisionAddress);
		dest.writeString(this.region);
		dest.writeInt(this.status);
		dest.writeString(this.receipt);
		dest.writeString(this.paymentOrder);
		dest.writeParcelable(this.extendedLocation, flags);
		dest.writeLong(this.payBeforeDate);
		dest.writeString(this.fsspIp);
		dest.writeInt(this.fssp);
		dest.writeString(this.commission);
		dest.writeTypedList(this.statusesFull);
		dest.writeStringList(this.statuses);
		dest.writeParcelable(this.docInfo, flags);
		dest.writeByte(newPaid ? (byte) 1 : (byte) 0);
		dest.writeStringList(this.nextStatuses);
		dest.writeLong(this.addDbTime);

		dest.writeByte(markPaid ? (byte) 1 : (byte) 0);

		dest.writeString(this.model);
		dest.writeString(this.payer);
		dest.writeInt(this.tollRoad);
		dest.writeDouble(this.saleSize);
	}

	public String getDecreeDate(Context context) {
		if (decreeDate != 0) {
			Calendar cal = ImageUtils.getCalendarFromTimestamp(context, getDecreeDateInit());
			return DateFormat.format("dd.MM.yyyy", cal).toString();
		}
		return "";
	}

	public long getDecreeDateInit() {
		return decreeDate;
	}

	public long getFineDateInit() {
		return fineDate;
	}

	public String getFineDate(Context context) {
		return getFineDateFormat(context, "dd.MM.yyyy");
	}

	/**
	 * format is an Android DateFormat pattern; an unset (zero) fine date gives an empty string.
	 */
	public String getFineDateFormat(Context context, String format) {
		if (isFineDateValid()) {
			Calendar cal = ImageUtils.getCalendarFromTimestamp(context, getFineDateInit());
			return DateFormat.format(format, cal).toString();
		}
		return "";
	}

	public boolean isFineDateValid() {
		return fineDate != 0;
	}

	/**
	 * A time of exactly 00:00:00 is taken as a date without a time and returns empty; this is
	 * checked before the zero-date test. A zero fine date also returns empty, and any exception
	 * during conversion becomes an empty string.
	 */
	public String getFineTime(Context context) {
		String result = "";

		try {
			Calendar cal = ImageUtils.getCalendarFromTimestamp(context, getFineDateInit());
			if ((cal.get(Calendar.HOUR_OF_DAY) == 0) && (cal.get(Calendar.MINUTE) == 0) && (cal.get(Calendar.SECOND) == 0)) {
				return "";
			}

			if (isFineDateValid()) {
				result = DateFormat.format("kk:mm", cal).toString();
			}
		} catch (Exception e) {
			result = "";
		}

		return result;
	}

	public String getRegion() {
		return region;
	}

	public String getGisId() {
		return gisId;
	}

	public List<String> getStatuses() {
		return statuses;
	}

	public List<String> getNextStatuses() {
		return nextStatuses;
	}

	public List<Statuses> getStatusesFull() {
		return statusesFull;
	}

	public String getDecreeID() {
		return decreeID;
	}

	public String getDivision() {
		return division;
	}

	public String getDivisionCode() {
		return divisionCode;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public String getDivisionPhone() {
		return divisionPhone;
	}

	public String getDivisionAddress() {
		return divisionAddress;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public String getDocType() {
		return docType;
	}

	public String getPaymentOrder() {
		return paymentOrder;
	}

	public int getFssp() {
		return fssp;
	}

	public String getCommission() {
		return commission;
	}

	public boolean isFssp() {
		return fssp == 1;
	}

	public long getPayBeforeDate() {
		return payBeforeDate;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {

		String statusText;
		switch (status) {
			case FINE_STATUS_PROCESSING:
				statusText = "ваш платёж в\u00A0обработке";
				break;
			case FINE_STATUS_PAID:
				statusText = "оплачен";
				break;

			case FINE_STATUS_FINISH:
				statusText = "погашен";
				break;

			default:
				statusText = "";
				break;
		}

		if (StringUtils.isEmpty(statusText) && markPaid) {
			statusText = "Скрытый";
		}

		return statusText;
	}

	public long getAddDbTime() {
		return addDbTime;
	}

	public String getPayer() {
		return payer;
	}

	public String getModel() {
		return model;
	}

	public ExtendedLocation getExtendedLocation() {
		return extendedLocation;
	}

	public DocInfoFines getDocInfo() {
		return docInfo;
	}

	public String getReceipt() {
		return receipt;
	}

	public String getFsspIp() {
		return fsspIp;
	}

	public String getSaleNow() {
		return saleNow;
	}

	public int getPhotos() {
		return photos;
	}

	/**
	 * sale_date holds seconds as text and the result is in milliseconds, for example "100" gives
	 * 100000. Empty, null or non-numeric text prints the stack trace and gives 0.
	 */
	public Long getSaleDateLong() {
		long saleDate = 0;
		try {
			saleDate = Long.parseLong(getSaleDate()) * 1000;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return saleDate;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public double getSaleSize() {
		return saleSize;
	}

	public int getTollRoad() {
		return tollRoad;
	}

	public boolean isTax() {
		return docInfo != null && "3".equals(docInfo.getType());
	}

	/**
	 * A full amount that is not a number gives 0.0 rather than an error.
	 */
	public Double getFullAmountDigit () {
		Double result = 0.0;
		try {
			result = Double.parseDouble(fullAmount);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	public String getProfit() {
		return profit;
	}

	public int getGibdd() {
		return isGibdd;
	}

	public int getGis() {
		return isGis;
	}

	/**
	 * The discount as a short label ("скидка 50%"), empty when the fine is not on sale; the sale
	 * flag is checked as in {@link #getSaleSizeStr(boolean, boolean)}.
	 */
	public String getSaleInfo(Context context, boolean mayCheckForSaleNow) {
		// Passes showSign false, so the label carries no minus sign.
		String size = getSaleSizeStr(false, mayCheckForSaleNow);
		return StringUtils.isEmpty(size) ? "" : context.getString(R.string.fine_sale_info, size);
	}

	/**
	 * Shows the minus sign and does not take the sale_now-only path, so the sale date must be set
	 * as well.
	 */
	public String getSaleSizeStr () {
		return getSaleSizeStr(true, false);
	}

	/**
	 * A sale applies when isForSale holds or, if allowed, when sale_now alone is "1". The text is
	 * an optional "-" followed by the sale size with "%", or "50%" when saleSize is 0 or less; for
	 * example saleSize 25 with the sign gives "-", the formatted 25, then "%". When no sale
	 * applies the text is empty.
	 */
	public String getSaleSizeStr (boolean showSign, boolean mayCheckForSaleNow) {
		String result = "";
		if (isForSale(System.currentTimeMillis()) || 
			(mayCheckForSaleNow && isSaleNow())) {
			result = showSign ? "-" : "";
			double saleSize = getSaleSize();
			if (saleSize > 0) {
				result += TextHelper.formatNumber(saleSize) + "%";
			} else {
				result += "50%";
			}
		}
		return result;

	}

	/**
	 * Needs sale_now "1" and a non-empty sale date; currentTime only has to be positive and is not
	 * compared with the sale date.
	 */
	public boolean isForSale(long currentTime) {
		return isSaleNow() && !StringUtils.isEmpty(saleDate) && currentTime > 0;
	}

	/**
	 * True for GIBDD-flagged fines whose decree date, in seconds, is after GIBDD_START_TIME; a
	 * zero decree date never qualifies.
	 */
	public boolean isFineForGibdd() {
		return isGibdd() && getDecreeDateInit() > GIBDD_START_TIME;
	}
	
	public boolean isGibdd() {
		return isGibdd == 1;
	}
	
	public boolean isGis() {
		return isGis == 1;
	}

	/**
	 * Shows a map only when every location field differs from its sentinel, the radius is also
	 * non-zero and the type is set; a single missing JSON key keeps its sentinel and hides the
	 * map.
	 */
	public boolean isShowMap() {
		return extendedLocation != null &&
				extendedLocation.lat != DEF_COORDINATE && extendedLocation.lng != DEF_COORDINATE
				&& extendedLocation.radius != DEF_RADIUS && extendedLocation.radius != 0
				&& extendedLocation.type != null && !extendedLocation.type.equals(DEF_MAP_TYPE);
	}

	/**
	 * Reads extendedLocation without a null check, so it must be set; only the type "point"
	 * returns true.
	 */
	public boolean isShowMapClick () {
		return "point".equals(getExtendedLocation().type);
	}

	public boolean isSaleNow() {
		return getSaleNow() != null && getSaleNow().equals("1");
	}

	public boolean isPaymentOrder() {
		return !StringUtils.isEmpty(paymentOrder) && paymentOrder.equals("1");
	}

	/**
	 * The amount is rounded up to a whole number: the decimal path truncates, then adds one for
	 * any positive fraction, so "1200.01" gives 1201. Text that does not parse leaves the marker
	 * value, and the marker and any zero or negative result all become 0.
	 */
	public int getAmountInt() {
		int result = Integer.getInteger(getAmount(), NOT_FOUND_INT);
		if (result == NOT_FOUND_INT) {
			try {
				Double amountDouble = Double.parseDouble(getAmount());
				result = amountDouble.intValue();
				if ((amountDouble - result) > 0) {
					result++; //если 500.5 - не учитываем сотые, округляем 500.5 до 501
				}
			} catch (NumberFormatException e) {
			}
		}

		result = result > 0 ? result : 0;
		return result;
	}

	public Double getAmountDouble () {
		Double result = 0.0;
		try {
			result = Double.parseDouble(getAmount());
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * Fines with fssp 1 are never overdue. When a pay-before date (in seconds) is set, the fine is
	 * overdue once the current time passes it.
	 */
	public boolean isOverdue () {
		if (isFssp()) {
			return false;
		}
		// Without a pay-before date the term is counted from the decree date
		if (payBeforeDate == 0) {
			// Example: a decree at second T on a toll road is overdue once T plus 5 days is in the
			// past; any other fine becomes overdue after T plus 70 days.
			return new DateTime(decreeDate * 1000).plusDays(getOverdueDate()).isBeforeNow();
		}
		return System.currentTimeMillis() > payBeforeDate * 1000;
	}

	/**
	 * Returns a day count, not a date: 5 for toll roads and 70 otherwise.
	 */
	public int getOverdueDate () {
		return isTollRoad() ? OVERDUE_DAY_ROAD : OVERDUE_DAY;
	}

	public boolean isTollRoad () {
		return tollRoad == 1;
	}

	/**
	 * Every field an order needs must be present: sale_now "1", status 0, a non-blank decree ID,
	 * title, description, both amounts and payer, positive decree and fine dates, and a docInfo
	 * whose isValid holds. The && chain stops at the first failing check, so decreeID is known to
	 * be non-blank before the prefix test below.
	 */
	public boolean isMayShowOrder () {
		boolean result = isSaleNow() &&
				isNotPaid() &&
				!TextHelper.isBlank(decreeID) &&
				decreeDate > 0 &&
				fineDate > 0 &&
				!TextHelper.isBlank(articleTitle) &&
				!TextHelper.isBlank(articleDescription) &&
				docInfo != null &&
				docInfo.isValid() &&
				!TextHelper.isBlank(amount) &&
				!TextHelper.isBlank(fullAmount) &&
				!TextHelper.isBlank(payer);

		if (result) {
			//Проверим на типы постановлений.
			boolean badType = (( (decreeID.startsWith("0355") || decreeID.startsWith("0356")) && decreeID.length() == 25)
					|| ((decreeID.startsWith("780") || decreeID.startsWith("782")) && decreeID.length() == 20));

			result = badType ? false : true;
		}
		return result;
	}

	/**
	 * addDbTime is in seconds, and a fine stays new for 20 days, that is 60*60*24*20 = 1,728,000
	 * seconds. An unset addDbTime of 0 lies far in the past, so such a fine is never new.
	 */
	public boolean isNew () {
		return (System.currentTimeMillis() / 1000 - addDbTime) < (60 * 60 * 24 * 20);
	}
	
	public int isNewFine () {
		return newFine;
	}

	public boolean isNewPaid() {
		return newPaid;
	}

	/**
	 * Requires GIS flag 1 and a decree ID, and the fine's toll-road flag must equal the argument,
	 * so passing true selects toll-road fines and passing false selects all others.
	 */
	public boolean isNeedForAnalytics(boolean isTollRoad) {
		return isGis() && !StringUtils.isEmpty(getDecreeID()) &&
			(isTollRoad && isTollRoad() || !isTollRoad && !isTollRoad());
	}

	/**
	 * One status step, filled by Gson in setFullStatuses or read from a parcel; the five-argument
	 * constructor leaves short_label empty.
	 */
	public static class Statuses implements Parcelable {
		public String id = "";
		public String label = "";
		public String description = "";
		public String refund = "";
		public String icon = "";
		public String short_label = "";

		public Statuses(String id, String label, String description, String refund, String icon) {
			super();
			this.id = id;
			this.label = label;
			this.description = description;
			this.refund = refund;
			this.icon = icon;
		}

		/**
		 * Equality and hash use id alone, which addNextStatuses relies on when it calls indexOf.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Statuses statuses = (Statuses) o;
			return id != null ? id.equals(statuses.id) : statuses.id == null;

		}

		@Override
		public int hashCode() {
			return id != null ? id.hashCode() : 0;
		}

		/**
		 * The read order must match writeToParcel below, with short_label last.
		 */
		public Statuses(Parcel in) {
			super();
			this.id = in.readString();
			this.label = in.readString();
			this.description = in.readString();
			this.refund = in.readString();
			this.icon = in.readString();
			this.short_label = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.id);
			dest.writeString(this.label);
			dest.writeString(this.description);
			dest.writeString(this.refund);
			dest.writeString(this.icon);
			dest.writeString(this.short_label);
		}

		public Statuses() {
			super();
		}


		public static final Parcelable.Creator<Statuses> CREATOR = new Parcelable.Creator<Statuses>() {
			@Override
			public Statuses createFromParcel(Parcel in) {
				return new Statuses(in);
			}

			@Override
			public Statuses[] newArray(int size) {
				return new Statuses[size];
			}
		};

	}

	/**
	 * Older paid-fine screen: the icon of a status row by the status's icon name ("cancel" for a
	 * cancelled payment, PROCESSING_ICON while it runs, any other name a finished step); -1 when the
	 * status names no icon.
	 */
	public static int getStatusIconDrawable(Statuses itemStatuses) {
		if (itemStatuses == null || StringUtils.isEmpty(itemStatuses.icon)) {
			return -1;
		} else if (itemStatuses.icon.equals("cancel")) {
			return R.drawable.icn_status_cancel;
		} else if (itemStatuses.icon.equals(PROCESSING_ICON)) {
			return R.drawable.icon_status_proceed_16_svg;
		} else {
			return R.drawable.icon_status_complete_16_svg;
		}
	}

	/**
	 * Older paid-fine screen: the fine's letter to the traffic police. Status 0: none sent yet (it
	 * may be sent), 1: sent, waiting for the answer (number and date of the letter, 0 when not
	 * known), 2: answered (the answer's text).
	 */
	public static class GibddLetter implements Parcelable {
		public int status;
		public String number = "";
		public long date;
		public String answer = "";

		public GibddLetter(int status, String number, long date, String answer) {
			this.status = status;
			this.number = number;
			this.date = date;
			this.answer = answer;
		}

		/**
		 * Reads status, number, date and answer in the order writeToParcel writes them.
		 */
		protected GibddLetter(Parcel in) {
			this.status = in.readInt();
			this.number = in.readString();
			this.date = in.readLong();
			this.answer = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.status);
			dest.writeString(this.number);
			dest.writeLong(this.date);
			dest.writeString(this.answer);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<GibddLetter> CREATOR = new Creator<GibddLetter>() {
			@Override
			public GibddLetter createFromParcel(Parcel source) {
				return new GibddLetter(source);
			}

			@Override
			public GibddLetter[] newArray(int size) {
				return new GibddLetter[size];
			}
		};
	}

	/**
	 * The field initializers below run before any constructor body even though they are declared
	 * after the constructors, so the no-argument constructor keeps every sentinel and isShowMap
	 * reports false for it.
	 */
	public static class ExtendedLocation implements Parcelable {

		public ExtendedLocation(double lat, double lng, long radius, String type) {
			super();
			this.lat = lat;
			this.lng = lng;
			this.radius = radius;
			this.type = type;
		}

		public ExtendedLocation() {
		}

		public double lat = DEF_COORDINATE;
		public double lng = DEF_COORDINATE;
		public long radius = DEF_RADIUS;
		public String type = DEF_MAP_TYPE;

		/**
		 * Reads lat, lng, radius and type in the order writeToParcel writes them.
		 */
		public ExtendedLocation(Parcel in) {
			this.lat = in.readDouble();
			this.lng = in.readDouble();
			this.radius = in.readLong();
			this.type = in.readString();
		}

		public static final Creator<ExtendedLocation> CREATOR = new Creator<ExtendedLocation>() {
			@Override
			public ExtendedLocation createFromParcel(Parcel in) {
				return new ExtendedLocation(in);
			}

			@Override
			public ExtendedLocation[] newArray(int size) {
				return new ExtendedLocation[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeDouble(this.lat);
			dest.writeDouble(this.lng);
			dest.writeLong(this.radius);
			dest.writeString(this.type);
		}
	}

	/**
	 * Only statuses 0 and 1 count as not accepted; paid, finished and any unknown value return
	 * true.
	 */
	public boolean isPaidAccepted () {
		switch (status) {
			case FINE_STATUS_NOT_PAID:
			case FINE_STATUS_PROCESSING:
				return false;
		}
		return true;
	}

	public boolean isNotPaid() {
		return status == FINE_STATUS_NOT_PAID;
	}

	public void setDocInfo(DocInfoFines docInfo) {
		this.docInfo = docInfo;
	}

	/**
	 * Builds docInfo from a list entry; when FinesHelper.isDriver reports true, the car and region
	 * ids are passed as empty strings. The other extra arguments are fixed values, followed by the
	 * entry's index.
	 */
	public void setDocInfo(DocInfoFinesList oneDoc) {
		boolean isWalkingDoc = FinesHelper.isDriver(oneDoc);
		this.docInfo = new DocInfoFines(oneDoc.getType(), oneDoc.getNumber(), oneDoc.getName(), "",
			isWalkingDoc ? "" : oneDoc.getCarId(), isWalkingDoc ? "" : oneDoc.getRegionId(), false ,
				0, "", oneDoc.getIndex());
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public void setArticleDescription (String value) {
		articleDescription = value;
	}

	public void setDecreeDate(long decreeDate) {
		this.decreeDate = decreeDate;
	}

	public void setFineDate(long fineDate) {
		this.fineDate = fineDate;
	}

	public void setSaleDate(String saleDate) {
		this.saleDate = saleDate;
	}

	public void setSaleNow(String saleNow) {
		this.saleNow = saleNow;
	}

	public void setFssp(int fssp) {
		this.fssp = fssp;
	}

	public void setIsGibdd(int isGibdd) {
		this.isGibdd = isGibdd;
	}

	public void setStatuses(List<String> statuses) {
		this.statuses = statuses;
	}

	public void setNextStatuses(List<String> nextStatuses) {
		this.nextStatuses = nextStatuses;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusesFull (List<Statuses> value) {
		statusesFull = value;
	}

	public void setFsspIp(String fsspIp) {
		this.fsspIp = fsspIp;
	}

	public void setNewPaid(boolean newPaid) {
		this.newPaid = newPaid;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}

	public void setTollRoad(int tollRoad) {
		this.tollRoad = tollRoad;
	}

	/**
	 * Looks up each non-empty id in the JSON status map and deserializes the object it finds with
	 * Gson; ids absent from the map are skipped and the order follows the id list. A null or empty
	 * id list, or a null map, gives an empty list. The list is returned, and the JSON constructor
	 * stores it.
	 */
	public List<Statuses> setFullStatuses(List<String> statuses, JsonMap jsonFullStatuses) {
		List<MyFineInfo.Statuses> result = new ArrayList<>();
		if (statuses != null && statuses.size() > 0) {
			if (jsonFullStatuses != null) {
				for (String id : statuses) {
					if (!StringUtils.isEmpty(id)) {
						JsonMap item = jsonFullStatuses.optJSONObject(id);
						if (item != null) {
							Type objListType = new TypeToken<MyFineInfo.Statuses>(){}.getType();
							result.add(new Gson().fromJson(item.toString(), objListType));
						}
					}

				}
			}

		}
		return result;
	}

	/**
	 * Same as the three-argument JSON constructor, then attaches docInfo, which that constructor
	 * leaves null.
	 */
	public MyFineInfo(JsonMap jsonObject, JsonMap jsonFullStatuses, DocInfoFines docInfo, String payer)
			throws JSONException {
		this(jsonObject, jsonFullStatuses, payer);
		this.docInfo = docInfo;
	}

	/**
	 * Missing numeric keys read as 0 or the stated default, and text keys use the stated default
	 * where one is given; payer comes from the caller, not from the JSON.
	 */
	public MyFineInfo(JsonMap  jsonObject, JsonMap jsonFullStatuses, String payer) throws JSONException {
		super();
		this.fineDate = jsonObject.optLong("fine_date");
		this.articleTitle = jsonObject.optString("koap");
		this.amount = jsonObject.optString("amount");
		this.fullAmount = jsonObject.optString("full_amount");
		this.profit = jsonObject.optString("profit");

		this.commission = jsonObject.optString("commission");

		this.articleDescription = jsonObject.optString("description");
		this.decreeID = jsonObject.optString("order");
		this.division = jsonObject.optString("division");
		this.divisionCode = jsonObject.optString("division_code");
		this.decreeDate = jsonObject.optLong("order_date", 0);
		this.payBeforeDate = jsonObject.optLong("pay_before_date", 0);
		this.gisId = jsonObject.optString("id");
		this.newFine = jsonObject.optInt("new");
		this.isGis = jsonObject.optInt("gis_gmp");
		this.isGibdd = jsonObject.optInt("gibdd");
		this.photos = jsonObject.optInt("photo", 0);
		this.saleDate = jsonObject.optString("sale_date", "");
		this.saleNow = jsonObject.optString("sale_now", "");
		this.location = jsonObject.optString("location", "");

		this.paidAmount = jsonObject.optString("paid_amount");
		this.paymentDate = jsonObject.optString("payment_date");
		this.divisionPhone = jsonObject.optString("division_phone");
		this.divisionAddress = jsonObject.optString("division_address");
		this.status = jsonObject.optInt("status", 0);
		this.receipt = jsonObject.optString("receipt", "");
		this.paymentOrder = jsonObject.optString("payment_order", "");
		this.region = jsonObject.optString("region");


		this.fsspIp = jsonObject.optString("fssp_ip", "");
		this.fssp = jsonObject.optInt("fssp", 0);

		this.addDbTime = jsonObject.optLong("add_db_time", 0);

		this.model = jsonObject.optString("model", "");
		this.payer = payer;
		this.tollRoad = jsonObject.optInt("toll_road", 0);
		this.saleSize = jsonObject.optDouble("sale_size");

		// Only a non-empty array replaces the initial empty statuses list, and only then is
		// statusesFull rebuilt from it and the status map; otherwise both lists stay empty.
		JsonArrayWrapper jsonStatuses = jsonObject.optJSONArray("statuses");
		if (jsonStatuses != null) {
			if (jsonStatuses.length() > 0) {
				Type objListType = new TypeToken<List<String>>(){}.getType();
				this.statuses = new Gson().fromJson(jsonStatuses.toString(), objListType);

				statusesFull = setFullStatuses(statuses, jsonFullStatuses);
			}
		}
		// Same rule for next_statuses: an absent or empty array leaves the initial empty list in
		// place.
		JsonArrayWrapper jsonNextStatuses = jsonObject.optJSONArray("next_statuses");
		if (jsonNextStatuses != null) {
			if (jsonNextStatuses.length() > 0) {
				Type objListType = new TypeToken<List<String>>(){}.getType();
				this.nextStatuses = new Gson().fromJson(jsonNextStatuses.toString(), objListType);
			}
		}

		// Without extended_location the field stays null and isShowMap is false; keys missing
		// inside it fall back to the sentinels.
		JsonMap jsonExtendedLocation = jsonObject.optJSONObject("extended_location");
		if (jsonExtendedLocation != null) {
			this.extendedLocation = new ExtendedLocation(jsonExtendedLocation.optDouble("lat", DEF_COORDINATE),
					jsonExtendedLocation.optDouble("lng", DEF_COORDINATE),
					jsonExtendedLocation.optLong("radius", DEF_RADIUS),
					jsonExtendedLocation.optString("type", DEF_MAP_TYPE)
			);
		}
	}
}
