/*
 * Wraps ActivityStatementSend so that its extras and buttons are wired in before use. onCreate
 * copies the "letterUnit" and "cookies" extras into the superclass fields, runs the superclass
 * creation and then sets the layout. Each setContentView overload notifies the injector, which
 * calls back onViewChanged; that routes both buttons to onClick and then shows the initial header.
 * SendIntentBuilder writes the same two extras and decides in startForResult how the activity is
 * started.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;

import main.java.org.fenromex.data.items.statement.LetterUnit;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.PostActivityStarter;

import org.fenromex.R;

public final class ActivityStatementSend_
        extends ActivityStatementSend
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance and made current only for the span of super.onCreate; the
     * setContentView overrides fire it directly.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Route view-change listeners to this activity's notifier while the superclass is created
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(this.injector);
        // Loading extras first means letterUnit and cookies are already set when the superclass
        // onCreate runs.
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before the swap, so the shared slot is left as it
        // was found.
        OnViewChangedNotifier.replaceNotifier(previousState);
        // The overridden setContentView notifies this.injector, so onViewChanged runs here even
        // though the shared notifier has been restored.
        setContentView(R.layout.activity_statement_send);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched id and expected type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) findViewById(id);
    }

    private void initInjections(Bundle savedInstanceState) {
        // At this point the current notifier is this.injector, so this activity's onViewChanged is
        // tied to its own layout changes.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged((HasViews) this);
    }

    public static ActivityStatementSend_.SendIntentBuilder builder(Context context) {
        return new ActivityStatementSend_.SendIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either button may be absent from the layout; each null check skips only that button's
        // listener.
        View view = hasViews.internalFindViewById(R.id. btnEmailAnswer);
        View view1 = hasViews.internalFindViewById(R.id. btnClose);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons share onClick, which tells them apart by view id.
                    ActivityStatementSend_.this.onClick(view);
                }
            });
        }
        if (view1!= null) {
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityStatementSend_.this.onClick(view);
                }
            });
        }
        // Called after the listeners are attached, so the header is set once the layout is in
        // place.
        showInitHeader();
    }

    private void loadExtras() {
        // Keys match those written by SendIntentBuilder; a missing key leaves the field unchanged,
        // and a missing Bundle leaves both fields unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("letterUnit")) {
                this.letterUnit = ((LetterUnit) extras_.getParcelable("letterUnit"));
            }
            if (extras_.containsKey("cookies")) {
                this.cookies = ((java.util.HashSet<String>) extras_.getSerializable("cookies"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Refreshes letterUnit and cookies from the new intent, but does not rebind views or redo
        // the header.
        super.setIntent(newIntent);
        loadExtras();
    }

    public static class SendIntentBuilder
            extends ActivityIntentBuilder<ActivityStatementSend_.SendIntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public SendIntentBuilder(Context context) {
            super(context, ActivityStatementSend_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority order: support fragment, then platform fragment, then an Activity context;
            // the first one set receives the result for requestCode.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overload with an options Bundle needs JELLY_BEAN (API 16); on older
                    // versions lastOptions is not passed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // Without an Activity or fragment there is nowhere to deliver a result, so
                        // requestCode is dropped and a plain start is made.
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

        public ActivityStatementSend_.SendIntentBuilder withLetterUnit(LetterUnit letterUnit) {
            // Written under "letterUnit", the key loadExtras reads back with getParcelable.
            return ((ActivityStatementSend_.SendIntentBuilder) super.extra("letterUnit", letterUnit));
        }

        public ActivityStatementSend_.SendIntentBuilder withCookies(HashSet<String> cookies) {
            // Written under "cookies"; loadExtras reads it back with getSerializable and casts it
            // to HashSet<String>.
            return ((ActivityStatementSend_.SendIntentBuilder) super.extra("cookies", cookies));
        }

    }

}
