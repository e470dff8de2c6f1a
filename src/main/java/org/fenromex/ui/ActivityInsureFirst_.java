/*
 * Subclass of ActivityInsureFirst that restores the form's saved state, binds its spinners, text
 * fields and status views, and offers an IntentBuilder to start it. onCreate makes viewBinder
 * current, registers the activity on it and restores the saved fields. It then runs the base
 * onCreate, puts the previous notifier back and sets the layout, which makes viewBinder call
 * onViewChanged. onViewChanged assigns every view field and then calls setupViews.
 * onSaveInstanceState and restoreSavedState share six bundle keys, so marks, priceError,
 * powerError, mileageError, errorState and marksLoaded survive recreation.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import main.java.org.fenromex.ui.views.MaterialSpinner;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class ActivityInsureFirst_
    extends ActivityInsureFirst
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. It is current only from the swap in onCreate until the
     * previous notifier is put back.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same order as the other screens: swap the binder, inject, run the base onCreate, restore
        // the binder, then set the layout. Setting the layout triggers onViewChanged.
        final OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        // Restoring here, before super.onCreate, means the base onCreate already sees marks, the
        // three error flags, errorState and marksLoaded from the bundle.
        injectAndLoad(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
        // All fields in onViewChanged stay null until this call.
        setContentView(R.layout.activity_insure_first);
    }

    /**
     * Returns null for an id absent from the layout. The cast to T is unchecked, so a view of the
     * wrong type fails at the caller's cast, such as the cast to MaterialSpinner or EditText.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * registerOnViewChangedListener adds this activity to the notifier that is current, which is
     * viewBinder at this point. The saved state is then copied back into the fields.
     */
    private void injectAndLoad(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedState(savedInstanceState);
    }

    /**
     * The notify call after super.setContentView is what runs onViewChanged. Each later
     * setContentView call rebinds every field and runs setupViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

    public static IntentBuilder builder(Context context) {
        return (new IntentBuilder(context));
    }

    /**
     * Looks up each view field by id. A field whose id is missing from the layout is left null,
     * and no click listeners are attached on this screen.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        this.markSpinner = ((MaterialSpinner) finder.internalFindViewById(R.id.spinnerAutoBrand));
        this.modelSpinner = ((MaterialSpinner) finder.internalFindViewById(R.id.spinnerModel));
        this.yearSpinner = ((MaterialSpinner) finder.internalFindViewById(R.id.spinnerYear));
        this.powerSpinner = ((MaterialSpinner) finder.internalFindViewById(R.id.spinnerPower));
        this.modificationSpinner = ((MaterialSpinner) finder.internalFindViewById(R.id.spinnerModification));
        this.transmissionSpinner = ((MaterialSpinner) finder.internalFindViewById(R.id.spinnerTransmission));
        this.fuelSpinner = ((MaterialSpinner) finder.internalFindViewById(R.id.spinnerEngine));
        this.carbodySpinner = ((MaterialSpinner) finder.internalFindViewById(R.id.spinnerCarbody));
        this.toolbar = ((Toolbar) finder.internalFindViewById(R.id.my_awesome_toolbar));
        this.priceEdit = ((EditText) finder.internalFindViewById(R.id.etPrice));
        this.engineEdit = ((EditText) finder.internalFindViewById(R.id.etPower));
        this.mileageEdit = ((EditText) finder.internalFindViewById(R.id.etMilliAge));
        this.insuranceBlock = finder.internalFindViewById(R.id.insuranceMainFrame);
        this.priceLayout = ((TextInputLayout) finder.internalFindViewById(R.id.tilAutoPrice));
        this.engineLayout = ((TextInputLayout) finder.internalFindViewById(R.id.tilPower));
        this.mileageLayout = ((TextInputLayout) finder.internalFindViewById(R.id.tilAutoMilleAge));
        this.continueButton = finder.internalFindViewById(R.id.btnInsuranceFind);
        this.loadingView = finder.internalFindViewById(R.id.progressBar);
        this.errorView = finder.internalFindViewById(R.id.error);
        this.contentView = finder.internalFindViewById(R.id.autoLayout);
        this.retryButton = finder.internalFindViewById(R.id.btnReload);
        this.errorTitle = ((TextView) finder.internalFindViewById(R.id.tvErrorTitle));
        this.errorDescription = ((TextView) finder.internalFindViewById(R.id.tvErrorDesc));
        this.optionalBlock = finder.internalFindViewById(R.id.priceLayout);
        this.powerBlock = finder.internalFindViewById(R.id.powerFrameLayout);
        this.modificationBlock = finder.internalFindViewById(R.id.frameModification);
        this.modelLoading = finder.internalFindViewById(R.id.progressModification);
        // Comes after all the assignments, so setupViews starts with every field above already
        // set.
        setupViews();
    }

    /**
     * The keys here must match restoreSavedState exactly. A renamed key does not fail; it silently
     * restores null, false or 0 instead.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // marks may be null. Bundle stores the null, and restoreSavedState reads it back as null.
        savedInstanceState.putParcelableArrayList("autoMarks", marks);
        savedInstanceState.putBoolean("priceMistake", priceError);
        savedInstanceState.putBoolean("enginesMistake", powerError);
        savedInstanceState.putBoolean("millageMistake", mileageError);
        savedInstanceState.putInt("insuranceError", errorState);
        savedInstanceState.putBoolean("brandWasLoaded", marksLoaded);
    }

    /**
     * Called before the base onCreate. On a first launch the bundle is null, and the six fields
     * keep their initial values.
     */
    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // If a key is absent, Bundle returns null for the list, false for the flags and 0 for
            // errorState.
            marks = savedInstanceState.getParcelableArrayList("autoMarks");
            priceError = savedInstanceState.getBoolean("priceMistake");
            powerError = savedInstanceState.getBoolean("enginesMistake");
            mileageError = savedInstanceState.getBoolean("millageMistake");
            errorState = savedInstanceState.getInt("insuranceError");
            marksLoaded = savedInstanceState.getBoolean("brandWasLoaded");
        }
    }

    /**
     * Builder for starting this screen. It defines no extras of its own.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {
        private androidx.fragment.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityInsureFirst_ .class);
        }

        /**
         * Tries the same targets in order. A support fragment gets no options bundle. A platform
         * fragment gets options only from Jelly Bean on. An Activity goes through ActivityCompat
         * with options. Any other Context falls back to a plain startActivity, which cannot
         * deliver a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
