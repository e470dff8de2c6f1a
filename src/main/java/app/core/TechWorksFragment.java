/*
 * Base fragment that decides once whether the server is available and then calls
 * onServiceAvailable or onServiceUnavailable. dispatchState drives the flow. With no decision yet,
 * it observes the view model's server-available value. The first value received fixes
 * techWorksState, and dispatchState runs again to call the matching subclass hook. The state
 * survives recreation through the saved bundle, and resetState clears it to ask again.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import org.fenromex.R;
import main.java.org.fenromex.data.model.TechWorkViewModel;

public abstract class TechWorksFragment extends Fragment {
    // 0 until the availability is known, then 1 or 2
    public int techWorksState = 0;
    public TechWorkViewModel viewModel;

    private void onOkClicked(View view) {
        getActivity().finish();
    }

    public abstract void onServiceAvailable();

    public abstract void onServiceUnavailable();

    public final void observeState() {
        // The view model is created lazily, scoped to this fragment, and reused on later calls.
        if (this.viewModel == null) {
            this.viewModel = new ViewModelProvider(this).get(TechWorkViewModel.class);
        }
        this.viewModel.getServerAvailable().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                onStateChanged((Boolean) value);
            }

            public void onStateChanged(Boolean bool) {
                // Only a value that arrives while the state is still 0 counts; later values are
                // ignored until resetState sets 0 again. A null value is treated like false and
                // gives 2.
                if (TechWorksFragment.this.techWorksState == 0) {
                    if (bool == null) {
                        TechWorksFragment.this.techWorksState = 2;
                    } else {
                        TechWorksFragment.this.techWorksState = bool.booleanValue() ? 1 : 2;
                    }
                    TechWorksFragment.this.dispatchState();
                }
            }
        });
    }

    public void dispatchState() {
        int i = this.techWorksState;
        if (i == 0) {
            observeState();
        } else if (i == 1) {
            onServiceAvailable();
        } else {
            // Any value other than 0, 1 or 2 does nothing.
            if (i != 2) {
                return;
            }
            onServiceUnavailable();
        }
    }

    /**
     * Clears the decision and dispatches again, which starts observing the server-available value
     * anew.
     */
    public void resetState() {
        this.techWorksState = 0;
        dispatchState();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A recreated fragment restores a known answer, so dispatchState goes straight to the
        // subclass hook instead of observing.
        if (bundle != null) {
            this.techWorksState = bundle.getInt("tech_works_state", 0);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("tech_works_state", this.techWorksState);
    }

    public String getTechWorksText() {
        String strString = PreferencesProvider.getPreferences(getActivity().getApplicationContext()).getString("server_available_error_text", "");
        // Falls back to the TechWorksDef string when the stored server_available_error_text is
        // missing or empty.
        return StringUtils.isEmpty(strString) ? getActivity().getString(R.string.TechWorksDef) : strString;
    }

    public void showTechWorks() {
        String techWorksText = getTechWorksText();
        if (getView() != null) {
            TextView textView = getView().findViewById(R.id.tvTechWorkText);
            if (!StringUtils.isEmpty(techWorksText) && textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(techWorksText);
            }
            // OK finishes the hosting activity; nothing happens if the fragment has no view yet.
            getView().findViewById(R.id.btnOk).setOnClickListener(view -> onOkClicked(view));
        }
    }
}
