/*
 * Drives an expandable list that splits a set of fines into five fixed groups and draws a header
 * and rows for each. setFines sorts the fines and calls rebuildGroups, which fills the groups
 * SparseArray: index 0 holds unmarked GIS/GIBDD fines, 1 FSSP fines, 2 toll-road fines, 3 accepted
 * paid fines and 4 fines the user marked as Paid or Mistake. rebuildGroups also sets the empty
 * flags and emptyState, recomputes the counters and notifies the list. getGroupView and
 * getChildView read those flags, plus paidState/roadState and the error strings set by the
 * fragment, to swap real rows for empty-state, placeholder or reload views. groups stays null
 * until setFines runs, so setFines must be called before the list asks for counts.
 */
package org.fenromex.data.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.URLUtil;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.core.FinesGroup;
import com.bumptech.glide.request.target.Target;
import app.core.StringUtils;
import app.core.CacheFileHelper;
import app.core.ListItemCallback;
import app.core.PreferencesProvider;
import app.core.KeyboardUtils;
import app.core.SharingDataStore;
import app.core.BrowserLauncher;
import app.core.CrashReporter2;
import app.core.TextHelper;
import app.core.ArticleStorage;
import app.core.StatsCounter;
import app.core.MapsProvider;
import app.core.ImageUtils;
import com.bumptech.glide.request.RequestListener;
import app.core.ContextColors;

import org.fenromex.R;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoFines;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.data.items.fine.MyFineListInfo;
import org.fenromex.data.nofinebanner.FBanner;
import org.fenromex.data.nofinebanner.FButton;
import org.fenromex.ui.activity.BrowserActivity;
import org.fenromex.ui.activity.fines.ActivityFineByOrder;
import org.fenromex.ui.activity.fines.ActivityFinesAbstract;
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2;
import org.fenromex.ui.activity.fines.MyFinesDriverListActivity;
import org.fenromex.ui.dialogs.InnDocumentDialog;
import org.fenromex.ui.fragments.MyFinesListTabFragment;

/**
 * Most methods below branch on the group indices fixed by rebuildGroups. 0 is no-mark fines, 1 is
 * FSSP, 2 is toll road, 3 is accepted paid and 4 is user marks. Changing that order means changing
 * every such branch.
 */
public class MyFinesListAdapter extends BaseExpandableListAdapter {

    // Base

    public ActivityFinesAbstract activity;
    public Context context;
    public LayoutInflater inflater;
    public LayoutInflater groupInflater;
    public ArrayList<MyFineInfo> fines;
    /**
     * Keyed by a fine's hashCode; the value says whether that fine is marked as paid. buildGroup
     * reads it only for GIS fines in the first three groups.
     */
    public final HashMap<Integer, Boolean> fineMarks;

    /**
     * Built only by rebuildGroups, with keys 0 to 4; null before the first setFines call.
     */
    public SparseArray<FinesGroup> groups;
    public CacheFileHelper cacheHelper;
    public MyFinesListTabFragment fragment;

    // Flags

    public boolean paidEmpty;
    /**
     * Each of these flags is true when rebuildGroups found no real fines for that group and
     * inserted a single placeholder item.
     */
    public boolean roadEmpty;
    public boolean fsspEmpty;
    public boolean userMarksEmpty;
    public final boolean showDetails;
    public final ListItemCallback listener;

    /**
     * Set by rebuildGroups: No_Empty when at least one unmarked fine is GIS, EmptyGis when the
     * unmarked fines are GIBDD-only, Empty when there are none.
     */
    public EmptyFines emptyState = EmptyFines.No_Empty;
    /**
     * When left empty, the placeholder child of group 3 (or group 2 for roadEmptyText) is drawn as
     * a bare View with no content.
     */
    public String paidEmptyText = "";
    public String roadEmptyText = "";
    /**
     * Records that adjustEmptyGisLayout last saw the full empty layout (a last child or a
     * non-EmptyGis state). The next compact EmptyGis layout then animates the top and bottom
     * blocks away instead of hiding them at once.
     */
    public boolean pendingGisLayout = false;

    public boolean yandexMap;

    /**
     * Filled by recalcStats. The plain counters normally cover archived acknowledged fines and the
     * *Two counters cover all acknowledged ones. They fall back to the *Two totals when no group
     * has archived acknowledged fines.
     */
    public int noMarksSum;
    public int noMarksCount;
    public int noMarksCountTwo;

    public int fsspSum;
    public int fsspCount;
    public int fsspCountTwo;

    public int roadSum;
    public int roadCount;
    public int roadCountTwo;

    /**
     * isPaidLoading treats 1 as loading. The reload and expand handlers set 2, and getGroupView
     * reports 2 as an error when the group is not loading.
     */
    public int paidState = 0;
    /**
     * A non-empty value adds a reload row at the end of group 3 and makes the extra positions
     * unselectable.
     */
    public String paidError = "";

    public int roadState = 0;
    public String roadError = "";

    public boolean fromFines;
    /**
     * Controls the mistakeDivider in both reload rows; rebuildGroups sets it from whether any fine
     * is accepted as paid.
     */
    public boolean hasAcceptedPaid = true;
    /**
     * While false, the first render of the FSSP header expands group 1 and flips this to true, so
     * the auto-expand happens once.
     */
    public boolean fsspExpanded;
    public Boolean showRoadGroup;
	/**
	 * True only after the empty-state view handed its info block to fragment.showOsagoBanner.
	 */
	public boolean bannerShown = false;

    /**
     * Its size shapes the empty layout (one document versus two) and is passed to each row as a
     * single- or multi-document flag.
     */
    public List<? extends DocInfo> docs = new ArrayList<>();
    /**
     * Set by initEmptyMode: 2 for a first document of type "2" with no saved cars, 1 for type "1"
     * with no saved drivers, otherwise 0. onCheckFinesClick acts only on 1 or 2.
     */
    public int emptyMode = 0;
    /**
     * Set when the notification-settings screen was opened from the empty state;
     * refreshIfSettingsChanged consumes it.
     */
    public boolean awaitingSettings = false;

    /**
     * Only stores dependencies and computes emptyMode; the groups are built later by setFines.
     */
    public MyFinesListAdapter(ActivityFinesAbstract fa, final MyFinesListTabFragment fragment, HashMap<Integer, Boolean> marks, boolean showDetails, final ListItemCallback listener, boolean fromFines, List<? extends DocInfo> docs, boolean fsspExpanded, boolean showRoadGroup) {
        activity = fa;
        // The application context is used for resources and helpers, while the activity itself is
        // kept for navigation and dialogs.
        context = fa.getApplicationContext();
        inflater = (LayoutInflater) fa.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fineMarks = marks;
        this.showDetails = showDetails;
        this.listener = listener;
        this.fragment = fragment;
        this.groupInflater = fa.getLayoutInflater();
        this.fromFines = fromFines;
        this.docs = docs;
        this.fsspExpanded = fsspExpanded;
        // The map flavour is read once here and passed to every row bind, so a later change of
        // provider needs a new adapter.
        this.yandexMap = MapsProvider.isYandexMap(context);
        this.cacheHelper = CacheFileHelper.getInstance(context);
        this.showRoadGroup = showRoadGroup;

        // Must run after context and docs are assigned, because it reads both.
        initEmptyMode();
    }

	/**
	 * Position -2 stands for "no particular document". Banner callers then open the general help
	 * page instead of the per-document dialog.
	 */
	public static boolean isNoIndex(int position) {
		return position == -2;
	}

    /**
     * Delegates to the fragment, which owns the ads block shown outside the list.
     */
    private void clearAdsBlock() {
        fragment.clearAdsBlock();
    }

    private void onAddCarClick(View v) {
        // Used by the empty-state button when the only document has type "2" and no cars are
        // saved; both branches start MyFinesCarListActivity2.openDriverFinesRequest.
        if (activity instanceof MyFinesCarListActivity2)
            MyFinesCarListActivity2.openDriverFinesRequest(activity);
        else MyFinesCarListActivity2.openDriverFinesRequest(activity);
    }

    private void onAddDriverClick(View v) {
        // Used by the empty-state button when the only document has type "1" and no drivers are
        // saved; starts MyFinesDriverListActivity.openAutoFinesRequest.
        if (activity instanceof MyFinesDriverListActivity)
			MyFinesDriverListActivity.openAutoFinesRequest(activity);
        else MyFinesDriverListActivity.openAutoFinesRequest(activity);
    }

    private void onInnClick(int position, View v) {
        // Logs the click first, then chooses the target by position: -2 opens help, any other
        // value opens the document dialog for that position.
        ArticleStorage.logInnBannerClick();
        if (isNoIndex(position)) {
			BrowserActivity.openInnHelp(activity);
		} else {
			InnDocumentDialog.Companion.show(activity, true, position, fromFines);
		}
    }

    public final void openFineByOrder() {
        // Shared by the empty-state and group-header "check order" buttons, so both open
        // ActivityFineByOrder with the same arguments.
        ActivityFineByOrder.start(activity, 3, true);
    }

    private void onEmptyCheckOrderClick(View v) {
        openFineByOrder();
    }

    private void onReloadPaidClick(View v) {
        // Forces a fresh paid request and marks the state as requested. It then clears paidError,
        // which drops the extra reload row from getChildrenCount, and collapses group 3 so the
        // stale rows close.
        fragment.loadPaidFines(true);
        paidState = 2;
        paidError = "";
        fragment.listView.collapseGroup(3);
    }

    private void onReloadRoadClick(View v) {
        // Same sequence as the paid reload, applied to the toll-road state and group 2.
        fragment.loadRoadFines(true);
        roadState = 2;
        roadError = "";
        fragment.listView.collapseGroup(2);
    }

    private void onFineClick(MyFineListInfo info) {
        // Counters are refreshed before the listener runs, so a listener that reads hasNoMarks or
        // hasFsspFines sees current values.
        recalcStats();
        if (listener != null)
            listener.onItemClick(info);
    }

    private void onCheckFinesClick(View v) {
        // With emptyMode 0 the click does nothing; the mode is fixed when the adapter is
        // constructed.
        if (emptyMode == 2) {
            if (activity instanceof MyFinesCarListActivity2)
                MyFinesCarListActivity2.openDriverFinesRequest(activity);
            else MyFinesCarListActivity2.openDriverFinesRequest(activity);
        } else if (emptyMode == 1) {
            if (activity instanceof MyFinesDriverListActivity)
                MyFinesDriverListActivity.openAutoFinesRequest(activity);
            else MyFinesDriverListActivity.openAutoFinesRequest(activity);
        }
    }

    private void onGroupCheckOrderClick(View v) {
        openFineByOrder();
    }

    private void onBannerActionClick(String action, View v) {
        // The banner button's action string is opened as a site in BrowserActivity.
        BrowserActivity.Companion.openSite(activity, action);
    }

    public static void onBannerCloseClick(View bannerRoot, boolean noIndex, Context ctx, int position, View v) {
        // Static so bindVehicleAds, which is also static, can wire the close button. The banner
        // view collapses over a short animation before the preference is written.
        ArticleStorage.logInnBannerClose();
        KeyboardUtils.collapse(bannerRoot, 300);
        if (noIndex) {
			// With no document index the banner is switched off for all documents through a shared
			// preference. Otherwise only the banner for that position is hidden through
			// MyFinesUserData.
			PreferencesProvider.get(ctx).edit().putBoolean("show_block_inn_many_cars", false).apply();
		} else {
			MyFinesUserData.hideLegalEntity(ctx, position);
		}
    }

    /** Показывает рекламный блок без отступов, описание — не более 5 строк */
    public static void applyAdsStyle(View adsBlock) {
        // Padding is zeroed because the block sits inside the list's own padded card.
        adsBlock.setVisibility(View.VISIBLE);
        adsBlock.setPadding(0, 0, 0, 0);
        ((TextView) adsBlock.findViewById(R.id.tvAdsDesc)).setMaxLines(5);
    }

    /** Заполняет данными рекламный блок с баннером сервиса для транспорта.
     * @param transparentBack — если true, то зона с рекламой остается прозрачной, что бы просвечивала карточка с авто/водителем
     */
    public static void bindVehicleAds(final ActivityFinesAbstract activity, final View adsBlock, final int position, boolean transparentBack, final boolean fromFines) {
        // The application context is used for string lookups, while the activity is kept for the
        // dialog and browser that the click handlers open.
        final Context ctx = activity.getApplicationContext();
        applyAdsStyle(adsBlock);

        ImageView ivAds = (ImageView) adsBlock.findViewById(R.id.ivAdsImage);
        ivAds.setImageResource(R.drawable.ic_docs_legal);

        ((TextView) adsBlock.findViewById(R.id.tvAdsTitle))
                .setText(R.string.ServiceVehicleBannerTitle);

        // With a transparent block the card inside takes the FinesBackAd colour, so the strip
        // still reads as a separate band over the parent card.
        if (transparentBack) {
            adsBlock.setBackgroundColor(ContextColors.getColor(activity, android.R.color.transparent));
            CardView cvAdsBand = (CardView) adsBlock.findViewById(R.id.cvAds);
            cvAdsBand.setCardBackgroundColor(ContextColors.getColor(activity, R.color.FinesBackAd));
        }

        final boolean isNoIndex = isNoIndex(position);
        // With no index the description ends with a "more" arrow; otherwise it uses the INN
        // wording. That fragment is then placed into the full description and highlighted.
        String descRaw = ctx.getString(isNoIndex ? R.string.MoreRightArrow : R.string.ServiceVehicleBannerDescINN);
        String desc = ctx.getString(R.string.ServiceVehicleBannerDesc, descRaw);
        ((TextView) adsBlock.findViewById(R.id.tvAdsDesc)).setText(TextHelper.highlightText(activity, desc, descRaw, false));
        View closeBtn = adsBlock.findViewById(R.id.ivClose);
        closeBtn.setVisibility(View.VISIBLE);
        // The close handler receives the position and the no-index flag captured here, so it hides
        // the right banner or turns off the global preference.
        closeBtn.setOnClickListener(v -> onBannerCloseClick(adsBlock, isNoIndex, ctx, position, v));

        // A tap on the whole ads area behaves like onInnClick: it logs, then opens help for -2 or
        // the document dialog for the given position.
        adsBlock.findViewById(R.id.layoutAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleStorage.logInnBannerClick();
				if (isNoIndex) {
					BrowserActivity.openInnHelp(activity);
				} else {
					InnDocumentDialog.Companion.show(activity, true, position, fromFines);
				}
            }
        });

    }

    public boolean hasNoMarks() {
        // Reads the counter set by recalcStats, so it reflects the last rebuild or fine click, not
        // the live group contents.
        return noMarksCount > 0;
    }

    public boolean isPaidLoading() {
        return paidState == 1;
    }

    public boolean hasRoadFines() {
        return roadCount > 0;
    }

    public boolean isRoadLoading() {
        return roadState == 1;
    }

    public final boolean isPaidHidden(int groupPosition) {
        // The paid group is marked hidden whenever the list is not in one of the two empty states.
        return groupPosition == 3 && !isEmptyFines();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups 1 to 4 always hold at least one item (a placeholder when empty), so cc is 0 only
        // for group 0.
        int cc = groups.get(groupPosition).getItems().size();

        // Group 0 reserves an extra first row for the empty-state layout. With EmptyGis and two
        // GIBDD fines the count is 3: row 0 is the empty layout and rows 1 and 2 are the fines.
        // With no fines at all the count is 1.
        if (groupPosition == 0) {
            if (cc > 0) {
                return emptyState == EmptyFines.EmptyGis ? cc + 1 : cc;
            }
            return cc + 1;
        }

        // One extra row is added for the reload view when loading failed. For example, three paid
        // fines plus an error give four children, the last being the reload row.
        if (groupPosition == 3 && !StringUtils.isEmpty(paidError) && cc > 0) {
            return cc + 1;
        }

        if (groupPosition == 2 && !StringUtils.isEmpty(roadError) && cc > 0) {
            return cc + 1;
        }

        return cc;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Shifts positions by one in EmptyGis so row 0 maps to no item. The extra reload row of
        // groups 2 and 3 never reaches this method, because getChildView returns the reload view
        // for it first.
        if (groupPosition == 0 && emptyState == EmptyFines.EmptyGis) {
            if (childPosition == 0)
                return null;
            return groups.get(groupPosition).getItems().get(childPosition - 1);
        }
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the raw group positions and every child id is 0, so the list must not rely on
        // ids across rebuilds.
        return false;
    }

    public boolean isEmptyFines() {
        // Both states show the no-fines layout in group 0; EmptyGis also lists GIBDD fines below
        // it.
        return emptyState == EmptyFines.Empty
                || emptyState == EmptyFines.EmptyGis;
    }

    public final boolean bindBanner(View parent) {

        // The banner comes from SharingDataStore each time this runs, so it is re-read on every
        // empty-state render.
        SharingDataStore ds = new SharingDataStore(context);
        FBanner fb = ds.getBanner();
        // Returns true whenever a stored banner exists and binding does not throw, even if the
        // banner has no icon, text or button.
        if (fb != null) {

            try {
                // Установим иконку

                String iconUrl = fb.getIcon();
                // The icon is loaded only for a non-blank, syntactically valid URL; otherwise the
                // icon view keeps its layout visibility.
                if (!TextHelper.isBlank(iconUrl) && URLUtil.isValidUrl(iconUrl)) {
                    ImageView ivIcon = (ImageView) parent.findViewById(R.id.ivFineBanner);
                    ivIcon.setVisibility(View.VISIBLE);
                    // Both listener callbacks return false, so Glide still handles the result
                    // itself and sets the image or error state on the view.
                    Glide.with(context)
                            .load(fb.getIcon())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> glideTarget, DataSource dataSource, boolean z) {
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException glideException, Object obj, Target<Drawable> glideTarget, boolean z) {
                                    return false;
                                }
                            })
                            .into(ivIcon);
                }

                // Установим текст

                String text = fb.getText();
                if (!TextHelper.isBlank(text)) {
                    TextView tvText = (TextView) parent.findViewById(R.id.tvFineBannerText);
                    // A pipe marks the highlighted part. For "Pay |now| today" the parts are "Pay
                    // ", "now" and " today"; they are joined to "Pay now today" and characters 4
                    // to 7 ("now") get the highlight. Only the second part is ever highlighted.
                    String[] texts = text.split("\\|");

                    // In night mode the banner colour goes through parseNightColor; otherwise an
                    // unparsable colour falls back to black.
                    if (ImageUtils.isNightMode(activity))
                        tvText.setTextColor(ImageUtils.parseNightColor(fb.getTextColor()));
                    else tvText.setTextColor(TextHelper.parseColorOrBlack(fb.getTextColor()));

                    if (texts.length > 1) {
                        String firstText = texts[0];
                        String secondText = texts[1];
                        String textN = TextUtils.join("", texts);
                        Spannable spanText = new SpannableString(textN);

                        // Offsets refer to the joined string: the span starts where the first part
                        // ends and covers exactly the length of the second part.
                        int firstPos = firstText.length();
                        int secondPos = firstPos + secondText.length();

                        spanText.setSpan(
                                new BackgroundColorSpan(TextHelper.parseColorOrBlack(
                                        fb.getTextSelectionColor())), firstPos, secondPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The highlighted part gets black text and bold, whatever text colour was
                        // set above, so it stays readable on the selection background.
                        spanText.setSpan(
                                new ForegroundColorSpan(Color.BLACK), firstPos, secondPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        spanText.setSpan(
                                new StyleSpan(Typeface.BOLD), firstPos, secondPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvText.setText(spanText);

                    } else {
                        tvText.setText(text);
                    }
                }

                // Обработаем кнопку

                FButton button = fb.getButton();
                if (button != null) {
                    final String action = button.getAction();
                    if (!TextHelper.isBlank(action)) {
                        MaterialButton btn = (MaterialButton) parent.findViewById(R.id.btnFineBannerAction);
                        btn.setVisibility(View.VISIBLE);
                        String btnText = button.getText();
                        if (!TextHelper.isBlank(btnText)) {
                            btn.setText(btnText);
                        }

                        // Button text falls back to white when its colour cannot be parsed.
                        btn.setTextColor(TextHelper.parseColorOrWhite(button.getTextColor()));
                        ArrayList<String> colors = button.getBackgroundColors();

                        if (colors != null && !colors.isEmpty()) {
                            // One colour becomes a plain tint. Two or more build a left-to-right
                            // gradient from the first two colours, and any further colours are
                            // ignored.
                            if (colors.size() == 1) {
                                btn.setBackgroundTintList(ColorStateList.valueOf(
                                        TextHelper.parseSecondaryColor(context, colors.get(0))));

                            } else {
                                // The tint is cleared so it does not paint over the gradient
                                // drawable set below.
                                btn.setBackgroundTintList(null);
                                int[] colorIds = {
                                        TextHelper.parseSecondaryColor(context, colors.get(0)),
                                        TextHelper.parseSecondaryColor(context, colors.get(1))};

                                GradientDrawable gdGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorIds);
                                gdGradient.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.Common_Padding_10dp));
                                // The gradient is wrapped in a ripple drawable so the button still
                                // shows touch feedback.
                                btn.setBackgroundDrawable(ImageUtils.createRippleDrawable(ContextColors.getColor(context, R.color.final_color_white_tr), gdGradient));
                            }
                        }

                        btn.setOnClickListener(v -> onBannerActionClick(action, v));
                    }
                }
                return true;

            } catch (Exception e) {
                // Any failure while binding is recorded and the method returns false, so the
                // caller treats it as "no banner", even though some views may already be changed.
                CrashReporter2.getInstance().recordException(e);
            }
        }
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Rows are bound with the application context; the activity is still used for navigation.
        final Context appContext = activity.getApplicationContext();

        if (groupPosition == 0) {
            // Because && binds tighter than ||, in the Empty state every group-0 row is the empty
            // layout, while in EmptyGis only row 0 is.
            if (emptyState == EmptyFines.Empty || emptyState == EmptyFines.EmptyGis && childPosition == 0) {
                // Posted to the main looper so the fragment's ads block is cleared after this row
                // is built, rather than during the list's layout pass.
                new Handler(Looper.getMainLooper()).post(() -> clearAdsBlock());

                // The empty layout is inflated anew on every call and never reused, because the
                // recycling check below accepts only MyFinesListItemView.
                final View emptyFinesLayout = inflater.inflate(R.layout.empty_fines_layout, null);
                final String strNoFines = context.getString(R.string.EmptyFines_ClearDocuments);

                TextView btnCheckFines = (TextView) emptyFinesLayout.findViewById(R.id.btnCheckFines);
                TextView tvDocInfo = (TextView) emptyFinesLayout.findViewById(R.id.tvClearDocument);
                TextView tvNotif = (TextView) emptyFinesLayout.findViewById(R.id.tvNotification);

                TextView tvEnableNotif = (TextView) emptyFinesLayout.findViewById(R.id.tvEnableNotification);
                View layoutCheckDocs = emptyFinesLayout.findViewById(R.id.layoutCheckDocs);

                // Both the banner check and the notification permission decide which of the action
                // buttons and hints appear below.
                final boolean notifAllowed = ImageUtils.areNotificationsEnabled(appContext);
                boolean isBannerEmpty = !bindBanner(emptyFinesLayout);

                // With docs null only the banner binding above takes effect; the document title,
                // buttons and info block keep their layout defaults.
                if (docs != null) {
                    boolean showLegalEntityBtn = false;
                    String docInfoTitle = strNoFines;

                    // Per-document titles and buttons are built only for a single document; the
                    // first element is read as DocInfoFines.
                    if (docs.size() == 1) {
                        View layoutEmptyMain = emptyFinesLayout.findViewById(R.id.layoutEmptyMain);
                        DocInfoFines df = (DocInfoFines) docs.get(0);

                        if (df != null) {
                            String type = df.getType();

                            if (!StringUtils.isEmpty(type)) {

                                // Type "2" builds its title from the vehicle strings. A custom
                                // name is used as is. Otherwise it uses the car id plus region
                                // when both exist, for example "X1" and "99" give "X1 99", and the
                                // formatted document number when either is missing.
                                if ("2".equals(type)) {
                                    String name = df.getName();
                                    String number;

                                    if (!TextHelper.isDefaultCarName(context, name)) {
                                        docInfoTitle = context.getString(R.string.EmptyFines_ClearDoc, context.getString(R.string.FinesHistoryPaidByAuto, name));
                                        number = name;

                                    } else {
                                        if (StringUtils.isEmpty(df.getCarId()) || StringUtils.isEmpty(df.getRegionId())) {
                                            number = TextHelper.formatDocumentNumber(context, df.getNumber());
                                            if (!StringUtils.isEmpty(number)) {
                                                String desc = context.getString(R.string.FinesHistoryPaidBySTS, number);
                                                docInfoTitle = context.getString(R.string.EmptyFines_ClearDoc, desc);
                                            }

                                        } else {
                                            number = df.getCarId() + " " + df.getRegionId();
                                            docInfoTitle = context.getString(R.string.EmptyFines_ClearDoc, context.getString(R.string.FinesHistoryPaidByAuto, number));
                                        }
                                    }

                                    // The add button appears only when no banner was shown,
                                    // notifications are enabled and the saved car list is empty.
                                    // Only this branch sets showLegalEntityBtn, which the block
                                    // below reads.
                                    if (isBannerEmpty && notifAllowed) {
                                        if (MyFinesUserData.loadCars(context).isEmpty()) {
                                            // Баннера нет, уведомления включены, список авто пуст — показываем кнопку
                                            showLegalEntityBtn = true;
                                            applyEmptyPadding(layoutEmptyMain);
                                            btnCheckFines.setVisibility(View.VISIBLE);
                                            btnCheckFines.setOnClickListener(v -> onAddCarClick(v));
                                            btnCheckFines.setText(R.string.EmptyFines_Check_Driver_Link);
                                        }
                                    }

                                    // The true flag asks highlightSubstring for the
                                    // amount-on-new-line form, unlike the type "1" call below.
                                    setFragmentHighlight(docInfoTitle, tvDocInfo, number, true);

                                } else if ("1".equals(type)) {
                                    // Type "1" uses the driver strings. A custom name replaces the
                                    // number as the highlighted part, and the formatted document
                                    // number is used only when the name is the default one.
                                    String number = TextHelper.formatDocumentNumber(context, df.getNumber());
                                    String name = df.getName();

                                    if (!TextHelper.isDefaultDriverName(context, name)) {
                                        docInfoTitle = context.getString(R.string.EmptyFines_ClearDoc, context.getString(R.string.FinesHistoryPaidByDriver, name));
                                        number = name;

                                    } else if (!StringUtils.isEmpty(number)) {
                                        String desc = context.getString(R.string.FinesHistoryPaidByVU, number);
                                        docInfoTitle = context.getString(R.string.EmptyFines_ClearDoc, desc);
                                    }

                                    // Same rule as for vehicles but checks saved drivers; it shows
                                    // the button without setting showLegalEntityBtn, so the info
                                    // block logic below still runs.
                                    if (isBannerEmpty && notifAllowed) {
                                        if (MyFinesUserData.loadDrivers(context).size() == 0) {
                                            // Баннера нет, уведомления включены, список водителей пуст — показываем кнопку
                                            btnCheckFines.setVisibility(View.VISIBLE);
                                            applyEmptyPadding(layoutEmptyMain);

                                            btnCheckFines.setOnClickListener(v -> onAddDriverClick(v));
                                            btnCheckFines.setText(R.string.EmptyFines_Check_Auto_Link);
                                        }
                                    }

                                    setFragmentHighlight(docInfoTitle, tvDocInfo, number, false);

                                } else {
                                    // Other or missing types keep the generic no-fines title with
                                    // nothing highlighted and no check button.
                                    setHighlightText(docInfoTitle, tvDocInfo, "");
                                    btnCheckFines.setVisibility(View.GONE);
                                }
                            } else {
                                setHighlightText(docInfoTitle, tvDocInfo, "");
                                btnCheckFines.setVisibility(View.GONE);
                            }

                        }

                        adjustEmptyGisLayout(isLastChild, emptyFinesLayout, layoutEmptyMain);

                    } else {
                        // With two documents the layout adjustment runs only inside the car list
                        // activity; other counts skip it.
                        if (docs.size() == 2 && activity instanceof MyFinesCarListActivity2) {
                            View layoutEmptyMain = emptyFinesLayout.findViewById(R.id.layoutEmptyMain);
                            adjustEmptyGisLayout(isLastChild, emptyFinesLayout, layoutEmptyMain);
                        }
                    }

                    // Without a banner the notification hint, the info block and the "check order"
                    // button fill the space. With a banner, those are hidden and the banner layout
                    // is shown.
                    if (isBannerEmpty) {

                        // When notifications are off, the document-check block gives way to a link
                        // to system settings.
                        if (notifAllowed) {
                            tvNotif.setText(R.string.EmptyFines_ClearDoc_Notif);
                            layoutCheckDocs.setVisibility(View.VISIBLE);
                            tvEnableNotif.setVisibility(View.GONE);
                        } else {
                            tvNotif.setText(R.string.EmptyFines_EnableNotificationDesc);
                            layoutCheckDocs.setVisibility(View.GONE);
                            tvEnableNotif.setVisibility(View.VISIBLE);
                            tvEnableNotif.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Переходим в Настройки
                                    if (BrowserLauncher.openNotificationSettings(activity)) {

                                        // Обновим список после возврата из настроек
                                        awaitingSettings = true;
                                    }
                                }
                            });
                        }

                        // findOsagoCarIndex returns -1 when there is no matching car. Any other
                        // value is passed on as the document position for the INN button or the
                        // vehicle banner.
                        View btnLegalEntity = emptyFinesLayout.findViewById(R.id.btnAddLegalEntity);
                        View infoBlockLayout = emptyFinesLayout.findViewById(R.id.layoutInfoBlockInFines);
                        int position = fragment.findOsagoCarIndex();

                        // The INN button replaces the info block only when the vehicle branch
                        // above asked for it and a car index exists.
                        if (showLegalEntityBtn) {
                            if (position != -1) {
                                btnLegalEntity.setVisibility(View.VISIBLE);
                                btnLegalEntity.setOnClickListener(v -> onInnClick(position, v));
                            } else {
                                btnLegalEntity.setVisibility(View.GONE);
                            }

                        } else {
                            btnLegalEntity.setVisibility(View.GONE);

                            // When a car index exists, the vehicle banner takes priority.
                            // Otherwise the fragment's banner is shown if it agrees, and only in
                            // that case bannerShown becomes true.
                            if (position != -1) {
                                bindVehicleAds(activity, infoBlockLayout, position, false, fromFines);
                                bannerShown = false;

							} else if (fragment.shouldShowOsago()) {
                                applyAdsStyle(infoBlockLayout);
                                fragment.showOsagoBanner(infoBlockLayout, true);
                                bannerShown = true;
                                btnLegalEntity.setVisibility(View.GONE);

                            } else {
								infoBlockLayout.setVisibility(View.GONE);
								bannerShown = false;
							}
                        }

                        View btnCheckOrder = emptyFinesLayout.findViewById(R.id.btnCheckOrder);
                        btnCheckOrder.setVisibility(View.VISIBLE);
                        btnCheckOrder.setOnClickListener(this::onEmptyCheckOrderClick);
                        emptyFinesLayout.findViewById(R.id.layoutNoFinesBanner).setVisibility(View.GONE);

                    } else {
                        View btnCheckOrder = emptyFinesLayout.findViewById(R.id.btnCheckOrder);
                        btnCheckOrder.setVisibility(View.GONE);
                        tvNotif.setVisibility(View.GONE);
                        emptyFinesLayout.findViewById(R.id.layoutNoFinesBanner).setVisibility(View.VISIBLE);
                    }
                }
                return emptyFinesLayout;
            }
        }

        // Each empty group draws its placeholder item at row 0 as a help or message view instead
        // of a fine row.
        if (groupPosition == 1 && childPosition == 0 && fsspEmpty) {
            return inflater.inflate(R.layout.my_fines_list_group_help_fssp, null);
        }

        if (groupPosition == 3 && childPosition == 0 && paidEmpty) {
            // An empty message yields an empty View, so the placeholder row takes no visible
            // space.
            if (StringUtils.isEmpty(paidEmptyText))
                return new View(context);

            View paidEmpty = inflater.inflate(R.layout.empty_paid_fines, null);
            TextView tv = paidEmpty.findViewById(R.id.tvEmptyPaidFinesDesc);
            tv.setText(paidEmptyText);
            // The paid and road placeholders share one layout; only the road version shows the top
            // divider.
            paidEmpty.findViewById(R.id.emptyFinesDivider).setVisibility(View.GONE);
            return paidEmpty;
        }

        if (groupPosition == 2 && childPosition == 0 && roadEmpty) {
            if (StringUtils.isEmpty(roadEmptyText))
                return new View(context);

            View emptyView = inflater.inflate(R.layout.empty_paid_fines, null);
            TextView tv = emptyView.findViewById(R.id.tvEmptyPaidFinesDesc);
            tv.setText(roadEmptyText);
            emptyView.findViewById(R.id.emptyFinesDivider).setVisibility(View.VISIBLE);
            return emptyView;
        }

        if (groupPosition == 4 && childPosition == 0 && userMarksEmpty) {
            return inflateHelpPaid();
        }

        // Reload rows replace the last child only when an error string is set. getChildrenCount
        // added that extra row, so it has no matching item.
        if (isLastChild) {
            if (groupPosition == 3) {
                if (!StringUtils.isEmpty(paidError)) {
                    View reloadView = inflater.inflate(R.layout.reload_paid_fines, null);
                    ((TextView) reloadView.findViewById(R.id.tvPaidFinesError)).setText(paidError);
                    // The divider is shown only when accepted paid fines exist, so it separates
                    // the error from real rows.
                    reloadView.findViewById(R.id.mistakeDivider).setVisibility(hasAcceptedPaid ? View.VISIBLE : View.GONE);
                    reloadView.findViewById(R.id.errorFinesDivider).setVisibility(View.GONE);
                    reloadView.findViewById(R.id.tvPaidFinesReload).setOnClickListener(this::onReloadPaidClick);
                    reloadView.findViewById(R.id.errorFinesDivider).setVisibility(View.GONE);
                    return reloadView;
                }
            } else if (groupPosition == 2 && !StringUtils.isEmpty(roadError)) {
                // Reuses the paid reload layout with road-specific title and button text, and
                // wires the button to onReloadRoadClick.
                View reloadView = inflater.inflate(R.layout.reload_paid_fines, null);
                ((TextView) reloadView.findViewById(R.id.tvPaidFinesError)).setText(roadError);
                ((TextView) reloadView.findViewById(R.id.tvPaidFinesTitle)).setText(R.string.RoadFinesListDefaultText);
                reloadView.findViewById(R.id.mistakeDivider).setVisibility(hasAcceptedPaid ? View.VISIBLE : View.GONE);
                reloadView.findViewById(R.id.errorFinesDivider).setVisibility(View.VISIBLE);
                TextView tvReload = (TextView) reloadView.findViewById(R.id.tvPaidFinesReload);
                tvReload.setText(R.string.RoadFinesListLoad);
                tvReload.setOnClickListener(this::onReloadRoadClick);
                return reloadView;
            }
        }

        MyFinesListItemView view;

        // Only real fine rows are recycled. Placeholder, empty and reload views fail this type
        // check and are replaced by a fresh item view.
        if (convertView == null || !(convertView instanceof MyFinesListItemView)) {
            view = (MyFinesListItemView) inflater.inflate(R.layout.my_fines_list_item, null);
            view.setTag(view.getViewHolder());
        } else {
            view = (MyFinesListItemView) convertView;
        }
        MyFinesListItemView.ViewHolder viewHolder = (MyFinesListItemView.ViewHolder) view.getTag();
        // For EmptyGis rows in group 0 the position shift in getChild applies; row 0 never reaches
        // here because it returned the empty layout above.
        MyFineListInfo item = (MyFineListInfo) getChild(groupPosition, childPosition);
        // Marks the last real paid fine when a reload row follows it. With three fines and an
        // error the count is 4, so child 2 gets isLast.
        boolean isLast = groupPosition == 3 && !StringUtils.isEmpty(paidError) && childPosition == getChildrenCount(groupPosition) - 2;
        // onFineClick is passed as the click callback, so each row tap refreshes the counters
        // before the outer listener runs.
        viewHolder.bind(appContext, item, showDetails, isLastChild, fromFines, isLast, groupPosition, childPosition, this::onFineClick, yandexMap, docs.size() > 1, groupPosition, cacheHelper);
        return view;
    }

    /**
     * Устанавливает отступы контейнера с сообщением про отсутствие штрафов
     */
    public final void applyEmptyPadding(View layoutEmptyMain) {
        // Side padding matches the screen margin, the top is zero and the bottom uses the 24dp
        // dimension, compacting the block when a button is added below it.
        int side = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        int bottom = context.getResources().getDimensionPixelOffset(R.dimen.Common_Padding_24dp);
        layoutEmptyMain.setPadding(side, 0, side, bottom);
    }

    /**
     * Устанавливает текст с подсветкой номера документа через fragment
     */
    public final void setFragmentHighlight(String text, TextView tv, String highlight, boolean amountOnNewLine) {
        // An empty highlight leaves plain text and keeps the current movement method.
        if (StringUtils.isEmpty(highlight)) {
            tv.setText(text);
        } else {
            tv.setText(fragment.highlightSubstring(text, highlight, amountOnNewLine));
            // LinkMovementMethod lets clickable spans in the fragment's highlighted text receive
            // taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Подкрашивает номеры документов в пустом списке
     */
    public final void setHighlightText(String text, TextView tv, String highlight) {
        // Unlike setFragmentHighlight, this uses TextHelper directly and sets no movement method,
        // so the highlight is not tappable.
        if (StringUtils.isEmpty(highlight)) {
            tv.setText(text);
        } else {
            tv.setText(TextHelper.highlightText(activity, text, highlight, false));
        }
    }

    /**
     * При состоянии EmptyGis для непоследнего элемента меняет отступы, показывает разделитель
     * и скрывает верхний и нижний блоки сообщения об отсутствии штрафов
     */
    public final void adjustEmptyGisLayout(boolean isLastChild, final View emptyFinesLayout, final View layoutEmptyMain) {
        // Only a non-last EmptyGis row gets the compact form: reduced bottom padding, a divider,
        // and no top or bottom blocks. Any other call sets pendingGisLayout so the next compact
        // render animates.
        if (emptyState == EmptyFines.EmptyGis && !isLastChild) {
            final View dividerGibdd = emptyFinesLayout.findViewById(R.id.dividerGibdd);
            final View top = emptyFinesLayout.findViewById(R.id.layoutEmptyFinesTop);
            final View bottom = emptyFinesLayout.findViewById(R.id.layoutEmptyFinesBottom);

            int side = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
            int bottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.Common_Padding_20dp);
            layoutEmptyMain.setPadding(side, 0, side, bottomPadding);
            dividerGibdd.setVisibility(View.VISIBLE);

            if (pendingGisLayout) {
                // Posted so hideWithAnimation reads measured heights after layout; calling it
                // straight away on a freshly inflated view would start from an unmeasured height.
                dividerGibdd.post(new Runnable() {
                    @Override
                    public void run() {
                        hideWithAnimation(top);
                        hideWithAnimation(bottom);
                    }
                });

            } else {
                top.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
            }

            // Cleared after the compact layout is applied, so later renders hide the blocks
            // instantly until a full layout is seen again.
            pendingGisLayout = false;

        } else {
            pendingGisLayout = true;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group 0 never shows a header. When FSSP is empty or unmarked fines exist, it is kept
        // expanded here so its rows show without a header to tap.
        if (groupPosition == 0 && (fsspEmpty || noMarksItems().size() > 0)) {
            fragment.listView.expandGroup(0);
            return new FrameLayout(activity);
        }

        // An empty FrameLayout hides the header; the group's rows may still appear if the group is
        // expanded.
        if (groupPosition == 2 && !showRoadGroup) {
            return new FrameLayout(activity);
        }

        if (groupPosition == 1) {
            // A non-empty FSSP group is expanded on its first render and the fragment is told it
            // was checked; isExpanded is overridden so this bind already draws it open.
            if (fsspEmpty) {
                return new FrameLayout(activity);
            } else if (!fsspExpanded) {
                fsspExpanded = true;
                fragment.setFsspWasChecked(true);
                fragment.listView.expandGroup(1);
                isExpanded = true;
            }
        }

        MyFinesListGroupView view;
        MyFinesListGroupView.ViewHolder viewHolder;

        // FrameLayout placeholders from the hidden headers above are never reused as group views;
        // a real header is inflated instead.
        if (convertView != null && !(convertView instanceof FrameLayout)) {
            view = (MyFinesListGroupView) convertView;
            viewHolder = (MyFinesListGroupView.ViewHolder) view.getTag();

        } else {
            view = (MyFinesListGroupView) groupInflater.inflate(R.layout.my_fines_list_group, null);
            viewHolder = view.getViewHolder();
            view.setTag(viewHolder);
        }

        boolean isErrorOccurred = false;
        boolean loading = true;
        FinesGroup item = (FinesGroup) getGroup(groupPosition);

        // Group 0 always gets the no-payed text flag; other groups get it only when they hold just
        // a placeholder.
        boolean showNoPayedText = (groupPosition == 1 && fsspEmpty)
                || (groupPosition == 3 && paidEmpty)
                || (groupPosition == 2 && roadEmpty)
                || (groupPosition == 4 && userMarksEmpty)
                || (groupPosition == 0);

        // Holds whether the previous group is expanded, which the header uses separately from its
        // own isExpanded.
        boolean expanded;

        if (groupPosition == 1) {

            if (!(parent instanceof ExpandableListView))
                expanded = false;
            else {
                expanded = ((ExpandableListView) parent).isGroupExpanded(groupPosition - 1);
            }

        } else if (groupPosition == 3) {

            // While loading, the spinner shows only if no error text is set. Once loading ends,
            // the header is drawn collapsed, and state 2 is reported as an error.
            if (isPaidLoading()) {
                loading = StringUtils.isEmpty(paidError);
            } else {
                isErrorOccurred = paidState == 2;
                isExpanded = false;
                loading = false;
            }

            if (!(parent instanceof ExpandableListView))
                expanded = false;
            else {
                expanded = ((ExpandableListView) parent).isGroupExpanded(groupPosition - 1);
            }

        } else if (groupPosition == 2) {
            if (isRoadLoading()) {
                loading = StringUtils.isEmpty(roadError);
            } else {
                isErrorOccurred = roadState == 2;
                isExpanded = false;
                loading = false;
            }

            if (!(parent instanceof ExpandableListView))
                expanded = false;
            else {
                expanded = ((ExpandableListView) parent).isGroupExpanded(groupPosition - 1);
            }

        } else {
            // In this branch only group 4 can pass, and only while paid fines are loading; group 0
            // always gets false.
            if ((parent instanceof ExpandableListView) && groupPosition > 3
                    && (groupPosition != 4 || isPaidLoading())) {
                expanded = ((ExpandableListView) parent).isGroupExpanded(groupPosition - 1);

            } else expanded = false;
        }

        // The car index is looked up only for the paid header, which receives it as docIndex;
        // other headers get -1.
        int docIndex = groupPosition == 3 ? fragment.findOsagoCarIndex() : -1;
        boolean isLastItem = groupPosition == groups.size() - 1;
        viewHolder.bind(item, showNoPayedText, isExpanded, expanded, isLastItem, loading, isPaidHidden(groupPosition), emptyMode, isErrorOccurred, groupPosition, docIndex, fromFines, isEmptyFines(), showRoadGroup);

        // Listeners are set on every bind, so a recycled header keeps the right handlers.
        view.checkFinesButton.setOnClickListener(this::onCheckFinesClick);
        view.checkOrderButton.setOnClickListener(this::onGroupCheckOrderClick);
        return view;
    }

    public void refreshIfSettingsChanged() {
        // Pairs with the settings link in the empty state. It redraws only once the user has
        // enabled notifications, and otherwise keeps the flag for a later call.
        if (awaitingSettings && ImageUtils.areNotificationsEnabled(context)) {
            awaitingSettings = false;
            notifyDataSetChanged();
        }
    }

    public final View inflateHelpPaid() {
        return inflater.inflate(R.layout.my_fines_list_group_help_paid, null);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Placeholder, empty and reload rows are not selectable, so taps on them do not reach the
        // list's child-click handling.
        if (groupPosition == 0 && groups.get(0).getItems().isEmpty()) {
            return false;
        }

        if (groupPosition == 1 && groups.get(1).getItems().isEmpty()) {
            return false;
        }

        // Flags any position past the real items, which is the reload row. With two paid fines and
        // an error, child 2 fails because 2 < 3.
        if (groupPosition == 3 && !StringUtils.isEmpty(paidError) && groups.get(3).getItems().size() < childPosition + 1) {
            return false;
        }

        if (groupPosition == 3 && childPosition == 0 && paidEmpty) {
            return false;
        }

        if (groupPosition == 2 && !StringUtils.isEmpty(roadError) && groups.get(2).getItems().size() < childPosition + 1) {
            return false;
        }

        if (groupPosition == 2 && childPosition == 0 && roadEmpty) {
            return false;
        }

        if (groupPosition == 4 && childPosition == 0 && userMarksEmpty) {
            return false;
        }

        return true;
    }

    public void recalcStats() {
        // Each counter covers only items with acknowledged set. See countStats for how archived
        // splits the two totals.
        StatsCounter sfStatsNoMarks = countStats(this.noMarksItems());
        noMarksSum = sfStatsNoMarks.getSumOne();
        noMarksCount = sfStatsNoMarks.getCountOne();
        noMarksCountTwo = sfStatsNoMarks.getCountTwo();

        StatsCounter sfStatsFSSP = countStats(this.fsspItems());
        fsspSum = sfStatsFSSP.getSumOne();
        fsspCount = sfStatsFSSP.getCountOne();
        fsspCountTwo = sfStatsFSSP.getCountTwo();

        StatsCounter sfStatsRoad = countStats(this.roadItems());
        roadSum = sfStatsRoad.getSumOne();
        roadCount = sfStatsRoad.getCountOne();
        roadCountTwo = sfStatsRoad.getCountTwo();

        // If none of the three groups has an archived acknowledged fine, all sums and counts
        // switch to the totals over all acknowledged fines. For example, two acknowledged,
        // non-archived road fines of 300 and 200 become roadCount 2 and roadSum 500.
        if (noMarksCount < 1 && fsspCount < 1 && roadCount < 1) {
            noMarksCount = noMarksCountTwo;
            noMarksSum = sfStatsNoMarks.getSumTwo();

            fsspCount = fsspCountTwo;
            fsspSum = sfStatsFSSP.getSumTwo();

            roadCount = roadCountTwo;
            roadSum = sfStatsRoad.getSumTwo();
        }
    }

    public void setFines(ArrayList<MyFineInfo> items) {
        // The caller's list is kept and sorted in place, so its order changes too.
        this.fines = items;

        // GIS fines come first. Within each side, newer decree dates come first: dates 100, 300
        // and 200 end up as 300, 200, 100.
        Collections.sort(items, new Comparator<MyFineInfo>() {
            @Override
            public int compare(MyFineInfo o1, MyFineInfo o2) {
                if (o1.isGis() && !o2.isGis())
                    return -1;

                if (o2.isGis() && !o1.isGis())
                    return 1;

                long dateO1 = o1.getDecreeDateInit();
                long dateO2 = o2.getDecreeDateInit();

                if (dateO1 == dateO2)
                    return 0;
                else if (dateO1 < dateO2)
                    return 1;
                else
                    return -1;
            }
        });

        // Sorting must happen first, because the groups keep the order of fines.
        rebuildGroups(fineMarks);
    }

    public void setPaidEmptyText(String text) {
        paidEmptyText = text;
    }

    public void setRoadEmptyText(String text) {
        roadEmptyText = text;
    }

    public void setPaidError(String error) {
        paidError = error;
    }

    public void setRoadError(String error) {
        roadError = error;
    }

    public boolean hasManyFines() {
        // Adds the all-acknowledged counts of the first three groups; paid and user-mark groups
        // are not counted.
        return (noMarksCountTwo + fsspCountTwo + roadCountTwo) > 1;
    }

    public int getRoadItemsCount() {
        // Returns 0 instead of 1 when the road group holds only its placeholder.
        if (roadEmpty)
            return 0;

        return roadItems().size();
    }

    public boolean allUnacknowledged() {
        // An FSSP group with only its placeholder counts as having no acknowledged fines.
        if (fsspEmpty) {
            return true;
        }

        List<MyFineListInfo> items = fsspItems();
        for (int i = 0; i < items.size(); i++) {
            MyFineListInfo info = items.get(i);
            if (info.acknowledged)
                return false;
        }

        return true;
    }

    public boolean hasFsspFines() {
        // Depends on recalcStats, so after the fallback it may count all acknowledged FSSP fines,
        // not only archived ones.
        return fsspCount > 0;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Expanding the paid group is what starts loading its fines.
        if (groupPosition == 3 && fragment != null) {
            // A new paid request starts only while none is loading (paidState 2), so expanding
            // again during loading does not start a second one.
            if (paidState != 2) {
                paidState = 2;
                // Unlike the reload button, which passes true, this request is not forced.
                fragment.loadPaidFines(false);
                ArticleStorage.logPaidFinesExpanded();
            }
        }
    }

    public enum EmptyFines {
        /**
         * See rebuildGroups: any GIS fine gives No_Empty, GIBDD-only fines give EmptyGis, and no
         * fines give Empty.
         */
        No_Empty, EmptyGis, Empty
    }

    /**
     * Плавно скрывает view, уменьшая его высоту
     */
    public final void hideWithAnimation(final View v) {
        // The starting height is read once, so the view must already be measured; an unmeasured
        // view animates from 0.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Height shrinks linearly to zero and the last frame switches to GONE. For a 300px
                // view it is 150px halfway.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration grows with height in dp plus a 250 ms base. For 300px at density 2 this is 150
        // + 250 = 400 ms.
        int dp = (int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(dp + 250);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Also set here so the view ends hidden whether or not the final frame reported
                // exactly 1.
                v.setVisibility(View.GONE);
            }
        });
        v.startAnimation(a);
    }

    public final void initEmptyMode() {
        // With no documents, emptyMode stays 0 and the check-fines button does nothing.
        if (docs == null || docs.isEmpty()) {
            return;
        }

        // Only the first document decides the mode, and it is read as DocInfoFines.
        DocInfo df = (DocInfoFines) docs.get(0);
        if (df != null) {
            String type = df.getType();

            if (!StringUtils.isEmpty(type)) {

                if ("2".equals(type)) {
                    if (MyFinesUserData.loadCars(context).isEmpty()) {
                        emptyMode = 2;
                    }

                } else if ("1".equals(type)) {
                    if (MyFinesUserData.loadDrivers(context).isEmpty()) {
                        emptyMode = 1;
                    }
                }
            }
        }
    }

    public List<MyFineListInfo> noMarksItems() {
        // These accessors need groups to be built by rebuildGroups first.
        return groups.get(0).getItems();
    }

    public List<MyFineListInfo> fsspItems() {
        return groups.get(1).getItems();
    }

    public List<MyFineListInfo> roadItems() {
        return groups.get(2).getItems();
    }

    /**
     * Пересобирает группы штрафов
     */
    public void rebuildGroups(HashMap<Integer, Boolean> marks) {

        // A fresh SparseArray replaces the old one, so code holding an earlier group list does not
        // see the rebuild.
        groups = new SparseArray<>();
        Context appContext = activity.getApplicationContext();
        // Only fines without a user mark feed groups 0 to 2. Each goes to the first match in the
        // order FSSP, toll road, then GIS or GIBDD; fines matching none of these are dropped.
        ArrayList<MyFineInfo> noMarkFines = MyFinesUserData.filterByMark(appContext, fines, MyFinesUserData.Mark.NoMark);
        ArrayList<MyFineInfo> gisFines = new ArrayList<>();
        ArrayList<MyFineInfo> fsspFines = new ArrayList<>();
        ArrayList<MyFineInfo> roadFines = new ArrayList<>();

        for (MyFineInfo item : noMarkFines) {
            if (item.isFssp()) {
                fsspFines.add(item);

            } else if (item.isTollRoad()) {
                roadFines.add(item);

            } else if (item.isGis() || item.isGibdd()) {
                gisFines.add(item);
            }
        }

        // One GIS fine is enough for No_Empty. If every unmarked fine is GIBDD, the state stays
        // EmptyGis.
        if (!gisFines.isEmpty()) {
            emptyState = EmptyFines.EmptyGis;

            for (MyFineInfo gishFine : gisFines) {
                if (gishFine.isGis()) {
                    emptyState = EmptyFines.No_Empty;
                    break;
                }
            }

        } else {
            emptyState = EmptyFines.Empty;
        }


        ArrayList<MyFineInfo> paidFines = new ArrayList<>();

        // Paid acceptance is checked over all fines, marked or not, and markPaid is set on the
        // shared MyFineInfo objects, so the caller's list is changed.
        for (MyFineInfo info : fines) {
            if (info.isPaidAccepted()) {
                info.markPaid = true;
                paidFines.add(info);
            }
        }

        hasAcceptedPaid = !paidFines.isEmpty();

        // Собираем и добавляем группы
        FinesGroup noMarkgroup = buildGroup(gisFines, appContext.getString(
                R.string.my_fines_group_no_marks), marks, true, false);
        // Group 0 gets no placeholder, because getChildrenCount and getChildView handle its empty
        // state.
        groups.append(0, noMarkgroup);

        // An empty group gets one default MyFineInfo, which buildGroup turns into an empty row
        // item; the flag tells the views to draw the placeholder.
        if (fsspFines.isEmpty()) {
            fsspEmpty = true;
            fsspFines.add(new MyFineInfo());
        } else {
            fsspEmpty = false;
        }

        FinesGroup fsspgroup = buildGroup(fsspFines, appContext.getString(
                R.string.my_fines_group_fssp), marks, true, false);
        groups.append(1, fsspgroup);

        if (roadFines.isEmpty()) {
            roadEmpty = true;
            roadFines.add(new MyFineInfo());
        } else {
            roadEmpty = false;
        }

        FinesGroup roadGroup = buildGroup(roadFines, appContext.getString(
                R.string.my_fines_group_road), marks, true, false);
        groups.append(2, roadGroup);

        if (paidFines.isEmpty()) {
            paidFines.add(new MyFineInfo());
            paidEmpty = true;
        } else {
            paidEmpty = false;
        }

        // The paid and user-marks groups pass isDominant false, so their fines never get the GIS
        // flag or a paid mark from the marks map.
        FinesGroup paidgroup = buildGroup(paidFines, appContext.getString(
                R.string.my_fines_group_paid), marks, false, true);
        groups.append(3, paidgroup);

        ArrayList<MyFineInfo> userMarksFines = new ArrayList<>();

        // User marks combine Paid-marked and then Mistake-marked fines, leaving out those already
        // accepted as paid, which group 3 shows.
        List<MyFineInfo> markedPaid = MyFinesUserData.filterByMark(appContext, fines, MyFinesUserData.Mark.Paid);

        for (MyFineInfo paid : markedPaid) {
            if (!paid.isPaidAccepted())
                userMarksFines.add(paid);
        }

        List<MyFineInfo> markedMistake = MyFinesUserData.filterByMark(appContext, fines, MyFinesUserData.Mark.Mistake);

        for (MyFineInfo mistake : markedMistake) {
            if (!mistake.isPaidAccepted())
                userMarksFines.add(mistake);
        }

        if (userMarksFines.isEmpty()) {
            userMarksFines.add(new MyFineInfo());
            userMarksEmpty = true;

        } else {
            userMarksEmpty = false;
        }

        FinesGroup userMarksGroup = buildGroup(userMarksFines, appContext.getString(
                R.string.my_fines_group_user_marks), marks, false, true);

        groups.append(4, userMarksGroup);

        // Counters are recomputed before the list is told to redraw, so headers bind with fresh
        // totals.
        recalcStats();
        notifyDataSetChanged();
    }

    public final FinesGroup buildGroup(ArrayList<MyFineInfo> groupList, String groupName, HashMap<Integer, Boolean> marks, boolean isDominant, boolean isPaidGroup) {
        ArrayList<MyFineListInfo> outputItems = new ArrayList<>();

        for (int i = 0; i < groupList.size(); i++) {
            final MyFineInfo f = groupList.get(i);
            // Placeholders are detected by equality with a freshly built MyFineInfo, the same form
            // rebuildGroups inserts.
            if (f.equals(new MyFineInfo())) {
                outputItems.add(new MyFineListInfo());
            } else {
                // The GIS flag needs all four conditions: a GIS fine, a non-empty GIS id, not
                // paid, and a dominant group. The user's paid mark is applied only when this flag
                // is true.
                final boolean isGis = f.isGis() && !StringUtils.isEmpty(f.getGisId()) && f.isNotPaid() && isDominant;
                // The marks map is keyed by the fine's hashCode, so marks follow whatever that
                // hashCode is built from.
                final int key = f.hashCode();
                boolean isMarkedAsPaid = marks.containsKey(key);
                boolean markAsPaid = false;

                if (isMarkedAsPaid) {
                    markAsPaid = marks.get(key);
                }

                // markPaid reaches the row only in the paid group. Elsewhere it is passed as false
                // even if rebuildGroups set it on the fine.
                MyFineListInfo item = new MyFineListInfo(f.getFineDateInit(),
                        f.getArticleTitle(), f.getAmount(), f.getFullAmount(), f.getProfit(),
                        f.getArticleDescription(), f.getDecreeID(), f.getDivision(), f.getDivisionCode(),
                        f.getDecreeDateInit(), f.getPayBeforeDate(), f.getGisId(), isGis, isGis && markAsPaid, f.getPhotos(),
                        f.getSaleDate(), f.getSaleNow(), f.getLocation(), f.getDocInfo(), f.getGis(),
                        f.getGibdd(),
                        f.getStatusesFull(),
                        f.getStatuses(),
                        f.getNextStatuses(),
                        f.getPaidAmount(),
                        f.getPaymentDate(),
                        f.getDivisionPhone(),
                        f.getDivisionAddress(),
                        f.getStatus(),
                        f.getReceipt(),
                        f.getPaymentOrder(),
                        f.getRegion(),
                        isPaidGroup && f.markPaid,
                        f.getCommission(),
                        f.getExtendedLocation(),
                        f.getFssp(),
                        f.getFsspIp(),
                        f.isNewPaid(),
                        f.getModel(),
                        f.getPayer(),
                        f.getTollRoad(),
                        f.getSaleSize());
                outputItems.add(item);
            }
        }
        return new FinesGroup(groupName, outputItems);
    }

    /**
     * Функция подсчёта статистики
     **/
    public StatsCounter countStats(List<MyFineListInfo> items) {
        // Only acknowledged items count. Sums take only positive amounts. "One" totals cover
        // archived items and "Two" totals cover all of them.
        StatsCounter out = new StatsCounter();

        for (int i = 0; i < items.size(); i++) {
            MyFineListInfo item = items.get(i);
            if (item.acknowledged) {
                int fineSum = item.getAmountInt();
                if (fineSum > 0) {
                    // For acknowledged items of 500 (archived) and 0 (not archived), sumOne is
                    // 500, countOne 1, sumTwo 500 and countTwo 2.
                    if (item.archived)
                        out.addToSumOne(fineSum);
                    out.addToSumTwo(fineSum);
                }
                if (item.archived) out.incrementCountOne();
                out.incrementCountTwo();
            }
        }
        return out;
    }

    public void setDocs(ArrayList<? extends DocInfo> docs) {
        // emptyMode is not recomputed here, so it still reflects the documents passed to the
        // constructor.
        this.docs = docs;
        notifyDataSetChanged();
    }
}
