/*
 * Base for OSAGO search screens. Subclasses assign the input, list, progress and panel views. The
 * methods here switch between the default panel and the results panel, lock or unlock the query
 * field, and show or hide the keyboard. The clear button re-enables a locked field and empties it;
 * except in ActivityOsagoCar, it also restores the default panel and calls the subclass's
 * resetResults. wasRestored records whether onCreate received a saved bundle.
 */
package main.java.org.fenromex.ui.osago;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.Analytics;
import app.core.KeyboardUtils;
import app.core.ResourceUtils;

import org.fenromex.R;

public abstract class ActivityOsagoSearch extends ActivityOsagoRequest {
    public String searchQuery = "";
    public String lastQuery = "";
    public boolean wasRestored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            wasRestored = true;
        }
    }

    /**
     * None of these views is assigned here, and the methods below use them without null checks, so
     * they must be bound before any of those methods is called.
     */
    public EditText searchInput;
    public RecyclerView resultList;
    public TextView titleView;
    public ProgressBar progressBar;
    public View defaultPanel;
    public View placeholderView;
    public View searchResultsPanel;


    public boolean isSearchInputEnabled() {
        return searchInput.isEnabled();
    }

    public void setupProgressBar() {
        // The color filter is applied only below API 21 (Lollipop); newer versions keep the
        // drawables unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int color = ResourceUtils.getColor(this, R.color.secondary);
            final PorterDuff.Mode MODE = PorterDuff.Mode.SRC_IN;
            progressBar.getProgressDrawable().setColorFilter(color, MODE);
            progressBar.getIndeterminateDrawable().setColorFilter(color, MODE);
        }
        completeViewSetup();
    }

    /**
     * The bar keeps its place but stays hidden until a search runs (see hideLoading).
     */
    public void completeViewSetup() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a fixed query read-only by disabling the field, hiding the default panel and closing
     * the keyboard; the clear button in onClick undoes the lock.
     */
    public void setQueryAndLock(String query) {
        searchInput.setText(query);
        searchInput.setEnabled(false);
        defaultPanel.setVisibility(View.GONE);
        hideKeyboard();
    }

    public void showSearchResults() {
        defaultPanel.setVisibility(View.GONE);
        searchResultsPanel.setVisibility(View.VISIBLE);
    }

    public void showDefaultPanel() {
        defaultPanel.setVisibility(View.VISIBLE);
        searchResultsPanel.setVisibility(View.GONE);
    }

    public void focusSearchInput() {
        searchInput.requestFocus();
        KeyboardUtils.showKeyboard(getAppContext(), searchInput);
    }

    public void focusSearchInputDelayed() {
        // Focus and the keyboard come 250 ms later, posted on the input view's message queue.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusSearchInput();
            }
        }, 250L);
    }

    public void onClick(View v) {
        // Only the clear icon is handled, and the current query is tracked before it is wiped.
        if (v.getId() == R.id.ivClearSearch) {
            Analytics.trackSearchCleared(searchQuery);
            if (!isSearchInputEnabled()) {
                enableSearchInput();
            }
            clearSearch();
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void clearSearch() {
        searchInput.setText("");
        KeyboardUtils.showKeyboard(getAppContext(), searchInput);
        // ActivityOsagoCar keeps its panels and results when cleared; only the text is emptied.
        if (!(this instanceof ActivityOsagoCar)) {
            showDefaultPanel();
            resetResults();
        }
    }

    public void enableSearchInput() {
        searchInput.setEnabled(true);
        focusSearchInput();
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getApplicationContext(), searchInput);
    }

    @Override
    public boolean areFieldsValid() {
        return false;
    }

    @Override
    public void submitPolicy() {

    }

    @Override
    public boolean isFormValid(boolean fromNext) {
        return false;
    }

    public abstract void resetResults();
}
