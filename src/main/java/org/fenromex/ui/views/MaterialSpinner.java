/*
 * When a hint was read from XML, wraps the given adapter in HintAdapter, which shifts every item
 * down one row so the hint sits first. The item listener is wrapped the same way to shift
 * positions back, so callers see their own adapter's indices. setError stores the text and puts it
 * on the selected view, and the hint row shows it too whenever it is drawn.
 */
package main.java.org.fenromex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner with an optional hint (android:hint) and an error text. With a hint, the hint is the
 * first row: setSelection and getSelectedItemPosition count it (0 is the hint), while the item
 * listener gets the adapter's own position (-1 for the hint). Without a hint it is a plain spinner.
 */
public class MaterialSpinner extends AppCompatSpinner {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private CharSequence hint;
    private CharSequence error;

    /**
     * A spinner built in code reads no attributes, so hint stays null and it behaves as a plain
     * spinner.
     */
    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        readHint(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readHint(context, attrs);
    }

    private void readHint(Context context, AttributeSet attrs) {
        // A string resource wins; a literal android:hint="..." is taken as written; with neither,
        // hint is null.
        int res = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
        hint = res != 0 ? context.getText(res) : attrs.getAttributeValue(ANDROID_NS, "hint");
    }

    public CharSequence getHint() {
        return hint;
    }

    public CharSequence getError() {
        return error;
    }

    public void setError(CharSequence error) {
        this.error = error;
        View selected = getSelectedView();
        if (selected instanceof TextView) {
            ((TextView) selected).setError(error);
        }
    }

    public void setError(int resId) {
        setError(getContext().getText(resId));
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // hint is read only in the constructors, so whether an adapter gets wrapped is fixed by
        // the XML.
        super.setAdapter(hint == null ? adapter : new HintAdapter(adapter));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        if (hint == null || listener == null) {
            super.setOnItemSelectedListener(listener);
            return;
        }
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: the user picks wrapper row 3 and the listener gets 2, the third item of
                // the caller's adapter; picking the hint row 0 gives -1.
                listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /** The given adapter behind a first row that shows the hint. */
    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        HintAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
            // Forwards the inner adapter's changes, so the spinner sees the new count plus the
            // hint row.
            adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            // One row more than the inner adapter, so an empty adapter still shows the hint.
            return adapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : adapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // -1 marks the hint row and is also the id the listener receives for it.
            return position == 0 ? -1 : adapter.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never passed on, so the inner adapter never gets the hint's plain
            // TextView to recycle and always builds a new view.
            return position == 0 ? hintView(parent) : adapter.getView(position - 1, null, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent) : adapter.getDropDownView(position - 1, null, parent);
        }

        private View hintView(ViewGroup parent) {
            // A new TextView each time, carrying the current error text.
            TextView view = new TextView(parent.getContext());
            view.setText(hint);
            view.setError(error);
            return view;
        }
    }
}
