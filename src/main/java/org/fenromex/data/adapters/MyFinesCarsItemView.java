/*
 * A list row for a car entry. After inflation it looks up its name, divider, car-id and region-id
 * children, and createHolder bundles them into a MyFinesCarsViewHolder so an adapter can fill the
 * row without repeated lookups.
 */
package org.fenromex.data.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.MyFinesCarsViewHolder;

import org.fenromex.R;

public class MyFinesCarsItemView extends LinearLayout {

  private TextView nameView;
  private View dividerView;
  private TextView carIdView;
  private TextView regionIdView;

  public MyFinesCarsItemView(Context context) {
    super(context);
  }

  public MyFinesCarsItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public MyFinesCarsItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The child views exist only after inflation completes, so createHolder called before this
    // point would pass null views.
    nameView = (TextView) findViewById(R.id.name);
    dividerView = findViewById(R.id.divider);
    carIdView = (TextView) findViewById(R.id.carId);
    regionIdView = (TextView) findViewById(R.id.regionId);
  }

  /**
   * Builds a new holder on each call; an adapter would typically create one per row and keep it.
   */
  public final MyFinesCarsViewHolder createHolder() {
    final MyFinesCarsViewHolder holder =
        new MyFinesCarsViewHolder(this, nameView, dividerView, carIdView, regionIdView);
    return holder;
  }
}
