/*
 * Holds the views of the camera screen layout, found once by bind from a root FrameLayout. bind
 * looks up six children in a fixed order and either returns a binding holding all of them or
 * throws on the first one that is absent. Three fields are second names for views already held, so
 * either name reaches the same object.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import org.fenromex.R;

public final class CameraScreenBinding {

    public final FrameLayout rootView;

    public final CameraView cameraView;

    public final View finderView;

    public final FocusView focusView;

    public final FrameLayout frameCamera;

    public final ImageView previewImage;

    public final View shotView;

    /** The finder frame under the name the camera screen uses; the same view as finderView. */
    public final View container;

    /** The shot flash under the name the camera screen uses; the same view as shotView. */
    public final View overlay;

    /** The camera frame under the name the camera screen uses; the same view as frameCamera. */
    public final FrameLayout previewFrame;

    /**
     * Parameters map by position: view fills finderView and container, frameLayout3 fills
     * frameCamera and previewFrame, and view2 fills shotView and overlay.
     */
    public CameraScreenBinding(FrameLayout frameLayout2, CameraView cameraView, View view, FocusView focusView, FrameLayout frameLayout3, ImageView imageView, View view2) {
        this.rootView = frameLayout2;
        this.cameraView = cameraView;
        this.finderView = view;
        this.focusView = focusView;
        this.frameCamera = frameLayout3;
        this.previewImage = imageView;
        this.shotView = view2;
        this.container = view;
        this.overlay = view2;
        this.previewFrame = frameLayout3;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static CameraScreenBinding bind(View view) {
        View view2;
        View view3;
        int id = R.id.cameraView;
        CameraView cameraView = (CameraView) ViewFinder.findChildViewById(view, id);
        // id is reassigned before each lookup, so when the chain stops it still names the view
        // that came back null; a null result counts as missing.
        if (cameraView != null && (view2 = ViewFinder.findChildViewById(view, (id = R.id.finderView))) != null) {
            id = R.id.focusView;
            FocusView focusView = (FocusView) ViewFinder.findChildViewById(view, id);
            if (focusView != null) {
                id = R.id.frameCamera;
                FrameLayout frameLayout = (FrameLayout) ViewFinder.findChildViewById(view, id);
                if (frameLayout != null) {
                    id = R.id.ivPhotoPreview;
                    ImageView imageView = (ImageView) ViewFinder.findChildViewById(view, id);
                    if (imageView != null && (view3 = ViewFinder.findChildViewById(view, (id = R.id.viewShot))) != null) {
                        // The root itself is cast to FrameLayout, so bind expects the layout's
                        // root to be one.
                        return new CameraScreenBinding((FrameLayout) view, cameraView, view2, focusView, frameLayout, imageView, view3);
                    }
                }
            }
        }
        // Example: if the camera and finder views are found but the focus view is not, id holds
        // R.id.focusView and the message ends with that resource's name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
