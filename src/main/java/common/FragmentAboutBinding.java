/*
 * Inflates or wraps the about screen's layout and collects its child views into one object with
 * typed, non-null fields. Both inflate methods end in bind. bind looks up every child, stops at
 * the first one absent and throws with its resource name, and builds the object only once all are
 * found. After that the fields never change, and getRoot returns the ScrollView that was bound.
 */
package common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ViewFinder;

import org.fenromex.R;

/**
 * View binding for R.layout.fragment_about. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class FragmentAboutBinding {
    /**
     * Private: callers reach the root through getRoot, typed as the ScrollView that bind cast it
     * to.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * All fields are final and set once in the constructor, so binding another view tree means
     * calling bind again for a new object.
     */
    @NonNull
    public final ImageView btnFaceBook;

    @NonNull
    public final ImageView btnInsta;

    /**
     * A TextView, not an image like most btn fields; bind casts it to TextView, so the layout must
     * declare a TextView or a subclass under this id.
     */
    @NonNull
    public final TextView btnRating;

    @NonNull
    public final TextView btnShare;

    @NonNull
    public final ImageView btnVk;

    @NonNull
    public final ImageView ivMessage;

    @NonNull
    public final ImageView ivRph;

    @NonNull
    public final LinearLayout layoutAgreement;

    @NonNull
    public final LinearLayout layoutCall;

    @NonNull
    public final LinearLayout layoutFaq;

    @NonNull
    public final LinearLayout layoutPushSetting;

    @NonNull
    public final LinearLayout layoutSafePayment;

    @NonNull
    public final LinearLayout layoutTheme;

    @NonNull
    public final LinearLayout layoutWrite;

    @NonNull
    public final TextView tvDeviceId;

    @NonNull
    public final TextView tvPddDate;

    @NonNull
    public final TextView tvSupportPhone;

    @NonNull
    public final TextView tvVersion;

    @NonNull
    public final TextView tvYandexMapConditions;

    /**
     * Typed as plain View, so bind accepts any view type under this id without a cast.
     */
    @NonNull
    public final View yandexMapConditionsDivider;

    private FragmentAboutBinding(@NonNull ScrollView rootView,
            @NonNull ImageView btnFaceBook,
            @NonNull ImageView btnInsta,
            @NonNull TextView btnRating,
            @NonNull TextView btnShare,
            @NonNull ImageView btnVk,
            @NonNull ImageView ivMessage,
            @NonNull ImageView ivRph,
            @NonNull LinearLayout layoutAgreement,
            @NonNull LinearLayout layoutCall,
            @NonNull LinearLayout layoutFaq,
            @NonNull LinearLayout layoutPushSetting,
            @NonNull LinearLayout layoutSafePayment,
            @NonNull LinearLayout layoutTheme,
            @NonNull LinearLayout layoutWrite,
            @NonNull TextView tvDeviceId,
            @NonNull TextView tvPddDate,
            @NonNull TextView tvSupportPhone,
            @NonNull TextView tvVersion,
            @NonNull TextView tvYandexMapConditions,
            @NonNull View yandexMapConditionsDivider) {
        // Fields are assigned in parameter order, which the call in bind must match; swapping two
        // same-typed arguments there would still compile and bind the wrong views.
        this.rootView = rootView;
        this.btnFaceBook = btnFaceBook;
        this.btnInsta = btnInsta;
        this.btnRating = btnRating;
        this.btnShare = btnShare;
        this.btnVk = btnVk;
        this.ivMessage = ivMessage;
        this.ivRph = ivRph;
        this.layoutAgreement = layoutAgreement;
        this.layoutCall = layoutCall;
        this.layoutFaq = layoutFaq;
        this.layoutPushSetting = layoutPushSetting;
        this.layoutSafePayment = layoutSafePayment;
        this.layoutTheme = layoutTheme;
        this.layoutWrite = layoutWrite;
        this.tvDeviceId = tvDeviceId;
        this.tvPddDate = tvPddDate;
        this.tvSupportPhone = tvSupportPhone;
        this.tvVersion = tvVersion;
        this.tvYandexMapConditions = tvYandexMapConditions;
        this.yandexMapConditionsDivider = yandexMapConditionsDivider;
    }

    /**
     * Returns the same root view every time, the one bind received.
     */
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * With no parent, the layout root's own layout_ attributes are not turned into layout params,
     * and the view is attached nowhere.
     */
    @NonNull
    public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_about, parent, false);
        // attachToParent true needs a non-null parent, as addView is called on it directly; the
        // view is added before bind checks its children, so a failing bind leaves it already
        // added.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the root that was just inflated, so inflated and given views face the same
        // required-view checks.
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a ScrollView.
     */
    @NonNull
    public static FragmentAboutBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the id of the
        // lookup that failed.
        int id;
        // Each break jumps past the return to the throw below; reaching the return means every
        // lookup succeeded. Lookups stop at the first miss, so only one missing id is ever
        // reported.
        missingId: {
            id = R.id.btnFaceBook;
            // A null answer from ViewFinder.findChildViewById marks a view as missing; a view of
            // the wrong class fails the cast with ClassCastException instead of the missing-view
            // error.
            ImageView btnFaceBook = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (btnFaceBook == null) {
                break missingId;
            }

            id = R.id.btnInsta;
            ImageView btnInsta = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (btnInsta == null) {
                break missingId;
            }

            id = R.id.btnRating;
            TextView btnRating = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (btnRating == null) {
                break missingId;
            }

            id = R.id.btnShare;
            TextView btnShare = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (btnShare == null) {
                break missingId;
            }

            id = R.id.btnVk;
            ImageView btnVk = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (btnVk == null) {
                break missingId;
            }

            id = R.id.ivMessage;
            ImageView ivMessage = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivMessage == null) {
                break missingId;
            }

            id = R.id.ivRph;
            ImageView ivRph = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivRph == null) {
                break missingId;
            }

            id = R.id.layoutAgreement;
            LinearLayout layoutAgreement = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutAgreement == null) {
                break missingId;
            }

            id = R.id.layoutCall;
            LinearLayout layoutCall = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutCall == null) {
                break missingId;
            }

            id = R.id.layoutFaq;
            LinearLayout layoutFaq = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutFaq == null) {
                break missingId;
            }

            id = R.id.layoutPushSetting;
            LinearLayout layoutPushSetting = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutPushSetting == null) {
                break missingId;
            }

            id = R.id.layoutSafePayment;
            LinearLayout layoutSafePayment = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutSafePayment == null) {
                break missingId;
            }

            id = R.id.layoutTheme;
            LinearLayout layoutTheme = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutTheme == null) {
                break missingId;
            }

            id = R.id.layoutWrite;
            LinearLayout layoutWrite = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutWrite == null) {
                break missingId;
            }

            id = R.id.tvDeviceId;
            TextView tvDeviceId = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvDeviceId == null) {
                break missingId;
            }

            id = R.id.tvPddDate;
            TextView tvPddDate = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvPddDate == null) {
                break missingId;
            }

            id = R.id.tvSupportPhone;
            TextView tvSupportPhone = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvSupportPhone == null) {
                break missingId;
            }

            id = R.id.tvVersion;
            TextView tvVersion = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvVersion == null) {
                break missingId;
            }

            id = R.id.tvYandexMapConditions;
            TextView tvYandexMapConditions = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvYandexMapConditions == null) {
                break missingId;
            }

            id = R.id.yandexMapConditionsDivider;
            // The only lookup without a cast, matching the field's plain View type.
            View yandexMapConditionsDivider = ViewFinder.findChildViewById(rootView, id);
            if (yandexMapConditionsDivider == null) {
                break missingId;
            }

            // The root is cast to ScrollView only here, after all children were found, so a
            // missing child is reported even when the root has another type.
            return new FragmentAboutBinding((ScrollView) rootView, btnFaceBook, btnInsta, btnRating, btnShare, btnVk,
                    ivMessage, ivRph, layoutAgreement, layoutCall, layoutFaq, layoutPushSetting,
                    layoutSafePayment, layoutTheme, layoutWrite, tvDeviceId, tvPddDate,
                    tvSupportPhone, tvVersion, tvYandexMapConditions, yandexMapConditionsDivider);
        }
        // getResourceName gives the full package:type/entry form; a missing btnShare, for example,
        // ends the message with :id/btnShare after the package name.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked NullPointerException, so callers of bind and of both inflate methods get it
        // without declaring it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
