/*
 * Holds the row's views in final public fields, so the item view can set the name, carId and
 * regionId texts without repeated findViewById calls; the divider is a plain View.
 */
package common;

import android.view.View;
import android.widget.TextView;

/**
 * The child views of one car row (MyFinesCarsItemView), looked up once after inflation.
 */
public class MyFinesCarsViewHolder {
    public final View root;
    public final TextView nameView;
    public final View dividerView;
    public final TextView carIdView;
    public final TextView regionIdView;

    public MyFinesCarsViewHolder(View root, TextView nameView, View dividerView, TextView carIdView, TextView regionIdView) {
        this.root = root;
        this.nameView = nameView;
        this.dividerView = dividerView;
        this.carIdView = carIdView;
        this.regionIdView = regionIdView;
    }
}
