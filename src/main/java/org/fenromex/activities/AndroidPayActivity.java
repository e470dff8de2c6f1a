package main.java.org.reactivephone.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;

import org.fenromex.utils.wallet.SaleItem;

import common.Analytics;
import o.GooglePayUtils;
import app.core.StringUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;

import org.json.JSONObject;
import org.fenromex.R;

/**
 * Base activity for payment pages. It keeps two loading flags, page and Google Pay panel, behind
 * one loading view, and runs one Google Pay readiness check with a 20-second fallback. Subclasses
 * supply onGPayChecked and onTokenReceived.
 */
public abstract class AndroidPayActivity extends ActivityWithWebView{
	
	/**
	 * View объект страницы.
	 * Требуется для отображения нашего ProgressBar при ожидании загрузки данных страницы 
	 */
	public View rootView;

	public PaymentsClient paymentsClient;	
	
	public SaleItem saleItem;
	
	/**
	 * Готов либо нет Google PAY 
	 */
	public boolean gPayReady = false;
	
	/**
	 * Проинициализировался ли клиент
	 */
	public boolean clientInitialized = false;
	
	/**
	 * Завершена ли проверка готовности (ответом или таймаутом)
	 */
	public boolean checkStarted = false;
	
	/**
	 * Handler для главного потока
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Текущий статус загрузки (каких загрузок) 
	 */
	public LoadingStatus loadingStatus = LoadingStatus.None;
	
	/**
	 * Дополняем loadingStatus
	 */
	public void mergeLoadingStatus(LoadingStatus loadingStatus){
		// Merge rules: None takes the new status as is, Page plus GPay in either order becomes
		// LoadingBoth, and LoadingBoth stays. Merging the status that is already set changes
		// nothing.
		switch (this.loadingStatus) {
		case LoadingBoth:
			
			break;
		case LoadingGPay:
			if (loadingStatus != LoadingStatus.LoadingGPay)this.loadingStatus = LoadingStatus.LoadingBoth; 
			
			break;
		case LoadingPage:
			if (loadingStatus != LoadingStatus.LoadingPage)this.loadingStatus = LoadingStatus.LoadingBoth ;
			break;
		case None:
			this.loadingStatus = loadingStatus;
			break;
		default:
			break;
		}
        // The loading view is shown on every call, even when the status did not change.
        showLoadingView(rootView);
	}

	/**
	 * Does nothing when no check was scheduled. Removing a runnable that is no longer queued has
	 * no effect.
	 */
	public final void cancelTimeout(){
		if (mainHandler != null && timeoutRunnable != null){
            mainHandler.removeCallbacks(timeoutRunnable);
		}
	}

	/**
	 * Ранэбл на таймаут проверки готовности GPay - {@link #checkGPayReadiness()}
	 */
	public Runnable timeoutRunnable;
	/**
	 * Запрашиваем готовность Google Pay
	 */
	public void checkGPayReadiness(){
		// Without a client, onGPayChecked runs at once with gPayReady false.
		if (paymentsClient != null){
			JSONObject isReadyToPayJson = GooglePayUtils.getIsReadyToPayJson();
			if (isReadyToPayJson == null) {
				skipGPay();
				return;
			}

			IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
			if (request == null) {
				skipGPay();
				return;
			}

			// checkStarted is the one-shot guard shared by the timeout and the task callback.
			// Whichever runs first sets it and calls onGPayChecked, and the other returns, so
			// onGPayChecked runs once per check.
			timeoutRunnable = new Runnable() {
				@Override
				public void run() {
					if (checkStarted) return;
					checkStarted = true;
					gPayReady = false;
					Analytics.logGPayCheckTimeout();
					//Убираем окошко ожидания Google Pay
					onGPayChecked();
				}
			};
			// Запускаем таймаут проверки (20 секунд)
            mainHandler.postDelayed(timeoutRunnable, 20000L);


			// Запускаем запрос готовности google pay
			Task<Boolean> task = paymentsClient.isReadyToPay(request);
			// If the timeout has already fired, a late answer is ignored and gPayReady keeps the
			// false set by the timeout.
			task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
				@Override
				public void onComplete(Task<Boolean> task) {
					//Если ещё не прошла проверка по таймауту
					if (checkStarted) return;
					checkStarted = true;
					//Отменяем таймаут
					cancelTimeout();
					//Получение ответа
					try {
						// A false result leaves gPayReady at its initial false. Any exception,
						// including ApiException, also ends as not ready.
						boolean result = task.getResult(ApiException.class);
						if (result){
							gPayReady = true;
							Analytics.logGPayReady();
						}
					} catch (Exception e) {
						gPayReady = false;
					}
					//Продолжение
					onGPayChecked();
				}
			});	
		}
		else {
			skipGPay();
		}

	}
	
	/**
	 * Пропустить обращение к Google Pay
	 */
	public final void skipGPay(){
		// Runs onGPayChecked synchronously, with no timeout and without touching checkStarted.
		// Subclasses can therefore get the callback while initPaymentsClient is still running.
		gPayReady = false;
		//Задержка не нужна
		onGPayChecked();
	}
	
	public abstract void onGPayChecked();

	/**
	 * Код готовности Google Pay
	 */
	public String getReadyCode() {
		return gPayReady ? "1" : "0";
	
	}
	
	
	/**
	 * Создаем paymentsClient и по мере необходимости запрашиваем готовность GPay
	 */
	public void initPaymentsClient(){
		// A non-zero result skips Google Pay. clientInitialized is still set to true, so callers
		// see initialization as finished, while paymentsClient stays null.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) != 0){
			//Без сервисов
			clientInitialized = true;
			//Сервисы недоступны, устройство не готово к GPay
			skipGPay();
		}
		else {
			//Создаем paymentsClient
			Wallet.WalletOptions.Builder walletOptions = new  Wallet.WalletOptions.Builder();
			walletOptions.setEnvironment(1);
			paymentsClient = Wallet.getPaymentsClient(this, walletOptions.build());
			clientInitialized = true;
			//Запрашиваем готовность
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				//Android 4.4 и новее
				checkGPayReadiness();
			} else {
				//Версии старее Android 4.4
				skipGPay();
			}
		}
	}
	
	/**
	 * Показать загрузку страницы оплаты
	 */
	public void showPayPageLoading(){
		AnimationActivity.showLoadingMessage(this.getApplicationContext(), rootView, getString(R.string.dialog_load_fines_pay_page));
		mergeLoadingStatus(LoadingStatus.LoadingPage);
	}
	
	public enum LoadingStatus{
		/**
		 * Грузим страницу оплаты
		 */
		LoadingPage, 
		
		/**
		 * Грузим панель Google Pay
		 */
		LoadingGPay,
		
		/**
		 * Двойная загрузка (страница и панель Google Pay)
		 */
		LoadingBoth,
		
		/**
		 * Ничего не грузим
		 */
		None
	}

	/**
	 * Показать что возникла не стандартная ошибка
	 */
	public void showGenericError(){
		// Fixed code 102. Unlike showErrorCode, this does not clear the Google Pay loading state.
		Toast.makeText(this, getString(R.string.google_wallet_mistake_code, 102), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Показать ошибку с кодом
	 */
	public void showErrorCode(int errorCode){
		//Убираем анимацию загрузки GPay
		finishLoading(LoadingStatus.LoadingGPay);
		Toast.makeText(this, getString(R.string.google_wallet_mistake_code, errorCode), Toast.LENGTH_LONG).show();
	}

	/**
	 * Only results with this request code are handled here; all others go to the superclass.
	 */
	private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 1001;

	/**
	 * Precondition: paymentsClient must be non-null, which means initPaymentsClient found services
	 * available. The item is stored first so that onSaveInstanceState can keep it across
	 * recreation.
	 */
	public void startPayment(SaleItem item) {
		// Закрепляем покупку
		saleItem = item;
		// Парсинг аргументов в JSONObject
		JSONObject paymentDataRequestJson = null;
		paymentDataRequestJson = GooglePayUtils.getPaymentDataJson(item);
		// Each failing step has its own code: 107 when no JSON is built, 108 when the request
		// cannot be parsed. Both also clear the Google Pay loading state.
		if (paymentDataRequestJson == null){
			showErrorCode(107);
			return;
		}
		PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
		if (request == null){
			showErrorCode(108);
			return;
		}
		// Запускаем загрузку платежных данных, результат придет в onActivityResult
		Task<PaymentData> task = paymentsClient.loadPaymentData(request);
		AutoResolveHelper.resolveTask(task, this, LOAD_PAYMENT_DATA_REQUEST_CODE);
	}

	
	
	/**
	 * При получении токена
	 */
	public abstract void onTokenReceived(String token);
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	        case LOAD_PAYMENT_DATA_REQUEST_CODE:
	            // Обработка ошибок убирает загрузку при любом ответе на loadPaymentData
	            finishLoading(LoadingStatus.LoadingGPay);
	        	switch (resultCode) {
	                case Activity.RESULT_OK:
	                    if (data != null) {
	                    	try {
		                    	PaymentData paymentData = PaymentData.getFromIntent(data);
		                    	if (paymentData != null){
			                    	String paymentInfo = paymentData.e0();
			                    	// The token is read from
			                    	// paymentMethodData.tokenizationData.token. A missing key
			                    	// throws and shows code 110, a null PaymentData shows 109, and
			                    	// an empty token shows 103 in handleToken.
			                    	JSONObject paymentMethodData = new JSONObject(paymentInfo).getJSONObject("paymentMethodData");
			                    	String token = paymentMethodData.getJSONObject("tokenizationData").getString("token");
			                    	handleToken(token);
		                    	}
		                    	else{
		                    		showErrorCode(109);
		                    	}
	                    	} catch (Exception e) {
	                    		showErrorCode(110);
							}
	                    }
	                    else{
	                    	showGenericError();
	                    }
	                    
	                    break;
	                // A user cancel shows nothing, because loading was already cleared above.
	                case Activity.RESULT_CANCELED:
	                    break;
	                case 1:
	                    // Ошибка загрузки платежных данных: сообщаем, если статус не получен
	                    if (AutoResolveHelper.getStatusFromIntent(data) == null) showGenericError();
	                    break;
	                // Any other result code shows the generic error.
	                default:
	                	showGenericError();
	        	}
	        	break;
	        default:
	        	super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	/**
	 * Убираем загрузку указанного типа и при необходимости - крутилку с сообщением загрузки
	 */
	public void finishLoading(LoadingStatus loadingStatus){
		// Inverse of mergeLoadingStatus. Removing a type that is not active changes nothing, and
		// passing None or LoadingBoth leaves the status as it is. The view is hidden only once
		// nothing is loading.
		switch (loadingStatus) {
		//Конкретные операции при загрузке GPay
		case LoadingGPay:
			//Снимаем переданный флаг и ставим другой
			switch (this.loadingStatus) {
			case LoadingBoth:{
				//Было BOTH, после снятие Gpay - только PAGE
				this.loadingStatus = LoadingStatus.LoadingPage;
				break;
			}
			case LoadingGPay:{
				//Было GPAY, после снятие ничего
				this.loadingStatus = LoadingStatus.None;
				break;
			}
			//PAGE, None - игнорируем
			default:
				break;
			}
			break;
		//Конкретные операации при загрузке Page
		case LoadingPage:
			//Снимаем переданный флаг и ставим другой
			switch (this.loadingStatus) {
			case LoadingBoth:{
				//Было BOTH, после снятие Page - только GPAY
				this.loadingStatus = LoadingStatus.LoadingGPay;
				break;
			}
			case LoadingPage:{
				//Было PAGE, после снятие ничего
				this.loadingStatus = LoadingStatus.None;
				break;
			}
			//GPAY, None - игнорируем
			default:
				break;
			}
			break;
		//При None ничего не делаем
		default:
			break;
		}
		//Выключаем загрузку если нет активных
		if (this.loadingStatus == LoadingStatus.None){
        	hideLoadingView(rootView);
		}
	}


	/**
	 * Когда получен токен
	 */
	public final void handleToken(String token){
		// An empty or null token shows code 103, and onTokenReceived is not called.
		if (StringUtils.isEmpty(token)){
			Toast.makeText(this, getString(R.string.google_wallet_mistake_code, 103), Toast.LENGTH_LONG).show();

		} else {
			onTokenReceived(token);

		}
	}


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key must match the one used in onSaveInstanceState, so a payment result that arrives
		// after recreation still has its item.
		if (savedInstanceState != null){
			saleItem = savedInstanceState.getParcelable("last_sale_item");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("last_sale_item", saleItem);
	}


	@Override
	public void onDestroy() {
		//При необходимости завершаем загрузку Google pay
		finishLoading(LoadingStatus.LoadingGPay);
		// Removes a pending timeout so it cannot call onGPayChecked after the activity is
		// destroyed.
		cancelTimeout();
		super.onDestroy();
	}

}
