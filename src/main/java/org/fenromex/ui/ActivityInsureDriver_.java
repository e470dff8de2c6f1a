package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import main.java.org.fenromex.data.kasco.AutoItem;
import main.java.org.fenromex.ui.views.MaterialSpinner;

import common.ActivityStarter;
import common.Bindable;
import common.IntentBuilderBase;
import common.ViewBinder;
import common.ViewFinder;

import org.fenromex.R;

/**
 * Subclass that binds views and reads intent extras for ActivityInsureDriver. Start it through
 * builder(), because the builder targets this class and not the base.
 */
public final class ActivityInsureDriver_
    extends ActivityInsureDriver
    implements ViewFinder, Bindable
{

    private final ViewBinder viewBinder = new ViewBinder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This binder is made current while register(this) and the base onCreate run. The previous
        // binder is put back afterwards, so nesting does not leak this instance's binder.
        final ViewBinder previousViewBinder = ViewBinder.replace(viewBinder);
        injectAndLoad(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewBinder.replace(previousViewBinder);
        // The layout is set only after the base onCreate, so the view fields are still null during
        // it. They are assigned when notifyViewsChanged calls bindViews.
        setContentView(R.layout.activity_insure_driver);
    }

    @Override
    public<T extends View> T findView(int id) {
        return ((T) findViewById(id));
    }

    private void injectAndLoad(Bundle savedInstanceState) {
        ViewBinder.register(this);
        // autoItem is read before super.onCreate, so the base class sees it there.
        showMoreFiveDrivers();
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
        this.toolbar = ((Toolbar) finder.findView(R.id.my_awesome_toolbar));
        this.driversContainer = ((ViewGroup) finder.findView(R.id.layoutDriverInfo));
        this.moreFiveLayout = finder.findView(R.id.layoutManyDrivers);
        this.expSpinner = ((MaterialSpinner) finder.findView(R.id.spinnerMinDriverExp));
        this.ageSpinner = ((MaterialSpinner) finder.findView(R.id.spinnerMinDriverAge));
        this.headerText = ((TextView) finder.findView(R.id.toolbarSubtitle));
        this.moreFiveSwitch = ((Switch) finder.findView(R.id.switcherManyDrivers));
        this.contentView = finder.findView(R.id.insuranceMainFrame);
        this.chevronView = finder.findView(R.id.layoutAutoInfo);
        this.addDriverButton = finder.findView(R.id.addDriverLayout);
        this.loadingView = finder.findView(R.id.loadingOfferLayout);
        View btnInsuranceFindView = finder.findView(R.id.btnInsuranceFind);
        // A listener is attached only when the view exists in the current layout. Both buttons
        // route to the activity's onClick.
        if (addDriverButton!= null) {
            addDriverButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInsureDriver_.this.onClick(view);
                }

            });
        }
        if (btnInsuranceFindView!= null) {
            btnInsuranceFindView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInsureDriver_.this.onClick(view);
                }

            });
        }
        // Runs after every field above is assigned, and again on each setContentView call.
        setupViews();
    }

    private void showMoreFiveDrivers() {
        Bundle extras = getIntent().getExtras();
        if (extras!= null) {
            // autoItem is overwritten only when the key is present. A missing extra leaves the
            // earlier value.
            if (extras.containsKey("autoItem")) {
                autoItem = extras.getParcelable("autoItem");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras, so a replaced intent also replaces autoItem.
        showMoreFiveDrivers();
    }

    public static class IntentBuilder
        extends IntentBuilderBase<IntentBuilder>
    {
        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityInsureDriver_ .class);
        }

        @Override
        public ActivityStarter startForResult(int requestCode) {
            // Launch order: support fragment first, then platform fragment, then an Activity
            // context. A plain Context cannot receive a result, so requestCode is dropped there.
            // options is passed only from API 16, where those overloads exist.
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

        public ActivityInsureDriver_ .IntentBuilder withAutoItem(AutoItem value) {
            // The key must match the one read in showMoreFiveDrivers.
            return super.putParcelableExtra("autoItem", value);
        }

    }

}
