/*
 * Subclass of ActivityInsureList that reads the kaskoResult and fromCache extras, binds the list
 * and toolbar, wires the three action views, and offers an IntentBuilder with matching extras.
 * onCreate makes viewBinder current, registers itself and reads the extras. It then runs the base
 * onCreate, which loads kaskoInfo, puts the previous notifier back and sets the layout. Setting
 * the layout makes viewBinder invoke onViewChanged, which binds the views and ends with
 * showResults. So the results are shown, or the screen is closed, at the very end of onCreate.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import main.java.org.fenromex.data.kasco.item.KaskoResult;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class ActivityInsureList_
    extends ActivityInsureList
    implements HasViews, OnViewChangedListener
{

    /**
     * Current only between the swap and the restore in onCreate, which is when this activity
     * registers on it.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        // Extras are read before super.onCreate, and kaskoInfo is loaded inside it, so both inputs
        // of showResults are ready when the layout is set below.
        injectAndLoad(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
        // Triggers onViewChanged and, through it, showResults.
        setContentView(R.layout.activity_insure_list);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null for an id not in the layout. The cast is unchecked, so a view of the wrong
        // type fails at the caller's cast.
        return ((T) findViewById(id));
    }

    private void injectAndLoad(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying here runs onViewChanged again, and with it showResults, on every
        // setContentView call.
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
     * Binds recyclerView and toolbar. Each of the three click targets gets a listener only when it
     * exists in the layout, and each listener forwards to onClick.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        this.recyclerView = ((RecyclerView) finder.internalFindViewById(R.id.rvKaskoCompany));
        this.toolbar = ((Toolbar) finder.internalFindViewById(R.id.toolbar));
        View btnInsuranceCallView = finder.internalFindViewById(R.id.btnInsuranceCall);

        View tvChangeView = finder.internalFindViewById(R.id.tvChange);

        View tvNewQueryView = finder.internalFindViewById(R.id.tvNewQuery);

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
        // Last, so recyclerView and toolbar are already set. showResults may call finish when data
        // is missing.
        showResults();
    }

    /**
     * An absent key leaves its field as it was, so on a first read kaskoResult stays null and
     * fromCache stays false.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras!= null) {
            if (extras.containsKey("kaskoResult")) {
                kaskoResult = ((KaskoResult) extras.getParcelable("kaskoResult"));
            }
            if (extras.containsKey("fromCache")) {
                fromCache = extras.getBoolean("fromCache");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent rereads both extras, but showResults is not run again here.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {
        private androidx.fragment.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityInsureList_ .class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment without options, then a platform fragment, then an Activity
            // via ActivityCompat. Any other Context falls back to startActivity, which returns no
            // result.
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

        public ActivityInsureList_ .IntentBuilder withKaskoResult(KaskoResult value) {
            // Uses the key readIntentExtras checks, which reads the value back with getParcelable
            // and casts it to KaskoResult.
            return super.extra("kaskoResult", value);
        }

        public ActivityInsureList_ .IntentBuilder withFromCache(boolean value) {
            // Stored as a boolean under fromCache. If this is never called, readIntentExtras
            // leaves fromCache false.
            return super.extra("fromCache", value);
        }

    }

}
