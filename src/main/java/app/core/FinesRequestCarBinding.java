/*
 * Holds typed references to the views of the fines_request_car layout, so callers do not have to
 * search the view tree themselves. inflate creates the layout, optionally adds it to a parent, and
 * passes the root to bind. bind looks up each required child by id in a fixed order, wraps the
 * three included layouts in their own binding classes, and only then calls the constructor. If any
 * lookup returns null, binding stops with a NullPointerException naming the missing id, so an
 * instance built by bind has every field set. getRoot returns the root view that was bound.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.fenromex.R;

public final class FinesRequestCarBinding {
    /**
     * Like the other child-view fields, this one is found by bind under the id of the same name
     * below the root, and bind never passes null for it.
     */
    public final LinearLayout addDocLayout;

    public final MaterialButton btnCheck;

    public final MaterialButton btnRestore;

    public final MaterialButton btnSave;

    public final MaterialButton btnSkip;

    public final MaterialCardView cardRestore;

    public final MaterialCardView cvAutoDocAction;

    /**
     * Typed as a plain View, so bind stores whatever view carries this id without a cast.
     */
    public final View dividerBtnView;

    /**
     * Declared as TextInputEditText, and bind casts the looked-up view to it, so the layout must
     * use this class or a subclass under etCarName.
     */
    public final TextInputEditText etCarName;

    public final LinearLayout layoutAutoIcon;

    /**
     * This is not a view but the nested binding that LayoutAutoInfoBinding.bind builds from the
     * included view with id layoutAutoInfo.
     */
    public final LayoutAutoInfoBinding layoutAutoInfo;

    /**
     * Nested binding built by LayoutKeyBinding.bind from the view with id layoutKey.
     */
    public final LayoutKeyBinding layoutKey;

    public final LinearLayout layoutLegalEntity;

    public final LinearLayout layoutPayByOrder;

    public final LinearLayout layoutUpdateDoc;

    /**
     * Nested binding built by LoadingBinding.bind from the view with id loadingLayout.
     */
    public final LoadingBinding loadingLayout;

    /**
     * Same object as rootLayout, because bind passes the cast root view for both constructor
     * arguments and makes no lookup for it.
     */
    public final LinearLayout rootContainer;

    public final LinearLayout mainRequestLayout;

    /**
     * Found and cast like the other fields, so a view under this id that is not a NestedScrollView
     * fails the cast in bind.
     */
    public final NestedScrollView scrollViewAutoInfo;

    /**
     * The view that bind received, which getRoot returns.
     */
    public final LinearLayout rootLayout;

    public final TextInputLayout tilCarName;

    public final TextView tvHeaderDoc;

    public final TextView tvInn;

    public final TextView tvPaidByOrder;

    /**
     * Only stores the given references, in the listed order. It neither looks anything up nor
     * checks for null, so those guarantees come from bind alone.
     */
    public FinesRequestCarBinding(LinearLayout rootLayout, LinearLayout addDocLayout,
            MaterialButton btnCheck, MaterialButton btnRestore, MaterialButton btnSave,
            MaterialButton btnSkip, MaterialCardView cardRestore, MaterialCardView cvAutoDocAction,
            View dividerBtnView, TextInputEditText etCarName, LinearLayout layoutAutoIcon,
            LayoutAutoInfoBinding layoutAutoInfo, LayoutKeyBinding layoutKey,
            LinearLayout layoutLegalEntity, LinearLayout layoutPayByOrder,
            LinearLayout layoutUpdateDoc, LoadingBinding loadingLayout, LinearLayout rootContainer,
            LinearLayout mainRequestLayout, NestedScrollView scrollViewAutoInfo,
            TextInputLayout tilCarName, TextView tvHeaderDoc, TextView tvInn,
            TextView tvPaidByOrder) {
        this.rootLayout = rootLayout;
        this.addDocLayout = addDocLayout;
        this.btnCheck = btnCheck;
        this.btnRestore = btnRestore;
        this.btnSave = btnSave;
        this.btnSkip = btnSkip;
        this.cardRestore = cardRestore;
        this.cvAutoDocAction = cvAutoDocAction;
        this.dividerBtnView = dividerBtnView;
        this.etCarName = etCarName;
        this.layoutAutoIcon = layoutAutoIcon;
        this.layoutAutoInfo = layoutAutoInfo;
        this.layoutKey = layoutKey;
        this.layoutLegalEntity = layoutLegalEntity;
        this.layoutPayByOrder = layoutPayByOrder;
        this.layoutUpdateDoc = layoutUpdateDoc;
        this.loadingLayout = loadingLayout;
        this.rootContainer = rootContainer;
        this.mainRequestLayout = mainRequestLayout;
        this.scrollViewAutoInfo = scrollViewAutoInfo;
        this.tilCarName = tilCarName;
        this.tvHeaderDoc = tvHeaderDoc;
        this.tvInn = tvInn;
        this.tvPaidByOrder = tvPaidByOrder;
    }

    public static FinesRequestCarBinding bind(View rootView) {
        // id is reassigned before each lookup, so when a branch fails it still holds the
        // identifier of the view that was not found. The message built after the nested blocks
        // depends on this.
        int id;
        id = R.id.addDocLayout;
        // The result of findChildViewById is cast to the declared widget type. A view of a
        // different class under this id raises ClassCastException rather than the missing-view
        // error.
        LinearLayout addDocLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
        // Each lookup is nested inside the previous null check, so the first missing id in this
        // fixed order is the one reported and later ids are never looked up.
        if (addDocLayout != null) {
            id = R.id.btnCheck;
            MaterialButton btnCheck = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (btnCheck != null) {
                id = R.id.btnRestore;
                MaterialButton btnRestore = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
                if (btnRestore != null) {
                    id = R.id.btnSave;
                    MaterialButton btnSave = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
                    if (btnSave != null) {
                        id = R.id.btnSkip;
                        MaterialButton btnSkip = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
                        if (btnSkip != null) {
                            id = R.id.cardRestore;
                            MaterialCardView cardRestore = (MaterialCardView) ViewFinder.findChildViewById(rootView, id);
                            if (cardRestore != null) {
                                id = R.id.cvAutoDocAction;
                                MaterialCardView cvAutoDocAction = (MaterialCardView) ViewFinder.findChildViewById(rootView, id);
                                if (cvAutoDocAction != null) {
                                    id = R.id.dividerBtnView;
                                    // No cast is needed here because the field is a plain View.
                                    View dividerBtnView = ViewFinder.findChildViewById(rootView, id);
                                    if (dividerBtnView != null) {
                                        id = R.id.etCarName;
                                        TextInputEditText etCarName = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
                                        if (etCarName != null) {
                                            id = R.id.layoutAutoIcon;
                                            LinearLayout layoutAutoIcon = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                                            if (layoutAutoIcon != null) {
                                                id = R.id.layoutAutoInfo;
                                                View layoutAutoInfo = ViewFinder.findChildViewById(rootView, id);
                                                if (layoutAutoInfo != null) {
                                                    // The included layout is found as a plain View and
                                                    // then handed to its own binding class. This call
                                                    // runs before layoutKey is looked up, so any
                                                    // exception it raises propagates first.
                                                    LayoutAutoInfoBinding binding_layoutAutoInfo = LayoutAutoInfoBinding.bind(layoutAutoInfo);
                                                    id = R.id.layoutKey;
                                                    View layoutKey = ViewFinder.findChildViewById(rootView, id);
                                                    if (layoutKey != null) {
                                                        LayoutKeyBinding binding_layoutKey = LayoutKeyBinding.bind(layoutKey);
                                                        id = R.id.layoutLegalEntity;
                                                        LinearLayout layoutLegalEntity = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                                                        if (layoutLegalEntity != null) {
                                                            id = R.id.layoutPayByOrder;
                                                            LinearLayout layoutPayByOrder = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                                                            if (layoutPayByOrder != null) {
                                                                id = R.id.layoutUpdateDoc;
                                                                LinearLayout layoutUpdateDoc = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                                                                if (layoutUpdateDoc != null) {
                                                                    id = R.id.loadingLayout;
                                                                    View loadingLayout = ViewFinder.findChildViewById(rootView, id);
                                                                    if (loadingLayout != null) {
                                                                        LoadingBinding binding_loadingLayout = LoadingBinding.bind(loadingLayout);
                                                                        // The root itself is not looked up but cast
                                                                        // directly. A root that is not a LinearLayout
                                                                        // therefore fails with ClassCastException here, even
                                                                        // after every earlier lookup has succeeded.
                                                                        LinearLayout rootContainer = (LinearLayout) rootView;
                                                                        id = R.id.mainRequestLayout;
                                                                        LinearLayout mainRequestLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                                                                        if (mainRequestLayout != null) {
                                                                            id = R.id.scrollViewAutoInfo;
                                                                            NestedScrollView scrollViewAutoInfo = (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
                                                                            if (scrollViewAutoInfo != null) {
                                                                                id = R.id.tilCarName;
                                                                                TextInputLayout tilCarName = (TextInputLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                if (tilCarName != null) {
                                                                                    id = R.id.tvHeaderDoc;
                                                                                    TextView tvHeaderDoc = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                    if (tvHeaderDoc != null) {
                                                                                        id = R.id.tvInn;
                                                                                        TextView tvInn = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                        if (tvInn != null) {
                                                                                            id = R.id.tvPaidByOrder;
                                                                                            TextView tvPaidByOrder = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                            if (tvPaidByOrder != null) {
                                                                                                // rootContainer is passed twice, so both rootLayout
                                                                                                // and rootContainer refer to the same root view.
                                                                                                return new FinesRequestCarBinding(rootContainer, addDocLayout, btnCheck, btnRestore, btnSave, btnSkip, cardRestore, cvAutoDocAction, dividerBtnView, etCarName, layoutAutoIcon, binding_layoutAutoInfo, binding_layoutKey, layoutLegalEntity, layoutPayByOrder, layoutUpdateDoc, binding_loadingLayout, rootContainer, mainRequestLayout, scrollViewAutoInfo, tilCarName, tvHeaderDoc, tvInn, tvPaidByOrder);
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
        // Reached only when some lookup returned null. getResourceName turns the saved id into its
        // resource name, so a missing btnSave yields a message ending in that id's full resource
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so neither bind nor inflate needs a throws clause.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FinesRequestCarBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and without attaching. With a null parent, LayoutInflater cannot
        // resolve the root's layout parameters against a container.
        return inflate(inflater, null, false);
    }

    public static FinesRequestCarBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching is requested, so the returned view
        // is the layout root rather than the parent, while the parent still supplies the layout
        // params.
        View root = inflater.inflate(R.layout.fines_request_car, parent, false);
        if (attachToParent) {
            // Attaching is done here by hand, so parent must be non-null whenever attachToParent
            // is true.
            parent.addView(root);
        }
        // bind runs after attaching, so if a view is missing the exception is thrown with the root
        // already added to parent.
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }
}
