/*
 * Tracks one fines lookup for a document on top of DocInfoAdv: request state, server status and
 * messages, the fines found, and values for polling and expiry. beginRequest moves the record to
 * state 1 and clears the previous outcome, cancelRequest returns it to state 0 and drops any
 * asynchronous check through resetAsync, and getDisplayMessage yields text only in state 3. Two
 * clocks are used: openedAt and remainingMillis rely on SystemClock.elapsedRealtime, updatedAt on
 * System.currentTimeMillis.
 */
package main.java.org.reactivephone.data.items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.ArrayList;

import app.core.StringUtils;

import org.fenromex.R;

/**
 * Класс для хранения информации о проверке штрафов по документу
 */
@SuppressWarnings("WeakerAccess")
public class DocInfoFinesList extends DocInfoAdv {
	
	/**
	 * Состояние запроса данных о штрафах (0 - нет запроса, 1 - открыт, 3 - завершен)
	 */
	public int state = 0;

	/**
	 * Статус кода ответа сервера
	 */
	public int statusCode = -1;
	/**
	 * Сообщение, полученное от сервера
	 */
	public String message;

	/**
	 * Дополнительное сообщение (напримре, локальное пояснение)
	 */
	public String altMessage;
	/**
	 * Время (SystemClock.elapsedRealtime()) инициации запроса
	 */
	public long openedAt;
	/**
	 * Сумма штрафов по запросу
	 */
	public double amount;
	/**
	 * Время старта запроса. По умолчанию -1.
	 */
	public long startMillis = -1;

	public int retryCount = 0;

	public boolean finished = false;

    /**
	 * Список найденных штрафов
	 */
    public ArrayList<MyFineInfo> fines = new ArrayList<>();
	/**
	 * Время последнего изменения текста ошибки (System.currentTimeMillis())
	 */
	public long updatedAt = 0;

	/**
	 * Интервал опроса результатов (мс)
	 */
	public int pollIntervalMillis = 3000;

	/**
	 * Сообщение об ошибке выполнения операции
	 */
	public String errorText;

	/**
	 * Время исчерпания операции
	 */
	public long expiryMillis = 0;

	/**
	 * Время последней проверки
	 */
	public long lastCheckMillis = 0;

	/**
	 * Основные параметры проверки
	 */
	public DocInfoFinesList(String idType, String idNum, String idDate, String carId, String regionId, boolean osagoShow){
		super(idType, idNum, idDate, carId, regionId, "", osagoShow, "");
	}

	/**
	 * Основные параметры проверки и индекс документа
	 */
	public DocInfoFinesList(String idType, String idNum, String idDate, String carId, String regionId, boolean osagoShow, int index){
		super(idType, idNum, idDate, carId, regionId, "", osagoShow, "", index);
	}

	/**
	 * Конструктор из DocInfoAdv ТС
	 */
	public DocInfoFinesList(DocInfoAdv cardInfo){
	    // Copies type, number, name, carId, regionId, osagoShow and index; the source's driver
	    // name, OSAGO date, async state and counter are not carried over.
	    this(cardInfo.getType(), cardInfo.getNumber(), cardInfo.getName(), cardInfo.getCarId(), cardInfo.getRegionId(), cardInfo.isOsagoShow(), cardInfo.getIndex());
	}


	/**
	 * Конструктор со всеми параметрами
	 */
	public DocInfoFinesList(String idType, String idNum, String idDate, String carId, String regionId, boolean osagoShow,
							String osagoDate, int index, long startMills) {
		// Only this constructor sets startMillis; the others leave it at -1.
		super(idType, idNum, idDate, carId, regionId, "", osagoShow, osagoDate, index);
		this.startMillis = startMills;
	}
	
	public String getAltMessage() {
		return altMessage;
	}

	public void setAltMessage(String altMessage) {
		this.altMessage = altMessage;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public void setStartMillis(long startTime) {
		this.startMillis = startTime;
	}


	public boolean isInProgress() {
		// True while a request is open (states 1 and 2).
		return this.getState() == 1 || this.getState() == 2;
	}
	
	public int getState() {
		return state;
	}

	public long getOpenedAt() {
		return openedAt;
	}

	
	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getMessage() {
        return message;
	}
	
	/**
	 * Prefers the server message and falls back to altMessage when the message is empty, e.g.
	 * message "" and altMessage "No data" gives "No data". Any state other than 3 gives an empty
	 * string.
	 */
	public String getDisplayMessage() {
		if(this.state == 3) {
			return StringUtils.isEmpty(this.message)? this.altMessage: this.message;
		}
        return "";
	}

	
	/**
	 * The fines list, expiry and async fields are left as they were.
	 */
	public void beginRequest() {
		this.state = 1;
		this.statusCode = 0;
		this.altMessage = "";
		this.message = "";
		this.openedAt = SystemClock.elapsedRealtime();
		this.amount = 0;
		this.retryCount = 0;
		this.errorText = "";
	}

	public int getRetryCount() {
		return retryCount;
	}


	public void setState(int state){
		this.state = state;
	}

	/**
	 * Messages, status code and fines stay untouched; only the state, last check time and async
	 * data are reset.
	 */
	public void cancelRequest() {
		this.state = 0;
		this.lastCheckMillis = 0;
		this.resetAsync();
	}
	
	/**
	 * Transaction parcelable, use to read data from parcel
	 */
	@SuppressWarnings("unchecked")
	public DocInfoFinesList(Parcel in) {
		// Must read in exactly the order writeToParcel writes; moving a field in one method but
		// not the other shifts every later value.
		super(in);
		state = in.readInt();
		statusCode = in.readInt();
		altMessage = in.readString();
		message = in.readString();
		openedAt = in.readLong();
		amount = in.readDouble();
		startMillis = in.readLong();
		errorText = in.readString();
		retryCount = in.readInt();
		finished = in.readByte() != 0;
		timeoutMillis = in.readLong();
		fines = in.createTypedArrayList(MyFineInfo.CREATOR);
		updatedAt = in.readLong();
		pollIntervalMillis = in.readInt();
		expiryMillis = in.readLong();
		lastCheckMillis = in.readLong();
	}

	
	public static final Parcelable.Creator<DocInfoFinesList> CREATOR = new Parcelable.Creator<DocInfoFinesList>() {
		public DocInfoFinesList createFromParcel(Parcel in) {
			return new DocInfoFinesList(in);
		}

		public DocInfoFinesList[] newArray(int size) {
			return new DocInfoFinesList[size];
		}
	};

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
		// timeoutMillis goes right after finished although the field is declared further down; the
		// Parcel constructor reads it at this position.
		super.writeToParcel(out, flags);
		out.writeInt(state);
		out.writeInt(statusCode);
		out.writeString(altMessage);
		out.writeString(message);
		out.writeLong(openedAt);
		out.writeDouble(amount);
		out.writeLong(startMillis);
		out.writeString(errorText);
		out.writeInt(retryCount);
		out.writeByte((byte) (finished ? 1 : 0));
		out.writeLong(timeoutMillis);
        out.writeTypedList(fines);
        out.writeLong(updatedAt);
        out.writeInt(pollIntervalMillis);
		out.writeLong(expiryMillis);
		out.writeLong(lastCheckMillis);
	}

	/**
	 * Accepts only objects whose class is exactly DocInfoFinesList and compares carId, regionId,
	 * type, number and name null-safely; state, fines, OSAGO data and the superclass equals are
	 * not consulted, so two lookups for the same document compare equal whatever their progress.
	 */
	@SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "SimplifiableIfStatement"})
    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || DocInfoFinesList.class != obj.getClass() )
			return false;
		@SuppressWarnings("UnnecessaryLocalVariable")
        DocInfoAdv other = (DocInfoAdv) obj;


		String carId = this.carId;

		if (carId != null ? !carId.equals(other.carId) : other.carId != null)
			return false;

		String regionId = this.regionId;
		if(regionId != null ? !regionId.equals(other.regionId) : other.regionId != null)
            return false;


		String type = this.type;
		if (type != null ? !type.equals(other.type) : other.type != null)
			return false;

		String number = this.number;
		if (number != null ? !number.equals(other.number) : other.number != null)
			return false;


		String name = this.name;
		return name != null ? name.equals(other.name) : other.name == null;
	}

	/**
	 * Hashes the same five fields as equals, starting from 0 rather than the superclass hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		String carId = this.carId;
		result = prime * result + ((carId == null) ? 0 : carId.hashCode());
		String regionId = this.regionId;
		result = prime * result + ((regionId == null) ? 0 : regionId.hashCode());
        String type = this.type;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		String number = this.number;
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		String name = this.name;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	public void setPollIntervalMillis(int value){
		this.pollIntervalMillis = value;
	}

	/**
	 * Время последнего обновления текста ошибки
	 */
	public long getUpdatedAt() {
		return updatedAt;
	}
	
	public long getTimeoutMillis(){
		return this.timeoutMillis;
	}

	public void setTimeoutMillis(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

    public long timeoutMillis;

	/**
	 * Each change of the error text also stamps updatedAt with wall-clock time.
	 */
	public void setErrorText(String errorText) {
		this.errorText = errorText;
		this.updatedAt = System.currentTimeMillis();
	}

	/**
	 * Если текст ошибки не задан, возвращаем стандартный текст ошибки ГИБДД
	 */
	public String getErrorText(Context context) {
		// beginRequest stores an empty string here, so right after a new request this returns the
		// resource text.
		if (StringUtils.isEmpty(errorText))
			return context.getString(R.string.my_fines_gibdd_error);
		return errorText;
	}
	
	public ArrayList<MyFineInfo> getFines() {
        return fines;
    }

	public void setFines(ArrayList<MyFineInfo> fines) {
		this.fines = fines;
	}

	/**
	 * Завершена ли операция
	 */
	public boolean isFinished() {
		return finished;
	}


	/**
	 * Example: expiryMillis 50000 and elapsedRealtime 47000 give 3000; the value turns negative
	 * once the deadline passes, and also when no expiry is set, so check hasExpiry first.
	 */
	public long remainingMillis() {
		return expiryMillis - SystemClock.elapsedRealtime();
	}

	/**
	 * Есть ли время отсчета исчерпания
	 */
	public boolean hasExpiry() {
		return expiryMillis > 0;
	}

	/**
	 * Ожидается ли результат асинхронной проверки
	 */
	public boolean isPendingAsync() {
		return isWithAsyncId() && !isAsyncCheck();
	}

	public long getLastCheckMillis() {
		return lastCheckMillis;
	}

	public void setLastCheckMillis(long lastCheckMillis) {
		this.lastCheckMillis = lastCheckMillis;
	}

	public long getExpiryMillis() {
		return expiryMillis;
	}

	public void setExpiryMillis(long expiryMillis) {
		this.expiryMillis = expiryMillis;
	}

	/**
	 * Интервал времени (ms), после которого можно проводить очередную попытку запросить результат
	 */
	public int getPollIntervalMillis() {
		return pollIntervalMillis;
	}

	/**
	 * Сообщение
	 */
	public void setMessage(String msg) {
		this.message = msg;
	}

	/**
	 * Afterwards asyncId is -1, so both isPendingAsync and hasExpiry return false.
	 */
	public void resetAsync() {
		asyncId = -1;
		asyncCheck = false;
		expiryMillis = 0;
		resetCountCheck();
	}

}
