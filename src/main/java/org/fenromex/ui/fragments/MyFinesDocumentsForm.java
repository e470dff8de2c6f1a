/*
 * Shows the user's saved car and driver documents as a list. Each row carries a fine count and a
 * last-check date, and around the list sit a summary header, a contest banner, a rating prompt, a
 * landing message, OSAGO blocks and shortcut links. onCreate grabs the application context and
 * managers and registers for EventBus. onCreateView inflates and wires every view, creates the
 * adapter, and may start a server last-check request and a landing load. Each onResume runs
 * updateCounters, which rebuilds rows through buildDocumentList and then re-lays out the empty or
 * filled state; server results are saved through GisUtils and trigger the same rebuild.
 * buildDocumentList and the layout methods use views created in onCreateView, so they must not run
 * before it.
 */
package main.java.org.fenromex.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.fenromex.data.MyFinesUserData;
import main.java.org.fenromex.data.items.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.doc_info.DocInfoFinesList;
import main.java.org.fenromex.data.items.DocInfoShort;
import org.fenromex.data.items.LastCheckDocInfo;
import main.java.org.fenromex.ui.ActivityFineByOrder_;
import main.java.org.fenromex.ui.ActivityFinesRequestAuto_;
import main.java.org.fenromex.ui.ActivityHistory;
import main.java.org.fenromex.ui.BrowserActivity;
import main.java.org.fenromex.ui.MainActivity;
import main.java.org.fenromex.ui.MultiCheckActivity_;
import org.fenromex.utils.rest.FinesApiRetrofit;
import main.java.org.fenromex.utils.LandingRetrofit;
import org.fenromex.data.items.LandingMain;
import main.java.org.fenromex.utils.LandingRetrofit.LandingMain.Device;
import main.java.org.fenromex.utils.LandingRetrofit.LandingMain.Message;
import org.fenromex.utils.rest.RphApi;
import org.fenromex.utils.rest.RphApi.DocumentType;
import org.fenromex.utils.fingerprint.FingerprintUtils;

import common.AnimUtils;
import common.Analytics;
import common.AppInfo;
import app.core.ImageUtils;
import common.BaseFragment;
import common.ContestInfoProvider;
import common.DocAdapter;
import common.FinesDataManager;
import common.FinesUpdatedEvent;
import common.GisUtils;
import common.LandingEvent;
import common.NumberParser;
import common.OsagoHelper;
import common.PddChangedEvent;
import common.PushFlags;
import common.RateHelper;
import common.SaveCardsHelper;
import app.core.StringUtils;
import common.TouchOutsideListener;
import common.VersionUtils;

import com.google.gson.Gson;
import de.greenrobot.event.EventBus;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.fenromex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * my fines documents list
 */
public class MyFinesDocumentsForm extends BaseFragment implements View.OnClickListener {
	
	
	/**
	 * Assigned in onCreate. buildDocumentList reads its document list on every rebuild, and
	 * openMultiCheck asks it to prepare before starting the multi-check screen.
	 */
	public FinesDataManager finesDataManager;
	
	/**
	 * Holder inside headerView. updateFinesSummary puts rateLayout here when there is more than
	 * one document.
	 */
	public ViewGroup rateAllContainer;
	/**
	 * Rating card, inflated once in onCreateView. updateFinesSummary moves it between
	 * rateAllContainer and rateOneDocContainer, emptying both first so the view has a single
	 * parent.
	 */
	public ViewGroup rateLayout;
	/**
	 * Holder in the list footer that receives rateLayout when there is at most one document.
	 */
	public ViewGroup rateOneDocContainer;
	public View bottomRateDivider;
	public View mainLayout;
	public View docsTopDivider;
	public View docsInitDivider;
	
	/**
	 * Set in onCreateView only when rating is not disabled, the user has not rated, and the stored
	 * last-shown version is below 4872. Until it is set, rateLayout is never attached to a
	 * container.
	 */
	public boolean rateDialogPending = false;
	/**
	 * Label passed to every Analytics.logRate* call. Its value in onCreateView also decides
	 * whether the rating title switches to the update wording.
	 */
	public String rateStage = "После установки/";
	/**
	 * Becomes true once either mark button is tapped. hideRateLayout hides rateLayout only after
	 * that.
	 */
	public boolean rateDialogOpen = false;
	public ListView listView;
	public DocAdapter docAdapter;
	/**
	 * Default preferences: rating flags, the last server check time and the last seen PDD version.
	 */
	public SharedPreferences prefs;
	public SharedPreferences landingPrefs;
	public SharedPreferences layoutPrefs; 
	
	public FrameLayout headerContainer;
	
	/**
	 * Inverse of ImageUtils.isChecksEnabled. When true, onCreateView never calls loadDocuments,
	 * and updateFinesSummary keeps the count and date hidden.
	 */
	public boolean skipChecks;

    /**
     * Holds the root layout inflated in onCreateView and returned as the fragment view, not the
     * list footer.
     */
    public View footerView;
    /**
     * Summary header added to headerContainer by updateFinesSummary only when there is more than
     * one document.
     */
    public ViewGroup headerView;
    public TextView finesCountText;
    public TextView lastCheckText;
    public FrameLayout contestContainer;
    public ViewGroup contestLayoutAfterCard;
    public View contestView;
    public TextView contestDescText;
    public TextView landingTitle;
    public TextView landingDesc;
    public Button landingButton;
    public View landingView;
    /**
     * Short id from SaveCardsHelper. While empty, loadLandingInfo does nothing; a LandingEvent can
     * fill it later.
     */
    public String shortId = "";
    public TextView updateInfoText;
    public TextView receiptCountText;
    public ImageView updateInfoIcon;
    public ImageView receiptIcon;
    public View addDocLayout;
    public View osagoLayout;
    public View osagoDateLayout;
    public TextView osagoDescText;
    public View addDocDivider;
    public View dividerContestThin;
    /**
     * Created in onCreate. Supplies the contest text and the current PDD version compared in
     * updateCounters.
     */
    public ContestInfoProvider contestInfo;
    /**
     * Set by showLandingMessage. It stops a later network response from re-showing the landing
     * with animation when cached data already showed it.
     */
    public boolean landingShown;
    
    /**
     * Recomputed on every buildDocumentList. It holds the only car document when exactly one
     * exists and its OSAGO flag is set, otherwise null.
     */
    public DocInfoAdv osagoAdv;
    
    // Id экрана для статисстики
    private static final String OSAGO_DATE_SCREEN_ID = "Дата Осаго на главной";
    
    /**
     * Можно ли ещё отправить в статистику показ блока даты ОСАГО
     */
    public boolean osagoAdsEnabled = true;
    
    /**
     * Application context taken in onCreate, used for preferences and helpers so they do not hold
     * the activity.
     */
    public Context c;
	
	/**
	 * Shrinks the view's height from its measured height to zero, then hides it. Duration is the
	 * height in dp plus 200 ms; for example 300 px at density 2 gives 150 + 200 = 350 ms.
	 */
	public void collapseView(final View v) {
        try {
	        // Captured once before the animation starts; every frame computes its height from this
	        // value.
	        final int initialHeight = v.getMeasuredHeight();
	        
	        Animation a = new Animation()
	        {
	            @Override
	            protected void applyTransformation(float interpolatedTime, Transformation t) {
	                // On the last frame the view is set GONE instead of being given height 0.
	                if(interpolatedTime == 1){
	                    v.setVisibility(View.GONE);
	                }else{
	                    // Linear shrink; with initialHeight 300 and interpolatedTime 0.5 the
	                    // height becomes 300 − 150 = 150.
	                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                    v.requestLayout();
	                }
	            }
	
	            @Override
	            public boolean willChangeBounds() {
	                return true;
	            }
	        };
	
	        // Collapse speed of 1dp/ms
	        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density) + 200);
	        a.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides the view again when the animation ends, in case the final frame was
					// not applied.
					v.setVisibility(View.GONE);
				}
			});
	        v.startAnimation(a);
        } catch (Exception e) {
        	// If anything above throws, the view is hidden at once with no animation.
        	v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Collects every saved car and driver number and asks the server for their last check data.
	 * Each returned count is stored through GisUtils, and the list is rebuilt. Every path ends
	 * with the adapter marked as checked.
	 */
	public void loadDocuments() {
		ArrayList<DocInfoAdv> cars = MyFinesUserData.getCarDocs(c);
		ArrayList<DocInfoAdv> drivers = MyFinesUserData.getDriverDocs(c);
		
		// With no documents at all, no request is made; the adapter is only marked as checked so
		// the summary can show.
		if (cars.size() > 0 || drivers.size() > 0) {
			ArrayList<DocInfoShort> docs = new ArrayList<DocInfoShort>();
			addCarDocs(cars, docs);
			addDriverDocs(drivers, docs);
			
        	// The request runs asynchronously, and the callbacks below fire later, after
        	// onCreateView has returned.
        	Call<FinesApiRetrofit.LastCheckFineData> call = FinesApiRetrofit.lastCheckFines(c, docs);
        	call.enqueue(new Callback<FinesApiRetrofit.LastCheckFineData>() {

				@Override
				public void onFailure(Call<FinesApiRetrofit.LastCheckFineData> call, Throwable t) {
					// A network failure reschedules the next attempt and rebuilds from local data.
					resetCheckAttempt();
				}

				@Override
				public void onResponse(Call<FinesApiRetrofit.LastCheckFineData> call,
						Response<FinesApiRetrofit.LastCheckFineData> response) {
					// Marked before the body is examined, so even an empty or non-ok answer lets
					// the summary show.
					docAdapter.setFinesWasCheck(true);
					if (response != null && response.isSuccessful() && response.body() != null) {
						//save last successful check
			            prefs.edit().putLong("last_check_doc_fines_time_attempts", System.currentTimeMillis()).commit(); 
						
						FinesApiRetrofit.LastCheckFineData infoResponse = response.body();
						// Only an "ok" status with a document list is processed; anything else
						// just refreshes the rows already shown.
						if (infoResponse.status.equals("ok") && infoResponse.documents != null) {
							// Rows currently held by the adapter, built earlier by
							// buildDocumentList; server entries are matched against these.
							List<Document> docs = docAdapter.getDocuments();
							
							List<Document> carDocs = new ArrayList<Document>();
							List<Document> driverDocs = new ArrayList<Document>();
							
							List<LastCheckDocInfo> docsFound = new ArrayList<LastCheckDocInfo>();
							// Entries whose not_found field is set are dropped before matching.
							for (LastCheckDocInfo doc: infoResponse.documents) {
								if (doc.getNot_found() == null) {
									docsFound.add(doc);
								}
							}
							
							for (Document doc: docs) {
								if (doc.type == DocumentType.Car) {
									carDocs.add(doc);
								} else if (doc.type == DocumentType.Driver) {
									driverDocs.add(doc);
								}
							}
							
							boolean foundNewCheckDate = false;
							// For each car row, finds the first found entry of type "2" with the
							// same number. It saves that count and update time, then stops
							// searching for that row.
							for (Document doc: carDocs) {
								for (int i = 0; i < docsFound.size(); i++) {
									LastCheckDocInfo checkDoc = docsFound.get(i);
									// Type "2" is the code addCarDocs used for car numbers in the
									// request.
									if (!TextUtils.isEmpty(checkDoc.getType()) && checkDoc.getType().equals("2")) {
										if (!TextUtils.isEmpty(doc.id) && doc.id.equals(checkDoc.getNumber())) {
											try {
												// Count and time arrive as strings; a parse failure
												// skips this row without setting foundNewCheckDate.
												GisUtils.saveCarFines(c, checkDoc.getNumber(), Integer.parseInt(checkDoc.getCount()), Long.parseLong(checkDoc.getLast_update()));
											} catch (Exception e) {
												break;
											}
											foundNewCheckDate = true;
											break;
										}
									}
								}								
							}
							
							// Same matching for driver rows, using type "1" as in addDriverDocs.
							for (Document doc: driverDocs) {
								for (int i = 0; i < docsFound.size(); i++) {
									LastCheckDocInfo checkDoc = docsFound.get(i);
									if (!TextUtils.isEmpty(checkDoc.getType()) && checkDoc.getType().equals("1")) {
										if (!TextUtils.isEmpty(doc.id) && doc.id.equals(checkDoc.getNumber())) {
											try {
												GisUtils.saveDriverFines(c, checkDoc.getNumber(), Integer.parseInt(checkDoc.getCount()), Long.parseLong(checkDoc.getLast_update()));
											} catch (Exception e) {
												break;
											}
											foundNewCheckDate = true;
											break;
										}
									}
								}								
							}
							// A full rebuild is needed only when some count was saved; otherwise
							// redrawing the existing rows is enough.
							if (foundNewCheckDate) {
								buildDocumentList();
							} else {
								docAdapter.notifyDataSetChanged();
							}
							
						} else {
							docAdapter.notifyDataSetChanged();
						}
					} else {
						resetCheckAttempt();
					}
				}
        	});

        } else {
            docAdapter.setFinesWasCheck(true);
        }
	}
	
    /**
     * Appends one type "2" request entry per car number. A number already in the list, by
     * DocInfoShort equality, is skipped, so two cars with the same number produce one entry.
     */
    public final void addCarDocs(ArrayList<DocInfoAdv> cars, List<DocInfoShort> docs) {
        Iterator<DocInfoAdv> it = cars.iterator();
        while (it.hasNext()) {
        	DocInfo doc = (DocInfoAdv)it.next();
        	DocInfoShort shortDoc = new DocInfoShort("2", doc.getNumber());
        	if (!docs.contains(shortDoc)) {
            	docs.add(shortDoc);
        	}
        }		
	}

    /**
     * Same as addCarDocs for drivers, using type "1".
     */
    public final void addDriverDocs(ArrayList<DocInfoAdv> drivers, List<DocInfoShort> docs) {
        Iterator<DocInfoAdv> it = drivers.iterator();
        while (it.hasNext()) {
        	DocInfo doc = (DocInfoAdv)it.next();
        	DocInfoShort shortDoc = new DocInfoShort("1", doc.getNumber());
        	if (!docs.contains(shortDoc)) {
            	docs.add(shortDoc);
        	}
        }		
	}

	/**
	 * Runs before onCreateView. The fields set here (c, skipChecks, finesDataManager, contestInfo)
	 * are used there.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
    		// Restores the flag so the OSAGO date block's shown event is not logged again after
    		// recreation.
    		osagoAdsEnabled = savedInstanceState.getBoolean("may_log_data_osago", true);
        }
        
        // Registration routes the three onEvent methods below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        
        c = getActivity().getApplicationContext();

        // Decides whether server checks and the fine summary are used at all on this screen.
        skipChecks = !ImageUtils.isChecksEnabled(c);
        finesDataManager = FinesDataManager.getInstance(c);
        contestInfo = new ContestInfoProvider(c);
        
        ImageUtils.refresh();
	}
	
	/**
	 * Inflates the layout and attaches the two header holders and the footer to the list, in that
	 * order. It wires all click targets, creates the adapter, and then decides whether to start a
	 * server check and a landing load.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        footerView = inflater.inflate(R.layout.my_fines_documents_form, container, false);
        
        Analytics.sendScreenOpen(c);
        Analytics.sendUserInfo(c);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(c);
        landingPrefs = c.getSharedPreferences("file_landing", Context.MODE_PRIVATE);
        layoutPrefs = OsagoHelper.getPrefs(c);
        
        if (!ImageUtils.isRateDisabled(c) && !prefs.getBoolean("rate_dialog_user_rated", false)) {
        	
        	int current = prefs.getInt("rate_dialog_last_show_version", 0);
            // 4872 is the value written when a mark button is tapped, so after one rating answer
            // this stays false.
            if (current < 4872) {       	
            	rateDialogPending = true;
            	// A first install or a never-stored version (0) uses the install label; any
            	// earlier stored version uses the update label.
            	if (VersionUtils.isFirstInstall(c) || current == 0) {
            		rateStage = "После установки/";
            	} else {
            		rateStage = "После обновления/";
            	}
            }
        }
        
        // The list is looked up by the platform list id inside the inflated layout.
        listView = ((ListView)footerView.findViewById(android.R.id.list));
        
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Empty holder added as a list header. updateFinesSummary fills it with headerView or
        // leaves it empty.
        headerContainer = new FrameLayout(c);
        headerView = (ViewGroup)layoutInflater.inflate(R.layout.header_find_all_fines, null);
        ViewGroup allFinesLayout = (ViewGroup) headerView.findViewById(R.id.findAllFinesLayout);
        allFinesLayout.setBackgroundResource(R.drawable.selector_lv_grey_white);
        allFinesLayout.setOnClickListener(this);
        finesCountText = (TextView) allFinesLayout.findViewById(R.id.tvFinesCountCommon);
        lastCheckText = (TextView) allFinesLayout.findViewById(R.id.tvLastCheckCommon);
        
        String contestDesc = contestInfo.getContestDesc();
        // The contest view is built only when there is a description, so contestView, its dividers
        // and dividerContestThin stay null otherwise. The code below checks contestView before
        // using them.
        if (contestDesc != null) {
            contestView = layoutInflater.inflate(R.layout.doc_phone_competition, null);
            contestView.setVisibility(View.VISIBLE);
            contestView.findViewById(R.id.contestGroup).setOnClickListener(this);
            docsTopDivider = contestView.findViewById(R.id.docsTopDivider);
            docsInitDivider = contestView.findViewById(R.id.docsInitDividerLayout);
            contestDescText = (TextView)contestView.findViewById(R.id.tvContestDesc);
            
            // The contest icon is forced to a square whose side is the constant40dp dimension.
            int height = c.getResources().getDimensionPixelOffset(R.dimen.constant40dp);
        	
            View iv = contestView.findViewById(R.id.ivContest);
	        ViewGroup.LayoutParams lp = iv.getLayoutParams();
	        
	        lp.width = height;
	        lp.height = height;
	        
            showContestDesc(contestDesc);
            dividerContestThin = contestView.findViewById(R.id.dividerContestThin);
        }
        
        // Second empty header holder. updateDocumentsVisibility moves contestView here when
        // documents exist, and showDocumentsView moves it into the footer otherwise.
        contestContainer = new FrameLayout(c);
        
        // Header order matters: the contest holder sits above the summary holder.
        listView.addHeaderView(contestContainer);
        listView.addHeaderView(headerContainer);
        
        // This inflated layout becomes the list footer; most footer cards are looked up inside it.
        View v = layoutInflater.inflate(R.layout.fines_footer, null);
                
        contestLayoutAfterCard = (ViewGroup) v.findViewById(R.id.contestLayoutAfterCard);
        
        // The two rating holders live in different places: one in the summary header, one in the
        // footer.
        rateAllContainer = (ViewGroup) headerView.findViewById(R.id.layoutFrameRateAll);
        rateOneDocContainer = (ViewGroup) v.findViewById(R.id.layoutFrameRateOneDoc);
        
        addDocLayout = v.findViewById(R.id.layoutCardAddDoc);
        addDocDivider = v.findViewById(R.id.addDocDivider);
        landingTitle = (TextView)v.findViewById(R.id.landingTvTitle);
        landingDesc = (TextView)v.findViewById(R.id.landingTvDesc);
        landingButton = (Button)v.findViewById(R.id.btnLanding);
        landingView = v.findViewById(R.id.layoutLanding);
        
        updateInfoText = (TextView)v.findViewById(R.id.tvUpdateFinesInfo);
        updateInfoIcon = (ImageView)v.findViewById(R.id.ivUpdateFinesInfo);
        receiptCountText = (TextView)v.findViewById(R.id.tvReceiptInfo);
        receiptIcon = (ImageView)v.findViewById(R.id.ivReceiptInfo);
        
        osagoLayout = v.findViewById(R.id.layoutOsago);
        osagoDescText = (TextView) osagoLayout.findViewById(R.id.osagoDesc);
        ((Button) osagoLayout.findViewById(R.id.btnOsago)).setOnClickListener(this);
        TextView tvOsagoTitle = (TextView) osagoLayout.findViewById(R.id.tvOsagoTitle);
        osagoLayout.findViewById(R.id.btnOsago).setOnClickListener(this);
        
        osagoDateLayout = v.findViewById(R.id.layoutOsagoDate);
        // Card content and listeners come from MyFinesListTabFragment; this screen then raises the
        // max lines and adds its own padding.
        MyFinesListTabFragment.setupOsagoDateLayout(c, osagoDateLayout);
        ((TextView)osagoDateLayout.findViewById(R.id.tvAdsDesc)).setMaxLines(5);
        int h = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        osagoDateLayout.setPadding(h, 0, h, getResources().getDimensionPixelSize(R.dimen.Common_Padding_24dp));
        
        // Every scroll tests whether the OSAGO description or the OSAGO date card is inside the
        // list's visible rectangle, and logs a shown event.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Rect scrollBounds = new Rect();				
				listView.getHitRect(scrollBounds);
				// The layout-seen event is gated by a flag read from layoutPrefs. The date card is
				// checked only when this first branch is not taken.
				if (!layoutPrefs.getBoolean("osago_layout_was_seen", false)
						&& osagoDescText.getLocalVisibleRect(scrollBounds)) {
					Analytics.logOsagoLayoutSeen(layoutPrefs);
				} else if (osagoDateLayout != null && 
						osagoDateLayout.getLocalVisibleRect(scrollBounds)
						&& osagoAdsEnabled) {
					Analytics.logOsagoAdsShown(OSAGO_DATE_SCREEN_ID);
					// Cleared after the first log, so the date card's shown event is sent at most
					// once per fragment state.
					osagoAdsEnabled = false;
				}
			}
		});
        
        v.findViewById(R.id.layoutNewArticle).setOnClickListener(this);
        v.findViewById(R.id.layoutPayments).setOnClickListener(this);
        
        // rate
        rateLayout = (ViewGroup)layoutInflater.inflate(R.layout.rate_article, null);
        rateLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_primary_background));
        
        rateLayout.setVisibility(View.VISIBLE);
        // Dismissing the card by touching outside it hides and collapses it, and marks the user as
        // rated, so it is not offered again.
        rateLayout.setOnTouchListener(new TouchOutsideListener(rateLayout, null, new TouchOutsideListener.Callback() {
			
			@Override
			public void onDismiss(View v, Object arg) {
				rateLayout.setVisibility(View.GONE);
				collapseView(rateLayout);
				prefs.edit().putBoolean("rate_dialog_user_rated", true).apply();
			}
			
			@Override
			public boolean canDismiss(Object arg) {
				return true;
			}
		}));
        bottomRateDivider = rateLayout.findViewById(R.id.bottomRateDivider);
        
        mainLayout = v.findViewById(R.id.layoutFinesDocMain);
        
        // True only when onCreateView picked the update label earlier.
        boolean isUpdate = rateStage != null && rateStage .equals("После обновления/");
            
        if (rateDialogPending && isUpdate) {
            final TextView tvRateTitle = (TextView) rateLayout.findViewById(R.id.tvRateTitleManVar);
            tvRateTitle.setText(R.string.RateArticleRateManTitleUpdate);
        }
        rateLayout.findViewById(R.id.rateLayoutManVar).setVisibility(View.VISIBLE);
        rateLayout.findViewById(R.id.btnManBadMark).setOnClickListener(this);
        rateLayout.findViewById(R.id.btnManGoodMark).setOnClickListener(this);
        
        v.findViewById(R.id.btnOrder).setOnClickListener(this);
        v.findViewById(R.id.layoutCard).setOnClickListener(this);
        v.findViewById(R.id.btnHintCheckFines).setOnClickListener(this);
        v.findViewById(R.id.tvMoreSafe).setOnClickListener(this);

        // Add footerView to ListView
        listView.addFooterView(v, null, false);
        
		docAdapter = new DocAdapter(getActivity(), skipChecks); 
	    listView.setAdapter(docAdapter);

    	// Restores the checked flag so that recreation, such as rotation, does not resend the
    	// server check.
    	if (savedInstanceState != null) {
    		docAdapter.setFinesWasCheck(savedInstanceState.getBoolean("arg_fines_was_check", false));
    	}
        
	    long last_check_doc_fines_time_attempts = prefs.getLong("last_check_doc_fines_time_attempts", 0);
	    // A check runs only when checks are on, this state has not checked yet, and more than
	    // 21600000 ms (6 hours) passed since the stored time. Math.abs also triggers a check if
	    // the clock moved backwards by that much.
	    if (!skipChecks && !docAdapter.isFinesWasCheck() && (Math.abs(System.currentTimeMillis() - last_check_doc_fines_time_attempts) > 21600000L)) {
	    	loadDocuments();
	    } else {
	        // When no request is made, the adapter is marked as checked so the summary can display
	        // stored counts.
	        docAdapter.setFinesWasCheck(true);
	    }
		
        // The short id must be set before loadLandingInfo, which does nothing while it is empty.
        shortId = SaveCardsHelper.getShortId(c);
        loadLandingInfo();
       
	    return footerView;
    }
	
	/**
	 * First shows the cached landing JSON without animation. It then refreshes from the network
	 * when more than 300000 ms (5 minutes) have passed since the last successful load.
	 */
	public final void loadLandingInfo() {
	    if (!StringUtils.isEmpty(shortId)) {
	        String sLandingInfo = landingPrefs.getString("landing_info", "");
	        if (!StringUtils.isEmpty(sLandingInfo)) {
	            try {
	                // A corrupt cache is ignored; any parse exception is swallowed and the network
	                // refresh still runs.
	                LandingMain lmLanding = new Gson().fromJson(sLandingInfo, LandingMain.class);
	                if (lmLanding != null) {
	                    applyLanding(lmLanding, false);
	                }
	            } catch (Exception e) {
	            }
	        }
	        long lastCheck = landingPrefs.getLong("landing_info_last_check_time", 0);
	        if (Math.abs(System.currentTimeMillis() - lastCheck) > 300000L && !StringUtils.isEmpty(shortId)) {
	            Call<ResponseBody> call = LandingRetrofit.loadLanding(c, shortId);
	            call.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Failure only logs a landing error through trackRateShown; the cached
                        // landing stays as it is.
                        trackRateShown();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call,
                            Response<ResponseBody> response) {
                        if (response != null && response.body() != null && response.isSuccessful()) {
                            // The five-minute timer restarts only after a successful HTTP response
                            // with a body.
                            landingPrefs.edit().putLong("landing_info_last_check_time", System.currentTimeMillis()).apply();
                            LandingMain lmLanding = LandingRetrofit.parseLanding(response.body(), false);
                            if (lmLanding != null) {
                                String sLanding = new Gson().toJson(lmLanding);
                                
                                landingPrefs.edit().putString("landing_info", sLanding).apply();
                                
                                // If the cached copy already showed a landing, the fresh data is
                                // only stored and will be applied on the next load.
                                if (!landingShown) {
                                    applyLanding(lmLanding, true);
                                }
                                
                            } else {
                                // An unparseable response clears the cache, so the next load shows
                                // nothing from cache.
                                landingPrefs.edit().putString("landing_info", "").apply();
                            }
                        } else {
                            trackRateShown();
                        }
                    }
                });
	        }
	    }
	}
	
	/**
	 * Picks the landing message. A landing needs status 1 and non-null devices and messages,
	 * otherwise it is hidden. The entry under shortId is used when it is visible, has a first
	 * message id, and that message is complete; in every other case the shared "all" entry is
	 * tried through showDeviceMessage.
	 */
	public final void applyLanding(LandingMain lmLanding, boolean showAnimation) {
	    if (lmLanding == null || lmLanding.status != 1 || lmLanding.devices == null || lmLanding.messages == null) {
	        hideLanding();
	    } else if (!StringUtils.isEmpty(shortId)) {
	        Device device = lmLanding.devices.get(shortId);
	        if (device != null) {
	            String msgId = device.getFirstMessage();
	            if (device.isVisible() && !StringUtils.isEmpty(msgId)) {
	                Message message = lmLanding.messages.get(msgId);
	                if (isMessageEmpty(message)) {
	                    showDeviceMessage(lmLanding, showAnimation);
	                } else {
	                    showLandingMessage(message, showAnimation);
	                }
	            } else {
	                showDeviceMessage(lmLanding, showAnimation);
	            }
	        } else {
	            showDeviceMessage(lmLanding, showAnimation);
	        }
	    } else {
	        hideLanding();
	    }
	}
	
	/**
	 * True when the message is null or any of text, title, button text or url is empty. Such a
	 * message is never shown.
	 */
	public static boolean isMessageEmpty(Message message) {
	    return message == null || StringUtils.isEmpty(message.text)
	            || StringUtils.isEmpty(message.title) || StringUtils.isEmpty(message.text_button)
	            || StringUtils.isEmpty(message.url);
	}
	
	/**
	 * Fallback that uses the "all" device entry; a missing, invisible or incomplete entry hides
	 * the landing.
	 */
	public final void showDeviceMessage(LandingMain lmLanding, boolean showAnimation) {
	    Device device = lmLanding.devices.get("all");
        if (device != null) {
            String msgId = device.getFirstMessage();
            if (device.isVisible() && !StringUtils.isEmpty(msgId)) {
                Message message = lmLanding.messages.get(msgId);
                if (isMessageEmpty(message)) {
                    hideLanding();
                } else {
                    showLandingMessage(message, showAnimation);
                }
            } else {
                hideLanding();
            }
        } else {
            hideLanding();
        }
	}
	
	/**
	 * Fills the landing card and wires its button; the flag set first tells loadLandingInfo that a
	 * landing is already on screen.
	 */
	public final void showLandingMessage(final Message message, boolean showAnimation) {
	    landingShown = true;
	    landingTitle.setText(message.title);
	    landingDesc.setText(message.text);
	    landingButton.setText(message.text_button);
	    // The button opens the message url with short_id appended as a query parameter; an empty
	    // short id is sent as "undefined".
	    landingButton.setOnClickListener(v -> {
	        String currentShortId = shortId;
	        if (StringUtils.isEmpty(currentShortId)) {
	            currentShortId = "undefined";
	        }
	        Analytics.logLandingClick();
            BrowserActivity.open(getActivity(), 
                    message.title, 
                    message.url + "?short_id=" + currentShortId, true, false, true);
        });
	    if (showAnimation) {
	        // The animated path waits 500 ms, then hides the add-document divider and calls
	        // AnimUtils.expand with 700. The static path does the same at once without animation.
	        landingView.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    hideAddDocDivider();
                    AnimUtils.expand(landingView, landingView.findViewById(R.id.layoutLandingInfo), 700);
                }
            }, 500);
	    } else {
	        hideAddDocDivider();
	        landingView.setVisibility(View.VISIBLE);
	    }
	}
	
	/**
	 * The divider and the landing card are not shown together; each path that shows the landing
	 * calls this first.
	 */
	public final void hideAddDocDivider() {
	    if (addDocDivider.getVisibility() == View.VISIBLE) {
	        addDocDivider.setVisibility(View.GONE);
	    }
	}
	
	public final void hideLanding() {
	    landingView.setVisibility(View.GONE);
	}
	
	/**
	 * Despite its name, this only logs a landing load error, and only when NumberParser reports
	 * analytics enabled.
	 */
	public final void trackRateShown() {
	    if (NumberParser.isAnalyticsEnabled(c)) {
	        Analytics.logLandingError();
	    }
	}
	
	/**
	 * Stores now − 18000000 ms (5 hours) as the last attempt. Against the 6-hour gate in
	 * onCreateView, the next check becomes due 1 hour from now. The stored value is clamped so it
	 * is never negative.
	 */
	public final void resetCheckAttempt() {
	    long diff = System.currentTimeMillis() - 18000000L;
	    if (diff < 0) {
	        diff = 0;
	    }
	    prefs.edit().putLong("last_check_doc_fines_time_attempts", diff).commit();
	    docAdapter.setFinesWasCheck(true);
	    // Marking as checked before the rebuild lets the summary show the locally stored counts.
	    buildDocumentList();
	}
	
	/**
	 * Shows the contest text when non-empty and hides the text view when empty. It does nothing
	 * while the contest view was never inflated.
	 */
	public final void showContestDesc(String contestDesc) {
	    if (contestDescText != null) {
	        if (!StringUtils.isEmpty(contestDesc)) {
                contestDescText.setVisibility(View.VISIBLE);
                contestDescText.setText(contestDesc);
            } else {
                contestDescText.setVisibility(View.GONE);
            }
	    }
	}
	
	@Override
    public void onDestroy() {
		EventBus.getDefault().unregister(this);
        // EventBus is unregistered first, so no event handler runs while the fragment is torn
        // down.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        
        super.onDestroy();
    }
	
	/**
	 * Rebuilds every row and the summary from FinesDataManager. For each document it picks the
	 * fine count and check time from the fresher of two stored sources. Totals count each distinct
	 * number once, and the OSAGO date card is laid out before the rows are handed to the adapter.
	 */
	public final void buildDocumentList() {

		// Returns early when detached, since resources and the activity are needed below.
		if (getActivity() == null) return;
        
        ArrayList<DocInfo> carsIds = new ArrayList<>();
        ArrayList<DocInfo> driversIds = new ArrayList<>();
		
        // Documents of type "2" become cars and type "1" drivers; any other type is skipped.
        if (finesDataManager.getDocList() != null) {
            ArrayList<DocInfoFinesList> docs = (ArrayList<DocInfoFinesList>) finesDataManager.getDocList().getDocuments();
            Iterator<DocInfoFinesList> it = docs.iterator();
            while (it.hasNext()) {
                DocInfo doc = it.next();
                if ("2".equals(doc.getType())){     
                    carsIds.add(doc);
                } else if ("1".equals(doc.getType())){
                    driversIds.add(doc);
                }
            }
        }

        ArrayList<Document> docs = new ArrayList<Document>();
        
        // -1 means no known count. It turns into 0 on the first document with a known count and
        // then accumulates.
        int finesCount = -1;
        long lastCheck = 0;

        osagoAdv = null;
        // The OSAGO date card is offered only when there is exactly one car and its flag says to
        // show it.
        if (carsIds.size() == 1) {
        	DocInfoAdv car = (DocInfoAdv) carsIds.get(0);
        	if (car.isOsagoShow()) {
        		osagoAdv = car;
        	}
        }
        
	    if (osagoDateLayout != null) {

	    	// The OSAGO card's bottom margin is 24dp by default and 16dp when the date card is
	    	// visible under it.
	    	int newMargin = getResources().getDimensionPixelSize(R.dimen.Common_Padding_24dp);
	    	if (osagoAdv != null) {
		    	View osagoDateCard = osagoDateLayout.findViewById(R.id.cvAds);	
		    	((LinearLayout.LayoutParams)osagoDateCard.getLayoutParams()).topMargin = 0;
		    	((LinearLayout.LayoutParams)osagoDateCard.getLayoutParams()).bottomMargin = 0;
		    	
		    	// The index is captured for the two click listeners, which may fire after later
		    	// rebuilds.
		    	int osagoIndex = osagoAdv.getIndex();
		    	
		        osagoDateLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		        osagoDateLayout.setVisibility(View.VISIBLE);
		        osagoDateLayout.findViewById(R.id.layoutAds).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Analytics.logOsagoAdsClick(OSAGO_DATE_SCREEN_ID);
						ActivityFinesRequestAuto_.intent(getActivity()).withAds(true).docIndex(osagoIndex).source(OSAGO_DATE_SCREEN_ID).osagoMode(true).start();				
					}
				});
		        osagoDateLayout.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Analytics.logOsagoAdsClose(OSAGO_DATE_SCREEN_ID);
	    				// The hidden state is saved before the collapse, so later rebuilds keep
	    				// the card hidden for this car.
	    				MyFinesUserData.setOsagoShow(c, false, osagoIndex);
	    				AnimUtils.collapse(osagoDateLayout, 300, new AnimUtils.Callback() {
							
							@Override
							public void onEnd() {
								osagoDateLayout.setVisibility(View.GONE);							
							}
						});				
					}
				});
		        newMargin = getResources().getDimensionPixelSize(R.dimen.Common_Padding_16dp);
		    } else {
		        osagoDateLayout.setVisibility(View.GONE);
		    }
	    	
		    ((LinearLayout.LayoutParams)osagoLayout.getLayoutParams()).bottomMargin = newMargin;
	    }

        List<String> cars = new ArrayList<String>();
        Iterator<DocInfo> it = carsIds.iterator();
        while (it.hasNext()) {
            DocInfoAdv doc = (DocInfoAdv) it.next();
            
            String vehicleDesc = "";
            // The car description is filled only when both car id and region id are present,
            // joined by a space.
            if (!StringUtils.isEmpty(doc.getCarId()) && !StringUtils.isEmpty(doc.getRegionId())) {
            	vehicleDesc = doc.getCarId() + " " + doc.getRegionId();
            }
            
            int carIndex = doc.getIndex();
            long gisLastCheck = GisUtils.getCarLastCheck(c, carIndex);
            // The per-number time is scaled by 1000 before it is compared with the per-index time.
            long gisNumberLastCheck = GisUtils.getCarNumberLastCheck(c, doc.getNumber()) * 1000; 
            int gisFinesCount;
        	// Chooses the fresher source. For example, number time 2000 ≥ index time 1000 uses the
        	// per-number count, unless that count is -1. In that case the per-index count and time
        	// are used. When the index time is newer, its count and time win unless its count is
        	// -1, then the per-number count and time remain.
        	if (gisNumberLastCheck >= gisLastCheck) {
        		gisFinesCount = GisUtils.getCarFinesCount(c, doc.getNumber());
        		if (gisFinesCount == -1) {
        			gisFinesCount = MyFinesUserData.getFinesCount(c, carIndex, doc.getNumber(), false);
        			gisNumberLastCheck = gisLastCheck;
        		}
        	} else {
        		gisFinesCount = MyFinesUserData.getFinesCount(c, carIndex, doc.getNumber(), false);
        		if (gisFinesCount != -1) {
        			gisNumberLastCheck = gisLastCheck;
        		} else {
        			gisFinesCount = GisUtils.getCarFinesCount(c, doc.getNumber());
        		}
        	}
            docs.add(new Document(c, DocumentType.Car, doc.getName(), doc.getNumber(), gisFinesCount, gisNumberLastCheck, vehicleDesc, carIndex));
            // Summary totals skip repeated numbers. Two cars with the same number and 3 fines each
            // give two rows but a total of 3.
            if (!cars.contains(doc.getNumber())) {
                cars.add(doc.getNumber());
                
                if (gisFinesCount != -1) {
                	if (finesCount == -1) {
                		finesCount = 0;
                	}
                	finesCount += gisFinesCount;
                }
                // The summary date is the latest check time among distinct numbers.
                if (lastCheck < gisNumberLastCheck) {
                	lastCheck = gisNumberLastCheck;
                }                
            }
        }
        
        List<String> drivers = new ArrayList<String>();
        it = driversIds.iterator();
        while (it.hasNext()) {
            DocInfoAdv doc = (DocInfoAdv) it.next();
            
            String docNumber = doc.getNumber();
            int driverIndex = doc.getIndex();
            
            long gisLastCheck = GisUtils.getDriverLastCheck(c, driverIndex);
            // Same two-source choice as for cars, using the driver stores and the per-number time
            // scaled by 1000.
            long gisNumberLastCheck = GisUtils.getDriverNumberLastCheck(c, doc.getNumber()) * 1000;
            
            int gisFinesCount;
        	if (gisNumberLastCheck >= gisLastCheck) {
        		gisFinesCount = GisUtils.getDriverFinesCount(c, doc.getNumber());
        		if (gisFinesCount == -1) {
        			gisFinesCount = MyFinesUserData.getFinesCount(c, driverIndex, doc.getNumber(), true);
        			gisNumberLastCheck = gisLastCheck;
        		}
        	} else {
        		gisFinesCount = MyFinesUserData.getFinesCount(c, driverIndex, doc.getNumber(), true);
        		if (gisFinesCount != -1) {
        			gisNumberLastCheck = gisLastCheck;
        		} else {
        			gisFinesCount = GisUtils.getDriverFinesCount(c, doc.getNumber());
        		}
        	}
            
            // Driver rows use the short constructor, so they carry no car description, icon name
            // or INN flag.
            docs.add(new Document(DocumentType.Driver, doc.getName(), docNumber, gisFinesCount, gisNumberLastCheck, driverIndex));
            
            if (!drivers.contains(doc.getNumber())) {
                drivers.add(doc.getNumber());
                
                if (gisFinesCount != -1) {
                	if (finesCount == -1) {
                		finesCount = 0;
                	}
                	finesCount += gisFinesCount;
                }
                if (lastCheck < gisNumberLastCheck) {
                	lastCheck = gisNumberLastCheck;
                }                
            }
        }
        
        // The count includes repeated numbers: two documents with the same number still count as
        // more than one.
        boolean isMyDocs = carsIds.size() + driversIds.size() > 1;
    	updateFinesSummary(isMyDocs, finesCount, lastCheck);
        
        // Rows are handed over last, after the summary and the OSAGO card are set.
        docAdapter.setDocuments(docs);
	}
	
    /**
     * Lays out the header for the current document count. With more than one document, the summary
     * header and the rating card go at the top. Otherwise the header is left empty and the rating
     * card goes to the footer.
     */
    public final void updateFinesSummary(boolean isMyDocs, int finesCount, long lastCheck) {
        // Cleared on every call, so with one document or none the summary header disappears.
        headerContainer.removeAllViews();

        if (isMyDocs) {
            if (rateDialogPending) {
                // Both holders are emptied before adding, because rateLayout can be attached to
                // only one parent.
                rateOneDocContainer.removeAllViews();
                rateAllContainer.removeAllViews();
                rateAllContainer.addView(rateLayout);
                bottomRateDivider.setVisibility(View.VISIBLE);
            }
            headerContainer.addView(headerView);
            
            // Count and date stay hidden until a check finished in this state, and whenever checks
            // are skipped.
            if (!docAdapter.isFinesWasCheck() || skipChecks) {
                finesCountText.setVisibility(View.INVISIBLE);
                lastCheckText.setVisibility(View.INVISIBLE);
            } else {
                
                if (finesCount == -1) {
                    finesCountText.setVisibility(View.INVISIBLE);
                } else {
                    String sFinesCount = "";
                    int color = R.color.errorColor;
                    // Zero fines shows the no-fines string in grey; any positive count shows the
                    // count in the error color.
                    if (finesCount == 0) {
                        sFinesCount = getContext().getString(R.string.my_fines_document_no_fines);
                        color = R.color.grey_line;
                    } else {
                        // Three word forms are passed to StringUtils.plural, which picks one for
                        // finesCount.
                        String t = StringUtils.plural(finesCount, new String[] {"штраф", "штрафа", "штрафов" });
                        sFinesCount = getContext().getString(R.string.my_fines_document_fines_count, finesCount, t);
                    }
                    finesCountText.setText(sFinesCount);
                    finesCountText.setTextColor(ContextCompat.getColor(getActivity(), color));
                    finesCountText.setVisibility(View.VISIBLE);
                }
    
                // The date is hidden when no check time is known or when the count is unknown.
                if (lastCheck == 0 || finesCount == -1) {
                    lastCheckText.setVisibility(View.INVISIBLE);
                } else {
                    // The millisecond time is formatted by Joda-Time as day.month.two-digit year.
                    String date = new DateTime(lastCheck).toString("dd.MM.yy");
                    lastCheckText.setText(date);
                    lastCheckText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (rateDialogPending) {
                rateAllContainer.removeAllViews();
                rateOneDocContainer.removeAllViews();
                rateOneDocContainer.addView(rateLayout);
                bottomRateDivider.setVisibility(View.GONE);
            }
        }
    }
    
	/**
	 * Empty-state layout. It hides the main card, shows the add-document card, and moves the
	 * contest view into the footer with its initial dividers. The add-document divider appears
	 * only while the landing card is hidden.
	 */
	public final void showDocumentsView() {
        mainLayout.setVisibility(View.GONE);
        addDocLayout.setVisibility(View.VISIBLE);
        if (landingView.getVisibility() == View.GONE) {
            addDocDivider.setVisibility(View.VISIBLE);
        }
        if (contestView != null) {
            contestLayoutAfterCard.removeAllViews();
            contestContainer.removeAllViews();
            contestLayoutAfterCard.addView(contestView);
            docsInitDivider.setVisibility(View.VISIBLE);
            docsTopDivider.setVisibility(View.VISIBLE);
            dividerContestThin.setVisibility(View.GONE);
        }
	}
	
	@Override
	public void onResume() {
        super.onResume();
        // Rebuilds on each return to the screen, so documents added or removed elsewhere appear.
        updateCounters();
	}
	
	/**
	 * Switches between the filled and empty layouts by the adapter's document count. With
	 * documents, the contest view goes to the top header and the rating shown event is logged
	 * while a rating is pending; this happens on every call. The landing card's top margin is 8dp
	 * when filled and 24dp when empty.
	 */
	public final void updateDocumentsVisibility() {
        if (docAdapter != null) {
            if (docAdapter.getDocumentCount() > 0) {
                addDocLayout.setVisibility(View.GONE);
                addDocDivider.setVisibility(View.GONE);
                if (contestView != null) {
                    contestLayoutAfterCard.removeAllViews();
                    contestContainer.removeAllViews();
                    contestContainer.addView(contestView);
                    docsTopDivider.setVisibility(View.GONE);
                    docsInitDivider.setVisibility(View.GONE);
                    dividerContestThin.setVisibility(View.VISIBLE);
                }
                mainLayout.setVisibility(View.VISIBLE);
                if (rateDialogPending) {
                    Analytics.logRateShown(rateStage);
                }
                
                ((LinearLayout.LayoutParams)landingView.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.Common_Padding_8dp);
            } else {
                showDocumentsView();
                ((LinearLayout.LayoutParams)landingView.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.Common_Padding_24dp);
            }
        }
	}
	/**
	 * Hides the keyboard and sets pan mode. It then rebuilds rows before choosing the layout,
	 * since updateDocumentsVisibility reads the count that buildDocumentList just set. Finally it
	 * refreshes the receipts badge and the PDD update indicator.
	 */
	public final void updateCounters() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        	
		buildDocumentList();
		updateDocumentsVisibility();
		
		if (receiptCountText != null) {
		    SharedPreferences receiptPrefs = c.getSharedPreferences("FinesPay", Context.MODE_PRIVATE);
	        int count = receiptPrefs.getInt("receipt_new_count", 0);
	        // A positive number of new receipts shows the number in place of the icon; zero shows
	        // the icon.
	        if (count > 0) {
	        	receiptCountText.setVisibility(View.VISIBLE);
	        	receiptIcon.setVisibility(View.GONE);
	        } else {
	        	receiptCountText.setVisibility(View.GONE);
	        	receiptIcon.setVisibility(View.VISIBLE);
	        }
	        receiptCountText.setText(String.valueOf(count));
		}
		
		if (updateInfoText != null) {
		    int actualVersion = contestInfo.getPddVersion();
		    int localVersion = prefs.getInt("last_save_change_pdd_version", 0);
		    
            // The update text replaces the icon when the contest provider reports a PDD version
            // newer than the last one saved in preferences.
            if (actualVersion > localVersion) {
            	updateInfoText.setVisibility(View.VISIBLE);
            	updateInfoIcon.setVisibility(View.GONE);
            } else {
            	updateInfoText.setVisibility(View.GONE);
            	updateInfoIcon.setVisibility(View.VISIBLE);
            }
		}
		
	}
	
	/** (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// One handler serves every click target wired in onCreateView and the rating buttons wired
		// later in this switch.
		switch (v.getId()) {
		case R.id.findAllFinesLayout:
		    // The adapter is put into multi-check mode before the multi-check screen opens.
		    docAdapter.setMultiCheck(true);
			openMultiCheck(getActivity(), finesDataManager);
			break;
		case R.id.contestGroup:
            BrowserActivity.openContest(getActivity());
			break;
		case R.id.layoutNewArticle:
	        BrowserActivity.openNewArticle(getActivity(), false, true);
            break;
        case R.id.layoutPayments:
            // Opening payments resets the new receipts count, so the badge goes back to the icon
            // on the next updateCounters.
            c.getSharedPreferences("FinesPay", Context.MODE_PRIVATE).edit().putInt("receipt_new_count", 0).apply();
            startActivity(new Intent(getActivity(), ActivityHistory.class));
            break;
		case R.id.tvMoreSafe:
		    BrowserActivity.openSafety(getActivity(), "Главная");
	        break;
	    case R.id.btnOsago:
	        // The OSAGO tab is reachable only when the host is MainActivity; in any other activity
	        // the tap does nothing.
	        if (getActivity() instanceof MainActivity) {
	            MainActivity activity = (MainActivity)getActivity();
	            activity.openOsagoFromMain = true;
                activity.showOsagoTab("Главная");
	        }
            break;
		case R.id.btnOrder:
			ActivityFineByOrder_.intent(this)
			.orderType(0)
			.start();
			break;
		case R.id.layoutCard:
		    openSaveCards(getActivity());
			break;
		case R.id.btnHintCheckFines:
		    // The first-input flag is written once, then the request screen opens in first-input
		    // mode.
		    if (!prefs.getBoolean("first_input_end", false)) {
		        prefs.edit().putBoolean("first_input_end", true).apply();
		    }
            ActivityFinesRequestAuto_.intentFromFragment(this)
                    .firstInput(true)
                    .source("Первый ввод").start();
            break;
		// A bad mark swaps the choice for the bad branch and wires its button. Storing 4872 means
		// onCreateView will not set the rating as pending again.
		case R.id.btnManBadMark:
		    rateDialogOpen = true;
			Analytics.logRateMark(rateStage);
			View v1 = rateLayout.findViewById(R.id.layoutManBad);
			animateRateLayout(v1);
			rateLayout.findViewById(R.id.RateArticleRateManBadBtn).setOnClickListener(this);
			prefs.edit().putInt("rate_dialog_last_show_version", 4872).commit();
			break;
		// A good mark does the same with the good branch and shows the store name from
		// NumberParser in its text.
		case R.id.btnManGoodMark:
		    rateDialogOpen = true;
			Analytics.logRateMark(rateStage);
			v1 = rateLayout.findViewById(R.id.layoutManGood);
			animateRateLayout(v1);
			TextView tvRateToAppstore = (TextView) rateLayout.findViewById(R.id.tvRateToAppstore);
			tvRateToAppstore.setText(getString(R.string.RateArticleRateManGoodDesc, NumberParser.getStoreName(getActivity())));
			rateLayout.findViewById(R.id.RateArticleRateManGoodBtn).setOnClickListener(this);
			prefs.edit().putInt("rate_dialog_last_show_version", 4872).commit();
			break;
		// Final good button: collapses the card, opens the store page for the app package and
		// marks the user as rated.
		case R.id.RateArticleRateManGoodBtn:
			collapseView(rateLayout);
			Analytics.logRateGood(rateStage);
			PushFlags.openStore(getActivity(), NumberParser.getAppPackage(c));
			prefs.edit().putBoolean("rate_dialog_user_rated", true).apply();
			break;
		// Final bad button: collapses the card, opens RateHelper's rating screen and marks the
		// user as rated.
		case R.id.RateArticleRateManBadBtn:
			collapseView(rateLayout);
			Analytics.logRateBad(rateStage);
			RateHelper.openRateApp(getActivity());

			prefs.edit().putBoolean("rate_dialog_user_rated", true).apply();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saves the two flags read back in onCreate and onCreateView under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The adapter exists only after onCreateView, so the checked flag is written only then.
		if (docAdapter != null) {
			outState.putBoolean("arg_fines_was_check", docAdapter.isFinesWasCheck());
		}
		outState.putBoolean("may_log_data_osago", osagoAdsEnabled);
	}

	/**
	 * Plays the exit animation on the mark choice and hides it at the end, then plays the enter
	 * animation on v and makes v visible at once.
	 */
	public final void animateRateLayout(View v) {
		final View manVarLayout = rateLayout.findViewById(R.id.manVarChoiceLayout);
		Animation anOut = AnimationUtils.loadAnimation(c, R.anim.set_alpha_translate_exit);
		anOut.setAnimationListener(new Animation.AnimationListener() {				
			@Override
			public void onAnimationStart(Animation arg0) {
			}					
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}					
			@Override
			public void onAnimationEnd(Animation arg0) {
				manVarLayout.setVisibility(View.GONE);
			}
		});
		manVarLayout.startAnimation(anOut);
		
		Animation anIn = AnimationUtils.loadAnimation(c, R.anim.set_alpha_translate_enter);
		anIn.setAnimationListener(new Animation.AnimationListener() {				
			@Override
			public void onAnimationStart(Animation arg0) {
			}					
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}					
			@Override
			public void onAnimationEnd(Animation arg0) {
				manVarLayout.setVisibility(View.GONE);
			}
		});
		v.startAnimation(anIn);
		v.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Removes the adapter's rating view. It hides rateLayout only after a mark was tapped.
	 */
	public void hideRateLayout() {
	    if (rateDialogOpen) {
	        rateLayout.setVisibility(View.GONE);
	    }
        if (docAdapter != null) {
            docAdapter.removeRateView();
        }
    }
	
	/**
	 * Row model for the adapter and Parcelable for state transfer. A finesCount of -1 means
	 * unknown, and lastCheck is in milliseconds.
	 */
	public static class Document implements Parcelable {
		public int index = -1;
		public DocumentType type;
		public String name;
		public String id;
		public String carNumber = "";
		public int finesCount;
		public long lastCheck;
		public String iconResName = "";
		public boolean inn;
		
		public Document(DocumentType type, String name, String id, int finesCount, long lastCheck, int index) {
            this.type = type;
            this.name = name;
            this.id = id;
            this.finesCount = finesCount;
            this.lastCheck = lastCheck;
            this.index = index;
        }
		
		/**
		 * Car rows also get the car description in carNumber and load the icon name and INN flag
		 * for this index from MyFinesUserData.
		 */
		public Document(Context c, DocumentType type, String name, String id, int finesCount, long lastCheck, String carNumber, int index) {
			this(type, name, id, finesCount, lastCheck, index);
			this.carNumber = carNumber;
			this.iconResName = MyFinesUserData.getIconResName(c, index);
			this.inn = MyFinesUserData.isInn(c, index);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Fields are written in a fixed order that the Parcel constructor reads back; adding a
		 * field needs a change to both.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		    dest.writeInt(index);
			// The type is stored as its ordinal, or -1 for null, and read back by position in
			// DocumentType.values().
			dest.writeInt(type == null ? -1 : type.ordinal());
			dest.writeString(name);
			dest.writeString(id);
			dest.writeString(carNumber);
			dest.writeInt(finesCount);
			dest.writeLong(lastCheck);
			dest.writeString(iconResName);
			// Parcel has no boolean writer here, so the flag travels as one byte.
			dest.writeByte((byte) (inn ? 1 : 0));
		}

		public Document(Parcel in) {
		    index = in.readInt();
		    int typeIndex = in.readInt();
			type = typeIndex == -1 ? null : DocumentType.values()[typeIndex];
			name = in.readString();
			id = in.readString();
			carNumber = in.readString();
			finesCount = in.readInt();
			lastCheck = in.readLong();
			iconResName = in.readString();
			inn = in.readByte() != 0;
		}

		/**
		 * Factory required by Parcelable to rebuild rows and arrays from a Parcel.
		 */
		public static final Creator<Document> CREATOR = new Creator<Document>() {

			@Override
			public Document createFromParcel(Parcel in) {
				return new Document(in);
			}

			@Override
			public Document[] newArray(int size) {
				return new Document[size];
			}
		};
	}
	
    /**
     * On a PDD change, refreshes the contest text; a null description leaves the current text as
     * it is.
     */
    public void onEvent(PddChangedEvent event) {
	    if (contestInfo != null) {
	        String contestDesc = contestInfo.getContestDesc();
	        if (contestDesc !=  null) {
	            showContestDesc(contestDesc);
	        }
        }
    }
	
    /**
     * Adopts the event's short id only while none is set and the views exist, then loads the
     * landing for it.
     */
    public void onEvent(LandingEvent event) {
        if (landingView != null && StringUtils.isEmpty(shortId)) {
            shortId = event.getShortId();
            loadLandingInfo();
        }
    }
    
    /**
     * Refreshes the adapter and reruns the full rebuild, so the counts saved elsewhere show up.
     */
    public void onEvent(FinesUpdatedEvent event) {
        if (docAdapter != null) {
            docAdapter.refresh();
            updateCounters();
        }
    }
    
    /**
     * Logs the click even when the activity is null. The multi-check data is prepared before the
     * screen starts.
     */
    public static void openMultiCheck(Activity act, FinesDataManager finesDataManager) {
        Analytics.logMultiCheckClick();
        if (act != null) {
            Intent i = new Intent(act, MultiCheckActivity_.class);
            finesDataManager.prepareMultiCheck();
            act.startActivity(i);
            Analytics.logMultiCheckOpened("Верт. список");
        }
    }
    
    /**
     * The value from SaveCardsHelper is the short id, despite the variable name; when empty, a
     * toast replaces opening the page.
     */
    public static void openSaveCards(Activity act) {
        String url = SaveCardsHelper.getShortId(act);
        if (StringUtils.isEmpty(url)) {
            Toast.makeText(act, R.string.SaveCards_NotFound, Toast.LENGTH_LONG).show();
        } else {
            openSaveCardsUrl(act, url);
        }
    }
    
    /**
     * Opens the saved-cards page in BrowserActivity. A signature over the app id, short id and
     * device id, in that order, goes into the URL template with the fingerprint flag.
     */
    public static void openSaveCardsUrl(Activity act, String url) {
        Analytics.logSaveCardsOpen();
        Intent i = new Intent(act, BrowserActivity.class);
        i.putExtra("site_title", act.getString(R.string.SaveCards_Title));
        
        String androidId = SaveCardsHelper.getDeviceId(act.getApplicationContext());
        
        List<String> sig = new ArrayList<>();
        String appId = RphApi.getAppId();
        sig.add(appId);
        sig.add(url);
        sig.add(androidId);
        // The signed list and the template arguments share appId, url and androidId, so the values
        // in the URL are the ones that were signed.
        String sign = RphApi.sign(sig);
        
        i.putExtra("site_url", act.getString(R.string.SaveCards_Template, 
                AppInfo.forActivity(act).getId(), 
                url,
                appId,
                androidId,
                sign,
                FingerprintUtils.isAvailable(act.getApplicationContext()) ? "1" : "0"));
        act.startActivity(i);
    }


}
