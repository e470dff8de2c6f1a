/*
 * Shows one traffic fine in detail: amount, dates, document, article, division, discount, paid
 * state, a letter status block and any photos of the violation. The view fields and fineInfo must
 * be set before initViews runs. initViews fills the screen through helpers: updateStatusAndButtons
 * picks the paid or unpaid layout, and updateArticle and updateDate either show a value or a
 * waiting placeholder. Photos come from the local PhotoCache or from a WebView page. That page is
 * loaded twice, first to get a base URL and then to run a photo script, and JSON results come back
 * through the PhotosJsBridge object. EventBus events for payment, status, letter and local-check
 * results change fineInfo and redraw the affected parts.
 */
package main.java.org.fenromex.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.NonNull;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.uxcam.UXCam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.fenromex.R;

import org.fenromex.ui.activity.AnimationActivity;
import main.java.org.fenromex.data.adapters.MyFinesListItemView;
import main.java.org.fenromex.data.items.DocInfo;
import main.java.org.fenromex.data.items.DocInfoFines;
import org.fenromex.data.items.fine.MyFineInfo;
import main.java.org.fenromex.data.items.MyFinesCar;
import main.java.org.fenromex.ui.fragments.MyFinesListTabFragment;
import org.fenromex.utils.rest.FinesApiRetrofit;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bumptech.glide.Glide;
import de.greenrobot.event.EventBus;
import o.FinesStorage;
import common.KoapUtils;
import o.AlreadyPaidDialog;
import o.DialogFragmentWriteRegNumber;
import o.TouchImageFragment;
import o.CarKeyEvent;
import o.TextClickSpan;
import o.UiUtils;
import o.FinesChangedEvent;
import o.PhotoCache;
import common.LinkTracker;
import o.DeviceUtils;
import o.ImageFileUtils;
import o.ActionUtils;
import o.PhotoPageSettings;
import common.RateFormatter;
import o.SupportUtils;
import o.ClipboardUtils;
import app.core.TimeUtils;
import o.WebViewUtils;
import o.GibddLetterEvent;
import o.FinePaidEvent;
import o.LocalCheckEvent;
import o.GisStatusEvent;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import app.core.StringUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

public class MyFinesDetailsActivity extends AnimationActivity {
	View loadButtonContainer;
	TextView photoText;
	View photoTitle;
	View discountLayout;
	TextView fullAmountTextView;
	TextView discountText;
	TextView discountDesc;
	TextView tvTitle;
	TextView locationTextView;
	View locationLayout;
	ViewGroup photoContainer;
	WebView webView;
	TextView paidStatusTextView;
	View finesTopButtonLayout;
	View layoutGibddAnswer;
	View statusAutoProtect;
	TextView statusWaitAutoProtect;
	View statusMessageProtect;
	View layoutArticleInProgress;
	View layoutDateInProgress;
	View layoutSendGibddOrder;

	// ключ автомобиля для загрузки фото
	public String carKey;

	/**
	 * A fine delivered by a LocalCheckEvent; if it is set, initViews shows it instead of fineInfo.
	 */
	MyFineInfo updatedFine;

	/**
	 * Set once a LocalCheckEvent has arrived; initViews then turns off waitLocalCheck so the date
	 * and article skip their waiting placeholders.
	 */
	boolean localCheckDone;

	/**
	 * Set after a help or support screen is opened; onResume clears it and calls refreshData once.
	 */
	private boolean needRefresh;

	MyFineInfo fineInfo;

	private Bitmap bmp;

	/**
	 * HTML of the photo page, taken from PhotoPageSettings; both WebView loads use this same
	 * markup, first without and then with a base URL.
	 */
	private String photosPageHtml;

	private PhotoCache photoCache;

	private Context appContext;

	/**
	 * Extra key/value data passed to the support screens; an "order_number" key makes this an
	 * order fine, and a "car" key ("number,carId,regionId") feeds buildCarKey.
	 */
	HashMap<String, String> supportMetadata;

	boolean payFlag;

	/**
	 * Passed to payment as the order index and to tracking; only used when isOrderFine is true,
	 * otherwise -1 is sent.
	 */
	int orderIndex;

	TextView amountTextView;
	TextView dateTextView;
	TextView decreeDateTextView;
	TextView overdueFineDesc;
	TextView articleTextView;
	TextView divisionTextView;
	TextView decreeIdTextView;

	Button alreadyPaidButton;
	Button mistakeButton;
	Button payButton;
	Button tabletPayBtn;

	View finesFinalButtonLayout;
	ViewGroup photoSection;
	View progresOfPhotos;

	/**
	 * Flags that pick how the screen behaves: fromMultiCheck enables the document block and
	 * car-key lookup, checkSaleDate checks the discount end time, and waitLocalCheck shows
	 * progress placeholders.
	 */
	boolean fromMultiCheck = false;
	boolean showDocInfo = false;
	boolean checkSaleDate = false;
	boolean fromGibdd = false;
	boolean waitLocalCheck = false;
	/**
	 * Set by updateGibddSection when it shows the statement text; after that,
	 * updateStatusAndButtons skips discount handling and the overdue button opens the matching
	 * help.
	 */
	boolean gibddOnlyShown = false;
	boolean specialDivision = false;

	/**
	 * Set by showDiscount; the overdue button then opens discount help rather than overdue help.
	 */
	private boolean discountShown = false;

	private boolean isOrderFine = false;

	private AlertDialog repeatDialog = null;

	/**
	 * Empty until the page reports one through PhotosJsBridge.baseUrl; while empty, onPageFinished
	 * asks the page for it instead of loading photos.
	 */
	private String baseUrl = "";

	/**
	 * Makes the photo script run once per base-URL load; loadPageWithBaseUrl sets it and
	 * onPageFinished clears it after running the script.
	 */
	private boolean needLoadPhotos = true;

	/**
	 * Failed photo loads in the current showPhotos batch; once it equals the batch size, the photo
	 * area is cleared and an error shown.
	 */
	private int failedPhotoCount = 0;

	/**
	 * Index used in the cache file names of downloaded photos; it starts again at 0 for each
	 * showPhotos batch.
	 */
	private int savedPhotoIndex = 0;

	private boolean tabletVersion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		// The onEvent methods below get events only while registered; onDestroy unregisters.
		EventBus.getDefault().register(this);
		UXCam.addTagWithProperties("Открыли штраф");
	}

	/**
	 * Fills every view from fineInfo (or from updatedFine if a local check already delivered one).
	 * Order matters: the car key is settled before photos load, and updateStatusAndButtons runs
	 * before the tablet button block overrides visibility.
	 */
	void initViews() {
		if (updatedFine != null) {
			fineInfo = updatedFine;
		}

		// A local check that finished before this point must not leave the date or article stuck
		// on a progress placeholder.
		if(localCheckDone)
			waitLocalCheck = false;

		tabletVersion = DeviceUtils.isTablet(appContext);
		photoCache = PhotoCache.getInstance(appContext);

		amountTextView.setText(getString(R.string.my_fines_currency_format, fineInfo.getAmount()));

		if (StringUtils.isEmpty(fineInfo.getDecreeDate()))
			decreeDateTextView.setText(getString(R.string.unknown_common));
		else
			decreeDateTextView.setText(fineInfo.getDecreeDate());

		// Strikes through the full amount, which showDiscount shows next to the reduced amount.
		fullAmountTextView.setPaintFlags(fullAmountTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// JavaScript is needed because the photo page is driven by evaluated scripts and answers
		// through the GibddPhotos interface.
		webView.getSettings().setJavaScriptEnabled(true);
		String userAgentString = PhotoPageSettings.getInstance(appContext).getUserAgent();
		if(!StringUtils.isEmpty(userAgentString))
			webView.getSettings().setUserAgentString(userAgentString);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The page is always fetched fresh, never from the WebView HTTP cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new PageEventClient());
		// setAllowFileAccessFromFileURLs exists only from API 16, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}
		// Scripts on the page reach PhotosJsBridge as the global GibddPhotos object.
		webView.addJavascriptInterface(new PhotosJsBridge(), "GibddPhotos");

		photosPageHtml = PhotoPageSettings.getInstance(appContext).getPageHtml();

        // документ
        if (fineInfo.getDocInfo() != null && (fromMultiCheck || showDocInfo))
        {
            // The document block appears only when the fine has document info and the screen came
            // from a multi-check or was told to show it.
            findViewById(R.id.fineDocLayout).setVisibility(View.VISIBLE);
            TextView docHeader = (TextView) findViewById(R.id.finesDocHeader);
            String docSeries = fineInfo.getDocInfo().getName();
            String docNumber = fineInfo.getDocInfo().getNumber();
            if (docNumber == null)
                docNumber = "";
            // Type "2" and type "1" each pick their own header and number format and put a
            // non-empty series in front of the formatted number, e.g. "AB (formatted)". Any other
            // type shows the raw number with the default header.
            if ("2".equals(fineInfo.getDocInfo().getType()))
            {
                docHeader.setText(R.string.my_fines_doc_auto);
                docNumber = RateFormatter.formatDocNumber(appContext, docNumber, R.string.my_fines_sts_info, R.string.my_fines_sts_info_more);
                if (!StringUtils.isEmpty(docSeries))
                    docNumber = docSeries + " (" + docNumber + ")";
            } else if ("1".equals(fineInfo.getDocInfo().getType()))
            {
                docHeader.setText(R.string.my_fines_doc_driver);
                docNumber = RateFormatter.formatDocNumber(appContext, docNumber, R.string.my_fines_driver_license_info, R.string.my_fines_driver_license_info_more);
                if (!StringUtils.isEmpty(docSeries))
                    docNumber = docSeries + " (" + docNumber + ")";
            }
            TextView docNumberTextView = (TextView) findViewById(R.id.fineDocDesc);
            docNumberTextView.setText(docNumber);

            // In multi-check, the car key is carID + regionID when both are non-empty. Otherwise,
            // for type "2", it comes from the stored car whose document number matches.
            if (fromMultiCheck)
            {
                // если можно, формируем ключ машины
                String docCarID = fineInfo.getDocInfo().getCarID();
                String docRegionID = fineInfo.getDocInfo().getRegionID();
                if (!StringUtils.isEmpty(docCarID) && !StringUtils.isEmpty(docRegionID))
                    carKey = docCarID + docRegionID;
                else
                {
                    // пробуем взять машину из гаража по номеру СТС
                    String docType = fineInfo.getDocInfo().getType();
                    if (docType != null && docType.equals("2")) // авто
                    {
                        int i = FinesStorage.findCarIndex(appContext, fineInfo.getDocInfo().getNumber());
                        if (i != -1)
                        {
                            MyFinesCar fc = FinesStorage.getCar(appContext, i);
                            if (fc != null)
                            {
                                String carSeries = fc.getCarId();
                                String carNumber = fc.getRegionId();
                                if (!StringUtils.isEmpty(carSeries) && !StringUtils.isEmpty(carNumber))
                                    carKey = carSeries + carNumber;
                            }
                        }
                        // If no key was found, markNoCarPhotos may set the "nullnull" marker so
                        // the user is asked to choose a car.
                        if (carKey == null)
                            markNoCarPhotos();
                    }
                }
            }
        }

		if (StringUtils.isEmpty(fineInfo.getDecreeID()))
			decreeIdTextView.setText(getString(R.string.unknown_common));
		else
			decreeIdTextView.setText(fineInfo.getDecreeID());

		updateStatusAndButtons();

		if (StringUtils.isEmpty(fineInfo.getLocation())) {
			locationLayout.setVisibility(View.GONE);
		} else {
			locationLayout.setVisibility(View.VISIBLE);
			locationTextView.setText(fineInfo.getLocation());
		}

		LinkTracker.trackFineOpened();

		// Still no key: try the "car" entry of supportMetadata.
		if (carKey == null)
			buildCarKey();

		showPhotoTitle();

		// Order fines hide photos and the date block, and use the order index when paying.
		if (supportMetadata != null && supportMetadata.containsKey("order_number"))
			isOrderFine = true;

		// On tablets an unpaid fine uses the bottom button layout instead of payButton. It is
		// shown only when the fine is not marked paid and has a GIS id, matching the condition in
		// updateGibddSection.
		if (tabletVersion && !isOrderFine && fineInfo.isNotPaid()) {
			payButton.setVisibility(View.GONE);

			if (!fineInfo.markPaid && fineInfo.isGis() && !StringUtils.isEmpty(fineInfo.getGisId())) {
				finesFinalButtonLayout.setVisibility(View.VISIBLE);
			} else {
				finesFinalButtonLayout.setVisibility(View.GONE);
			}
		} else {
			finesFinalButtonLayout.setVisibility(View.GONE);
		}

		if (!isOrderFine) {
			// A positive photo count loads photos at once. -13 hides the photo section. The
			// "nullnull" key shows the title so the user can pick a car. Anything else hides the
			// photo views.
			if (fineInfo.getPhotos() > 0) {
				loadPhotos(false);
			} else if (fineInfo.getPhotos() == -13) {
				photoText.setVisibility(View.GONE);
				photoTitle.setVisibility(View.GONE);
			} else if (carKey != null && carKey.equals("nullnull")) { // машина не выбрана
				showPhotoTitle();
				photoText.setText(R.string.finesPhotoTitle);
				photoText.setVisibility(View.VISIBLE);
			} else { // неизвестно есть ли фото
				hidePhotoViews();
			}

			// setStateListAnimator exists only from API 21; null removes the press animation of
			// the load button.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				loadButtonContainer.setStateListAnimator(null);
			}

			updateDate();
		} else {
			photoSection.setVisibility(View.GONE);
			findViewById(R.id.fineDateLayout).setVisibility(View.GONE);
			finesTopButtonLayout.setVisibility(View.GONE);
            LinkTracker.trackOrderFineOpened(orderIndex);
		}

		updateArticle();

        String divisionName = fineInfo.getDivision();

        // для некоторых штрафов раскрываем сокращённое название подразделения
        if(specialDivision && !StringUtils.isEmpty(divisionName))
        {
            // Only the first occurrence of each abbreviation is expanded, and only when
            // updateArticle has marked the division as special.
            divisionName = divisionName.replaceFirst("МАДИ", "Московская административная дорожная инспекция (МАДИ)");
            divisionName = divisionName.replaceFirst("АМПП", "Администратор Московского парковочного пространства (АМПП)");
        }

		// Both null and empty division names fall back to the unknown-division text.
		if (StringUtils.isEmpty(divisionName))
            divisionName = getString(R.string.my_fines_unknown_division);

		divisionTextView.setText(divisionName);
	}

	/**
	 * With no date, a fine waiting for a local check shows the in-progress layout, unless
	 * isGibdd() is true; every other case ends in showFineDate with either the date or the
	 * unknown-date text.
	 */
	private void updateDate() {
		String date = fineInfo.getFineDate();
		if (StringUtils.isEmpty(date)) {
			if (waitLocalCheck && !fineInfo.isGibdd()) {
				dateTextView.setVisibility(View.GONE);
				layoutDateInProgress.setVisibility(View.VISIBLE);
			} else {
				showFineDate(getString(R.string.my_fines_unknown_date));
			}
		} else {
			showFineDate(date);
		}
	}

	private void showFineDate(String date) {
		layoutDateInProgress.setVisibility(View.GONE);
		dateTextView.setVisibility(View.VISIBLE);
		dateTextView.setText(date);
	}

	private void updateArticle() {

		// код статьи отсутствует, но можно вывести его из названия
		String saticle = MyFinesListItemView.getArticleCode(fineInfo.getArticleTitle(), fineInfo.getDecreeID(), appContext);

		// A known article code is shown. If it equals one of the two special descriptions it is
		// shown as plain, not clickable text and marks the division as special; any other code is
		// underlined and bold so it reads as a link.
		if (!StringUtils.isEmpty(saticle)) {
			if (saticle.equals(getString(R.string.DescFinesPark)) || saticle.equals(getString(R.string.DescFinesMadi))) {
				specialDivision = true;
                articleTextView.setText(saticle);
                articleTextView.setTextColor(ContextCompat.getColor(appContext, R.color.my_primary_text_default_material_light));
				articleTextView.setClickable(false);
			} else {
                // The koap click handler later derives the same code again to open the article
                // list.
                SpannableString content = new SpannableString(saticle);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
                articleTextView.setText(content);
            }

			showArticleText();
		} else if (isOrderFine) {
			findViewById(R.id.layoutKoap).setVisibility(View.GONE);
		} else if (StringUtils.isEmpty(fineInfo.getArticleDescription()) ||
				fineInfo.getArticleDescription().startsWith("Штраф по административному правонарушению")) {
			// An empty or generic description waits for a local check when one is pending;
			// otherwise the unknown-reason text is styled.
			if (waitLocalCheck && !fineInfo.isGibdd()) {
				articleTextView.setVisibility(View.GONE);
				layoutArticleInProgress.setVisibility(View.VISIBLE);
			} else {
                String sUnknownCode = getString(R.string.my_fines_unknown_reason);
				SpannableString content = new SpannableString(sUnknownCode);
				// The first 12 characters keep the default color; the rest is underlined, bold and
				// drawn in a fixed ARGB color, so the resource string must be longer than 12
				// characters.
				content.setSpan(new UnderlineSpan(), 12, content.length(), 0);
				content.setSpan(new StyleSpan(Typeface.BOLD), 12, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.my_primary_text_default_material_light)), 0, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#cc215776")), 12, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                articleTextView.setText(content);
                showArticleText();
            }
		} else {
			articleTextView.setText(fineInfo.getArticleDescription());
            articleTextView.setTextColor(ContextCompat.getColor(appContext, R.color.my_primary_text_default_material_light));
			articleTextView.setClickable(false);
			showArticleText();
		}
	}

	private void showArticleText() {
		layoutArticleInProgress.setVisibility(View.GONE);
		articleTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * если автомобиль не определен и это СТС, то photos отмечаем как машина не определена (nullnull)
	 */
	private void markNoCarPhotos() {
		// проверяем автомобиль
		DocInfo doc = fineInfo.getDocInfo();
		// Only an STS document (type "2") of a fine with photos gets the marker; other fines keep
		// a null key, and loadPhotos then just hides the photo views.
		if (fineInfo.getPhotos() > 0 && doc != null && doc.getType() != null && doc.getType().equals("2")) { // СТС
			carKey = "nullnull"; // специальное значение - машина не определена
		}
	}

	/**
	 * Redraws status, buttons, discount and paid info from fineInfo. It is called from initViews
	 * and again after GisStatusEvent or GibddLetterEvent, so each branch sets its views
	 * explicitly.
	 */
	private void updateStatusAndButtons() {
		// getMarkedFines works on a list, so the one fine is wrapped; each result therefore has
		// size 0 or 1.
		ArrayList<MyFineInfo> list = new ArrayList<>();
		list.add(fineInfo);

		if (fineInfo.isNotPaid()) {
			// берём помеченные

			ArrayList<MyFineInfo> mistakeFinesArray = FinesStorage.getMarkedFines(appContext, list, FinesStorage.MarkType.Mistake);
			ArrayList<MyFineInfo> paidFinesArray = FinesStorage.getMarkedFines(appContext, list, FinesStorage.MarkType.Paid);

			// Button captions record the marking state, and handleClick compares them with the
			// resource strings to decide between marking and unmarking.
			mistakeButton.setText(mistakeFinesArray.size() == 0 ? R.string.my_fines_mistake_button : R.string.my_fines_not_mistake_button);
			alreadyPaidButton.setText(paidFinesArray.size() == 0 ? R.string.my_fines_already_paid_button : R.string.my_fines_not_already_paid_button);
			// The two marks exclude each other: a fine marked paid cannot be marked as a mistake,
			// and the reverse.
			mistakeButton.setEnabled(paidFinesArray.size() == 0);
			alreadyPaidButton.setEnabled(mistakeFinesArray.size() == 0);
            updatePaidState();

    		// Once the statement text has been placed in discountDesc, the discount branches below
    		// must not overwrite it.
    		if(gibddOnlyShown)
			    return;

			// getSaleNow() must not be null here. "1" means a discount applies; it is always shown
			// unless checkSaleDate asks to confirm the end time first.
			if (!fineInfo.getSaleNow().equals("1")) {
				// скидки нет
				updateDiscountDeadline();
			} else if(checkSaleDate) {
				boolean finishDiscount = false;
				String finishDate = fineInfo.getSaleDate();
				if(finishDate != null && !finishDate.equals("")) {
					long time = 0;

					try {
						// The sale date is read as seconds since the epoch, e.g. "100" gives
						// 100000 ms. The discount is shown only if that time is still ahead; a
						// value that does not parse counts as expired.
						time = Long.parseLong(finishDate)*1000;
						long currentTimeStamp = System.currentTimeMillis();
						finishDiscount = time > currentTimeStamp;
					} catch (NumberFormatException e) {
						finishDiscount = false;
					}
				}
				if(finishDiscount) {// если срок скидки известен и еще не прошёл, отображаем её
					showDiscount();
				} else {
					updateDiscountDeadline();
				}
			} else {
				showDiscount();
			}
		} else {
			// Paid branch: top buttons and the overdue block are hidden, and the status history is
			// listed.
			finesTopButtonLayout.setVisibility(View.GONE);

			updateGibddLetterStatus();
			findViewById(R.id.overdueLayout).setVisibility(View.GONE);
			findViewById(R.id.overdue_button).setVisibility(View.GONE);

			final LinearLayout finesPaidStatusLayout = (LinearLayout) findViewById(R.id.finesPaidStatusLayout);
			// Cleared first so that redraws after events do not add the status rows twice.
			finesPaidStatusLayout.removeAllViews();
			List<MyFineInfo.Statuses> fullStatuses = fineInfo.getStatusesFull();
			if (fullStatuses != null && fullStatuses.size() > 0) {
				finesPaidStatusLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < fullStatuses.size(); i++) {
					MyFineInfo.Statuses status = fullStatuses.get(i);
					ViewGroup statusLayoutView = (ViewGroup) getLayoutInflater().inflate(R.layout.fine_status_layout, null);
					int statusDrawableRes = MyFineInfo.getStatusIconDrawable(status);
					if (statusDrawableRes != -1) {
						ImageView ivFineStatus = (ImageView) statusLayoutView.findViewById(R.id.ivFineStatus);
						ivFineStatus.setImageDrawable(VectorDrawableCompat.create(getResources(), statusDrawableRes, null));
						ivFineStatus.setVisibility(View.VISIBLE);
					} else {
						statusLayoutView.findViewById(R.id.ivFineStatus).setVisibility(View.GONE);
					}
					String label = status.label;
					if (label != null) {
						TextView tvFineStatusTitle = (TextView) statusLayoutView.findViewById(R.id.tvFineStatusTitle);
						tvFineStatusTitle.setText(label);
					}
					// Only the last (newest listed) status shows its description; earlier rows
					// show icon and label only.
					if (i == fullStatuses.size() - 1) {
						String description = status.description;
						if (description != null) {
							TextView tvFineStatusDesc = (TextView) statusLayoutView.findViewById(R.id.tvFineStatusDesc);
							tvFineStatusDesc.setVisibility(View.VISIBLE);
							tvFineStatusDesc.setText(description);
						}
					}
					finesPaidStatusLayout.addView(statusLayoutView);
				}
			} else {
				findViewById(R.id.emptyDivider).setVisibility(View.VISIBLE);
			}

            // The receipt link opens ActivityReceipt with the GIS id and is shown for either a
            // receipt or a payment order.
            boolean isReceiptBtnVisible = fineInfo.isReceipt() || fineInfo.isPaymentOrder();

			if (isReceiptBtnVisible)
            {
				View layoutReceiptBtnView = findViewById(R.id.layoutGetReceiptAndOrder);
				layoutReceiptBtnView.setVisibility(View.VISIBLE);
				findViewById(R.id.receiptDivider).setVisibility(View.VISIBLE);
				layoutReceiptBtnView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityReceipt.start(MyFinesDetailsActivity.this, fineInfo.getGisId());
					}
				});
			}

			// Returns null when neither an amount nor a date is known, and then the pay-info line
			// stays hidden.
			SpannableString paidState = buildPaidInfo(appContext, fineInfo.getPaidAmount(), fineInfo.getPaymentDate(), fineInfo.getAmount());
			if(paidState != null){
				TextView tvPayInfo = (TextView) findViewById(R.id.tvPayInfo);
				tvPayInfo.setVisibility(View.VISIBLE);
				tvPayInfo.setText(paidState);
			}
		}
	}

	/**
	 * если отмечен оплаченным - показываем статус письма ГИБДД, если нет - обновляем блок с кнопками
	 */
	private void updatePaidState() {
		// A fine marked paid shows the status and the letter block; otherwise those are hidden and
		// the pay/statement block is drawn again.
		if (fineInfo.markPaid) {
			updateGibddLetterStatus();
		} else {
			hideGibddLetterViews();
			paidStatusTextView.setVisibility(View.GONE);
			updateGibddSection();
		}
	}

	private void hideGibddLetterViews() {
		layoutGibddAnswer.setVisibility(View.GONE);
		statusAutoProtect.setVisibility(View.GONE);
		statusMessageProtect.setVisibility(View.GONE);
		statusWaitAutoProtect.setVisibility(View.GONE);
	}

	/**
	 * блок с отправкой заявления
	 */
	private void updateGibddSection() {
		// The pay caption is reset to plain payment here; the finish caption is set only through
		// updatePayButtons(true).
		updatePayButtons(false);

		// A fine with a GIS id can be paid in the app. Without one, the statement section is shown
		// and the text depends on the decree date.
		if(fineInfo.isGis() && !StringUtils.isEmpty(fineInfo.getGisId())) {
			if(tabletVersion) {
				finesFinalButtonLayout.setVisibility(View.VISIBLE);
			} else {
				payButton.setVisibility(View.VISIBLE);
			}
			layoutSendGibddOrder.setVisibility(View.GONE);
		} else {
			// hideGibddPayButtons also hides the statement section, so it is shown again on the
			// next line.
			hideGibddPayButtons();
			LinkTracker.trackGibddOnly();

			layoutSendGibddOrder.setVisibility(View.VISIBLE);
			String decreeDateStr = fineInfo.getDecreeDate();
			if(!StringUtils.isEmpty(decreeDateStr)) {

				DateTime decreeDate = null;
				try {
					// Parse failures leave decreeDate null, and then no text is shown and
					// gibddOnlyShown stays false.
					decreeDate = DateTimeFormat.forPattern("dd.MM.yyyy").parseDateTime(decreeDateStr);
				} catch (Exception ignore) {}
				if(decreeDate != null) {
					// Age windows: more than 60 days gives the old text, more than 6 days the
					// middle text, otherwise the new text. A decree 10 days old takes the middle
					// branch.
					if(decreeDate.plusDays(60).isBeforeNow()) {
						discountDesc.setText(R.string.FinesDetailActivity_Gibdd_Only_Old);
					} else if(decreeDate.plusDays(6).isBeforeNow()) {
						String divisionPhone = fineInfo.getDivisionPhone();
						if(StringUtils.isEmpty(divisionPhone)) {
							discountDesc.setText(R.string.FinesDetailActivity_Gibdd_Only_Middle);
						} else {
							// Spaces are removed before the phone is put into the text, so indexOf
							// below finds the same string that was inserted.
							divisionPhone = divisionPhone.replaceAll(" ","");
							final String dp = divisionPhone;
							final String text = getString(R.string.FinesDetailActivity_Gibdd_Only_Middle_F, dp);
							SpannableString ss = new SpannableString(text);
							TextClickSpan clickableSpan = new TextClickSpan() {
								@Override
								public void onClick(View widget)
								{
									ActionUtils.callPhone(MyFinesDetailsActivity.this, dp);
									LinkTracker.trackDivisionPhoneCall();
								}
							};
							// The phone is colored and clickable (starting a call) only if it is
							// found in the formatted text; otherwise the plain middle text is
							// used.
							int start = text.indexOf(dp);
							if(start != -1) {
								try {
									ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.accent)), start, start + dp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									ss.setSpan(clickableSpan, start, start + dp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									discountDesc.setText(ss);
									discountDesc.setMovementMethod(LinkMovementMethod.getInstance());
								} catch (IndexOutOfBoundsException e) {
									discountDesc.setText(R.string.FinesDetailActivity_Gibdd_Only_Middle);
								}
							} else {
								discountDesc.setText(R.string.FinesDetailActivity_Gibdd_Only_Middle);
							}
						}
					} else {
						discountDesc.setText(R.string.FinesDetailActivity_Gibdd_Only_New);
					}
					discountDesc.setVisibility(View.VISIBLE);
					gibddOnlyShown = true;
				}
			}
		}
	}

	private void hideGibddPayButtons() {
		payButton.setVisibility(View.GONE);
		layoutSendGibddOrder.setVisibility(View.GONE);
	}

	/**
	 * Sets the status line (which also hides pay buttons), then, for fines from this source only,
	 * shows one of three letter indicators by getGibddLetterStatus(). Any other value hides all of
	 * them.
	 */
	private void updateGibddLetterStatus() {
		setStatus(fineInfo.getStatusText(), fineInfo.getStatus());

		if(fromGibdd) {
			switch (fineInfo.getGibddLetterStatus()) {
				case 0:
					statusWaitAutoProtect.setVisibility(View.GONE);
					statusMessageProtect.setVisibility(View.GONE);
					layoutGibddAnswer.setVisibility(View.VISIBLE);
					statusAutoProtect.setVisibility(View.VISIBLE);
					break;
				case 1:
					statusAutoProtect.setVisibility(View.GONE);
					statusMessageProtect.setVisibility(View.GONE);
					statusWaitAutoProtect.setVisibility(View.VISIBLE);
					layoutGibddAnswer.setVisibility(View.VISIBLE);
					MyFineInfo.GibddLetter gibddLetter = fineInfo.getGibddLetter();
					String number = gibddLetter.number;
					long date = gibddLetter.date;
					// The wait text with number or date is used when at least one of them is
					// known; getGibddLetter() must not be null for status 1.
					if(date != 0 || !StringUtils.isEmpty(number)) {
						statusWaitAutoProtect.setText(buildGibddWaitText(appContext, number, date));
					} else {
						statusWaitAutoProtect.setText(R.string.FinesDetailActivity_StatusGibddWaitDef);
					}
					break;
				case 2:
					statusAutoProtect.setVisibility(View.GONE);
					statusWaitAutoProtect.setVisibility(View.GONE);
					statusMessageProtect.setVisibility(View.VISIBLE);
					layoutGibddAnswer.setVisibility(View.VISIBLE);
					break;
				default:
					hideGibddLetterViews();
					break;
			}
		}
	}

	/**
	 * Builds "title, date-or-period, newline, description" and bolds the title. For number "12"
	 * and date 0 the title gets " №12" and the date part is just ".". A date that fails to format
	 * also falls back to ".".
	 */
	public static Spannable buildGibddWaitText(Context context, String number, long date) {
		String title = "Заявление";
		if (!StringUtils.isEmpty(number))
			title += " №" + number;
		String val = ".";
		if (date != 0)
		{
			try
			{
				val = DateFormat.format("dd.MM.yyyy", TimeUtils.toLocalTime(context, date)).toString() + ".";
			} catch (Exception e)
			{

			}
		}
		val += "\n" + context.getString(R.string.FinesDetailActivity_StatusGibddWaitDesc);
		String text = context.getString(R.string.FinesDetailActivity_StatusGibddWait, title, val);
		return RateFormatter.boldSubstring(text, title);
	}

	/**
	 * Hides every pay entry point, including the tablet layout, before a status is shown.
	 */
	private void resetPayState() {
		hideGibddPayButtons();

		if(tabletVersion)
			finesFinalButtonLayout.setVisibility(View.GONE);
	}

	/**
	 * true swaps both pay captions to the finish-statement text; handleClick reads that caption to
	 * open the statement screen instead of payment.
	 */
	public void updatePayButtons(boolean finish)
	{
        payButton.setText(finish ? R.string.my_fines_pay_finish_Gibdd : R.string.my_fines_pay_fine);
		if(tabletVersion) {
            tabletPayBtn.setText(finish ? R.string.my_fines_pay_finish_Gibdd : R.string.my_fines_pay_fine);
		}
	}

	/**
	 * An empty status text hides the badge; otherwise its background and text color come from the
	 * numeric status.
	 */
	private void setStatus(String text, int status) {
		resetPayState();
		if (StringUtils.isEmpty(text)) {
			paidStatusTextView.setVisibility(View.GONE);
		} else {
			paidStatusTextView.setVisibility(View.VISIBLE);
			paidStatusTextView.setText(text);
			paidStatusTextView.setBackgroundResource(MyFineInfo.getStatusBackgroundRes(status));
			paidStatusTextView.setTextColor(MyFineInfo.getStatusTextColorRes(appContext, status));
		}
	}

	/**
	 * Text parts: "payment <amount>", then " от <date>", then the difference from the fine amount,
	 * with the amount part bolded. E.g. paid "500" against "1000" gives diff -500.0, which is
	 * formatted and added.
	 */
	public static SpannableString buildPaidInfo(Context context, String paidAmount, String paymentDate, String amount){
		// -1 stands for "no difference"; it stays -1 when paidAmount is empty or either amount
		// does not parse.
		double diff = -1;
		String paymentDateStr = MyFineInfo.getDateFromTimestamp(context, paymentDate);
		String paidPart = "";
		String strStatus = "";
		if(!StringUtils.isEmpty(paidAmount)) {
			paidPart = "Платёж " + context.getString(R.string.my_fines_currency_format, paidAmount);
			strStatus = paidPart;
			try {
				double paidAmountDouble = Double.parseDouble(paidAmount);
				double amountDouble = Double.parseDouble(amount);
				diff = paidAmountDouble - amountDouble;
			} catch (Exception ignore) {}
		}
		if(StringUtils.isEmpty(strStatus)) {
			if (!StringUtils.isEmpty(paymentDateStr))
				strStatus = "Платёж от " + paymentDateStr;
		} else if (!StringUtils.isEmpty(paymentDateStr))
			strStatus += " от " + paymentDateStr;
		if(diff != -1) {
			strStatus += " " + context.getString(R.string.FinesDetailActivity_Status_Paid_Sum_Format, amount, RateFormatter.formatAmount(String.valueOf(diff)));
		}
		// Returns null when neither an amount nor a date was found.
		if(!StringUtils.isEmpty(strStatus)) {
			return RateFormatter.boldSubstring(strStatus, paidPart);
		}
		return null;
	}

	private void hidePhotoViews() {
		photoText.setVisibility(View.GONE);
		photoTitle.setVisibility(View.GONE);
	}

	/**
	 * The overdue note appears only when a decree date parses and is more than 70 days old; an
	 * empty or malformed date hides it.
	 */
	private void updateDiscountDeadline() {
		if (StringUtils.isEmpty(fineInfo.getDecreeDate()))
		{
			overdueFineDesc.setVisibility(View.GONE);
		} else
		{
			DateTime now = null;
			try {
				now = DateTimeFormat.forPattern("dd.MM.yyyy").parseDateTime(fineInfo.getDecreeDate());
			} catch (Exception ignore) {}
			boolean showDeadLine = now != null && now.plusDays(70).isBeforeNow();
			overdueFineDesc.setVisibility(showDeadLine ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows the discount block: full amount struck through (if any) and a "-50%" badge with the
	 * end date when it can be formatted.
	 */
	private void showDiscount() {
		discountShown = true;
		overdueFineDesc.setVisibility(View.GONE);
		discountDesc.setText(R.string.my_fines_discount_desc);

		String fullAmount = fineInfo.getFullAmount();
		if (fullAmount != null && !fullAmount.equals(""))
		{
			fullAmountTextView.setVisibility(View.VISIBLE);
			fullAmountTextView.setText(getString(R.string.my_fines_currency_format, fullAmount));
		} else
		{
			fullAmountTextView.setVisibility(View.GONE);
		}

		String timeString = UiUtils.formatSaleDate(fineInfo.getSaleDate());
		String text = "-50%";
		if (timeString != null && !timeString.equals(""))
		{
			text = "-50% до " + timeString;
		}

        try
        {
            SpannableStringBuilder string = new SpannableStringBuilder(text);
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            // Bolds the first 4 characters, exactly "-50%", which both text variants start with.
            string.setSpan(bss, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            discountText.setText(string);
        }
        catch(Exception e)
        {
            discountText.setText(text);
        }

		discountLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Single click handler for the screen's views, dispatched by view id; the mistake, paid and
	 * pay buttons use their current caption as the state.
	 */
	void handleClick(View v) {
		switch (v.getId()) {
		case R.id.mistakeButton:
			// The unmarked caption opens the dispute screen; otherwise the mistake mark is removed
			// and the paid button is enabled again.
			if (mistakeButton.getText().toString().equals(getString(R.string.my_fines_mistake_button)))
				ActivityDisputeFines_.createStarter(this)
						.setFineInfo(fineInfo)
						.setFromGibdd(fromGibdd)
						.start();
			else {
				// markFine stores the change and posts FinesChangedEvent so other screens can
				// refresh.
				markFine(FinesStorage.MarkType.NoMark);
				mistakeButton.setText(R.string.my_fines_mistake_button);
				alreadyPaidButton.setEnabled(true);
			}
			break;
		case R.id.alreadyPaidButton:
			if (alreadyPaidButton.getText().toString().equals(getString(R.string.my_fines_already_paid_button)))
				AlreadyPaidDialog.show(this, fineInfo, false, fromGibdd);
			else {
				markFine(FinesStorage.MarkType.NoMark);
				alreadyPaidButton.setText(R.string.my_fines_already_paid_button);
				mistakeButton.setEnabled(true);
				// Clearing markPaid before updatePaidState puts the pay or statement block back in
				// place of the letter status.
				fineInfo.markPaid = false;
				updatePaidState();
			}
			break;
		case R.id.payButton:
        case R.id.tabletPayBtn:
			// On tablets the tablet button's caption decides, even when payButton was the one
			// clicked.
			String buttonCaption = tabletVersion ? tabletPayBtn.getText().toString() : payButton.getText().toString();
			if (appContext.getString(R.string.my_fines_pay_finish_Gibdd).equals(buttonCaption)) {
				ActivityStatementInit_.intentBuilder(this).setFineUid(fineInfo.getDecreeID()).start();
			} else {
				// -1 is passed when the fine is not part of an order.
				int i = -1;
				if (isOrderFine) {
					i = this.orderIndex;
					LinkTracker.trackOrderPay(this.orderIndex);
				}
				FinesPay.startSinglePayment(this, fineInfo, payFlag, i, fromMultiCheck ? "Множ. проверка и оплата" : "Оплата штрафа");
			}
			break;
		case R.id.btnLoadFinePhoto:
			// The container is emptied first because showPhotos only appends; byUser=true lets
			// loadPhotos open the car number dialog.
			photoContainer.removeAllViews();
			loadPhotos(true);
			break;
		case R.id.layoutSendGibddOrder:
			ActivityStatementInit_.intentBuilder(this).setFineUid(fineInfo.getDecreeID()).start();
			break;

		case R.id.decreeIdContainer:
			String clipBoardTitle = getString(R.string.copy_decree_label);
			String decreeID = fineInfo.getDecreeID();
			ClipboardUtils.copy(appContext, clipBoardTitle, decreeID);

			Toast.makeText(appContext, R.string.copy_decree_toast, Toast.LENGTH_SHORT).show();
			break;
		case R.id.koap:
			// Special-division articles are not clickable. Otherwise a known code opens the
			// article form with its fine ids, and a missing code opens article help.
			if (!specialDivision)
			{
				// код статьи отсутствует, но можно вывести его из названия
				String articleCode = MyFinesListItemView.getArticleCode(fineInfo.getArticleTitle(), fineInfo.getDecreeID(), appContext);

				if (!StringUtils.isEmpty(articleCode))
				{
					// Nothing opens when the code maps to no ids.
					ArrayList<Integer> listFineId = KoapUtils.getFineIds(articleCode);
					if (listFineId != null && listFineId.size() > 0)
					{
						Intent intent = new Intent(appContext, FinesForm.class);
						intent.putExtra("source", "MyFinesList");
						intent.putIntegerArrayListExtra("finesId", listFineId);
						startActivity(intent);
					}
				} else
				{
					SupportUtils.openArticleHelp(this, fineInfo, supportMetadata);
				}
			}
			break;
		case R.id.layoutGibddAnswer:
			ActionUtils.openGibddAnswer(this, fineInfo.getGisId(), fineInfo.getGibddLetter());
			break;
		case R.id.overdue_button:

			// The help topic follows what the screen is showing: statement text first, then
			// discount, else overdue.
			if (gibddOnlyShown)
			{
				SupportUtils.openGibddOnlyHelp(this, supportMetadata, fineInfo);
			} else if (discountShown)
				SupportUtils.openDiscountHelp(this, fineInfo, supportMetadata);
			else
				SupportUtils.openOverdueHelp(this, fineInfo, supportMetadata);
			needRefresh = true; // надо обновить
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_help:
				// With calls enabled, support opens as a call and needRefresh makes onResume
				// reload the data; otherwise a question screen opens.
				if (SupportUtils.isCallEnabled(appContext)) {
					SupportUtils.openCallHelp(this, fineInfo, supportMetadata, "56", null);
					needRefresh = true; // надо обновить
				} else {
					if (fromMultiCheck && fineInfo != null) // обновляем информацию перед выводом диалога
					{
						DocInfoFines doc = fineInfo.getDocInfo();
						if (doc != null) {
							// The "car" value is "number,carId,regionId", the same format
							// buildCarKey reads by skipping the first token.
							String docType = doc.getType();
							if ("2".equals(docType)) // авто
								supportMetadata.put("car", doc.getNumber() + "," + doc.getCarID() + "," + doc.getRegionID());
							else if ("1".equals(docType)) // вод удостоверение
								supportMetadata.put("driver", doc.getNumber());
						}
					}

					ActivitySupportQuestions_.builder(this).setDialogCode(2).setSupportMetadata(supportMetadata).setFineInfo(fineInfo).start();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Stores the mark, tracks it and broadcasts FinesChangedEvent; callers update buttons and
	 * markPaid themselves.
	 */
	private void markFine(FinesStorage.MarkType status) {
		FinesStorage.markFine(appContext, fineInfo, status);
		LinkTracker.trackFineMark(fineInfo, status);
		EventBus.getDefault().post(new FinesChangedEvent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before refreshData so the refresh runs once per return from a help
		// screen.
		if (needRefresh) {
			needRefresh = false;
			refreshData();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.my_fines_menu, menu);
		return true;
	}

	/**
	 * Shows photos according to carKey: null means photos are not looked up, "nullnull" means the
	 * car is unknown, and any other value is a usable key.
	 */
	public void loadPhotos(boolean byUser)
	{
		if (carKey == null) { // не нужно проверять
			hidePhotoViews();
		} else if (!carKey.equals("nullnull")) { // ключ можно построить
			// сначала в локальном кэше
			if (fineInfo != null && supportMetadata != null)
			{
				showPhotoLoading();
				// Cached photos for the decree are shown at once (mode 1). Otherwise the page is
				// loaded, without a base URL until the page has reported one.
				String[] arr = photoCache.getCachedPhotos(fineInfo.getDecreeID());
				if (arr != null && arr.length > 0)
					showPhotos(arr, 1);
				else
				{
					// An empty baseUrl starts the two-step load: onPageFinished asks the page for
					// its base URL, and the bridge then reloads with it.
					if (StringUtils.isEmpty(baseUrl))
						webView.loadDataWithBaseURL("", photosPageHtml, "text/html", "UTF-8", null);
					else
						loadPageWithBaseUrl(baseUrl);
				}
			}
		} else { // не понятно есть ли машина, показываем выбор ее пользователю
			// если есть локально - покажем
			String[] arr = null;
			boolean needLocal = true;
			boolean localFound = false;
			// Unknown car: cached photos are still shown unless the user tapped load, since a tap
			// should ask for the car.
			if (fineInfo != null && !byUser)
			{
				arr = photoCache.getCachedPhotos(fineInfo.getDecreeID());
				if (arr != null && arr.length > 0)
					needLocal = false;
			}
			if (!needLocal)
			{
				showPhotoLoading();
				showPhotos(arr, 1);
				localFound = true;
			}
			if (!localFound)
			{
				photoText.setVisibility(View.VISIBLE);
				photoText.setText(R.string.finesPhotoTitle);
				// Only a user tap opens the registration number dialog; an automatic call just
				// shows the title text.
				if (byUser) // открываем выбор автомобиля
				{
					DialogFragmentWriteRegNumber f = new DialogFragmentWriteRegNumber();
					f.show(getSupportFragmentManager(), "DialogFragmentWriteRegNumber");
				}
			}
		}
	}

	/**
	 * Reloading with a base URL re-arms needLoadPhotos so the next onPageFinished runs the photo
	 * script.
	 */
	private void loadPageWithBaseUrl(String baseUrl) {
		needLoadPhotos = true;
		webView.loadDataWithBaseURL(baseUrl, photosPageHtml, "text/html", "UTF-8", null);
	}

	/**
	 * Drives the page steps: after the first load it asks for the base URL, and after the base-URL
	 * load it runs the photo script once with decree id, car key, division code and GIS id.
	 */
	class PageEventClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			if(StringUtils.isEmpty(baseUrl)) {
                WebViewUtils.evaluateScript(webView, "GP.getBaseUrl()");
            } else {
				if(needLoadPhotos) {
                    // загружаем списки фотографий
                    WebViewUtils.evaluateScript(webView, getString(R.string.LocalLoadPhotoScriptPhotos, fineInfo.getDecreeID(), carKey, fineInfo.getDivisionCode(), fineInfo.getGisId()));
					needLoadPhotos = false;
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{

			// This fixed scheme URL is swallowed so the WebView never tries to navigate to it.
			if (url.equals("shtrafyrphone://photos_result")) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * The start toast is skipped while the full-screen photo fragment is open; toast failures are
	 * ignored.
	 */
	private void showPhotoLoading() {
		photoTitle.setVisibility(View.GONE);
		progresOfPhotos.setVisibility(View.VISIBLE);
		if (getSupportFragmentManager().findFragmentByTag("TouchImageFragment") == null) {
			try {
				Toast.makeText(appContext, R.string.finesPhotoStartToast, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * показывает ошибку загрузки фото, пустой текст заменяется стандартным сообщением
	 */
	public void showPhotoError(String errorMsg)
	{
		// Nothing is shown once the activity is finishing; null or empty text falls back to the
		// generic photo error.
		if (!isFinishing())
		{
			if (StringUtils.isEmpty(errorMsg))
			{
				errorMsg = getString(R.string.finesPhotoError);
			}
			Toast.makeText(appContext, errorMsg, Toast.LENGTH_LONG).show();
			showPhotoFailed();
		}
	}

	/**
	 * Resets the photo area to its idle state: progress hidden, title and prompt text visible.
	 */
	private void showPhotoFailed() {
		progresOfPhotos.setVisibility(View.GONE);
		photoText.setText(R.string.finesPhotoTitle);
		showPhotoTitle();
		photoText.setVisibility(View.VISIBLE);
	}

	/**
	 * mode - 1 локальные, 2 с сервера
	 */
	public void showPhotos(final String[] finesPhoto, final int mode)
	{
        // Both counters start again for each batch, so failure counting and cache names refer only
        // to these photos.
        savedPhotoIndex = 0;
        failedPhotoCount = 0;
        for (int i = 0; i < finesPhoto.length; i++)
		{
			final String photo = finesPhoto[i];
			ViewGroup userContainer = (ViewGroup) getLayoutInflater().inflate(
					R.layout.image_item, null);
			ImageView imageView = (ImageView) userContainer
					.findViewById(R.id.ivFinesPhoto);
			// Mode 2 photos are Base64 strings from the page, decoded by Glide and saved to the
			// cache when ready; mode 1 entries are names of cached files.
			if (mode == 2)
			{
				Glide.with(appContext)
						.asBitmap()
						.load(Base64.decode(photo, Base64.DEFAULT))
						.listener(new RequestListener<Bitmap>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                finishPhotoLoad(finesPhoto);
								return false;
							}

							@Override
							public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
								// Returning false from the listener lets Glide still put the
								// bitmap into the ImageView.
								progresOfPhotos.setVisibility(View.GONE);

								// сохраняем в кэш
								new AsyncTask<Void, Void, Void>() {
									// Saving runs in the background so writing the file does not
									// block the UI thread; decree ids that are empty skip caching.
									@Override
									protected Void doInBackground(Void... params) {

                                        String decreeId = fineInfo.getDecreeID();

										if (!StringUtils.isEmpty(decreeId))
										{
											try {
												// The file name is built from the decree id and
												// savedPhotoIndex, which getCachedPhotos can later
												// return in mode 1.
												String fileName = getString(R.string.LocalLoadPhotoOrderFormat, decreeId,
														savedPhotoIndex);

												photoCache.savePhoto(fileName, resource);

												savedPhotoIndex++;
											} catch (Exception e2) {

											}
										}
										return null;
									}
								}.execute();

								return false;
							}
						})
						.into(imageView);
			} else
			{
				// A missing cached file gets no load and no failure count, and its image stays
				// empty.
				File file = photoCache.getPhotoFile(photo);
				if (file != null)
				{
					Glide.with(appContext).asBitmap().load(file).listener(new RequestListener<Bitmap>() {

										   @Override
										   public boolean onLoadFailed(GlideException e, Object model,
												Target<Bitmap> target, boolean isFirstResource) {
                                               finishPhotoLoad(finesPhoto);
											   return false;
										   }

										   @Override
										   public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
											   progresOfPhotos.setVisibility(View.GONE);
											   photoText.setText(R.string.finesPhotoTitle);
											   photoText.setVisibility(View.VISIBLE);
											   return false;
										   }
									   }).into(imageView);
				}
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty images are ignored. Otherwise the current drawable is passed through
					// photoCache to the full-screen fragment, which opens only once.
					if (((ImageView) v).getDrawable() == null)
						return;
					TouchImageFragment f = new TouchImageFragment();
					photoCache.currentDrawable = ((ImageView) v).getDrawable().getCurrent();
					if (getSupportFragmentManager().findFragmentByTag("TouchImageFragment") == null) {
						try {
							f.show(getSupportFragmentManager(),
									"TouchImageFragment");
						} catch (IllegalStateException e) {

						}
					}
				}
			});
			progresOfPhotos.setVisibility(View.GONE);

			photoContainer.addView(userContainer);
		}
	}

    private void finishPhotoLoad(String[] finesPhoto)
    {
        // Counts failures from the listeners of the current batch; when every photo in the batch
        // has failed, the area is cleared and the generic error shown.
        failedPhotoCount++;

        // обработчики обрабатываются не синхронно
        if(failedPhotoCount == finesPhoto.length)
        {
            photoContainer.removeAllViews();
            showPhotoError(null);
        }
    }

	/**
	 * обновление ключа автомобиля по регистрационному номеру и региону
	 * @param regNumber
	 */
	public void updateCarKey(String regNumber, String serialNumber)
	{
		// Concatenating two null values gives "nullnull", the same marker as an unknown car.
		carKey = regNumber + serialNumber;

		// если нужно, сохраним ключи в гараж
		if (fromMultiCheck)
		{
			// надо записать данные в гараж
			DocInfo docInfo = fineInfo.getDocInfo();
			// In multi-check the new numbers are written to the stored car with the same document
			// number, if one exists; otherwise a CarKeyEvent goes to the list screen's event bus.
			if (docInfo != null && docInfo.getNumber() != null)
			{
				int i = FinesStorage.findCarIndex(appContext, docInfo.getNumber());
				if (i != -1)
					FinesStorage.updateCar(appContext, i, regNumber, serialNumber, docInfo.getNumber());
			}
		} else
		{
			MyFinesListTabFragment.eventBus
					.c(new CarKeyEvent(regNumber, serialNumber));
		}

		// byUser=false, so cached photos or the page load follow without reopening the dialog.
		loadPhotos(false);
	}

	/**
	 * собирает ключ автомобиля из переданных данных машины, если они есть
	 */
	public void buildCarKey()
	{
		// carKey stays null without a "car" entry. With one, it becomes "" and stays "" when the
		// fine has no photos.
		if (supportMetadata != null && supportMetadata.containsKey("car"))
		{
			String carString = supportMetadata.get("car");
			StringTokenizer stk = new StringTokenizer(carString, ",", false);
			carKey = "";

			// собираем номер
			if (fineInfo.getPhotos() > 0)
			{
				// Empty fields are skipped by StringTokenizer. "A,B,C" gives the key "BC". "A,B"
				// or "A,,C" has only 2 tokens, so the key becomes "nullnull".
				if (stk.countTokens() > 2)
				{
					stk.nextToken();
					for (int i = 0; stk.hasMoreTokens() && i < 2; i++)
						carKey += stk.nextToken();
				} else
				{
					carKey = "nullnull"; // специальное значение - машина не определена
				}
			}
		}
	}

	/**
	 * Request code that ties onRequestPermissionsResult back to the photo save.
	 */
	private static final int REQUEST_WRITE_STORAGE = 234;

	public void requestSavePhoto(Bitmap bitmap) {
		// The bitmap is kept so it can be saved after the permission answer arrives.
		this.bmp = bitmap;
		if (ContextCompat.checkSelfPermission(appContext,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// The rationale dialog asks for permission when it is dismissed, whichever way it
				// is closed.
				new AlertDialog.Builder(this).setMessage(R.string.SavePhotoRequestPermissionText)
						.setNeutralButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						requestStoragePermission();
					}
				}).show();
			} else {
				requestStoragePermission();
			}
		} else {
			saveBitmapToFile(bitmap);
		}
	}

	/**
	 * Writes the bitmap as a PNG with a time-based name in the pictures folder, with toasts for
	 * start, success and failure; without mounted storage or a bitmap it only reports that storage
	 * is not available.
	 */
	public void saveBitmapToFile(final Bitmap mStorageDir) {
		if (isExternalStorageMounted()
				&& mStorageDir != null) {
			Toast.makeText(appContext, R.string.SavePhotoStart, Toast.LENGTH_SHORT).show();
			// run() is called directly, so the write happens on the calling thread before this
			// method returns.
			new Runnable() {
				@Override
				public void run() {
					try {
						File file = new File(getPhotoDirectory(), "shtraf_photo_" + System.currentTimeMillis() + ".png");

						file.createNewFile();

						if(ImageFileUtils.saveBitmap(file, mStorageDir)) {
							Toast.makeText(appContext, appContext.getString(R.string.SavePhotoSuccess, ("shtrafy-photo\\" + file.getName())), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(appContext, R.string.SavePhotoFail, Toast.LENGTH_LONG).show();
						}
						// Scanning the file makes it visible to gallery apps through the media
						// store.
						ImageFileUtils.scanFile(appContext, file);
					} catch (Exception mE) {
						Crashlytics.logException(mE);
						Toast.makeText(appContext, R.string.SavePhotoFail, Toast.LENGTH_LONG).show();
					}
				}
			}.run();
		} else {
			Toast.makeText(appContext, R.string.SavePhotoForbidAccessToExternalStorage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the folder under the public pictures directory on first use.
	 */
	public File getPhotoDirectory() {
		File photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shtrafy-photo");

		if (!photoDirectory.exists())
			photoDirectory.mkdirs();
		return photoDirectory;
	}

	public void requestStoragePermission() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				REQUEST_WRITE_STORAGE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_WRITE_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					// On grant, the stored bitmap is saved. On denial, if Android no longer offers
					// a rationale on API 23+, the user has chosen not to be asked again and a
					// toast explains this.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						saveBitmapToFile(bmp);

					} else if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
							Toast.makeText(appContext, R.string.SavePhotoAbortDenied, Toast.LENGTH_LONG).show();
						}
					}
				}

				break;
			}
			default:
				break;
		}
	}

	/**
	 * Saving needs the external storage state to be exactly mounted (read-write).
	 */
	public boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Sent when a paid mark is confirmed: updates the buttons, stores and broadcasts the mark, and
	 * shows the letter status instead of pay buttons.
	 */
	public void onEvent(final FinePaidEvent event)
	{
		alreadyPaidButton.setText(R.string.my_fines_not_already_paid_button);
		mistakeButton.setEnabled(false);
		markFine(FinesStorage.MarkType.Paid);
		fineInfo.markPaid = true;
        updatePaidState();
    }

	/**
	 * обновление статуса (например регистрация на сайте ГИС или оплата)
	 */
	public void onEvent(GisStatusEvent event)
	{
        // Only an unpaid fine whose GIS id is in the list is changed; it gets status 1 and a
        // single processing entry, and the screen is redrawn once.
        List<String> gisIds = event.getGisIds();
        boolean needUpdate = false;

        // если статус текущего штрафа поменялся
		if (gisIds != null && gisIds.size() > 0)
		{
            String currentId  = fineInfo.getGisId();
            if(!StringUtils.isEmpty(currentId))
            {
                for(String gisId : gisIds)
                {
                    if(!StringUtils.isEmpty(gisId) && currentId.equals(gisId) && fineInfo.isNotPaid())
                    {
                        fineInfo.setStatus(1);
                        List<MyFineInfo.Statuses> fullStatuses = new ArrayList<>();
                        fullStatuses.add(new MyFineInfo.Statuses(String.valueOf(1), appContext.getString(R.string.FinesDetailActivity_Status_Processing_Title), appContext.getString(R.string.FinesDetailActivity_Status_Processing_Desc), "0", "processing"));
                        fineInfo.setStatusesFull(fullStatuses);
                        needUpdate = true;
                        break;
                    }
                }
            }
		}

        if(needUpdate)
            updateStatusAndButtons();
    }

	/**
	 * получение нового статуса письма ГИБДД
	 */
	public void onEvent(GibddLetterEvent event)
	{
		// The letter is applied only when the event's id equals this fine's decree id, and the
		// status and buttons are then redrawn.
		MyFineInfo.GibddLetter status = event.getLetter();
		String gisId = event.getDecreeId();
		if(status != null && !StringUtils.isEmpty(gisId) && gisId.equals(fineInfo.getDecreeID())) {
			fineInfo.setGibddLetter(status);
			updateStatusAndButtons();
		}
	}

	/**
	 * обновление данных после локальной проверки
	 */
	public void onEvent(LocalCheckEvent event)
	{
		// Ends the waiting state. If the result list holds this fine, only the date or article
		// still showing progress is filled from it. Otherwise the placeholders are redrawn without
		// waiting. The result is kept in updatedFine.
		waitLocalCheck = false;
		localCheckDone = true;

		boolean refresh = true;

		if(!isOrderFine && event.getFines() != null)
		{
			// находим наш
			MyFineInfo result = null;
			for(MyFineInfo fine : event.getFines())
			{
				// If several fines share the decree id, the last match wins; getDecreeID() must
				// not be null here.
				if(fine.getDecreeID().equals(fineInfo.getDecreeID()))
					result = fine;
			}

			if(result != null) // получили результат
			{
				// Empty values from the result keep the current ones, and the redraw then shows
				// the unknown text instead of progress.
				if(layoutDateInProgress.getVisibility() == View.VISIBLE)
				{
					if (!StringUtils.isEmpty(result.getFineDate()))
						fineInfo.setFineDate(result.getFineDate());
					updateDate();
				}

				if(layoutArticleInProgress.getVisibility() == View.VISIBLE)
				{
					if(!StringUtils.isEmpty(result.getArticleDescription()))
						fineInfo.setArticleDescription(result.getArticleDescription());

					if(!StringUtils.isEmpty(result.getArticleTitle()))
						fineInfo.setArticleTitle(result.getArticleTitle());
					updateArticle();
				}

				refresh = false;
			}
		}

		if(refresh)
		{
			refreshDateAndArticle();
		}

		// запоминаем обновлённый штраф
		updatedFine = fineInfo;
	}

    /**
     * Redraws only the parts still showing progress; with waitLocalCheck false they switch to
     * their final or unknown text.
     */
    public void refreshDateAndArticle() {
        // обновляем то, что ещё ожидает проверки
        if(layoutDateInProgress.getVisibility() == View.VISIBLE)
        {
            updateDate();
        }

        if(layoutArticleInProgress.getVisibility() == View.VISIBLE)
        {
            updateArticle();
        }
    }

    @Override
	protected void onDestroy()
	{
		// The WebView is detached from its parent before destroy(); errors during teardown are
		// ignored.
		if(webView != null)
		{
			try
			{
				webView.clearHistory();
				((ViewGroup) webView.getParent()).removeView(webView);
				webView.destroy();
			} catch(Exception ex) {}
		}

		// The retry dialog is closed so it does not outlive the activity window.
		if (repeatDialog != null && repeatDialog.isShowing())
			repeatDialog.dismiss();

		EventBus.getDefault().unregister(this);

		// Releases the shared photo cache taken in initViews.
		PhotoCache.getInstance(appContext).release();
		super.onDestroy();
	}

    public class PhotosJsBridge
    {
    	@JavascriptInterface
		public void photosResult(final String json)
		{
			if(webView != null)
			{
				webView.post(new Runnable() {

					@Override
					public void run() {
						handlePhotosResult(json);
					}
				});
			}
		}

		@JavascriptInterface
		public void baseUrl(final String url)
		{
			// A non-empty URL is stored and the page is reloaded with it to start the photo
			// script; an empty one ends loading with a no-network message.
			if(!StringUtils.isEmpty(url))
			{
				if(webView != null)
				{
					baseUrl = url;
					webView.post(new Runnable() {

						@Override
						public void run() {
							loadPageWithBaseUrl(baseUrl);
						}
					});
				}
			}
			else
			{
				// адрес для загрузки фото не получен
				if(progresOfPhotos != null)
					progresOfPhotos.post(new Runnable() {

						@Override
						public void run() {
							try
							{
								showPhotoFailed();

								UiUtils.showMessage(appContext, getString(R.string.finesPhotoError), getString(R.string.finesPhotoErrorNoNet));
							}
							catch(Exception ex) {}
						}
					});
			}
		}

		private void handlePhotosResult(final String json)
		{
			try
			{
				// The JSON must map to PhotoInfo; a parse error or a missing status lands in the
				// outer catch and shows the generic error.
				FinesApiRetrofit.PhotoInfo result = (FinesApiRetrofit.PhotoInfo) new Gson().fromJson(json, new TypeToken<FinesApiRetrofit.PhotoInfo>() {
				}.getType());

				// status "ok" with photos shows them from Base64 (mode 2); an empty list shows the
				// no-photos text.
				if (result.status.equals("ok"))
				{
					photoText.setVisibility(View.VISIBLE);
					if (result.photos.length > 0)
					{
						String[] photos = result.photos;
						showPhotos(photos, 2);
						photoText.setText(R.string.finesPhotoTitle);
					} else
					{
						photoText.setText(R.string.finesPhotoNo);
						progresOfPhotos.setVisibility(View.GONE);
					}
				} else // возникла ошибка
				{
					if (!StringUtils.isEmpty(result.error_code))
					{
						try
						{
							int errorCode = Integer.parseInt(result.error_code);

							// Error codes below 500 with a text use that text, and 490 opens a
							// retry dialog instead of a toast. Codes of 500 and above, missing
							// text, or a code that does not parse show the generic error.
							if (errorCode < 500)
							{
								if (!StringUtils.isEmpty(result.error_text))
								{
									if (errorCode == 490)
									{
										showPhotoFailed();
										if (!isFinishing())
										{
											repeatDialog = new AlertDialog.Builder(MyFinesDetailsActivity.this).setTitle(getString(R.string.LocalLoadPhotoDialogRepeatTitle)).setMessage(result.error_text).setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													loadPhotos(false);
												}
											}).setNegativeButton(R.string.common_no, null).show();
											// Touches outside the dialog do not close it, so the
											// user must choose retry or no.
											repeatDialog.setCanceledOnTouchOutside(false);
										}

									} else
										showPhotoError(result.error_text);
								} else
								{
									// показываем дефолтную ошибку
									showPhotoError(null);
								}
							} else // выдаем дефолтную ошибку
							{
								showPhotoError(null);
							}
						} catch (Exception e)
						{
							showPhotoError(null);
						}
					} else
					{
						showPhotoError(null);
					}
				}
			} catch (Exception iEx)
			{
                showPhotoError(null);
            }
		}
	}

	private void showPhotoTitle()
	{
		photoTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 17 with RESULT_OK closes this screen too.
		if(requestCode == 17 && resultCode == Activity.RESULT_OK) // закрываем активити
			finish();
	}
}
