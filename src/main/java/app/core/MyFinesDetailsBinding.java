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
 * View binding for R.layout.activity_my_fines_details, the fine details screen. Besides the views
 * of the current screen it keeps the fields of the older version of the screen (alreadyPaidButton,
 * amountPay, ...), whose views stay in the layout, hidden. emptyTransparent is the root itself;
 * layoutToolbarDoc, mapLayoutPlaceHolder and svDetail are the older names of header,
 * mapPlaceholder and scrollView.
 */
public final class MyFinesDetailsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout alreadyPaidButton;

    @NonNull
    public final TextView amountNotPay;

    @NonNull
    public final TextView amountPay;

    @NonNull
    public final LinearLayout articleLinkLayout;

    @NonNull
    public final LinearLayout btnDispute;

    @NonNull
    public final TextView btnFineDetails;

    @NonNull
    public final TextView btnGisInfo;

    @NonNull
    public final LinearLayout btnHidePay;

    @NonNull
    public final TextView btnLoadFinePhoto;

    @NonNull
    public final TextView btnOpenMap;

    @NonNull
    public final MaterialButton btnOrder;

    @NonNull
    public final TextView btnPayInfo;

    @NonNull
    public final MaterialButton btnReceipt;

    @NonNull
    public final TextView btnRetryPhotos;

    @NonNull
    public final TextView canceledLabel;

    @NonNull
    public final TextView decreeDate;

    @NonNull
    public final LinearLayout decreeDateLayout;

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

    @NonNull
    public final LinearLayout decreeLayout;

    @NonNull
    public final View disputeDivider;

    @NonNull
    public final View dividerDispute;

    @NonNull
    public final TextView division;

    @NonNull
    public final LinearLayout divisionLayout;

    @NonNull
    public final LinearLayout divisionNumberLayout;

    @NonNull
    public final LinearLayout dueDateLayout;

    @NonNull
    public final LinearLayout emptyTransparent;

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

    @NonNull
    public final FinesSectionBinding header;

    @NonNull
    public final LinearLayout hidePayLayout;

    @NonNull
    public final ImageView ivDisputeArrow;

    @NonNull
    public final ImageView ivMap;

    @NonNull
    public final AppCompatImageView ivPdf;

    @NonNull
    public final ImageView ivStaticMap;

    @NonNull
    public final ImageView ivYandexLogo;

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

    @NonNull
    public final LayoutPaymentBinding layoutPayment;

    @NonNull
    public final LinearLayout layoutPhoto;

    @NonNull
    public final LinearLayout layoutPriceNotPaid;

    @NonNull
    public final LinearLayout layoutSafePayment;

    /** The header, under its older name. */
    @NonNull
    public final FinesSectionBinding layoutToolbarDoc;

    @NonNull
    public final LinearLayout layoutUserStatus;

    @NonNull
    public final LinearLayout locationLayout;

    @NonNull
    public final LinearLayout mapContainerLayout;

    @NonNull
    public final FrameLayout mapFragmentLayout;

    @NonNull
    public final FrameLayout mapLayout;

    /** The map placeholder, under its older name. */
    @NonNull
    public final LayoutMapPlaceholderBinding mapLayoutPlaceHolder;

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

    @NonNull
    public final ProgressBar photosProgress;

    @NonNull
    public final LinearLayout photosSection;

    @NonNull
    public final LinearLayout photosTitleLayout;

    @NonNull
    public final LinearLayout saleLayout;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final View staticMapShadow;

    @NonNull
    public final TextView statusLabel;

    @NonNull
    public final LinearLayout statusesLayout;

    /** The scroll view, under its older name. */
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

    private MyFinesDetailsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout alreadyPaidButton,
            @NonNull TextView amountNotPay,
            @NonNull TextView amountPay,
            @NonNull LinearLayout articleLinkLayout,
            @NonNull LinearLayout btnDispute,
            @NonNull TextView btnFineDetails,
            @NonNull TextView btnGisInfo,
            @NonNull LinearLayout btnHidePay,
            @NonNull TextView btnLoadFinePhoto,
            @NonNull TextView btnOpenMap,
            @NonNull MaterialButton btnOrder,
            @NonNull TextView btnPayInfo,
            @NonNull MaterialButton btnReceipt,
            @NonNull TextView btnRetryPhotos,
            @NonNull TextView canceledLabel,
            @NonNull TextView decreeDate,
            @NonNull LinearLayout decreeDateLayout,
            @NonNull TextView decreeDateLeft,
            @NonNull TextView decreeDateLeftHeader,
            @NonNull LinearLayout decreeDateLeftLayout,
            @NonNull TextView decreeFsspId,
            @NonNull LinearLayout decreeFsspIdContainer,
            @NonNull TextView decreeId,
            @NonNull LinearLayout decreeIdContainer,
            @NonNull LinearLayout decreeLayout,
            @NonNull View disputeDivider,
            @NonNull View dividerDispute,
            @NonNull TextView division,
            @NonNull LinearLayout divisionLayout,
            @NonNull LinearLayout divisionNumberLayout,
            @NonNull LinearLayout dueDateLayout,
            @NonNull LinearLayout emptyTransparent,
            @NonNull TextView fineDate,
            @NonNull View fineInfoDivider,
            @NonNull LinearLayout finesCarModelLayout,
            @NonNull LinearLayout finesLocationLayout,
            @NonNull LinearLayout finesPaidStatusLayout,
            @NonNull LinearLayout fsspLayout,
            @NonNull FinesSectionBinding header,
            @NonNull LinearLayout hidePayLayout,
            @NonNull ImageView ivDisputeArrow,
            @NonNull ImageView ivMap,
            @NonNull AppCompatImageView ivPdf,
            @NonNull ImageView ivStaticMap,
            @NonNull ImageView ivYandexLogo,
            @NonNull ImageButton ivZoom,
            @NonNull TextView koap,
            @NonNull LinearLayout layoutBtnLoad,
            @NonNull LinearLayout layoutDaysLeft,
            @NonNull LinearLayout layoutDiscountNotPay,
            @NonNull LinearLayout layoutFineInfo,
            @NonNull LinearLayout layoutFinePhoto,
            @NonNull LinearLayout layoutKoap,
            @NonNull LinearLayout layoutLoadingPhotoFine,
            @NonNull LinearLayout layoutOrderDate,
            @NonNull LinearLayout layoutPaidFine,
            @NonNull LinearLayout layoutPaySum,
            @NonNull LinearLayout layoutPayer,
            @NonNull LayoutPaymentBinding layoutPayment,
            @NonNull LinearLayout layoutPhoto,
            @NonNull LinearLayout layoutPriceNotPaid,
            @NonNull LinearLayout layoutSafePayment,
            @NonNull LinearLayout layoutUserStatus,
            @NonNull LinearLayout locationLayout,
            @NonNull LinearLayout mapContainerLayout,
            @NonNull FrameLayout mapFragmentLayout,
            @NonNull FrameLayout mapLayout,
            @NonNull LayoutMapPlaceholderBinding mapPlaceholder,
            @NonNull LinearLayout mistakeButton,
            @NonNull LinearLayout modelLayout,
            @NonNull TextView overdue,
            @NonNull LinearLayout overdueBanner,
            @NonNull LinearLayout paidAmountLayout,
            @NonNull LinearLayout paidInfoLayout,
            @NonNull MaterialButton payButton,
            @NonNull LinearLayout payDatesLayout,
            @NonNull LinearLayout payLayout,
            @NonNull LinearLayout payLayoutInfo,
            @NonNull LinearLayout payerLayout,
            @NonNull LinearLayout paymentLayout,
            @NonNull LinearLayout phoneLayout,
            @NonNull LinearLayout photosLayout,
            @NonNull ProgressBar photosProgress,
            @NonNull LinearLayout photosSection,
            @NonNull LinearLayout photosTitleLayout,
            @NonNull LinearLayout saleLayout,
            @NonNull NestedScrollView scrollView,
            @NonNull View staticMapShadow,
            @NonNull TextView statusLabel,
            @NonNull LinearLayout statusesLayout,
            @NonNull TextView tvAmount,
            @NonNull TextView tvArticleLink,
            @NonNull TextView tvCarModel,
            @NonNull TextView tvDateLeft,
            @NonNull TextView tvDaysLeft,
            @NonNull TextView tvDecreeDate,
            @NonNull TextView tvDecreeDateLabel,
            @NonNull TextView tvDecreeId,
            @NonNull TextView tvDecreeLabel,
            @NonNull TextView tvDetailsHeader,
            @NonNull TextView tvDiscountDateNotPay,
            @NonNull TextView tvDiscountSize,
            @NonNull TextView tvDivision,
            @NonNull TextView tvDivisionNumber,
            @NonNull TextView tvDivisionOrder,
            @NonNull TextView tvFineDate,
            @NonNull TextView tvFineInfo,
            @NonNull TextView tvFinesLocation,
            @NonNull TextView tvFinesLocationTitle,
            @NonNull TextView tvFinesOrderDate,
            @NonNull TextView tvFinesProfit,
            @NonNull TextView tvFsspIp,
            @NonNull TextView tvFullPriceNotPay,
            @NonNull TextView tvGibddDispute,
            @NonNull TextView tvGroupLabel,
            @NonNull TextView tvHideDesc,
            @NonNull TextView tvHidePay,
            @NonNull TextView tvHidePayDesc,
            @NonNull TextView tvHideTitle,
            @NonNull TextView tvLocation,
            @NonNull TextView tvLocationLabel,
            @NonNull TextView tvModel,
            @NonNull MaterialButton tvMoreSafe,
            @NonNull TextView tvOldAmount,
            @NonNull TextView tvOrderNum,
            @NonNull TextView tvOverdueText,
            @NonNull TextView tvPaidAmount,
            @NonNull TextView tvPaidDate,
            @NonNull TextView tvPaidInfoTitle,
            @NonNull TextView tvPayBefore,
            @NonNull TextView tvPayBeforeLabel,
            @NonNull TextView tvPayInfo,
            @NonNull TextView tvPayInformation,
            @NonNull TextView tvPayer,
            @NonNull TextView tvPayerLabel,
            @NonNull TextView tvPaymentDate,
            @NonNull TextView tvPhone,
            @NonNull TextView tvPhotosTitle,
            @NonNull TextView tvProfit,
            @NonNull TextView tvSaleDate,
            @NonNull TextView tvSaleSize,
            @NonNull TextView tvShortDesc,
            @NonNull TextView tvTitlePhoto) {
        this.rootView = rootView;
        this.alreadyPaidButton = alreadyPaidButton;
        this.amountNotPay = amountNotPay;
        this.amountPay = amountPay;
        this.articleLinkLayout = articleLinkLayout;
        this.btnDispute = btnDispute;
        this.btnFineDetails = btnFineDetails;
        this.btnGisInfo = btnGisInfo;
        this.btnHidePay = btnHidePay;
        this.btnLoadFinePhoto = btnLoadFinePhoto;
        this.btnOpenMap = btnOpenMap;
        this.btnOrder = btnOrder;
        this.btnPayInfo = btnPayInfo;
        this.btnReceipt = btnReceipt;
        this.btnRetryPhotos = btnRetryPhotos;
        this.canceledLabel = canceledLabel;
        this.decreeDate = decreeDate;
        this.decreeDateLayout = decreeDateLayout;
        this.decreeDateLeft = decreeDateLeft;
        this.decreeDateLeftHeader = decreeDateLeftHeader;
        this.decreeDateLeftLayout = decreeDateLeftLayout;
        this.decreeFsspId = decreeFsspId;
        this.decreeFsspIdContainer = decreeFsspIdContainer;
        this.decreeId = decreeId;
        this.decreeIdContainer = decreeIdContainer;
        this.decreeLayout = decreeLayout;
        this.disputeDivider = disputeDivider;
        this.dividerDispute = dividerDispute;
        this.division = division;
        this.divisionLayout = divisionLayout;
        this.divisionNumberLayout = divisionNumberLayout;
        this.dueDateLayout = dueDateLayout;
        this.emptyTransparent = emptyTransparent;
        this.fineDate = fineDate;
        this.fineInfoDivider = fineInfoDivider;
        this.finesCarModelLayout = finesCarModelLayout;
        this.finesLocationLayout = finesLocationLayout;
        this.finesPaidStatusLayout = finesPaidStatusLayout;
        this.fsspLayout = fsspLayout;
        this.header = header;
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
        this.layoutToolbarDoc = header;
        this.layoutUserStatus = layoutUserStatus;
        this.locationLayout = locationLayout;
        this.mapContainerLayout = mapContainerLayout;
        this.mapFragmentLayout = mapFragmentLayout;
        this.mapLayout = mapLayout;
        this.mapLayoutPlaceHolder = mapPlaceholder;
        this.mapPlaceholder = mapPlaceholder;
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
        this.scrollView = scrollView;
        this.staticMapShadow = staticMapShadow;
        this.statusLabel = statusLabel;
        this.statusesLayout = statusesLayout;
        this.svDetail = scrollView;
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

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyFinesDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static MyFinesDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_my_fines_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static MyFinesDetailsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.alreadyPaidButton;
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

            LinearLayout emptyTransparent = (LinearLayout) rootView;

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

            id = R.id.header;
            View header = ViewFinder.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            FinesSectionBinding binding_header = FinesSectionBinding.bind(header);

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

            id = R.id.layoutPayment;
            View layoutPayment = ViewFinder.findChildViewById(rootView, id);
            if (layoutPayment == null) {
                break missingId;
            }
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

            id = R.id.mapPlaceholder;
            View mapPlaceholder = ViewFinder.findChildViewById(rootView, id);
            if (mapPlaceholder == null) {
                break missingId;
            }
            LayoutMapPlaceholderBinding binding_mapPlaceholder = LayoutMapPlaceholderBinding.bind(mapPlaceholder);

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

            id = R.id.scrollView;
            NestedScrollView scrollView = (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
            if (scrollView == null) {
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

            id = R.id.tvTitlePhoto;
            TextView tvTitlePhoto = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvTitlePhoto == null) {
                break missingId;
            }

            return new MyFinesDetailsBinding((LinearLayout) rootView, alreadyPaidButton, amountNotPay, amountPay,
                    articleLinkLayout, btnDispute, btnFineDetails, btnGisInfo, btnHidePay,
                    btnLoadFinePhoto, btnOpenMap, btnOrder, btnPayInfo, btnReceipt, btnRetryPhotos,
                    canceledLabel, decreeDate, decreeDateLayout, decreeDateLeft,
                    decreeDateLeftHeader, decreeDateLeftLayout, decreeFsspId, decreeFsspIdContainer,
                    decreeId, decreeIdContainer, decreeLayout, disputeDivider, dividerDispute,
                    division, divisionLayout, divisionNumberLayout, dueDateLayout, emptyTransparent,
                    fineDate, fineInfoDivider, finesCarModelLayout, finesLocationLayout,
                    finesPaidStatusLayout, fsspLayout, binding_header, hidePayLayout, ivDisputeArrow,
                    ivMap, ivPdf, ivStaticMap, ivYandexLogo, ivZoom, koap, layoutBtnLoad,
                    layoutDaysLeft, layoutDiscountNotPay, layoutFineInfo, layoutFinePhoto,
                    layoutKoap, layoutLoadingPhotoFine, layoutOrderDate, layoutPaidFine,
                    layoutPaySum, layoutPayer, binding_layoutPayment, layoutPhoto,
                    layoutPriceNotPaid, layoutSafePayment, layoutUserStatus, locationLayout,
                    mapContainerLayout, mapFragmentLayout, mapLayout, binding_mapPlaceholder,
                    mistakeButton, modelLayout, overdue, overdueBanner, paidAmountLayout,
                    paidInfoLayout, payButton, payDatesLayout, payLayout, payLayoutInfo, payerLayout,
                    paymentLayout, phoneLayout, photosLayout, photosProgress, photosSection,
                    photosTitleLayout, saleLayout, scrollView, staticMapShadow, statusLabel,
                    statusesLayout, tvAmount, tvArticleLink, tvCarModel, tvDateLeft, tvDaysLeft,
                    tvDecreeDate, tvDecreeDateLabel, tvDecreeId, tvDecreeLabel, tvDetailsHeader,
                    tvDiscountDateNotPay, tvDiscountSize, tvDivision, tvDivisionNumber,
                    tvDivisionOrder, tvFineDate, tvFineInfo, tvFinesLocation, tvFinesLocationTitle,
                    tvFinesOrderDate, tvFinesProfit, tvFsspIp, tvFullPriceNotPay, tvGibddDispute,
                    tvGroupLabel, tvHideDesc, tvHidePay, tvHidePayDesc, tvHideTitle, tvLocation,
                    tvLocationLabel, tvModel, tvMoreSafe, tvOldAmount, tvOrderNum, tvOverdueText,
                    tvPaidAmount, tvPaidDate, tvPaidInfoTitle, tvPayBefore, tvPayBeforeLabel,
                    tvPayInfo, tvPayInformation, tvPayer, tvPayerLabel, tvPaymentDate, tvPhone,
                    tvPhotosTitle, tvProfit, tvSaleDate, tvSaleSize, tvShortDesc, tvTitlePhoto);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
