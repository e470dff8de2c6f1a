package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import main.java.org.fenromex.ui.views.MaterialSpinner;

import common.ActivityStarter;
import common.Bindable;
import common.IntentBuilderBase;
import common.ViewBinder;
import common.ViewFinder;

import org.fenromex.R;

/**
 * Subclass that binds views and saves or restores state for ActivityInsureFirst. Start it through
 * builder() so this class is launched.
 */
public final class ActivityInsureFirst_
    extends ActivityInsureFirst
    implements ViewFinder, Bindable
{

    private final ViewBinder viewBinder = new ViewBinder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same order as the other screens: swap the binder, inject, run the base onCreate, restore
        // the binder, then set the layout. Setting the layout triggers bindViews.
        final ViewBinder previousViewBinder = ViewBinder.replace(viewBinder);
        injectAndLoad(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewBinder.replace(previousViewBinder);
        // All fields in bindViews stay null until this call.
        setContentView(R.layout.activity_insure_first);
    }

    @Override
    public<T extends View> T findView(int id) {
        return ((T) findViewById(id));
    }

    private void injectAndLoad(Bundle savedInstanceState) {
        ViewBinder.register(this);
        // State is restored before super.onCreate, so the base class sees the restored flags. On
        // first launch the bundle is null and the field defaults stay.
        restoreSavedState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewBinder.notifyViewsChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewsChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewsChanged(this);
    }

    public static IntentBuilder builder(Context context) {
        return (new IntentBuilder(context));
    }

    @Override
    public void bindViews(ViewFinder finder) {
        this.brandSpinner = ((MaterialSpinner) finder.findView(R.id.spinnerAutoBrand));
        this.modelSpinner = ((MaterialSpinner) finder.findView(R.id.spinnerModel));
        this.yearSpinner = ((MaterialSpinner) finder.findView(R.id.spinnerYear));
        this.powerSpinner = ((MaterialSpinner) finder.findView(R.id.spinnerPower));
        this.modificationSpinner = ((MaterialSpinner) finder.findView(R.id.spinnerModification));
        this.transmissionSpinner = ((MaterialSpinner) finder.findView(R.id.spinnerTransmission));
        this.engineSpinner = ((MaterialSpinner) finder.findView(R.id.spinnerEngine));
        this.carbodySpinner = ((MaterialSpinner) finder.findView(R.id.spinnerCarbody));
        this.toolbar = ((Toolbar) finder.findView(R.id.my_awesome_toolbar));
        this.priceEdit = ((EditText) finder.findView(R.id.etPrice));
        this.powerEdit = ((EditText) finder.findView(R.id.etPower));
        this.milliAgeEdit = ((EditText) finder.findView(R.id.etMilliAge));
        this.mainFrame = finder.findView(R.id.insuranceMainFrame);
        this.tilPrice = ((TextInputLayout) finder.findView(R.id.tilAutoPrice));
        this.tilPower = ((TextInputLayout) finder.findView(R.id.tilPower));
        this.tilMilliAge = ((TextInputLayout) finder.findView(R.id.tilAutoMilleAge));
        this.findButton = finder.findView(R.id.btnInsuranceFind);
        this.progressBar = finder.findView(R.id.progressBar);
        this.errorView = finder.findView(R.id.error);
        this.autoLayout = finder.findView(R.id.autoLayout);
        this.reloadButton = finder.findView(R.id.btnReload);
        this.errorTitleText = ((TextView) finder.findView(R.id.tvErrorTitle));
        this.errorDescText = ((TextView) finder.findView(R.id.tvErrorDesc));
        this.priceLayout = finder.findView(R.id.priceLayout);
        this.powerFrameLayout = finder.findView(R.id.powerFrameLayout);
        this.modificationFrame = finder.findView(R.id.frameModification);
        this.modificationProgress = finder.findView(R.id.progressModification);
        // Runs only after every view field above is assigned, because setupViews may touch any of
        // them.
        setupViews();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The base state is saved first. Every key here must match one read in restoreSavedState.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelableArrayList("autoMarks", autoMarks);
        savedInstanceState.putBoolean("priceMistake", priceMistake);
        savedInstanceState.putBoolean("enginesMistake", enginesMistake);
        savedInstanceState.putBoolean("millageMistake", millageMistake);
        savedInstanceState.putInt("insuranceError", insuranceError);
        savedInstanceState.putBoolean("brandWasLoaded", brandWasLoaded);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // If a key is absent, Bundle returns null for the list, false for the flags and 0 for
            // insuranceError.
            autoMarks = savedInstanceState.getParcelableArrayList("autoMarks");
            priceMistake = savedInstanceState.getBoolean("priceMistake");
            enginesMistake = savedInstanceState.getBoolean("enginesMistake");
            millageMistake = savedInstanceState.getBoolean("millageMistake");
            insuranceError = savedInstanceState.getInt("insuranceError");
            brandWasLoaded = savedInstanceState.getBoolean("brandWasLoaded");
        }
    }

    public static class IntentBuilder
        extends IntentBuilderBase<IntentBuilder>
    {
        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityInsureFirst_ .class);
        }

        @Override
        public ActivityStarter startForResult(int requestCode) {
            // Same launch order and API 16 split as the other builders. A non-Activity context
            // starts without a result.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, options);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, options);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, options);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new ActivityStarter(context);
        }

    }

}
