/*
 * Holds typed references to every required view of the activity_my_fines_details layout, so screen
 * code can reach them without doing its own lookups. The static inflate methods inflate that
 * layout and hand its root to bind. bind finds each child by resource ID, casts it to its declared
 * type, wraps the three included sub-layouts in their own binding classes, and passes everything
 * to the constructor. If any lookup returns null, bind throws a NullPointerException naming the
 * first absent ID, so a binding object exists only when all its fields are non-null. Three pairs
 * of fields hold the same object under two names, and getRoot returns the root LinearLayout.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * Instances come only from the public constructor, normally through bind, and every field is
 * public and final, so no view reference can be replaced after creation. The binding keeps no
 * screen state of its own: text, visibility and listeners set through it live on the views
 * themselves. Changing a view's widget type or ID in the layout needs three matching edits here:
 * the field type, the cast in bind and the constructor parameter.
 */
public final class MyFinesDetailsBinding {
  /**
   * Fields are declared in a different order from the constructor parameters and from the lookups
   * in bind. That order carries no meaning: each field is tied to its view only by the parameter
   * assigned to it in the constructor, which bind fills by position.
   */
  @NonNull
  public final LinearLayout articleLinkLayout;

  /**
   * Declared as a LinearLayout despite its btn prefix, so bind casts the view found under
   * R.id.btnDispute to LinearLayout. If the layout holds another widget type there, bind ends with
   * a ClassCastException instead of the missing-view message.
   */
  @NonNull
  public final LinearLayout btnDispute;

  /**
   * A TextView, not a button class. The same holds for btnGisInfo, btnOpenMap, btnPayInfo,
   * btnRetryPhotos and btnLoadFinePhoto, while btnHidePay is a LinearLayout and btnOrder and
   * btnReceipt are MaterialButtons. Code that wires clicks must treat each view by its declared
   * type, not by its prefix.
   */
  @NonNull
  public final TextView btnFineDetails;

  @NonNull
  public final TextView btnGisInfo;

  @NonNull
  public final LinearLayout btnHidePay;

  @NonNull
  public final TextView btnOpenMap;

  /**
   * One of the MaterialButtons in this binding, along with btnReceipt, payButton and tvMoreSafe.
   * Each is cast to MaterialButton in bind, so the layout entry must be that class or a subclass
   * of it.
   */
  @NonNull
  public final MaterialButton btnOrder;

  @NonNull
  public final TextView btnPayInfo;

  @NonNull
  public final TextView btnRetryPhotos;

  @NonNull
  public final TextView canceledLabel;

  @NonNull
  public final LinearLayout decreeDateLayout;

  @NonNull
  public final LinearLayout decreeLayout;

  /**
   * A plain View with no cast in bind, distinct from dividerDispute further down. The two fields
   * come from two separate IDs, R.id.disputeDivider and R.id.dividerDispute, and both must exist
   * in the layout. Because both are typed View, swapping them in the constructor call would still
   * compile.
   */
  @NonNull
  public final View disputeDivider;

  @NonNull
  public final LinearLayout dueDateLayout;

  /**
   * Holds the layout's root LinearLayout. It is passed in as the constructor's rootView rather
   * than found by ID, and getRoot returns it. It is the only field not filled from an argument of
   * the same name.
   */
  @NonNull
  public final LinearLayout emptyTransparent;

  @NonNull
  public final LinearLayout alreadyPaidButton;

  @NonNull
  public final TextView amountNotPay;

  @NonNull
  public final TextView amountPay;

  @NonNull
  public final TextView btnLoadFinePhoto;

  @NonNull
  public final MaterialButton btnReceipt;

  @NonNull
  public final TextView decreeDate;

  @NonNull
  public final TextView decreeDateLeft;

  @NonNull
  public final TextView decreeDateLeftHeader;

  @NonNull
  public final LinearLayout decreeDateLeftLayout;

  @NonNull
  public final TextView decreeFsspId;

  @NonNull
  public final LinearLayout decreeFsspIdContainer;

  @NonNull
  public final TextView decreeId;

  @NonNull
  public final LinearLayout decreeIdContainer;

  /**
   * Second divider View, bound from R.id.dividerDispute. See disputeDivider for why the two must
   * not be exchanged.
   */
  @NonNull
  public final View dividerDispute;

  @NonNull
  public final TextView division;

  @NonNull
  public final LinearLayout divisionLayout;

  @NonNull
  public final LinearLayout divisionNumberLayout;

  @NonNull
  public final TextView fineDate;

  @NonNull
  public final View fineInfoDivider;

  @NonNull
  public final LinearLayout finesCarModelLayout;

  @NonNull
  public final LinearLayout finesLocationLayout;

  @NonNull
  public final LinearLayout finesPaidStatusLayout;

  @NonNull
  public final LinearLayout fsspLayout;

  /** The same as layoutToolbarDoc, under the name the current screen uses. */
  @NonNull
  public final FinesSectionBinding header;

  @NonNull
  public final LinearLayout hidePayLayout;

  @NonNull
  public final ImageView ivDisputeArrow;

  @NonNull
  public final ImageView ivMap;

  /**
   * Typed as AppCompatImageView, which is narrower than the ImageView used by the other image
   * fields. The view under R.id.ivPdf must be that class or a subclass for the cast in bind to
   * succeed.
   */
  @NonNull
  public final AppCompatImageView ivPdf;

  @NonNull
  public final ImageView ivStaticMap;

  @NonNull
  public final ImageView ivYandexLogo;

  /**
   * The only ImageButton in this binding. Because bind casts to this type, the layout entry for
   * R.id.ivZoom must be an ImageButton or a subclass of it.
   */
  @NonNull
  public final ImageButton ivZoom;

  @NonNull
  public final TextView koap;

  @NonNull
  public final LinearLayout layoutBtnLoad;

  @NonNull
  public final LinearLayout layoutDaysLeft;

  @NonNull
  public final LinearLayout layoutDiscountNotPay;

  @NonNull
  public final LinearLayout layoutFineInfo;

  @NonNull
  public final LinearLayout layoutFinePhoto;

  @NonNull
  public final LinearLayout layoutKoap;

  @NonNull
  public final LinearLayout layoutLoadingPhotoFine;

  @NonNull
  public final LinearLayout layoutOrderDate;

  @NonNull
  public final LinearLayout layoutPaidFine;

  @NonNull
  public final LinearLayout layoutPaySum;

  @NonNull
  public final LinearLayout layoutPayer;

  /**
   * A nested binding, not a view. bind finds the included root under R.id.layoutPayment as a plain
   * View and passes it to LayoutPaymentBinding.bind. The views inside that include are reached
   * through this object's own fields, not through fields here.
   */
  @NonNull
  public final LayoutPaymentBinding layoutPayment;

  @NonNull
  public final LinearLayout layoutPhoto;

  @NonNull
  public final LinearLayout layoutPriceNotPaid;

  @NonNull
  public final LinearLayout layoutSafePayment;

  /**
   * Nested binding built from the view under R.id.layoutToolbarDoc. The header field refers to
   * this very object, so anything done through either name is visible through the other.
   */
  @NonNull
  public final FinesSectionBinding layoutToolbarDoc;

  @NonNull
  public final LinearLayout layoutUserStatus;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final LinearLayout mapContainerLayout;

  /**
   * mapFragmentLayout and mapLayout are both FrameLayouts taken from different IDs. Since they
   * share a type, exchanging them in the constructor call or in bind would not be caught by the
   * compiler.
   */
  @NonNull
  public final FrameLayout mapFragmentLayout;

  @NonNull
  public final FrameLayout mapLayout;

  /**
   * Nested binding over the include found under R.id.mapLayoutPlaceHolder. mapPlaceholder refers
   * to the same instance, which bind creates once; there is no second binding over these views.
   */
  @NonNull
  public final LayoutMapPlaceholderBinding mapLayoutPlaceHolder;

  /** The same as mapLayoutPlaceHolder, under the name the current screen uses. */
  @NonNull
  public final LayoutMapPlaceholderBinding mapPlaceholder;

  @NonNull
  public final LinearLayout mistakeButton;

  @NonNull
  public final LinearLayout modelLayout;

  @NonNull
  public final TextView overdue;

  @NonNull
  public final LinearLayout overdueBanner;

  @NonNull
  public final LinearLayout paidAmountLayout;

  @NonNull
  public final LinearLayout paidInfoLayout;

  /**
   * A MaterialButton cast from R.id.payButton. Like the other fields it is assigned once in the
   * constructor and never reassigned.
   */
  @NonNull
  public final MaterialButton payButton;

  @NonNull
  public final LinearLayout payDatesLayout;

  @NonNull
  public final LinearLayout payLayout;

  @NonNull
  public final LinearLayout payLayoutInfo;

  @NonNull
  public final LinearLayout payerLayout;

  @NonNull
  public final LinearLayout paymentLayout;

  @NonNull
  public final LinearLayout phoneLayout;

  @NonNull
  public final LinearLayout photosLayout;

  /**
   * The only ProgressBar in this binding, cast from the view under R.id.photosProgress.
   */
  @NonNull
  public final ProgressBar photosProgress;

  @NonNull
  public final LinearLayout photosSection;

  @NonNull
  public final LinearLayout photosTitleLayout;

  @NonNull
  public final LinearLayout saleLayout;

  /** The same as svDetail, under the name the current screen uses. */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final View staticMapShadow;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final LinearLayout statusesLayout;

  /**
   * Found under R.id.svDetail and cast to NestedScrollView. The constructor assigns the same
   * reference to scrollView, so both names refer to one scroll container.
   */
  @NonNull
  public final NestedScrollView svDetail;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvArticleLink;

  @NonNull
  public final TextView tvCarModel;

  @NonNull
  public final TextView tvDateLeft;

  @NonNull
  public final TextView tvDaysLeft;

  @NonNull
  public final TextView tvDecreeDate;

  @NonNull
  public final TextView tvDecreeDateLabel;

  @NonNull
  public final TextView tvDecreeId;

  @NonNull
  public final TextView tvDecreeLabel;

  @NonNull
  public final TextView tvDetailsHeader;

  @NonNull
  public final TextView tvDiscountDateNotPay;

  @NonNull
  public final TextView tvDiscountSize;

  @NonNull
  public final TextView tvDivision;

  @NonNull
  public final TextView tvDivisionNumber;

  @NonNull
  public final TextView tvDivisionOrder;

  @NonNull
  public final TextView tvFineDate;

  @NonNull
  public final TextView tvFineInfo;

  @NonNull
  public final TextView tvFinesLocation;

  @NonNull
  public final TextView tvFinesLocationTitle;

  @NonNull
  public final TextView tvFinesOrderDate;

  @NonNull
  public final TextView tvFinesProfit;

  @NonNull
  public final TextView tvFsspIp;

  @NonNull
  public final TextView tvFullPriceNotPay;

  @NonNull
  public final TextView tvGibddDispute;

  @NonNull
  public final TextView tvGroupLabel;

  @NonNull
  public final TextView tvHideDesc;

  @NonNull
  public final TextView tvHidePay;

  @NonNull
  public final TextView tvHidePayDesc;

  @NonNull
  public final TextView tvHideTitle;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvLocationLabel;

  @NonNull
  public final TextView tvModel;

  /**
   * A MaterialButton even though its name carries the tv prefix used elsewhere for TextViews.
   * MaterialButton extends TextView, so text methods work on it, but the cast in bind requires the
   * layout view to be a MaterialButton.
   */
  @NonNull
  public final MaterialButton tvMoreSafe;

  @NonNull
  public final TextView tvOldAmount;

  @NonNull
  public final TextView tvOrderNum;

  @NonNull
  public final TextView tvOverdueText;

  @NonNull
  public final TextView tvPaidAmount;

  @NonNull
  public final TextView tvPaidDate;

  @NonNull
  public final TextView tvPaidInfoTitle;

  @NonNull
  public final TextView tvPayBefore;

  @NonNull
  public final TextView tvPayBeforeLabel;

  @NonNull
  public final TextView tvPayInfo;

  @NonNull
  public final TextView tvPayInformation;

  @NonNull
  public final TextView tvPayer;

  @NonNull
  public final TextView tvPayerLabel;

  @NonNull
  public final TextView tvPaymentDate;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvPhotosTitle;

  @NonNull
  public final TextView tvProfit;

  @NonNull
  public final TextView tvSaleDate;

  @NonNull
  public final TextView tvSaleSize;

  @NonNull
  public final TextView tvShortDesc;

  @NonNull
  public final TextView tvTitlePhoto;

  /**
   * Takes the root plus one argument per distinct view or nested binding, in an order that follows
   * neither the field declarations nor the lookups in bind. Most parameters share the types
   * TextView or LinearLayout, so arguments in the wrong position still compile and quietly tie a
   * field to the wrong view. The argument list in bind therefore has to be edited in step with
   * this signature. Values are stored as given, with no null checks; the non-null guarantee comes
   * from bind.
   */
  public MyFinesDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout alreadyPaidButton, @NonNull TextView amountNotPay,
      @NonNull TextView amountPay, @NonNull TextView btnLoadFinePhoto,
      @NonNull MaterialButton btnReceipt, @NonNull TextView decreeDate,
      @NonNull TextView decreeDateLeft, @NonNull TextView decreeDateLeftHeader,
      @NonNull LinearLayout decreeDateLeftLayout, @NonNull TextView decreeFsspId,
      @NonNull LinearLayout decreeFsspIdContainer, @NonNull TextView decreeId,
      @NonNull LinearLayout decreeIdContainer, @NonNull View dividerDispute,
      @NonNull TextView division, @NonNull LinearLayout divisionLayout,
      @NonNull LinearLayout divisionNumberLayout, @NonNull TextView fineDate,
      @NonNull View fineInfoDivider, @NonNull LinearLayout finesCarModelLayout,
      @NonNull LinearLayout finesLocationLayout, @NonNull LinearLayout finesPaidStatusLayout,
      @NonNull ImageView ivMap, @NonNull AppCompatImageView ivPdf, @NonNull ImageView ivYandexLogo,
      @NonNull ImageButton ivZoom, @NonNull TextView koap, @NonNull LinearLayout layoutBtnLoad,
      @NonNull LinearLayout layoutDaysLeft, @NonNull LinearLayout layoutDiscountNotPay,
      @NonNull LinearLayout layoutFineInfo, @NonNull LinearLayout layoutFinePhoto,
      @NonNull LinearLayout layoutKoap, @NonNull LinearLayout layoutLoadingPhotoFine,
      @NonNull LinearLayout layoutOrderDate, @NonNull LinearLayout layoutPaidFine,
      @NonNull LinearLayout layoutPaySum, @NonNull LinearLayout layoutPayer,
      @NonNull LayoutPaymentBinding layoutPayment, @NonNull LinearLayout layoutPhoto,
      @NonNull LinearLayout layoutPriceNotPaid, @NonNull LinearLayout layoutSafePayment,
      @NonNull FinesSectionBinding layoutToolbarDoc, @NonNull LinearLayout layoutUserStatus,
      @NonNull LinearLayout mapContainerLayout, @NonNull FrameLayout mapLayout,
      @NonNull LayoutMapPlaceholderBinding mapLayoutPlaceHolder, @NonNull LinearLayout mistakeButton,
      @NonNull TextView overdue, @NonNull MaterialButton payButton,
      @NonNull LinearLayout payLayoutInfo, @NonNull LinearLayout paymentLayout,
      @NonNull NestedScrollView svDetail, @NonNull TextView tvCarModel,
      @NonNull TextView tvDateLeft, @NonNull TextView tvDetailsHeader,
      @NonNull TextView tvDiscountDateNotPay, @NonNull TextView tvDiscountSize,
      @NonNull TextView tvDivisionNumber, @NonNull TextView tvDivisionOrder,
      @NonNull TextView tvFineInfo, @NonNull TextView tvFinesLocation,
      @NonNull TextView tvFinesLocationTitle, @NonNull TextView tvFinesOrderDate,
      @NonNull TextView tvFinesProfit, @NonNull TextView tvFullPriceNotPay,
      @NonNull LinearLayout articleLinkLayout, @NonNull LinearLayout btnDispute,
      @NonNull TextView btnFineDetails, @NonNull TextView btnGisInfo,
      @NonNull LinearLayout btnHidePay, @NonNull TextView btnOpenMap,
      @NonNull MaterialButton btnOrder, @NonNull TextView btnPayInfo,
      @NonNull TextView btnRetryPhotos, @NonNull TextView canceledLabel,
      @NonNull LinearLayout decreeDateLayout, @NonNull LinearLayout decreeLayout,
      @NonNull View disputeDivider, @NonNull LinearLayout dueDateLayout,
      @NonNull LinearLayout fsspLayout, @NonNull LinearLayout hidePayLayout,
      @NonNull ImageView ivDisputeArrow, @NonNull ImageView ivStaticMap,
      @NonNull LinearLayout locationLayout, @NonNull FrameLayout mapFragmentLayout,
      @NonNull LinearLayout modelLayout, @NonNull LinearLayout overdueBanner,
      @NonNull LinearLayout paidAmountLayout, @NonNull LinearLayout paidInfoLayout,
      @NonNull LinearLayout payDatesLayout, @NonNull LinearLayout payLayout,
      @NonNull LinearLayout payerLayout, @NonNull LinearLayout phoneLayout,
      @NonNull LinearLayout photosLayout, @NonNull ProgressBar photosProgress,
      @NonNull LinearLayout photosSection, @NonNull LinearLayout photosTitleLayout,
      @NonNull LinearLayout saleLayout, @NonNull View staticMapShadow,
      @NonNull TextView statusLabel, @NonNull LinearLayout statusesLayout,
      @NonNull TextView tvAmount, @NonNull TextView tvArticleLink, @NonNull TextView tvDaysLeft,
      @NonNull TextView tvDecreeDate, @NonNull TextView tvDecreeDateLabel,
      @NonNull TextView tvDecreeId, @NonNull TextView tvDecreeLabel, @NonNull TextView tvDivision,
      @NonNull TextView tvFineDate, @NonNull TextView tvFsspIp, @NonNull TextView tvGroupLabel,
      @NonNull TextView tvHidePay, @NonNull TextView tvHidePayDesc, @NonNull TextView tvLocation,
      @NonNull TextView tvLocationLabel, @NonNull TextView tvModel, @NonNull TextView tvOldAmount,
      @NonNull TextView tvPaidAmount, @NonNull TextView tvPaidInfoTitle,
      @NonNull TextView tvPayBefore, @NonNull TextView tvPayBeforeLabel,
      @NonNull TextView tvPayInfo, @NonNull TextView tvPaymentDate, @NonNull TextView tvPhone,
      @NonNull TextView tvPhotosTitle, @NonNull TextView tvProfit, @NonNull TextView tvSaleDate,
      @NonNull TextView tvSaleSize, @NonNull TextView tvShortDesc,
      @NonNull TextView tvGibddDispute, @NonNull TextView tvHideDesc, @NonNull TextView tvHideTitle,
      @NonNull MaterialButton tvMoreSafe, @NonNull TextView tvOrderNum,
      @NonNull TextView tvOverdueText, @NonNull TextView tvPaidDate,
      @NonNull TextView tvPayInformation, @NonNull TextView tvPayer, @NonNull TextView tvPayerLabel,
      @NonNull TextView tvTitlePhoto) {
    // The assignments run in field declaration order. Each field takes the parameter of the same
    // name, except where the lines below note otherwise.
    this.articleLinkLayout = articleLinkLayout;
    this.btnDispute = btnDispute;
    this.btnFineDetails = btnFineDetails;
    this.btnGisInfo = btnGisInfo;
    this.btnHidePay = btnHidePay;
    this.btnOpenMap = btnOpenMap;
    this.btnOrder = btnOrder;
    this.btnPayInfo = btnPayInfo;
    this.btnRetryPhotos = btnRetryPhotos;
    this.canceledLabel = canceledLabel;
    this.decreeDateLayout = decreeDateLayout;
    this.decreeLayout = decreeLayout;
    this.disputeDivider = disputeDivider;
    this.dueDateLayout = dueDateLayout;
    // The root is stored under this name. Within the class it is read only by getRoot.
    this.emptyTransparent = rootView;
    this.alreadyPaidButton = alreadyPaidButton;
    this.amountNotPay = amountNotPay;
    this.amountPay = amountPay;
    this.btnLoadFinePhoto = btnLoadFinePhoto;
    this.btnReceipt = btnReceipt;
    this.decreeDate = decreeDate;
    this.decreeDateLeft = decreeDateLeft;
    this.decreeDateLeftHeader = decreeDateLeftHeader;
    this.decreeDateLeftLayout = decreeDateLeftLayout;
    this.decreeFsspId = decreeFsspId;
    this.decreeFsspIdContainer = decreeFsspIdContainer;
    this.decreeId = decreeId;
    this.decreeIdContainer = decreeIdContainer;
    this.dividerDispute = dividerDispute;
    this.division = division;
    this.divisionLayout = divisionLayout;
    this.divisionNumberLayout = divisionNumberLayout;
    this.fineDate = fineDate;
    this.fineInfoDivider = fineInfoDivider;
    this.finesCarModelLayout = finesCarModelLayout;
    this.finesLocationLayout = finesLocationLayout;
    this.finesPaidStatusLayout = finesPaidStatusLayout;
    this.fsspLayout = fsspLayout;
    // header receives the same FinesSectionBinding as layoutToolbarDoc rather than a second
    // binding, so the two fields are always identical references.
    this.header = layoutToolbarDoc;
    this.hidePayLayout = hidePayLayout;
    this.ivDisputeArrow = ivDisputeArrow;
    this.ivMap = ivMap;
    this.ivPdf = ivPdf;
    this.ivStaticMap = ivStaticMap;
    this.ivYandexLogo = ivYandexLogo;
    this.ivZoom = ivZoom;
    this.koap = koap;
    this.layoutBtnLoad = layoutBtnLoad;
    this.layoutDaysLeft = layoutDaysLeft;
    this.layoutDiscountNotPay = layoutDiscountNotPay;
    this.layoutFineInfo = layoutFineInfo;
    this.layoutFinePhoto = layoutFinePhoto;
    this.layoutKoap = layoutKoap;
    this.layoutLoadingPhotoFine = layoutLoadingPhotoFine;
    this.layoutOrderDate = layoutOrderDate;
    this.layoutPaidFine = layoutPaidFine;
    this.layoutPaySum = layoutPaySum;
    this.layoutPayer = layoutPayer;
    this.layoutPayment = layoutPayment;
    this.layoutPhoto = layoutPhoto;
    this.layoutPriceNotPaid = layoutPriceNotPaid;
    this.layoutSafePayment = layoutSafePayment;
    // layoutToolbarDoc receives the same argument that header received above. The constructor has
    // no separate parameter for header.
    this.layoutToolbarDoc = layoutToolbarDoc;
    this.layoutUserStatus = layoutUserStatus;
    this.locationLayout = locationLayout;
    this.mapContainerLayout = mapContainerLayout;
    this.mapFragmentLayout = mapFragmentLayout;
    this.mapLayout = mapLayout;
    this.mapLayoutPlaceHolder = mapLayoutPlaceHolder;
    // mapPlaceholder reuses the mapLayoutPlaceHolder argument, so both fields point to one
    // LayoutMapPlaceholderBinding.
    this.mapPlaceholder = mapLayoutPlaceHolder;
    this.mistakeButton = mistakeButton;
    this.modelLayout = modelLayout;
    this.overdue = overdue;
    this.overdueBanner = overdueBanner;
    this.paidAmountLayout = paidAmountLayout;
    this.paidInfoLayout = paidInfoLayout;
    this.payButton = payButton;
    this.payDatesLayout = payDatesLayout;
    this.payLayout = payLayout;
    this.payLayoutInfo = payLayoutInfo;
    this.payerLayout = payerLayout;
    this.paymentLayout = paymentLayout;
    this.phoneLayout = phoneLayout;
    this.photosLayout = photosLayout;
    this.photosProgress = photosProgress;
    this.photosSection = photosSection;
    this.photosTitleLayout = photosTitleLayout;
    this.saleLayout = saleLayout;
    // scrollView is filled from the svDetail parameter, the same reference that is assigned to
    // svDetail a few lines later.
    this.scrollView = svDetail;
    this.staticMapShadow = staticMapShadow;
    this.statusLabel = statusLabel;
    this.statusesLayout = statusesLayout;
    this.svDetail = svDetail;
    this.tvAmount = tvAmount;
    this.tvArticleLink = tvArticleLink;
    this.tvCarModel = tvCarModel;
    this.tvDateLeft = tvDateLeft;
    this.tvDaysLeft = tvDaysLeft;
    this.tvDecreeDate = tvDecreeDate;
    this.tvDecreeDateLabel = tvDecreeDateLabel;
    this.tvDecreeId = tvDecreeId;
    this.tvDecreeLabel = tvDecreeLabel;
    this.tvDetailsHeader = tvDetailsHeader;
    this.tvDiscountDateNotPay = tvDiscountDateNotPay;
    this.tvDiscountSize = tvDiscountSize;
    this.tvDivision = tvDivision;
    this.tvDivisionNumber = tvDivisionNumber;
    this.tvDivisionOrder = tvDivisionOrder;
    this.tvFineDate = tvFineDate;
    this.tvFineInfo = tvFineInfo;
    this.tvFinesLocation = tvFinesLocation;
    this.tvFinesLocationTitle = tvFinesLocationTitle;
    this.tvFinesOrderDate = tvFinesOrderDate;
    this.tvFinesProfit = tvFinesProfit;
    this.tvFsspIp = tvFsspIp;
    this.tvFullPriceNotPay = tvFullPriceNotPay;
    this.tvGibddDispute = tvGibddDispute;
    this.tvGroupLabel = tvGroupLabel;
    this.tvHideDesc = tvHideDesc;
    this.tvHidePay = tvHidePay;
    this.tvHidePayDesc = tvHidePayDesc;
    this.tvHideTitle = tvHideTitle;
    this.tvLocation = tvLocation;
    this.tvLocationLabel = tvLocationLabel;
    this.tvModel = tvModel;
    this.tvMoreSafe = tvMoreSafe;
    this.tvOldAmount = tvOldAmount;
    this.tvOrderNum = tvOrderNum;
    this.tvOverdueText = tvOverdueText;
    this.tvPaidAmount = tvPaidAmount;
    this.tvPaidDate = tvPaidDate;
    this.tvPaidInfoTitle = tvPaidInfoTitle;
    this.tvPayBefore = tvPayBefore;
    this.tvPayBeforeLabel = tvPayBeforeLabel;
    this.tvPayInfo = tvPayInfo;
    this.tvPayInformation = tvPayInformation;
    this.tvPayer = tvPayer;
    this.tvPayerLabel = tvPayerLabel;
    this.tvPaymentDate = tvPaymentDate;
    this.tvPhone = tvPhone;
    this.tvPhotosTitle = tvPhotosTitle;
    this.tvProfit = tvProfit;
    this.tvSaleDate = tvSaleDate;
    this.tvSaleSize = tvSaleSize;
    this.tvShortDesc = tvShortDesc;
    this.tvTitlePhoto = tvTitlePhoto;
  }

  /**
   * Returns the root LinearLayout held in emptyTransparent, which is the view to place on screen.
   * After inflate(inflater, parent, true), this is the child that was added to parent, not parent
   * itself.
   */
  @NonNull
  public LinearLayout getRoot() {
    return emptyTransparent;
  }

  @NonNull
  public static MyFinesDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent is allowed here only because attachToParent is false, so the addView
    // branch in the overload below never runs.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates R.layout.activity_my_fines_details and binds it. parent may be null only when
   * attachToParent is false. With attachToParent true and a null parent, the addView call below
   * throws a NullPointerException after inflation has already finished.
   */
  @NonNull
  public static MyFinesDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attachment, even when attachToParent is true. A non-null
    // parent is still passed so that LayoutInflater builds layout parameters for the root.
    // Attaching by hand below keeps root as the inflated layout; with attachment requested,
    // LayoutInflater would return the parent instead.
    View root = inflater.inflate(R.layout.activity_my_fines_details, parent, false);
    if (attachToParent) {
      // The view is added before bind runs. If bind then throws for an absent view, the root has
      // already been attached to parent and stays there.
      parent.addView(root);
    }
    // bind receives the inflated root, not parent, so every lookup starts from the layout's own
    // root view.
    return bind(root);
  }

  /**
   * Builds a binding from an already inflated root. rootView must be a LinearLayout, since it is
   * cast to one at the end; otherwise a ClassCastException is thrown, and only after all lookups
   * have passed. Each child must also have the exact widget type its field declares. Returns a new
   * binding on success, or throws a NullPointerException naming the first absent ID.
   */
  @NonNull
  public static MyFinesDetailsBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // A labeled block gives every failed lookup a single exit: each break jumps past the return to
    // the code that builds the error message. The only normal way out of the block is the return
    // at its end. Labels live in their own namespace in Java, so this label does not clash with
    // the local String of the same name declared after the block.
    missingId: {
      // id is assigned before each lookup, so at any break it still holds the ID of the view that
      // was not found. Lookups follow the resource names sorted character by character, with
      // uppercase before lowercase, so layoutPaySum comes before layoutPayer. When several views
      // are absent, the first one in this order is the one reported.
      id = R.id.alreadyPaidButton;
      // A null result counts as the view being absent. A view that is present but of another class
      // instead fails this cast with a ClassCastException, which leaves bind without the
      // missing-ID message.
      LinearLayout alreadyPaidButton = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (alreadyPaidButton == null) {
        break missingId;
      }

      id = R.id.amountNotPay;
      TextView amountNotPay = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (amountNotPay == null) {
        break missingId;
      }

      id = R.id.amountPay;
      TextView amountPay = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (amountPay == null) {
        break missingId;
      }

      id = R.id.articleLinkLayout;
      LinearLayout articleLinkLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (articleLinkLayout == null) {
        break missingId;
      }

      id = R.id.btnDispute;
      LinearLayout btnDispute = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (btnDispute == null) {
        break missingId;
      }

      id = R.id.btnFineDetails;
      TextView btnFineDetails = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (btnFineDetails == null) {
        break missingId;
      }

      id = R.id.btnGisInfo;
      TextView btnGisInfo = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (btnGisInfo == null) {
        break missingId;
      }

      id = R.id.btnHidePay;
      LinearLayout btnHidePay = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (btnHidePay == null) {
        break missingId;
      }

      id = R.id.btnLoadFinePhoto;
      TextView btnLoadFinePhoto = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (btnLoadFinePhoto == null) {
        break missingId;
      }

      id = R.id.btnOpenMap;
      TextView btnOpenMap = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (btnOpenMap == null) {
        break missingId;
      }

      id = R.id.btnOrder;
      MaterialButton btnOrder = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
      if (btnOrder == null) {
        break missingId;
      }

      id = R.id.btnPayInfo;
      TextView btnPayInfo = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (btnPayInfo == null) {
        break missingId;
      }

      id = R.id.btnReceipt;
      MaterialButton btnReceipt = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
      if (btnReceipt == null) {
        break missingId;
      }

      id = R.id.btnRetryPhotos;
      TextView btnRetryPhotos = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (btnRetryPhotos == null) {
        break missingId;
      }

      id = R.id.canceledLabel;
      TextView canceledLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (canceledLabel == null) {
        break missingId;
      }

      id = R.id.decreeDate;
      TextView decreeDate = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (decreeDate == null) {
        break missingId;
      }

      id = R.id.decreeDateLayout;
      LinearLayout decreeDateLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (decreeDateLayout == null) {
        break missingId;
      }

      id = R.id.decreeDateLeft;
      TextView decreeDateLeft = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (decreeDateLeft == null) {
        break missingId;
      }

      id = R.id.decreeDateLeftHeader;
      TextView decreeDateLeftHeader = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (decreeDateLeftHeader == null) {
        break missingId;
      }

      id = R.id.decreeDateLeftLayout;
      LinearLayout decreeDateLeftLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (decreeDateLeftLayout == null) {
        break missingId;
      }

      id = R.id.decreeFsspId;
      TextView decreeFsspId = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (decreeFsspId == null) {
        break missingId;
      }

      id = R.id.decreeFsspIdContainer;
      LinearLayout decreeFsspIdContainer = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (decreeFsspIdContainer == null) {
        break missingId;
      }

      id = R.id.decreeId;
      TextView decreeId = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (decreeId == null) {
        break missingId;
      }

      id = R.id.decreeIdContainer;
      LinearLayout decreeIdContainer = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (decreeIdContainer == null) {
        break missingId;
      }

      id = R.id.decreeLayout;
      LinearLayout decreeLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (decreeLayout == null) {
        break missingId;
      }

      // Divider lookups keep the plain View result with no cast, so any widget type under this ID
      // is accepted; only its absence stops bind.
      id = R.id.disputeDivider;
      View disputeDivider = ViewFinder.findChildViewById(rootView, id);
      if (disputeDivider == null) {
        break missingId;
      }

      id = R.id.dividerDispute;
      View dividerDispute = ViewFinder.findChildViewById(rootView, id);
      if (dividerDispute == null) {
        break missingId;
      }

      id = R.id.division;
      TextView division = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (division == null) {
        break missingId;
      }

      id = R.id.divisionLayout;
      LinearLayout divisionLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (divisionLayout == null) {
        break missingId;
      }

      id = R.id.divisionNumberLayout;
      LinearLayout divisionNumberLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (divisionNumberLayout == null) {
        break missingId;
      }

      id = R.id.dueDateLayout;
      LinearLayout dueDateLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (dueDateLayout == null) {
        break missingId;
      }

      id = R.id.fineDate;
      TextView fineDate = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (fineDate == null) {
        break missingId;
      }

      id = R.id.fineInfoDivider;
      View fineInfoDivider = ViewFinder.findChildViewById(rootView, id);
      if (fineInfoDivider == null) {
        break missingId;
      }

      id = R.id.finesCarModelLayout;
      LinearLayout finesCarModelLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (finesCarModelLayout == null) {
        break missingId;
      }

      id = R.id.finesLocationLayout;
      LinearLayout finesLocationLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (finesLocationLayout == null) {
        break missingId;
      }

      id = R.id.finesPaidStatusLayout;
      LinearLayout finesPaidStatusLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (finesPaidStatusLayout == null) {
        break missingId;
      }

      id = R.id.fsspLayout;
      LinearLayout fsspLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (fsspLayout == null) {
        break missingId;
      }

      id = R.id.hidePayLayout;
      LinearLayout hidePayLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (hidePayLayout == null) {
        break missingId;
      }

      id = R.id.ivDisputeArrow;
      ImageView ivDisputeArrow = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (ivDisputeArrow == null) {
        break missingId;
      }

      id = R.id.ivMap;
      ImageView ivMap = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (ivMap == null) {
        break missingId;
      }

      id = R.id.ivPdf;
      // The cast target here is AppCompatImageView, matching the field type. An ordinary ImageView
      // under this ID would fail the cast even though the lookup itself succeeds.
      AppCompatImageView ivPdf = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
      if (ivPdf == null) {
        break missingId;
      }

      id = R.id.ivStaticMap;
      ImageView ivStaticMap = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (ivStaticMap == null) {
        break missingId;
      }

      id = R.id.ivYandexLogo;
      ImageView ivYandexLogo = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (ivYandexLogo == null) {
        break missingId;
      }

      id = R.id.ivZoom;
      // Cast to ImageButton. This is the one lookup whose cast target is that class, so a change
      // of widget in the layout needs this line and the field type changed together.
      ImageButton ivZoom = (ImageButton) ViewFinder.findChildViewById(rootView, id);
      if (ivZoom == null) {
        break missingId;
      }

      id = R.id.koap;
      TextView koap = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (koap == null) {
        break missingId;
      }

      id = R.id.layoutBtnLoad;
      LinearLayout layoutBtnLoad = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutBtnLoad == null) {
        break missingId;
      }

      id = R.id.layoutDaysLeft;
      LinearLayout layoutDaysLeft = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutDaysLeft == null) {
        break missingId;
      }

      id = R.id.layoutDiscountNotPay;
      LinearLayout layoutDiscountNotPay = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutDiscountNotPay == null) {
        break missingId;
      }

      id = R.id.layoutFineInfo;
      LinearLayout layoutFineInfo = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutFineInfo == null) {
        break missingId;
      }

      id = R.id.layoutFinePhoto;
      LinearLayout layoutFinePhoto = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutFinePhoto == null) {
        break missingId;
      }

      id = R.id.layoutKoap;
      LinearLayout layoutKoap = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutKoap == null) {
        break missingId;
      }

      id = R.id.layoutLoadingPhotoFine;
      LinearLayout layoutLoadingPhotoFine = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutLoadingPhotoFine == null) {
        break missingId;
      }

      id = R.id.layoutOrderDate;
      LinearLayout layoutOrderDate = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutOrderDate == null) {
        break missingId;
      }

      id = R.id.layoutPaidFine;
      LinearLayout layoutPaidFine = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutPaidFine == null) {
        break missingId;
      }

      id = R.id.layoutPaySum;
      LinearLayout layoutPaySum = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutPaySum == null) {
        break missingId;
      }

      id = R.id.layoutPayer;
      LinearLayout layoutPayer = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutPayer == null) {
        break missingId;
      }

      // The include root is looked up as a plain View, because its inner structure is resolved by
      // LayoutPaymentBinding.bind, which is called next.
      id = R.id.layoutPayment;
      View layoutPayment = ViewFinder.findChildViewById(rootView, id);
      if (layoutPayment == null) {
        break missingId;
      }
      // The nested bind runs in the middle of the lookup sequence. Whatever it throws propagates
      // straight out of this method, without passing through the missingId exit, and before any
      // later ID such as R.id.layoutPhoto is checked.
      LayoutPaymentBinding binding_layoutPayment = LayoutPaymentBinding.bind(layoutPayment);

      id = R.id.layoutPhoto;
      LinearLayout layoutPhoto = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutPhoto == null) {
        break missingId;
      }

      id = R.id.layoutPriceNotPaid;
      LinearLayout layoutPriceNotPaid = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutPriceNotPaid == null) {
        break missingId;
      }

      id = R.id.layoutSafePayment;
      LinearLayout layoutSafePayment = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutSafePayment == null) {
        break missingId;
      }

      id = R.id.layoutToolbarDoc;
      // The toolbar include is also taken as a plain View, so its root widget type is not
      // constrained here; only FinesSectionBinding.bind decides what it accepts.
      View layoutToolbarDoc = ViewFinder.findChildViewById(rootView, id);
      if (layoutToolbarDoc == null) {
        break missingId;
      }
      // Wraps the toolbar include in a FinesSectionBinding. This single instance later fills both
      // the header field and the layoutToolbarDoc field.
      FinesSectionBinding binding_layoutToolbarDoc = FinesSectionBinding.bind(layoutToolbarDoc);

      id = R.id.layoutUserStatus;
      LinearLayout layoutUserStatus = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (layoutUserStatus == null) {
        break missingId;
      }

      id = R.id.locationLayout;
      LinearLayout locationLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.mapContainerLayout;
      LinearLayout mapContainerLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (mapContainerLayout == null) {
        break missingId;
      }

      id = R.id.mapFragmentLayout;
      FrameLayout mapFragmentLayout = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
      if (mapFragmentLayout == null) {
        break missingId;
      }

      id = R.id.mapLayout;
      FrameLayout mapLayout = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
      if (mapLayout == null) {
        break missingId;
      }

      id = R.id.mapLayoutPlaceHolder;
      // Same pattern as the other includes: a presence check here, with the structure left to the
      // nested binding's own bind.
      View mapLayoutPlaceHolder = ViewFinder.findChildViewById(rootView, id);
      if (mapLayoutPlaceHolder == null) {
        break missingId;
      }
      // Creates the one LayoutMapPlaceholderBinding that backs both mapLayoutPlaceHolder and
      // mapPlaceholder.
      LayoutMapPlaceholderBinding binding_mapLayoutPlaceHolder = LayoutMapPlaceholderBinding.bind(mapLayoutPlaceHolder);

      id = R.id.mistakeButton;
      LinearLayout mistakeButton = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (mistakeButton == null) {
        break missingId;
      }

      id = R.id.modelLayout;
      LinearLayout modelLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (modelLayout == null) {
        break missingId;
      }

      id = R.id.overdue;
      TextView overdue = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (overdue == null) {
        break missingId;
      }

      id = R.id.overdueBanner;
      LinearLayout overdueBanner = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (overdueBanner == null) {
        break missingId;
      }

      id = R.id.paidAmountLayout;
      LinearLayout paidAmountLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (paidAmountLayout == null) {
        break missingId;
      }

      id = R.id.paidInfoLayout;
      LinearLayout paidInfoLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (paidInfoLayout == null) {
        break missingId;
      }

      id = R.id.payButton;
      MaterialButton payButton = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

      id = R.id.payDatesLayout;
      LinearLayout payDatesLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (payDatesLayout == null) {
        break missingId;
      }

      id = R.id.payLayout;
      LinearLayout payLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (payLayout == null) {
        break missingId;
      }

      id = R.id.payLayoutInfo;
      LinearLayout payLayoutInfo = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (payLayoutInfo == null) {
        break missingId;
      }

      id = R.id.payerLayout;
      LinearLayout payerLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (payerLayout == null) {
        break missingId;
      }

      id = R.id.paymentLayout;
      LinearLayout paymentLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (paymentLayout == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      LinearLayout phoneLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.photosLayout;
      LinearLayout photosLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (photosLayout == null) {
        break missingId;
      }

      id = R.id.photosProgress;
      // Cast to ProgressBar, the only lookup with that target type.
      ProgressBar photosProgress = (ProgressBar) ViewFinder.findChildViewById(rootView, id);
      if (photosProgress == null) {
        break missingId;
      }

      id = R.id.photosSection;
      LinearLayout photosSection = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (photosSection == null) {
        break missingId;
      }

      id = R.id.photosTitleLayout;
      LinearLayout photosTitleLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (photosTitleLayout == null) {
        break missingId;
      }

      id = R.id.saleLayout;
      LinearLayout saleLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (saleLayout == null) {
        break missingId;
      }

      id = R.id.staticMapShadow;
      View staticMapShadow = ViewFinder.findChildViewById(rootView, id);
      if (staticMapShadow == null) {
        break missingId;
      }

      id = R.id.statusLabel;
      TextView statusLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.statusesLayout;
      LinearLayout statusesLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (statusesLayout == null) {
        break missingId;
      }

      // The scroll container is cast to NestedScrollView. This one reference becomes both svDetail
      // and scrollView.
      id = R.id.svDetail;
      NestedScrollView svDetail = (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
      if (svDetail == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvArticleLink;
      TextView tvArticleLink = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvArticleLink == null) {
        break missingId;
      }

      id = R.id.tvCarModel;
      TextView tvCarModel = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvCarModel == null) {
        break missingId;
      }

      id = R.id.tvDateLeft;
      TextView tvDateLeft = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDateLeft == null) {
        break missingId;
      }

      id = R.id.tvDaysLeft;
      TextView tvDaysLeft = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDaysLeft == null) {
        break missingId;
      }

      id = R.id.tvDecreeDate;
      TextView tvDecreeDate = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDecreeDate == null) {
        break missingId;
      }

      id = R.id.tvDecreeDateLabel;
      TextView tvDecreeDateLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDecreeDateLabel == null) {
        break missingId;
      }

      id = R.id.tvDecreeId;
      TextView tvDecreeId = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDecreeId == null) {
        break missingId;
      }

      id = R.id.tvDecreeLabel;
      TextView tvDecreeLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDecreeLabel == null) {
        break missingId;
      }

      id = R.id.tvDetailsHeader;
      TextView tvDetailsHeader = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDetailsHeader == null) {
        break missingId;
      }

      id = R.id.tvDiscountDateNotPay;
      TextView tvDiscountDateNotPay = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDiscountDateNotPay == null) {
        break missingId;
      }

      id = R.id.tvDiscountSize;
      TextView tvDiscountSize = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDiscountSize == null) {
        break missingId;
      }

      id = R.id.tvDivision;
      TextView tvDivision = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDivision == null) {
        break missingId;
      }

      id = R.id.tvDivisionNumber;
      TextView tvDivisionNumber = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDivisionNumber == null) {
        break missingId;
      }

      id = R.id.tvDivisionOrder;
      TextView tvDivisionOrder = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvDivisionOrder == null) {
        break missingId;
      }

      id = R.id.tvFineDate;
      TextView tvFineDate = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvFineDate == null) {
        break missingId;
      }

      id = R.id.tvFineInfo;
      TextView tvFineInfo = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvFineInfo == null) {
        break missingId;
      }

      id = R.id.tvFinesLocation;
      TextView tvFinesLocation = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvFinesLocation == null) {
        break missingId;
      }

      id = R.id.tvFinesLocationTitle;
      TextView tvFinesLocationTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvFinesLocationTitle == null) {
        break missingId;
      }

      id = R.id.tvFinesOrderDate;
      TextView tvFinesOrderDate = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvFinesOrderDate == null) {
        break missingId;
      }

      id = R.id.tvFinesProfit;
      TextView tvFinesProfit = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvFinesProfit == null) {
        break missingId;
      }

      id = R.id.tvFsspIp;
      TextView tvFsspIp = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvFsspIp == null) {
        break missingId;
      }

      id = R.id.tvFullPriceNotPay;
      TextView tvFullPriceNotPay = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvFullPriceNotPay == null) {
        break missingId;
      }

      id = R.id.tvGibddDispute;
      TextView tvGibddDispute = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvGibddDispute == null) {
        break missingId;
      }

      id = R.id.tvGroupLabel;
      TextView tvGroupLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvGroupLabel == null) {
        break missingId;
      }

      id = R.id.tvHideDesc;
      TextView tvHideDesc = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvHideDesc == null) {
        break missingId;
      }

      id = R.id.tvHidePay;
      TextView tvHidePay = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvHidePay == null) {
        break missingId;
      }

      id = R.id.tvHidePayDesc;
      TextView tvHidePayDesc = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvHidePayDesc == null) {
        break missingId;
      }

      id = R.id.tvHideTitle;
      TextView tvHideTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvHideTitle == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tvLocationLabel;
      TextView tvLocationLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvLocationLabel == null) {
        break missingId;
      }

      id = R.id.tvModel;
      TextView tvModel = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvModel == null) {
        break missingId;
      }

      // Cast to MaterialButton rather than TextView, matching the tvMoreSafe field type.
      id = R.id.tvMoreSafe;
      MaterialButton tvMoreSafe = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
      if (tvMoreSafe == null) {
        break missingId;
      }

      id = R.id.tvOldAmount;
      TextView tvOldAmount = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvOldAmount == null) {
        break missingId;
      }

      id = R.id.tvOrderNum;
      TextView tvOrderNum = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvOrderNum == null) {
        break missingId;
      }

      id = R.id.tvOverdueText;
      TextView tvOverdueText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvOverdueText == null) {
        break missingId;
      }

      id = R.id.tvPaidAmount;
      TextView tvPaidAmount = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPaidAmount == null) {
        break missingId;
      }

      id = R.id.tvPaidDate;
      TextView tvPaidDate = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPaidDate == null) {
        break missingId;
      }

      id = R.id.tvPaidInfoTitle;
      TextView tvPaidInfoTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPaidInfoTitle == null) {
        break missingId;
      }

      id = R.id.tvPayBefore;
      TextView tvPayBefore = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPayBefore == null) {
        break missingId;
      }

      id = R.id.tvPayBeforeLabel;
      TextView tvPayBeforeLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPayBeforeLabel == null) {
        break missingId;
      }

      id = R.id.tvPayInfo;
      TextView tvPayInfo = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPayInfo == null) {
        break missingId;
      }

      id = R.id.tvPayInformation;
      TextView tvPayInformation = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPayInformation == null) {
        break missingId;
      }

      id = R.id.tvPayer;
      TextView tvPayer = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPayer == null) {
        break missingId;
      }

      id = R.id.tvPayerLabel;
      TextView tvPayerLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPayerLabel == null) {
        break missingId;
      }

      id = R.id.tvPaymentDate;
      TextView tvPaymentDate = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPaymentDate == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView tvPhone = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvPhotosTitle;
      TextView tvPhotosTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPhotosTitle == null) {
        break missingId;
      }

      id = R.id.tvProfit;
      TextView tvProfit = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvProfit == null) {
        break missingId;
      }

      id = R.id.tvSaleDate;
      TextView tvSaleDate = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvSaleDate == null) {
        break missingId;
      }

      id = R.id.tvSaleSize;
      TextView tvSaleSize = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvSaleSize == null) {
        break missingId;
      }

      id = R.id.tvShortDesc;
      TextView tvShortDesc = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvShortDesc == null) {
        break missingId;
      }

      // Last lookup. Once it passes, every local is non-null and the block returns instead of
      // reaching the throw.
      id = R.id.tvTitlePhoto;
      TextView tvTitlePhoto = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvTitlePhoto == null) {
        break missingId;
      }

      // Here the root itself is cast to LinearLayout. Arguments are passed in constructor order,
      // not lookup order, and the three nested bindings go where the constructor expects
      // LayoutPaymentBinding, FinesSectionBinding and LayoutMapPlaceholderBinding.
      return new MyFinesDetailsBinding((LinearLayout) rootView, alreadyPaidButton, amountNotPay,
          amountPay, btnLoadFinePhoto, btnReceipt, decreeDate, decreeDateLeft, decreeDateLeftHeader,
          decreeDateLeftLayout, decreeFsspId, decreeFsspIdContainer, decreeId, decreeIdContainer,
          dividerDispute, division, divisionLayout, divisionNumberLayout, fineDate, fineInfoDivider,
          finesCarModelLayout, finesLocationLayout, finesPaidStatusLayout, ivMap, ivPdf,
          ivYandexLogo, ivZoom, koap, layoutBtnLoad, layoutDaysLeft, layoutDiscountNotPay,
          layoutFineInfo, layoutFinePhoto, layoutKoap, layoutLoadingPhotoFine, layoutOrderDate,
          layoutPaidFine, layoutPaySum, layoutPayer, binding_layoutPayment, layoutPhoto,
          layoutPriceNotPaid, layoutSafePayment, binding_layoutToolbarDoc, layoutUserStatus,
          mapContainerLayout, mapLayout, binding_mapLayoutPlaceHolder, mistakeButton, overdue,
          payButton, payLayoutInfo, paymentLayout, svDetail, tvCarModel, tvDateLeft, tvDetailsHeader,
          tvDiscountDateNotPay, tvDiscountSize, tvDivisionNumber, tvDivisionOrder, tvFineInfo,
          tvFinesLocation, tvFinesLocationTitle, tvFinesOrderDate, tvFinesProfit, tvFullPriceNotPay,
          articleLinkLayout, btnDispute, btnFineDetails, btnGisInfo, btnHidePay, btnOpenMap,
          btnOrder, btnPayInfo, btnRetryPhotos, canceledLabel, decreeDateLayout, decreeLayout,
          disputeDivider, dueDateLayout, fsspLayout, hidePayLayout, ivDisputeArrow, ivStaticMap,
          locationLayout, mapFragmentLayout, modelLayout, overdueBanner, paidAmountLayout,
          paidInfoLayout, payDatesLayout, payLayout, payerLayout, phoneLayout, photosLayout,
          photosProgress, photosSection, photosTitleLayout, saleLayout, staticMapShadow,
          statusLabel, statusesLayout, tvAmount, tvArticleLink, tvDaysLeft, tvDecreeDate,
          tvDecreeDateLabel, tvDecreeId, tvDecreeLabel, tvDivision, tvFineDate, tvFsspIp,
          tvGroupLabel, tvHidePay, tvHidePayDesc, tvLocation, tvLocationLabel, tvModel, tvOldAmount,
          tvPaidAmount, tvPaidInfoTitle, tvPayBefore, tvPayBeforeLabel, tvPayInfo, tvPaymentDate,
          tvPhone, tvPhotosTitle, tvProfit, tvSaleDate, tvSaleSize, tvShortDesc,
          tvGibddDispute, tvHideDesc, tvHideTitle, tvMoreSafe, tvOrderNum, tvOverdueText,
          tvPaidDate, tvPayInformation, tvPayer, tvPayerLabel, tvTitlePhoto);
    }
    // Reached only through a break, so id holds the absent view's ID. getResourceName returns the
    // full resource name in package:type/entry form. For example, if every view up to tvPhone is
    // present and tvPhone is not, the message ends with the package name followed by :id/tvPhone.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals that the layout and this binding disagree. No partial binding
    // is returned, although after inflate with attachToParent true the root stays attached to its
    // parent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
