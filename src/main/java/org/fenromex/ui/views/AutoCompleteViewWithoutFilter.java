/*
 * A text field with autocomplete whose adapter list stays as given rather than being narrowed to
 * the typed text. A list would be opened by calls such as showDropDown instead of by typing.
 */
package org.fenromex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AutoCompleteViewWithoutFilter extends AppCompatAutoCompleteTextView {

    public AutoCompleteViewWithoutFilter(Context context) {
        super(context);
    }

    public AutoCompleteViewWithoutFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteViewWithoutFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Always false, so typing never triggers the built-in filtering
    @Override
    public boolean enoughToFilter() {
        return false;
    }
}
