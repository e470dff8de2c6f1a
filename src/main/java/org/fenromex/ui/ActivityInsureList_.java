package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import main.java.org.fenromex.data.kasco.item.KaskoResult;

import common.ActivityStarter;
import common.Bindable;
import common.IntentBuilderBase;
import common.ViewBinder;
import common.ViewFinder;

import org.fenromex.R;

/**
 * Subclass that binds views and reads the kaskoResult and fromCache extras for ActivityInsureList.
 */
public final class ActivityInsureList_
    extends ActivityInsureList
    implements ViewFinder, Bindable
{

    private final ViewBinder viewBinder = new ViewBinder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This binder is current only while injection and the base onCreate run, and the previous
        // one is restored after.
        final ViewBinder previousViewBinder = ViewBinder.replace(viewBinder);
        injectAndLoad(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewBinder.replace(previousViewBinder);
        setContentView(R.layout.activity_insure_list);
    }

    @Override
    public<T extends View> T findView(int id) {
        return ((T) findViewById(id));
    }

    private void injectAndLoad(Bundle savedInstanceState) {
        ViewBinder.register(this);
        // Extras are read before super.onCreate. kaskoResult stays null if absent, which makes
        // showResults finish the activity.
        readIntentExtras();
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
        this.recyclerView = ((RecyclerView) finder.findView(R.id.rvKaskoCompany));
        this.toolbar = ((Toolbar) finder.findView(R.id.toolbar));
        View btnInsuranceCallView = finder.findView(R.id.btnInsuranceCall);

        View tvChangeView = finder.findView(R.id.tvChange);

        View tvNewQueryView = finder.findView(R.id.tvNewQuery);

        if (btnInsuranceCallView!= null) {
            btnInsuranceCallView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInsureList_.this.onClick(view);
                }

            });
        }
        if (tvChangeView!= null) {
            tvChangeView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInsureList_.this.onClick(view);
                }

            });
        }
        if (tvNewQueryView!= null) {
            tvNewQueryView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInsureList_.this.onClick(view);
                }

            });
        }
        // Runs only after the views and listeners are bound, and may finish the activity.
        showResults();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras!= null) {
            if (extras.containsKey("kaskoResult")) {
                kaskoResult = ((KaskoResult) extras.getParcelable("kaskoResult"));
            }
            if (extras.containsKey("fromCache")) {
                // fromCache stays false when the extra is missing.
                fromCache = extras.getBoolean("fromCache");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads both extras when the intent is replaced. A key missing from the new intent
        // keeps its old value.
        readIntentExtras();
    }

    public static class IntentBuilder
        extends IntentBuilderBase<IntentBuilder>
    {
        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityInsureList_ .class);
        }

        @Override
        public ActivityStarter startForResult(int requestCode) {
            // Same launch order and API 16 split as the other builders. requestCode is dropped for
            // a non-Activity context.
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

        public ActivityInsureList_ .IntentBuilder withKaskoResult(KaskoResult value) {
            // Keys here must match those in readIntentExtras.
            return super.putParcelableExtra("kaskoResult", value);
        }

        public ActivityInsureList_ .IntentBuilder withFromCache(boolean value) {
            return super.putBooleanExtra("fromCache", value);
        }

    }

}
