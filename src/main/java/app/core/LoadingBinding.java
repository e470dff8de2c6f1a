/*
 * Typed holder for the loading screen's views, built by bind from an inflated layout whose root is
 * a NestedScrollView. bind looks up each required child by ID and either returns a complete
 * binding or throws naming the first missing view.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import org.fenromex.R;

public final class LoadingBinding {

    public final ImageView loadingGif;
    public final NestedScrollView root;
    /**
     * Same object as root; bind passes the root view for both fields.
     */
    public final NestedScrollView scrollView;
    public final TextView loadingTitle;
    /** The block that is shown and hidden while loading; it holds the animation and the texts. */
    public final LinearLayout loadingOfferLayout;
    public final TextView tvLoadingText;

    public LoadingBinding(NestedScrollView nestedscrollview, ImageView imageview, NestedScrollView nestedscrollview1, TextView textview,
            LinearLayout linearlayout, TextView textview1) {
        root = nestedscrollview;
        loadingGif = imageview;
        scrollView = nestedscrollview1;
        loadingTitle = textview;
        loadingOfferLayout = linearlayout;
        tvLoadingText = textview1;
    }

    public NestedScrollView getRoot() {
        return root;
    }

    /**
     * Lookups run in the order image, title, layout, text; missingId starts at the image ID and is
     * overwritten at each failure point, so a layout with the image and title but no
     * loadingOfferLayout reports that layout's resource name. The root must be a NestedScrollView,
     * since it is cast without a check once the image is found.
     */
    public static LoadingBinding bind(View view) {
        int missingId = R.id.ivGifLoading;
        ImageView imageview = (ImageView) ViewFinder.findChildViewById(view, R.id.ivGifLoading);
        if (imageview != null) {
            NestedScrollView nestedscrollview = (NestedScrollView) view;
            TextView textview = (TextView) ViewFinder.findChildViewById(view, R.id.tvLoadingTitle);
            if (textview != null) {
                LinearLayout linearlayout = (LinearLayout) ViewFinder.findChildViewById(view, R.id.loadingOfferLayout);
                if (linearlayout != null) {
                    TextView textview1 = (TextView) ViewFinder.findChildViewById(view, R.id.tvLoadingText);
                    if (textview1 != null) {
                        return new LoadingBinding(nestedscrollview, imageview, nestedscrollview, textview, linearlayout, textview1);
                    }
                    missingId = R.id.tvLoadingText;
                } else {
                    missingId = R.id.loadingOfferLayout;
                }
            } else {
                missingId = R.id.tvLoadingTitle;
            }
        }
        // Reached only when a lookup returned null; the message carries the resource name rather
        // than the raw int ID.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
