/*
 * Holds typed references to the views of the fragment_insurance_form layout, so fragment code can
 * reach them without repeated lookups. inflate builds the layout, attaches it to the parent if
 * asked, and hands the root to bind. bind looks up each required child by ID and stops at the
 * first one that is absent. Otherwise it passes every view it found to the constructor in a fixed
 * order. The layoutVPN child is stored as its own LayoutVpnBinding rather than as a plain view.
 * All fields are final and set once, so an instance built by bind describes the tree under one
 * root view.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * The public constructor checks nothing; bind and inflate are the paths that confirm each view was
 * found before an instance is built.
 */
public final class FragmentInsuranceFormBinding {
    /**
     * Root of the bound tree: bind gets it by casting the view it was given, and getRoot returns
     * it.
     */
    public final ScrollView scrollRoot;
    public final MaterialButton btnAddField;
    public final MaterialButton btnFindOldPolicy;
    public final AppCompatImageView ivArrowCars;
    public final AppCompatImageView ivEdit;
    /**
     * ivGifLoading is a plain ImageView while the other three image fields are AppCompatImageView,
     * so the casts in bind must match these declared types.
     */
    public final ImageView ivGifLoading;
    public final AppCompatImageView ivRetry;
    public final LinearLayout layoutEmpty;
    public final LinearLayout layoutError;
    public final LinearLayout layoutInsAccident;
    public final LinearLayout layoutInsKasko;
    public final LinearLayout layoutInsMiniKasko;
    public final LinearLayout layoutInsMortgage;
    public final LinearLayout layoutInsOsago;
    public final LinearLayout layoutInsRealty;
    public final LinearLayout layoutInsTravelling;
    public final LinearLayout layoutInsuranceCarProduct;
    public final LinearLayout layoutLoading;
    public final LinearLayout layoutMyCar;
    public final LinearLayout layoutMyCars;
    public final LinearLayout layoutProlongation;
    /**
     * A nested binding, not a view: bind builds it with LayoutVpnBinding.bind from the child whose
     * ID is spelled layoutVPN, while this field is spelled layoutVpn.
     */
    public final LayoutVpnBinding layoutVpn;
    public final RecyclerView rvInsLanding;
    public final RecyclerView rvMyCars;
    public final TextView tvCarName;
    public final TextView tvMistake;
    public final TextView tvOtherInsuranceProduct;

    /**
     * Parameters are positional and unnamed, in the order bind passes them: two buttons, four
     * image views, fourteen LinearLayouts, the VPN binding, two RecyclerViews and three TextViews.
     * Reordering them here or in bind would silently swap fields of the same type.
     */
    public FragmentInsuranceFormBinding(ScrollView scrollView, MaterialButton materialButton, MaterialButton materialButton2, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2, ImageView imageView, AppCompatImageView appCompatImageView3, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6, LinearLayout linearLayout7, LinearLayout linearLayout8, LinearLayout linearLayout9, LinearLayout linearLayout10, LinearLayout linearLayout11, LinearLayout linearLayout12, LinearLayout linearLayout13, LinearLayout linearLayout14, LayoutVpnBinding layoutVpnBinding, RecyclerView recyclerView, RecyclerView recyclerView2, TextView textView, TextView textView2, TextView textView3) {
        this.scrollRoot = scrollView;
        this.btnAddField = materialButton;
        this.btnFindOldPolicy = materialButton2;
        this.ivArrowCars = appCompatImageView;
        this.ivEdit = appCompatImageView2;
        this.ivGifLoading = imageView;
        this.ivRetry = appCompatImageView3;
        // linearLayout through linearLayout14 map to the layout fields in alphabetical order of
        // their IDs, matching the lookup order in bind.
        this.layoutEmpty = linearLayout;
        this.layoutError = linearLayout2;
        this.layoutInsAccident = linearLayout3;
        this.layoutInsKasko = linearLayout4;
        this.layoutInsMiniKasko = linearLayout5;
        this.layoutInsMortgage = linearLayout6;
        this.layoutInsOsago = linearLayout7;
        this.layoutInsRealty = linearLayout8;
        this.layoutInsTravelling = linearLayout9;
        this.layoutInsuranceCarProduct = linearLayout10;
        this.layoutLoading = linearLayout11;
        this.layoutMyCar = linearLayout12;
        this.layoutMyCars = linearLayout13;
        this.layoutProlongation = linearLayout14;
        this.layoutVpn = layoutVpnBinding;
        this.rvInsLanding = recyclerView;
        this.rvMyCars = recyclerView2;
        this.tvCarName = textView;
        this.tvMistake = textView2;
        this.tvOtherInsuranceProduct = textView3;
    }

    /**
     * Resolves each required child of view by ID, in alphabetical order of ID name, and builds the
     * binding only when every lookup returns non-null. i is set to the next ID just before each
     * lookup, so a null result drops out of the nested ifs with i naming the first missing view.
     * For example, if ivEdit is absent, i holds R.id.ivEdit and no later lookups are made.
     */
    public static FragmentInsuranceFormBinding bind(View view) {
        // Set before the first lookup as well, because if btnAddField is missing the throw at the
        // end reads i without any reassignment.
        int i = R.id.btnAddField;
        // Each result is cast to the expected widget type, so a view with the right ID but an
        // unrelated class throws ClassCastException instead of the missing-view exception.
        MaterialButton materialButton = (MaterialButton) ViewFinder.findChildViewById(view, R.id.btnAddField);
        // Each null check nests all later lookups inside it, so no further findChildViewById call
        // is made once one view is missing.
        if (materialButton != null) {
            i = R.id.btnFindOldPolicy;
            MaterialButton materialButton2 = (MaterialButton) ViewFinder.findChildViewById(view, R.id.btnFindOldPolicy);
            if (materialButton2 != null) {
                i = R.id.ivArrowCars;
                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewFinder.findChildViewById(view, R.id.ivArrowCars);
                if (appCompatImageView != null) {
                    i = R.id.ivEdit;
                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewFinder.findChildViewById(view, R.id.ivEdit);
                    if (appCompatImageView2 != null) {
                        i = R.id.ivGifLoading;
                        ImageView imageView = (ImageView) ViewFinder.findChildViewById(view, R.id.ivGifLoading);
                        if (imageView != null) {
                            i = R.id.ivRetry;
                            AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewFinder.findChildViewById(view, R.id.ivRetry);
                            if (appCompatImageView3 != null) {
                                i = R.id.layoutEmpty;
                                LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutEmpty);
                                if (linearLayout != null) {
                                    i = R.id.layoutError;
                                    LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutError);
                                    if (linearLayout2 != null) {
                                        i = R.id.layoutInsAccident;
                                        LinearLayout linearLayout3 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutInsAccident);
                                        if (linearLayout3 != null) {
                                            i = R.id.layoutInsKasko;
                                            LinearLayout linearLayout4 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutInsKasko);
                                            if (linearLayout4 != null) {
                                                i = R.id.layoutInsMiniKasko;
                                                LinearLayout linearLayout5 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutInsMiniKasko);
                                                if (linearLayout5 != null) {
                                                    i = R.id.layoutInsMortgage;
                                                    LinearLayout linearLayout6 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutInsMortgage);
                                                    if (linearLayout6 != null) {
                                                        i = R.id.layoutInsOsago;
                                                        LinearLayout linearLayout7 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutInsOsago);
                                                        if (linearLayout7 != null) {
                                                            i = R.id.layoutInsRealty;
                                                            LinearLayout linearLayout8 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutInsRealty);
                                                            if (linearLayout8 != null) {
                                                                i = R.id.layoutInsTravelling;
                                                                LinearLayout linearLayout9 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutInsTravelling);
                                                                if (linearLayout9 != null) {
                                                                    i = R.id.layoutInsuranceCarProduct;
                                                                    LinearLayout linearLayout10 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutInsuranceCarProduct);
                                                                    if (linearLayout10 != null) {
                                                                        i = R.id.layoutLoading;
                                                                        LinearLayout linearLayout11 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutLoading);
                                                                        if (linearLayout11 != null) {
                                                                            i = R.id.layoutMyCar;
                                                                            LinearLayout linearLayout12 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutMyCar);
                                                                            if (linearLayout12 != null) {
                                                                                i = R.id.layoutMyCars;
                                                                                LinearLayout linearLayout13 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutMyCars);
                                                                                if (linearLayout13 != null) {
                                                                                    i = R.id.layoutProlongation;
                                                                                    LinearLayout linearLayout14 = (LinearLayout) ViewFinder.findChildViewById(view, R.id.layoutProlongation);
                                                                                    if (linearLayout14 != null) {
                                                                                        i = R.id.layoutVPN;
                                                                                        // Fetched as a plain View because the nested binding
                                                                                        // is built from it, not stored directly.
                                                                                        View layoutVpnView = ViewFinder.findChildViewById(view, R.id.layoutVPN);
                                                                                        if (layoutVpnView != null) {
                                                                                            // Runs as soon as the VPN view is found, before the
                                                                                            // remaining lookups, so it runs even when a later
                                                                                            // view turns out to be missing; anything it throws
                                                                                            // propagates from here.
                                                                                            LayoutVpnBinding layoutVpnBinding = LayoutVpnBinding.bind(layoutVpnView);
                                                                                            i = R.id.rvInsLanding;
                                                                                            RecyclerView recyclerView = (RecyclerView) ViewFinder.findChildViewById(view, R.id.rvInsLanding);
                                                                                            if (recyclerView != null) {
                                                                                                i = R.id.rvMyCars;
                                                                                                RecyclerView recyclerView2 = (RecyclerView) ViewFinder.findChildViewById(view, R.id.rvMyCars);
                                                                                                if (recyclerView2 != null) {
                                                                                                    i = R.id.tvCarName;
                                                                                                    TextView textView = (TextView) ViewFinder.findChildViewById(view, R.id.tvCarName);
                                                                                                    if (textView != null) {
                                                                                                        i = R.id.tvMistake;
                                                                                                        TextView textView2 = (TextView) ViewFinder.findChildViewById(view, R.id.tvMistake);
                                                                                                        if (textView2 != null) {
                                                                                                            i = R.id.tvOtherInsuranceProduct;
                                                                                                            TextView textView3 = (TextView) ViewFinder.findChildViewById(view, R.id.tvOtherInsuranceProduct);
                                                                                                            if (textView3 != null) {
                                                                                                                // The root itself is cast to ScrollView, so bind
                                                                                                                // accepts only a root that is a ScrollView or a
                                                                                                                // subclass of it.
                                                                                                                return new FragmentInsuranceFormBinding((ScrollView) view, materialButton, materialButton2, appCompatImageView, appCompatImageView2, imageView, appCompatImageView3, linearLayout, linearLayout2, linearLayout3, linearLayout4, linearLayout5, linearLayout6, linearLayout7, linearLayout8, linearLayout9, linearLayout10, linearLayout11, linearLayout12, linearLayout13, linearLayout14, layoutVpnBinding, recyclerView, recyclerView2, textView, textView2, textView3);
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null; getResourceName turns the failed ID in i
        // into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Inflates fragment_insurance_form and binds it; z says whether to add the new root to
     * viewGroup.
     */
    public static FragmentInsuranceFormBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is false so LayoutInflater returns the inflated root itself, not the
        // parent; a non-null viewGroup still supplies layout parameters for that root.
        View root = layoutInflater.inflate(R.layout.fragment_insurance_form, viewGroup, false);
        // When z is true viewGroup must be non-null, or addView throws NullPointerException.
        if (z) {
            viewGroup.addView(root);
        }
        // bind runs after attaching, so a missing view is reported even though the root may
        // already sit inside viewGroup.
        return bind(root);
    }

    /**
     * Returns the same ScrollView that bind cast from its argument, typed as ScrollView rather
     * than View.
     */
    public ScrollView getRoot() {
        return this.scrollRoot;
    }
}
