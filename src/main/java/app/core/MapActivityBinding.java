/*
 * View binding for the activity_google_map layout: inflate creates the layout and bind looks up
 * its three required children. The error section is wrapped in its own ErrorLayoutBinding. bind
 * must receive the layout's root, which it casts to LinearLayout, and it throws as soon as one
 * child ID is missing.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenromex.R;

public final class MapActivityBinding {
    public final LinearLayout rootView;
    public final ErrorLayoutBinding errorLayout;
    public final LinearLayout loadingMap;
    public final TextView tvLocationLoading;

    public MapActivityBinding(LinearLayout linearLayout, ErrorLayoutBinding errorLayout,
                               LinearLayout loadingMap, TextView tvLocationLoading) {
        this.rootView = linearLayout;
        this.errorLayout = errorLayout;
        this.loadingMap = loadingMap;
        this.tvLocationLoading = tvLocationLoading;
    }

    public static MapActivityBinding bind(View view) {
        // id always holds the ID currently being looked up, so the exception names the first
        // missing view. For example, if errorLayout is found but loadingMap is not, the message
        // names loadingMap.
        int id;
        id = R.id.errorLayout;

        View findViewById = ViewFinder.findById(view, R.id.errorLayout);
        if (findViewById != null) {
            ErrorLayoutBinding errorLayout = ErrorLayoutBinding.bind(findViewById);
            id = R.id.loadingMap;

            LinearLayout loadingMap = (LinearLayout) ViewFinder.findById(view, R.id.loadingMap);
            if (loadingMap != null) {
                id = R.id.tvLocationLoading;

                TextView tvLocationLoading = (TextView) ViewFinder.findById(view, R.id.tvLocationLoading);
                if (tvLocationLoading != null) {
                    return new MapActivityBinding((LinearLayout) view, errorLayout, loadingMap, tvLocationLoading);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static MapActivityBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MapActivityBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean addToParent) {
        // Inflating with attachToRoot false lets the parent supply layout parameters without
        // adding the view. The view is added by hand only when addToParent is true, and that case
        // needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.activity_google_map, viewGroup, false);
        if (addToParent) viewGroup.addView(inflate);
        return bind(inflate);
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
