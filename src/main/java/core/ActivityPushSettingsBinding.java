/*
 * Binds the push-settings screen's layout to typed fields. inflate builds the view tree and hands
 * it to bind, which finds each required child by id and wraps the included loading, mistake and
 * tech-works layouts in their own bindings. The object is constructed only once every view has
 * been found. A missing view ends the lookup with an exception, so a binding is never created
 * half-filled. Callers reach the content through the public fields and use getRoot() as the
 * screen's view.
 */
package core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.core.LoadingBinding;
import app.core.MistakeLayoutBinding;
import app.core.TechWorksLayoutBinding;
import app.core.ViewFinder;
import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * View binding for R.layout.activity_push_settings. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityPushSettingsBinding {
    /**
     * This is the inflated root. It is kept private and exposed through getRoot(), which returns
     * the same view that bind was given, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnSave;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Included layouts are held as their own bindings rather than raw views, so their children are
     * reached through that binding.
     */
    @NonNull
    public final LoadingBinding loadingLayout;

    @NonNull
    public final MistakeLayoutBinding mistakeLayout;

    @NonNull
    public final RecyclerView rvPushSettings;

    @NonNull
    public final TechWorksLayoutBinding techWorksLayout;

    private ActivityPushSettingsBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton btnSave,
            @NonNull LinearLayout contentLayout,
            @NonNull LoadingBinding loadingLayout,
            @NonNull MistakeLayoutBinding mistakeLayout,
            @NonNull RecyclerView rvPushSettings,
            @NonNull TechWorksLayoutBinding techWorksLayout) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.contentLayout = contentLayout;
        this.loadingLayout = loadingLayout;
        this.mistakeLayout = mistakeLayout;
        this.rvPushSettings = rvPushSettings;
        this.techWorksLayout = techWorksLayout;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPushSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the root gets no parent layout params, and the
        // caller must add it to a view tree itself.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityPushSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is never asked to attach; attachToParent is honoured by the explicit
        // addView below, and both paths then go through bind.
        View root = inflater.inflate(R.layout.activity_push_settings, parent, false);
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
    public static ActivityPushSettingsBinding bind(@NonNull View rootView) {
        // id is declared outside the labelled block so that after a break it still holds the id
        // whose lookup failed, and the error message can name that view.
        int id;
        // Each null check breaks out of this block. Reaching the return at its end means all six
        // views were found.
        missingId: {
            id = R.id.btnSave;
            MaterialButton btnSave = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.contentLayout;
            LinearLayout contentLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.loadingLayout;
            View loadingLayout = ViewFinder.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }
            // The included view is bound only after the null check, so the nested bind is always
            // given a found view.
            LoadingBinding binding_loadingLayout = LoadingBinding.bind(loadingLayout);

            id = R.id.mistakeLayout;
            View mistakeLayout = ViewFinder.findChildViewById(rootView, id);
            if (mistakeLayout == null) {
                break missingId;
            }
            MistakeLayoutBinding binding_mistakeLayout = MistakeLayoutBinding.bind(mistakeLayout);

            id = R.id.rvPushSettings;
            RecyclerView rvPushSettings = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
            if (rvPushSettings == null) {
                break missingId;
            }

            id = R.id.techWorksLayout;
            View techWorksLayout = ViewFinder.findChildViewById(rootView, id);
            if (techWorksLayout == null) {
                break missingId;
            }
            TechWorksLayoutBinding binding_techWorksLayout = TechWorksLayoutBinding.bind(techWorksLayout);

            // The root cast throws ClassCastException if the layout's root is not a LinearLayout.
            // The child casts above depend in the same way on the view types the layout declares.
            return new ActivityPushSettingsBinding((LinearLayout) rootView, btnSave, contentLayout, binding_loadingLayout,
                    binding_mistakeLayout, rvPushSettings, binding_techWorksLayout);
        }
        // Example: if rvPushSettings is absent, id still equals R.id.rvPushSettings, and the
        // message ends with its full resource name, of the form package:id/rvPushSettings.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
