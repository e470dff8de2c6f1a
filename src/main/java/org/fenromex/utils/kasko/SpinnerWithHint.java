/*
 * Shows an optional hint as an extra first row in a spinner. setAdapter wraps any adapter in
 * HintAdapter, which shifts every position by one when a hint is set; getAdapter hands back the
 * unwrapped adapter, and the position lookups translate caller positions into wrapper positions.
 * Hint rows are inflated from their own layouts, coloured, and tagged -1 so they are never
 * recycled for real items.
 */
package main.java.org.fenromex.utils.kasko;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import common.MaterialSpinnerR;

import org.fenromex.R;

public class SpinnerWithHint extends AppCompatSpinner {
    private String hint;
    private float hintTextSize;
    private int selectedLayout;
    private int hintColor;
    private int dropDownLayout;


    public SpinnerWithHint(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SpinnerWithHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SpinnerWithHint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Values are read by raw styleable index: 12 hint text, 14 text size (-1 when absent), 15
        // selected layout, 13 colour resource, 4 drop-down layout.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MaterialSpinnerR.styleable.MaterialSpinner);
        hint = typedArray.getString(12);
        hintTextSize = typedArray.getDimension(14, -1);
        selectedLayout = typedArray.getResourceId(15,
                android.R.layout.simple_spinner_item);
        hintColor =
                typedArray.getResourceId(13, R.color.my_grey_text_color);
        dropDownLayout =
                typedArray.getResourceId(4,
                        android.R.layout.simple_spinner_dropdown_item);
    }


    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Each call builds a new wrapper, replacing any earlier one.
        hintAdapter = new HintAdapter(adapter, getContext());
        super.setAdapter(hintAdapter);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        // Returns the adapter the caller supplied, or null before setAdapter, so callers never see
        // the hint row.
        return hintAdapter != null ? hintAdapter.getDelegate() : null;
    }

    // The hint, when set, occupies the first position of the wrapped adapter
    private int internalPosition(int userPosition) {
        // For example, with a hint, caller position 0 becomes wrapper position 1; without a hint
        // the position is unchanged.
        if (hint != null) {
            return userPosition + 1;
        }
        return userPosition;
    }

    @Override
    public Object getItemAtPosition(int position) {
        int internalPosition = internalPosition(position);

        // With a hint, position -1 maps to 0 and yields the hint string itself.
        return hintAdapter != null && internalPosition >= 0 ? hintAdapter.getItem(internalPosition)
                : null;
    }

    @Override
    public long getItemIdAtPosition(int position) {
        int internalPosition = internalPosition(position);
        return hintAdapter != null && internalPosition >= 0 ? hintAdapter.getItemId(internalPosition)
                : Spinner.INVALID_ROW_ID;
    }

    private HintAdapter hintAdapter;

    class HintAdapter extends BaseAdapter {

        private Context context;
        private SpinnerAdapter delegate;

        public HintAdapter(SpinnerAdapter delegate, Context context) {
            this.delegate = delegate;
            this.context = context;
        }

        @Override
        public int getViewTypeCount() {
            // From Lollipop on a single view type is reported; older versions use the delegate's
            // count.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1
                    : delegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int i) {
            int internalPosition = i;
            if (hint != null) {
                internalPosition = internalPosition - 1;
            }
            // The hint row gets type -1, which getInternalView uses to pick the hint view and
            // which AdapterView treats as a type it does not recycle.
            return internalPosition == -1 ? -1 : delegate.getItemViewType(internalPosition);
        }

        @Override
        public int getCount() {
            int count = delegate.getCount();
            // For example, 3 delegate items plus a hint give a count of 4.
            return hint == null ? count : count + 1;
        }

        @Override
        public Object getItem(int i) {
            int internalPosition = i;
            if (hint != null) {
                internalPosition = internalPosition - 1;
            }
            // Position 0 returns the hint string; position 1 returns delegate item 0.
            return internalPosition == -1 ? hint : delegate.getItem(internalPosition);
        }

        @Override
        public long getItemId(int i) {
            int internalPosition = i;
            if (hint != null) {
                internalPosition = internalPosition - 1;
            }
            // The hint row always has id 0.
            return internalPosition == -1 ? 0 : delegate.getItemId(internalPosition);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            return getInternalView(position, view, viewGroup, false);
        }

        @Override public View getDropDownView(int position, View view, ViewGroup viewGroup) {
            return getInternalView(position, view, viewGroup, true);
        }

        private View getInternalView(int position, View view, ViewGroup viewGroup,
                                     boolean forDropDown) {
            if (getItemViewType(position) == -1) {
                view = createHintView(view, viewGroup, forDropDown);
            } else {

                // Hint views are tagged with -1 and must not be recycled for regular items
                if (view != null && (view.getTag() == null || !(view.getTag() instanceof Integer)
                        || ((Integer) view.getTag()).intValue() == -1)) {
                    view = null;
                }

                // Regular rows are shifted back by one before the delegate builds them.
                int internalPosition = position;
                if (hint != null) {
                    internalPosition = internalPosition - 1;
                }
                view = forDropDown ? delegate.getDropDownView(internalPosition, view, viewGroup)
                        : delegate.getView(internalPosition, view, viewGroup);
            }

            return view;
        }

        private View createHintView(View view, ViewGroup viewGroup, boolean forDropDown) {
            int layout = forDropDown ? dropDownLayout : selectedLayout;

            // The passed view is never reused; a fresh one is inflated each time, and the layout's
            // root must be a TextView for the cast below.
            view = LayoutInflater.from(context).inflate(layout, viewGroup, false);
            TextView txt = (TextView) view;
            txt.setTextColor(ContextCompat.getColor(getContext(), hintColor));
            txt.setText(hint);

            txt.setTag(-1);
            // -1 means no size attribute was given; getDimension returns pixels, hence
            // COMPLEX_UNIT_PX.
            if (hintTextSize != -1) {
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
            }

            return view;
        }

        private SpinnerAdapter getDelegate() {
            return delegate;
        }
    }
}
