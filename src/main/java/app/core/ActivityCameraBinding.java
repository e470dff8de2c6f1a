/*
 * Binds the camera screen: three ImageViews found by id plus the included layoutCamera, which gets
 * its own CameraScreenBinding. bind uses a labeled block in which a missing child breaks out with
 * its id for the error path, and the FrameLayout root is cast only after all four are found.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.fenromex.R;

/**
 * View binding for R.layout.activity_camera. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityCameraBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivHelp;

    @NonNull
    public final ImageView ivShot;

    /**
     * A nested binding, not a View: the included layout's children are reached through it.
     */
    @NonNull
    public final CameraScreenBinding layoutCamera;

    private ActivityCameraBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView ivBack,
            @NonNull ImageView ivHelp,
            @NonNull ImageView ivShot,
            @NonNull CameraScreenBinding layoutCamera) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.ivHelp = ivHelp;
        this.ivShot = ivShot;
        this.layoutCamera = layoutCamera;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_camera, parent, false);
        if (attachToParent) {
            // parent must be non-null here; a null parent with attachToParent true makes addView
            // throw NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a FrameLayout.
     */
    @NonNull
    public static ActivityCameraBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ivBack;
            ImageView ivBack = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivHelp;
            ImageView ivHelp = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivHelp == null) {
                break missingId;
            }

            id = R.id.ivShot;
            ImageView ivShot = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivShot == null) {
                break missingId;
            }

            id = R.id.layoutCamera;
            // Looked up as a plain View, since only its children are used, through
            // CameraScreenBinding.bind.
            View layoutCamera = ViewFinder.findChildViewById(rootView, id);
            if (layoutCamera == null) {
                break missingId;
            }
            // Runs only after the include is found; any failure inside it comes from
            // CameraScreenBinding.bind rather than from the error path below.
            CameraScreenBinding binding_layoutCamera = CameraScreenBinding.bind(layoutCamera);

            // A root that is not a FrameLayout throws ClassCastException here, after all children
            // have passed.
            return new ActivityCameraBinding((FrameLayout) rootView, ivBack, ivHelp, ivShot, binding_layoutCamera);
        }
        // id still holds the last id tried, which is the missing one; getResourceName turns it
        // into package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
